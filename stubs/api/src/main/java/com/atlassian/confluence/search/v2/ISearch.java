// Stand-in for the host application's API (the host is not available here): a search to run: query, sort and the page (offset and limit).
package com.atlassian.confluence.search.v2;

public interface ISearch {

    SearchQuery getQuery();

    SearchSort getSort();

    int getStartOffset();

    int getLimit();
}
