// Stand-in for the host application's API (the host is not available here): a comment on a piece of content; a reply has a parent comment; an inline comment has a status. Only the members this project calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

public class Comment extends ContentEntityObject {

    private ContentEntityObject container;
    private Comment parent;
    private final List<Comment> children = new ArrayList<>();
    private boolean inlineComment;
    private CommentStatus status = CommentStatus.OPEN;

    public ContentEntityObject getContainer() {
        return container;
    }

    public void setContainer(ContentEntityObject container) {
        this.container = container;
    }

    public Comment getParent() {
        return parent;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    // The direct replies; kept up to date by the CommentManager.
    public List<Comment> getChildren() {
        return children;
    }

    public boolean isInlineComment() {
        return inlineComment;
    }

    public void setInlineComment(boolean inlineComment) {
        this.inlineComment = inlineComment;
    }

    public CommentStatus getStatus() {
        return status;
    }

    public void setStatus(CommentStatus status) {
        this.status = status;
    }

    @Override
    public String getType() {
        return "comment";
    }
}
