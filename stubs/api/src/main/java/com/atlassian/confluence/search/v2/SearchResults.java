// Stand-in for the host application's API (the host is not available here): one page of search hits plus the number of all hits. Only the members this project calls, plus size().
package com.atlassian.confluence.search.v2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchResults implements Iterable<SearchResult> {

    private final List<SearchResult> results;
    private final int unfilteredResultsCount;

    public SearchResults(List<SearchResult> results, int unfilteredResultsCount) {
        this.results = Collections.unmodifiableList(results);
        this.unfilteredResultsCount = unfilteredResultsCount;
    }

    @Override
    public Iterator<SearchResult> iterator() {
        return results.iterator();
    }

    public int size() {
        return results.size();
    }

    public int getUnfilteredResultsCount() {
        return unfilteredResultsCount;
    }
}
