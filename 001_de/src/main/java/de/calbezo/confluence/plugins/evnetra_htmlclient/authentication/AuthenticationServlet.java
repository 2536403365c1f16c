/*
 * Answers a widget's request for a user's identity as JSON. handleRequest first finds the caller
 * through the Confluence session, then through password credentials given as a username or an
 * email. A caller found this way may then look up another user by username or email. The user
 * found is turned into login, email, first name, last name and language properties; an
 * unsuccessful lookup gives nulls plus a userFound flag. The serialized object goes to
 * forwardResponse from the base class, and a caller found by neither route gets status 401 with no
 * body.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.authentication;

import com.atlassian.confluence.json.json.Json;
import com.atlassian.confluence.json.json.JsonBoolean;
import com.atlassian.confluence.json.json.JsonNull;
import com.atlassian.confluence.json.json.JsonObject;
import com.atlassian.confluence.json.json.JsonString;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;
import com.atlassian.user.search.SearchResult;

import de.calbezo.confluence.plugins.evnetra_htmlclient.EvnetraHtmlClientContainerManager;
import de.calbezo.kenmei.integration.widget.authentication.AbstractAuthenticationServlet;
import de.calbezo.kenmei.integration.widget.util.EvnetraWidgetConstants;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuthenticationServlet extends AbstractAuthenticationServlet {

	private static final long serialVersionUID = -8654655695132411786L;

	private static Logger LOG = Logger.getLogger(AuthenticationServlet.class);

	/**
	 * Tries each user registered with the email in pager order and returns the first one whose
	 * name authenticates with the password, so when several accounts share an email the one with
	 * the matching password wins.
	 */
	private User authenticateUserByEmail(String email, String password) {
		final UserAccessor ua = getUserAccessor();
		final SearchResult<User> userList = ua.getUsersByEmail(email);
		final Iterator<User> iter = userList.pager().iterator();
		while (iter.hasNext()) {
			final User user = iter.next();
			if (ua.authenticate(user.getName(), password)) {
				return user;
			}
		}
		LOG.info("Could not authenticate user with email [" + email + "].");
		return null;
	}

	/**
	 * Language code of the locale that the LocaleManager holds for the user, for example "de" for
	 * a German locale.
	 */
	private String getLanguage(User user) {
		final LocaleManager lm = EvnetraHtmlClientContainerManager.getInstance()
				.getLocaleManager();
		final Locale userLocale = lm.getLocale(user);
		return userLocale.getLanguage();
	}

	private UserAccessor getUserAccessor() {
		return EvnetraHtmlClientContainerManager.getInstance().getUserAccessor();
	}

	/**
	 * The username takes precedence over the login (email) parameter, and without a password
	 * parameter no lookup happens and null is returned. A user who exists but fails authentication
	 * is also returned as null.
	 */
	private User getUserByCredentials(HttpServletRequest request) {
		User user = null;
		final String email = request.getParameter("login");
		final String username = request.getParameter("username");
		final String password = request.getParameter("password");
		if (password != null) {
			if (username != null) {
				user = getUserAccessor().getUser(username);
				if (user == null || !getUserAccessor().authenticate(user.getName(), password)) {
					user = null;
					LOG.info("Could not find user with username [" + username + "].");
				}
			} else if (email != null) {
				user = authenticateUserByEmail(email, password);
			}
		}
		return user;
	}

	/**
	 * Finds a user without checking any password. The username takes precedence; for an email only
	 * the first user on the pager's current page is taken.
	 */
	private User getUserBySearch(HttpServletRequest request, String username, String email) {
		User user = null;
		if (username != null) {
			user = getUserAccessor().getUser(username);
			if (user == null) {
				LOG.info("Could not find user with username [" + username + "].");
			}
		} else if (email != null) {
			final SearchResult<User> users = getUserAccessor().getUsersByEmail(email);
			if (!users.pager().isEmpty()) {
				user = users.pager().getCurrentPage().get(0);
			} else {
				LOG.info("Could not find user with email [" + email + "].");
			}
		}
		return user;
	}

	/**
	 * The request is not read; the user comes from Confluence's thread-local for the current
	 * request.
	 */
	private User getUserBySession(HttpServletRequest request) {
		return AuthenticatedUserThreadLocal.getUser();
	}

	public AuthenticationServlet() {
		super();
	}

	@Override
	protected void handleRequest(HttpServletRequest request, HttpServletResponse response) {

		boolean searched = false;

		User user = getUserBySession(request);
		if (user == null) {
			user = getUserByCredentials(request);
		}
		final String email = request.getParameter("search");
		final String username = request.getParameter("userLookup");
		// A lookup answers only a caller known by session or credentials.
		if (user != null && (email != null || username != null)) {
			user = getUserBySearch(request, username, email);
			// Inside this branch searched is always true, which lets a lookup that finds nobody
			// still answer with a body instead of 401.
			searched = email != null || username != null;
		}

		// An unknown caller gets 401 even when search parameters are sent, while a known caller
		// whose lookup misses gets a body with null properties and userFound false.
		if (user == null && !searched) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		} else {

			final JsonObject jsonResponse = prepareResponse(user, searched);
			final String responseString = jsonResponse.serialize();
			forwardResponse(responseString, response);
		}
	}

	private JsonObject prepareResponse(User user, boolean searched) {
		final JsonObject jsonResponse;

		final Json loginJson;
		final Json emailJson;
		final Json firstNameJson;
		final Json lastNameJson;
		final Json langJson;
		final JsonBoolean userFoundJson;

		if (user != null) {
			loginJson = new JsonString(user.getName());
			emailJson = new JsonString(user.getEmail());
			final String fullName = user.getFullName();
			// Splits at the first whitespace only: "A B C" gives first name "A" and last name "B
			// C", and a single word leaves the last name empty.
			final String[] names = fullName.split("\\s", 2);
			firstNameJson = new JsonString(names[0]);
			if (names.length == 2) {
				lastNameJson = new JsonString(names[1]);
			} else {
				lastNameJson = new JsonString("");
			}
			langJson = new JsonString(getLanguage(user));
			userFoundJson = new JsonBoolean(Boolean.TRUE);
		} else {
			final JsonNull nullJson = new JsonNull();
			loginJson = nullJson;
			emailJson = nullJson;
			firstNameJson = nullJson;
			lastNameJson = nullJson;
			langJson = nullJson;
			userFoundJson = new JsonBoolean(Boolean.FALSE);
		}

		jsonResponse = new JsonObject();
		jsonResponse.setProperty(EvnetraWidgetConstants.JSON_LOGIN, loginJson);
		jsonResponse.setProperty(EvnetraWidgetConstants.JSON_EMAIL, emailJson);
		jsonResponse.setProperty(EvnetraWidgetConstants.JSON_FIRST_NAME, firstNameJson);
		jsonResponse.setProperty(EvnetraWidgetConstants.JSON_LAST_NAME, lastNameJson);
		jsonResponse.setProperty(EvnetraWidgetConstants.JSON_LANG, langJson);

		// userFound appears only for lookups, so a plain self-identification response carries just
		// the five user properties.
		if (searched) {
			jsonResponse.setProperty(EvnetraWidgetConstants.JSON_USER_FOUND, userFoundJson);
		}
		return jsonResponse;
	}
}
