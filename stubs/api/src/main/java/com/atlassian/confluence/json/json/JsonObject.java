// Stand-in for the host application's API (the host is not available here): a JSON object whose properties keep their insertion order. Only the members this project calls.
package com.atlassian.confluence.json.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObject implements Json {

    private final Map<String, Json> properties = new LinkedHashMap<>();

    public JsonObject setProperty(String name, Json value) {
        properties.put(name, value == null ? new JsonNull() : value);
        return this;
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Json> e : properties.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JsonString.quote(e.getKey())).append(':').append(e.getValue().serialize());
        }
        return sb.append('}').toString();
    }
}
