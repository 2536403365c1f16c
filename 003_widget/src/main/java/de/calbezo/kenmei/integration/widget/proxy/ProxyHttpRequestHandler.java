package de.calbezo.kenmei.integration.widget.proxy;

import de.calbezo.kenmei.integration.widget.http.EvnetraHttpRequestException;
import de.calbezo.kenmei.integration.widget.http.HttpMethodUtils;
import de.calbezo.kenmei.integration.widget.http.HttpRequestHandler;
import de.calbezo.kenmei.integration.widget.util.EvnetraWidgetConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Before sending, copies the client's headers, query, and body or POST parameters to the server
 * request. Afterwards, copies the status, headers and body back to the client. Cookies are dropped
 * in both directions.
 */
public class ProxyHttpRequestHandler implements HttpRequestHandler {

	/**
	 * HTTP Headers which will be deleted from the client request.
	 */	
	protected static final Collection<String> IGNORE_REQUEST_HEADERS = new HashSet<String>();
	
	/**
	 * HTTP Headers which will be deleted from the server response.
	 */
	protected static final Collection<String> IGNORE_RESPONSE_HEADERS = new HashSet<String>();
	
	static {
		// Entries are lower case because lookups lower-case the header name first. Content-length
		// is dropped because the outgoing body is rebuilt and HttpClient sets its own length.
		// Accept-encoding is dropped because only gzip, which copyResponseBody decodes, is asked for.
		IGNORE_REQUEST_HEADERS.add(EvnetraWidgetConstants.COOKIE_HEADER);
		IGNORE_REQUEST_HEADERS.add(EvnetraWidgetConstants.COOKIE2_HEADER);
		IGNORE_REQUEST_HEADERS.add(EvnetraWidgetConstants.CONTENT_LENGTH_HEADER);
		IGNORE_REQUEST_HEADERS.add(EvnetraWidgetConstants.ACCEPT_ENCODING_HEADER.toLowerCase());
		
		IGNORE_RESPONSE_HEADERS.add(EvnetraWidgetConstants.SET_COOKIE_HEADER);
		IGNORE_RESPONSE_HEADERS.add(EvnetraWidgetConstants.SET_COOKIE2_HEADER);
		// These are dropped because copyResponseBody may un-gzip the body, so the server's
		// encoding and length no longer match what is written.
		IGNORE_RESPONSE_HEADERS.add(EvnetraWidgetConstants.CONTENT_ENCODING_HEADER.toLowerCase());
		IGNORE_RESPONSE_HEADERS.add(EvnetraWidgetConstants.TRANSFER_ENCODING_HEADER);
		IGNORE_RESPONSE_HEADERS.add(EvnetraWidgetConstants.CONTENT_LENGTH_HEADER);
	}
	private static Logger LOGGER = Logger.getLogger(ProxyHttpRequestHandler.class);
	
	protected HttpServletRequest proxyRequest;
	
	protected HttpServletResponse proxyResponse;
	
	public ProxyHttpRequestHandler(HttpServletRequest proxyRequest, HttpServletResponse proxyResponse) {
		this.proxyRequest = proxyRequest;
		this.proxyResponse = proxyResponse;
	}

	/**
	 * Every value of a repeated header is copied, not only the first.
	 */
	private void copyRequestHeaders(HttpMethod method) {
		Enumeration<?> e = proxyRequest.getHeaderNames();
		
		while (e.hasMoreElements()) {
			String headerName = (String) e.nextElement();
			// remove client cookie
			if (IGNORE_REQUEST_HEADERS.contains(headerName.toLowerCase())) {
				continue;
			}

			// copy all values of the header to the proxy request
			Enumeration<?> v = proxyRequest.getHeaders(headerName);
			while (v.hasMoreElements()) {
				String headerValue = (String) v.nextElement();
				method.addRequestHeader(headerName, headerValue);
			}
		}
		
		// gzip is always requested. copyResponseBody decodes it before the client sees the body.
		method.addRequestHeader(EvnetraWidgetConstants.ACCEPT_ENCODING_HEADER, EvnetraWidgetConstants.ENCODING_GZIP);
	}
	
