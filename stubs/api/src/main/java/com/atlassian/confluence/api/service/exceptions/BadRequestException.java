// Stand-in for the host application's API (the host is not available here): thrown by a service for a request it cannot run (for example invalid CQL). Only the members this project uses.
package com.atlassian.confluence.api.service.exceptions;

public class BadRequestException extends RuntimeException {

    public BadRequestException(String message) {
        super(message);
    }

    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
