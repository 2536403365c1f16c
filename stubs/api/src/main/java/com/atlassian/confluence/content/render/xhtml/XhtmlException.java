// Stand-in for the host application's API (the host is not available here): a failure while reading or converting XHTML content. Only the members this project calls.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {

    public XhtmlException(String message) {
        super(message);
    }

    public XhtmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
