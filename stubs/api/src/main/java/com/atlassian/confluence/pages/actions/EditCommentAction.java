// Stand-in for the host application's API (the host is not available here): saves the new body (editor format) of the comment commentId; only who may edit it. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * validate stops at a missing comment, otherwise it records errors for missing edit permission or
 * blank content. doEdit returns INPUT on any of these errors, otherwise it saves the body
 * converted in the context of the comment's container.
 */
public class EditCommentAction extends AbstractCommentAction {

    protected String wysiwygContent;
    protected FormatConverter formatConverter = new FormatConverter();

    @Override
    public void validate() {
        super.validate();
        Comment comment = getComment();
        if (comment == null) {
            addActionError(getText("comment.not.found"));
            return;
        }
        if (permissionManager != null && !permissionManager.hasPermission(getAuthenticatedUser(), Permission.EDIT, comment)) {
            addActionError(getText("not.permitted.description"));
        }
        if (wysiwygContent == null || wysiwygContent.trim().isEmpty()) {
            addActionError(getText("comment.content.empty"));
        }
    }

    public String doEdit() {
        if (hasErrors()) {
            return INPUT;
        }
        Comment comment = getComment();
        if (comment == null) {
            return ERROR;
        }
        commentManager.updateCommentContent(comment,
                formatConverter.convertToStorageFormat(wysiwygContent, new PageContext(comment.getContainer())));
        return SUCCESS;
    }

    public String getWysiwygContent() {
        return wysiwygContent;
    }

    @StrutsParameter
    public void setWysiwygContent(String wysiwygContent) {
        this.wysiwygContent = wysiwygContent;
    }

    public void setFormatConverter(FormatConverter formatConverter) {
        this.formatConverter = formatConverter;
    }
}
