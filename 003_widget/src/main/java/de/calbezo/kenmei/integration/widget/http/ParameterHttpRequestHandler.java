/*
 * Appends a fixed set of name/value pairs to the outgoing request's URI query before it is sent,
 * and does nothing after the response arrives. Pairs are collected through addRequestParameter
 * beforehand. They always go into the query string, even for a POST, because addGetParameter is
 * used rather than addParameter.
 */
package de.calbezo.kenmei.integration.widget.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.log4j.Logger;

public class ParameterHttpRequestHandler implements HttpRequestHandler {

	private static Logger LOGGER = Logger.getLogger(ParameterHttpRequestHandler.class);
	
	private List<NameValuePair> requestParameters;
	
	public void postProcessRequest(HttpMethod method, HttpClient httpClient)
			throws EvnetraHttpRequestException {
	}

	public void preProcessRequest(HttpMethod method, HttpClient httpClient) throws EvnetraHttpRequestException {
		// requestParameters exists only after addRequestParameter has been called, so at least one
		// pair must be added before this runs.
		Iterator<NameValuePair> requestParameterIterator = this.requestParameters.iterator();
		while (requestParameterIterator.hasNext()) {
			NameValuePair requestParameter = requestParameterIterator.next();
			try {
				// Each pair is URL-encoded and joined with &; an existing query a=1 plus name x
				// and value "b c" becomes a=1&x=b+c.
				HttpMethodUtils.addGetParameter(method, requestParameter.getName(), requestParameter.getValue());
			} catch (UnsupportedEncodingException ex) {
				// A pair that cannot be encoded is logged and skipped, and the remaining pairs are
				// still added.
				LOGGER.warn("Parameter "+requestParameter.getName()+"="+requestParameter.getValue()+" ignored, as it could not be encoded.", ex);
				// continue after exception
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("preProcessRequest query:"+method.getQueryString());
		}
	}
	
	public void addRequestParameter(NameValuePair nvp) {
		if (this.requestParameters == null) {
			this.requestParameters = new ArrayList<NameValuePair>();
		}
		this.requestParameters.add(nvp);
	}
	
	public void addRequestParameter(String name, String value) {
		addRequestParameter(new NameValuePair(name, value));
	}
}
