// Stand-in for the host application's API (the host is not available here): each user's profile content, kept in memory and created on first use. Only the members this project calls.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersonalInformationManager {

    private final Map<String, PersonalInformation> byUser = new ConcurrentHashMap<>();
    private UserAccessor userAccessor;
    private long nextId = 900_000_000L;

    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    // Ids given to profile content created here; the host sets a start that no other content uses.
    public synchronized void setNextId(long nextId) {
        this.nextId = nextId;
    }

    public PersonalInformation getPersonalInformation(User user) {
        return getOrCreatePersonalInformation(user);
    }

    public synchronized PersonalInformation getOrCreatePersonalInformation(User user) {
        if (user == null) {
            return null;
        }
        String name = user.getName().toLowerCase(Locale.ROOT);
        PersonalInformation info = byUser.get(name);
        if (info == null) {
            ConfluenceUser confluenceUser = user instanceof ConfluenceUser ? (ConfluenceUser) user
                    : userAccessor != null ? userAccessor.getUserByName(user.getName()) : null;
            if (confluenceUser == null) {
                return null;
            }
            info = new PersonalInformation(confluenceUser);
            info.setId(nextId++);
            byUser.put(name, info);
        }
        return info;
    }
}
