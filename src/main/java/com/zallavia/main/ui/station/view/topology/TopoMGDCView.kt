package com.zallavia.main.ui.station.view.topology

import android.content.Context

/**
 * Power flow of a DC-coupled micro-grid station. It shares [TopoMGACView]'s layout: PV feeds the
 * SPI, SPI and PCS meet at the DC point on the PCS–battery line, the PCS feeds the AC bus.
 */
class TopoMGDCView(context: Context) : TopoMGACView(context) {

    /** SPI output to the DC point, drawn on the SPI's outgoing line. */
    fun startSPI2PointMove(direction: Boolean) = startSPI2CenterAMove(direction)

    /** PCS to the DC point and the DC point to the battery share the PCS–battery line. */
    fun startPCS2PointfMove(direction: Boolean) = startPCS2BatteryMove(direction)

    fun startPoint2BatteryMove(direction: Boolean) = startPCS2BatteryMove(direction)
}
