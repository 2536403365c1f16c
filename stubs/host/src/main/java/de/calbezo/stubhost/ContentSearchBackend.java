// Stand-in for Confluence's search index (not available here): the backend of the v2 SearchManager.
// It matches the in-memory pages and blog posts against the query tree the plug-ins build
// (boolean, content type, space category, archived spaces, site search permissions).
package de.calbezo.stubhost;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory.PermissionsQuery;
import com.atlassian.confluence.search.v2.query.ArchivedSpacesQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.SpaceCategoryQuery;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;

import java.util.ArrayList;
import java.util.List;

final class ContentSearchBackend implements SearchManager.SearchBackend {

    private final StandInConfluence host;

    ContentSearchBackend(StandInConfluence host) {
        this.host = host;
    }

    @Override
    public List<SearchResult> findMatches(SearchQuery query) throws InvalidSearchException {
        List<SearchResult> hits = new ArrayList<>();
        for (AbstractPage page : host.component(PageManager.class).getAllAbstractPages()) {
            if (matches(query, page)) {
                hits.add(new SearchResult(page, page.getType(), page.getTitle(), page.getSpaceKey(), page.getCreationDate()));
            }
        }
        return hits;
    }

    private boolean matches(SearchQuery query, AbstractPage page) throws InvalidSearchException {
        if (query instanceof BooleanQuery) {
            BooleanQuery bool = (BooleanQuery) query;
            for (SearchQuery must : bool.getMustQueries()) {
                if (!matches(must, page)) {
                    return false;
                }
            }
            for (SearchQuery mustNot : bool.getMustNotQueries()) {
                if (matches(mustNot, page)) {
                    return false;
                }
            }
            boolean any = bool.getShouldQueries().isEmpty();
            for (SearchQuery should : bool.getShouldQueries()) {
                any = any || matches(should, page);
            }
            return any;
        }
        if (query instanceof ContentTypeQuery) {
            return ((ContentTypeQuery) query).getContentTypes().contains(
                    page instanceof BlogPost ? ContentTypeEnum.BLOG : ContentTypeEnum.PAGE);
        }
        if (query instanceof SpaceCategoryQuery) {
            SpaceCategoryEnum category = ((SpaceCategoryQuery) query).getSpaceCategory();
            boolean personal = page.getSpace() != null && page.getSpace().isPersonal();
            return category == SpaceCategoryEnum.ALL || category == SpaceCategoryEnum.GLOBAL && !personal
                    || category == SpaceCategoryEnum.PERSONAL && personal;
        }
        if (query instanceof ArchivedSpacesQuery) {
            return true; // the stand-in has no archived spaces
        }
        if (query instanceof PermissionsQuery) {
            return host.component(PermissionManager.class).hasPermission(((PermissionsQuery) query).getUser(),
                    Permission.VIEW, page);
        }
        throw new InvalidSearchException("The stand-in search does not know " + query.getClass().getSimpleName());
    }
}
