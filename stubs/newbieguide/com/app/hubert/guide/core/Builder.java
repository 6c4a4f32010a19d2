// A small replacement for NewbieGuide's Builder, written for this app: collects a guide's label, show limit and pages.
package com.app.hubert.guide.core;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained setters collect the guide's settings; build() rejects a null or empty label, and pages
 * keep their added order.
 */
public class Builder {
    final Activity activity;
    final Fragment fragment;
    final List<GuidePage> pages = new ArrayList<>();
    String label;
    int showCounts = 1;
    boolean alwaysShow;

    public Builder(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setShowCounts(int count) {
        showCounts = count;
        return this;
    }

    public Builder alwaysShow(boolean b) {
        alwaysShow = b;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public Controller build() {
        if (label == null || label.isEmpty()) throw new IllegalArgumentException("the param 'label' is missing, please call setLabel()");
        return new Controller(this);
    }
}
