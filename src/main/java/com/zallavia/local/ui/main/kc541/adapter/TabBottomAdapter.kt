/*
 * Renders each bottom tab with the selected or normal icon and colour, depending on whether it is
 * selectTab. The red dot is shown when the tab's select flag is set.
 */
package com.zallavia.local.ui.main.kc541.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.main.kc541.bean.TabBean

/**
 * 主界面底部菜单：选中项显示选中图标与主题色，带告警标记的项显示红点
 */
class TabBottomAdapter : BaseQuickAdapter<TabBean, BaseViewHolder>(R.layout.item_local_tab_bottom_screen) {

    var selectTab: TabBean? = null

    override fun convert(holder: BaseViewHolder, item: TabBean) {
        // TabBean does not override equals, so this compares identity: selectTab must be the same
        // object as the list item.
        val checked = item == selectTab
        holder.getView<ImageView>(R.id.iv_tab_icon).setImageResource(if (checked) item.selectIcon else item.normalIcon)
        holder.getView<TextView>(R.id.tv_tab_name).apply {
            text = item.name
            setTextColor(ContextCompat.getColor(context, if (checked) R.color.kh_primary_color_blue_40a4d6 else R.color.local_tab_normal))
        }
        holder.getView<View>(R.id.v_tab_dot).visibility = if (item.select) View.VISIBLE else View.GONE
    }
}
