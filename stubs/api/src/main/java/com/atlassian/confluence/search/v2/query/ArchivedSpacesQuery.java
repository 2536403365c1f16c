// Stand-in for the host application's API (the host is not available here): matches content by whether its space is archived (includeArchived false: only content of spaces that are not archived).
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.spaces.SpaceManager;

public class ArchivedSpacesQuery implements SearchQuery {

    private final boolean includeArchived;
    private final SpaceManager spaceManager;

    public ArchivedSpacesQuery(boolean includeArchived, SpaceManager spaceManager) {
        this.includeArchived = includeArchived;
        this.spaceManager = spaceManager;
    }

    public boolean isIncludeArchived() {
        return includeArchived;
    }

    public SpaceManager getSpaceManager() {
        return spaceManager;
    }
}
