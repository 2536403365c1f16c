// Stand-in for the host's API (Confluence is not available here): an action that names its own breadcrumb (null means the host builds one from the action's space and content). Only the members this project calls.
package com.atlassian.confluence.util.breadcrumbs;

public interface BreadcrumbAware {

    Breadcrumb getBreadcrumb();
}
