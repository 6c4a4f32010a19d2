package com.zallavia.main.ui.device.workmode

import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment

/**
 * The backup-power work-mode page: it explains that the battery feeds the loads when the grid fails.
 */
class ModeBackUpFragment : AppVmFragment<WorkModeVm>() {

    override fun getLayoutId(): Int = R.layout.fragment_mode_back_up

    override fun initView() {}

    override fun initData() {}
}
