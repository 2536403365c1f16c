package de.calbezo.kenmei.integration.widget.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

/**
 * HttpRequestInvoker sends the http requests.
 *
 */
public class HttpRequestInvoker {

	private final static Logger LOGGER = Logger.getLogger(HttpRequestInvoker.class);

	private HttpClient httpClient;
	private HttpRequestHandler httpRequestHandler;
	private boolean isGet;
	private String requestURI;
	
    /** 
     * Constructor. 
     * @param httpRequestHandler handler called before and after the request is sent.
     * @param isGet true for a GET request, false for a POST request.
     * @param requestURI URI the request is sent to.
     */
    public HttpRequestInvoker(HttpRequestHandler httpRequestHandler, boolean isGet, String requestURI) {
    	this.httpRequestHandler = httpRequestHandler;
    	// Each invoker owns its HttpClient, so client state such as cookies persists across
    	// invokeRequest calls on the same instance.
    	this.httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
    	this.isGet = isGet;
    	this.requestURI = requestURI;

    	if (LOGGER.isDebugEnabled()) { 
    		// With debug logging on, a null handler throws NullPointerException here.
    		LOGGER.debug("httpRequestHandler:"+httpRequestHandler.getClass().getName());
    		LOGGER.debug("isGet:"+isGet);
    		LOGGER.debug("requestURI:"+requestURI);
    	}
    }

    /**
     * Prepares and sends the request.
     * @throws EvnetraHttpRequestException exception while processing or sending the request.
     */
    public void invokeRequest() throws EvnetraHttpRequestException {
    	//create the HTTP method
    	HttpMethod method = prepareMethod();
    	String proxyURL = null;
    	try {
    		if (LOGGER.isDebugEnabled()) {
    			LOGGER.debug("preProcessRequest: "+method.getName());
    		}
	        httpRequestHandler.preProcessRequest(method, httpClient);
	        // The URI is read after preProcessRequest so it includes parameters the handlers
	        // added. It is used only for logging and error messages, and is null if reading it
	        // fails.
	        proxyURL = method.getURI().getURI();
	        if (LOGGER.isDebugEnabled()) {
	        	LOGGER.debug("proxyURL: "+proxyURL);
	        }
	        // An HTTP error status does not throw. It reaches postProcessRequest like any other
	        // response, and only transport failures land in the catch blocks.
	        this.httpClient.executeMethod(method);
	        // The response body must be consumed here, because the finally block releases the
	        // connection and the body is then unreadable.
	        httpRequestHandler.postProcessRequest(method, httpClient);
        } catch (HttpException e) {
            throw new EvnetraHttpRequestException("Error sending request: " + proxyURL, e);
        } catch (IOException e) {
        	throw new EvnetraHttpRequestException("Error sending request: " + proxyURL, e);
		} finally {
        	if (method != null) {
        		method.releaseConnection();
        	}
        }
    }

    /**
     * This is called outside the try block, so a failure while building the method is not wrapped
     * in EvnetraHttpRequestException.
     */
    private HttpMethod prepareMethod() {
		HttpMethod method;
    	if (isGet) {
    		method = new GetMethod(this.requestURI);
    	} else {
    		method = new PostMethod(this.requestURI);
    	}
    	return method;
    }

	
}
