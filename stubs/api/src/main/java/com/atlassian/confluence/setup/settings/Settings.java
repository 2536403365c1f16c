// Stand-in for the host application's API (the host is not available here): the site-wide settings. Only the members this project calls.
package com.atlassian.confluence.setup.settings;

public class Settings {

    private String globalDefaultLocale;

    public String getGlobalDefaultLocale() {
        return globalDefaultLocale;
    }

    public void setGlobalDefaultLocale(String globalDefaultLocale) {
        this.globalDefaultLocale = globalDefaultLocale;
    }
}
