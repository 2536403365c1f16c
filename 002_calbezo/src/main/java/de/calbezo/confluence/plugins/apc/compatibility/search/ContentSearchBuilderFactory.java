/*
 * Produces ContentSearchBuilders whose creation policy joins the caller's required queries and any
 * enabled filter queries into one BooleanQuery of must clauses, then pairs it with the builder's
 * sort, offset and limit. The space manager and permission query factory live here so the builder
 * need not know them.
 */
package de.calbezo.confluence.plugins.apc.compatibility.search;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.ActiveUserQuery;
import com.atlassian.confluence.search.v2.query.ArchivedSpacesQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.Collection;

public class ContentSearchBuilderFactory {
    private final SpaceManager spaceManager;
    private final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;

    public ContentSearchBuilderFactory(final SpaceManager spaceManager, final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
        this.spaceManager = spaceManager;
        this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
    }

    public ContentSearchBuilder createContentSearchBuilder() {
        return new ContentSearchBuilder(contentSearchBuilder -> {
            // Copies the caller's queries so the added filters never enter the builder's own list;
            // calling createSiteSearch again on the same builder therefore starts from the
            // caller's queries alone.
            final Collection<SearchQuery> mustQueriesForSearch = new ArrayList<>(contentSearchBuilder.mustQueries);

            if (contentSearchBuilder.excludeArchivedSpaces) {
                mustQueriesForSearch.add(new ArchivedSpacesQuery(false, spaceManager));
            }

            if (contentSearchBuilder.useSiteSearchPermissionFilter) {
                mustQueriesForSearch.add(siteSearchPermissionsQueryFactory.create());
            }

            if (contentSearchBuilder.excludeInactiveUsers) {
                mustQueriesForSearch.add(ActiveUserQuery.getInstance());
            }

            // Only must clauses are given; the should and must-not parts are passed as null.
            return new ContentSearch(new BooleanQuery(mustQueriesForSearch, null, null),
                    contentSearchBuilder.sort,
                    contentSearchBuilder.startOffset,
                    contentSearchBuilder.limit);
        });
    }
}
