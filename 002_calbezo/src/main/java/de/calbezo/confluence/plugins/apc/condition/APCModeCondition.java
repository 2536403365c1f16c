/*
 * Shows a web item only when APC mode is active for the user logged in on the current thread.
 * APCUtils decides this from that user and the HTTP session.
 */
package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import de.calbezo.confluence.plugins.apc.compatibility.BFCBaseConfluenceCondition;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A condition that checks whether APC mode is active for the current user.
 */
public class APCModeCondition extends BFCBaseConfluenceCondition {

  private APCUtils apcUtils;

  public APCModeCondition(APCUtils apcUtils, final StrutsWrapperFactory strutsWrapperFactory) {
    super(strutsWrapperFactory);
    this.apcUtils = apcUtils;
  }

  @Override
  protected boolean shouldDisplay(WebInterfaceContext context) {
    final HttpServletRequest request = strutsWrapper.getRequest();
    // Without a current request a null session is passed. getSession() with no argument creates a
    // session if none exists yet.
    return apcUtils
        .isAPCMode(AuthenticatedUserThreadLocal.get(), request != null ? request.getSession() : null);
  }
}
