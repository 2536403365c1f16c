// Stand-in for the host application's API (the host is not available here): the JSON null value. Only the members this project calls.
package com.atlassian.confluence.json.json;

public class JsonNull implements Json {

    @Override
    public String serialize() {
        return "null";
    }
}
