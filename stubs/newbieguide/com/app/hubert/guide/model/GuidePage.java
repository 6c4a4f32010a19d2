// A small replacement for NewbieGuide's GuidePage, written for this app: one page of a guide, its highlights,
// its layout (clicks on clickToDismissIds close the guide) and whether a click anywhere closes it.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

import com.app.hubert.guide.listener.OnLayoutInflatedListener;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutResId;
    private int[] clickToDismissIds = new int[0];
    private OnLayoutInflatedListener onLayoutInflatedListener;
    private boolean everywhereCancelable = true;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * The shape argument is ignored in both overloads, so every highlight is cut as a rounded
     * rectangle with radius round; NewbieGuide draws the shape named, such as a circle, oval or
     * plain rectangle.
     */
    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options) {
        highLights.add(new HighLight(view, null, round, padding, options));
        return this;
    }

    public GuidePage addHighLightWithOptions(RectF rectF, HighLight.Shape shape, int round, HighlightOptions options) {
        highLights.add(new HighLight(null, rectF, round, 0, options));
        return this;
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        return addHighLightWithOptions(view, shape, round, padding, new HighlightOptions.Builder().setRelativeGuide(relativeGuide).build());
    }

    public GuidePage setLayoutRes(int resId, int... id) {
        layoutResId = resId;
        clickToDismissIds = id;
        return this;
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        onLayoutInflatedListener = listener;
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int[] getClickToDismissIds() {
        return clickToDismissIds;
    }

    public OnLayoutInflatedListener getOnLayoutInflatedListener() {
        return onLayoutInflatedListener;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }
}
