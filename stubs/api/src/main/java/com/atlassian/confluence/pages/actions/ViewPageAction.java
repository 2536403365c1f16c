// Stand-in for the host application's API (the host is not available here): shows a page or blog post, found by pageId or by spaceKey and title, if the user may view it, and renders its body and its comments' bodies. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.security.Permission;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ViewPageAction extends AbstractPageAction {

    // Renders a body for the reader; the host sets its renderer, the default shows the stored body.
    protected Renderer viewRenderer = ContentEntityObject::getBodyAsString;
    private String spaceKey;
    private String title;

    @Override
    public AbstractPage getPage() {
        AbstractPage page = super.getPage();
        if (page == null && spaceKey != null && title != null && pageManager != null) {
            page = pageManager.getPage(spaceKey, title);
            setPage(page);
        }
        return page;
    }

    @Override
    public String execute() throws Exception {
        AbstractPage page = getPage();
        if (page == null) {
            addActionError(getText("page.not.found"));
            return ERROR;
        }
        if (permissionManager != null && !permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, page)) {
            addActionError(getText("not.permitted.description"));
            return ERROR;
        }
        return SUCCESS;
    }

    // The page's body rendered for the reader.
    public String getPageXHtmlContent() {
        AbstractPage page = getPage();
        return page != null ? viewRenderer.render(page) : "";
    }

    // A comment's body rendered for the reader, as the page's is.
    public String getCommentXHtmlContent(Comment comment) {
        return viewRenderer.render(comment);
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    @StrutsParameter
    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    @StrutsParameter
    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewRenderer(Renderer viewRenderer) {
        this.viewRenderer = viewRenderer;
    }
}
