// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the x and y phases (0..1) that renderers scale the data by while the chart animates in.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.setInterpolator(easing);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                if (mListener != null) mListener.onAnimationUpdate(animation);
            }
        });
        mPhaseX = 0f;
        a.start();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.setInterpolator(easing);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                if (mListener != null) mListener.onAnimationUpdate(animation);
            }
        });
        mPhaseY = 0f;
        a.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
