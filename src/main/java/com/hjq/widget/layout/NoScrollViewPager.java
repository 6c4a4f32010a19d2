/*
 * Ignores touch so pages change only from code. The one-argument setCurrentItem is forced to
 * switch without smooth scrolling.
 */
package com.hjq.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages only from code: swipes are ignored and switches are not animated.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent leaves touches to the children while the pager
        // itself never drags.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload is redirected, so setCurrentItem(item, true) still animates.
        super.setCurrentItem(item, false);
    }
}
