/*
 * Builds the site search behind the recently-content macro: newest pages or blog posts from all
 * spaces, at most five. getRecentlyContentSearch combines a content-type clause and an all-spaces
 * clause into one boolean query. It then hands that query to a ContentSearchBuilder from the
 * injected factory, which applies permission filtering, offset, limit and sort before producing
 * the ISearch.
 */
package de.calbezo.confluence.plugins.apc.macro.recentlycontent.search;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.macro.query.BooleanQueryFactory;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.SpaceCategoryQuery;
import com.atlassian.confluence.search.v2.sort.CreatedSort;
import com.atlassian.spring.container.ContainerManager;

import de.calbezo.confluence.plugins.apc.compatibility.search.ContentSearchBuilder;
import de.calbezo.confluence.plugins.apc.compatibility.search.ContentSearchBuilderFactory;

public class RecentlyContentSearchBuilder {
    /**
     * With offset 0, this cap returns at most the five most recently created items.
     */
    private static final int LAST_RECENTLY_CONTENT_SEARCH_LIMIT = 5;

    private final ContentSearchBuilderFactory contentSearchBuilderFactory;

    public RecentlyContentSearchBuilder(ContentSearchBuilderFactory contentSearchBuilderFactory) {
        this.contentSearchBuilderFactory = contentSearchBuilderFactory;
    }

    public ISearch getRecentlyContentSearch(boolean searchBlogPost) {
        BooleanQueryFactory query = new BooleanQueryFactory();
        // The flag picks exactly one type, so pages and blog posts never mix in one result: true
        // selects BLOG, false selects PAGE.
        query.addMust(new ContentTypeQuery(searchBlogPost ? ContentTypeEnum.BLOG : ContentTypeEnum.PAGE));
        // The ALL category does not narrow by space. SpaceCategoryQuery takes a LabelManager in
        // its constructor, so one is looked up from the container on each call.
        query.addMust(new SpaceCategoryQuery(SpaceCategoryEnum.ALL, ContainerManager.getComponent("labelManager", LabelManager.class)));

        // The sort uses creation date, not modification date, so editing old content does not move
        // it up the list.
        SearchSort searchSort = new CreatedSort(SearchSort.Order.DESCENDING);

        ContentSearchBuilder contentSearchBuilder = contentSearchBuilderFactory.createContentSearchBuilder();
        return contentSearchBuilder
                .addMustQuery(query.toBooleanQuery())
                .setUseSiteSearchPermissionFilter(true)
                .setStartOffset(0)
                .setLimit(LAST_RECENTLY_CONTENT_SEARCH_LIMIT)
                .setSort(searchSort)
                .createSiteSearch();
    }
}
