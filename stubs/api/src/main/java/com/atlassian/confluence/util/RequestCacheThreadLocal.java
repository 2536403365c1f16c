// Stand-in for the host's API (Confluence is not available here): a map of values that live as long as the current request (one per thread; the host clears it after each request). Only the members this project calls, plus clearing for the host.
package com.atlassian.confluence.util;

import java.util.HashMap;
import java.util.Map;

public final class RequestCacheThreadLocal {

    private static final ThreadLocal<Map<String, Object>> REQUEST_CACHE = ThreadLocal.withInitial(HashMap::new);

    private RequestCacheThreadLocal() {
    }

    public static Map<String, Object> getRequestCache() {
        return REQUEST_CACHE.get();
    }

    public static void clearRequestCache() {
        REQUEST_CACHE.remove();
    }
}
