/*
 * Binds each device search result to a row showing a numbered device label and either the row's
 * chosen type name or a prompt to pick one.
 */
package com.hjq.demo.ui.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean

class SearchDeviceImportAdapter :
     BaseQuickAdapter<DeviceSearchResultListBean.DeviceSearchResultBean, BaseViewHolder>(
       R.layout.item_search_device_import){
  override fun convert(holder: BaseViewHolder, item: DeviceSearchResultListBean.DeviceSearchResultBean) {
    val layoutPosition = holder.layoutPosition
    // The number comes from the layout position plus one, so the first row reads 1.
    holder.setText(R.id.tv_device_name,context.resources.getString(R.string.设备)+" "+(layoutPosition+1))
    // A row counts as unassigned when its name is empty or its type is -1, which are the reset
    // values the import dialog writes.
    if(item.devName.isEmpty() || item.devType == -1){
      holder.setText(R.id.tv_device_device_type,context.resources.getString(R.string.请选择))
    }else{
      holder.setText(R.id.tv_device_device_type,item.devName)
    }
  }
}
