/*
 * Checked exception that carries, alongside its message, the SearchResult that triggered it, so a
 * catcher can inspect the offending result.
 */
package de.calbezo.confluence.plugins.apc.exception;

import com.atlassian.confluence.api.model.search.SearchResult;

public class FaultySearchResultException extends Exception {

    private final SearchResult result;

    public FaultySearchResultException(String message, SearchResult result) {
        super(message);
        this.result = result;
    }

    public SearchResult getResult() {
        return result;
    }
}
