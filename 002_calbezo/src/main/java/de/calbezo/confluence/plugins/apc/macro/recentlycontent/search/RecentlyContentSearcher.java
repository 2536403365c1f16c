/*
 * Runs the recently-content search and turns its hits into page objects. The searcher creates and
 * owns its own RecentlyContentSearchBuilder from the factory. findRecentlyContent asks that
 * builder for the ISearch, executes it through the SearchManager, converts the hits to their
 * latest versions and casts each one to AbstractPage.
 */
package de.calbezo.confluence.plugins.apc.macro.recentlycontent.search;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResults;

import de.calbezo.confluence.plugins.apc.compatibility.search.ContentSearchBuilderFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentlyContentSearcher {
    private static final Logger log = LoggerFactory.getLogger(RecentlyContentSearcher.class);

    private final SearchManager searchManager;
    private final RecentlyContentSearchBuilder recentlyContentSearchBuilder;

    public RecentlyContentSearcher(SearchManager searchManager, ContentSearchBuilderFactory contentSearchBuilderFactory) {
        this.searchManager = searchManager;
        this.recentlyContentSearchBuilder = new RecentlyContentSearchBuilder(contentSearchBuilderFactory);
    }

    public List<AbstractPage> findRecentlyContent(boolean searchBlogPosts) {
        try {
            ISearch search = recentlyContentSearchBuilder.getRecentlyContentSearch(searchBlogPosts);

            if (search == null) {
                return null;
            }

            SearchResults results = searchManager.search(search);
            // The cast holds because the query matches only pages or blog posts, both AbstractPage
            // subtypes; Stream.toList returns an unmodifiable list.
            return searchManager.convertToEntities(results, SearchManager.EntityVersionPolicy.LATEST_VERSION).stream().map(searchable -> (AbstractPage) searchable).toList();

        } catch (Exception e) {
            // Any failure, including search errors, is logged and rethrown unchecked, so callers
            // get a RuntimeException rather than an empty list.
            log.error("Exception occurred during blogpost search", e);
            throw new RuntimeException(e);
        }
    }
}
