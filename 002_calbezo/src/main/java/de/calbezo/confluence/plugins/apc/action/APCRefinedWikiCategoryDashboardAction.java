/*
 * A space-level action that carries a category key bound from the request for its view to read. It
 * adds no logic beyond storing and returning that key.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@AnonymousSiteAccess
public class APCRefinedWikiCategoryDashboardAction extends AbstractSpaceAction {
    /**
     * Null until the request supplies the category key parameter.
     */
    private String categoryKey;

    public String getCategoryKey() {
        return this.categoryKey;
    }

    @StrutsParameter
    public void setCategoryKey(final String categoryKey) {
        this.categoryKey = categoryKey;
    }
}
