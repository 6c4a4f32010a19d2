/*
 * A text button that disables itself on start and counts down by reposting itself as a Runnable
 * every second. When the count runs out, it restores its saved text and enabled state. stop can be
 * called early and cancels any pending tick, and detaching also drops pending ticks.
 */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.demo.R;

/**
 * Verification-code button: after {@link #start()} it shows the seconds left and stays disabled until they run out.
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    private static final int TOTAL_SECOND = 60;

    private CharSequence mRecordText;
    private int mCurrentSecond;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The text is saved before the countdown replaces it, so stop can put it back.
        mRecordText = getText();
        setEnabled(false);
        mCurrentSecond = TOTAL_SECOND;
        post(this);
    }

    public void stop() {
        mCurrentSecond = 0;
        setText(mRecordText);
        setEnabled(true);
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // Ticks show 60 down to 1, and the tick a second after 1 finds 0 and stops, about 60 s
        // after start.
        if (mCurrentSecond == 0) {
            stop();
            return;
        }
        setText(getContext().getString(R.string.base_countdown_second, mCurrentSecond));
        mCurrentSecond--;
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
