package de.calbezo.confluence.plugins.apc.bucket.core.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.lang.Nullable;

/**
 * One page of a larger result, addressed by start indexes and a page size.
 * <p>
 * This class only counts: it knows the total and where the page starts, but holds no items, so
 * getPage() gives an empty list. ManualTotalPaginationSupport carries the items of the page.
 */
public class PaginationSupport<T> {
    private final int pageSize;
    private int total;
    private int startIndex;

    public PaginationSupport(int pageSize) {
        if (pageSize < 1) {
            throw new IllegalArgumentException("The page size must be at least 1, but was " + pageSize + ".");
        }
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = Math.max(0, total);
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * The start index in use: a negative value gives 0, and a value at or past the total gives
     * the start of the last page. For example, with a page size of 10 and a total of 25, a start
     * index of 40 gives 20.
     */
    public int getStartIndex() {
        if (startIndex <= 0 || total == 0) {
            return 0;
        }
        if (startIndex >= total) {
            return ((total - 1) / pageSize) * pageSize;
        }
        return startIndex;
    }

    /**
     * One-based position of the page's first item, as shown to the reader; 0 when there is
     * nothing to show.
     */
    public int getNiceStartIndex() {
        return total == 0 ? 0 : getStartIndex() + 1;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getPage() {
        return Collections.emptyList();
    }

    /**
     * The start index exactly as it was set, without the corrections of getStartIndex().
     */
    public int getStartIndexValue() {
        return startIndex;
    }

    /**
     * -1 when this is the last page.
     */
    public int getNextStartIndex() {
        int next = getStartIndex() + pageSize;
        return next < total ? next : -1;
    }

    /**
     * -1 when this is the first page. Never below 0, so a start index of 5 with a page size of 10
     * gives 0.
     */
    public int getPreviousStartIndex() {
        int current = getStartIndex();
        return current > 0 ? Math.max(0, current - pageSize) : -1;
    }

    /**
     * These two index lists may be null, so callers must check before iterating.
     */
    @Nullable
    public List<Integer> getNextStartIndexes() {
        // Start indexes of all pages after this one, in ascending order.
        List<Integer> indexes = new ArrayList<>();
        for (int index = getStartIndex() + pageSize; index < total; index += pageSize) {
            indexes.add(index);
        }
        return indexes.isEmpty() ? null : indexes;
    }

    @Nullable
    public List<Integer> getPreviousStartIndexes() {
        // Start indexes of all pages before this one, in ascending order; the first page always
        // starts at 0, even when the current start index is not a multiple of the page size.
        int current = getStartIndex();
        if (current == 0) {
            return null;
        }
        List<Integer> indexes = new ArrayList<>();
        for (int index = current - pageSize; index > 0; index -= pageSize) {
            indexes.add(0, index);
        }
        indexes.add(0, 0);
        return indexes;
    }

    /**
     * One-based position of the page's last item, capped at the total: with a page size of 10
     * and a total of 25, the page starting at 20 ends at 25.
     */
    public int getNiceEndIndex() {
        return Math.min(getStartIndex() + pageSize, total);
    }

    public int getPageSize() {
        return pageSize;
    }
}
