/*
 * Shows devices as selectable rows and changes their isSelected flags in place, redrawing the
 * whole list after each change; the activity calls these methods and then copies the flags into
 * its own full list.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListDeviceBean

class InefficiencyAnalysisDeviceListAdapter : BaseQuickAdapter<ListDeviceBean, BaseViewHolder>(R.layout.item_select_station_or_device) {
    override fun convert(helper: BaseViewHolder, item: ListDeviceBean) {
        helper.setVisible(R.id.iv_select, true)
        // A row shows the name with the serial in brackets, or only the serial when the name is
        // null or empty.
        if (item.deviceName.isNullOrEmpty()) {
            helper.setText(R.id.tv_name, item.deviceSn)
        } else {
            helper.setText(R.id.tv_name,item.deviceName +"(" + item.deviceSn + ")" )
        }
        if (item.isSelected) {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_kcq_xuanzhong)
        } else {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_kcq_weixuanzhong)
        }
    }

    /**
     * Flips one row's selection; the item object itself is changed, so any list holding the same
     * object sees it.
     */
    fun selectItem(position: Int) {
        val item = getItem(position)
        item.isSelected = !item.isSelected
        notifyDataSetChanged()
    }

    fun selectAll() {
        for (i in data.indices) {
            data[i].isSelected = true
        }
        notifyDataSetChanged()
    }

    fun unSelectAll() {
        for (i in data.indices) {
            data[i].isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns true only when every row is selected; an empty list gives false, e.g. 0 rows gives
     * false while 2 of 2 selected gives true.
     */
    fun checkSelectAll(): Boolean {
        var isAll = true
        for (i in data.indices) {
            if (!data[i].isSelected) {
                isAll = false
                break
            }
        }
        if (data.size == 0) {
            isAll = false
        }
        return isAll
    }

}
