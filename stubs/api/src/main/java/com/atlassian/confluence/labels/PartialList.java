// Stand-in for the host's API (Confluence is not available here): one window (offset, size) of a longer result, with the full count. Only the members this project calls.
package com.atlassian.confluence.labels;

import java.util.ArrayList;
import java.util.List;

public class PartialList<T> {

    private final int available;
    private final int start;
    private final List<T> list;

    public PartialList(int available, int start, List<T> list) {
        this.available = available;
        this.start = start;
        this.list = new ArrayList<>(list);
    }

    // The window [offset, offset + maxResults) of the whole list.
    public static <T> PartialList<T> of(List<T> all, int offset, int maxResults) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = (int) Math.min((long) from + Math.max(0, maxResults), all.size());
        return new PartialList<>(all.size(), from, all.subList(from, to));
    }

    public int getAvailable() {
        return available;
    }

    public int getStart() {
        return start;
    }

    public List<T> getList() {
        return list;
    }
}
