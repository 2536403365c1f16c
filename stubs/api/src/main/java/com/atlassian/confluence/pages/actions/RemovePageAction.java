// Stand-in for the host application's API (the host is not available here): moves the page or blog post pageId to the trash; only who may edit it. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.Permission;

public class RemovePageAction extends AbstractPageAction {

    public String doRemove() {
        AbstractPage page = getPage();
        if (page == null) {
            addActionError(getText("page.not.found"));
            return ERROR;
        }
        if (permissionManager != null && !permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, page)) {
            addActionError(getText("not.permitted.description"));
            return ERROR;
        }
        pageManager.trashPage(page);
        return SUCCESS;
    }
}
