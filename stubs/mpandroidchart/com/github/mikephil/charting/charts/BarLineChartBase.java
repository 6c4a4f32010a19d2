// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the base of x/y charts: two y axes, grid, axis labels, and a content area the data renderer draws
// into (no zoom or drag; the settings for them are kept only).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Sizes the content area from the legend and outside axis labels, fits both transformers to the
 * axis ranges, then draws the grid, the clipped data, the values and the labels, and picks a
 * highlight by x distance. Unlike MPAndroidChart, it has no separate axis renderers: grid, axis
 * lines and labels are all drawn here directly.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected int mMaxVisibleCount = 100;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDrawGridBackground;
    protected float mVisibleXRangeMinimum;
    protected float mMinOffset;
    protected Paint mGridBackgroundPaint;
    protected Paint mAxisPaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mMinOffset = Utils.convertDpToPixel(15f);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private float maxLabelWidth(AxisBase axis) {
        mAxisPaint.setTextSize(axis.getTextSize());
        float w = 0;
        for (float v : axis.mEntries) w = Math.max(w, mAxisPaint.measureText(axis.getFormattedLabel(v)));
        return w;
    }

    private boolean labelsOutside(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    protected void calculateOffsets() {
        float left = 0, right = 0, top = 0, bottom = 0;
        float legend = legendSpace();
        if (legend > 0) {
            if (mLegend.getOrientation() == com.github.mikephil.charting.components.Legend.LegendOrientation.VERTICAL) {
                if (mLegend.getHorizontalAlignment() == com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.LEFT) left += legend;
                else if (mLegend.getHorizontalAlignment() == com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.RIGHT) right += legend;
            } else if (mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP) top += legend;
            else if (mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.BOTTOM) bottom += legend;
        }
        if (labelsOutside(mAxisLeft)) left += maxLabelWidth(mAxisLeft) + mAxisLeft.getXOffset() * 2;
        if (labelsOutside(mAxisRight)) right += maxLabelWidth(mAxisRight) + mAxisRight.getXOffset() * 2;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mAxisPaint.setTextSize(mXAxis.getTextSize());
            float h = Utils.calcTextHeight(mAxisPaint);
            double a = Math.toRadians(mXAxis.getLabelRotationAngle());
            float labelHeight = (float) (Math.abs(maxLabelWidth(mXAxis) * Math.sin(a)) + Math.abs(h * Math.cos(a))) + mXAxis.getYOffset();
            XAxis.XAxisPosition p = mXAxis.getPosition();
            if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED) bottom += labelHeight;
            if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED) top += labelHeight;
        }
        mViewPortHandler.restrainViewPort(Math.max(mMinOffset, left + mExtraLeftOffset), Math.max(mMinOffset, top + mExtraTopOffset),
                Math.max(mMinOffset, right + mExtraRightOffset), Math.max(mMinOffset, bottom + mExtraBottomOffset));
        prepareTransformers();
    }

    protected void prepareTransformers() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mLeftAxisTransformer.setInverted(mAxisLeft.isInverted());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mRightAxisTransformer.setInverted(mAxisRight.isInverted());
    }

    @Override
    protected void drawChart(Canvas c) {
        if (mDrawGridBackground) c.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        drawGrid(c);
        int save = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(c);
        if (valuesToHighlight()) mRenderer.drawHighlighted(c, mIndicesToHighlight);
        c.restoreToCount(save);
        mRenderer.drawExtras(c);
        if (mData.getEntryCount() < mMaxVisibleCount) mRenderer.drawValues(c);
        drawAxisLabels(c);
    }

    private void line(Canvas c, float x0, float y0, float x1, float y1, int color, float width) {
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mAxisPaint.setColor(color);
        mAxisPaint.setStrokeWidth(width);
        c.drawLine(x0, y0, x1, y1, mAxisPaint);
    }

    protected void drawGrid(Canvas c) {
        float l = mViewPortHandler.contentLeft(), r = mViewPortHandler.contentRight();
        float t = mViewPortHandler.contentTop(), b = mViewPortHandler.contentBottom();
        // Grid and axis lines here are always 1 dp wide. MPAndroidChart instead uses each axis's
        // own grid line width and axis line width settings.
        float w = Utils.convertDpToPixel(1f);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : mXAxis.mEntries) {
                float x = mLeftAxisTransformer.xPx(v);
                if (x >= l - 1 && x <= r + 1) line(c, x, t, x, b, mXAxis.getGridColor(), w);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            Transformer trans = getTransformer(axis.getAxisDependency());
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                for (float v : axis.mEntries) {
                    float y = trans.yPx(v);
                    if (y >= t - 1 && y <= b + 1) line(c, l, y, r, y, axis.getGridColor(), w);
                }
            }
            if (axis.isEnabled() && axis.isDrawZeroLineEnabled()) {
                float y = trans.yPx(0f);
                if (y >= t - 1 && y <= b + 1) line(c, l, y, r, y, axis.getZeroLineColor(), axis.getZeroLineWidth());
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            XAxis.XAxisPosition p = mXAxis.getPosition();
            if (p != XAxis.XAxisPosition.TOP && p != XAxis.XAxisPosition.TOP_INSIDE) line(c, l, b, r, b, mXAxis.getAxisLineColor(), w);
            if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.TOP_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED) line(c, l, t, r, t, mXAxis.getAxisLineColor(), w);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) line(c, l, t, l, b, mAxisLeft.getAxisLineColor(), w);
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) line(c, r, t, r, b, mAxisRight.getAxisLineColor(), w);
    }

    protected void drawAxisLabels(Canvas c) {
        mAxisPaint.setStyle(Paint.Style.FILL);
        float l = mViewPortHandler.contentLeft(), r = mViewPortHandler.contentRight();
        float t = mViewPortHandler.contentTop(), b = mViewPortHandler.contentBottom();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mAxisPaint.setTextSize(mXAxis.getTextSize());
            mAxisPaint.setColor(mXAxis.getTextColor());
            mAxisPaint.setTextAlign(Paint.Align.CENTER);
            float h = Utils.calcTextHeight(mAxisPaint);
            XAxis.XAxisPosition p = mXAxis.getPosition();
            // Only BOTTOM and BOTH_SIDED put the labels below the content. Every other position,
            // TOP_INSIDE and BOTTOM_INSIDE included, draws them above the top edge, and BOTH_SIDED
            // draws no top row. MPAndroidChart draws the inside positions within the content and
            // draws BOTH_SIDED labels on both edges.
            boolean bottom = p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED;
            float y = bottom ? b + mXAxis.getYOffset() + h - mAxisPaint.getFontMetrics().descent : t - mXAxis.getYOffset() - mAxisPaint.getFontMetrics().descent;
            for (float v : mXAxis.mEntries) {
                float x = mLeftAxisTransformer.xPx(v);
                if (x < l - 1 || x > r + 1) continue;
                String label = mXAxis.getFormattedLabel(v);
                if (label == null) continue;
                float half = mAxisPaint.measureText(label) / 2f;
                if (mXAxis.isAvoidFirstLastClippingEnabled()) x = Math.max(half, Math.min(getWidth() - half, x));
                if (mXAxis.getLabelRotationAngle() != 0f) {
                    int save = c.save();
                    c.rotate(mXAxis.getLabelRotationAngle(), x, y - h / 2f);
                    c.drawText(label, x, y, mAxisPaint);
                    c.restoreToCount(save);
                } else c.drawText(label, x, y, mAxisPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) continue;
            Transformer trans = getTransformer(axis.getAxisDependency());
            mAxisPaint.setTextSize(axis.getTextSize());
            mAxisPaint.setColor(axis.getTextColor());
            boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            mAxisPaint.setTextAlign(isLeft == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = isLeft ? (outside ? l - axis.getXOffset() : l + axis.getXOffset()) : (outside ? r + axis.getXOffset() : r - axis.getXOffset());
            float shift = Utils.calcTextHeight(mAxisPaint) / 2.5f + axis.getYOffset();
            for (float v : axis.mEntries) {
                float y = trans.yPx(v);
                if (y < t - 1 || y > b + 1) continue;
                c.drawText(axis.getFormattedLabel(v), x, y + shift, mAxisPaint);
            }
        }
    }

    /** The entry of the given data nearest to the touch in x (then in y), in a highlight-enabled set. */
    protected Highlight closestHighlight(ChartData<? extends IDataSet<? extends Entry>> data, int dataIndex, float x, float y) {
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        if (data == null) return null;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            if (!set.isHighlightEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            float[] pt = {x, y};
            trans.pixelsToValue(pt);
            Entry e = set.getEntryForXValue(pt[0]);
            if (e == null) continue;
            float px = trans.xPx(e.getX()), py = trans.yPx(e.getY());
            float dx = Math.abs(px - x), dy = Math.abs(py - y);
            if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                bestDx = dx;
                bestDy = dy;
                best = new Highlight(e.getX(), e.getY(), px, py, i);
                best.setDataIndex(dataIndex);
            }
        }
        return best;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Unlike MPAndroidChart's highlighter, there is no maximum highlight distance. A tap far
        // from every point still selects the nearest entry whenever getEntryForXValue finds one in
        // a highlight-enabled set.
        return closestHighlight(mData, -1, x, y);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public boolean isInverted(YAxis.AxisDependency axis) {
        return getAxis(axis).isInverted();
    }

    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleXEnabled && mScaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
    }

    /** The whole x range is always in view (no zoom), so there is nothing to move; redraws. */
    public void moveViewToX(float xValue) {
        invalidate();
    }
}
