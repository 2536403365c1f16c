// Stand-in for the host application's API (the host is not available here): saves a changed page: the new body in editor format and, if given, a new title; doEdit stores it through the PageManager (which publishes the update event). Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class EditPageAction extends AbstractPageAction {

    protected String wysiwygContent;
    protected FormatConverter formatConverter = new FormatConverter();
    private String title;

    @Override
    public void validate() {
        super.validate();
        AbstractPage page = getPage();
        if (page == null) {
            addActionError(getText("page.not.found"));
            return;
        }
        if (permissionManager != null && !permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, page)) {
            addActionError(getText("not.permitted.description"));
        }
        if (title != null) {
            if (title.trim().isEmpty()) {
                addFieldError("title", getText("page.title.empty"));
            } else if (titleTaken(page, title.trim())) {
                addFieldError("title", getText("page.title.exists"));
            }
        }
    }

    public String doEdit() {
        if (hasErrors()) {
            return INPUT;
        }
        AbstractPage page = getPage();
        if (page == null) {
            return ERROR;
        }
        if (title != null) {
            page.setTitle(title.trim());
        }
        if (wysiwygContent != null) {
            page.setBodyAsString(formatConverter.convertToStorageFormat(wysiwygContent, new PageContext(page)));
        }
        page.setLastModifier(getAuthenticatedUser());
        pageManager.saveContentEntity(page);
        return SUCCESS;
    }

    // Whether another page of the space already has the title.
    protected boolean titleTaken(AbstractPage page, String newTitle) {
        if (pageManager == null || newTitle.equals(page.getTitle())) {
            return false;
        }
        Page other = pageManager.getPage(page.getSpaceKey(), newTitle);
        return other != null && other != page;
    }

    public String getWysiwygContent() {
        return wysiwygContent;
    }

    @StrutsParameter
    public void setWysiwygContent(String wysiwygContent) {
        this.wysiwygContent = wysiwygContent;
    }

    // The new title, else the page's title.
    public String getTitle() {
        if (title != null) {
            return title;
        }
        AbstractPage page = getPage();
        return page != null ? page.getTitle() : null;
    }

    @StrutsParameter
    public void setTitle(String title) {
        this.title = title;
    }

    public void setFormatConverter(FormatConverter formatConverter) {
        this.formatConverter = formatConverter;
    }
}
