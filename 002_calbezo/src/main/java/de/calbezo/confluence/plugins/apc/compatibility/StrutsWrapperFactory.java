/*
 * Builds one StrutsWrapperImpl around the given breadcrumb generator at construction and returns
 * that same instance on every call to getStrutsWrapper.
 */
package de.calbezo.confluence.plugins.apc.compatibility;

import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;

import de.calbezo.confluence.plugins.apc.compatibility.action.StrutsWrapperImpl;

public class StrutsWrapperFactory {
	private final StrutsWrapper strutsWrapper;

	public StrutsWrapperFactory(final BreadcrumbGenerator breadcrumbGenerator) {
		strutsWrapper = new StrutsWrapperImpl(breadcrumbGenerator);
	}

	public StrutsWrapper getStrutsWrapper() {
		return strutsWrapper;
	}

}
