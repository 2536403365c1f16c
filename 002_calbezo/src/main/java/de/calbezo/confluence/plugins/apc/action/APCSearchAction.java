/*
 * Runs a site search as a Confluence action open under anonymous site access. The setters marked
 * StrutsParameter bind the request parameters, and execute folds them into SearchQueryParameters.
 * Those parameters become CQL unless a cql parameter was supplied, and the CQL goes to the CQL
 * searcher. Each raw SearchResult is turned into a SearchResultTransfer, an inner class that uses
 * the outer action's attachment, space and user services to fill display-ready strings, and hits
 * that cannot be converted are logged and dropped. Pagination is then updated and a
 * SearchPerformedEvent carrying a per-session UUID is published, while the other getters feed the
 * view with results, paging bounds, filter options and a link query string.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.search.ContentSearchResult;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.api.model.search.SpaceSearchResult;
import com.atlassian.confluence.api.model.search.UserSearchResult;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.event.events.search.SearchPerformedEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.plugins.search.api.model.SearchQueryParameters;
import com.atlassian.confluence.search.plugin.SiteSearchPluginModule;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.DateRangeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.core.util.PairType;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.action.ImportedClasses.ImportedCQLSearcher;
import de.calbezo.confluence.plugins.apc.action.ImportedClasses.ImportedSearchActionParameterMigrator;
import de.calbezo.confluence.plugins.apc.bucket.core.actions.PaginationSupport;
import de.calbezo.confluence.plugins.apc.common.SpacePickerHelper;
import de.calbezo.confluence.plugins.apc.compatibility.search.SearchQueryParameterWrapper;
import de.calbezo.confluence.plugins.apc.exception.FaultySearchResultException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

@AnonymousSiteAccess
public class APCSearchAction extends ConfluenceActionSupport implements InitializingBean {
    private static final Logger LOG = LoggerFactory.getLogger(APCSearchAction.class);
    private static final int MAX_RESULTS_PER_PAGE = 10;
    private static final int NO_MATCH_EXCERPT_SIZE = 320;

    private String queryString;
    private String where;
    /**
     * Parsed from the enum name in setLastModifiedFilter; null means no date restriction.
     */
    private DateRangeEnum lastModifiedFilter;
    /**
     * Raw type parameter; getType turns an empty value into null before it reaches the query.
     */
    private String type;
    private String contributor;
    /**
     * Offset of the first hit; it is passed both into the search parameters and to
     * paginationSupport.
     */
    private int startIndex;
    private String contributorUsername;
    /**
     * Its page size is the MAX_RESULTS_PER_PAGE that getEndIndex adds to startIndex.
     */
    private PaginationSupport paginationSupport = new PaginationSupport(MAX_RESULTS_PER_PAGE);

    /**
     * Identifies the search session; validate generates it when it is still null, and doCqlSearch
     * depends on it being non-null.
     */
    private UUID sessionUuid;
    /**
     * Display-ready hits, filled during execute; can hold fewer entries than cqlSearchResults
     * because hits that fail conversion are skipped.
     */
    private final List<APCSearchAction.SearchResultTransfer> results = new LinkedList<>();
    /**
     * Total hit count reported by the searcher, not the size of the current page; stays 0 when the
     * searcher rejects the query.
     */
    private int totalSearchResults;
    /**
     * CQL sent to the searcher; a caller-supplied value takes precedence, otherwise doCqlSearch
     * derives it from the other parameters.
     */
    private String cql;
    private ImportedCQLSearcher cqlSearcher;
    private SpaceManager spaceManager;
    private SpaceService spaceService;
    private AttachmentManager attachmentManager;
    /**
     * Raw page of hits from the searcher; stays null if the query was rejected with a bad request.
     */
    private List<SearchResult> cqlSearchResults;
    /**
     * Created in afterPropertiesSet, so getSpaces and getSpaceGroups rely on that callback having
     * run.
     */
    private SpacePickerHelper spacePickerHelper;

    /**
     * Runs after the setters have been called, so spaceManager must already be injected;
     * labelManager is inherited from the superclass.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        this.spacePickerHelper = new SpacePickerHelper(this.spaceManager, this.labelManager);
    }

    /**
     * Gives the action a fresh random session UUID when none is set, then runs the base
     * validation; doCqlSearch calls toString on this UUID, so it must not be null by then.
     */
    @Override
    public void validate() {
        if (this.sessionUuid == null) {
            this.sessionUuid = UUID.randomUUID();
        }

        super.validate();
    }

    /**
     * Collects the bound parameters into SearchQueryParameters and hands them to doCqlSearch. The
     * contributor filter prefers contributor and falls back to contributorUsername, and is null
     * when both are empty; e.g. contributor "" with contributorUsername "u1" filters on "u1". The
     * plugin accessor used to resolve the type is fetched from the container on each call.
     */
    @PermittedMethods({HttpMethod.GET})
    public String execute() throws Exception {
        SearchQueryParameters searchParams = SearchQueryParameters.newSearchQueryParameters(this.getQueryString())
                .where(this.where)
                .pluggableContentType(
                    ContainerManager.getComponent("pluginAccessor", PluginAccessor.class), this.getType()
                ).lastModified(this.lastModifiedFilter)
                .contributor(!StringUtils.isEmpty(this.getContributor()) ? this.getContributor() : (!StringUtils.isEmpty(this.getContributorUsername()) ? this.getContributorUsername() : null))
                .startIndex(this.getStartIndex())
                .build();
        return this.doCqlSearch(searchParams);
    }

    /**
     * Searches, converts the hits, updates pagination and publishes the event; it returns ERROR
     * only when action errors exist, which in this method happens when the searcher throws
     * BadRequestException.
     */
    @PermittedMethods({HttpMethod.GET})
    private String doCqlSearch(SearchQueryParameters searchQuery) throws Exception {
        // An explicit non-blank cql parameter wins; only a blank one is replaced by CQL migrated
        // from the form parameters.
        if (StringUtils.isBlank(this.cql)) {
            this.cql = ImportedSearchActionParameterMigrator.migrate(searchQuery);
        }

        String sessionUuidStr = this.sessionUuid.toString();
        // Stored in the request cache before the search runs, so the session UUID is present for
        // any code executed later in the same request.
        RequestCacheThreadLocal.getRequestCache().put("search-query-session-uuid", sessionUuidStr);

        try {
            ImportedCQLSearcher.SearchResultTotalSize cqlResultObject = this.cqlSearcher.getCqlSearchResults(this.cql, searchQuery);
            this.cqlSearchResults = cqlResultObject.getSearchResult();
            this.totalSearchResults = cqlResultObject.getTotalSize();
        } catch (BadRequestException badRequestException) {
            this.setActionErrors(Collections.singletonList(badRequestException.getMessage()));
        }

        // Each hit is converted on its own, so a faulty hit only loses that entry and the
        // remaining hits are still shown.
        if (this.cqlSearchResults != null && !this.cqlSearchResults.isEmpty()) {
            for (SearchResult result : this.cqlSearchResults) {
                try {
                    this.results.add(new APCSearchAction.SearchResultTransfer(result));
                } catch (FaultySearchResultException e) {
                    LOG.error(e.getMessage());
                }
            }
        }

        // Pagination is fed the searcher's total, not results.size(), so paging spans all hits
        // rather than this page.
        this.paginationSupport.setTotal(this.totalSearchResults);
        this.paginationSupport.setStartIndex(this.startIndex);
        // The event query carries the same session UUID as the request cache, and its result count
        // is the number of converted hits, which can be below the total.
        SearchQuery searchQueryForEvent = SearchQueryParameterWrapper.toSearchV2Query(searchQuery, Map.of("sessionUuid", sessionUuidStr));
        SearchPerformedEvent searchPerformedEvent = new SearchPerformedEvent(this, searchQueryForEvent, AuthenticatedUserThreadLocal.get(), this.results.size());
        this.eventPublisher.publish(searchPerformedEvent);
        return this.hasActionErrors() ? ERROR : SUCCESS;
    }

    /**
     * True once a queryString parameter was bound, even when it is empty.
     */
    public boolean isSearchPerformed() {
        return this.getQueryString() != null;
    }

    public List<APCSearchAction.SearchResultTransfer> getResults() {
        return this.results;
    }

    public int getTotalSearchResults() {
        return this.totalSearchResults;
    }

    /**
     * Last position of the shown range, capped by the total; e.g. startIndex 20 with 25 hits gives
     * min(30, 25) = 25.
     */
    public int getEndIndex() {
        return Math.min(this.getStartIndex() + MAX_RESULTS_PER_PAGE, this.totalSearchResults);
    }

    /**
     * Spaces offered by the picker for the currently authenticated user, taken from the helper
     * built in afterPropertiesSet.
     */
    public List<SpacePickerHelper.SpaceDTO> getSpaces() {
        return this.spacePickerHelper.getAvailableGlobalSpaces(this.getAuthenticatedUser());
    }

    public List<PairType> getSpaceGroups() {
        return this.spacePickerHelper.getAggregateOptions(this);
    }

    /**
     * Builds the type drop-down: a null key for all content, six built-in types keyed by their
     * representation, then one entry for each content type descriptor of every enabled
     * SiteSearchPluginModule, with labels looked up via getText. The capacity of 9 is only an
     * initial size; the list grows as plugin entries are added.
     */
    public List<PairType> getTypeOptions() {
        List<PairType> typeOptions = new ArrayList<>(9);
        typeOptions.add(new PairType(null, this.getText("type.allcontent")));
        typeOptions.add(new PairType(ContentTypeEnum.PAGE.getRepresentation(), this.getText("type.pages")));
        typeOptions.add(new PairType(ContentTypeEnum.BLOG.getRepresentation(), this.getText("type.newsitems")));
        typeOptions.add(new PairType(ContentTypeEnum.COMMENT.getRepresentation(), this.getText("type.comments")));
        typeOptions.add(new PairType(ContentTypeEnum.ATTACHMENT.getRepresentation(), this.getText("type.attachments")));
        typeOptions.add(new PairType(ContentTypeEnum.PERSONAL_INFORMATION.getRepresentation(), this.getText("type.profiles")));
        typeOptions.add(new PairType(ContentTypeEnum.SPACE_DESCRIPTION.getRepresentation(), this.getText("type.space.desc")));
        Collection<SiteSearchPluginModule> siteSearchPluginModules = this.pluginAccessor.getEnabledModulesByClass(SiteSearchPluginModule.class);
        siteSearchPluginModules.stream().flatMap((module) -> {
            return module.getContentTypeDescriptors().stream();
        }).forEach((descriptor) -> {
            typeOptions.add(new PairType(descriptor.getIdentifier(), this.getText(descriptor.getI18NKey())));
        });
        return typeOptions;
    }

    /**
     * Date filter options keyed by enum name, the same form that setLastModifiedFilter parses
     * back; the null key stands for no date restriction.
     */
    public List<PairType> getDateRanges() {
        List<PairType> dateRanges = new ArrayList<>(5);
        dateRanges.add(new PairType(null, this.getText("modified.any.date")));
        dateRanges.add(new PairType(DateRangeEnum.LASTDAY.name(), this.getText("modified.today")));
        dateRanges.add(new PairType(DateRangeEnum.LASTTWODAYS.name(), this.getText("modified.yesterday")));
        dateRanges.add(new PairType(DateRangeEnum.LASTWEEK.name(), this.getText("modified.lastweek")));
        dateRanges.add(new PairType(DateRangeEnum.LASTMONTH.name(), this.getText("modified.lastmonth")));
        dateRanges.add(new PairType(DateRangeEnum.LASTSIXMONTHS.name(), this.getText("modified.lastsixmonths")));
        dateRanges.add(new PairType(DateRangeEnum.LASTYEAR.name(), this.getText("modified.lastyear")));
        dateRanges.add(new PairType(DateRangeEnum.LASTTWOYEARS.name(), this.getText("modified.lasttwoyears")));
        return dateRanges;
    }

    /**
     * Builds a URL query fragment of the current filters, each value URL-encoded as UTF-8. Every
     * parameter is prefixed with an ampersand and substring(1) removes the first one. A blank
     * where is replaced by the ALL space category, while a missing type, date, contributor or
     * username gives an empty value; e.g. queryString "abc" with nothing else starts
     * "queryString=abc&where=".
     */
    public String getQueryParameters() {
        StringBuilder result = new StringBuilder();
        result.append("&").append("queryString=").append(HtmlUtil.urlEncode(this.getQueryString() != null ? this.queryString : "", StandardCharsets.UTF_8));
        if (StringUtils.isNotBlank(this.where)) {
            result.append("&").append("where=").append(HtmlUtil.urlEncode(this.where, StandardCharsets.UTF_8));
        } else {
            result.append("&").append("where=").append(HtmlUtil.urlEncode(SpaceCategoryEnum.ALL.getRepresentation(), StandardCharsets.UTF_8));
        }

        result.append("&").append("type=").append(StringUtils.isNotBlank(this.type) ? HtmlUtil.urlEncode(this.getType(), StandardCharsets.UTF_8) : "");
        result.append("&").append("lastModifiedFilter=").append(this.lastModifiedFilter != null && StringUtils.isNotBlank(this.lastModifiedFilter.name()) ? HtmlUtil.urlEncode(this.lastModifiedFilter.name(), StandardCharsets.UTF_8) : "");
        result.append("&").append("contributor=").append(this.contributor != null ? HtmlUtil.urlEncode(this.contributor, StandardCharsets.UTF_8) : "");
        result.append("&").append("contributorUsername=").append(this.contributorUsername != null ? HtmlUtil.urlEncode(this.contributorUsername, StandardCharsets.UTF_8) : "");
        return result.substring(1);
    }

    public String getQueryString() {
        return this.queryString;
    }

    @StrutsParameter
    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getWhere() {
        return this.where;
    }

    @StrutsParameter
    public void setWhere(String where) {
        this.where = where;
    }

    /**
     * Empty strings are reported as null, so an empty type parameter means no type filter.
     */
    public String getType() {
        return this.type != null && !this.type.isEmpty() ? this.type : null;
    }

    @StrutsParameter
    public void setType(String type) {
        this.type = type;
    }

    public String getLastModifiedFilter() {
        return this.lastModifiedFilter != null ? this.lastModifiedFilter.name() : null;
    }

    /**
     * Upper-cases the value and resolves it with valueOf, so "lastweek" maps to LASTWEEK; a name
     * that is not a constant makes valueOf throw IllegalArgumentException, and null or empty
     * clears the filter.
     */
    @StrutsParameter
    public void setLastModifiedFilter(String lastModified) {
        this.lastModifiedFilter = StringUtils.isNotEmpty(lastModified) ? DateRangeEnum.valueOf(lastModified.toUpperCase()) : null;
    }

    public String getContributor() {
        return this.contributor;
    }

    @StrutsParameter
    public void setContributor(String who) {
        this.contributor = who;
    }

    public String getContributorUsername() {
        return this.contributorUsername;
    }

    @StrutsParameter
    public void setContributorUsername(String contributorUsername) {
        this.contributorUsername = contributorUsername;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    @StrutsParameter
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public PaginationSupport getPaginationSupport() {
        return this.paginationSupport;
    }

    public void setPaginationSupport(PaginationSupport paginationSupport) {
        this.paginationSupport = paginationSupport;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setSpaceService(SpaceService spaceService) {
        this.spaceService = spaceService;
    }

    /**
     * Injected searcher that doCqlSearch calls; it must be set before execute.
     */
    public void setCQLSearcher(ImportedCQLSearcher cqlSearcher) {
        this.cqlSearcher = cqlSearcher;
    }

    public String getCql() {
        return this.cql;
    }

    /**
     * Bound from the request; a non-blank value bypasses building CQL from the other parameters.
     */
    @StrutsParameter
    public void setCql(String cql) {
        this.cql = cql;
    }

    /**
     * Null until a search has returned results without a bad-request error.
     */
    public List<SearchResult> getCqlSearchResults() {
        return this.cqlSearchResults;
    }

    public AttachmentManager getAttachmentManager() {
        return this.attachmentManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }



    /**
     * Flattens one SearchResult into strings for the view. As an inner class it reads the
     * enclosing action's attachmentManager, spaceService and userAccessor, so it must be created
     * from an action that has those set. All final fields are filled in the constructor, while
     * username and email stay null unless the hit is a user.
     */
    public class SearchResultTransfer
    {
        private final String title;
        private final String summary;
        private final String contentType;
        private final String url;
        private final String spaceKey;
        private final String spaceName;
        private final String lastModification;
        private final String creator;
        /**
         * Empty unless the hit is an attachment.
         */
        private final String attachmentDownloadPath;
        /**
         * Raw title without highlight removal or HTML encoding, unlike title.
         */
        private final String containingContentDisplayTitle;
        private final String containingContentUrlPath;
        private final String creatorFullName;
        private String username;
        private String email;

        /**
         * Fills every field in one pass; a FaultySearchResultException from the space lookups
         * aborts the whole object. The content type is computed first because it decides whether
         * an attachment lookup follows.
         */
        public SearchResultTransfer(SearchResult result) throws FaultySearchResultException
        {
            this.title = HtmlUtil.htmlEncode(this.deHighlighting(result.getTitle()));
            this.summary = this.getSummaryForResult(result);
            this.contentType = this.getContentTypeForResult(result);
            this.url = result.getUrl();
            this.spaceKey = this.getSpaceKeyForResult(result);
            this.spaceName = this.getSpaceNameForResult(result);
            this.lastModification = this.getLastModificationForResult(result);
            // Only user hits yield a user, so for other hits creator and full name fall back to
            // empty strings.
            ConfluenceUser user = this.getUserForResult(result);
            this.creator = user != null ? user.getName() : "";
            String attachmentPath;
            // For attachment hits the result is cast to ContentSearchResult and its id is used to
            // load the Attachment for the download path.
            if (this.contentType.equals(ContentTypeEnum.ATTACHMENT.getRepresentation())) {
                long attachmentId = ((ContentSearchResult)result).getContent().getId().asLong();
                Attachment attachment = APCSearchAction.this.attachmentManager.getAttachment(attachmentId);
                attachmentPath = attachment.getDownloadPath();
            } else {
                attachmentPath = "";
            }

            this.attachmentDownloadPath = attachmentPath;
            this.containingContentDisplayTitle = result.getTitle() != null ? result.getTitle() : "";
            this.containingContentUrlPath = result.getUrl() != null ? result.getUrl() : "";
            this.creatorFullName = user != null ? user.getFullName() : "";
            if (result instanceof UserSearchResult) {
                this.username = ((UserSearchResult)result).getUser().getUsername();
                this.email = user != null ? user.getEmail() : "";
            }

        }

        /**
         * Strips the highlight markers, removes a trailing "..." together with the character
         * before it, drops a leading copy of the title, then caps the text at 320 characters and
         * HTML-encodes it. E.g. excerpt "Intro text abc..." (17 chars) with title "Intro" is cut
         * to "Intro text ab" and then becomes " text ab".
         */
        private String getSummaryForResult(SearchResult result)
        {
            String content = result.getExcerpt();
            String title = this.deHighlighting(result.getTitle());
            content = this.deHighlighting(content);
            if (content != null && content.length() > 3 && content.substring(content.length() - 3).equals("...")) {
                content = content.substring(0, content.length() - 4);
            }

            if (content != null && content.startsWith(title)) {
                content = content.substring(title.length());
                content = this.deHighlighting(content);
            } else {
                content = this.deHighlighting(content);
            }

            // A null excerpt gives an empty summary; a 321-character text becomes its first 320
            // characters followed by "...".
            return content == null ? "" : HtmlUtil.htmlEncode(content.length() <= 320 ? content : content.substring(0, 320) + "...");
        }

        /**
         * Content hits report their type value, with calendar types mapped to "calendar"; user
         * hits become "userinfo", and any other kind falls back to the result's entity type.
         */
        private String getContentTypeForResult(SearchResult result)
        {
            String contentType = "";
            if (result instanceof ContentSearchResult) {
                contentType = ((ContentSearchResult)result).getContent().getType().getValue();
                if (this.isTeamCalendarContentType(((ContentSearchResult)result).getContent().getType())) {
                    contentType = "calendar";
                }
            } else if (result instanceof UserSearchResult) {
                contentType = "userinfo";
            } else {
                contentType = result.getEntityType();
            }

            return contentType;
        }

        /**
         * Matches by substring of the type name, so any type whose name contains
         * calendar-content-type counts.
         */
        private boolean isTeamCalendarContentType(ContentType contentType) {
            String contentTypeAsString = contentType.getType();
            return contentTypeAsString.contains("calendar-content-type");
        }

        /**
         * Space hits give their own key and content hits the key of their space; other kinds, such
         * as users, end up with an empty string.
         */
        private String getSpaceKeyForResult(SearchResult result) throws FaultySearchResultException
        {
            String spaceKey = null;
            if (result instanceof SpaceSearchResult) {
                spaceKey = ((SpaceSearchResult)result).getSpace().getKey();
            } else if (result instanceof ContentSearchResult) {
                Content content = ((ContentSearchResult)result).getContent();

                try {
                    // Team calendar content without a space has no space key
                    if (!content.getSpaceRef().exists() && this.isTeamCalendarContentType(content.getType())) {
                        return "";
                    }

                    // Takes the first id property value of the space reference as the key; an
                    // empty map throws NoSuchElementException, which becomes
                    // FaultySearchResultException so the caller drops this hit.
                    spaceKey = content.getSpaceRef().getIdProperties().values().iterator().next().toString();
                } catch (NoSuchElementException e) {
                    throw new FaultySearchResultException("No spaceKey available for content with id " + content.getId().asLong() + ".", result);
                }
            }

            return spaceKey != null ? spaceKey : "";
        }

        /**
         * Recomputes the key instead of reading the field, then resolves the space through
         * spaceService; a blank key or a space that is not found gives an empty name.
         */
        private String getSpaceNameForResult(SearchResult result) throws FaultySearchResultException  {
            String spaceKey = this.getSpaceKeyForResult(result);
            if (StringUtils.isNotBlank(spaceKey)) {
                Space space = APCSearchAction.this.spaceService.getKeySpaceLocator(spaceKey).getSpace();
                return space != null ? space.getName() : "";
            } else {
                return "";
            }
        }

        /**
         * Friendly last-modified text as given by the result, HTML-encoded, or empty when the
         * result has none.
         */
        private String getLastModificationForResult(SearchResult result)
        {
            String lastModificationDate = result.getFriendlyLastModified();
            return lastModificationDate != null ? HtmlUtil.htmlEncode(lastModificationDate) : "";
        }

        /**
         * Loads the full ConfluenceUser by the key of a user hit; every other kind of hit gives
         * null.
         */
        private ConfluenceUser getUserForResult(SearchResult result)
        {
            return result instanceof UserSearchResult ? APCSearchAction.this.userAccessor.getUserByKey(((UserSearchResult)result).getUser().optionalUserKey().get()) : null;
        }

        private String deHighlighting(String string)
        {
            return string != null ? string.replaceAll("@@@hl@@@", "").replaceAll("@@@endhl@@@", "") : null;
        }

        public String getTitle()
        {
            return this.title;
        }

        public String getSummary()
        {
            return this.summary;
        }

        public String getContentType()
        {
            return this.contentType;
        }

        public String getUrl()
        {
            return this.url;
        }

        public String getSpaceKey()
        {
            return this.spaceKey;
        }

        public String getSpaceName()
        {
            return this.spaceName;
        }

        public String getLastModification()
        {
            return this.lastModification;
        }

        public String getCreator()
        {
            return this.creator;
        }

        public String getAttachmentDownloadPath()
        {
            return this.attachmentDownloadPath;
        }

        public String getContainingContentDisplayTitle()
        {
            return this.containingContentDisplayTitle;
        }

        public String getContainingContentUrlPath()
        {
            return this.containingContentUrlPath;
        }

        public String getCreatorFullName()
        {
            return this.creatorFullName;
        }

        public String getUsername() {
            return this.username;
        }

        public String getEmail() {
            return this.email;
        }
    }
}
