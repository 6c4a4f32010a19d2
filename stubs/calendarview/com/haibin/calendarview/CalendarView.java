// A small replacement for the (app-modified) CalendarView library, written for this app: a Sunday-first month
// grid that picks whole weeks. Swiping left/right turns the month; tapping a day inside the range selects its week
// (Sunday to Saturday) and reports the day and the week. showYearSelectLayout shows the twelve months of a year
// (swipe turns the year, a tap opens that month).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class CalendarView extends FrameLayout {
    private static final int TEXT = 0xFF3C445E, GREY = 0xFFC0C4CC, ACCENT = 0xFF40A4D6, WHITE = 0xFFFFFFFF;

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);

        void onWeekRangeSelect(Calendar selectCalendar, Calendar startCalendar, Calendar endCalendar);
    }

    private final Calendar today = Calendar.of(java.util.Calendar.getInstance());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int minKey = 19000101, maxKey = 20991231;
    private int year = today.getYear(), month = today.getMonth();
    private Calendar selected;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnWeekChangeListener weekChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private final MonthView monthView;
    private final YearView yearView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        monthView = new MonthView(context);
        yearView = new YearView(context);
        yearView.setVisibility(GONE);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(yearView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minKey = minYear * 10000 + minYearMonth * 100 + minYearDay;
        maxKey = maxYear * 10000 + maxYearMonth * 100 + maxYearDay;
        showMonth(year, month);
    }

    public void scrollToCurrent() {
        // Only the month is shown here and the selection is left as it is, whereas the library's
        // scrollToCurrent also selects today.
        showMonth(today.getYear(), today.getMonth());
    }

    public void scrollToCalendar(int year, int month, int day) {
        // The day argument is ignored and nothing is selected, whereas the library's
        // scrollToCalendar also selects that day.
        showMonth(year, month);
    }

    /** Marks the week of the calendar as selected, without telling the listeners. */
    public void setSelectCalendar(Calendar calendar) {
        selected = calendar;
        monthView.invalidate();
    }

    public void showYearSelectLayout(int year) {
        yearView.year = Math.max(minKey / 10000, Math.min(maxKey / 10000, year));
        yearView.setVisibility(VISIBLE);
        monthView.setVisibility(GONE);
        yearView.invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    /** Shows the month, kept inside the range, and reports it. */
    private void showMonth(int y, int m) {
        int key = y * 100 + m;
        key = Math.max(minKey / 100, Math.min(maxKey / 100, key));
        year = key / 100;
        month = key % 100;
        yearView.setVisibility(GONE);
        monthView.setVisibility(VISIBLE);
        monthView.invalidate();
        if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    private static Calendar plusDays(Calendar calendar, int days) {
        java.util.Calendar c = calendar.toJava();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return Calendar.of(c);
    }

    /** The first (Sunday) cell of the shown month's six-week grid. */
    private Calendar firstCell() {
        Calendar first = new Calendar();
        first.setYear(year);
        first.setMonth(month);
        first.setDay(1);
        return plusDays(first, 1 - first.toJava().get(java.util.Calendar.DAY_OF_WEEK));
    }

    private void onDayClick(Calendar calendar) {
        if (calendar.key() < minKey || calendar.key() > maxKey) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(calendar);
            if (rangeSelectListener != null) rangeSelectListener.onCalendarSelectOutOfRange(calendar);
            return;
        }
        selected = calendar;
        monthView.invalidate();
        Calendar start = plusDays(calendar, 1 - calendar.toJava().get(java.util.Calendar.DAY_OF_WEEK));
        Calendar end = plusDays(start, 6);
        if (selectListener != null) selectListener.onCalendarSelect(calendar, true);
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(start, false);
            rangeSelectListener.onCalendarRangeSelect(end, true);
            rangeSelectListener.onWeekRangeSelect(calendar, start, end);
        }
        if (weekChangeListener != null) {
            List<Calendar> week = new ArrayList<>();
            for (int i = 0; i < 7; i++) week.add(plusDays(start, i));
            weekChangeListener.onWeekChange(week);
        }
    }

    /** Swipe handling shared by the month and year pages: a horizontal fling turns the page by one. */
    private abstract class Page extends View {
        private final GestureDetector detector;

        Page(Context context) {
            super(context);
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Pages turn only on a finished fling, with no drag or scroll animation,
                    // whereas the library's month and year pagers are ViewPagers that follow a
                    // slow drag as well.
                    if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                    turn(velocityX < 0 ? 1 : -1);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event) || super.onTouchEvent(event);
        }

        abstract void onTap(float x, float y);

        abstract void turn(int step);

        float header() {
            return 32 * density;
        }
    }

    private class MonthView extends Page {
        private final String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        private final RectF band = new RectF();

        MonthView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    resolveSize((int) (header() + 6 * 44 * density), heightMeasureSpec));
        }

        @Override
        void turn(int step) {
            int m0 = month - 1 + step, key = (year + Math.floorDiv(m0, 12)) * 100 + Math.floorMod(m0, 12) + 1;
            if (key >= minKey / 100 && key <= maxKey / 100) showMonth(key / 100, key % 100);
        }

        @Override
        void onTap(float x, float y) {
            if (y < header()) return;
            int col = Math.min(6, (int) (x / (getWidth() / 7f)));
            int row = Math.min(5, (int) ((y - header()) / ((getHeight() - header()) / 6f)));
            onDayClick(plusDays(firstCell(), row * 7 + col));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellW = getWidth() / 7f, cellH = (getHeight() - header()) / 6f;
            paint.setTextSize(12 * density);
            paint.setColor(GREY);
            for (int i = 0; i < 7; i++) canvas.drawText(weekdays[i + 1], cellW * (i + 0.5f), header() * 0.65f, paint);
            Calendar cell = firstCell();
            int selectedRow = -1;
            if (selected != null) {
                int diff = (int) Math.round((selected.toJava().getTimeInMillis() - cell.toJava().getTimeInMillis()) / 86400000.0);
                if (diff >= 0 && diff < 42) selectedRow = diff / 7;
            }
            if (selectedRow >= 0) {
                float top = header() + selectedRow * cellH;
                band.set(2 * density, top + 4 * density, getWidth() - 2 * density, top + cellH - 4 * density);
                paint.setColor(ACCENT);
                canvas.drawRoundRect(band, band.height() / 2, band.height() / 2, paint);
            }
            paint.setTextSize(15 * density);
            for (int i = 0; i < 42; i++, cell = plusDays(cell, 1)) {
                boolean inRange = cell.key() >= minKey && cell.key() <= maxKey;
                paint.setColor(i / 7 == selectedRow ? WHITE : !inRange || cell.getMonth() != month ? GREY
                        : cell.key() == today.key() ? ACCENT : TEXT);
                float baseline = header() + (i / 7 + 0.5f) * cellH - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(String.valueOf(cell.getDay()), cellW * (i % 7 + 0.5f), baseline, paint);
            }
        }
    }

    private class YearView extends Page {
        private final String[] months = DateFormatSymbols.getInstance().getShortMonths();
        int year;

        YearView(Context context) {
            super(context);
        }

        @Override
        void turn(int step) {
            int next = Math.max(minKey / 10000, Math.min(maxKey / 10000, year + step));
            if (next == year) return;
            year = next;
            invalidate();
            if (yearChangeListener != null) yearChangeListener.onYearChange(year);
        }

        @Override
        void onTap(float x, float y) {
            int m = Math.min(3, (int) (y / (getHeight() / 4f))) * 3 + Math.min(2, (int) (x / (getWidth() / 3f))) + 1;
            int key = year * 100 + m;
            if (key >= minKey / 100 && key <= maxKey / 100) showMonth(year, m);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellW = getWidth() / 3f, cellH = getHeight() / 4f;
            paint.setTextSize(15 * density);
            for (int m = 1; m <= 12; m++) {
                int key = year * 100 + m;
                paint.setColor(key < minKey / 100 || key > maxKey / 100 ? GREY
                        : year == CalendarView.this.year && m == month ? ACCENT : TEXT);
                float baseline = ((m - 1) / 3 + 0.5f) * cellH - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(months[m - 1], cellW * ((m - 1) % 3 + 0.5f), baseline, paint);
            }
        }
    }
}
