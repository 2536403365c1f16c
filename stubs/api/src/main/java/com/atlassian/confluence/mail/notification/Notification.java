// Stand-in for the host's API (Confluence is not available here): one user's watch on a piece of content or on a space. Only the members this project calls.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.util.Date;

public class Notification {

    private final long id;
    private final String username;
    private final ContentEntityObject content;
    private final Space space;
    private final Date creationDate;

    public Notification(long id, String username, ContentEntityObject content, Space space, Date creationDate) {
        this.id = id;
        this.username = username;
        this.content = content;
        this.space = space;
        this.creationDate = creationDate;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    // The watched content, or null for a space watch.
    public ContentEntityObject getContent() {
        return content;
    }

    // The watched space, or null for a content watch.
    public Space getSpace() {
        return space;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
