package de.calbezo.kenmei.integration.widget.proxy;

import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GET and POST differ only in the isGet flag passed on. forwardRequest declares no checked
 * exceptions, so subclasses must handle EvnetraHttpRequestException themselves.
 */
public abstract class AbstractEvnetraProxyServlet extends HttpServlet {

	/**
	 * Generated serial id
	 */
	private static final long serialVersionUID = -5009002718143858560L;

	protected void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		forwardRequest(request, response, true);
	}

	protected void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		forwardRequest(request, response, false);
	}
	/**
	 * Returns the URI the request should be forwarded to.
	 * @param request HTTP request.
	 * @throws EvnetraHttpRequestException.
	 */
	protected abstract String getProxyURI(final HttpServletRequest request) throws EvnetraHttpRequestException;

	/**
	 * Forwards the request to the server.
	 * @param request HTTP request.
	 * @param response HTTP response.
	 * @param isGet true if it is an GET-Request false in case of POST.
	 */
	protected abstract void forwardRequest(HttpServletRequest request, HttpServletResponse response,
			boolean isGet);
}
