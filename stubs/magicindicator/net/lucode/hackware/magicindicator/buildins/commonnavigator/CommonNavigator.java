// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a row of titles
// (weighted to fill the width in adjust mode, else horizontally scrollable) with an indicator behind them, both built
// from the adapter; selection and scroll events move the indicator and switch the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final LinearLayout mTitleContainer;
    private HorizontalScrollView mScrollView;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private boolean mAdjustMode;
    private boolean mAttached;
    private float mScrollPivotX = 0.5f;
    private int mCurrentIndex;
    private int mScrollState;
    private float mLastPosition;
    private float[] mSelectedness = new float[0];
    private final List<PositionData> mPositions = new ArrayList<>();

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public boolean getAdjustMode() {
        return mAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        if (mAttached) init();
    }

    public float getScrollPivotX() {
        return mScrollPivotX;
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    public IPagerTitleView getPagerTitleView(int index) {
        return (IPagerTitleView) mTitleContainer.getChildAt(index);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void init() {
        removeAllViews();
        mTitleContainer.removeAllViews();
        if (mTitleContainer.getParent() != null) ((ViewGroup) mTitleContainer.getParent()).removeView(mTitleContainer);
        FrameLayout inner = new FrameLayout(getContext());
        int n = count();
        for (int i = 0; i < n; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            if (!(title instanceof View)) continue;
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, mAdapter.getTitleWeight(getContext(), i))
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView((View) title, lp);
        }
        mIndicator = mAdapter == null ? null : mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            inner.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        inner.addView(mTitleContainer, new LayoutParams(mAdjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            mScrollView = null;
            addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(inner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mCurrentIndex >= n) mCurrentIndex = Math.max(0, n - 1);
        mSelectedness = new float[n];
        Arrays.fill(mSelectedness, Float.NaN);
        mLastPosition = mCurrentIndex;
        if (n > 0) {
            selectTitles(mCurrentIndex);
            dispatchScroll(mCurrentIndex, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) return;
        mPositions.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData p = new PositionData();
            p.mLeft = v.getLeft();
            p.mTop = v.getTop();
            p.mRight = v.getRight();
            p.mBottom = v.getBottom();
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView m = (IMeasurablePagerTitleView) v;
                p.mContentLeft = p.mLeft + m.getContentLeft();
                p.mContentTop = p.mTop + m.getContentTop();
                p.mContentRight = p.mLeft + m.getContentRight();
                p.mContentBottom = p.mTop + m.getContentBottom();
            } else {
                p.mContentLeft = p.mLeft;
                p.mContentTop = p.mTop;
                p.mContentRight = p.mRight;
                p.mContentBottom = p.mBottom;
            }
            mPositions.add(p);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositions);
            if (mScrollState == 0) mIndicator.onPageScrolled(mCurrentIndex, 0, 0);
        }
        if (mScrollState == 0) scrollToTitle(mCurrentIndex, 0);
    }

    private void scrollToTitle(int position, float offset) {
        if (mScrollView == null || mPositions.isEmpty()) return;
        PositionData cur = mPositions.get(Math.min(Math.max(position, 0), mPositions.size() - 1));
        PositionData next = mPositions.get(Math.min(Math.max(position + 1, 0), mPositions.size() - 1));
        float center = cur.horizontalCenter() + (next.horizontalCenter() - cur.horizontalCenter()) * offset;
        mScrollView.scrollTo((int) (center - getWidth() * mScrollPivotX), 0);
    }

    private void selectTitles(int index) {
        int n = mTitleContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == index) title.onSelected(i, n);
            else title.onDeselected(i, n);
        }
    }

    private void dispatchScroll(int position, float offset) {
        int n = Math.min(mSelectedness.length, mTitleContainer.getChildCount());
        boolean leftToRight = position + offset >= mLastPosition;
        mLastPosition = position + offset;
        for (int i = 0; i < n; i++) {
            float s = i == position ? 1 - offset : (i == position + 1 ? offset : 0);
            float old = mSelectedness[i];
            if (s == old) continue;
            mSelectedness[i] = s;
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            boolean enter = Float.isNaN(old) ? s >= 0.5f : s > old;
            if (enter) title.onEnter(i, n, s, leftToRight);
            else title.onLeave(i, n, 1 - s, leftToRight);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null) return;
        dispatchScroll(position, positionOffset);
        if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        scrollToTitle(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (mAdapter == null) return;
        mCurrentIndex = position;
        selectTitles(position);
        if (mIndicator != null) mIndicator.onPageSelected(position);
        if (mScrollState == 0) onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mIndicator != null) mIndicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onAttachToMagicIndicator() {
        mAttached = true;
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        mAttached = false;
    }
}