	private void copyPostParameters(PostMethod method) {
		Map<String, String> getParameters = HttpMethodUtils.parseQueryString(proxyRequest.getQueryString());
		Map<String, String[]> params = proxyRequest.getParameterMap();
		Iterator<String> paramIterator = params.keySet().iterator();
		while(paramIterator.hasNext()) {
			String paramName = paramIterator.next();
			// we only send the parameters that weren't in the query -> thats post parameters
			if (getParameters.get(paramName) == null) {
				String[] paramValues = params.get(paramName);
				for (String s : paramValues) {
					try {
						HttpMethodUtils.addParameter(method, paramName, s);
					} catch (UnsupportedEncodingException ex) {
						LOGGER.warn("Parameter "+paramName+"="+s+" ignored, as it could not be encoded.", ex);
					}
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("copyRequestParameters query:"+method.getQueryString());
		}
	}
	
	private void copyPostBody(PostMethod method) {
		InputStreamRequestEntity requestEntity;
		try {
			// Used only when no POST parameters were found. Once form parameters have been parsed,
			// the servlet body stream is no longer readable. If opening the stream fails, the POST
			// is sent without a body.
			requestEntity = new InputStreamRequestEntity(proxyRequest.getInputStream());
			method.setRequestEntity(requestEntity);
		} catch (IOException e) {
			LOGGER.error(e);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("copy Post Body");
		}
	}

	private void copyResponseBody(HttpMethod methodProxyRequest) throws EvnetraHttpRequestException {
		InputStream inputStreamProxyResponse = null;

		try {
			// reads the response stream from the server
			inputStreamProxyResponse = methodProxyRequest.getResponseBodyAsStream();
			
			Header contentEncodingHeader = methodProxyRequest.getResponseHeader(EvnetraWidgetConstants.CONTENT_ENCODING_HEADER);
			// Only gzip is decoded, and only a body that is there. Any other encoding is copied
			// through as received.
			if ((inputStreamProxyResponse != null) && (contentEncodingHeader != null) && (contentEncodingHeader.getValue().equalsIgnoreCase(EvnetraWidgetConstants.ENCODING_GZIP))) {
				
				inputStreamProxyResponse = new GZIPInputStream(inputStreamProxyResponse);
			}

			// Send the content to the client
			OutputStream outputStream = proxyResponse.getOutputStream();
			// A null stream means the response had no body, so nothing is written.
			if (inputStreamProxyResponse != null) {
				IOUtils.copy(inputStreamProxyResponse, outputStream);
			}
		} catch (IOException e) {
			throw new EvnetraHttpRequestException("Error while copying response body.", e);
		} finally {
			try {
				if (inputStreamProxyResponse != null) {
					// Closing the GZIPInputStream also closes the stream it wraps. The client
					// output stream is left open for the container.
					inputStreamProxyResponse.close();
				}
			} catch (IOException e) {
				LOGGER.warn("Can't close respose input stream.", e);
			}
		}
	}

	private void copyResponseHeaders(HttpMethod methodProxyRequest) {
		Header[] headerArrayResponse = methodProxyRequest.getResponseHeaders();
		for (Header header : headerArrayResponse) {
			// Remove e.g. the cookie header
			if (IGNORE_RESPONSE_HEADERS
					.contains(header.getName().toLowerCase())) {
				continue;
			}

			proxyResponse.addHeader(header.getName(), header.getValue());
		}
	}

	public void postProcessRequest(HttpMethod method, HttpClient httpClient)
			throws EvnetraHttpRequestException {
		// Status and headers go first, because copying the body can commit the response, and
		// headers set after that are ignored.
		proxyResponse.setStatus(method.getStatusCode());
		copyResponseHeaders(method);
		copyResponseBody(method);
	}

	public void preProcessRequest(HttpMethod method, HttpClient httpClient) throws EvnetraHttpRequestException {
		copyRequestHeaders(method);
		// This replaces the whole query string, null included. In a chain, any handler appending
		// query parameters, such as the session token, must run after this one.
		method.setQueryString(proxyRequest.getQueryString());
		if (method instanceof PostMethod) {
			PostMethod postMethod = (PostMethod) method;
			if (!proxyRequestHasPostParameters()) {
				copyPostBody(postMethod);
			} else {
				copyPostParameters(postMethod);
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("preProcessRequest query:"+method.getQueryString());
		}
	}
	
	/**
	 * For example, with query "a=1" and parameter names {a, b}, 1 of 2 names is found, so the
	 * result is true. With {a} alone the result is false. It is true only if some parameter name
	 * is absent from the query.
	 */
	private boolean proxyRequestHasPostParameters() {
		boolean hasPostParameters = true;
		// There are no post parameters available
		if ((proxyRequest.getParameterMap() == null) || (proxyRequest.getParameterMap().size() < 1)) {
			hasPostParameters = false;
		} else {
			
			// count parameters that are already in the URI
			int foundInGet = 0;
			Map<String, String> getParameters = HttpMethodUtils.parseQueryString(proxyRequest.getQueryString());
			Map<String, ?> allParameters = proxyRequest.getParameterMap();
			for (Map.Entry<String, ?> paramEntry : allParameters.entrySet()) {
				if (getParameters.containsKey(paramEntry.getKey())) {
					foundInGet++;
				}
			}
			
			// if the parameters map contains only the same entries like the
			// request parameters no post parameters are available
			if (foundInGet == proxyRequest.getParameterMap().keySet().size()) {
				hasPostParameters = false;
			}
		}
		return hasPostParameters;
	}
}
