package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.widget

import android.content.Context
import androidx.annotation.DrawableRes
import com.zallavia.main.ui.station.chart.ChartMarkerView

/**
 * Marker of the dispersion-rate line: the point's time (x) above its rate in percent (y).
 */
class ChartMarkerWithXYDataView(context: Context, title: String, @DrawableRes dotRes: Int) :
    ChartMarkerView(context, title, dotRes, "%") {

    init {
        isShowX = true
    }
}
