/*
 * Shows a chart popup for the highlighted x position, listing up to eight data series as rows
 * under a header that holds the point's time. Each row has a colored swatch, a label and a value
 * with its unit. setData stores the series lists, one inner list per series indexed by x, and
 * shows one row per series. refreshContent then runs on every highlight: it reads the time from
 * the entry's ChartDataBean payload, turns the entry's x into an index and fills each visible row
 * from the matching element of its series. Values go through formatValueWithUnit, which appends
 * the current unit, and getOffset places the popup above the touched point.
 */
package com.zallavia.main.ui.station.chart;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.flyco.roundview.RoundLinearLayout;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.hjq.demo.R;
import com.hjq.shape.view.ShapeView;
import com.zallavia.main.ui.station.bean.ChartDataBean;

import java.util.ArrayList;

/**
 * The chart calls refreshContent with the highlighted entry before drawing the marker, then shifts
 * the drawn view by getOffset. Visibility and text set on the rows persist between calls, so each
 * call changes only what its chosen branch touches.
 */
public class ChartMarkerWithMultDataView extends MarkerView {

    /**
     * Value cells of rows one to eight. Row k shows the element at the current index of series
     * k-1, as text built by formatValueWithUnit.
     */
    private final TextView tvContent1;
    private final TextView tvContent2;
    private final TextView tvContent3;
    private final TextView tvContent4;
    private final TextView tvContent5;
    private final TextView tvContent6;
    private final TextView tvContent7;
    private final TextView tvContent8;
    /**
     * Root of the popup. refreshContent hides it when the entry's ChartDataBean carries an empty
     * time and shows it otherwise.
     */
    private RoundLinearLayout rl_mark;
    /**
     * Row containers, one per series slot. A series count n makes rows 1 to n VISIBLE and the rest
     * GONE. Counts above eight match no branch, so the rows keep their earlier state.
     */
    private LinearLayout LL1, LL2, LL3, LL4, LL5, LL6, LL7, LL8;
    /**
     * Swatches whose solid fill is rebuilt on every refresh from the color resource of the row's
     * bean.
     */
    private ShapeView vRound1, vRound2, vRound3, vRound4, vRound5, vRound6, vRound7, vRound8;
    /**
     * Row labels. The constructor gives all eight the same note, and each refresh replaces the
     * label of every shown row with that bean's note.
     */
    private TextView tvNote1, tvNote2, tvNote3, tvNote4, tvNote5, tvNote6, tvNote7, tvNote8;
    /**
     * Header text, set to the highlighted bean's time.
     */
    private AppCompatTextView tvTotal;
    /**
     * Suffix appended to every value. The two-argument constructor makes it kW, and a null or
     * empty unit means values are shown bare.
     */
    private String unit;
    private String xUnit = "";
    private boolean custom = false;
    /**
     * Series to display: the outer index picks the series and its row, and the inner index is the
     * x position. setData stores it and refreshContent reads it. It stays null until setData runs,
     * and until then refreshContent leaves the rows untouched.
     */
    private ArrayList<ArrayList<ChartDataBean>> dataList;
    private boolean showX = false;


    /**
     * Defaults the unit to kW, so a value of 12.5 shows as 12.5kW.
     */
    public ChartMarkerWithMultDataView(Context context, String note) {
        this(context, note, "kW");
    }

