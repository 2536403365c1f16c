// Stand-in for the host's API (Confluence is not available here): the base of breadcrumbs; each one knows its parent, which gives the trail. Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBreadcrumb implements Breadcrumb {

    protected String title;
    protected String target;

    protected AbstractBreadcrumb(String title, String target) {
        this.title = title;
        this.target = target;
    }

    // The step above this one, or null at the root.
    protected abstract Breadcrumb getParent();

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTarget() {
        return target;
    }

    // The title as shown; views turn i18n keys into text.
    @Override
    public String getDisplayTitle() {
        return title;
    }

    @Override
    public List<Breadcrumb> getBreadcrumbsTrail() {
        Breadcrumb parent = getParent();
        List<Breadcrumb> trail = parent != null ? new ArrayList<>(parent.getBreadcrumbsTrail()) : new ArrayList<>();
        trail.add(this);
        return trail;
    }

    @Override
    public String toString() {
        return title + (target != null ? " -> " + target : "");
    }
}
