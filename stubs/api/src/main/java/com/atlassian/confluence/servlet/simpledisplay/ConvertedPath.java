// Stand-in for the host's API (Confluence is not available here): the action URL (and its parameters) that a short "/display/..." path stands for. Only the members this project calls.
package com.atlassian.confluence.servlet.simpledisplay;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConvertedPath {

    private final String url;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public ConvertedPath(String url) {
        this.url = url;
    }

    public ConvertedPath addParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    // The URL with its own parameters as a query string.
    public String getPath() {
        return getPath(null);
    }

    // The URL with its own parameters, then every value of the given request parameters.
    public String getPath(Map<String, String[]> requestParameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            append(query, parameter.getKey(), parameter.getValue());
        }
        if (requestParameters != null) {
            for (Map.Entry<String, String[]> parameter : requestParameters.entrySet()) {
                if (parameter.getValue() != null) {
                    for (String value : parameter.getValue()) {
                        append(query, parameter.getKey(), value);
                    }
                }
            }
        }
        return query.length() == 0 ? url : url + "?" + query;
    }

    private static void append(StringBuilder query, String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return getPath();
    }
}
