// Stand-in for the host's API (Confluence is not available here): the dashboard, listing the spaces the user may view. Only the members this project calls, plus the list it shows.
package com.atlassian.confluence.dashboard.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.List;

public class DashboardAction extends ConfluenceActionSupport {

    protected SpaceManager spaceManager;

    public List<Space> getSpaces() {
        List<Space> spaces = new ArrayList<>();
        if (spaceManager != null) {
            for (Space space : spaceManager.getAllSpaces()) {
                if (permissionManager != null && permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, space)) {
                    spaces.add(space);
                }
            }
        }
        return spaces;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }
}
