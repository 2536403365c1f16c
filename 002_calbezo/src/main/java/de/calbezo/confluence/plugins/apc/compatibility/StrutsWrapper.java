/*
 * Gathers the request-bound operations the plugin needs behind one type: reading request
 * parameters and the raw request, writing a session value, and building a content breadcrumb, so
 * callers never reach into the action context themselves.
 */
package de.calbezo.confluence.plugins.apc.compatibility;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface StrutsWrapper {
	String getValueForRequestParameter(final String parameterName);

	Map<String, String[]> getParameterMap();

	HttpServletRequest getRequest();

	void addToHttpSession(final String key, final String value);

	Breadcrumb getContentActionBreadcrumb(ConfluenceActionSupport action, Space space, AbstractPage page, DisplayableLabel displayableLabel);
}
