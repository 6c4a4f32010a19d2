// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the legend (one entry a data set, or a pie slice): form, placement and spacing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class Legend extends ComponentBase {
    public enum LegendForm {NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE}

    public enum LegendHorizontalAlignment {LEFT, CENTER, RIGHT}

    public enum LegendVerticalAlignment {TOP, CENTER, BOTTOM}

    public enum LegendOrientation {HORIZONTAL, VERTICAL}

    private LegendForm mForm = LegendForm.SQUARE;
    /**
     * Form size, form-to-text space and x entry space are converted to pixels when set and
     * returned in pixels here, while the library's Legend keeps these in dp and converts them when
     * drawing.
     */
    private float mFormSize = Utils.convertDpToPixel(8f);
    private float mFormToTextSpace = Utils.convertDpToPixel(5f);
    private float mXEntrySpace = Utils.convertDpToPixel(6f);
    private boolean mDrawInside;
    private boolean mWordWrapEnabled;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;

    public Legend() {
        mTextSize = Utils.convertDpToPixel(10f);
        mXOffset = Utils.convertDpToPixel(5f);
        mYOffset = Utils.convertDpToPixel(3f);
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** In dp. */
    public void setFormSize(float size) {
        mFormSize = Utils.convertDpToPixel(size);
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    /** In dp. */
    public void setFormToTextSpace(float space) {
        mFormToTextSpace = Utils.convertDpToPixel(space);
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** In dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = Utils.convertDpToPixel(space);
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }

    public void setDrawInside(boolean enabled) {
        mDrawInside = enabled;
    }

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }
}
