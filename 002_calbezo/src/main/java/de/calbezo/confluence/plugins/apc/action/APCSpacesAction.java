/*
 * Lists spaces for a directory page as two separately paged lists, one of site spaces and one of
 * personal spaces. Each pagination getter runs a site search for its scope, sorted by title
 * ascending, beginning at that list's start index from the request and limited to ten hits. It
 * resolves each hit's space key to a Space and wraps the list, start index and unfiltered hit
 * count in a pagination object kept in a field. The searches run only when the view reads these
 * getters, so the start indices must be set before then.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.bucket.core.actions.ManualTotalPaginationSupport;
import de.calbezo.confluence.plugins.apc.bucket.core.actions.PaginationSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
public class APCSpacesAction extends ConfluenceActionSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(APCSpacesAction.class);

    /**
     * Ten is both the search limit and the page size handed to the pagination object, so one page
     * holds at most ten spaces.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private SpaceService spaceService;

    private SearchManager searchManager;

    private PredefinedSearchBuilder predefinedSearchBuilder;

    /**
     * Offset into the site-space hits, taken from the request; it stays 0 when the parameter is
     * absent.
     */
    private int globalStartIndex;

    private int personalStartIndex;

    private PaginationSupport<Space> globalPaginationSupport;

    private PaginationSupport<Space> personalPaginationSupport;

    /**
     * Each scope stands for the set of search content types it matches: site-space descriptions
     * for GLOBAL and personal-space descriptions for PERSONAL.
     */
    private enum SpaceDirectoryScope {
        PERSONAL(ContentTypeEnum.PERSONAL_SPACE_DESCRIPTION),
        GLOBAL(ContentTypeEnum.SPACE_DESCRIPTION);

        private final Set<ContentTypeEnum> contentTypes = new HashSet<>();

        SpaceDirectoryScope(ContentTypeEnum... contentTypes) {
            Collections.addAll(this.contentTypes, contentTypes);
        }

        /**
         * Returns the enum's own set rather than a copy, so a caller that changed it would change
         * that scope for every later search.
         */
        public Set<ContentTypeEnum> getContentTypes() {
            return contentTypes;
        }
    }

    @PermittedMethods({HttpMethod.GET})
    public String execute() throws Exception {

        return SUCCESS;
    }

    @StrutsParameter
    public void setGlobalStartIndex(int globalStartIndex) {
        this.globalStartIndex = globalStartIndex;
    }

    @StrutsParameter
    public void setPersonalStartIndex(int personalStartIndex) {
        this.personalStartIndex = personalStartIndex;
    }

    public PaginationSupport<Space> getGlobalPaginationSupport() {
        // Built once per action; if the search failed, the field stays null, null is returned, and
        // the next call searches again.
        if (globalPaginationSupport == null) {
            SearchResults searchResults = getSearchResults(SpaceDirectoryScope.GLOBAL, globalStartIndex);
            if (searchResults != null) {
                // Example: a globalStartIndex of 20 asks for at most ten hits from offset 20; the
                // unfiltered hit count, not the size of the resolved list, is passed on as the
                // total.
                globalPaginationSupport = new ManualTotalPaginationSupport<>(getSpaceList(searchResults), globalStartIndex, searchResults.getUnfilteredResultsCount(), DEFAULT_PAGE_SIZE);
            }
        }
        return globalPaginationSupport;
    }

    public PaginationSupport<Space> getPersonalPaginationSupport() {
        if (personalPaginationSupport == null) {
            SearchResults searchResults = getSearchResults(SpaceDirectoryScope.PERSONAL, personalStartIndex);
            if (searchResults != null) {
                personalPaginationSupport = new ManualTotalPaginationSupport<>(getSpaceList(searchResults), personalStartIndex, searchResults.getUnfilteredResultsCount(), DEFAULT_PAGE_SIZE);
            }
        }
        return personalPaginationSupport;
    }

    public String getStartUrl(Space space) {
        // The space's deep-link URI as a string in which any non-ASCII characters are
        // percent-encoded.
        return space.getDeepLinkUri().toASCIIString();
    }

    private SearchResults getSearchResults(SpaceDirectoryScope spaceDirectoryScope, int startIndex) {
        SearchQueryParameters params = new SearchQueryParameters();
        params.setContentTypes(spaceDirectoryScope.getContentTypes());
        params.setSort(TitleSort.ASCENDING);
        ISearch search = predefinedSearchBuilder.buildSiteSearch(params, startIndex, DEFAULT_PAGE_SIZE);
        try {
            return searchManager.search(search);
        } catch (InvalidSearchException e) {
            // An invalid search is logged and turned into null, so the page still renders and the
            // pagination getter returns null.
            LOGGER.error("Error while searching for spaces", e);
        }
        return null;
    }

    private List<Space> getSpaceList(SearchResults searchResults) {
        List<Space> spaceList = new ArrayList<>();
        for (SearchResult searchResult : searchResults) {
            Space space = spaceService.getKeySpaceLocator(searchResult.getSpaceKey()).getSpace();
            // A hit whose key resolves to no space is dropped, so a page may hold fewer spaces
            // than the search returned.
            if (space != null) {
                spaceList.add(space);
            }
        }
        return spaceList;
    }

    /**
     * The setters for the search manager, space service and search builder must all be called
     * before any pagination getter runs.
     */
    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public void setSpaceService(SpaceService spaceService) {
        this.spaceService = spaceService;
    }

    public void setPredefinedSearchBuilder(PredefinedSearchBuilder predefinedSearchBuilder) {
        this.predefinedSearchBuilder = predefinedSearchBuilder;
    }
}
