// Stand-in for the host's API (Confluence is not available here): the host's feature switches. The project only imports it as a service and calls none of its members.
package com.atlassian.confluence.setup.settings;

public class DarkFeaturesManager {

    public DarkFeaturesManager() {
    }
}
