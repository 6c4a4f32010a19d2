/*
 * Custom view that draws a horizontal axis with tick labels and, below it, a strip of colored bars
 * for price periods. setNodeData sets up the axis: hour ticks or four value steps.
 * setTimeRangeList takes "HHmm" strings and setStepRangeList takes numeric strings; each turns
 * every period into pixel start and end strings in timeRange and then calls invalidate. The
 * conversion reads getWidth() and lineMaxLength when it is called, so the view must be laid out
 * and setNodeData called first. Before layout every bar starts and ends at the left inset. onDraw
 * paints the axis line, the gray strip, the ticks and then the bars.
 */
package com.zallavia.main.ui.home.priceconfig.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.hjq.demo.R;
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean;

import java.util.ArrayList;

/**
 * @desc : 将时间转换为X轴对应坐标点
 */

/**
 * 分时电价设置 时段展示图表
 */
public class ElectTimeRangeView extends View {

    private Paint mLinePaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Paint mRectPaint = new Paint();
    private Paint mBgPaint = new Paint();

    /**
     * The default of 25 nodes gives hour labels 0 to 24.
     */
    private int nodeNumber = 25;//刻度节点数
    private int defaultRectColor = getContext().getResources().getColor(R.color.kh_neutral_color_black_909cbe);

    private ArrayList<TimeRangeBean> timeRange = new ArrayList<>();

    private ArrayList<String> descArray = new ArrayList<String>();

    public static int defaultColors[] = {R.color.kh_sub_color_yellow_f4d264, R.color.kh_sub_color_green_38dab8};

    private boolean isDesc = false;//是否通过setNodeData 进行描述设置

    /**
     * Set once from the initial nodeNumber: (25 - 1) * 60 = 1440 minutes. Only setNodeData changes
     * it later.
     */
    private float lineMaxLength = (nodeNumber - 1) * 60; // 以分钟来计算尺寸

    /**
     * Vertical layout from the top: tick tops at dp_25, the axis at dp_30, label baselines 3dp
     * above the tick tops, and bars from 5dp below the axis, 20dp tall.
     */
    private float lineY = getDp(R.dimen.dp_30);//横线位置

    private float lineDotY = getDp(R.dimen.dp_25);//刻度

    private float lineText = lineDotY - getDp(R.dimen.dp_3);//字体位置

    private float rectY = lineY + getDp(R.dimen.dp_5);

    private float rectHeight = getDp(R.dimen.dp_20);

    public ElectTimeRangeView(Context context) {
        super(context);
    }

