package com.zallavia.main.ui.station.microgrip

import com.zallavia.main.ui.station.view.topology.TopoMGACView

/**
 * Battery tap on the micro-grid Dc diagram. The screen already shows the battery's SOC in its own
 * row, so the tap only ends the touch here.
 */
class TopoDcBatteryClickListener : TopoMGACView.OnBatteryClickListener {
    override fun onBatteryClick() {}
}
