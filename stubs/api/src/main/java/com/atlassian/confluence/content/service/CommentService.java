// Stand-in for the host application's API (the host is not available here): creates the commands that add comments. Only the members this project calls.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.service.comment.CreateCommentCommand;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.pages.CommentManager;

import java.util.UUID;

public class CommentService {

    private ContentEntityManager contentEntityManager;
    private CommentManager commentManager;
    private FormatConverter formatConverter = new FormatConverter();

    public void setContentEntityManager(ContentEntityManager contentEntityManager) {
        this.contentEntityManager = contentEntityManager;
    }

    public void setCommentManager(CommentManager commentManager) {
        this.commentManager = commentManager;
    }

    public void setFormatConverter(FormatConverter formatConverter) {
        this.formatConverter = formatConverter;
    }

    // A command adding a comment to the content with this id; parentCommentId 0 means no parent.
    public CreateCommentCommand newCreateCommentFromEditorCommand(long contentId, long parentCommentId, String editorContent, UUID uuid) {
        return new CreateCommentCommand(contentEntityManager, commentManager, formatConverter, contentId, parentCommentId, editorContent, uuid);
    }
}
