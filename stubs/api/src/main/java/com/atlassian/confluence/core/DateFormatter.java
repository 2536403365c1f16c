// Stand-in for the host application's API (the host is not available here): formats dates for a user in that user's time zone and locale. Only the members this project calls.
package com.atlassian.confluence.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private static final String SERVER_DATE_PATTERN = "MMM dd, yyyy";

    private final TimeZone timeZone;
    private final Locale locale;

    public DateFormatter(TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone == null ? new TimeZone(java.util.TimeZone.getDefault()) : timeZone;
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String formatServerDate(Date date) {
        return formatGivenString(SERVER_DATE_PATTERN, date);
    }

    public String formatGivenString(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone.getWrappedTimeZone());
        return format.format(date);
    }
}
