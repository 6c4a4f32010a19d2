package com.zallavia.local.ui.devicesearch

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean.DeviceSearchResultBean

/**
 * 寻址到的网络设备：IP、MAC；选择导入时显示勾选框，否则显示配置按钮
 */
class DeviceSearchNetAdapter : BaseQuickAdapter<DeviceSearchResultBean, BaseViewHolder>(R.layout.item_device_search_net) {

    private var selectMode = false

    fun setSelectMode1(selectMode: Boolean) {
        this.selectMode = selectMode
        notifyDataSetChanged()
    }

    fun setAllUnCheckAll() {
        data.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DeviceSearchResultBean) {
        holder.setText(R.id.tv_device_result_first, "IP: ${item.iP ?: ""}")
            .setText(R.id.tv_device_result_second, "MAC: ${item.mAC ?: ""}")
        holder.getView<View>(R.id.cb_device_result).visibility = if (selectMode) View.VISIBLE else View.GONE
        holder.getView<CheckBox>(R.id.cb_device_result).isChecked = item.selected
        holder.getView<View>(R.id.iv_device_result_config).visibility = if (selectMode) View.GONE else View.VISIBLE
    }
}
