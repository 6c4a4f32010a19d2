// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: easing curves for chart animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
        float getInterpolation(float input);
    }

    public static final EasingFunction Linear = new EasingFunction() {
        public float getInterpolation(float input) {
            return input;
        }
    };

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        public float getInterpolation(float input) {
            return input < 0.5f ? 2 * input * input : 1 - 2 * (1 - input) * (1 - input);
        }
    };
}
