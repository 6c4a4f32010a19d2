/*
 * Acts as its own InputFilter: each edit is tried on a copy of the text and refused if the result
 * no longer matches the compiled pattern. The pattern comes from the inputRegex attribute, else
 * from a regexType preset, or later from setInputRegex. Setting a pattern adds this view to the
 * filter list, and the overridden setFilters keeps it there when callers replace the filters.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.hjq.demo.R;

import java.util.regex.Pattern;

/**
 * EditText that refuses input making its text stop matching a regular expression.
 */
public class RegexEditText extends AppCompatEditText implements InputFilter {

    /**
     * Matching covers the whole text. MOBILE accepts a leading 1 and up to ten more digits, so
     * partial numbers can be typed. COUNT accepts positive whole numbers with no leading zero.
     */
    public static final String REGEX_MOBILE = "[1]\\d{0,10}";
    public static final String REGEX_CHINESE = "[\\u4e00-\\u9fa5]*";
    public static final String REGEX_ENGLISH = "[a-zA-Z]*";
    public static final String REGEX_COUNT = "[1-9]\\d*";
    public static final String REGEX_NAME = "[[\\u4e00-\\u9fa5]|[a-zA-Z]|\\d]*";
    public static final String REGEX_NONNULL = "\\S+";

    private Pattern mPattern;

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RegexEditText);
        // An explicit inputRegex wins. The regexType presets 1 to 6 apply only without it, and the
        // mobile and count presets also set the keyboard type.
        if (array.hasValue(R.styleable.RegexEditText_inputRegex)) {
            setInputRegex(array.getString(R.styleable.RegexEditText_inputRegex));
        } else if (array.hasValue(R.styleable.RegexEditText_regexType)) {
            switch (array.getInt(R.styleable.RegexEditText_regexType, 0)) {
                case 1: setInputRegex(REGEX_MOBILE); setInputType(InputType.TYPE_CLASS_PHONE); break;
                case 2: setInputRegex(REGEX_CHINESE); break;
                case 3: setInputRegex(REGEX_ENGLISH); break;
                case 4: setInputRegex(REGEX_COUNT); setInputType(InputType.TYPE_CLASS_NUMBER); break;
                case 5: setInputRegex(REGEX_NAME); break;
                case 6: setInputRegex(REGEX_NONNULL); break;
                default: break;
            }
        }
        array.recycle();
    }

    public String getInputRegex() {
        return mPattern == null ? null : mPattern.pattern();
    }

    public void setInputRegex(String regex) {
        if (regex == null || regex.isEmpty()) {
            // The filter stays installed but lets every edit through while the pattern is null.
            mPattern = null;
            return;
        }
        mPattern = Pattern.compile(regex);
        addFilters(this);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if (mPattern == null) {
            super.setFilters(filters);
            return;
        }
        // A caller's array that already holds this filter is used as is. Otherwise this filter is
        // appended last, so it sees the edit after the caller's filters.
        for (InputFilter filter : filters) {
            if (filter == this) {
                super.setFilters(filters);
                return;
            }
        }
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 0, filters.length);
        all[filters.length] = this;
        super.setFilters(all);
    }

    private void addFilters(InputFilter filter) {
        InputFilter[] filters = getFilters();
        for (InputFilter f : filters) {
            if (f == filter) {
                return;
            }
        }
        // Goes through the overridden setFilters, which does the appending.
        setFilters(filters);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (mPattern == null) {
            return source;
        }
        // Builds the text as it would read after the edit. For example, dest "12", dstart = dend =
        // 2 and source "3" give "123", which REGEX_MOBILE accepts.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // An empty result is always allowed so the field can be cleared. Returning "" drops the
        // whole inserted text.
        if (result.isEmpty() || mPattern.matcher(result).matches()) {
            return source;
        }
        return "";
    }
}
