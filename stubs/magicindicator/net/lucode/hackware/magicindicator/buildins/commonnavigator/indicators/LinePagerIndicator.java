// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: a line at the bottom
// that slides (and changes colour) from the title at one position to the next as the page scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositions = new ArrayList<>();
    private final RectF mLineRect = new RectF();
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float left(PositionData p) {
        if (mMode == MODE_WRAP_CONTENT) return p.mContentLeft;
        if (mMode == MODE_EXACTLY) return p.mLeft + (p.width() - mLineWidth) / 2;
        return p.mLeft;
    }

    private float right(PositionData p) {
        if (mMode == MODE_WRAP_CONTENT) return p.mContentRight;
        if (mMode == MODE_EXACTLY) return p.mLeft + (p.width() + mLineWidth) / 2;
        return p.mRight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositions.isEmpty()) return;
        int last = mPositions.size() - 1;
        PositionData cur = mPositions.get(Math.min(Math.max(position, 0), last));
        PositionData next = mPositions.get(Math.min(Math.max(position + 1, 0), last));
        if (!mColors.isEmpty()) {
            int c0 = mColors.get(Math.abs(position) % mColors.size());
            int c1 = mColors.get(Math.abs(position + 1) % mColors.size());
            mPaint.setColor((Integer) mEvaluator.evaluate(positionOffset, c0, c1));
        }
        mLineRect.left = left(cur) + (left(next) - left(cur)) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = right(cur) + (right(next) - right(cur)) * mEndInterpolator.getInterpolation(positionOffset);
        mLineRect.bottom = getHeight();
        mLineRect.top = getHeight() - mLineHeight;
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

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        if (mode < MODE_MATCH_EDGE || mode > MODE_EXACTLY) throw new IllegalArgumentException("mode " + mode + " not supported.");
        mMode = mode;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /** The first colour (the app reads and writes a single colour as {@code colors}). */
    public int getColors() {
        return mColors.isEmpty() ? mPaint.getColor() : mColors.get(0);
    }

    public void setColors(int color) {
        setColors(new Integer[]{color});
    }

    public void setColors(Integer... colors) {
        mColors.clear();
        mColors.addAll(Arrays.asList(colors));
        if (!mColors.isEmpty()) mPaint.setColor(mColors.get(0));
        invalidate();
    }

    public Interpolator getStartInterpolator() {
        return mStartInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return mEndInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }
}
