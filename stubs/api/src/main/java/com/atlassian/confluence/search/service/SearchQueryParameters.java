// Stand-in for the host application's API (the host is not available here): what a predefined site search looks for: content types, space key and sort. Only the members this project calls, plus getters.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class SearchQueryParameters {

    private Set<ContentTypeEnum> contentTypes = Collections.emptySet();
    private String spaceKey;
    private SearchSort sort;

    public Set<ContentTypeEnum> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(Set<ContentTypeEnum> contentTypes) {
        this.contentTypes = contentTypes == null || contentTypes.isEmpty()
                ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(contentTypes));
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public SearchSort getSort() {
        return sort;
    }

    public void setSort(SearchSort sort) {
        this.sort = sort;
    }
}
