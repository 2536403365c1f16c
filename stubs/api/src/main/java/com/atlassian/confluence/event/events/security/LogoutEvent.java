// Stand-in for the host application's API (the host is not available here): published when a user logs out, carrying the ended session's id. Only the members this project calls.
package com.atlassian.confluence.event.events.security;

public class LogoutEvent {

    private final Object source;
    private final String sessionId;

    public LogoutEvent(Object source, String sessionId) {
        this.source = source;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "LogoutEvent[sessionId=" + sessionId + "]";
    }
}
