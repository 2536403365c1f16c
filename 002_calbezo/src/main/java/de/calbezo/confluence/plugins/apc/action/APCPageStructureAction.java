/*
 * Supplies a space's top-level pages and a maximum depth value for a page-structure view. The
 * space key and the depth are bound from request parameters, and execute accepts only GET. The
 * full list is fetched from PageManager's top-level page builder for the inherited space.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@AnonymousSiteAccess
public class APCPageStructureAction extends AbstractSpaceAction {
    /**
     * The depth used when the request gives none, also exposed through getDefaultMaxDepth.
     */
    public static final int DEFAULT_MAXDEPTH = 0;

    private PageManager pageManager;

    private int maxDepth = DEFAULT_MAXDEPTH;

    public List<Page> getTopLevelPages() {
        final ListBuilder<Page> pagesBuilder = pageManager.getTopLevelPagesBuilder(this.space);
        // The range runs from 0 to the builder's available size, so every top-level page is
        // returned in one list; for 12 pages that is getRange(0, 12).
        return pagesBuilder.getRange(0, pagesBuilder.getAvailableSize());
    }
    
    @Override
    @PermittedMethods(HttpMethod.GET)
    public String execute() throws Exception {
    	return super.execute();
	}

    @StrutsParameter
    public void setSpaceKey(final String spaceKey) {
        // The request's space key is written into the inherited key field, which the superclass
        // uses to find the space.
        super.key = spaceKey;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    @StrutsParameter
    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public int getDefaultMaxDepth() {
        return DEFAULT_MAXDEPTH;
    }

    public void setPageManager(final PageManager pageManager) {
        this.pageManager = pageManager;
    }
}
