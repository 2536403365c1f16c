// Stand-in for the host application's API (the host is not available here): the user of the request the current thread handles. Only the members this project calls.
package com.atlassian.confluence.user;

public final class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static ConfluenceUser getUser() {
        return USER.get();
    }

    public static void set(ConfluenceUser user) {
        if (user == null) {
            USER.remove();
        } else {
            USER.set(user);
        }
    }

    public static void reset() {
        USER.remove();
    }
}
