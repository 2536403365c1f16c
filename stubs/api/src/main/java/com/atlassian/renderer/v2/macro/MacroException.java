// Stand-in for the host application's API (the host is not available here): the failure of a wiki-renderer macro. Only the members this project calls.
package com.atlassian.renderer.v2.macro;

public class MacroException extends Exception {

    private static final long serialVersionUID = 1L;

    public MacroException(String message) {
        super(message);
    }

    public MacroException(Throwable cause) {
        super(cause);
    }

    public MacroException(String message, Throwable cause) {
        super(message, cause);
    }
}
