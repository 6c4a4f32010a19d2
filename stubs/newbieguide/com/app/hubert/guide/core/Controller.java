// A small replacement for NewbieGuide's Controller, written for this app: show() puts the first guide page as an
// overlay on the activity's window (unless the label was already shown showCounts times and alwaysShow is off;
// counts are kept in SharedPreferences "NewbieGuide"); remove() takes the overlay away.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

public class Controller {
    private final Builder builder;
    private GuideLayout current;

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final Activity activity = builder.activity != null ? builder.activity : builder.fragment.requireActivity();
        final SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        final int shown = sp.getInt(builder.label, 0);
        if ((!builder.alwaysShow && shown >= builder.showCounts) || builder.pages.isEmpty() || current != null) return;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        current = new GuideLayout(activity, builder.pages.get(0), this);
        decor.post(() -> {
            if (current == null || activity.isFinishing()) return;
            sp.edit().putInt(builder.label, shown + 1).apply();
            decor.addView(current, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            current.inflate();
        });
    }

    public void remove() {
        if (current != null && current.getParent() != null) ((ViewGroup) current.getParent()).removeView(current);
        current = null;
    }
}
