/*
 * Draws bar chart data with rounded corners chosen by the sign of each value. drawData makes sure
 * there is one BarBuffer per data set before the library loop calls drawDataSet for each set.
 * drawDataSet draws optional shadows, fills the buffer with pixel rectangles, then hands off to
 * the plain path or the stacked path. A plain bar is rounded on its value side, while a stacked
 * bar is clipped as a whole to one rounded outline so its inner joins stay square. The radius
 * scales with bar width through getDynamicRound and is capped at half the bar height.
 */
package com.zallavia.main.ui.station.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zallavia.local.ui.electricinfo.view.RoundBarChartRenderer;

/**
 * 堆积柱状图圆角渲染器：
 * - 普通柱状图：正值只圆上侧、负值只圆下侧，零值保持直角。
 * - 堆积柱：整根柱子按外框裁剪成圆角，只有正值时圆上侧，只有负值时圆下侧，正负都有时上下都圆；
 *   全为零的堆积柱按直角绘制。
 */
public class RoundStackBarChartRenderer extends RoundBarChartRenderer {

    /**
     * Which ends of a rectangle get rounded corners. TOP and BOTTOM refer to the screen top and
     * bottom of the rectangle.
     */
    private enum BarCornerMode {
        NONE,
        TOP,
        BOTTOM,
        ALL
    }

    /**
     * Base radius that getDynamicRound scales by bar width.
     */
    private final float round;
    /**
     * Scratch objects reused for every bar so that drawing allocates no rectangle or path.
     * drawBarSegment and the stacked path both reset them before use, so they carry nothing from
     * one bar to the next.
     */
    private final RectF roundedRect = new RectF();
    private final Path roundedPath = new Path();

    public RoundStackBarChartRenderer(BarDataProvider chart, ChartAnimator animator,
                                      ViewPortHandler viewPortHandler, float round) {
        super(chart, animator, viewPortHandler, round);
        this.round = round;
    }

    @Override
    public void drawData(Canvas c) {
        // 绘制前按数据集数量重建缓冲区
        ensureBuffersReady(-1);
        super.drawData(c);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        // Draws nothing when there is no bar data or no buffer exists for this index.
        if (!ensureBuffersReady(index)) {
            return;
        }

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());
            float barWidth = mChart.getBarData().getBarWidth();
            float barWidthHalf = barWidth / 2f;
            // Limits shadows to the entries revealed by the x animation. For example, 10 entries
            // at phaseX 0.35 give ceil(3.5) = 4.
            int count = Math.min((int) Math.ceil(dataSet.getEntryCount() * phaseX), dataSet.getEntryCount());

