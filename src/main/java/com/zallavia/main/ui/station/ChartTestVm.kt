package com.zallavia.main.ui.station

import com.hjq.demo.app.vm.vm.BaseVM

/** The chart test screen loads nothing: its views are driven by its buttons alone. */
class ChartTestVm : BaseVM()
