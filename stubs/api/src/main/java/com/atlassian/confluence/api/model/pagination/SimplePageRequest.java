// Stand-in for the host application's API (the host is not available here): which slice of a result list to return: start index and limit. Only the members this project calls.
package com.atlassian.confluence.api.model.pagination;

public class SimplePageRequest {

    private final int start;
    private final int limit;

    public SimplePageRequest(int start, int limit) {
        if (start < 0 || limit < 0) {
            throw new IllegalArgumentException("start and limit must not be negative");
        }
        this.start = start;
        this.limit = limit;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }
}
