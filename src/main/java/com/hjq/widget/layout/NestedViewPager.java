/*
 * Makes the outer pager treat any ViewPager under the touch as scrollable, so a horizontal drag
 * goes to that inner pager instead of turning the outer page.
 */
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that leaves horizontal swipes to a ViewPager nested inside it.
 */
public class NestedViewPager extends ViewPager {

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Excluding this view matters, because reporting itself as scrollable would keep the pager
        // from ever dragging its own pages.
        if (v != this && v instanceof ViewPager) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
