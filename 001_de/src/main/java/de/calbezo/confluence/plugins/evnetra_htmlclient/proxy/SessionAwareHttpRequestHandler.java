/*
 * Ties proxied Evnetra calls to the current Confluence session through the shared session map.
 * storeEvnetraSession saves the JSESSIONID cookie from an Evnetra response under the Confluence
 * session id, and addEvnetraSession sends it back on later calls. The logout listener removes the
 * entry when the Confluence session ends. computeUserToken supplies the Confluence session id as
 * the user token, plus the Crowd token cookie when one is present.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.proxy;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import de.calbezo.confluence.plugins.evnetra_htmlclient.EvnetraHtmlClientContainerManager;
import de.calbezo.kenmei.integration.widget.proxy.AbstractSessionAwareRequestHandler;
import de.calbezo.kenmei.integration.widget.util.EvnetraWidgetConstants;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

public class SessionAwareHttpRequestHandler extends
		AbstractSessionAwareRequestHandler {

	private final HttpServletRequest proxyHttpRequest;

	public SessionAwareHttpRequestHandler(final HttpServletRequest request) {
		this.proxyHttpRequest = request;
	}

	private static final String CROWD_TOKEN_KEY_NAME = "crowd.token_key";

	/**
	 * Sends the cached Evnetra session as a raw header "JSESSIONID=<value>"; nothing is added
	 * before a session has been stored for this Confluence session.
	 */
	protected void addEvnetraSession(final HttpClient client,
			final HttpMethod method) {
		final Map<String, Cookie> mapping = EvnetraHtmlClientContainerManager
				.getInstance().getSessionMapping();

		final Cookie sessionCookie = mapping.get(getConfluenceSessionId());

		if (sessionCookie != null) {

			method.setRequestHeader(EvnetraWidgetConstants.COOKIE_HEADER, sessionCookie.getName() + "="
					+ sessionCookie.getValue());

		}
	}

	@Override
	protected String computeUserToken() {
		// Anonymous users get an empty token.
		String token = "";

		// Check if user is logged in
		if (AuthenticatedUserThreadLocal.getUser() != null) {

			// getSession() without an argument creates a session if none exists.
			final HttpSession session = proxyHttpRequest.getSession();

			token = session.getId();

			if (proxyHttpRequest.getCookies() != null) {

				for (final javax.servlet.http.Cookie cookie : proxyHttpRequest
						.getCookies()) {
					if (cookie.getName().equals(CROWD_TOKEN_KEY_NAME)) {
						// Example: session id "abc" and cookie value "xyz" give "abc;
						// crowd.token_key=xyz"; only the first matching cookie is used.
						token += ("; " + CROWD_TOKEN_KEY_NAME + "="
								+ cookie.getValue());
						break;
					}
				}
			}
		}
		return token;
	}

	private String getConfluenceSessionId() {
		return proxyHttpRequest.getSession().getId();
	}

	protected void storeEvnetraSession(final HttpClient client) {

		final Cookie[] cookies = client.getState().getCookies();

		Cookie sessionCookie = null;

		// Look if there is a JsessionId
		for (final Cookie cookie : cookies) {
			// Only the first cookie named exactly "JSESSIONID" is kept; other cookies in the
			// client state are not stored.
			if (cookie.getName().equals("JSESSIONID")) {
				sessionCookie = cookie;
				break;
			}
		}

		if (sessionCookie != null) {

			final Map<String, Cookie> mapping = EvnetraHtmlClientContainerManager
					.getInstance().getSessionMapping();

			// This overwrites any earlier cookie for the same Confluence session, so the newest
			// Evnetra session wins.
			mapping.put(getConfluenceSessionId(), sessionCookie);

		}
	}

	@Override
	protected boolean validateSession() {
		return proxyHttpRequest.getSession() != null;

	}

}
