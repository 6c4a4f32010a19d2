package com.zallavia.main.ui.station.chart;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.bean.LineBean;

import java.util.List;

/** Marker of an I-V curve: voltage, current and power of the point under the highlight. */
public class ChartMarkerWithIVDataView extends ChartMarkerView {
    private LineBean data;

    public ChartMarkerWithIVDataView(Context context, String title, int dotRes) {
        super(context, title, dotRes, "");
        setShowX(true);
    }

    public void setData(LineBean data) {
        this.data = data;
    }

    @Override
    protected String valueOf(Entry e) {
        if (data == null) return super.valueOf(e);
        // x is truncated and clamped at 0: for example, 3.7 reads index 3 and -1 reads index 0.
        int i = Math.max(0, (int) e.getX());
        return "V: " + at(data.getV_data(), i) + "  I: " + at(data.getI_data(), i) + "  P: " + at(data.getP_data(), i);
    }

    private static String at(List<?> list, int i) {
        // A null list, or an index past its end, shows "-".
        return list != null && i < list.size() ? String.valueOf(list.get(i)) : "-";
    }
}
