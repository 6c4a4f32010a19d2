// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a FrameLayout hosting a navigator.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A tab row that wraps its content is as high as its titles (45dp while it has none), not the room it is offered.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The library's MagicIndicator leaves measuring to FrameLayout; the 45dp fallback here
        // belongs only to this stub.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = getMeasuredHeight() > 0 ? getMeasuredHeight() : UIUtil.dip2px(getContext(), 45);
            if (mode == MeasureSpec.AT_MOST) h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) mNavigator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) mNavigator.onPageScrollStateChanged(state);
    }

    public IPagerNavigator getNavigator() {
        return mNavigator;
    }

    public void setNavigator(IPagerNavigator navigator) {
        if (mNavigator == navigator) return;
        if (mNavigator != null) mNavigator.onDetachFromMagicIndicator();
        removeAllViews();
        mNavigator = navigator;
        if (navigator == null) return;
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The library calls onAttachToMagicIndicator only for a navigator that is a View; this
        // stub calls it for any non-null navigator.
        navigator.onAttachToMagicIndicator();
    }
}
