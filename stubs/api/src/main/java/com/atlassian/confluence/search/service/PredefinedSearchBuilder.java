// Stand-in for the host application's API (the host is not available here): turns search parameters into a site search: the content types, the space and (once the host sets the factory) the viewing permission must all match. Only the members this project calls, plus a setter.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;

import java.util.ArrayList;
import java.util.List;

public class PredefinedSearchBuilder {

    private SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;

    public void setSiteSearchPermissionsQueryFactory(SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
        this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
    }

    public ISearch buildSiteSearch(SearchQueryParameters params, int startIndex, int pageSize) {
        List<SearchQuery> must = new ArrayList<>();
        if (!params.getContentTypes().isEmpty()) {
            must.add(new ContentTypeQuery(params.getContentTypes()));
        }
        if (params.getSpaceKey() != null && !params.getSpaceKey().isEmpty()) {
            must.add(new InSpaceQuery(params.getSpaceKey()));
        }
        if (siteSearchPermissionsQueryFactory != null) {
            must.add(siteSearchPermissionsQueryFactory.create());
        }
        return new ContentSearch(new BooleanQuery(must, null, null), params.getSort(), startIndex, pageSize);
    }
}
