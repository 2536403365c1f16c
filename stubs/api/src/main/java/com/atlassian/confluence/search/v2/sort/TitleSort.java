// Stand-in for the host application's API (the host is not available here): sorts search hits by title, ignoring case (hits without a title last).
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Comparator;

public class TitleSort implements SearchSort {

    public static final TitleSort ASCENDING = new TitleSort(Order.ASCENDING);

    private final Order order;

    public TitleSort(Order order) {
        this.order = order;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public Comparator<SearchResult> getComparator() {
        Comparator<String> titles = order == Order.DESCENDING
                ? String.CASE_INSENSITIVE_ORDER.reversed() : String.CASE_INSENSITIVE_ORDER;
        return Comparator.comparing(SearchResult::getTitle, Comparator.nullsLast(titles));
    }
}
