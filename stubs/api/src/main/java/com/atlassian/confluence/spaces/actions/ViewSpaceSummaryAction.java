// Stand-in for the host's API (Confluence is not available here): the space summary (name, key, description, home page). Only the members this project calls, plus what the summary shows.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

public class ViewSpaceSummaryAction extends AbstractSpaceAction {

    protected ContentEntityManager contentEntityManager;

    public String getSpaceDescription() {
        Space current = getSpace();
        return current != null && current.getDescription() != null ? current.getDescription().getBodyAsString() : "";
    }

    public Page getHomePage() {
        Space current = getSpace();
        return current != null ? current.getHomePage() : null;
    }

    public void setContentEntityManager(ContentEntityManager contentEntityManager) {
        this.contentEntityManager = contentEntityManager;
    }
}
