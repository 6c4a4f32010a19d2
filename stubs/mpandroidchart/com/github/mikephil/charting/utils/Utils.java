// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: dp conversion and text measuring.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Paint;

/**
 * A null text measures as empty (width 0) here; MPAndroidChart passes it straight to
 * Paint.measureText, which throws on null.
 */
public final class Utils {
    private static float sDensity = 1f;

    private Utils() {
    }

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp) {
        return dp * sDensity;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text == null ? "" : text);
    }

    public static int calcTextHeight(Paint paint) {
        Paint.FontMetrics m = paint.getFontMetrics();
        return (int) Math.ceil(m.descent - m.ascent);
    }
}
