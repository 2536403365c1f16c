// Stand-in for the host application's API (the host is not available here): adds a comment in editor format to a piece of content, optionally as a reply; checks first that the content, the parent comment and the body are there. Only the members this project calls.
package com.atlassian.confluence.content.service.comment;

import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.service.ServiceCommand;
import com.atlassian.confluence.core.service.ValidationError;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.renderer.PageContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class CreateCommentCommand implements ServiceCommand {

    private final ContentEntityManager contentEntityManager;
    private final CommentManager commentManager;
    private final FormatConverter formatConverter;
    private final long contentId;
    private final long parentCommentId;
    private final String editorContent;
    private final UUID uuid;
    private List<ValidationError> validationErrors;
    private Comment comment;

    public CreateCommentCommand(ContentEntityManager contentEntityManager, CommentManager commentManager, FormatConverter formatConverter,
            long contentId, long parentCommentId, String editorContent, UUID uuid) {
        this.contentEntityManager = contentEntityManager;
        this.commentManager = commentManager;
        this.formatConverter = formatConverter;
        this.contentId = contentId;
        this.parentCommentId = parentCommentId;
        this.editorContent = editorContent;
        this.uuid = uuid;
    }

    @Override
    public boolean isValid() {
        return getValidationErrors().isEmpty();
    }

    @Override
    public Collection<ValidationError> getValidationErrors() {
        if (validationErrors == null) {
            validationErrors = new ArrayList<>();
            if (content() == null) {
                validationErrors.add(new ValidationError("content.not.found", contentId));
            }
            if (parentCommentId != 0 && parent() == null) {
                validationErrors.add(new ValidationError("comment.parent.not.found", parentCommentId));
            }
            if (editorContent == null || editorContent.trim().isEmpty()) {
                validationErrors.add(new ValidationError("comment.content.empty"));
            }
        }
        return new ArrayList<>(validationErrors);
    }

    @Override
    public void execute() {
        if (!isValid()) {
            throw new IllegalStateException("The comment is not valid: " + validationErrors);
        }
        ContentEntityObject content = content();
        String storage = formatConverter.convertToStorageFormat(editorContent, new PageContext(content));
        comment = commentManager.addCommentToObject(content, parent(), storage);
    }

    // The new comment, once executed.
    public Comment getComment() {
        return comment;
    }

    public UUID getUuid() {
        return uuid;
    }

    private ContentEntityObject content() {
        return contentEntityManager.getById(contentId);
    }

    // The parent comment, when it is on the same content.
    private Comment parent() {
        if (parentCommentId == 0) {
            return null;
        }
        Comment parent = commentManager.getComment(parentCommentId);
        return parent != null && parent.getContainer() == content() ? parent : null;
    }
}
