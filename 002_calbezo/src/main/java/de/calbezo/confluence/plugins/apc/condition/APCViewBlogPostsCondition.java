/*
 * Shows a web item only on the blog posts listing, recognised by its servlet path ending in
 * viewblogposts.action.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Condition for checking if the current page is the blog posts page.
 */
public class APCViewBlogPostsCondition extends BFCBaseConfluenceCondition {

  private static final String VIEWBLOGPOSTS_ACTION_NAME = "viewblogposts.action";

  public APCViewBlogPostsCondition(final StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
  }

  @Override
  public boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
    final HttpServletRequest request = strutsWrapper.getRequest();
    // A null request yields false. endsWith ignores any path prefix, so
    // "/pages/viewblogposts.action" matches, but a path with a trailing segment does not.
    return request != null && request.getServletPath().endsWith(VIEWBLOGPOSTS_ACTION_NAME);
  }
}
