// Stand-in for the host application's API (the host is not available here): runs searches. Matching a query is done by a backend the host plugs in; this class sorts the backend's hits by the search's sort, cuts out the requested page, counts all hits, and turns hits into their entities.
package com.atlassian.confluence.search.v2;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {

    public enum EntityVersionPolicy {
        LATEST_VERSION
    }

    /** Returns all hits that match the search's query, in any order. */
    @FunctionalInterface
    public interface SearchBackend {
        List<SearchResult> findMatches(SearchQuery query) throws InvalidSearchException;
    }

    private volatile SearchBackend backend;

    public void setBackend(SearchBackend backend) {
        this.backend = backend;
    }

    public SearchResults search(ISearch search) throws InvalidSearchException {
        SearchBackend currentBackend = backend;
        if (currentBackend == null) {
            throw new IllegalStateException("No search backend has been set");
        }
        List<SearchResult> all = new ArrayList<>(currentBackend.findMatches(search.getQuery()));
        if (search.getSort() != null) {
            all.sort(search.getSort().getComparator());
        }
        int total = all.size();
        int from = Math.min(search.getStartOffset(), total);
        int to = Math.min(from + search.getLimit(), total);
        return new SearchResults(new ArrayList<>(all.subList(from, to)), total);
    }

    public List<Object> convertToEntities(SearchResults results, EntityVersionPolicy policy) {
        List<Object> entities = new ArrayList<>();
        for (SearchResult result : results) {
            if (result.getEntity() != null) {
                entities.add(result.getEntity());
            }
        }
        return entities;
    }
}
