// Stand-in for the host application's API (the host is not available here): the HTTP methods an action method may be called with. Only the members this project uses.
package com.atlassian.xwork;

public enum HttpMethod {
    GET,
    POST
}
