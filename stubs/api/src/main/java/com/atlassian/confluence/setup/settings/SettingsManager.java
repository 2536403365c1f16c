// Stand-in for the host application's API (the host is not available here): keeps the site-wide settings. Only the members this project calls.
package com.atlassian.confluence.setup.settings;

public class SettingsManager {

    private Settings globalSettings = new Settings();

    public Settings getGlobalSettings() {
        return globalSettings;
    }

    public void updateGlobalSettings(Settings settings) {
        this.globalSettings = settings == null ? new Settings() : settings;
    }
}
