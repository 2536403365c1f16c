// Stand-in for the host's API (Confluence is not available here): turns a short path (the part after "/display/", without slashes at its ends) into an action URL. Only the members this project calls.
package com.atlassian.confluence.servlet.simpledisplay;

public interface PathConverter {

    boolean handles(String simplePath);

    ConvertedPath getPath(String simplePath);
}
