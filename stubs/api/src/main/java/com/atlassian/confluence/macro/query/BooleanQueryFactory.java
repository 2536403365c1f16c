// Stand-in for the host application's API (the host is not available here): collects search queries that must all match and builds one boolean query of them. Only the members this project calls.
package com.atlassian.confluence.macro.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;

import java.util.ArrayList;
import java.util.List;

public class BooleanQueryFactory {

    private final List<SearchQuery> mustQueries = new ArrayList<>();

    public void addMust(SearchQuery query) {
        mustQueries.add(query);
    }

    public BooleanQuery toBooleanQuery() {
        return new BooleanQuery(new ArrayList<>(mustQueries), null, null);
    }
}
