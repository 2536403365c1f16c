// Stand-in for the host application's API (the host is not available here): a user in the service model: username and, for a known user, the user key. Only the members this project calls.
package com.atlassian.confluence.api.model.people;

import com.atlassian.sal.api.user.UserKey;

import java.util.Optional;

public class User {

    private final String username;
    private final UserKey userKey;

    public User(String username, UserKey userKey) {
        this.username = username;
        this.userKey = userKey;
    }

    public String getUsername() {
        return username;
    }

    public Optional<UserKey> optionalUserKey() {
        return Optional.ofNullable(userKey);
    }
}
