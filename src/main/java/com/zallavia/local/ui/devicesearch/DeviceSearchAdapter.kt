/*
 * Shared adapter for search results: a subclass passes a row layout and two functions that build
 * the row texts, and one selectMode flag switches every row between checkbox and config icon.
 */
package com.zallavia.local.ui.devicesearch

import android.view.View
import android.widget.CheckBox
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean.DeviceSearchResultBean

/**
 * 寻址到的设备：两行文字（[first]、[second]）；选择导入时显示勾选框，否则显示配置按钮
 */
abstract class DeviceSearchAdapter(
    @LayoutRes layoutId: Int,
    private val first: (DeviceSearchResultBean) -> String,
    private val second: (DeviceSearchResultBean) -> String
) : BaseQuickAdapter<DeviceSearchResultBean, BaseViewHolder>(layoutId) {

    /**
     * Starts false, so rows first show the config icon.
     */
    private var selectMode = false

    /**
     * Redraws all rows because each row's visibility depends on this flag.
     */
    fun setSelectMode1(selectMode: Boolean) {
        this.selectMode = selectMode
        notifyDataSetChanged()
    }

    /**
     * Clears selected on every loaded item, then redraws so the checkboxes match.
     */
    fun setAllUnCheckAll() {
        data.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DeviceSearchResultBean) {
        holder.setText(R.id.tv_device_result_first, first(item))
            .setText(R.id.tv_device_result_second, second(item))
        holder.getView<View>(R.id.cb_device_result).visibility = if (selectMode) View.VISIBLE else View.GONE
        // Set on each bind because views are reused; this adapter only mirrors item.selected and
        // does not write a checkbox change back to it.
        holder.getView<CheckBox>(R.id.cb_device_result).isChecked = item.selected
        holder.getView<View>(R.id.iv_device_result_config).visibility = if (selectMode) View.GONE else View.VISIBLE
    }
}
