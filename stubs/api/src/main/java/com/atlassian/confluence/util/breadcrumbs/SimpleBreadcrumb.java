// Stand-in for the host's API (Confluence is not available here): a breadcrumb with a fixed title, target and optional parent. Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs;

public class SimpleBreadcrumb extends AbstractBreadcrumb {

    private final Breadcrumb parent;

    public SimpleBreadcrumb(String title, String target) {
        this(title, target, null);
    }

    public SimpleBreadcrumb(String title, String target, Breadcrumb parent) {
        super(title, target);
        this.parent = parent;
    }

    @Override
    protected Breadcrumb getParent() {
        return parent;
    }
}
