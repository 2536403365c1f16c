/*
 * Shows a space's blog posts in one of two modes, chosen by whether a postingDate parameter was
 * sent. Without a date, a site search for blog content in the space, newest first, yields up to
 * ten posts from startIndex along with the unfiltered total. With a date, the text is parsed and
 * moved to the start of the day or month given by period. The page manager then supplies the count
 * and the posts, and the posts are filtered by view permission and used to set an oldest-page
 * flag. The pagination, breadcrumb and date getters read fields that execute fills, so execute
 * must run first.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.sort.CreatedSort;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.Spaced;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbAware;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;
import com.atlassian.confluence.util.breadcrumbs.spaceia.BlogPostDateBreadcrumb;
import com.atlassian.core.util.DateUtils;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.bucket.core.actions.ManualTotalPaginationSupport;
import de.calbezo.confluence.plugins.apc.bucket.core.actions.PaginationSupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
public class APCViewBlogPostsAction extends ConfluenceActionSupport implements Spaced, BreadcrumbAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(APCViewBlogPostsAction.class);

    private static final int PAGE_SIZE = 10;

    private SpaceService spaceService;

    private SearchManager searchManager;

    private PredefinedSearchBuilder predefinedSearchBuilder;

    private PageManager pageManager;

    private BreadcrumbGenerator breadcrumbGenerator;

    private String spaceKey;

    /**
     * Offset used by both modes: the search offset in list view and the start passed to the page
     * manager in date view.
     */
    private int startIndex = 0;

    private PaginationSupport<BlogPost> paginationSupport;

    /**
     * Also bounds the date view. getFormattedDateRangeDescription treats Calendar.DATE (5) as a
     * single-day view and any other value as a month view.
     */
    private int period = Calendar.DATE;

    private String postingDate;

    /**
     * Null until execute parses a date; the posting getters and the breadcrumb return empty or
     * fallback values while it is null.
     */
    private Calendar postingDay;

    /**
     * Set only in date view; in list view it keeps its false default.
     */
    private boolean isOldestPage = false;

    // Instance variables to be set during execution
    private List<BlogPost> blogPosts;

    private boolean isDateView;

    /**
     * Total passed to pagination; it stays 0 when the search fails or no posts match.
     */
    private int totalBlogPostCount = 0;

    @PermittedMethods({HttpMethod.GET})
    public String execute() throws Exception
    {
        // Only the presence of postingDate picks the mode; an empty string still counts as date
        // view and then fails parsing, which yields ERROR.
        isDateView = (postingDate != null);
        if (isDateView)
        {
            try
            {
                postingDay = Calendar.getInstance();
                // Expects slash-separated year, month and day. SimpleDateFormat is lenient by
                // default, so an out-of-range month or day rolls over into a later date instead of
                // failing.
                postingDay.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(postingDate));
                // Moves postingDay back to the start of the day or month given by period, so the
                // count and the fetch below cover that whole period.
                DateUtils.toStartOfPeriod(postingDay, period);
                blogPosts = getBlogPostsForDate();
                return SUCCESS;
            }
            catch (ParseException pex)
            {
                // Reports the invalid date text through the date.notvalid message key and sends
                // the request to the ERROR result.
                addActionError("date.notvalid", new Object[]{postingDate});
                return ERROR;
            }
        }
        else
        {
            blogPosts = getBlogPosts();
            return SUCCESS;
        }
    }

    /**
     * Retrieves a list of blog posts
     */
    private List<BlogPost> getBlogPostsForDate()
    {
        // The count for the space and period is narrowed to an int.
        totalBlogPostCount = (int)pageManager.getBlogPostCount(spaceKey, postingDay, period);
        // With no posts, blogPosts is left null and no fetch is made.
        if (totalBlogPostCount <= 0)
        {
            isOldestPage = true;
            return null;
        }
        // A total below one page means every post fits on this page.
        if(totalBlogPostCount < PAGE_SIZE) {
            isOldestPage = true;
        }
        // The page manager checks no permissions, so only the posts the user may view are kept.
        List<BlogPost> blogPosts = permissionManager.getPermittedEntities(getAuthenticatedUser(), Permission.VIEW,
                pageManager.getBlogPosts(spaceKey, postingDay, period, startIndex, PAGE_SIZE));
        // The last entry is treated as the oldest on this page. If no earlier blog post exists
        // before it, or the page is empty, there is nothing older to page back to.
        BlogPost lastPost = blogPosts.isEmpty() ? null : blogPosts.get(blogPosts.size() - 1);
        if (lastPost == null || pageManager.findPreviousBlogPost(lastPost) == null)
        {
            isOldestPage = true;
        }
        return blogPosts;
    }

    private List<BlogPost> getBlogPosts() {
        SearchResults searchResults = getSearchResults();
        if (searchResults != null) {
            totalBlogPostCount = searchResults.getUnfilteredResultsCount();
            // The search is limited to blog content, so each entity loaded at its latest version
            // can be cast to BlogPost. The list toList returns is unmodifiable.
            return searchManager.convertToEntities(searchResults, SearchManager.EntityVersionPolicy.LATEST_VERSION).stream().map(searchable -> (BlogPost) searchable).toList();
        }
        // A failed search gives an empty list and leaves the total at 0.
        return new ArrayList<>();
    }

    private SearchResults getSearchResults() {
        SearchQueryParameters params = new SearchQueryParameters();
        params.setContentTypes(getContentTypes());
        // Newest created first, so later pages reach older posts.
        params.setSort(new CreatedSort(SearchSort.Order.DESCENDING));
        params.setSpaceKey(spaceKey);
        ISearch search = predefinedSearchBuilder.buildSiteSearch(params, startIndex, PAGE_SIZE);
        try {
            return searchManager.search(search);
        } catch (InvalidSearchException e) {
            LOGGER.error("Error while searching for blog posts", e);
        }
        return null;
    }

    public Space getSpace()
    {
        // Looks the space up again on every call; nothing is cached.
        return spaceService.getKeySpaceLocator(spaceKey).getSpace();
    }

    public Breadcrumb getBreadcrumb()
    {
        // Only date view gets a breadcrumb; it is a date crumb under the space's blog collector
        // crumb, built from the year, month and day of postingDay.
        if (isDateView)
        {
            final Breadcrumb parent = breadcrumbGenerator.getBlogCollectorBreadcrumb(getSpace());
            return new BlogPostDateBreadcrumb(getSpace(), getPostingYear(), getPostingMonthNumeric(), getPostingMonth(), getPostingDayOfMonth(), parent);
        }
        else
        {
            return null;
        }
    }

    public String getPostingDayOfMonth()
    {
        // These four getters return an empty string when no date was parsed, for example in list
        // view.
        return postingDay != null ? new SimpleDateFormat("dd").format(postingDay.getTime()) : "";
    }

    public String getPostingYear()
    {
        return postingDay != null ? new SimpleDateFormat("yyyy").format(postingDay.getTime()) : "";
    }

    public String getPostingMonthNumeric()
    {
        return postingDay != null ? new SimpleDateFormat("MM").format(postingDay.getTime()) : "";
    }

    public String getPostingMonth()
    {
        // Full month name, taken from the JVM's default locale.
        return postingDay != null ? new SimpleDateFormat("MMMM").format(postingDay.getTime()) : "";
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    @StrutsParameter
    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    @StrutsParameter
    public void setKey(String spaceKey) {
        // Alias for setSpaceKey under the key parameter name; whichever setter runs last sets the
        // space.
        this.spaceKey = spaceKey;
    }

    @StrutsParameter
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public PaginationSupport<BlogPost> getPaginationSupport() {
        // Built once from blogPosts and totalBlogPostCount, so it must be read only after execute
        // has filled them.
        if (paginationSupport == null) {
            paginationSupport = new ManualTotalPaginationSupport<>(blogPosts, startIndex, totalBlogPostCount, PAGE_SIZE);
        }
        return paginationSupport;
    }

    public int getPeriod()
    {
        return period;
    }

    @StrutsParameter
    public void setPeriod(int period)
    {
        this.period = period;
    }

    public String getPostingDate()
    {
        return postingDate;
    }

    @StrutsParameter
    public void setPostingDate(String postingDate)
    {
        this.postingDate = postingDate;
    }

    /**
     * Tells the UI that we cannot go back in time any further. This generally
     * means that no older blog posts are found.
     *
     * @return true if we are at oldest page
     */
    public boolean isOldestPage()
    {
        return isOldestPage;
    }

    /**
     * Returns <code>true</code> if current mode is date view, otherwise returns <code>false</code>.
     * @return <code>true</code> if current mode is date view, otherwise returns <code>false</code>.
     */
    public boolean isDateView()
    {
        return isDateView;
    }

    /**
     * The date range to be viewed
     *
     * @return date range string
     */
    public String getFormattedDateRangeDescription()
    {
        if (postingDay == null)
            return "";

        // A single day is formatted as a server date. Any other period is shown as the full month
        // name and the year.
        if (period == Calendar.DATE)
        {
            return getDateFormatter().formatServerDate(postingDay.getTime());
        }

        // Copies the date into a calendar in the formatter's time zone before formatting.
        Calendar localCalendar = Calendar.getInstance(getDateFormatter().getTimeZone().getWrappedTimeZone());
        GeneralUtil.copyDate(postingDay, localCalendar);
        return getDateFormatter().formatGivenString("MMMMMMMMM, yyyy", localCalendar.getTime());
    }

    public Set<ContentTypeEnum> getContentTypes()
    {
        // A new one-element set is made on each call, so callers may change it freely.
        Set<ContentTypeEnum> contentTypes = new HashSet<>();
        contentTypes.add(ContentTypeEnum.BLOG);
        return contentTypes;
    }

    public boolean isBlogPostsByDateAction()
    {
        return true;
    }

    public boolean isReadOnlyModeEnabled() {
        AccessMode accessMode = accessModeService.getAccessMode();
        // True only when the site's current access mode equals READ_ONLY.
        return accessMode.equals(AccessMode.READ_ONLY);
    }

    public void setSpaceService(SpaceService spaceService) {
        this.spaceService = spaceService;
    }

    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public void setPredefinedSearchBuilder(PredefinedSearchBuilder predefinedSearchBuilder) {
        this.predefinedSearchBuilder = predefinedSearchBuilder;
    }

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void setBreadcrumbGenerator(BreadcrumbGenerator breadcrumbGenerator) {
        this.breadcrumbGenerator = breadcrumbGenerator;
    }
}