    /**
     * Inflates the round marker layout through MarkerView, then looks up every child by id. Each
     * id must exist in that layout, because the later calls on these fields are made without null
     * checks.
     */
    public ChartMarkerWithMultDataView(Context context, String note, String unit) {
        super(context, R.layout.custom_marker_view_round);

        this.unit = unit;
        rl_mark = findViewById(R.id.rl_mark);
        LL1 = findViewById(R.id.ll_mark_view_1);
        LL2 = findViewById(R.id.ll_mark_view_2);
        LL3 = findViewById(R.id.ll_mark_view_3);
        LL4 = findViewById(R.id.ll_mark_view_4);
        LL5 = findViewById(R.id.ll_mark_view_5);
        LL6 = findViewById(R.id.ll_mark_view_6);
        LL7 = findViewById(R.id.ll_mark_view_7);
        LL8 = findViewById(R.id.ll_mark_view_8);
        tvContent1 = findViewById(R.id.tvContent_1);
        tvContent2 = findViewById(R.id.tvContent_2);
        tvContent3 = findViewById(R.id.tvContent_3);
        tvContent4 = findViewById(R.id.tvContent_4);
        tvContent5 = findViewById(R.id.tvContent_5);
        tvContent6 = findViewById(R.id.tvContent_6);
        tvContent7 = findViewById(R.id.tvContent_7);
        tvContent8 = findViewById(R.id.tvContent_8);
        vRound1 = findViewById(R.id.v_mark_view_1);
        vRound2 = findViewById(R.id.v_mark_view_2);
        vRound3 = findViewById(R.id.v_mark_view_3);
        vRound4 = findViewById(R.id.v_mark_view_4);
        vRound5 = findViewById(R.id.v_mark_view_5);
        vRound6 = findViewById(R.id.v_mark_view_6);
        vRound7 = findViewById(R.id.v_mark_view_7);
        vRound8 = findViewById(R.id.v_mark_view_8);
        tvNote1 = findViewById(R.id.tv_mark_note_1);
        tvNote2 = findViewById(R.id.tv_mark_note_2);
        tvNote3 = findViewById(R.id.tv_mark_note_3);
        tvNote4 = findViewById(R.id.tv_mark_note_4);
        tvNote5 = findViewById(R.id.tv_mark_note_5);
        tvNote6 = findViewById(R.id.tv_mark_note_6);
        tvNote7 = findViewById(R.id.tv_mark_note_7);
        tvNote8 = findViewById(R.id.tv_mark_note_8);
        tvTotal = findViewById(R.id.tv_mark_note_total);
        // Seeds every label with the same note, so the rows show it until a refresh supplies
        // per-series notes from the beans.
        tvNote1.setText(note);
        tvNote2.setText(note);
        tvNote3.setText(note);
        tvNote4.setText(note);
        tvNote5.setText(note);
        tvNote6.setText(note);
        tvNote7.setText(note);
        tvNote8.setText(note);
    }

