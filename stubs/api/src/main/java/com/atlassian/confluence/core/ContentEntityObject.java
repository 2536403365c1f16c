// Stand-in for the host application's API (the host is not available here): the base of every piece of content (pages, blog posts, comments, attachments). Only the members this project calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.content.ContentProperties;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ContentEntityObject {

    private long id;
    private String title;
    private final BodyContent bodyContent = new BodyContent("", BodyType.XHTML);
    private Date creationDate;
    private Date lastModificationDate;
    private ConfluenceUser creator;
    private ConfluenceUser lastModifier;
    private boolean deleted;
    private final List<Comment> comments = new ArrayList<>();
    private final ContentProperties properties = new ContentProperties();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The lower-case name of the kind of content, e.g. "page", "blogpost", "comment", "attachment".
    public String getType() {
        return getClass().getSimpleName().toLowerCase();
    }

    public BodyContent getBodyContent() {
        return bodyContent;
    }

    public String getBodyAsString() {
        return bodyContent.getBody();
    }

    public void setBodyAsString(String body) {
        bodyContent.setBody(body);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public void setCreator(ConfluenceUser creator) {
        this.creator = creator;
    }

    public ConfluenceUser getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(ConfluenceUser lastModifier) {
        this.lastModifier = lastModifier;
    }

    // True once the content was removed (moved to the trash).
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    // All comments on this content, replies included; kept up to date by the CommentManager.
    public List<Comment> getComments() {
        return comments;
    }

    public ContentProperties getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return getType() + "[id=" + id + ", title=" + title + "]";
    }
}