    public ElectTimeRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Horizontal inset used on both sides by drawing and by the bar conversions. setNodeData can
     * change it to dp_3, and nothing sets it back to dp_5.
     */
    float lineoffset = getDp(R.dimen.dp_5);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paint colors and text size are set here, not in the constructors. onSizeChanged runs
        // after layout and before the first draw.
        mLinePaint.setColor(getContext().getResources().getColor(R.color.text_color_black_dfe5ee));
        mTextPaint.setTextSize(SizeUtils.sp2px(10));
        mTextPaint.setColor(getContext().getResources().getColor(R.color.kh_neutral_color_black_3c445e));
    }


    /**
     * Chooses hour ticks (true) or value ticks (false). Only setNodeData changes it.
     */
    boolean isTime = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bars are drawn last so they cover the gray background strip.
        canvas.drawLine(0, lineY, getWidth(), lineY, mLinePaint);
        drawBg(canvas);
        drawTimeLine(canvas);
        drawRect(canvas);
    }

    private void drawBg(Canvas canvas) {
        mBgPaint.setColor(getContext().getResources().getColor(R.color.text_color_black_dfe5ee));
        canvas.drawRect(lineoffset + 0, rectY, getWidth() - lineoffset, rectY + rectHeight, mBgPaint);
    }

    /**
     * @param canvas 主要通过时间来计算出所在的位置
     *               横线上的有游标点
     */
    private void drawTimeLine(Canvas canvas) {
        float temp = getWidth() - lineoffset * 2;
        // Example: width 250 with an inset of 5 leaves 240 px, and 240 / 24 = 10 px between nodes.
        float avgDis = temp / (nodeNumber - 1); // 一个区域之间的距离 没小时的时间
        // If the labels do not match the node count, numbered labels are used, and isDesc stays
        // false until setNodeData is called again.
        if (isDesc && nodeNumber != descArray.size()) {
            isDesc = false;
        }

        if (isTime) {
            for (int i = 0; i < nodeNumber; i++) {
                // Only even nodes get a tick and a label. With 25 nodes that gives 0, 2, … 24.
                if (i % 2 == 0) {
                    float x = avgDis * i + lineoffset;
                    canvas.drawLine(x, lineY, x, lineDotY, mLinePaint);
                    String number = "" + i;
                    if (isDesc) {
                        number = descArray.get(i);
                    }
                    canvas.drawText(number, x - mTextPaint.measureText(number) / 2, lineText, mTextPaint);
                }
            }
        } else {

            if (descArray.size() == 0) {
                return;
            }
            String single = descArray.get(descArray.size() - 1);
            // The last label is read as the axis maximum, and an empty label counts as 0. A label
            // that is not an integer throws NumberFormatException.
            int show = TextUtils.isEmpty(single) ? 0 : Integer.parseInt(single);
            // Works out to show / 4. For a maximum of 400 the steps are 100, and the labels are 0,
            // 100, 200, 300, 400.
            Float avg = (show / 100f * 100) / 4;
            // The value axis covers 70% of the width, matching the 0.7f factor in
            // setStepRangeList.
            float avgDis2 = getWidth() * 0.7f / 4;//分4段

            for (int i = 0; i < 5; i++) {
                float x = avgDis2 * i + lineoffset;
                canvas.drawLine(x, lineY, x, lineDotY, mLinePaint);
                String number = "" + (int) (avg * i);
                canvas.drawText(number, x - mTextPaint.measureText(number) / 2, lineText, mTextPaint);
            }
        }
    }

    private void drawRect(Canvas canvas) {
        TimeRangeBean timeRangeBean;
        if (timeRange.size() > 0) {
            for (int i = 0; i < timeRange.size(); i++) {
                timeRangeBean = timeRange.get(i);
                // The stored values are already pixel positions, so only the inset is added.
                float startTime = Float.parseFloat(timeRangeBean.getStartTime()) + lineoffset;
                float endTime = Float.parseFloat(timeRangeBean.getEndTime()) + lineoffset;
                int color = timeRangeBean.getColor();
                mRectPaint.setColor(color);
                canvas.drawRect(startTime, rectY, endTime, rectY + rectHeight, mRectPaint);
            }
        } else {
            mRectPaint.setColor(getContext().getResources().getColor(R.color.white));
            canvas.drawRect(lineoffset, rectY, getWidth() - lineoffset, rectY + rectHeight, mRectPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthmodel = MeasureSpec.getSize(widthMeasureSpec);
        int widthmodel1 = MeasureSpec.getMode(widthMeasureSpec);
        int heightmodel = MeasureSpec.getSize(heightMeasureSpec);
        int heightmodel1 = MeasureSpec.getMode(heightMeasureSpec);
        // Only AT_MOST (wrap_content) sizes are replaced, with raw pixel sizes of 120 by 180.
        // EXACTLY and UNSPECIFIED keep the result from super.
        if (widthmodel1 == MeasureSpec.AT_MOST && heightmodel1 == MeasureSpec.AT_MOST) {
            setMeasuredDimension(120, 180);
        } else if (widthmodel1 == MeasureSpec.AT_MOST) {
            setMeasuredDimension(120, heightmodel);
        } else if (heightmodel1 == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthmodel, 180);
        }
    }

    public void setTimeRangeList(ArrayList<TimeRangeBean> timeList) {
        if (timeRange != null) {
            timeRange.clear();
        }
        // timeList must not be null, because size() is called on it directly.
        if (timeList.size() > 0) {
            TimeRangeBean timeRangeRight = null;
            TimeRangeBean itemTimeRange = null;
            for (int i = 0; i < timeList.size(); i++) {
                itemTimeRange = timeList.get(i);
                if (itemTimeRange.getStartTime() != null && itemTimeRange.getEndTime() != null) {
                    timeRangeRight = new TimeRangeBean();
                    //  "1015" 将展示分钟
                    String[] strings = new String[2];
                    // Times must be exactly four characters, "HHmm". Anything else leaves the
                    // parts null, and Integer.parseInt then throws NumberFormatException.
                    if (itemTimeRange.getStartTime().length() == 4) {
                        strings[0] = itemTimeRange.getStartTime().substring(0, 2);
                        strings[1] = itemTimeRange.getStartTime().substring(2, 4);
                    }
                    // Example: "1015" gives 10 * 60 + 15 = 615 minutes. With a 1440-minute axis
                    // and 240 px usable, that is 615 / 1440 * 240 = 102.5, stored as "102.5".
                    int stime = Integer.parseInt(strings[0]) * 60 + Integer.parseInt(strings[1]);
                    timeRangeRight.setStartTime(stime / lineMaxLength * (getWidth() - lineoffset * 2) + "");

                    String[] strings2 = new String[2];
                    if (itemTimeRange.getEndTime().length() == 4) {
                        strings2[0] = itemTimeRange.getEndTime().substring(0, 2);
                        strings2[1] = itemTimeRange.getEndTime().substring(2, 4);
                    }
                    int etime = Integer.parseInt(strings2[0]) * 60 + Integer.parseInt(strings2[1]);
                    timeRangeRight.setEndTime(etime / lineMaxLength * (getWidth() - lineoffset * 2) + "");
                    timeRangeRight.setColor(itemTimeRange.getColor());
                    timeRangeRight.setTimeType(itemTimeRange.getTimeType());
                    timeRange.add(timeRangeRight);
                }

            }
        } else {
            // The list was already cleared above. This swaps in a new empty list, so drawRect
            // paints the white strip.
            timeRange = new ArrayList<TimeRangeBean>();
        }
        invalidate();
    }

    /**
     * @param timeList 阶梯电价设置
     */
    public void setStepRangeList(ArrayList<TimeRangeBean> timeList) {
        if (timeRange != null) {
            timeRange.clear();
        }
        if (timeList.size() > 0) {
            TimeRangeBean timeRangeRight = null;
            TimeRangeBean itemTimeRange = null;
            for (int i = 0; i < timeList.size(); i++) {
                itemTimeRange = timeList.get(i);
                if (itemTimeRange.getStartTime() != null && itemTimeRange.getEndTime() != null) {
                    timeRangeRight = new TimeRangeBean();
                    // Values are measured against lineMaxLength, which setNodeData(number, desc,
                    // false) sets to number.
                    float stime = Float.parseFloat(itemTimeRange.getStartTime());
                    // The int cast applies to stime before the division and drops any fraction.
                    // Example: 50 on a 100 scale with 240 px gives 50 / 100 * 240 * 0.7 = 84.
                    timeRangeRight.setStartTime((int) stime / lineMaxLength * (getWidth() - lineoffset * 2) * 0.7f + "");
                    int etime = (int) Float.parseFloat(itemTimeRange.getEndTime());
                    // With timeType 999 the end uses the full width, not 70%, so the bar runs past
                    // the last labeled tick. Example: 100 on a 100 scale ends at 240 px, not 168.
                    timeRangeRight.setEndTime(itemTimeRange.getTimeType() == 999 ? etime / lineMaxLength * (getWidth() - lineoffset * 2) + "" : etime / lineMaxLength * (getWidth() - lineoffset * 2) * 0.7f + "");
                    timeRangeRight.setColor(itemTimeRange.getColor());
                    timeRangeRight.setTimeType(itemTimeRange.getTimeType());
                    timeRange.add(timeRangeRight);
                }

            }
        } else {
            timeRange = new ArrayList<TimeRangeBean>();
        }
        invalidate();
    }


    /**
     * 主要解决X坐标轴显示距离
     *
     * @param number    节点数量
     * @param desc      刻度描述
     * @param isBarType 是否按时间展示
     */
    public void setNodeData(int number, ArrayList<String> desc, boolean isBarType) {
        // Time mode uses one hour per node, so 25 nodes give (25 - 1) * 60 = 1440.
        if (isBarType) {
            nodeNumber = number;
            lineMaxLength = (nodeNumber - 1) * 60; // 以分钟来计算尺寸
            descArray = desc;
            isDesc = true;
        } else {
            // Value mode uses a narrower inset, and the scale becomes number itself, so step
            // values are positioned as fractions of it.
            lineoffset = getDp(R.dimen.dp_3);
            nodeNumber = number;
            lineMaxLength = number;
            descArray = desc;
            isDesc = true;
        }
        // Bars already stored are not recomputed, so range lists should be set after this call.
        isTime = isBarType;
        invalidate();
    }

    /**
     * Reads a dimension resource as a float pixel value for the current density.
     */
    private Float getDp(int id) {
        return getContext().getResources().getDimension(id);
    }


}