    public void setShowX(boolean showX) {
        this.showX = showX;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        try {
            // Popup visibility depends only on whether the time is empty. A payload of another
            // type leaves the visibility as the previous highlight set it.
            if (e.getData() instanceof ChartDataBean) {
                if (TextUtils.isEmpty(((ChartDataBean) e.getData()).getTime())) {
                    rl_mark.setVisibility(GONE);
                } else {
                    rl_mark.setVisibility(VISIBLE);
                }
            }
            // Candle entries skip both the header text and the row filling; only the visibility
            // check above applies to them.
            if (!(e instanceof CandleEntry)) {

                Object data = e.getData();
                if (data instanceof ChartDataBean) {
                    ChartDataBean chartDataBean = (ChartDataBean) e.getData();
                    // The time is shown as it is, even when empty; in that case the popup was
                    // already hidden above.
                    tvTotal.setText(chartDataBean.getTime());

                }
                // The entry's x doubles as the index into every series list. An x of 3.7 truncates
                // to 3, and 0 or any negative x gives 0. Every inner list needs more than index
                // elements. A shorter list throws IndexOutOfBoundsException, which the catch below
                // absorbs, so rows already filled in this call show new values and the remaining
                // rows keep the old ones.
                int index = 0;
                if (e.getX() > 0) {
                    index = (int) e.getX();
                }

                // Nothing is filled for a null or empty list. Each branch sets row visibility for
                // its count, as setData does, then fills rows 1 to n from series 0 to n-1 at the
                // same index.
                if (null != dataList && dataList.size() > 0) {
                    int size = dataList.size();
                    // With three series, for example, rows one to three are shown, and row two
                    // gets dataList.get(1).get(index).
                    if (size == 1) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(GONE);
                        LL3.setVisibility(GONE);
                        LL4.setVisibility(GONE);
                        LL5.setVisibility(GONE);
                        LL6.setVisibility(GONE);
                        LL7.setVisibility(GONE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        // Resources.getColor takes a resource id, so the bean's color must name a
                        // color resource; an unknown id throws Resources.NotFoundException, which
                        // the catch below handles. intoBackground applies the rebuilt fill as the
                        // swatch's background.
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                    } else if (size == 2) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(GONE);
                        LL4.setVisibility(GONE);
                        LL5.setVisibility(GONE);
                        LL6.setVisibility(GONE);
                        LL7.setVisibility(GONE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();

                    } else if (size == 3) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(VISIBLE);
                        LL4.setVisibility(GONE);
                        LL5.setVisibility(GONE);
                        LL6.setVisibility(GONE);
                        LL7.setVisibility(GONE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        ChartDataBean dataBean3 = dataList.get(2).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();
                        tvNote3.setText(dataBean3.getNote());
                        tvContent3.setText(formatValueWithUnit(dataBean3.getValue()));
                        vRound3.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean3.getColor())).intoBackground();

                    } else if (size == 4) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(VISIBLE);
                        LL4.setVisibility(VISIBLE);
                        LL5.setVisibility(GONE);
                        LL6.setVisibility(GONE);
                        LL7.setVisibility(GONE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        ChartDataBean dataBean3 = dataList.get(2).get(index);
                        ChartDataBean dataBean4 = dataList.get(3).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();
                        tvNote3.setText(dataBean3.getNote());
                        tvContent3.setText(formatValueWithUnit(dataBean3.getValue()));
                        vRound3.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean3.getColor())).intoBackground();
                        tvNote4.setText(dataBean4.getNote());
                        tvContent4.setText(formatValueWithUnit(dataBean4.getValue()));
                        vRound4.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean4.getColor())).intoBackground();
                    } else if (size == 5) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(VISIBLE);
                        LL4.setVisibility(VISIBLE);
                        LL5.setVisibility(VISIBLE);
                        LL6.setVisibility(GONE);
                        LL7.setVisibility(GONE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        ChartDataBean dataBean3 = dataList.get(2).get(index);
                        ChartDataBean dataBean4 = dataList.get(3).get(index);
                        ChartDataBean dataBean5 = dataList.get(4).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();
                        tvNote3.setText(dataBean3.getNote());
                        tvContent3.setText(formatValueWithUnit(dataBean3.getValue()));
                        vRound3.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean3.getColor())).intoBackground();
                        tvNote4.setText(dataBean4.getNote());
                        tvContent4.setText(formatValueWithUnit(dataBean4.getValue()));
                        vRound4.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean4.getColor())).intoBackground();
                        tvNote5.setText(dataBean5.getNote());
                        tvContent5.setText(formatValueWithUnit(dataBean5.getValue()));
                        vRound5.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean5.getColor())).intoBackground();

                    } else if (size == 6) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(VISIBLE);
                        LL4.setVisibility(VISIBLE);
                        LL5.setVisibility(VISIBLE);
                        LL6.setVisibility(VISIBLE);
                        LL7.setVisibility(GONE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        ChartDataBean dataBean3 = dataList.get(2).get(index);
                        ChartDataBean dataBean4 = dataList.get(3).get(index);
                        ChartDataBean dataBean5 = dataList.get(4).get(index);
                        ChartDataBean dataBean6 = dataList.get(5).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();
                        tvNote3.setText(dataBean3.getNote());
                        tvContent3.setText(formatValueWithUnit(dataBean3.getValue()));
                        vRound3.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean3.getColor())).intoBackground();
                        tvNote4.setText(dataBean4.getNote());
                        tvContent4.setText(formatValueWithUnit(dataBean4.getValue()));
                        vRound4.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean4.getColor())).intoBackground();
                        tvNote5.setText(dataBean5.getNote());
                        tvContent5.setText(formatValueWithUnit(dataBean5.getValue()));
                        vRound5.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean5.getColor())).intoBackground();
                        tvNote6.setText(dataBean6.getNote());
                        tvContent6.setText(formatValueWithUnit(dataBean6.getValue()));
                        vRound6.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean6.getColor())).intoBackground();

                    } else if (size == 7) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(VISIBLE);
                        LL4.setVisibility(VISIBLE);
                        LL5.setVisibility(VISIBLE);
                        LL6.setVisibility(VISIBLE);
                        LL7.setVisibility(VISIBLE);
                        LL8.setVisibility(GONE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        ChartDataBean dataBean3 = dataList.get(2).get(index);
                        ChartDataBean dataBean4 = dataList.get(3).get(index);
                        ChartDataBean dataBean5 = dataList.get(4).get(index);
                        ChartDataBean dataBean6 = dataList.get(5).get(index);
                        ChartDataBean dataBean7 = dataList.get(6).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();
                        tvNote3.setText(dataBean3.getNote());
                        tvContent3.setText(formatValueWithUnit(dataBean3.getValue()));
                        vRound3.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean3.getColor())).intoBackground();
                        tvNote4.setText(dataBean4.getNote());
                        tvContent4.setText(formatValueWithUnit(dataBean4.getValue()));
                        vRound4.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean4.getColor())).intoBackground();
                        tvNote5.setText(dataBean5.getNote());
                        tvContent5.setText(formatValueWithUnit(dataBean5.getValue()));
                        vRound5.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean5.getColor())).intoBackground();
                        tvNote6.setText(dataBean6.getNote());
                        tvContent6.setText(formatValueWithUnit(dataBean6.getValue()));
                        vRound6.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean6.getColor())).intoBackground();
                        tvNote7.setText(dataBean7.getNote());
                        tvContent7.setText(formatValueWithUnit(dataBean7.getValue()));
                        vRound7.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean7.getColor())).intoBackground();

                    } else if (size == 8) {
                        LL1.setVisibility(VISIBLE);
                        LL2.setVisibility(VISIBLE);
                        LL3.setVisibility(VISIBLE);
                        LL4.setVisibility(VISIBLE);
                        LL5.setVisibility(VISIBLE);
                        LL6.setVisibility(VISIBLE);
                        LL7.setVisibility(VISIBLE);
                        LL8.setVisibility(VISIBLE);
                        ChartDataBean dataBean1 = dataList.get(0).get(index);
                        ChartDataBean dataBean2 = dataList.get(1).get(index);
                        ChartDataBean dataBean3 = dataList.get(2).get(index);
                        ChartDataBean dataBean4 = dataList.get(3).get(index);
                        ChartDataBean dataBean5 = dataList.get(4).get(index);
                        ChartDataBean dataBean6 = dataList.get(5).get(index);
                        ChartDataBean dataBean7 = dataList.get(6).get(index);
                        ChartDataBean dataBean8 = dataList.get(7).get(index);
                        tvNote1.setText(dataBean1.getNote());
                        tvContent1.setText(formatValueWithUnit(dataBean1.getValue()));
                        vRound1.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean1.getColor())).intoBackground();
                        tvNote2.setText(dataBean2.getNote());
                        tvContent2.setText(formatValueWithUnit(dataBean2.getValue()));
                        vRound2.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean2.getColor())).intoBackground();
                        tvNote3.setText(dataBean3.getNote());
                        tvContent3.setText(formatValueWithUnit(dataBean3.getValue()));
                        vRound3.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean3.getColor())).intoBackground();
                        tvNote4.setText(dataBean4.getNote());
                        tvContent4.setText(formatValueWithUnit(dataBean4.getValue()));
                        vRound4.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean4.getColor())).intoBackground();
                        tvNote5.setText(dataBean5.getNote());
                        tvContent5.setText(formatValueWithUnit(dataBean5.getValue()));
                        vRound5.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean5.getColor())).intoBackground();
                        tvNote6.setText(dataBean6.getNote());
                        tvContent6.setText(formatValueWithUnit(dataBean6.getValue()));
                        vRound6.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean6.getColor())).intoBackground();
                        tvNote7.setText(dataBean7.getNote());
                        tvContent7.setText(formatValueWithUnit(dataBean7.getValue()));
                        vRound7.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean7.getColor())).intoBackground();
                        tvNote8.setText(dataBean8.getNote());
                        tvContent8.setText(formatValueWithUnit(dataBean8.getValue()));
                        vRound8.getShapeDrawableBuilder().setSolidColor(getContext().getResources().getColor(dataBean8.getColor())).intoBackground();
                    }
                }


            }
        } catch (Exception exception) {
            // Any failure while reading beans or setting views is only logged. The marker is then
            // still measured and drawn with partly updated content.
            exception.printStackTrace();
        }
        // MarkerView's own refresh measures and lays out the view. It must run after the texts and
        // visibilities change, so that the new content's size sets the popup size.
        super.refreshContent(e, highlight);
    }

    /**
     * 格式化数值和单位
     *
     * @param value 原始数值
     * @return 格式化后的字符串
     */
    private String formatValueWithUnit(String value) {
        // A null value becomes an empty string, so with unit kW the result is just kW.
        if (value == null) {
            value = "";
        }
        // No separator is inserted: 230 with unit V gives 230V.
        if (TextUtils.isEmpty(unit)) {
            return value;
        }
        return value + unit;
    }

    /**
     * Takes effect on the next refreshContent, because values are formatted only there.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setxUnit(String xUnit) {
        this.xUnit = xUnit;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    @Override
    public MPPointF getOffset() {
        // A positive x shifts the drawn marker right and a negative y lifts it. A popup 160 by 80
        // pixels gets the offset (20, -80), so its bottom edge sits at the touched point and its
        // left edge 20 pixels to the right of it.
        return new MPPointF(getWidth() / 8.0f, -getHeight());
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Stores the series and shows one row per series before the first refresh. lists must not be
     * null, since its size is read directly. An empty list is stored but leaves row visibility
     * unchanged, and refreshContent then skips filling.
     */
    public void setData(ArrayList<ArrayList<ChartDataBean>> lists) {
        this.dataList = lists;
        int size = lists.size();
        if (size == 0) {
            return;
        }

        // Row visibility here matches the branch refreshContent picks for the same count, so the
        // popup's row count holds steady between the two calls. Counts above eight change nothing.
        if (size == 1) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(GONE);
            LL3.setVisibility(GONE);
            LL4.setVisibility(GONE);
            LL5.setVisibility(GONE);
            LL6.setVisibility(GONE);
            LL7.setVisibility(GONE);
            LL8.setVisibility(GONE);

        } else if (size == 2) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(GONE);
            LL4.setVisibility(GONE);
            LL5.setVisibility(GONE);
            LL6.setVisibility(GONE);
            LL7.setVisibility(GONE);
            LL8.setVisibility(GONE);
        } else if (size == 3) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(VISIBLE);
            LL4.setVisibility(GONE);
            LL5.setVisibility(GONE);
            LL6.setVisibility(GONE);
            LL7.setVisibility(GONE);
            LL8.setVisibility(GONE);
        } else if (size == 4) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(VISIBLE);
            LL4.setVisibility(VISIBLE);
            LL5.setVisibility(GONE);
            LL6.setVisibility(GONE);
            LL7.setVisibility(GONE);
            LL8.setVisibility(GONE);
        } else if (size == 5) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(VISIBLE);
            LL4.setVisibility(VISIBLE);
            LL5.setVisibility(VISIBLE);
            LL6.setVisibility(GONE);
            LL7.setVisibility(GONE);
            LL8.setVisibility(GONE);
        } else if (size == 6) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(VISIBLE);
            LL4.setVisibility(VISIBLE);
            LL5.setVisibility(VISIBLE);
            LL6.setVisibility(VISIBLE);
            LL7.setVisibility(GONE);
            LL8.setVisibility(GONE);
        } else if (size == 7) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(VISIBLE);
            LL4.setVisibility(VISIBLE);
            LL5.setVisibility(VISIBLE);
            LL6.setVisibility(VISIBLE);
            LL7.setVisibility(VISIBLE);
            LL8.setVisibility(GONE);
        } else if (size == 8) {
            LL1.setVisibility(VISIBLE);
            LL2.setVisibility(VISIBLE);
            LL3.setVisibility(VISIBLE);
            LL4.setVisibility(VISIBLE);
            LL5.setVisibility(VISIBLE);
            LL6.setVisibility(VISIBLE);
            LL7.setVisibility(VISIBLE);
            LL8.setVisibility(VISIBLE);
        }
    }
}
