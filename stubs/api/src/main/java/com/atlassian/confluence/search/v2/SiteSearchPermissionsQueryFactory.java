// Stand-in for the host application's API (the host is not available here): makes the query that limits a site search to what the current user may see.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

public class SiteSearchPermissionsQueryFactory {

    /** Matches only what the user (null: anonymous) may view. */
    public static final class PermissionsQuery implements SearchQuery {
        private final ConfluenceUser user;

        public PermissionsQuery(ConfluenceUser user) {
            this.user = user;
        }

        public ConfluenceUser getUser() {
            return user;
        }
    }

    public SearchQuery create() {
        return new PermissionsQuery(AuthenticatedUserThreadLocal.get());
    }
}
