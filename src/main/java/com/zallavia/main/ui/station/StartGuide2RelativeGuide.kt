package com.zallavia.main.ui.station

/** The PV station's chart guide is the station guide of the chart fragment. */
typealias StartGuide2RelativeGuide = StationGuide
