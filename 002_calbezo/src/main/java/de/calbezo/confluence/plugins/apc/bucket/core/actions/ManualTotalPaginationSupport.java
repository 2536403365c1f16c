package de.calbezo.confluence.plugins.apc.bucket.core.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pagination for a result that was already fetched one page at a time: the items are the page
 * itself, and the total is the overall count given by the caller, not the size of the list.
 */
public class ManualTotalPaginationSupport<T> extends PaginationSupport<T> {
    private final List<T> items;

    /**
     * A null list is taken as an empty page. The list is copied, so later changes to the
     * caller's list do not show here.
     */
    public ManualTotalPaginationSupport(List<T> items, int startIndex, int total, int pageSize) {
        super(pageSize);
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
        setTotal(total);
        setStartIndex(startIndex);
    }

    @Override
    public List<T> getPage() {
        return Collections.unmodifiableList(items);
    }
}
