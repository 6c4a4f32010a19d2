package com.zallavia.main.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable text span that keeps the text's own colour and draws no underline.
 */
class Clickable(private val listener: View.OnClickListener) : ClickableSpan() {

    override fun onClick(widget: View) = listener.onClick(widget)

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
