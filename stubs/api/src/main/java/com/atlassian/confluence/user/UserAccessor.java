// Stand-in for the host application's API (the host is not available here): the users, their passwords, preferences and profile pictures, kept in memory. Only the members this project calls.
package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;
import com.atlassian.user.search.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps users, passwords, preferences and profile pictures in maps keyed by lower-cased user name,
 * so look-ups ignore case. A user added with a null password never authenticates. Preferences are
 * made on first request, and a null user gets a fresh set that is not stored. A user without a
 * picture gets the default.
 */
public class UserAccessor {

    private final Map<String, ConfluenceUser> users = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, ConfluenceUserPreferences> preferences = new ConcurrentHashMap<>();
    private final Map<String, ProfilePictureInfo> profilePictures = new ConcurrentHashMap<>();

    public void addUser(ConfluenceUser user, String password) {
        users.put(lower(user.getName()), user);
        if (password == null) {
            passwords.remove(lower(user.getName()));
        } else {
            passwords.put(lower(user.getName()), password);
        }
    }

    public ConfluenceUser getUser(String name) {
        return getUserByName(name);
    }

    public ConfluenceUser getUserByName(String name) {
        return name == null ? null : users.get(lower(name));
    }

    public ConfluenceUser getUserByKey(UserKey key) {
        if (key == null) {
            return null;
        }
        for (ConfluenceUser user : users.values()) {
            if (Objects.equals(user.getKey(), key)) {
                return user;
            }
        }
        return null;
    }

    // All users, by name (the people directory lists them).
    public List<ConfluenceUser> getUsers() {
        List<ConfluenceUser> all = new ArrayList<>(users.values());
        all.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return all;
    }

    public SearchResult<User> getUsersByEmail(String email) {
        List<User> found = new ArrayList<>();
        if (email != null) {
            for (ConfluenceUser user : users.values()) {
                if (user.getEmail() != null && user.getEmail().trim().equalsIgnoreCase(email.trim())) {
                    found.add(user);
                }
            }
            found.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        return new SearchResult<>(found);
    }

    public boolean authenticate(String name, String password) {
        if (name == null || password == null || getUserByName(name) == null) {
            return false;
        }
        return password.equals(passwords.get(lower(name)));
    }

    public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
        if (user == null) {
            return new ConfluenceUserPreferences();
        }
        return preferences.computeIfAbsent(lower(user.getName()), n -> new ConfluenceUserPreferences());
    }

    public ProfilePictureInfo getUserProfilePicture(User user) {
        ProfilePictureInfo picture = user == null ? null : profilePictures.get(lower(user.getName()));
        return picture != null ? picture : ProfilePictureInfo.DEFAULT_PROFILE;
    }

    public void setUserProfilePicture(User user, ProfilePictureInfo picture) {
        if (picture == null) {
            profilePictures.remove(lower(user.getName()));
        } else {
            profilePictures.put(lower(user.getName()), picture);
        }
    }

    private static String lower(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
