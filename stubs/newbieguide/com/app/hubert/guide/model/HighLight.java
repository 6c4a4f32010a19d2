// A small replacement for NewbieGuide's HighLight, written for this app: one cut-out of a guide page, around a
// view (grown by padding; sizes in pixels) or at a rectangle in window coordinates.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        ROUND_RECTANGLE
    }

    private final View view;
    private RectF rectF;
    private final int round;
    private final int padding;
    private final HighlightOptions options;

    HighLight(View view, RectF rectF, int round, int padding, HighlightOptions options) {
        this.view = view;
        this.rectF = rectF;
        this.round = round;
        this.padding = padding;
        this.options = options;
    }

    public int getRound() {
        return round;
    }

    public RelativeGuide getRelativeGuide() {
        return options == null ? null : options.relativeGuide;
    }

    /** The highlight's bounds in the coordinates of the given overlay. */
    public RectF getRectF(View overlay) {
        if (view != null && (rectF == null || (options != null && options.fetchLocationEveryTime))) {
            int[] at = new int[2], origin = new int[2];
            view.getLocationInWindow(at);
            overlay.getLocationInWindow(origin);
            float left = at[0] - origin[0], top = at[1] - origin[1];
            rectF = new RectF(left - padding, top - padding, left + view.getWidth() + padding, top + view.getHeight() + padding);
        }
        return rectF;
    }
}
