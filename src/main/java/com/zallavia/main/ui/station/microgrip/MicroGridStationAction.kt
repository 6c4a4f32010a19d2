package com.zallavia.main.ui.station.microgrip

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * Event of the micro-grid station screen; msg holds any payload and defaults to an empty string.
 */
class MicroGridStationAction(val action: String, val msg: Any? = "") : BaseActionModel()
