// Stand-in for the host's API (Confluence is not available here): the likes on content, kept in memory by content id. Only the members this project calls, plus add/remove for the host.
package com.atlassian.confluence.like;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeManager {

    private final Map<Long, List<Like>> likesByContent = new HashMap<>();

    public LikeManager() {
    }

    public synchronized Like addLike(ContentEntityObject content, User user) {
        if (content == null || user == null) {
            return null;
        }
        Like existing = findLike(content, user);
        if (existing != null) {
            return existing;
        }
        Like like = new Like(content.getId(), user.getName(), new Date());
        likesByContent.computeIfAbsent(content.getId(), id -> new ArrayList<>()).add(like);
        return like;
    }

    public synchronized void removeLike(ContentEntityObject content, User user) {
        Like existing = findLike(content, user);
        if (existing != null) {
            likesByContent.get(content.getId()).remove(existing);
        }
    }

    public synchronized boolean hasLike(ContentEntityObject content, User user) {
        return findLike(content, user) != null;
    }

    // Oldest first.
    public synchronized List<Like> getLikes(ContentEntityObject content) {
        if (content == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(likesByContent.getOrDefault(content.getId(), List.of()));
    }

    private Like findLike(ContentEntityObject content, User user) {
        if (content == null || user == null) {
            return null;
        }
        for (Like like : likesByContent.getOrDefault(content.getId(), List.of())) {
            if (like.getUsername().equalsIgnoreCase(user.getName())) {
                return like;
            }
        }
        return null;
    }
}
