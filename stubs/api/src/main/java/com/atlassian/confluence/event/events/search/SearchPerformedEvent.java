// Stand-in for the host application's API (the host is not available here): published after a site search ran, with the query, the searching user and the number of results. Only the members this project calls.
package com.atlassian.confluence.event.events.search;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.user.User;

public class SearchPerformedEvent {

    private final Object source;
    private final SearchQuery searchQuery;
    private final User user;
    private final int numberOfResults;

    public SearchPerformedEvent(Object source, SearchQuery searchQuery, User user, int numberOfResults) {
        this.source = source;
        this.searchQuery = searchQuery;
        this.user = user;
        this.numberOfResults = numberOfResults;
    }

    public Object getSource() {
        return source;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    public User getUser() {
        return user;
    }

    public int getNumberOfResults() {
        return numberOfResults;
    }
}
