package de.calbezo.kenmei.integration.widget.http;

/**
 * This exception indicates that the evnetra could not be called because the session is
 * invalid.
 * 
 */
public class EvnetraHttpRequestSecurityException extends EvnetraHttpRequestException {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = -7712697576934662984L;

	/**
	 * Constructor with message and cause
	 * @param msg message to be displayed
	 * @param exc cause of th exception
	 */
    public EvnetraHttpRequestSecurityException(String msg, Throwable exc) {
        // This extends EvnetraHttpRequestException, so a catch of the base type also catches
        // session failures. Catch this type first to tell them apart.
        super(msg, exc);
    }
    
    /**
     * Constructor with message.
     * @param msg message to be displayed
     */
    public EvnetraHttpRequestSecurityException(String msg) {
        super(msg);
    }
}
