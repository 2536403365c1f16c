/*
 * Runs a CQL search through CQLSearchService and returns one page of results together with the
 * total hit count. The options request highlighted excerpts, fire a search-performed event and
 * take archived-space inclusion from the query parameters. A blank CQL string is replaced by a
 * query over global, favourite and personal spaces. Both branches build the same page request from
 * the query's start index and page size.
 */
package de.calbezo.confluence.plugins.apc.action.ImportedClasses;

import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.api.model.search.SearchOptions;
import com.atlassian.confluence.api.model.search.SearchPageResponse;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.plugins.search.api.model.SearchQueryParameters;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ImportedCQLSearcher {
    private CQLSearchService searchService;

    public ImportedCQLSearcher(CQLSearchService searchService) {
        this.searchService = searchService;
    }

    /**
     * Pairs the total number of matches with the results of the requested page only.
     */
    public static class SearchResultTotalSize {
        int totalSize;
        List<SearchResult> searchResult;

        public SearchResultTotalSize(int totalSize, List<SearchResult> searchResult) {
            this.totalSize = totalSize;
            this.searchResult = searchResult;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public List<SearchResult> getSearchResult() {
            return searchResult;
        }
    }
    /**
     * A BadRequestException from the search service propagates to the caller unchanged.
     */
    public SearchResultTotalSize getCqlSearchResults(String cql, SearchQueryParameters searchQuery) throws BadRequestException {

        SearchOptions searchOptions = SearchOptions.builder().
                excerptStrategy(SearchOptions.Excerpt.HIGHLIGHT).
                includeArchivedSpaces(searchQuery.isIncludeArchivedSpaces()).
                fireSearchPerformed(true).
                build();
        // Blank means null, empty or whitespace only; for example, "  " takes the fallback query.
        if(StringUtils.isBlank(cql)) {
            SearchPageResponse<SearchResult> cqlSearchResults
                    = searchService.search(
                    "space.type=global OR space.type=favorite OR space.type=personal",
                    searchOptions,
                    new SimplePageRequest(searchQuery.getStartIndex(), searchQuery.getPageSize()));
            List<SearchResult> results = cqlSearchResults.getResults();
            return new SearchResultTotalSize(cqlSearchResults.totalSize(), results);
        }
        // Paging example: startIndex 20 and pageSize 10 return at most ten results, while
        // totalSize still counts every match.
        SearchPageResponse<SearchResult> cqlSearchResults
                = searchService.search(
                cql,
                searchOptions,
                new SimplePageRequest(searchQuery.getStartIndex(), searchQuery.getPageSize()));
        List<SearchResult> results = cqlSearchResults.getResults();
        return new SearchResultTotalSize(cqlSearchResults.totalSize(), results);
    }
}
