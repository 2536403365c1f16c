// Stand-in for the host's API (Confluence is not available here): who follows whom, kept in memory by user name. Only the members this project calls, plus follow/unfollow for the host.
package com.atlassian.confluence.follow;

import com.atlassian.user.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FollowManager {

    private final Map<String, Set<String>> followeesByFollower = new HashMap<>();

    public FollowManager() {
    }

    public synchronized void followUser(User follower, User followee) {
        if (follower != null && followee != null && !key(follower).equals(key(followee))) {
            followeesByFollower.computeIfAbsent(key(follower), k -> new HashSet<>()).add(key(followee));
        }
    }

    public synchronized void unfollowUser(User follower, User followee) {
        if (follower != null && followee != null) {
            Set<String> followees = followeesByFollower.get(key(follower));
            if (followees != null) {
                followees.remove(key(followee));
            }
        }
    }

    public synchronized boolean isUserFollowing(User follower, User followee) {
        if (follower == null || followee == null) {
            return false;
        }
        Set<String> followees = followeesByFollower.get(key(follower));
        return followees != null && followees.contains(key(followee));
    }

    private static String key(User user) {
        return user.getName().toLowerCase(Locale.ROOT);
    }
}
