// A small replacement for the ShapeView library (com.hjq.shape), written for this app: a FrameLayout whose background comes
// from its ShapeDrawableBuilder.
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeFrameLayout extends FrameLayout {
    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeFrameLayout(Context context) {
        this(context, null);
    }

    public ShapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapeDrawableBuilder = new ShapeDrawableBuilder(this, attrs);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }
}
