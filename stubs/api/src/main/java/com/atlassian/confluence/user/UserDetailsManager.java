// Stand-in for the host's API (Confluence is not available here): the extra profile fields of users (phone, position, ...), grouped for the profile screens, kept in memory. Only the members this project calls, plus what the host and the profile actions need to read and write them.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserDetailsManager {

    private final Map<String, List<String>> profileKeysByGroup = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> propertiesByUser = new HashMap<>();

    public UserDetailsManager() {
        profileKeysByGroup.put("personal", List.of("phone", "im", "website"));
        profileKeysByGroup.put("business", List.of("position", "department", "location"));
    }

    public synchronized void setProfileKeys(String groupKey, List<String> keys) {
        profileKeysByGroup.put(groupKey, List.copyOf(keys));
    }

    public synchronized List<String> getProfileGroups() {
        return new ArrayList<>(profileKeysByGroup.keySet());
    }

    // The field keys of a group, in display order; an unknown group has none.
    public synchronized List<String> getProfileKeys(String groupKey) {
        return new ArrayList<>(profileKeysByGroup.getOrDefault(groupKey, List.of()));
    }

    public synchronized String getStringProperty(User user, String key) {
        if (user == null || key == null) {
            return null;
        }
        Map<String, String> properties = propertiesByUser.get(user.getName().toLowerCase(Locale.ROOT));
        return properties != null ? properties.get(key) : null;
    }

    // A null or empty value removes the field.
    public synchronized void setStringProperty(User user, String key, String value) {
        if (user == null || key == null) {
            return;
        }
        Map<String, String> properties = propertiesByUser.computeIfAbsent(user.getName().toLowerCase(Locale.ROOT), k -> new HashMap<>());
        if (value == null || value.isEmpty()) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
