/*
 * Applies the step-mode menu choice. Position 0 or 1 is passed to the fragment's initStepMode, and
 * the matching label goes into tvStepMode; any other position does nothing.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MenuDialog

class StepModeMenuListener(
    private val fragment: ElectricityPriceConfigStepConfigFragment
) : MenuDialog.OnListener<String> {

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        when (position) {
            0 -> {
                fragment.initStepMode(0)
                fragment.tvStepMode.text = fragment.getString(R.string.电价配置_按月执行)
            }
            1 -> {
                fragment.initStepMode(1)
                fragment.tvStepMode.text = fragment.getString(R.string.电价配置_按年执行)
            }
        }
    }
}
