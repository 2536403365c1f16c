// Stand-in for the host's API (Confluence is not available here): the base of actions about one space, chosen by its key. Only the members this project calls, plus the space look-up they rely on.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.Spaced;

public class AbstractSpaceAction extends ConfluenceActionSupport implements Spaced {

    protected String key;
    protected Space space;
    protected SpaceManager spaceManager;

    // Loads the space named by the key (if any). An unknown key is an error; no key is fine.
    @Override
    public String execute() throws Exception {
        if (key != null && !key.isEmpty() && getSpace() == null) {
            addActionError("space.not.found", key);
            return ERROR;
        }
        return super.execute();
    }

    // Anyone who may view the site may use it, and the space, if there is one, must be viewable.
    @Override
    public boolean isPermitted() {
        Space current = getSpace();
        return super.isPermitted()
                && (current == null || permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, current));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        this.space = null;
    }

    public String getSpaceKey() {
        return key;
    }

    @Override
    public Space getSpace() {
        if (space == null && key != null && spaceManager != null) {
            space = spaceManager.getSpace(key);
        }
        return space;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }
}
