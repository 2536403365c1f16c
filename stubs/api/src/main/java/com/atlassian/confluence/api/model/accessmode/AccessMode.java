// Stand-in for the host application's API (the host is not available here): the site's access mode. Only the members this project uses.
package com.atlassian.confluence.api.model.accessmode;

public enum AccessMode {
    READ_WRITE,
    READ_ONLY
}
