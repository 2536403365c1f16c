// Stand-in for the host application's API (the host is not available here): a node of a search query tree; the concrete query classes hold their own data. Only the members this project uses.
package com.atlassian.confluence.search.v2;

public interface SearchQuery {
}
