// Stand-in for the host application's API (the host is not available here): sorts search hits by creation date (hits without a date last).
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Comparator;
import java.util.Date;

public class CreatedSort implements SearchSort {

    private final Order order;

    public CreatedSort(Order order) {
        this.order = order;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public Comparator<SearchResult> getComparator() {
        Comparator<Date> dates = order == Order.DESCENDING
                ? Comparator.<Date>reverseOrder() : Comparator.<Date>naturalOrder();
        return Comparator.comparing(SearchResult::getCreationDate, Comparator.nullsLast(dates));
    }
}
