// Stand-in for the host application's API (the host is not available here): a content search: query, sort, start offset and limit. Only the members this project calls, plus the getters.
package com.atlassian.confluence.search.v2;

public class ContentSearch implements ISearch {

    private final SearchQuery query;
    private final SearchSort sort;
    private final int startOffset;
    private final int limit;

    public ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        if (query == null) {
            throw new IllegalArgumentException("query must not be null");
        }
        if (startOffset < 0 || limit < 0) {
            throw new IllegalArgumentException("startOffset and limit must not be negative");
        }
        this.query = query;
        this.sort = sort;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    @Override
    public SearchQuery getQuery() {
        return query;
    }

    @Override
    public SearchSort getSort() {
        return sort;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public int getLimit() {
        return limit;
    }
}
