// Stand-in for the host application's API (the host is not available here): the query parameters of a web-resource URL, read by a URL-reading condition. Only the members this project calls, plus a factory.
package com.atlassian.webresource.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class QueryParams {

    private final Map<String, String> params;

    private QueryParams(Map<String, String> params) {
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public static QueryParams of(Map<String, String> params) {
        return new QueryParams(params);
    }

    public String get(String key) {
        return params.get(key);
    }
}
