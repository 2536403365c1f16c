// Stand-in for the host application's API (the host is not available here): describes a date relative to now ("just now", "5 minutes ago", "yesterday", or the date) as an i18n message. Only the members this project calls.
package com.atlassian.confluence.core.datetime;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.util.i18n.Message;

import java.util.Calendar;
import java.util.Date;

public class FriendlyDateFormatter {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;

    private final DateFormatter dateFormatter;

    public FriendlyDateFormatter(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    // Keys: date.friendly.now, date.friendly.minutes.ago {0}, date.friendly.hours.ago {0},
    // date.friendly.yesterday, date.friendly.date {0} (the formatted date).
    public Message getFormatMessage(Date date) {
        Date now = new Date();
        long ago = date != null ? now.getTime() - date.getTime() : -1;
        if (ago < 0) {
            return Message.getInstance("date.friendly.date", dateFormatter.formatServerDate(date));
        }
        if (ago < MINUTE) {
            return Message.getInstance("date.friendly.now");
        }
        if (ago < HOUR) {
            return Message.getInstance("date.friendly.minutes.ago", ago / MINUTE);
        }
        if (ago < 24 * HOUR && sameDay(date, now, 0)) {
            return Message.getInstance("date.friendly.hours.ago", ago / HOUR);
        }
        if (sameDay(date, now, -1)) {
            return Message.getInstance("date.friendly.yesterday");
        }
        return Message.getInstance("date.friendly.date", dateFormatter.formatServerDate(date));
    }

    // Whether date falls on the day that is dayOffset days from now, in the formatter's time zone.
    private boolean sameDay(Date date, Date now, int dayOffset) {
        Calendar day = Calendar.getInstance(dateFormatter.getTimeZone().getWrappedTimeZone());
        day.setTime(now);
        day.add(Calendar.DATE, dayOffset);
        Calendar other = Calendar.getInstance(dateFormatter.getTimeZone().getWrappedTimeZone());
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
