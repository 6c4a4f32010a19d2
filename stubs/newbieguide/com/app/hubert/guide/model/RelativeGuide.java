// A small replacement for NewbieGuide's RelativeGuide, written for this app: a layout placed beside a highlight,
// on the side its gravity names (Gravity.TOP/BOTTOM/LEFT/RIGHT), padding pixels away.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {
    private final int layout;
    private final int gravity;
    private final int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public int getLayout() {
        return layout;
    }

    public int getGravity() {
        return gravity;
    }

    public int getPadding() {
        return padding;
    }

    /** Called once the layout is inflated into the overlay; subclasses wire its views. */
    public void onLayoutInflated(View view, Controller controller) {
    }
}
