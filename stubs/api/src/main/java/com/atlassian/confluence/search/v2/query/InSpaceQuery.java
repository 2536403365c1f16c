// Stand-in for the host application's API (the host is not available here): matches content that lies in the space with the given key.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class InSpaceQuery implements SearchQuery {

    private final String spaceKey;

    public InSpaceQuery(String spaceKey) {
        if (spaceKey == null) {
            throw new IllegalArgumentException("spaceKey must not be null");
        }
        this.spaceKey = spaceKey;
    }

    public String getSpaceKey() {
        return spaceKey;
    }
}
