// Stand-in for the host application's API (the host is not available here): matches only hits that are not deactivated users.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public final class ActiveUserQuery implements SearchQuery {

    private static final ActiveUserQuery INSTANCE = new ActiveUserQuery();

    private ActiveUserQuery() {
    }

    public static ActiveUserQuery getInstance() {
        return INSTANCE;
    }
}
