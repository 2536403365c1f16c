/*
 * Builds version 7 content searches. The returned builder's function turns the builder's settings
 * into a ContentSearch whose query is a boolean AND of the must queries. Archive, permission and
 * inactive-user restrictions are not part of that query and go along as one chained search filter.
 */
package de.calbezo.confluence.plugins.apc.compatibility.search;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.searchfilter.ActiveUserSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.ArchivedSpacesSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.spaces.SpaceManager;

public class CF7ContentSearchBuilderFactory extends ContentSearchBuilderFactory {

  private final SpaceManager spaceManager;

  public CF7ContentSearchBuilderFactory(SpaceManager spaceManager) {
    // Version 7 applies site permissions as a filter and needs no permissions query factory.
    super(spaceManager, null);
    this.spaceManager = spaceManager;
  }

  @Override
  public ContentSearchBuilder createContentSearchBuilder() {
    return new ContentSearchBuilder(contentSearchBuilder -> {
      // Stays null when no restriction flag is set, and the search then runs with no filter at
      // all.
      SearchFilter searchFilter = null;
      // Filters are chained in the order archived spaces, site permissions, active users; with
      // only the first and last flags set, the result is the archived-spaces filter and-ed with
      // the active-user filter.
      if (contentSearchBuilder.excludeArchivedSpaces) {
        searchFilter = addSearchFilter(searchFilter,
            new ArchivedSpacesSearchFilter(false, spaceManager));
      }
      if (contentSearchBuilder.useSiteSearchPermissionFilter) {
        searchFilter = addSearchFilter(searchFilter, SiteSearchPermissionsSearchFilter.getInstance());
      }
      if (contentSearchBuilder.excludeInactiveUsers) {
        searchFilter = addSearchFilter(searchFilter, ActiveUserSearchFilter.getInstance());
      }

      // Null should and must-not clauses leave the query as a plain conjunction of the builder's
      // must queries.
      return new ContentSearch(new BooleanQuery(contentSearchBuilder.mustQueries, null, null),
          contentSearchBuilder.sort,
          searchFilter, contentSearchBuilder.startOffset, contentSearchBuilder.limit);
    });
  }

  private SearchFilter addSearchFilter(SearchFilter existingSearchFilter, SearchFilter filterToAdd) {
    // The first filter starts the chain, since there is no filter yet to call and() on.
    if(existingSearchFilter == null) {
      return filterToAdd;
    }
    // and() builds a new chained filter instead of changing the existing one
    return existingSearchFilter.and(filterToAdd);
  }
}
