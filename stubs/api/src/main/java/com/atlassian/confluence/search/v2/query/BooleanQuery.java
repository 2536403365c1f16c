// Stand-in for the host application's API (the host is not available here): a query joining other queries: all "must" ones have to match, at least one "should" one (if any), no "must not" one.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class BooleanQuery implements SearchQuery {

    private final Set<SearchQuery> mustQueries;
    private final Set<SearchQuery> shouldQueries;
    private final Set<SearchQuery> mustNotQueries;

    public BooleanQuery(Collection<? extends SearchQuery> mustQueries, Collection<? extends SearchQuery> shouldQueries,
            Collection<? extends SearchQuery> mustNotQueries) {
        this.mustQueries = copy(mustQueries);
        this.shouldQueries = copy(shouldQueries);
        this.mustNotQueries = copy(mustNotQueries);
    }

    private static Set<SearchQuery> copy(Collection<? extends SearchQuery> queries) {
        return queries == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(queries));
    }

    public Set<SearchQuery> getMustQueries() {
        return mustQueries;
    }

    public Set<SearchQuery> getShouldQueries() {
        return shouldQueries;
    }

    public Set<SearchQuery> getMustNotQueries() {
        return mustNotQueries;
    }
}
