/*
 * Relays browser GET and POST calls to the configured Evnetra server. A request without an
 * existing HTTP session gets a JSON error with status 400. Any other request goes to
 * forwardRequest, which builds a handler chain and passes it, with the target URI, to
 * HttpRequestInvoker. The chain holds proxy copying, the session and user token, and the base-URL
 * and public-access parameters. The target URI is the configured Evnetra URL plus whatever follows
 * this servlet's own path prefix, so init must set servletName before requests arrive. The
 * configuration service is fetched lazily from the container unless it was injected.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.proxy;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.spring.container.ContainerManager;

import de.calbezo.confluence.plugins.evnetra_htmlclient.Constants;
import de.calbezo.confluence.plugins.evnetra_htmlclient.config.ConfigurationService;
import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestException;
import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestSecurityException;
import de.calbezo.kenmei.integration.widget.http.HttpRequestHandlerChain;
import de.calbezo.kenmei.integration.widget.http.HttpRequestInvoker;
import de.calbezo.kenmei.integration.widget.http.ParameterHttpRequestHandler;
import de.calbezo.kenmei.integration.widget.proxy.ProxyHttpRequestHandler;
import de.calbezo.kenmei.integration.widget.util.EvnetraWidgetConstants;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EvnetraProxyServlet extends HttpServlet {

	private static final long serialVersionUID = 2802634649673804666L;

	private String servletName;
	private ConfigurationService configurationService;

	private final String STRING_DOUBLE_QUOTE = "\"";
	private final String STRING_SLASH = "/";

	@Override
	public void destroy() {

	}

	@Override
	protected void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {

		// getSession(false) only looks up an existing session and creates none; a missing one is
		// answered as a session timeout.
		final HttpSession session = request.getSession(false);

		if (session == null) {
			handleSessionTimeout(request, response);
		}

		else {
			// The boolean tells the invoker which HTTP method to use: true for GET here, false for
			// POST below.
			forwardRequest(request, response, true);
		}
	}

	@Override
	protected void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {

		final HttpSession session = request.getSession(false);

		if (session == null) {
			handleSessionTimeout(request, response);
		}

		else {
			forwardRequest(request, response, false);
		}

	}

	private void handleSessionTimeout(final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		// The body is a small hand-built JSON object such as
		// {"status":"ERROR","message":"<translated text>"}, with the text taken from the i18n key.
		final PrintWriter out = response.getWriter();
		final String errorMessage = GeneralUtil.getI18n().getText(
				"htmlclient.connection.session.timeout");

		response.setContentType(Constants.CONTENT_TYPE_APPLICATION_JSON_CHARSET_UTF_8);
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		out.write("{");
		out.write("\"status\":");
		out.write("\"ERROR\",");
		out.write("\"message\":");
		out.write(STRING_DOUBLE_QUOTE + errorMessage + STRING_DOUBLE_QUOTE);
		out.write("}");

		out.close();
		out.flush();
	}

	private void forwardRequest(final HttpServletRequest request,
			final HttpServletResponse response, final boolean isGet) {
		final ConfigurationService configurationService = getConfigurationService();
		try {
			// Create handler from proxy package for Confluence
			final ProxyHttpRequestHandler proxyRequestHandler = new ProxyHttpRequestHandler(
					request, response);

			// Handler for a valid confluence session and valid confluence users
			final SessionAwareHttpRequestHandler handler = new SessionAwareHttpRequestHandler(
					request);

			// Handler for request parameters, we set in this case BaseURL
			final ParameterHttpRequestHandler paramRequHandler = new ParameterHttpRequestHandler();
			// The configured proxy base path travels to Evnetra as the base URL request parameter.
			paramRequHandler.addRequestParameter(Constants.BASE_URL_PARAM,
					configurationService.getProxyBasePath());

			// Anonymous visitors get the public-access flag set to "true"; logged-in users do not
			// send it.
			if (AuthenticatedUserThreadLocal.getUser() == null)
				paramRequHandler.addRequestParameter(EvnetraWidgetConstants.DO_PUBLIC_ACCESS_PARAM,
						Boolean.TRUE.toString());

			// Create a new handlerchain
			final HttpRequestHandlerChain requestHandlerChain = new HttpRequestHandlerChain();

			// Add handlers to the chain
			requestHandlerChain.addHttpRequestHandler(proxyRequestHandler);
			requestHandlerChain.addHttpRequestHandler(handler);
			requestHandlerChain.addHttpRequestHandler(paramRequHandler);

			// getProxyURI declares EvnetraHttpRequestException, so a failure there is also
			// reported as status 500.
			final String proxyURI = getProxyURI(request);

			final HttpRequestInvoker invoker = new HttpRequestInvoker(
					requestHandlerChain, isGet, proxyURI);
			invoker.invokeRequest();
		}

		catch (final EvnetraHttpRequestSecurityException e) {
			// Security failures become 403 and other Evnetra request failures become 500. Only the
			// status is set and no body is written; exceptions of other types are not caught here.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}
		catch (final EvnetraHttpRequestException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

	/**
	 * Looked up from the Spring container by the bean name "configurationService" on first use and
	 * then cached in the field; a value set through the setter skips the lookup.
	 */
	private ConfigurationService getConfigurationService() {
		if (configurationService == null)
			configurationService = (ConfigurationService) ContainerManager
					.getComponent("configurationService");

		return configurationService;
	}

	public void setConfigurationService(
			final ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	/**
	 * Computes the request URI of the requested resource at the configured
	 * Evnetra server.
	 * 
	 * @param request
	 *            is the request which should be forwarded to the remote source
	 * @return the URI (absolute path) of the requested resource at the target
	 *         server
	 */
	protected String getProxyURI(final HttpServletRequest request)
			throws EvnetraHttpRequestException {

		final String evnetraUrl = getConfigurationService()
				.getConfiguration().getEvnetraURL();

		// Example: servlet path "/plugins/servlet" gives "/plugins/servlet/evnetra-proxy/".
		final String fullServletPath = request.getServletPath()
			+ STRING_SLASH
			+ servletName
			+ STRING_SLASH;
 
		// Everything after the servlet prefix is kept, e.g. ".../evnetra-proxy/api/notes"
		// becomes "api/notes", appended to the configured URL.
		int idx = request.getRequestURI().indexOf(fullServletPath);
		// preserve the rest of the request URI; without the prefix's slash there is none
		idx = idx < 0 ? request.getRequestURI().length() : idx + fullServletPath.length();

		final StringBuilder url = new StringBuilder();
		url.append(evnetraUrl);
		if (!evnetraUrl.endsWith(STRING_SLASH)) {
			url.append(STRING_SLASH);
		}
		url.append(request.getRequestURI().substring(idx));
		return url.toString();
	}

	@Override
	public void init() throws ServletException {
		// getProxyURI builds its path prefix from this name, so a request handled before init
		// would put "null" into that prefix.
		servletName = Constants.PROXY_SERVLET_NAME;
	}

}
