package de.calbezo.confluence.plugins.apc.bucket.core;

import java.util.List;

import org.springframework.lang.Nullable;

/**
 * One page of a larger result, addressed by start indexes and a page size.
 */
public interface PaginationSupport<T> {
    public int getStartIndex();

    public int getNiceStartIndex();
    
    public int getTotal();

    public List<T> getPage();

    public int getStartIndexValue();

    public int getNextStartIndex();

    public int getPreviousStartIndex();

    /**
     * These two index lists may be null, so callers must check before iterating.
     */
    @Nullable
    public List<Integer> getNextStartIndexes();

    @Nullable
    public List<Integer> getPreviousStartIndexes();

    public int getNiceEndIndex();
    
    public int getPageSize();
}
