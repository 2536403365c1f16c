package de.calbezo.kenmei.integration.widget.proxy;

import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestException;
import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestSecurityException;
import de.calbezo.kenmei.integration.widget.http.HttpMethodUtils;
import de.calbezo.kenmei.integration.widget.http.HttpRequestHandler;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.log4j.Logger;

/**
 * Simple request handler that adds the necessary session information to a
 * client request.
 *
 */
public abstract class AbstractSessionAwareRequestHandler implements HttpRequestHandler {

	private final static Logger LOGGER = Logger.getLogger(AbstractSessionAwareRequestHandler.class);
	
	/**
	 * This is the query parameter carrying the value of computeUserToken. It goes into the query
	 * string for POST requests as well.
	 */
	public final static String TOKEN_PARAM = "confluence_token";

	protected HttpServletRequest httpRequest;

	public void preProcessRequest(final HttpMethod method,
			HttpClient httpClient) throws EvnetraHttpRequestException {

		// Throwing here, before the client or method are touched, means the request is never sent
		// for an invalid session.
		if (!validateSession()) {
			throw new EvnetraHttpRequestSecurityException(
					"no valid session found on client system .");
		}

		// remove the cookies of the client state
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("remove old cookies");
		}
		// The HttpClient is reused across requests. Clearing its cookies means only what
		// addEvnetraSession adds is sent, not cookies left from an earlier response.
		httpClient.getState().clearCookies();

		// The token must not be null, or URL encoding fails with NullPointerException.
		String token = computeUserToken();
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("add as parameter computed token:" + token);
			}
			HttpMethodUtils.addGetParameter(method, TOKEN_PARAM, token);
		} catch (UnsupportedEncodingException ex) {
			throw new EvnetraHttpRequestException(
					"Can't add token to request.", ex);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("preProcessRequest query:" + method.getQueryString());
		}
		// This runs after the cookies are cleared, so the session it adds is not wiped.
		addEvnetraSession(httpClient, method);

	}

	/**
	 * Computes the token of the current user that is added to the request.
	 */
	protected abstract String computeUserToken();

	protected abstract void addEvnetraSession(HttpClient httpClient,
			HttpMethod httpMethod);

	protected abstract void storeEvnetraSession(HttpClient httpClient);

	/**
	 * Checks if the current session is still valid.
	 * 
	 * @return true if the session is valid.
	 */
	protected abstract boolean validateSession();

	public void postProcessRequest(HttpMethod method, HttpClient httpClient)
			throws EvnetraHttpRequestException {
		
		// Runs after the response arrives, so session state the server returned into the client
		// can be kept for the next request.
		storeEvnetraSession(httpClient);
	}

}
