// Stand-in for the host application's API (the host is not available here): a JSON boolean value. Only the members this project calls.
package com.atlassian.confluence.json.json;

public class JsonBoolean implements Json {

    private final Boolean value;

    public JsonBoolean(Boolean value) {
        this.value = value;
    }

    @Override
    public String serialize() {
        return value == null ? "null" : value.toString();
    }
}
