// Stand-in for the host application's API (the host is not available here): the site-search service; the project only imports it as a bean and calls none of its members.
package com.atlassian.confluence.plugins.search.api;

public class Searcher {
}
