// Stand-in for the host application's API (the host is not available here): holds the web application's setup values. Only the members this project calls.
package com.atlassian.confluence.setup;

public class BootstrapManager {

    private String webAppContextPath = "";

    public String getWebAppContextPath() {
        return webAppContextPath;
    }

    public void setWebAppContextPath(String webAppContextPath) {
        this.webAppContextPath = webAppContextPath == null ? "" : webAppContextPath;
    }
}
