// Stand-in for the host application's API (the host is not available here): finds any piece of content by id (pages, blog posts, comments, and attachments of pages); also hands out the content ids all managers share. Only the members this project calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.PageManager;

public class ContentEntityManager {

    private static long lastId;

    private PageManager pageManager;
    private CommentManager commentManager;

    // A content id not used before.
    public static synchronized long nextId() {
        return ++lastId;
    }

    // Notes an id given from outside, so nextId never hands it out again.
    public static synchronized void registerId(long id) {
        lastId = Math.max(lastId, id);
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void setCommentManager(CommentManager commentManager) {
        this.commentManager = commentManager;
    }

    // Null when no current content has this id.
    public ContentEntityObject getById(long id) {
        if (pageManager != null) {
            AbstractPage page = pageManager.getAbstractPage(id);
            if (page != null) {
                return page;
            }
        }
        if (commentManager != null) {
            ContentEntityObject comment = commentManager.getComment(id);
            if (comment != null) {
                return comment;
            }
        }
        if (pageManager != null) {
            for (AbstractPage page : pageManager.getAllAbstractPages()) {
                for (Attachment attachment : page.getAttachments()) {
                    if (attachment.getId() == id && !attachment.isDeleted()) {
                        return attachment;
                    }
                }
            }
        }
        return null;
    }
}
