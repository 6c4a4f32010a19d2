// A small replacement for FlycoRoundView's RoundViewDelegate, written for this app: gives its view a rounded
// background (GradientDrawable; a pressed colour when set) from the attributes rv_backgroundColor,
// rv_backgroundPressColor, rv_cornerRadius, rv_cornerRadius_TL/TR/BL/BR, rv_strokeWidth, rv_strokeColor and
// rv_isRadiusHalfHeight. Radii are in pixels.
package com.flyco.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

public class RoundViewDelegate {
    private final View view;
    private int backgroundColor;
    private final int backgroundPressColor;
    private final int cornerRadius;
    private int cornerRadiusTL;
    private final int cornerRadiusTR;
    private int cornerRadiusBL;
    private final int cornerRadiusBR;
    private final int strokeWidth;
    private final int strokeColor;
    private final boolean radiusHalfHeight;

    RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        backgroundColor = (int) read(context, attrs, "rv_backgroundColor", 'c', Color.TRANSPARENT);
        backgroundPressColor = (int) read(context, attrs, "rv_backgroundPressColor", 'c', Integer.MAX_VALUE);
        cornerRadius = (int) read(context, attrs, "rv_cornerRadius", 'd', 0);
        cornerRadiusTL = (int) read(context, attrs, "rv_cornerRadius_TL", 'd', 0);
        cornerRadiusTR = (int) read(context, attrs, "rv_cornerRadius_TR", 'd', 0);
        cornerRadiusBL = (int) read(context, attrs, "rv_cornerRadius_BL", 'd', 0);
        cornerRadiusBR = (int) read(context, attrs, "rv_cornerRadius_BR", 'd', 0);
        strokeWidth = (int) read(context, attrs, "rv_strokeWidth", 'd', 0);
        strokeColor = (int) read(context, attrs, "rv_strokeColor", 'c', Color.TRANSPARENT);
        radiusHalfHeight = read(context, attrs, "rv_isRadiusHalfHeight", 'b', 0) != 0;
    }

    private static long read(Context context, AttributeSet attrs, String name, char kind, int defValue) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) return defValue;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            if (!a.hasValue(0)) return defValue;
            return kind == 'c' ? a.getColor(0, defValue) : kind == 'd' ? a.getDimensionPixelSize(0, defValue) : a.getBoolean(0, false) ? 1 : 0;
        } finally {
            a.recycle();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public int getCornerRadius_TL() {
        return cornerRadiusTL;
    }

    /**
     * The radius is stored as pixels; FlycoRoundView's corner-radius setters take dp and convert
     * it, so a dp value passed here comes out smaller on dense screens.
     */
    public void setCornerRadius_TL(int cornerRadius) {
        cornerRadiusTL = cornerRadius;
        setBgSelector();
    }

    public int getCornerRadius_BL() {
        return cornerRadiusBL;
    }

    public void setCornerRadius_BL(int cornerRadius) {
        cornerRadiusBL = cornerRadius;
        setBgSelector();
    }

    /**
     * The pressed colour is a plain state layer; FlycoRoundView on API 21 and up wraps it in a
     * RippleDrawable when rv_isRippleEnable is on (its default) and also applies
     * rv_strokePressColor and rv_textPressColor, which this stub ignores.
     */
    void setBgSelector() {
        StateListDrawable background = new StateListDrawable();
        if (backgroundPressColor != Integer.MAX_VALUE) {
            background.addState(new int[]{android.R.attr.state_pressed}, shape(backgroundPressColor));
        }
        background.addState(new int[]{}, shape(backgroundColor));
        view.setBackground(background);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        if (radiusHalfHeight) {
            drawable.setCornerRadius(view.getHeight() / 2f);
        } else if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBL > 0 || cornerRadiusBR > 0) {
            drawable.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, cornerRadiusTR, cornerRadiusTR,
                    cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL});
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        return drawable;
    }

    void onLayout() {
        if (radiusHalfHeight) setBgSelector();
    }
}
