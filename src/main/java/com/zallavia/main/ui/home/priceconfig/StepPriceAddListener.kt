/*
 * Handles the confirm of the dialog that adds a price tier. It builds a PriceSettingData from the
 * dialog values. When stepMode is 1, the tier goes into the adapter's single list, which is
 * mirrored into the yearly data. Otherwise it goes into the list of the month group selected in
 * mLeftMenuAdapter. In both cases the fragment's overview is then refreshed from the adapter data.
 */
package com.zallavia.main.ui.home.priceconfig

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.ui.dialog.StepPriceConfigDialog
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean.PriceSettingData
import com.zallavia.main.util.DecimalFormatUtil

class StepPriceAddListener(
    private val fragment: ElectricityPriceConfigStepConfigFragment
) :StepPriceConfigDialog.OnListener {

    override fun onConfirm(
        dialog: BaseDialog?,
        start: String,
        end: String,
        price: String,
        higherPrice: Boolean
    ) {
        if(fragment.stepMode == 1) {
            val data = PriceSettingData()
            data.innerStart = start
            // end is stored as the text of its parsed int, and price is formatted to four
            // decimals; for example "0.5" becomes "0.5000".
            data.innerEnd = "" + NumberUtil.parseInt(end)
            data.price = DecimalFormatUtil.format(
                "0.0000", NumberUtil.parseDouble(price)
            )!!
            data.isHigher = higherPrice
            fragment.mStepConfigAdapter.addData(data)
            // A tier marked isHigher hides the add button; otherwise the button stays available.
            if(data.isHigher) {
                fragment.btnStepConfigAdd.visibility = View.GONE
            } else {
                fragment.btnStepConfigAdd.visibility = View.VISIBLE
            }
            fragment.btnStepConfigReset.visibility = View.VISIBLE
            // Deep copy of the adapter list for the yearly data
            val newList = GsonUtils.fromJson<List<PriceSettingData>>(
               GsonUtils.toJson(fragment.mStepConfigAdapter.data), object : TypeToken<List<PriceSettingData>>() {}.type)
            fragment.mSetConfigYearData[0].data = newList as ArrayList<PriceSettingData>
        } else {
            // Any other stepMode edits the current month group; if mVm is null or no group
            // matches, the tier is not stored anywhere.
            val data = fragment.mVm?.getStepDataByGroupId(
                fragment.mStepConfigData, fragment.mLeftMenuAdapter.mCurrentGroup
            )
            val pData = PriceSettingData()
            pData.innerStart = start
            pData.innerEnd = "" + NumberUtil.parseInt(end)
            pData.price = DecimalFormatUtil.format(
                "0.0000", NumberUtil.parseDouble(price)
            )!!
            pData.isHigher = higherPrice
            // The group's complete flag follows the new tier's isHigher, which MonthMenuAdapter
            // shows as green or red.
            fragment.setGroupComplete(fragment.mLeftMenuAdapter.mCurrentGroup, pData.isHigher)
            data?.data?.add(pData)
            fragment.mStepConfigAdapter.setNewInstance(
                data?.data
            )
            fragment.mStepConfigAdapter.notifyDataSetChanged()
        }
        // Runs in both modes, so the overview always reflects the list the adapter now shows.
        fragment.dealWithOverViewData(fragment.mStepConfigAdapter.data as ArrayList<PriceSettingData>)
    }
}
