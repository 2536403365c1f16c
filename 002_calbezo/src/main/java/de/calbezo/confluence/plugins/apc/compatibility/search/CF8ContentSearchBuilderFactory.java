/*
 * Builds version 8 content searches, where archive, permission and inactive-user restrictions are
 * added as extra must clauses of the boolean query instead of as a separate search filter.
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

public class CF8ContentSearchBuilderFactory extends ContentSearchBuilderFactory {

  private final SpaceManager spaceManager;
  /**
   * Used to create a new site permission query for each search built with the permission flag set.
   */
  private final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;

  public CF8ContentSearchBuilderFactory(SpaceManager spaceManager,
      SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
    super(spaceManager, siteSearchPermissionsQueryFactory);
    this.spaceManager = spaceManager;
    this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
  }

  @Override
  public ContentSearchBuilder createContentSearchBuilder() {
    return new ContentSearchBuilder(contentSearchBuilder -> {
      // Copying keeps the builder's own list unchanged, so running this function again does not
      // pile up repeated restriction queries.
      Collection<SearchQuery> mustQueriesForSearch = new ArrayList<>(contentSearchBuilder.mustQueries);
      if (contentSearchBuilder.excludeArchivedSpaces) {
        mustQueriesForSearch.add(new ArchivedSpacesQuery(false, spaceManager));
      }
      if (contentSearchBuilder.useSiteSearchPermissionFilter) {
        mustQueriesForSearch.add(siteSearchPermissionsQueryFactory.create());
      }
      if (contentSearchBuilder.excludeInactiveUsers) {
        mustQueriesForSearch.add(ActiveUserQuery.getInstance());
      }
      // With two must queries and all three flags set, the boolean query holds five must clauses,
      // and the search gets no filter argument.
      return new ContentSearch(new BooleanQuery(mustQueriesForSearch, null, null), contentSearchBuilder.sort,
          contentSearchBuilder.startOffset, contentSearchBuilder.limit);
    });
  }
}
