// Stand-in for the host application's API (the host is not available here): the request, response and servlet context of the request the current thread handles; the host sets and clears them.
package com.atlassian.core.filters;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ServletContextThreadLocal {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();
    private static final ThreadLocal<ServletContext> CONTEXT = new ThreadLocal<>();

    private ServletContextThreadLocal() {
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void setRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static HttpServletResponse getResponse() {
        return RESPONSE.get();
    }

    public static void setResponse(HttpServletResponse response) {
        RESPONSE.set(response);
    }

    /** The servlet context set by the host, else the one of the current request. */
    public static ServletContext getContext() {
        ServletContext context = CONTEXT.get();
        if (context == null && REQUEST.get() != null) {
            context = REQUEST.get().getServletContext();
        }
        return context;
    }

    public static void setContext(ServletContext context) {
        CONTEXT.set(context);
    }

    public static void clear() {
        REQUEST.remove();
        RESPONSE.remove();
        CONTEXT.remove();
    }
}
