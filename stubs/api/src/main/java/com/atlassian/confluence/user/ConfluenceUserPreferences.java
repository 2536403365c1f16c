// Stand-in for the host application's API (the host is not available here): one user's stored preferences (flags and time zone), kept in memory. Only the members this project calls.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.TimeZone;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class ConfluenceUserPreferences {

    private final Map<String, Boolean> booleans = new ConcurrentHashMap<>();
    private volatile TimeZone timeZone = new TimeZone(java.util.TimeZone.getDefault());

    public Optional<Boolean> getBoolean(String key) {
        return Optional.ofNullable(booleans.get(key));
    }

    public void setBoolean(String key, boolean value) throws PreferenceException {
        if (key == null || key.isEmpty()) {
            throw new PreferenceException("A preference needs a key");
        }
        booleans.put(key, value);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone == null ? new TimeZone(java.util.TimeZone.getDefault()) : timeZone;
    }

    public static class PreferenceException extends Exception {

        private static final long serialVersionUID = 1L;

        public PreferenceException(String message) {
            super(message);
        }
    }
}
