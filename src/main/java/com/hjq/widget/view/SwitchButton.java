/*
 * Draws a switch as a rounded GradientDrawable background with a white circle on it. The
 * background's colour and alpha follow the checked and enabled state, and the circle sits at the
 * left or right end. The view is its own click listener, so a tap while enabled flips the state
 * through setChecked. setChecked repaints and notifies the listener only on a real change.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: its track is its background, in the checked or unchecked colour, the thumb is drawn on it; a tap
 * flips it and tells the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean checked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable mTrack = new GradientDrawable();
    private int mCheckedColor = 0xFF51D367;
    private int mUncheckedColor = 0xFFE3E3E3;
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintTrack();
        setBackground(mTrack);
        setOnClickListener(this);
    }

    private void paintTrack() {
        mTrack.setColor(mChecked ? mCheckedColor : mUncheckedColor);
        // Half alpha, 128 of 255, marks the disabled state.
        mTrack.setAlpha(isEnabled() ? 255 : 128);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        paintTrack();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A radius of half the height makes the ends fully round, for example 14 px for a view 28
        // px tall.
        mTrack.setCornerRadius(h / 2f);
    }

    public void setColor(int checkedColor, int uncheckedColor) {
        mCheckedColor = checkedColor;
        mUncheckedColor = uncheckedColor;
        paintTrack();
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean callback) {
        // Setting the current state again does nothing and fires no callback.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        paintTrack();
        invalidate();
        // Passing false changes the state without notifying the listener.
        if (callback && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (isEnabled()) {
            setChecked(!mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 28 dp, for example 144 by 84 px at density 3. resolveSize lets
        // an exact parent size, or a smaller at-most limit, override this.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        mPaint.setColor(Color.WHITE);
        // The circle's centre is r from the left or right edge, and its radius is 2 px less than
        // half the height, leaving a 2 px rim of track around it.
        canvas.drawCircle(mChecked ? w - r : r, r, r - 2, mPaint);
    }
}
