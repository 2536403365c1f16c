/*
 * Implements StrutsWrapper on Struts: request reads go to the servlet request bound to the current
 * thread's action context, the session write goes to that context's session map, and breadcrumbs
 * are delegated to the injected generator. Only the generator is stored, so request data is looked
 * up fresh on each call.
 */
package de.calbezo.confluence.plugins.apc.compatibility.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;
import com.opensymphony.xwork2.ActionContext;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class StrutsWrapperImpl implements StrutsWrapper {
	private final BreadcrumbGenerator breadcrumbGenerator;

	public StrutsWrapperImpl(final BreadcrumbGenerator breadcrumbGenerator) {
		this.breadcrumbGenerator = breadcrumbGenerator;
	}

	@Override
	public String getValueForRequestParameter(final String parameterName) {
		// Returns null when the parameter is absent, and only the first value when it was sent
		// several times, as the servlet API defines.
		return ServletActionContext.getRequest().getParameter(parameterName);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return getRequest().getParameterMap();
	}

	@Override
	public HttpServletRequest getRequest() {
		return ServletActionContext.getRequest();
	}

	@Override
	public void addToHttpSession(final String key, final String value) {
        // Stored under the key in the session map, replacing any earlier value for that key.
        ActionContext.getContext().getSession().put(key, value);
	}

	@Override
	public Breadcrumb getContentActionBreadcrumb(final ConfluenceActionSupport action, final Space space, final AbstractPage page, final DisplayableLabel displayableLabel) {
		return breadcrumbGenerator.getContentActionBreadcrumb(action, space, page, displayableLabel);
	}
}
