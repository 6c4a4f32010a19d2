/*
 * NestedViewPager whose touch scrolling a flag turns on and off through setScrollingEnabled.
 * Scrolls started from code are not affected.
 */
package com.hjq.demo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView whose scrolling by touch can be switched off.
 */
class LockableNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    private var scrollingEnabled = true

    fun setScrollingEnabled(enabled: Boolean) {
        scrollingEnabled = enabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollingEnabled && super.onTouchEvent(ev)

    /**
     * While disabled, the view neither intercepts a gesture nor handles one, so children still get
     * touches and the scroll position stays put.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollingEnabled && super.onInterceptTouchEvent(ev)
}
