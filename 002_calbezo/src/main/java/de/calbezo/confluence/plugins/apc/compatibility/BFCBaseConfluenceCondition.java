/*
 * Base web-item condition that takes its request helper from the factory at construction and by
 * default returns false from shouldDisplay, hiding the item unless a subclass overrides it.
 */
package de.calbezo.confluence.plugins.apc.compatibility;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

public class BFCBaseConfluenceCondition extends BaseConfluenceCondition {
	protected final StrutsWrapper strutsWrapper;

	public BFCBaseConfluenceCondition(final StrutsWrapperFactory strutsWrapperFactory) {
		this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
	}

	protected boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
		return false;
	}
}
