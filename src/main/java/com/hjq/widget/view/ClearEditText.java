/*
 * Adds a clear icon in the end drawable slot of a RegexEditText, shown while the field is focused
 * and not empty. The view is its own touch, focus and text listener. setOnFocusChangeListener is
 * overridden to store an outside listener, which onFocusChange calls after updating the icon.
 * Releasing a touch over the icon empties the text and notifies the clear listener.
 */
package com.hjq.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * EditText with a clear icon at its end while it has focus and text.
 */
public class ClearEditText extends RegexEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    public interface OnClearListener {
        void onClear();
    }

    private final Drawable mClearDrawable;
    private OnFocusChangeListener mFocusListener;
    private OnClearListener mClearListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icon is sized to 1.2 times the text size, for example 48 px for 40 px text. If the
        // drawable can't be loaded, the end slot stays empty and onTouch ignores it.
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (mClearDrawable != null) {
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setDrawableVisible(false);
        // Calling super bypasses this class's override of setOnFocusChangeListener, which would
        // only store the listener instead of registering it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnClearListener(OnClearListener listener) {
        mClearListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    private void setDrawableVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The start, top and bottom drawables are kept, and only the end slot changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setDrawableVisible(hasFocus && getText() != null && getText().length() > 0);
        if (mFocusListener != null) {
            mFocusListener.onFocusChange(view, hasFocus);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        // Measures x from the left edge: width 600, end padding 20 and a 48 px icon make any x
        // above 532 a hit. Hits are consumed even before release, so the text field never sees
        // them.
        if (end != null && event.getX() > getWidth() - getPaddingEnd() - end.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (mClearListener != null) {
                    mClearListener.onClear();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changed while unfocused leaves the icon alone until the next focus change.
        if (isFocused()) {
            setDrawableVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
