// Stand-in for the host application's API (the host is not available here): the named string properties a piece of content carries. Only the members this project calls.
package com.atlassian.confluence.content;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentProperties {

    private final Map<String, String> properties = new LinkedHashMap<>();

    public String getStringProperty(String name) {
        return properties.get(name);
    }

    public void setStringProperty(String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }
}
