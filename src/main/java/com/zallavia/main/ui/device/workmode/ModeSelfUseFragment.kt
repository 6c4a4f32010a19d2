package com.zallavia.main.ui.device.workmode

import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment

/**
 * A work-mode page without periods to set (self-use, demand, grid-tie): it only tells the user so.
 */
class ModeSelfUseFragment : AppVmFragment<WorkModeVm>() {

    override fun getLayoutId(): Int = R.layout.fragment_mode_self_use

    override fun initView() {}

    override fun initData() {}
}
