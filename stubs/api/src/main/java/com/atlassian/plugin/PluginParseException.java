// Stand-in for the host application's API (the host is not available here): thrown when a plug-in module's configuration is wrong. Only the members this project uses.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }

    public PluginParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
