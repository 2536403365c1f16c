// Stand-in for the host application's API (the host is not available here): a page of a space; pages form a tree through their parent. Only the members this project calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class Page extends AbstractPage {

    private Page parent;
    // Kept up to date by the PageManager when a page is saved or removed.
    private final List<Page> children = new ArrayList<>();

    public Page getParent() {
        return parent;
    }

    public void setParent(Page parent) {
        this.parent = parent;
    }

    public List<Page> getChildren() {
        return children;
    }

    // The ancestors from the top-level page down to the parent; a new list on every call.
    public List<Page> getAncestors() {
        List<Page> ancestors = new ArrayList<>();
        for (Page p = parent; p != null; p = p.getParent()) {
            ancestors.add(0, p);
        }
        return ancestors;
    }

    @Override
    public String getType() {
        return "page";
    }

    @Override
    public String getUrlPath() {
        if (getSpaceKey() == null) {
            return "/pages/viewpage.action?pageId=" + getId();
        }
        return "/display/" + HtmlUtil.urlEncode(getSpaceKey()) + "/" + HtmlUtil.urlEncode(getTitle());
    }
}
