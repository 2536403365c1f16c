// Stand-in for the host application's API (the host is not available here): a user's time zone, wrapping the JDK's. Only the members this project calls.
package com.atlassian.confluence.core;

public class TimeZone {

    private final java.util.TimeZone wrapped;

    public TimeZone(java.util.TimeZone wrapped) {
        this.wrapped = wrapped == null ? java.util.TimeZone.getDefault() : wrapped;
    }

    public static TimeZone getInstance(String id) {
        return new TimeZone(java.util.TimeZone.getTimeZone(id));
    }

    public java.util.TimeZone getWrappedTimeZone() {
        return wrapped;
    }
}
