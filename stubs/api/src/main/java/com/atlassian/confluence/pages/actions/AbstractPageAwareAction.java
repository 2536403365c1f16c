// Stand-in for the host application's API (the host is not available here): the base of actions about one page or blog post, found by the request's pageId through the PageManager, and run only by users who may view it. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.Spaced;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class AbstractPageAwareAction extends ConfluenceActionSupport implements Spaced {

    protected PageManager pageManager;
    private AbstractPage page;
    private long pageId;

    // The page set on the action, else the current page with the request's pageId; null when there is none.
    public AbstractPage getPage() {
        if (page == null && pageId != 0 && pageManager != null) {
            page = pageManager.getAbstractPage(pageId);
        }
        return page;
    }

    public void setPage(AbstractPage page) {
        this.page = page;
    }

    public long getPageId() {
        if (pageId == 0 && page != null) {
            return page.getId();
        }
        return pageId;
    }

    @StrutsParameter
    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    // Anyone who may view the site may run it, and the page, if there is one, must be viewable.
    @Override
    public boolean isPermitted() {
        AbstractPage current = getPage();
        return super.isPermitted()
                && (current == null || permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, current));
    }

    // The labels on the page that the current user can see.
    public List<Label> getLabels() {
        List<Label> labels = new ArrayList<>();
        if (labelManager != null && getPage() != null) {
            for (Label label : labelManager.getLabels(getPage())) {
                if (label.isVisibleTo(getAuthenticatedUser())) {
                    labels.add(label);
                }
            }
        }
        return labels;
    }

    @Override
    public Space getSpace() {
        AbstractPage current = getPage();
        return current != null ? current.getSpace() : null;
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }
}
