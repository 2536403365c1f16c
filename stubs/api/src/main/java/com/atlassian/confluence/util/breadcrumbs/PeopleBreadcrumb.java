// Stand-in for the host's API (Confluence is not available here): the people directory step of the trail (below the dashboard). Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs;

public class PeopleBreadcrumb extends AbstractBreadcrumb {

    private static final PeopleBreadcrumb INSTANCE = new PeopleBreadcrumb();

    private PeopleBreadcrumb() {
        super("peopledirectory.name", "/browsepeople.action");
    }

    public static PeopleBreadcrumb getInstance() {
        return INSTANCE;
    }

    @Override
    protected Breadcrumb getParent() {
        return BreadcrumbGenerator.getDashboardBreadcrumb();
    }
}
