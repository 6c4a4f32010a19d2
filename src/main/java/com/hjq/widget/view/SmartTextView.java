/*
 * Ties visibility to content: setting null or empty text makes the view GONE, and any other text
 * makes it VISIBLE.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that hides itself while it has no text.
 */
public class SmartTextView extends AppCompatTextView {

    public SmartTextView(Context context) {
        this(context, null);
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
