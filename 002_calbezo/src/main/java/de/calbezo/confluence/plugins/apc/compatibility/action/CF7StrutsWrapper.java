/*
 * Gives plugin code one way to reach the current request, its parameters, the HTTP session and
 * content breadcrumbs on the WebWork-based action stack. It reads the request and session from the
 * action contexts bound to the calling thread, and it passes breadcrumb calls to the injected
 * generator.
 */
package de.calbezo.confluence.plugins.apc.compatibility.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;
import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.xwork.ActionContext;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CF7StrutsWrapper implements StrutsWrapper {

  private final BreadcrumbGenerator breadcrumbGenerator;

  public CF7StrutsWrapper(
      BreadcrumbGenerator breadcrumbGenerator) {
    this.breadcrumbGenerator = breadcrumbGenerator;
  }

  @Override
  public String getValueForRequestParameter(String parameterName) {
    // The request comes from the context bound to the calling thread, so these methods only work
    // while an action is being served on that thread.
    return ServletActionContext.getRequest().getParameter(parameterName);
  }

  @Override
  public Map<String, String[]> getParameterMap() {
    return ServletActionContext.getRequest().getParameterMap();
  }

  @Override
  public HttpServletRequest getRequest() {
    return ServletActionContext.getRequest();
  }

  @Override
  public void addToHttpSession(String key, String value) {
    // The context's session map writes through to the user's HTTP session, so the value is still
    // there on later requests.
    ActionContext.getContext().getSession().put(key, value);
  }

  @Override
  public Breadcrumb getContentActionBreadcrumb(ConfluenceActionSupport action, Space space,
      AbstractPage page, DisplayableLabel label) {
    return breadcrumbGenerator.getContentActionBreadcrumb(action, space, page, label);
  }
}
