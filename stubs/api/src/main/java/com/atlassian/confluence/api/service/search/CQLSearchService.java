// Stand-in for the host application's API (the host is not available here): runs a CQL search. The matching is done by a backend the host plugs in (there is no CQL engine here); this class cuts the requested page out of the backend's hits and counts them all.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.api.model.search.SearchOptions;
import com.atlassian.confluence.api.model.search.SearchPageResponse;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;

import java.util.ArrayList;
import java.util.List;

public class CQLSearchService {

    /** Returns all hits of the CQL, in result order; throws BadRequestException for CQL it cannot run. */
    @FunctionalInterface
    public interface CqlBackend {
        List<SearchResult> search(String cql, SearchOptions searchOptions) throws BadRequestException;
    }

    private volatile CqlBackend backend;

    public void setBackend(CqlBackend backend) {
        this.backend = backend;
    }

    public SearchPageResponse<SearchResult> search(String cql, SearchOptions searchOptions, SimplePageRequest pageRequest) throws BadRequestException {
        CqlBackend currentBackend = backend;
        if (currentBackend == null) {
            throw new IllegalStateException("No CQL search backend has been set");
        }
        List<SearchResult> all = currentBackend.search(cql, searchOptions);
        int total = all.size();
        int from = Math.min(pageRequest.getStart(), total);
        int to = Math.min(from + pageRequest.getLimit(), total);
        return new SearchPageResponse<>(new ArrayList<>(all.subList(from, to)), total);
    }
}
