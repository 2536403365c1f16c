// Stand-in for the host application's API (the host is not available here): published when a user has logged in. Only the members this project calls.
package com.atlassian.confluence.event.events.security;

public class LoginEvent {

    private final Object source;
    private final String username;
    private final String sessionId;

    public LoginEvent(Object source, String username, String sessionId) {
        this.source = source;
        this.username = username;
        this.sessionId = sessionId;
    }

    public Object getSource() {
        return source;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "LoginEvent[username=" + username + "]";
    }
}
