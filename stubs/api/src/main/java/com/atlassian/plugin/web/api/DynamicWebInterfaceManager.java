// Stand-in for the host application's API (the host is not available here): the web-interface manager; the project only imports it as a bean and calls none of its members.
package com.atlassian.plugin.web.api;

public class DynamicWebInterfaceManager {
}
