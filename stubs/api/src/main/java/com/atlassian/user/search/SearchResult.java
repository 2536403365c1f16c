// Stand-in for the host application's API (the host is not available here): the result of a user search. Only the members this project calls.
package com.atlassian.user.search;

import com.atlassian.user.search.page.Pager;

import java.util.ArrayList;
import java.util.List;

public class SearchResult<T> {

    private final List<T> results;

    public SearchResult(List<? extends T> results) {
        this.results = new ArrayList<>(results);
    }

    public Pager<T> pager() {
        return new Pager<>(results);
    }
}
