// Stand-in for the host application's API (the host is not available here): hands out a list of content in ranges. Only the members this project calls.
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.List;

public class ListBuilder<T> {

    private final List<T> items;

    public ListBuilder(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    // At most maxResults items, starting at offset.
    public List<T> getRange(int offset, int maxResults) {
        int from = Math.max(0, Math.min(offset, items.size()));
        int to = (int) Math.min((long) from + Math.max(0, maxResults), items.size());
        return new ArrayList<>(items.subList(from, to));
    }

    public int getAvailableSize() {
        return items.size();
    }
}
