// Stand-in for the host's API (Confluence is not available here): one user's like of one piece of content. Only the members this project calls.
package com.atlassian.confluence.like;

import java.util.Date;

public class Like {

    private final long contentId;
    private final String username;
    private final Date createdDate;

    public Like(long contentId, String username, Date createdDate) {
        this.contentId = contentId;
        this.username = username;
        this.createdDate = createdDate;
    }

    public long getContentId() {
        return contentId;
    }

    public String getUsername() {
        return username;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
