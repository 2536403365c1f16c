// Stand-in for the host application's API (the host is not available here): the pages of a user search result (one page holding every result). Only the members this project calls.
package com.atlassian.user.search.page;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Pager<T> implements Iterable<T> {

    private final List<T> items;

    public Pager(List<T> items) {
        this.items = Collections.unmodifiableList(items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<T> getCurrentPage() {
        return items;
    }
}
