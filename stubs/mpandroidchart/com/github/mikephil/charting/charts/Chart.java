// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the base chart view: holds data, parts and renderer, draws the no-data text, legend,
// description and marker, and turns taps (and drags) into highlights reported to the listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data, x axis, legend and renderer, and recomputes ranges and offsets on each onDraw
 * before the subclass draws. Down, move and up events become highlights that are reported to the
 * listener. Unlike MPAndroidChart, touch handling lives in this view itself, and legend items are
 * rebuilt from the data sets on each layout and draw rather than by a legend renderer.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    protected T mData;
    protected XAxis mXAxis;
    protected Legend mLegend;
    protected Description mDescription;
    protected IMarker mMarker;
    protected DataRenderer mRenderer;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset, mExtraLeftOffset;
    protected Paint mInfoPaint;
    protected Paint mLabelPaint;
    private String mNoDataText = "No chart data available.";
    private float mDownX, mDownY;
    private boolean mMoved;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        Utils.init(getContext());
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mLegend = new Legend();
        mDescription = new Description();
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** Works out the axis ranges from the data. */
    protected abstract void calcMinMax();

    /** Sets the content rectangle inside the chart. */
    protected abstract void calculateOffsets();

    /** Draws the data part of a chart that has data. */
    protected abstract void drawChart(Canvas canvas);

    /** The highlight for a touch at (x, y) in pixels, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        if (data != null) notifyDataSetChanged();
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData == null) return;
        if (mRenderer != null) mRenderer.initBuffers();
        calcMinMax();
        calculateOffsets();
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void clearValues() {
        if (mData != null) mData.clearValues();
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighLightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    /** In dp. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = Utils.convertDpToPixel(offset);
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = Utils.convertDpToPixel(left);
        mExtraTopOffset = Utils.convertDpToPixel(top);
        mExtraRightOffset = Utils.convertDpToPixel(right);
        mExtraBottomOffset = Utils.convertDpToPixel(bottom);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(DataRenderer renderer) {
        if (renderer != null) mRenderer = renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis, Easing.Linear);
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis, Easing.Linear);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        mAnimator.animateY(durationMillis, easing);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    /** Highlights the value (null clears) and, if asked, tells the listener what is now selected. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        if (high == null || mData == null) {
            mIndicesToHighlight = null;
        } else {
            e = mData.getEntryForHighlight(high);
            mIndicesToHighlight = e == null ? null : new Highlight[]{high};
        }
        if (callListener && mSelectionListener != null) {
            if (valuesToHighlight()) mSelectionListener.onValueSelected(e, high);
            else mSelectionListener.onNothingSelected();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        if (mData != null) notifyDataSetChanged();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        calcMinMax();
        calculateOffsets();
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    protected void drawDescription(Canvas c) {
        if (!mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText())) return;
        mLabelPaint.setTextSize(mDescription.getTextSize());
        mLabelPaint.setColor(mDescription.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mDescription.getText(), getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset(),
                getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset(), mLabelPaint);
    }

    protected void drawMarkers(Canvas c) {
        if (mMarker == null || !valuesToHighlight() || mData == null) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            // Markers are drawn whatever the animation phase. MPAndroidChart skips a highlighted
            // entry whose index lies beyond the part that the current x animation has revealed.
            if (e == null || !mViewPortHandler.isInBounds(h.getDrawX(), h.getDrawY())) continue;
            mMarker.refreshContent(e, h);
            mMarker.draw(c, h.getDrawX(), h.getDrawY());
        }
    }

    private static final class LegendItem {
        String label;
        int color;
        float formSize;
        float lineWidth;
    }

    private List<LegendItem> legendItems() {
        List<LegendItem> items = new ArrayList<>();
        if (mData == null) return items;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            // A non-pie set gives one legend item, coloured with the set's first colour.
            // MPAndroidChart gives a set with several colours one item per colour and labels only
            // the last of them.
            int n = mData instanceof PieData ? set.getEntryCount() : 1;
            for (int i = 0; i < n; i++) {
                LegendItem item = new LegendItem();
                Entry e = mData instanceof PieData ? set.getEntryForIndex(i) : null;
                item.label = e != null ? ((com.github.mikephil.charting.data.PieEntry) e).getLabel() : set.getLabel();
                item.color = set.getColor(i);
                item.formSize = Float.isNaN(set.getFormSize()) ? mLegend.getFormSize() : Utils.convertDpToPixel(set.getFormSize());
                item.lineWidth = Float.isNaN(set.getFormLineWidth()) ? Utils.convertDpToPixel(3f) : Utils.convertDpToPixel(set.getFormLineWidth());
                items.add(item);
            }
        }
        return items;
    }

    private float itemWidth(LegendItem item) {
        boolean form = mLegend.getForm() != Legend.LegendForm.NONE;
        float text = item.label == null ? 0 : mLabelPaint.measureText(item.label);
        return (form ? item.formSize + (text > 0 ? mLegend.getFormToTextSpace() : 0) : 0) + text;
    }

    /** Height (horizontal legend) or width (vertical legend) the legend takes outside the content. */
    protected float legendSpace() {
        // The space returned is not capped. MPAndroidChart limits the legend offset to its maximum
        // size percent of the chart's height or width.
        if (!mLegend.isEnabled() || mLegend.isDrawInsideEnabled() || mData == null) return 0;
        mLabelPaint.setTextSize(mLegend.getTextSize());
        List<LegendItem> items = legendItems();
        if (items.isEmpty()) return 0;
        float line = Utils.calcTextHeight(mLabelPaint);
        if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            float w = 0;
            for (LegendItem it : items) w = Math.max(w, itemWidth(it));
            return w + mLegend.getXOffset();
        }
        return rows(items).size() * line + mLegend.getYOffset();
    }

    private List<List<LegendItem>> rows(List<LegendItem> items) {
        List<List<LegendItem>> rows = new ArrayList<>();
        List<LegendItem> row = new ArrayList<>();
        float width = 0, max = getWidth() - 2 * mLegend.getXOffset();
        for (LegendItem it : items) {
            float w = itemWidth(it) + (row.isEmpty() ? 0 : mLegend.getXEntrySpace());
            if (mLegend.isWordWrapEnabled() && !row.isEmpty() && width + w > max) {
                rows.add(row);
                row = new ArrayList<>();
                width = 0;
                w = itemWidth(it);
            }
            row.add(it);
            width += w;
        }
        if (!row.isEmpty()) rows.add(row);
        return rows;
    }

    protected void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mData == null) return;
        mLabelPaint.setTextSize(mLegend.getTextSize());
        mLabelPaint.setColor(mLegend.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        List<LegendItem> items = legendItems();
        if (items.isEmpty()) return;
        float line = Utils.calcTextHeight(mLabelPaint);
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        List<List<LegendItem>> rows = new ArrayList<>();
        if (vertical) {
            for (LegendItem it : items) {
                List<LegendItem> r = new ArrayList<>();
                r.add(it);
                rows.add(r);
            }
        } else rows = rows(items);
        float height = rows.size() * line;
        float y;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                y = mLegend.getYOffset() + (mLegend.isDrawInsideEnabled() ? mViewPortHandler.contentTop() : 0);
                break;
            case CENTER:
                y = (getHeight() - height) / 2f;
                break;
            default:
                y = getHeight() - mLegend.getYOffset() - height - (mLegend.isDrawInsideEnabled() ? mViewPortHandler.offsetBottom() : 0);
        }
        Paint form = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (List<LegendItem> row : rows) {
            float rowWidth = 0;
            for (LegendItem it : row) rowWidth += itemWidth(it);
            rowWidth += (row.size() - 1) * mLegend.getXEntrySpace();
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case LEFT:
                    x = mLegend.getXOffset();
                    break;
                case CENTER:
                    x = (getWidth() - rowWidth) / 2f;
                    break;
                default:
                    x = getWidth() - mLegend.getXOffset() - rowWidth;
            }
            float mid = y + line / 2f;
            for (LegendItem it : row) {
                form.setColor(it.color);
                switch (mLegend.getForm()) {
                    case NONE:
                        break;
                    case EMPTY:
                        x += it.formSize + mLegend.getFormToTextSpace();
                        break;
                    case CIRCLE:
                        form.setStyle(Paint.Style.FILL);
                        c.drawCircle(x + it.formSize / 2f, mid, it.formSize / 2f, form);
                        x += it.formSize + mLegend.getFormToTextSpace();
                        break;
                    case LINE:
                        form.setStyle(Paint.Style.STROKE);
                        form.setStrokeWidth(it.lineWidth);
                        c.drawLine(x, mid, x + it.formSize, mid, form);
                        x += it.formSize + mLegend.getFormToTextSpace();
                        break;
                    default:
                        form.setStyle(Paint.Style.FILL);
                        c.drawRect(x, mid - it.formSize / 2f, x + it.formSize, mid + it.formSize / 2f, form);
                        x += it.formSize + mLegend.getFormToTextSpace();
                }
                if (it.label != null) {
                    c.drawText(it.label, x, mid + line / 2f - mLabelPaint.getFontMetrics().descent, mLabelPaint);
                    x += mLabelPaint.measureText(it.label);
                }
                x += mLegend.getXEntrySpace();
            }
            y += line;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - mDownX, y - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) mMoved = true;
                if (mMoved && mHighlightPerDragEnabled) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h != null && (!valuesToHighlight() || !h.equalTo(mIndicesToHighlight[0]))) highlightValue(h, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved && mHighLightPerTapEnabled) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h == null || (valuesToHighlight() && h.equalTo(mIndicesToHighlight[0]))) highlightValue(null, true);
                    else highlightValue(h, true);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
