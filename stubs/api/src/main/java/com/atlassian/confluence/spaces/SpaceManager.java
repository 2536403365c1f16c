// Stand-in for the host's API (Confluence is not available here): the spaces, kept in memory by key. A user's personal space has the key "~" plus the user name. Only the members this project calls, plus what the host and its screens need (save, global and personal spaces, a user's personal space).
package com.atlassian.confluence.spaces;

import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {

    private final Map<String, Space> spacesByKey = new LinkedHashMap<>();

    public SpaceManager() {
    }

    public synchronized void saveSpace(Space space) {
        if (space == null || space.getKey() == null) {
            throw new IllegalArgumentException("A space needs a key");
        }
        spacesByKey.put(space.getKey(), space);
    }

    public synchronized void removeSpace(Space space) {
        if (space != null) {
            spacesByKey.remove(space.getKey());
        }
    }

    // Keys are matched exactly; null for an unknown key.
    public synchronized Space getSpace(String key) {
        return key == null ? null : spacesByKey.get(key);
    }

    // All spaces, by name.
    public synchronized List<Space> getAllSpaces() {
        List<Space> spaces = new ArrayList<>(spacesByKey.values());
        spaces.sort(Comparator.comparing(Space::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        return spaces;
    }

    public List<Space> getGlobalSpaces() {
        List<Space> spaces = getAllSpaces();
        spaces.removeIf(Space::isPersonal);
        return spaces;
    }

    public List<Space> getPersonalSpaces() {
        List<Space> spaces = getAllSpaces();
        spaces.removeIf(space -> !space.isPersonal());
        return spaces;
    }

    public synchronized Space getPersonalSpace(User user) {
        if (user == null) {
            return null;
        }
        Space space = spacesByKey.get("~" + user.getName());
        if (space == null) {
            for (Space candidate : spacesByKey.values()) {
                if (candidate.isPersonal() && candidate.getKey().equalsIgnoreCase("~" + user.getName())) {
                    space = candidate;
                }
            }
        }
        return space != null && space.isPersonal() ? space : null;
    }
}
