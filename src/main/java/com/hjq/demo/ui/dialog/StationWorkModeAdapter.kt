/*
 * Binds each station work-mode entry to a row showing a device label, the mode text and a
 * mode-specific background image. The label joins device name and serial number, dropping
 * whichever is missing, and the image is chosen by matching the entry's mode key.
 */
package com.hjq.demo.ui.dialog

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.station.StationOverviewBean

class StationWorkModeAdapter : BaseQuickAdapter<StationOverviewBean.WorkModesBean, BaseViewHolder>(R.layout.item_station_workmode) {
    override fun convert(holder: BaseViewHolder, item: StationOverviewBean.WorkModesBean) {
        // Null names and serials become empty strings, so the checks below treat null and blank
        // alike.
        val deviceName = item.deviceName ?: ""
        val sn = item.sn ?: ""
        when {
            deviceName.isEmpty() -> holder.setText(R.id.tv_alias_sn, sn)
            sn.isEmpty() -> holder.setText(R.id.tv_alias_sn, deviceName)
            else -> holder.setText(R.id.tv_alias_sn, deviceName + "(" + sn + ")")
        }

        holder.setText(R.id.tv_work_mode, item.workmode)
        val ivMode = holder.getView<View>(R.id.iv_work_mode_background)
        // A key that matches none of the cases, including null, falls back to the same drawable
        // used for "demand".
        when (item.workModeKey) {
            "selfuse" -> ivMode.setBackgroundResource(R.drawable.icon_sbq_zfzy_ic)
            "backup" -> ivMode.setBackgroundResource(R.drawable.icon_sbq_hbms)
            "peakcut" -> ivMode.setBackgroundResource(R.drawable.icon_sbq_xftg)
            "energy" -> ivMode.setBackgroundResource(R.drawable.icon_sbq_nldd)
            "demand" -> ivMode.setBackgroundResource(R.drawable.icon_yxmsq_xlkz)
            "gridTie" -> ivMode.setBackgroundResource(R.drawable.icon_yxmsq_bwms1)
            else -> ivMode.setBackgroundResource(R.drawable.icon_yxmsq_xlkz)
        }

    }
}
