// Stand-in for the host's API (Confluence is not available here): one step of the breadcrumb trail (a title, often an i18n key, and a link target relative to the context path). Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs;

import java.util.List;

public interface Breadcrumb {

    String getTitle();

    String getTarget();

    String getDisplayTitle();

    // The whole trail from the root down to this step.
    List<Breadcrumb> getBreadcrumbsTrail();
}
