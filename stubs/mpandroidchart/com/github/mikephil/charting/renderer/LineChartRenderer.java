// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: draws line series (straight, stepped or cubic), their fill, circles and highlight lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;
    protected Path cubicPath = new Path();
    protected Path cubicFillPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            // Sets are drawn without a visibility check, unlike the library, which skips hidden
            // sets.
            if (set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    /** Number of entries shown at the current x phase. */
    protected int visibleCount(ILineDataSet set) {
        return Math.min(set.getEntryCount(), (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX()));
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(null);
        LineDataSet.Mode mode = dataSet.getMode();
        // HORIZONTAL_BEZIER takes the same cubic curve as CUBIC_BEZIER here; the library builds it
        // with control points halfway between neighbours in x, at each neighbour's height.
        if (mode == LineDataSet.Mode.CUBIC_BEZIER || mode == LineDataSet.Mode.HORIZONTAL_BEZIER) drawCubicBezier(dataSet);
        else drawLinear(dataSet, mode == LineDataSet.Mode.STEPPED);
        int n = visibleCount(dataSet);
        if (n == 0) return;
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        if (dataSet.isDrawFilledEnabled()) {
            float fillY = dataSet.getFillFormatter() != null ? dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart) : 0f;
            cubicFillPath.reset();
            cubicFillPath.addPath(cubicPath);
            cubicFillPath.lineTo(trans.xPx(dataSet.getEntryForIndex(n - 1).getX()), trans.yPx(fillY));
            cubicFillPath.lineTo(trans.xPx(dataSet.getEntryForIndex(0).getX()), trans.yPx(fillY));
            cubicFillPath.close();
            drawFilledPath(c, cubicFillPath, dataSet);
        }
        // The whole line takes the set's first colour; in linear and stepped modes the library
        // strokes each segment in its own colour when the set has several.
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(cubicPath, mRenderPaint);
        if (dataSet.isDrawCirclesEnabled()) {
            for (int i = 0; i < n; i++) {
                Entry e = dataSet.getEntryForIndex(i);
                mCirclePaintInner.setColor(dataSet.getCircleColor(i));
                // Circles are drawn here in drawDataSet rather than in drawExtras as in the
                // library, and always solid, without the hole the library draws by default.
                c.drawCircle(trans.xPx(e.getX()), trans.yPx(e.getY() * mAnimator.getPhaseY()), dataSet.getCircleRadius(), mCirclePaintInner);
            }
        }
    }

    protected void drawFilledPath(Canvas c, Path path, ILineDataSet dataSet) {
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            int save = c.save();
            c.clipPath(path);
            drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                    (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
            drawable.draw(c);
            c.restoreToCount(save);
        } else {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor((dataSet.getFillAlpha() << 24) | (dataSet.getFillColor() & 0xffffff));
            c.drawPath(path, fill);
        }
    }

    /** Builds cubicPath through the entries with straight (or stepped) segments. */
    protected void drawLinear(ILineDataSet dataSet, boolean stepped) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        cubicPath.reset();
        int n = visibleCount(dataSet);
        for (int i = 0; i < n; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            float x = trans.xPx(e.getX()), y = trans.yPx(e.getY() * phaseY);
            if (i == 0) cubicPath.moveTo(x, y);
            else {
                if (stepped) cubicPath.lineTo(x, trans.yPx(dataSet.getEntryForIndex(i - 1).getY() * phaseY));
                cubicPath.lineTo(x, y);
            }
        }
    }

    /** Builds cubicPath as a smooth curve; the control points follow the neighbours, scaled by the cubic intensity. */
    protected void drawCubicBezier(ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        float intensity = dataSet.getCubicIntensity();
        cubicPath.reset();
        int n = visibleCount(dataSet);
        float[] xs = new float[n], ys = new float[n];
        for (int i = 0; i < n; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            xs[i] = trans.xPx(e.getX());
            ys[i] = trans.yPx(e.getY() * phaseY);
        }
        if (n > 0) cubicPath.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            int prev = Math.max(i - 2, 0), next = Math.min(i + 1, n - 1);
            float c1x = xs[i - 1] + (xs[i] - xs[prev]) * intensity, c1y = ys[i - 1] + (ys[i] - ys[prev]) * intensity;
            float c2x = xs[i] - (xs[next] - xs[i - 1]) * intensity, c2y = ys[i] - (ys[next] - ys[i - 1]) * intensity;
            cubicPath.cubicTo(c1x, c1y, c2x, c2y, xs[i], ys[i]);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int i = 0; i < visibleCount(set); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = trans.xPx(e.getX()), y = trans.yPx(e.getY() * mAnimator.getPhaseY());
                // Labels sit a fixed 5 dp above the point; the library offsets them by a multiple
                // of the circle radius.
                if (mViewPortHandler.isInBounds(x, y)) drawValue(c, set, e, x, y - Utils.convertDpToPixel(5f));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        if (data == null || indices == null) return;
        for (Highlight h : indices) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(h.getX());
            if (e == null) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float x = trans.xPx(e.getX()), y = trans.yPx(e.getY() * mAnimator.getPhaseY());
            h.setDraw(x, y);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            mHighlightPaint.setPathEffect(set.getDashPathEffectHighlight());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                Path p = new Path();
                p.moveTo(x, mViewPortHandler.contentTop());
                p.lineTo(x, mViewPortHandler.contentBottom());
                c.drawPath(p, mHighlightPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                Path p = new Path();
                p.moveTo(mViewPortHandler.contentLeft(), y);
                p.lineTo(mViewPortHandler.contentRight(), y);
                c.drawPath(p, mHighlightPaint);
            }
        }
    }
}
