// Stand-in for the host application's API (the host is not available here): adds a comment (editor format) to the page pageId, as a reply when parentId is set; "back" returns to the form, "preview" only previews. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.content.service.comment.CreateCommentCommand;
import com.atlassian.confluence.core.actions.ServiceBackedActionHelper;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.renderer.PageContext;

import java.util.UUID;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class AddCommentAction extends AbstractPageAwareAction {

    protected String back;
    protected String preview;
    protected String wysiwygContent;
    protected CommentService commentService;
    protected FormatConverter formatConverter = new FormatConverter();
    private String xHtmlContent;
    private boolean inPreview;
    private long parentId;
    private Comment comment;

    @Override
    public void validate() {
        super.validate();
        AbstractPage page = getPage();
        if (page == null) {
            addActionError(getText("page.not.found"));
        } else if (permissionManager != null
                && !permissionManager.hasCreatePermission(getAuthenticatedUser(), page, Comment.class)) {
            addActionError(getText("not.permitted.description"));
        }
        if (back == null && (wysiwygContent == null || wysiwygContent.trim().isEmpty())) {
            addActionError(getText("comment.content.empty"));
        }
    }

    @Override
    public String execute() throws Exception {
        if (back != null && !back.isEmpty()) {
            return INPUT;
        }
        updateXHtmlContent();
        if (preview != null && !preview.isEmpty()) {
            setInPreview(true);
            return "preview";
        }
        if (hasErrors()) {
            return INPUT;
        }
        CreateCommentCommand command = commentService.newCreateCommentFromEditorCommand(getPageId(), parentId, wysiwygContent, UUID.randomUUID());
        if (!command.isValid()) {
            new ServiceBackedActionHelper(command).addValidationErrors(this);
            return INPUT;
        }
        command.execute();
        comment = command.getComment();
        return SUCCESS;
    }

    // Converts the editor content to the storage format, for the preview.
    protected void updateXHtmlContent() {
        xHtmlContent = wysiwygContent == null ? null
                : formatConverter.convertToStorageFormat(wysiwygContent, new PageContext(getPage()));
    }

    // The comment's content in the storage format, once converted.
    public String getXHtmlContent() {
        return xHtmlContent;
    }

    // The new comment, once added.
    public Comment getComment() {
        return comment;
    }

    @StrutsParameter
    public void setBack(String back) {
        this.back = back;
    }

    @StrutsParameter
    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getWysiwygContent() {
        return wysiwygContent;
    }

    @StrutsParameter
    public void setWysiwygContent(String wysiwygContent) {
        this.wysiwygContent = wysiwygContent;
    }

    public boolean isInPreview() {
        return inPreview;
    }

    public void setInPreview(boolean inPreview) {
        this.inPreview = inPreview;
    }

    // The id of the comment replied to; 0 for a comment on the page itself.
    public long getParentId() {
        return parentId;
    }

    @StrutsParameter
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setCommentService(CommentService commentService) {
        this.commentService = commentService;
    }

    public void setFormatConverter(FormatConverter formatConverter) {
        this.formatConverter = formatConverter;
    }
}
