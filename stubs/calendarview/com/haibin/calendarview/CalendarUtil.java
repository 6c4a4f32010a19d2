// A small replacement for CalendarView's CalendarUtil, written for this app.
package com.haibin.calendarview;

public final class CalendarUtil {
    private CalendarUtil() {
    }

    /** Days in the month (1-12) of the year. */
    public static int getMonthDaysCount(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}
