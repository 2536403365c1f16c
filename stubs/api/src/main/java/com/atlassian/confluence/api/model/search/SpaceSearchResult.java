// Stand-in for the host application's API (the host is not available here): a CQL search hit that is a space. Only the members this project calls.
package com.atlassian.confluence.api.model.search;

import com.atlassian.confluence.spaces.Space;

public class SpaceSearchResult extends SearchResult {

    private final Space space;

    public SpaceSearchResult(Space space, String title, String url, String excerpt, String friendlyLastModified) {
        super("space", title, url, excerpt, friendlyLastModified);
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }
}
