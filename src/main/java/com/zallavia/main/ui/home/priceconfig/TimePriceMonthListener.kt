/*
 * Handles the confirm of the month-range dialog. If checkStepTimeLegal accepts the range for
 * mStepConfigData, a new step-price group is added for it. The month column is assigned to that
 * group, which becomes current, so its row turns blue. The overview then shows that group's tiers,
 * and emptyData(false) is called. A rejected range, a null mVm, a null groupId or a group that is
 * not found leaves everything unchanged.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.TimePriceMonthConfigDialog

class TimePriceMonthListener(
    private val fragment: ElectricityPriceConfigStepConfigFragment
) :TimePriceMonthConfigDialog.OnListener {

    override fun onConfirm(
        dialog: BaseDialog?,
        startTime: String,
        endTime: String
    ) {
        if (fragment.mVm?.checkStepTimeLegal(
                fragment.mStepConfigData, startTime, endTime) == true) {
            val groupId =
                fragment.mVm?.addStepPriceGroupData(
                    fragment.mStepConfigData,
                    startTime,
                    endTime
                )
            if (groupId != null) {
                fragment.mVm?.setStepMonthGroup(fragment.mLeftMenuAdapter, startTime, endTime, groupId)
                val data = fragment.mVm?.getStepDataByGroupId(
                    fragment.mStepConfigData,
                    groupId
                )
                if (data != null) {
                    fragment.dealWithOverViewData(data.data!!)
                    // Setting mCurrentGroup before notifyDataSetChanged makes MonthMenuAdapter
                    // repaint with the new group highlighted.
                    fragment.mLeftMenuAdapter.mCurrentGroup = groupId.toInt()
                    fragment.mLeftMenuAdapter.notifyDataSetChanged()
                    fragment.emptyData(false)
                }
            }
        }
    }
}
