/*
 * Combines several HttpRequestHandlers into one. preProcessRequest calls them in the order they
 * were added and postProcessRequest in reverse order, so the first handler added wraps all the
 * others.
 */
package de.calbezo.kenmei.integration.widget.http;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

public class HttpRequestHandlerChain implements HttpRequestHandler {

	private List<HttpRequestHandler> requestHandlers;
	private LinkedList<HttpRequestHandler> reverseRequestHandlers;
	
	public void postProcessRequest(HttpMethod method, HttpClient httpClient)
			throws EvnetraHttpRequestException {
		// An exception from any handler ends the loop, so the handlers after it are not called.
		for (HttpRequestHandler reqHandler : reverseRequestHandlers) {
			reqHandler.postProcessRequest(method, httpClient);
		}
	}

	public void preProcessRequest(HttpMethod method, HttpClient httpClient)
			throws EvnetraHttpRequestException {
		for (HttpRequestHandler reqHandler : requestHandlers) {
			reqHandler.preProcessRequest(method, httpClient);
		}
	}
	
	public void addHttpRequestHandler(HttpRequestHandler httpRequestHandler) {
		// Both lists are created only on the first add, so a handler must be added before pre- or
		// post-processing runs.
		if (this.requestHandlers == null) {
			this.requestHandlers = new ArrayList<HttpRequestHandler>();
			this.reverseRequestHandlers = new LinkedList<HttpRequestHandler>();
		}
		// Adding A and then B gives [A, B] here and [B, A] in the reverse list.
		this.requestHandlers.add(httpRequestHandler);
		//we iterate over the postcalls in reverse order
		this.reverseRequestHandlers.addFirst(httpRequestHandler);
	}
}
