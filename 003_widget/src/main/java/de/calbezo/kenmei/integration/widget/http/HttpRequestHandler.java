package de.calbezo.kenmei.integration.widget.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Interface to communicate with a remote server.
 *
 */
public interface HttpRequestHandler {

	/**
	 * Called before the request is sent.
	 * @param method the HTTP method to be sent
	 * @param httpClient the client sending the request
	 * @throws EvnetraHttpRequestException
	 */
	public void preProcessRequest(final HttpMethod method, HttpClient httpClient) throws EvnetraHttpRequestException;

	
	/**
	 * Called after the request was sent.
	 * @param method the HTTP method that was sent
	 * @param httpClient the client that sent the request
	 * @throws EvnetraHttpRequestException
	 */
	public void postProcessRequest(final HttpMethod method, HttpClient httpClient) throws EvnetraHttpRequestException;
}
