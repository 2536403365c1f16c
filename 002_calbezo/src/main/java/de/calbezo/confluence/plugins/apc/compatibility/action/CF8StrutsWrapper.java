/*
 * Offers the same request, session and breadcrumb access as the version 7 wrapper, but bound to
 * the Struts 2 and xwork2 contexts. Code calling the shared interface therefore need not know
 * which action framework is running.
 */
package de.calbezo.confluence.plugins.apc.compatibility.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class CF8StrutsWrapper implements StrutsWrapper {

  private final BreadcrumbGenerator breadcrumbGenerator;

  public CF8StrutsWrapper(
      BreadcrumbGenerator breadcrumbGenerator) {
    this.breadcrumbGenerator = breadcrumbGenerator;
  }

  @Override
  public String getValueForRequestParameter(String parameterName) {
    return ServletActionContext.getRequest().getParameter(parameterName);
  }

  @Override
  public Map<String, String[]> getParameterMap() {
    // Goes through getRequest, so it reads the same thread-bound request as the other request
    // methods.
    return getRequest().getParameterMap();
  }

  @Override
  public HttpServletRequest getRequest() {
    return ServletActionContext.getRequest();
  }

  @Override
  public void addToHttpSession(String key, String value) {
    // Writes into the session map of the current xwork2 context, which stores the value as an
    // attribute of the user's HTTP session.
    ActionContext.getContext().getSession().put(key, value);
  }

  @Override
  public Breadcrumb getContentActionBreadcrumb(ConfluenceActionSupport action, Space space,
      AbstractPage page, DisplayableLabel label) {
    // The cast passes the action as the xwork2 Action type this generator takes; an action that is
    // not one fails with a ClassCastException.
    return breadcrumbGenerator.getContentActionBreadcrumb((Action) action, space, page,
        label);
  }
}
