// Stand-in for the host's API (Confluence is not available here): what the page layout asks about the current action: its space, page, label and the breadcrumb trail above it. Only the members this project calls.
package com.atlassian.confluence.themes;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.dashboard.actions.DashboardAction;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.Spaced;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbAware;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;

import java.util.ArrayList;
import java.util.List;

public class GlobalHelper {

    private final ConfluenceActionSupport action;
    private final BreadcrumbGenerator breadcrumbGenerator = new BreadcrumbGenerator();

    public GlobalHelper(ConfluenceActionSupport action) {
        this.action = action;
    }

    public Space getSpace() {
        if (action instanceof Spaced) {
            Space space = ((Spaced) action).getSpace();
            if (space != null) {
                return space;
            }
        }
        AbstractPage page = getPage();
        return page != null ? page.getSpace() : null;
    }

    public String getSpaceKey() {
        Space space = getSpace();
        return space != null ? space.getKey() : null;
    }

    public AbstractPage getPage() {
        return action instanceof AbstractPageAwareAction ? ((AbstractPageAwareAction) action).getPage() : null;
    }

    // None of the actions here shows a label on its own.
    public DisplayableLabel getLabel() {
        return null;
    }

    // The trail above the current action: an action's own breadcrumb gives its whole trail;
    // otherwise the trail of the content it shows, less that content's own step (the caller adds
    // the last step). An action that shows no content gets the dashboard only, the dashboard none.
    public List<Breadcrumb> getBreadcrumbs() {
        if (action instanceof BreadcrumbAware) {
            Breadcrumb own = ((BreadcrumbAware) action).getBreadcrumb();
            if (own != null) {
                return own.getBreadcrumbsTrail();
            }
        }
        Breadcrumb content = breadcrumbGenerator.getContentActionBreadcrumb(action, getSpace(), getPage(), getLabel());
        List<Breadcrumb> trail = new ArrayList<>();
        if (content != null) {
            trail.addAll(content.getBreadcrumbsTrail());
            trail.remove(trail.size() - 1);
        } else if (!(action instanceof DashboardAction)) {
            trail.add(BreadcrumbGenerator.getDashboardBreadcrumb());
        }
        return trail;
    }
}
