// Stand-in for the host application's API (the host is not available here): collects the query parameters that URL-reading conditions add to a web-resource URL. Only the members this project calls, plus getters for the host.
package com.atlassian.webresource.api.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlBuilder {

    private final Map<String, String> queryParams = new LinkedHashMap<>();

    public void addToQueryString(String key, String value) {
        queryParams.put(key, value);
    }

    public Map<String, String> getQueryParams() {
        return Collections.unmodifiableMap(queryParams);
    }

    /** The parameters as "a=1&b=2", URL-encoded. */
    public String toQueryString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), StandardCharsets.UTF_8));
        }
        return result.toString();
    }
}
