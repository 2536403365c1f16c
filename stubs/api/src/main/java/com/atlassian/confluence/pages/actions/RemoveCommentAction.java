// Stand-in for the host application's API (the host is not available here): removes the comment commentId and its replies; only who may edit it. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.security.Permission;

public class RemoveCommentAction extends AbstractCommentAction {

    public String doRemove() {
        Comment comment = getComment();
        if (comment == null) {
            addActionError(getText("comment.not.found"));
            return ERROR;
        }
        if (permissionManager != null && !permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, comment)) {
            addActionError(getText("not.permitted.description"));
            return ERROR;
        }
        getPage();
        commentManager.removeCommentFromObject(comment);
        return SUCCESS;
    }
}
