// Stand-in for the host application's API (the host is not available here): keeps the comments in memory, linked to the content they are on and to the comment they reply to. Only the members this project calls, plus add/update/remove for the host.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommentManager {

    private final Map<Long, Comment> comments = new LinkedHashMap<>();

    // Null for an unknown or removed id.
    public synchronized Comment getComment(long id) {
        Comment comment = comments.get(id);
        return comment != null && !comment.isDeleted() ? comment : null;
    }

    // A new comment by the current user on the content, replying to parent when it is not null.
    public Comment addCommentToObject(ContentEntityObject content, Comment parent, String storageBody) {
        Comment comment = new Comment();
        comment.setContainer(content);
        comment.setParent(parent);
        comment.setBodyAsString(storageBody);
        comment.setCreator(AuthenticatedUserThreadLocal.get());
        comment.setLastModifier(comment.getCreator());
        saveComment(comment);
        return comment;
    }

    // Stores a comment: gives a new one an id and dates and links it to its content and parent.
    public synchronized void saveComment(Comment comment) {
        if (comment.getId() == 0) {
            comment.setId(ContentEntityManager.nextId());
        } else {
            ContentEntityManager.registerId(comment.getId());
        }
        if (comment.getCreationDate() == null) {
            comment.setCreationDate(new Date());
        }
        if (comment.getLastModificationDate() == null) {
            comment.setLastModificationDate(comment.getCreationDate());
        }
        comment.setDeleted(false);
        comments.put(comment.getId(), comment);
        ContentEntityObject container = comment.getContainer();
        if (container != null && !container.getComments().contains(comment)) {
            container.getComments().add(comment);
        }
        Comment parent = comment.getParent();
        if (parent != null && !parent.getChildren().contains(comment)) {
            parent.getChildren().add(comment);
        }
    }

    public synchronized void updateCommentContent(Comment comment, String newStorageBody) {
        comment.setBodyAsString(newStorageBody);
        comment.setLastModificationDate(new Date());
        comment.setLastModifier(AuthenticatedUserThreadLocal.get());
    }

    // Removes the comment and its replies from the content they are on.
    public synchronized void removeCommentFromObject(Comment comment) {
        for (Comment reply : new ArrayList<>(comment.getChildren())) {
            removeCommentFromObject(reply);
        }
        if (comment.getContainer() != null) {
            comment.getContainer().getComments().remove(comment);
        }
        if (comment.getParent() != null) {
            comment.getParent().getChildren().remove(comment);
        }
        comment.setDeleted(true);
        comments.remove(comment.getId());
    }
}
