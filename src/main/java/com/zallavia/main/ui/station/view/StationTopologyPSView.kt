package com.zallavia.main.ui.station.view

import android.content.Context
import android.util.AttributeSet
import com.zallavia.main.ui.station.view.topology.TopoPSView

/** Power flow of a storage station (PV, grid, battery and load around the inverter), as [TopoPSView] draws it. */
class StationTopologyPSView(context: Context, attributeSet: AttributeSet?) : TopoPSView(context, attributeSet)
