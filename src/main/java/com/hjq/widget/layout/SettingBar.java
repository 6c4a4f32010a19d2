/*
 * Builds a settings row entirely in code. A FrameLayout holds a horizontal LinearLayout of
 * asterisk, label and value, plus a one-pixel divider at the bottom. The constructor creates the
 * views with default styling first and then applies the SettingBar XML attributes over them. The
 * text setters return the bar so calls can be chained, and subclasses reach the inner row through
 * mMainLayout.
 */
package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.demo.R;

/**
 * Settings row: a left label (with an optional red asterisk), a right value and a bottom line.
 */
public class SettingBar extends FrameLayout {

    /**
     * Protected so a subclass can restyle the row, for example by changing its orientation.
     */
    protected final LinearLayout mMainLayout;
    private final TextView mLeftView;
    private final TextView mAsteriskView;
    private final TextView mRightView;
    private final View mLineView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMainLayout = new LinearLayout(context);
        mMainLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 15 dp to pixels for the current density and truncates. At density 3.0 this is
        // 45 px, used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        mMainLayout.setPadding(padding, padding, padding, padding);
        mLeftView = new TextView(context);
        mAsteriskView = new TextView(context);
        mAsteriskView.setText("*");
        mAsteriskView.setTextColor(Color.RED);
        mAsteriskView.setVisibility(GONE);
        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The asterisk is added before the label so it reads in front of it. It starts GONE and
        // takes no space until shown.
        mMainLayout.addView(mAsteriskView);
        mMainLayout.addView(mLeftView);
        // Zero width with weight 1 makes the value fill whatever width the asterisk and label
        // leave, with its text pushed to the end.
        mMainLayout.addView(mRightView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mMainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        mLineView = new View(context);
        mLineView.setBackgroundColor(0xFFECECEC);
        // Height 1 is one pixel, not one dp. BOTTOM gravity lays the line over the lower edge of
        // the FrameLayout.
        addView(mLineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));

        // Missing attributes fall back to the defaults passed below: a dark grey label, a light
        // grey value, a visible line and a hidden asterisk. A missing text reads as null and shows
        // nothing.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        mLeftView.setText(array.getString(R.styleable.SettingBar_bar_leftText));
        mRightView.setText(array.getString(R.styleable.SettingBar_bar_rightText));
        mLeftView.setTextColor(array.getColor(R.styleable.SettingBar_bar_leftTextColor, 0xFF333333));
        mRightView.setTextColor(array.getColor(R.styleable.SettingBar_bar_rightTextColor, 0xFF999999));
        mLineView.setVisibility(array.getBoolean(R.styleable.SettingBar_bar_lineVisible, true) ? VISIBLE : GONE);
        setAsteriskVisible(array.getBoolean(R.styleable.SettingBar_bar_asteriskVisible, false));
        // The TypedArray must be recycled once read and not touched afterwards.
        array.recycle();
    }

    public SettingBar setLeftText(CharSequence text) {
        mLeftView.setText(text);
        return this;
    }

    public CharSequence getLeftText() {
        return mLeftView.getText();
    }

    public SettingBar setRightText(CharSequence text) {
        mRightView.setText(text);
        return this;
    }

    public CharSequence getRightText() {
        return mRightView.getText();
    }

    /**
     * Exposes the value view itself, for properties no setter here wraps.
     */
    public TextView getRightView() {
        return mRightView;
    }

    public void setAsteriskVisible(boolean visible) {
        mAsteriskView.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getAsteriskVisible() {
        return mAsteriskView.getVisibility() == VISIBLE;
    }

    /** The flag sets the label's text in bold. */
    public SettingBar setLeftText(CharSequence text, boolean bold) {
        mLeftView.setText(text);
        // A null typeface keeps the view's default family and changes only the style.
        mLeftView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        return this;
    }

    /** The flag sets the value's text in bold. */
    public SettingBar setRightText(CharSequence text, boolean bold) {
        mRightView.setText(text);
        mRightView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        return this;
    }

    public SettingBar setLeftTextColor(int color) {
        mLeftView.setTextColor(color);
        return this;
    }

    public SettingBar setRightTextColor(int color) {
        mRightView.setTextColor(color);
        return this;
    }

    public SettingBar setLeftTextSize(int unit, int size) {
        mLeftView.setTextSize(unit, size);
        return this;
    }

    public SettingBar setRightTextSize(int unit, int size) {
        mRightView.setTextSize(unit, size);
        return this;
    }

    public SettingBar setLeftTextLines(int lines) {
        mLeftView.setMaxLines(lines);
        return this;
    }

    public SettingBar setRightTextLines(int lines) {
        mRightView.setMaxLines(lines);
        return this;
    }

    public int getLeftDrawablePadding() {
        return mLeftView.getCompoundDrawablePadding();
    }

    public void setLeftDrawablePadding(int padding) {
        mLeftView.setCompoundDrawablePadding(padding);
    }

    public int getRightDrawablePadding() {
        return mRightView.getCompoundDrawablePadding();
    }

    public void setRightDrawablePadding(int padding) {
        mRightView.setCompoundDrawablePadding(padding);
    }

    public SettingBar setRightDrawable(int id) {
        // Resource id 0 means no drawable and clears the slot.
        return setRightDrawable(id == 0 ? null : getContext().getDrawable(id));
    }

    /** The drawable sits after the value; null removes it. */
    public SettingBar setRightDrawable(Drawable drawable) {
        // The relative end slot is the left side in right-to-left layouts. Passing null for the
        // other three slots clears any drawables set there.
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }
}
