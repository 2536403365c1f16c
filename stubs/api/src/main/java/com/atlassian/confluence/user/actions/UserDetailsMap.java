// Stand-in for the host's API (Confluence is not available here): one user's profile fields as a key/value view over the UserDetailsManager. Only the members this project calls.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.user.User;

public class UserDetailsMap {

    private final User user;
    private final UserDetailsManager userDetailsManager;

    public UserDetailsMap(User user, UserDetailsManager userDetailsManager) {
        this.user = user;
        this.userDetailsManager = userDetailsManager;
    }

    // Null when there is no user or the field is not set.
    public String getProperty(String key) {
        return userDetailsManager != null ? userDetailsManager.getStringProperty(user, key) : null;
    }

    public void setProperty(String key, String value) {
        if (userDetailsManager != null) {
            userDetailsManager.setStringProperty(user, key, value);
        }
    }
}
