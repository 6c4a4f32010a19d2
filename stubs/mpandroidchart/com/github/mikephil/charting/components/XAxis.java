// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the x axis (position, label rotation).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE}

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping;
    private float mLabelRotationAngle;

    public XAxis() {
        mYOffset = com.github.mikephil.charting.utils.Utils.convertDpToPixel(4f);
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }
}