            for (int i = 0; i < count; i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                mBarShadowRectBuffer.left = x - barWidthHalf;
                mBarShadowRectBuffer.right = x + barWidthHalf;
                trans.rectValueToPixel(mBarShadowRectBuffer);
                // Skips bars that lie wholly left of the viewport. It stops at the first bar
                // starting past the right edge, which relies on entries being ordered by x.
                if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right)) {
                    continue;
                }
                if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left)) {
                    break;
                }
                // The shadow spans the full content height whatever the value.
                mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();
                c.drawRect(mBarShadowRectBuffer, mShadowPaint);
            }
        }

        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        // feed writes four floats per bar, or per stack segment for stacked entries, as left, top,
        // right, bottom in value space. The next call converts them to pixels in place.
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        if (dataSet.isStacked()) {
            drawStackedDataSet(c, dataSet, buffer, drawBorder);
        } else {
            drawNormalDataSet(c, dataSet, buffer, drawBorder);
        }
    }

    private void drawNormalDataSet(Canvas c, IBarDataSet dataSet, BarBuffer buffer, boolean drawBorder) {
        // With a single color it is set once for all bars. Otherwise each bar takes the color at
        // its entry index j / 4.
        boolean singleColor = dataSet.getColors().size() == 1;
        if (singleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        for (int j = 0; j < buffer.size(); j += 4) {
            float left = buffer.buffer[j];
            float top = buffer.buffer[j + 1];
            float right = buffer.buffer[j + 2];
            float bottom = buffer.buffer[j + 3];

            if (!mViewPortHandler.isInBoundsLeft(right)) {
                continue;
            }
            if (!mViewPortHandler.isInBoundsRight(left)) {
                break;
            }

            if (!singleColor) {
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // The shader is set or cleared before every bar, so a gradient from one bar cannot
            // carry over to a solid-color bar.
            applyGradient(dataSet, j, left, top, right, bottom);
            BarEntry entry = dataSet.getEntryForIndex(j / 4);
            // The sign of y, not the pixel position, decides which side is rounded. A zero value
            // keeps square corners.
            BarCornerMode mode = entry.getY() > 0f
                    ? BarCornerMode.TOP
                    : (entry.getY() < 0f ? BarCornerMode.BOTTOM : BarCornerMode.NONE);

            drawBarSegment(c, left, top, right, bottom, mode, mRenderPaint);

            if (drawBorder) {
                // The border is drawn with the same shape as the fill, so it follows the rounded
                // corners.
                drawBarSegment(c, left, top, right, bottom, mode, mBarBorderPaint);
            }
        }
    }

    private void drawStackedDataSet(Canvas c, IBarDataSet dataSet, BarBuffer buffer, boolean drawBorder) {
        // j is the float offset into the buffer. It advances by four per rectangle consumed, which
        // keeps it aligned with entry i.
        int j = 0;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            BarEntry entry = dataSet.getEntryForIndex(i);
            float[] vals = entry.getYVals();

            // An entry without stack values takes exactly one rectangle in the buffer.
            if (vals == null || vals.length == 0) {
                int nextBarDataOffset = j + 3;
                // Stops once the buffer holds too few floats for this rectangle.
                if (nextBarDataOffset >= buffer.size()) {
                    break;
                }

                float left = buffer.buffer[j];
                float top = buffer.buffer[j + 1];
                float right = buffer.buffer[j + 2];
                float bottom = buffer.buffer[nextBarDataOffset];

                if (mViewPortHandler.isInBoundsLeft(right) && mViewPortHandler.isInBoundsRight(left)) {
                    mRenderPaint.setShader(null);
                    mRenderPaint.setColor(dataSet.getColor(i));
                    // Zero counts as TOP here. A zero value has zero height, however, so
                    // drawBarSegment draws nothing for it.
                    BarCornerMode mode = entry.getY() >= 0f ? BarCornerMode.TOP : BarCornerMode.BOTTOM;
                    drawBarSegment(c, left, top, right, bottom, mode, mRenderPaint);
                    if (drawBorder) {
                        drawBarSegment(c, left, top, right, bottom, mode, mBarBorderPaint);
                    }
                }
                j += 4;
            } else {
                // Each stack value has its own rectangle. For example, vals {3, -2} at j 8 use
                // floats 8 to 15, and the next entry starts at 16.
                int segmentCount = vals.length;
                int nextBarDataOffset = j + segmentCount * 4;
                if (nextBarDataOffset - 1 >= buffer.size()) {
                    break;
                }

                // These accumulate the union of all segment rectangles, which becomes the outline
                // that is rounded and clipped to.
                float overallLeft = Float.MAX_VALUE;
                float overallRight = -Float.MAX_VALUE;
                float overallTop = Float.MAX_VALUE;
                float overallBottom = -Float.MAX_VALUE;
                boolean hasPositive = false;
                boolean hasNegative = false;

                for (int k = 0; k < segmentCount; k++) {
                    int offset = j + k * 4;
                    float left = buffer.buffer[offset];
                    float top = buffer.buffer[offset + 1];
                    float right = buffer.buffer[offset + 2];
                    float bottom = buffer.buffer[offset + 3];
                    overallLeft = Math.min(overallLeft, left);
                    overallRight = Math.max(overallRight, right);
                    overallTop = Math.min(overallTop, top);
                    overallBottom = Math.max(overallBottom, bottom);
                    if (vals[k] > 0f) {
                        hasPositive = true;
                    }
                    if (vals[k] < 0f) {
                        hasNegative = true;
                    }
                }

                // Visibility is tested on the whole stack, so a partly visible stack still keeps
                // its rounded outline.
                if (!mViewPortHandler.isInBoundsLeft(overallRight)) {
                    j = nextBarDataOffset;
                    continue;
                }
                if (!mViewPortHandler.isInBoundsRight(overallLeft)) {
                    break;
                }

                // Capping at half the total height stops the top and bottom corners from
                // overlapping. For example, round 8 and width 40 give 8, but a stack 10 px tall
                // caps the radius at 5.
                float totalHeight = Math.abs(overallBottom - overallTop);
                float radiusLimit = totalHeight / 2f;
                float radius = Math.min(getDynamicRound(overallRight - overallLeft), radiusLimit);

                // When every segment is zero, plain rectangles are drawn without clipping.
                // Returning at the first segment past the right edge ends drawing of the whole
                // data set, not just this entry.
                if (!hasPositive && !hasNegative) {
                    for (int k = 0; k < segmentCount; k++) {
                        int offset = j + k * 4;
                        float left = buffer.buffer[offset];
                        float top = buffer.buffer[offset + 1];
                        float right = buffer.buffer[offset + 2];
                        float bottom = buffer.buffer[offset + 3];

                        if (!mViewPortHandler.isInBoundsLeft(right)) {
                            continue;
                        }
                        if (!mViewPortHandler.isInBoundsRight(left)) {
                            return;
                        }

                        mRenderPaint.setShader(null);
                        // Order of choice: the single gradient, then the per-segment gradient at
                        // index k, then the plain color at index k.
                        if (dataSet.getGradientColor() != null) {
                            GradientColor gradientColor = dataSet.getGradientColor();
                            mRenderPaint.setShader(new LinearGradient(left, bottom, left, top,
                                    gradientColor.getStartColor(),
                                    gradientColor.getEndColor(),
                                    Shader.TileMode.MIRROR));
                        } else if (dataSet.getGradientColors() != null) {
                            GradientColor gradientColor = dataSet.getGradientColor(k);
                            mRenderPaint.setShader(new LinearGradient(left, bottom, left, top,
                                    gradientColor.getStartColor(),
                                    gradientColor.getEndColor(),
                                    Shader.TileMode.MIRROR));
                        } else {
                            mRenderPaint.setColor(dataSet.getColor(k));
                        }

                        c.drawRect(left, top, right, bottom, mRenderPaint);
                        if (drawBorder) {
                            c.drawRect(left, top, right, bottom, mBarBorderPaint);
                        }
                    }

                    j = nextBarDataOffset;
                    continue;
                }

                // Only positive values round the top, only negative values round the bottom, and
                // mixed signs round both.
                float topRadius = hasPositive && hasNegative ? radius : (hasPositive ? radius : 0f);
                float bottomRadius = hasPositive && hasNegative ? radius : (hasPositive ? 0f : radius);
                // Path.addRoundRect takes x and y radius pairs in the order top-left, top-right,
                // bottom-right, bottom-left.
                float[] radii = new float[]{
                        topRadius, topRadius,
                        topRadius, topRadius,
                        bottomRadius, bottomRadius,
                        bottomRadius, bottomRadius
                };

                roundedRect.set(overallLeft, overallTop, overallRight, overallBottom);
                roundedPath.reset();
                roundedPath.addRoundRect(roundedRect, radii, Path.Direction.CW);

                // Saving lets restoreToCount remove the clip before the border and before the next
                // bar.
                int saveCount = c.save();
                c.clipPath(roundedPath);

                for (int k = 0; k < segmentCount; k++) {
                    int offset = j + k * 4;
                    float left = buffer.buffer[offset];
                    float top = buffer.buffer[offset + 1];
                    float right = buffer.buffer[offset + 2];
                    float bottom = buffer.buffer[offset + 3];

                    if (!mViewPortHandler.isInBoundsLeft(right)) {
                        continue;
                    }
                    if (!mViewPortHandler.isInBoundsRight(left)) {
                        break;
                    }

                    mRenderPaint.setShader(null);
                    if (dataSet.getGradientColor() != null) {
                        GradientColor gradientColor = dataSet.getGradientColor();
                        // The single gradient spans the whole stack's height, so the segments show
                        // one continuous gradient instead of each restarting.
                        mRenderPaint.setShader(new LinearGradient(overallLeft, overallBottom, overallLeft, overallTop,
                                gradientColor.getStartColor(),
                                gradientColor.getEndColor(),
                                Shader.TileMode.MIRROR));
                    } else if (dataSet.getGradientColors() != null) {
                        GradientColor gradientColor = dataSet.getGradientColor(k);
                        mRenderPaint.setShader(new LinearGradient(left, bottom, left, top,
                                gradientColor.getStartColor(),
                                gradientColor.getEndColor(),
                                Shader.TileMode.MIRROR));
                    } else {
                        mRenderPaint.setColor(dataSet.getColor(k));
                    }

                    // Segments are drawn as square rectangles. Only the clip rounds the outer
                    // corners, so the joins between segments stay square.
                    c.drawRect(left, top, right, bottom, mRenderPaint);
                }

                c.restoreToCount(saveCount);

                // The border is drawn after the clip is removed so the stroke is not cut at the
                // outline. Only the outer outline gets a border, not each segment. The border
                // paint's style is set to STROKE here first.
                if (drawBorder) {
                    mBarBorderPaint.setStyle(Paint.Style.STROKE);
                    c.drawPath(roundedPath, mBarBorderPaint);
                }

                j = nextBarDataOffset;
            }
        }
    }

    private void applyGradient(IBarDataSet dataSet, int bufferStartIndex,
                               float left, float top, float right, float bottom) {
        if (dataSet.getGradientColor() != null) {
            GradientColor gradientColor = dataSet.getGradientColor();
            mRenderPaint.setShader(new LinearGradient(left, bottom, left, top,
                    gradientColor.getStartColor(),
                    gradientColor.getEndColor(),
                    Shader.TileMode.MIRROR));
        } else if (dataSet.getGradientColors() != null) {
            // bufferStartIndex / 4 is the bar index, which picks the gradient of the entry whose
            // rectangle starts at that offset.
            GradientColor gradientColor = dataSet.getGradientColor(bufferStartIndex / 4);
            mRenderPaint.setShader(new LinearGradient(left, bottom, left, top,
                    gradientColor.getStartColor(),
                    gradientColor.getEndColor(),
                    Shader.TileMode.MIRROR));
        } else {
            mRenderPaint.setShader(null);
        }
    }

    private void drawBarSegment(Canvas canvas, float left, float top, float right, float bottom,
                                BarCornerMode mode, Paint paint) {
        // A rectangle with zero width or zero height has nothing to draw.
        if (left == right || top == bottom) {
            return;
        }

        // For example, width 40 px with round 8 gives 8, and a height of 10 then caps it at 5.
        float radius = getDynamicRound(right - left);
        float height = Math.abs(bottom - top);
        radius = Math.min(radius, height / 2f);

        // NONE, or a radius that works out to zero or less, falls back to a square rectangle.
        if (mode == BarCornerMode.NONE || radius <= 0f) {
            canvas.drawRect(left, top, right, bottom, paint);
            return;
        }

        // ALL rounds all four corners with one radius.
        if (mode == BarCornerMode.ALL) {
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
            return;
        }

        float[] radii = mode == BarCornerMode.TOP
                ? new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f}
                : new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius};

        roundedRect.set(left, top, right, bottom);
        roundedPath.reset();
        roundedPath.addRoundRect(roundedRect, radii, Path.Direction.CW);
        canvas.drawPath(roundedPath, paint);
    }

    /**
     * Scales the base radius by width against a reference width picked by width band. With round
     * 8: width 10 gives 8*10/30 ≈ 2.67, width 50 gives 10, and width 100 gives 16. A width of zero
     * or less returns a fixed 4.
     */
    private float getDynamicRound(float width) {
        if (width <= 0f) {
            return 4f;
        }
        int baseWidth;
        if (width < 20f) {
            baseWidth = 30;
        } else if (width > 70f) {
            baseWidth = 50;
        } else {
            baseWidth = 40;
        }
        return round * width / baseWidth;
    }

    /**
     * Rebuilds buffers through the inherited initBuffers when the array is missing or its length
     * differs from the data set count. Returns false when there is no data, when the buffer array
     * is empty, or when currentIndex is beyond the buffers. A negative index only checks that
     * buffers exist.
     */
    private boolean ensureBuffersReady(int currentIndex) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return false;
        }

        int dataSetCount = barData.getDataSetCount();
        if (mBarBuffers == null || mBarBuffers.length != dataSetCount) {
            initBuffers();
        }

        return mBarBuffers != null
                && mBarBuffers.length != 0
                && (currentIndex < 0 || currentIndex < mBarBuffers.length);
    }
}
