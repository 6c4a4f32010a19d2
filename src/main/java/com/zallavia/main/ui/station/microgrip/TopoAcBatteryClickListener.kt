package com.zallavia.main.ui.station.microgrip

import com.zallavia.main.ui.station.view.topology.TopoMGACView

/**
 * Battery tap on the micro-grid Ac diagram. The screen already shows the battery's SOC in its own
 * row, so the tap only ends the touch here.
 */
class TopoAcBatteryClickListener : TopoMGACView.OnBatteryClickListener {
    override fun onBatteryClick() {}
}
