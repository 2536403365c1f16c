// Stand-in for the host application's API (the host is not available here): the order of search hits; each sort compares two hits.
package com.atlassian.confluence.search.v2;

import java.util.Comparator;

public interface SearchSort {

    enum Order {
        ASCENDING,
        DESCENDING
    }

    Order getOrder();

    /** Compares hits in this sort's order. */
    Comparator<SearchResult> getComparator();
}
