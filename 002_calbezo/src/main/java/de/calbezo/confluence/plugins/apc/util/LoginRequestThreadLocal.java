/*
 * Keeps one servlet request per thread in a static slot, so later code on the same thread can read
 * what setRequest stored. A thread that never set one gets null.
 */
package de.calbezo.confluence.plugins.apc.util;

import javax.servlet.http.HttpServletRequest;

public class LoginRequestThreadLocal
{

    private static final ThreadLocal<HttpServletRequest> threadLocal = new ThreadLocal<>();

    public static HttpServletRequest getRequest() {
        // clears the thread's slot when no request has been set
        if (threadLocal.get() == null) {
            threadLocal.remove();
        }
        return threadLocal.get();
    }

    public static void setRequest(HttpServletRequest request) {
        threadLocal.set(request);
    }
}
