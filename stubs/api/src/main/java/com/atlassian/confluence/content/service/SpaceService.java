// Stand-in for the host application's API (the host is not available here): finds spaces for services. Only the members this project calls.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

public class SpaceService {

    private SpaceManager spaceManager;

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public SpaceLocator getKeySpaceLocator(String spaceKey) {
        return () -> spaceManager != null && spaceKey != null ? spaceManager.getSpace(spaceKey) : null;
    }

    // Finds one space; null when there is none.
    public interface SpaceLocator {
        Space getSpace();
    }
}
