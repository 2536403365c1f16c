// Stand-in for the host's API (Confluence is not available here): builds breadcrumbs with their trail (dashboard > space > pages or blog > ancestors > page, or > label) from what an action shows. Only the members this project calls, plus the shared root and space steps the other breadcrumbs hang from.
package com.atlassian.confluence.util.breadcrumbs;

import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.breadcrumbs.spaceia.BlogCollectorBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.spaceia.PagesCollectorBreadcrumb;
import com.opensymphony.xwork2.Action;

import java.nio.charset.StandardCharsets;

public class BreadcrumbGenerator {

    private static final Breadcrumb DASHBOARD = new SimpleBreadcrumb("dashboard.name", "/dashboard.action");

    public BreadcrumbGenerator() {
    }

    public static Breadcrumb getDashboardBreadcrumb() {
        return DASHBOARD;
    }

    public static Breadcrumb getSpaceBreadcrumb(Space space) {
        return new SimpleBreadcrumb(space.getName(), "/display/" + HtmlUtil.urlEncode(space.getKey(), StandardCharsets.UTF_8), DASHBOARD);
    }

    // The step for what the action shows: the page (or blog post), else the label, else the space;
    // null when the action shows none of them.
    public Breadcrumb getContentActionBreadcrumb(Action action, Space space, AbstractPage page, DisplayableLabel label) {
        if (page != null) {
            return getContentBreadcrumb(page);
        }
        if (label != null) {
            Breadcrumb parent = space != null ? getSpaceBreadcrumb(space) : DASHBOARD;
            String target = "/label/" + (space != null ? HtmlUtil.urlEncode(space.getKey(), StandardCharsets.UTF_8) + "/" : "")
                    + HtmlUtil.urlEncode(label.getName(), StandardCharsets.UTF_8);
            return new SimpleBreadcrumb(label.getName(), target, parent);
        }
        if (space != null) {
            return getSpaceBreadcrumb(space);
        }
        return null;
    }

    public Breadcrumb getBlogCollectorBreadcrumb(Space space) {
        return new BlogCollectorBreadcrumb(space);
    }

    private Breadcrumb getContentBreadcrumb(AbstractPage page) {
        Space space = page.getSpace();
        Breadcrumb parent;
        if (space == null) {
            parent = DASHBOARD;
        } else if (page instanceof BlogPost) {
            parent = new BlogCollectorBreadcrumb(space);
        } else {
            parent = new PagesCollectorBreadcrumb(space);
        }
        if (page instanceof Page) {
            for (Page ancestor : ((Page) page).getAncestors()) {
                parent = new SimpleBreadcrumb(ancestor.getTitle(), ancestor.getUrlPath(), parent);
            }
        }
        return new SimpleBreadcrumb(page.getTitle(), page.getUrlPath(), parent);
    }
}
