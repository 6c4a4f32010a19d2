package com.zallavia.main.ui.station

/**
 * The station whose overview was loaded last (StationVm), kept for its charts: their date pickers start at the
 * station's creation day.
 */
object SingleStationFragment {
    var vm: StationOverviewBean.StationInfoBean? = null
}
