// Stand-in for the host application's API (the host is not available here): a CQL search hit that is a piece of content. Only the members this project calls.
package com.atlassian.confluence.api.model.search;

import com.atlassian.confluence.api.model.content.Content;

public class ContentSearchResult extends SearchResult {

    private final Content content;

    public ContentSearchResult(Content content, String title, String url, String excerpt, String friendlyLastModified) {
        super("content", title, url, excerpt, friendlyLastModified);
        this.content = content;
    }

    public Content getContent() {
        return content;
    }
}
