// Stand-in for the host application's API (the host is not available here): one hit of a search: the found entity (page, blog post, space description ...), its type, title, space key and creation date.
package com.atlassian.confluence.search.v2;

import java.util.Date;

public class SearchResult {

    private final Object entity;
    private final String type;
    private final String title;
    private final String spaceKey;
    private final Date creationDate;

    public SearchResult(Object entity, String type, String title, String spaceKey, Date creationDate) {
        this.entity = entity;
        this.type = type;
        this.title = title;
        this.spaceKey = spaceKey;
        this.creationDate = creationDate;
    }

    public Object getEntity() {
        return entity;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
