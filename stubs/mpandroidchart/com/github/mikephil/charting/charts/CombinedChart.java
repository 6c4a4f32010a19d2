// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a chart drawing bars and lines together, in a settable order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;

import java.util.List;

/**
 * This stub's CombinedChart provides only bar and line data, while the library's also implements
 * the bubble, candle and scatter data providers; DrawOrder still lists all five kinds.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> implements BarDataProvider, LineDataProvider {
    public enum DrawOrder {BAR, BUBBLE, LINE, CANDLE, SCATTER}

    private DrawOrder[] mDrawOrder = {DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER};
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public void setData(CombinedData data) {
        mData = data;
        if (mRenderer instanceof CombinedChartRenderer) ((CombinedChartRenderer) mRenderer).createRenderers();
        super.setData(data);
    }

    @Override
    protected void calcMinMax() {
        float half = mData.getBarData() != null ? mData.getBarData().getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        Highlight best = null;
        List<ChartData<?>> all = (List) mData.getAllData();
        for (int k = 0; k < all.size(); k++) {
            Highlight h = closestHighlight(all.get(k), k, x, y);
            if (h != null && (best == null || Math.abs(h.getXPx() - x) < Math.abs(best.getXPx() - x))) best = h;
        }
        return best;
    }

    public DrawOrder[] getDrawOrder() {
        return mDrawOrder;
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) mDrawOrder = order;
    }

    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }
}
