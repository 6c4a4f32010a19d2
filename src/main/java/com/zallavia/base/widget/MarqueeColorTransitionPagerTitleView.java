package com.zallavia.base.widget;

import android.content.Context;
import android.text.TextUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title that scrolls its text as a marquee while it is marked focused (the selected tab).
 */
public class MarqueeColorTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private boolean focused;

    public MarqueeColorTransitionPagerTitleView(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        setSelected(focused);
    }

    @Override
    public boolean isFocused() {
        return focused;
    }
}
