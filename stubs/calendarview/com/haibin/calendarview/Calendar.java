// A small replacement for CalendarView's Calendar model, written for this app: one day (month 1-12).
package com.haibin.calendarview;

/**
 * Lacks the library Calendar's equals, which compares year, month and day; same-date instances
 * here are unequal.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    int key() {
        return year * 10000 + month * 100 + day;
    }

    static Calendar of(java.util.Calendar c) {
        Calendar calendar = new Calendar();
        calendar.year = c.get(java.util.Calendar.YEAR);
        calendar.month = c.get(java.util.Calendar.MONTH) + 1;
        calendar.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        return calendar;
    }

    java.util.Calendar toJava() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }
}
