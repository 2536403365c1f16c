/*
 * Handles page and blog post create and update events by routing each to a create or update
 * helper. For a non-null page or post submitted through an APC form, the helper reads the wiki
 * markup parameter from the current request. When no request can be found, isAPCForm returns false
 * and nothing is read.
 */
package de.calbezo.confluence.plugins.apc.listener;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.service.APCPageService;
import de.calbezo.confluence.plugins.apc.util.APCConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractPageEventListener extends APCAbstractEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPageEventListener.class);

    private APCPageService abstractPageService;
    
    private UserAccessor userAccessor;

    /**
     * The Struts wrapper is taken from the factory once, here, and the parent keeps it for every
     * later event.
     */
    public AbstractPageEventListener(APCPageService abstractPageService, UserAccessor userAccessor,
			final StrutsWrapperFactory strutsWrapperFactory) {
    	super(strutsWrapperFactory.getStrutsWrapper());
        this.abstractPageService = abstractPageService;
        this.userAccessor = userAccessor;
    }

    @EventListener
    public void handlePageCreateEvent(PageCreateEvent event) {
        createAbstractPage(event.getPage());
    }

    @EventListener
    public void handlePageUpdateEvent(PageUpdateEvent event) {
        updateAbstractPage(event.getPage());
    }

    @EventListener
    public void handleBlogPostCreateEvent(BlogPostCreateEvent event) {
        createAbstractPage(event.getBlogPost());
    }

    @EventListener
    public void handleBlogPostUpdateEvent(BlogPostUpdateEvent event) {
        updateAbstractPage(event.getBlogPost());
    }

    private void createAbstractPage(AbstractPage abstractPage) {
        // A null page or blog post ends handling before the request is looked up.
        if (abstractPage != null) {
            if (isAPCForm()) {
            	// isAPCForm has just found a request through the same lookup, which this call
            	// repeats.
            	getCurrentRequest().getParameter(APCConstants.PARAM_WIKI_MARKUP_CONTENT);
            }
        }
    }

    private void updateAbstractPage(AbstractPage abstractPage) {
        if (abstractPage != null) {
            // Uses the same null and APC-form checks as createAbstractPage, so update events get
            // the same handling as create events.
            if (isAPCForm()) {
            	getCurrentRequest().getParameter(APCConstants.PARAM_WIKI_MARKUP_CONTENT);
            }
        }
    }
}
