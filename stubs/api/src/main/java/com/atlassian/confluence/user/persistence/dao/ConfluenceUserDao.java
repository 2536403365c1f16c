// Stand-in for the host's API (Confluence is not available here): the store of users by key and by name, kept in memory. The project only looks it up and hands it to the search; the members are what a lookup of users needs.
package com.atlassian.confluence.user.persistence.dao;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfluenceUserDao {

    private final Map<String, ConfluenceUser> usersByLowerName = new LinkedHashMap<>();

    public ConfluenceUserDao() {
    }

    public synchronized void create(ConfluenceUser user) {
        usersByLowerName.put(user.getName().toLowerCase(Locale.ROOT), user);
    }

    public synchronized void remove(ConfluenceUser user) {
        usersByLowerName.remove(user.getName().toLowerCase(Locale.ROOT));
    }

    public synchronized ConfluenceUser findByUsername(String username) {
        return username == null ? null : usersByLowerName.get(username.toLowerCase(Locale.ROOT));
    }

    public synchronized ConfluenceUser findByKey(UserKey key) {
        if (key == null) {
            return null;
        }
        for (ConfluenceUser user : usersByLowerName.values()) {
            if (key.equals(user.getKey())) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<ConfluenceUser> findAll() {
        return new ArrayList<>(usersByLowerName.values());
    }
}
