// Stand-in for the host application's API (the host is not available here): date helpers. Only the members this project calls.
package com.atlassian.core.util;

import java.util.Calendar;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Moves the calendar back to the start of the period named by a Calendar field constant:
     * Calendar.YEAR, MONTH, WEEK_OF_YEAR/WEEK_OF_MONTH, DAY_OF_MONTH/DAY_OF_YEAR/DAY_OF_WEEK or
     * HOUR_OF_DAY/HOUR.
     */
    public static void toStartOfPeriod(Calendar calendar, int period) {
        switch (period) {
            case Calendar.YEAR:
                calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                clearTime(calendar);
                break;
            case Calendar.MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                clearTime(calendar);
                break;
            case Calendar.WEEK_OF_YEAR:
            case Calendar.WEEK_OF_MONTH:
                clearTime(calendar);
                while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                break;
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_YEAR:
            case Calendar.DAY_OF_WEEK:
                clearTime(calendar);
                break;
            case Calendar.HOUR_OF_DAY:
            case Calendar.HOUR:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                break;
            default:
                throw new IllegalArgumentException("Unsupported period: " + period);
        }
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
