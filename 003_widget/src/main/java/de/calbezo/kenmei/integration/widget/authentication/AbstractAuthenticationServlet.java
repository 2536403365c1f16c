package de.calbezo.kenmei.integration.widget.authentication;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Base class for a servlet that perform authentication actions.
 * 
 */
public abstract class AbstractAuthenticationServlet extends HttpServlet {
	private static final Logger LOGGER = Logger
			.getLogger(AbstractAuthenticationServlet.class);
	
	private static final long serialVersionUID = 3042464769417252598L;
	/**
	 * Media type of the response
	 */
	private static final String RESPONSE_CONTENT_TYPE = "application/json; charset=utf-8";

	/**
	 * Handle HTTP GET request.
	 */
	protected void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		// The content type must be set before the subclass writes anything, because it no longer
		// takes effect once the response is committed.
		response.setContentType(RESPONSE_CONTENT_TYPE);

		handleRequest(request, response);
	}

	/**
	 * Handle HTTP POST request.
	 */
	protected void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		response.setContentType(RESPONSE_CONTENT_TYPE);

		handleRequest(request, response);
	}

	/**
	 * Perform action with the request.
	 * 
	 * @param request
	 *            the HTTP request
	 * @param response
	 *            the HTTP response
	 */
	protected abstract void handleRequest(HttpServletRequest request,
			HttpServletResponse response);

	/**
	 * Write a response string to the response proxy.
	 * 
	 * @param responseString
	 *            string that should be written to the response proxy
	 * @param proxyResponse
	 *            response proxy
	 */
	protected void forwardResponse(String responseString,
			final HttpServletResponse proxyResponse) {
		// The status is always 200 here, whatever responseString holds.
		proxyResponse.setStatus(HttpServletResponse.SC_OK);
		try {
			// Autoflush is off, so the flush below is what sends the text. UTF-8 matches the
			// charset declared in RESPONSE_CONTENT_TYPE.
			PrintStream responseStream = new PrintStream(proxyResponse
					.getOutputStream(), false, "UTF-8");
			responseStream.print(responseString);
			responseStream.flush();
		} catch (UnsupportedEncodingException e) {
			// Write failures are only logged. The caller is not told, and the response may be
			// partly written.
			LOGGER.error("Can't write to response. Can't use UTF-8 encoding.",
					e);
		} catch (IOException e) {
			LOGGER.error("Can't write to response. Can't open output stream.",
					e);
		}
	}
}
