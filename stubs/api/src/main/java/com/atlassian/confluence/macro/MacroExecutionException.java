// Stand-in for the host application's API (the host is not available here): thrown by a macro that cannot produce its output. Only the members this project calls.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

    public MacroExecutionException(String message) {
        super(message);
    }

    public MacroExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
