/*
 * Decides whether the current HTTP request came from an APC form. It looks the request up through
 * the Struts wrapper given at construction and, if that yields null, through the servlet
 * thread-local, so subclass event handlers can check the form flag without being handed a request.
 */
package de.calbezo.confluence.plugins.apc.listener;

import com.atlassian.core.filters.ServletContextThreadLocal;

import de.calbezo.confluence.plugins.apc.action.APCEditPageAction;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.util.APCConstants;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APCAbstractEventListener {

	private final static Logger LOGGER = LoggerFactory.getLogger(APCEditPageAction.class);
	private final StrutsWrapper strutsWrapper;

	public APCAbstractEventListener(final StrutsWrapper strutsWrapper) {
		this.strutsWrapper = strutsWrapper;
	}

	/**
	 * Checks if this is an APC form.
	 * 
	 * @return whether this is an APC form
	 */
	protected boolean isAPCForm() {
		HttpServletRequest request = getCurrentRequest();
		if (request != null) {
			// Boolean.valueOf gives true only for "true" in any letter case, so a missing
			// parameter (null) or any other value counts as not an APC form.
			return Boolean.valueOf(request.getParameter(APCConstants.PARAMETER_APC_FORM));
		} else {
			LOGGER.error("The request object is null.");
			return false;
		}
	}

	/**
	 * Gets the current http request.
	 * 
	 * @return the current http request
	 */
	protected HttpServletRequest getCurrentRequest() {
		HttpServletRequest request = strutsWrapper.getRequest();
		if (request == null) {
			request = ServletContextThreadLocal.getRequest();
		}
		return request;
	}

}
