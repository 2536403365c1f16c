// Stand-in for the host's API (Confluence is not available here): something that belongs to a space. Only the members this project calls.
package com.atlassian.confluence.spaces;

public interface Spaced {

    Space getSpace();
}
