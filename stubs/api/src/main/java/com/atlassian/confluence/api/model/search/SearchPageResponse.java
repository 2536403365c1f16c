// Stand-in for the host application's API (the host is not available here): one page of search hits plus the number of all hits. Only the members this project calls.
package com.atlassian.confluence.api.model.search;

import java.util.Collections;
import java.util.List;

public class SearchPageResponse<T> {

    private final List<T> results;
    private final int totalSize;

    public SearchPageResponse(List<T> results, int totalSize) {
        this.results = Collections.unmodifiableList(results);
        this.totalSize = totalSize;
    }

    public List<T> getResults() {
        return results;
    }

    public int totalSize() {
        return totalSize;
    }
}
