// Stand-in for the host's API (Confluence is not available here): the "pages of this space" step of the trail (below the space). Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs.spaceia;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.breadcrumbs.AbstractBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;

import java.nio.charset.StandardCharsets;

public class PagesCollectorBreadcrumb extends AbstractBreadcrumb {

    private final Space space;

    public PagesCollectorBreadcrumb(Space space) {
        super("pages.name", "/pages/listpages.action?key=" + HtmlUtil.urlEncode(space.getKey(), StandardCharsets.UTF_8));
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }

    @Override
    protected Breadcrumb getParent() {
        return BreadcrumbGenerator.getSpaceBreadcrumb(space);
    }
}
