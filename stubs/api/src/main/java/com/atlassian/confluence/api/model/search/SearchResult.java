// Stand-in for the host application's API (the host is not available here): one hit of a CQL search: title, url, excerpt (with highlight markers), entity type and a friendly last-modified text. Only the members this project calls.
package com.atlassian.confluence.api.model.search;

public class SearchResult {

    private final String entityType;
    private final String title;
    private final String url;
    private final String excerpt;
    private final String friendlyLastModified;

    public SearchResult(String entityType, String title, String url, String excerpt, String friendlyLastModified) {
        this.entityType = entityType;
        this.title = title;
        this.url = url;
        this.excerpt = excerpt;
        this.friendlyLastModified = friendlyLastModified;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getFriendlyLastModified() {
        return friendlyLastModified;
    }
}
