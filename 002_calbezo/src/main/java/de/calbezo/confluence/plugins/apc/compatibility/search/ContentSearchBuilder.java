/*
 * Fluent builder that collects required queries, a sort, paging and three filter switches, then
 * hands itself to a creation policy that turns those settings into a ContentSearch. Fields are
 * package-private so the policy from ContentSearchBuilderFactory can read them; the builder itself
 * only checks that a sort and at least one query were given.
 */
package de.calbezo.confluence.plugins.apc.compatibility.search;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

public class ContentSearchBuilder {
    /**
     * Created lazily by addMustQuery, so it stays null until the first query is added.
     */
    Collection<SearchQuery> mustQueries;
    SearchSort sort;
    int startOffset = 0;
    /**
     * Defaults: results start at offset 0 with 50 per page, the site search permission filter is
     * on, and archived spaces and inactive users are not excluded.
     */
    int limit = 50;
    boolean useSiteSearchPermissionFilter = true;
    boolean excludeArchivedSpaces = false;
    boolean excludeInactiveUsers = false;

    private final Function<ContentSearchBuilder, ContentSearch> contentSearchCreatorPolicy;

    ContentSearchBuilder(final Function<ContentSearchBuilder, ContentSearch> contentSearchCreatorPolicy) {
        this.contentSearchCreatorPolicy = contentSearchCreatorPolicy;
    }

    public ContentSearch createSiteSearch() {
        // Throws IllegalStateException when the sort is missing or no query was added; for example
        // two queries without a sort give "There were 2 queries and no search sort provided."
        if (sort == null || mustQueries == null || mustQueries.isEmpty()) {
            throw new IllegalStateException(MessageFormat.format(
                    "Both must queries and search sort have to be provided! There were {0} queries and {1} search sort provided.",
                    (mustQueries != null && !mustQueries.isEmpty()) ? mustQueries.size() : 0, sort == null ? "no" : "a"));
        }
        return this.contentSearchCreatorPolicy.apply(this);
    }

    public ContentSearchBuilder addMustQuery(final SearchQuery mustQuery) {
        if (mustQueries == null) {
            mustQueries = new ArrayList<>();
        }

        this.mustQueries.add(mustQuery);

        return this;
    }

    public ContentSearchBuilder setSort(SearchSort sort) {
        this.sort = sort;
        return this;
    }

    public ContentSearchBuilder setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    public ContentSearchBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ContentSearchBuilder setUseSiteSearchPermissionFilter(boolean useSiteSearchPermissionFilter) {
        this.useSiteSearchPermissionFilter = useSiteSearchPermissionFilter;
        return this;
    }

    public ContentSearchBuilder setExcludeArchivedSpaces(boolean excludeArchivedSpaces) {
        this.excludeArchivedSpaces = excludeArchivedSpaces;
        return this;
    }

    public ContentSearchBuilder setExcludeInactiveUsers(boolean excludeInactiveUsers) {
        this.excludeInactiveUsers = excludeInactiveUsers;
        return this;
    }

    public ContentSearchBuilder addMustQueries(final Collection<SearchQuery> mustQueries) {
        // Each query goes through addMustQuery, so the list is created if still null.
        mustQueries.forEach(this::addMustQuery);
        return this;
    }
}
