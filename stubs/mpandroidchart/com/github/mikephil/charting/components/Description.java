// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the small description text in a chart corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "Description Label";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
