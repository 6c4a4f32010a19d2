// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a filled rounded
// box around the selected title's content that slides to the next title as the page scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {
    private int mVerticalPadding;
    private int mHorizontalPadding;
    private int mFillColor;
    private float mRoundRadius;
    private boolean mRoundRadiusSet;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PositionData> mPositions = new ArrayList<>();
    private final RectF mRect = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
        mVerticalPadding = UIUtil.dip2px(context, 6);
        mHorizontalPadding = UIUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mFillColor);
        float r = mRoundRadiusSet ? mRoundRadius : mRect.height() / 2;
        canvas.drawRoundRect(mRect, r, r, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositions.isEmpty()) return;
        int last = mPositions.size() - 1;
        PositionData cur = mPositions.get(Math.min(Math.max(position, 0), last));
        PositionData next = mPositions.get(Math.min(Math.max(position + 1, 0), last));
        mRect.left = cur.mContentLeft - mHorizontalPadding + (next.mContentLeft - cur.mContentLeft) * positionOffset;
        mRect.top = cur.mContentTop - mVerticalPadding;
        mRect.right = cur.mContentRight + mHorizontalPadding + (next.mContentRight - cur.mContentRight) * positionOffset;
        mRect.bottom = cur.mContentBottom + mVerticalPadding;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositions = dataList;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getVerticalPadding() {
        return mVerticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        mVerticalPadding = verticalPadding;
    }

    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        mRoundRadiusSet = true;
    }
}
