// Stand-in for the host application's API (the host is not available here): a CQL search hit that is a user. Only the members this project calls.
package com.atlassian.confluence.api.model.search;

import com.atlassian.confluence.api.model.people.User;

public class UserSearchResult extends SearchResult {

    private final User user;

    public UserSearchResult(User user, String title, String url, String excerpt, String friendlyLastModified) {
        super("user", title, url, excerpt, friendlyLastModified);
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
