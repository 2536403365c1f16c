// Stand-in for the host's API (Confluence is not available here): the step of the trail for the blog posts of one day or month of a space. Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs.spaceia;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.breadcrumbs.AbstractBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;

public class BlogPostDateBreadcrumb extends AbstractBreadcrumb {

    private final Breadcrumb parent;

    // year "2024", monthNumeric "03", month "March", day "07" (an empty day means the whole month).
    public BlogPostDateBreadcrumb(Space space, String year, String monthNumeric, String month, String day, Breadcrumb parent) {
        super(isEmpty(day) ? month + " " + year : day + " " + month + " " + year,
                "/display/" + space.getKey() + "/" + year + "/" + monthNumeric + (isEmpty(day) ? "" : "/" + day));
        this.parent = parent;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    @Override
    protected Breadcrumb getParent() {
        return parent;
    }
}
