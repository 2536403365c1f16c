/*
 * Breadcrumb with no parent whose stored title is an i18n key, turned into display text through
 * the given action's getText. A null action gives a null title.
 */
package de.calbezo.confluence.plugins.apc.util;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.util.breadcrumbs.AbstractBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

public class APCBreadcrumb extends AbstractBreadcrumb {

	private final ConfluenceActionSupport action;

	public APCBreadcrumb(ConfluenceActionSupport action, String i18nKey, String path) {
		super(i18nKey, path);
		this.action = action;
	}

	@Override
	protected Breadcrumb getParent() {
		// A null parent makes this crumb the root of its trail.
		return null;
	}

	@HtmlSafe
	@Override
	public String getDisplayTitle() {
		return action != null ? action.getText(title) : null;
	}

}
