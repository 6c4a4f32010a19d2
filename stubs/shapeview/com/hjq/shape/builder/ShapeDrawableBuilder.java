// A small replacement for the ShapeView library (com.hjq.shape), written for this app: builds a view's background
// from its shape settings (app:shape_* attributes, then setters): a rectangle or oval with fill, corner radius and
// stroke, over a shadow ring of shape_shadowSize in the shadow colour.
package com.hjq.shape.builder;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.hjq.demo.R;

public final class ShapeDrawableBuilder {
    private final View view;
    private final int shape;
    private final float radius;
    private final int strokeColor;
    private final int strokeWidth;
    private final int shadowSize;
    private int solidColor;
    private int shadowColor;

    public ShapeDrawableBuilder(View view, AttributeSet attrs) {
        this.view = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ShapeView);
        // Any shape_type other than 1 (oval) gives a rectangle here; ShapeView also draws line and
        // ring shapes.
        shape = a.getInt(R.styleable.ShapeView_shape_type, 0) == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE;
        solidColor = a.getColor(R.styleable.ShapeView_shape_solidColor, Color.TRANSPARENT);
        radius = a.getDimension(R.styleable.ShapeView_shape_radius, 0);
        strokeColor = a.getColor(R.styleable.ShapeView_shape_strokeColor, Color.TRANSPARENT);
        strokeWidth = a.getDimensionPixelSize(R.styleable.ShapeView_shape_strokeWidth, 0);
        shadowColor = a.getColor(R.styleable.ShapeView_shape_shadowColor, Color.TRANSPARENT);
        shadowSize = a.getDimensionPixelSize(R.styleable.ShapeView_shape_shadowSize, 0);
        boolean styled = a.getIndexCount() > 0;
        a.recycle();
        if (styled) {
            intoBackground();
        }
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public ShapeDrawableBuilder setShadowColor(int color) {
        shadowColor = color;
        return this;
    }

    public void intoBackground() {
        GradientDrawable body = part(solidColor);
        body.setStroke(strokeWidth, strokeColor);
        Drawable background = body;
        if (shadowSize > 0) {
            // The shadow is a flat ring at a quarter of the shadow colour's alpha, behind a body
            // inset by shadowSize on each side; ShapeView draws a blurred shadow instead.
            int halo = Color.argb(Color.alpha(shadowColor) / 4, Color.red(shadowColor), Color.green(shadowColor),
                    Color.blue(shadowColor));
            LayerDrawable layers = new LayerDrawable(new Drawable[]{part(halo), body});
            layers.setLayerInset(1, shadowSize, shadowSize, shadowSize, shadowSize);
            background = layers;
        }
        view.setBackground(background);
    }

    private GradientDrawable part(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
