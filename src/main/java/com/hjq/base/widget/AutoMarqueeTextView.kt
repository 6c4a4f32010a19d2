/*
 * Text view that scrolls a single line of text endlessly as a marquee.
 */
package com.hjq.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Single-line text that scrolls on its own, without needing focus.
 */
class AutoMarqueeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    /**
     * A marquee runs only in a focused view, so reporting focus here keeps the text scrolling even
     * while another view holds focus.
     */
    override fun isFocused(): Boolean = true
}
