/*
 * Handles the confirm of the dialog that edits the existing tier at position. If the entered price
 * is above maxPrice, it first asks the user and applies the change only on confirmation. Otherwise
 * it writes the values into data at once. Every applied change then updates the group's complete
 * flag, redraws the tier list and refreshes the overview. maxPrice is an ObjectRef, so the value
 * compared is whatever the holder contains when the user confirms.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.StepPriceConfigDialog
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean.PriceSettingData
import com.zallavia.main.util.DecimalFormatUtil
import kotlin.jvm.internal.Ref

class StepPriceConfigListener(
    private val maxPrice: Ref.ObjectRef<String>,
    private val fragment: ElectricityPriceConfigStepConfigFragment,
    private val data: PriceSettingData,
    private val position: Int
) : StepPriceConfigDialog.OnListener {

    override fun onConfirm(
        dialog: BaseDialog?,
        start: String,
        end: String,
        price: String,
        higherPrice: Boolean
    ) {
        // The values are normalised the same way as for new tiers: end as int text and price to
        // four decimals.
        val tempEnd = "" + NumberUtil.parseInt(end)
        val tempPrice = DecimalFormatUtil.format("0.0000", NumberUtil.parseDouble(price))

        // Price above the maximum: ask for confirmation before applying
        if (NumberUtil.parseDouble(maxPrice.element) < NumberUtil.parseDouble(price.toString())) {
            MessageDialog.Builder(fragment.requireContext())
                .setTitle(fragment.getString(R.string.公共_温馨提示))
                .setMessage(fragment.getString(R.string.阶梯电价清除数据提示))
                .setListener(object : MessageDialog.OnListener {

                    // The confirmed path always writes all four fields and re-runs
                    // checkStepPriceIsHigher, even if the range is unchanged.
                    override fun onConfirm(dialog: BaseDialog?) {
                        data.innerStart = start
                        data.innerEnd = tempEnd
                        data.price = tempPrice
                        data.isHigher = higherPrice
                        fragment.mVm?.checkStepPriceIsHigher(
                            fragment.mStepConfigAdapter.data as ArrayList<PriceSettingData>, position
                        )
                        fragment.setGroupComplete(fragment.mLeftMenuAdapter.mCurrentGroup, higherPrice)
                        fragment.mStepConfigAdapter.notifyDataSetChanged()
                        fragment.dealWithOverViewData(fragment.mStepConfigAdapter.data as ArrayList<PriceSettingData>)
                    }
                }).show()
            // Nothing changes unless the warning is confirmed; for example, with maxPrice "1.2" a
            // price of 1.5 waits here, while 1.2 goes straight on.
            return
        }
        // If start and end match the stored range, only price and the isHigher flag change and
        // checkStepPriceIsHigher is skipped; the raw end is compared against the stored,
        // normalised innerEnd.
        if (data.innerStart == start && data.innerEnd == end) {
            data.price = tempPrice
            data.isHigher = higherPrice
        } else {
            data.innerStart = start
            data.innerEnd = tempEnd
            data.price = tempPrice
            data.isHigher = higherPrice
            // A changed range passes the whole adapter list and this tier's position to
            // checkStepPriceIsHigher.
            fragment.mVm?.checkStepPriceIsHigher(
                fragment.mStepConfigAdapter.data as ArrayList<PriceSettingData>,
                position
            )
        }
        // The current group's completion follows the isHigher value from the dialog.
        fragment.setGroupComplete(fragment.mLeftMenuAdapter.mCurrentGroup, higherPrice)
        fragment.mStepConfigAdapter.notifyDataSetChanged()
        fragment.dealWithOverViewData(fragment.mStepConfigAdapter.data as ArrayList<PriceSettingData>)
    }
}
