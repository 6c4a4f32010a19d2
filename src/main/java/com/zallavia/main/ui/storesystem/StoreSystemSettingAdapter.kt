/*
 * Binds each application tile of the grid: the bean's image resource goes to the icon and its name
 * to the label, which shows empty when the name is null.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 应用页功能宫格：图标与名称
 */
class StoreSystemSettingAdapter : BaseQuickAdapter<StoreSystemApplicationBean, BaseViewHolder>(R.layout.item_store_system_application) {

    override fun convert(holder: BaseViewHolder, item: StoreSystemApplicationBean) {
        holder.setImageResource(R.id.iv_application, item.image)
        holder.setText(R.id.tv_application, item.name ?: "")
    }
}
