/*
 * Sets a hidden-text password input type. Unless XML already supplied a regex, it also applies
 * REGEX_NONNULL, so no whitespace can be typed.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Password field: hidden text, no spaces.
 */
public class PasswordEditText extends RegexEditText {

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (getInputRegex() == null) {
            setInputRegex(REGEX_NONNULL);
        }
    }
}
