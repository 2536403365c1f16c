// Stand-in for the host application's API (the host is not available here): a JSON value that writes itself as JSON text. Only the members this project calls.
package com.atlassian.confluence.json.json;

public interface Json {

    String serialize();
}
