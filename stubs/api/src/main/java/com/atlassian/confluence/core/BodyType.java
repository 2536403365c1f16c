// Stand-in for the host application's API (the host is not available here): the format a content body is stored in. Only the members this project calls.
package com.atlassian.confluence.core;

public enum BodyType {
    XHTML,
    WIKI
}
