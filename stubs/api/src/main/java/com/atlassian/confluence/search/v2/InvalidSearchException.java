// Stand-in for the host application's API (the host is not available here): thrown when a search cannot be run. Only the members this project uses.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {

    public InvalidSearchException(String message) {
        super(message);
    }

    public InvalidSearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
