package de.calbezo.kenmei.integration.widget.http;

/**
 * EvnetraHttpRequestException is an exception that is thrown
 * when there is no save communication possible between server
 * app and communnote server
 * 
 * 
 */
public class EvnetraHttpRequestException extends Exception {

    /**
	 * Generated Serial ID
	 */
	private static final long serialVersionUID = -5765997389477567746L;
	
	/**
     * constructor with error message and cause
     * @param msg message which gets displayed
     * @param exc cause of the exception
     */
    public EvnetraHttpRequestException(String msg, Throwable exc) {
        // Keeps the cause so the underlying HttpException or IOException stays in the stack trace.
        // HttpRequestInvoker wraps both this way.
        super(msg, exc);
    }
    
    /**
     * cpnstructor with error message
     * @param msg message which gets displayed
     */
    public EvnetraHttpRequestException(String msg) {
        super(msg);
    }
}
