// Stand-in for the host application's API (the host is not available here): the base of the actions that show or change one page or blog post. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

public class AbstractPageAction extends AbstractPageAwareAction {
}
