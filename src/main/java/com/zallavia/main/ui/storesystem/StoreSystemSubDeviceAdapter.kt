/*
 * Binds one child device row of the single-device list: fixed name, serial and software-version
 * labels with their values, an optional type tag, one optional sub-type tag, an alarm icon and an
 * optional humidity block. Each bind sets every conditional view to visible or gone in both
 * branches, so a recycled row never keeps the state of the item it showed before. A missing text
 * value falls back to "-". For the optional tags, "-" or an empty string counts as no data.
 */
package com.zallavia.main.ui.storesystem

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 单设备列表-子列表adapter
 */
class StoreSystemSubDeviceAdapter : BaseQuickAdapter<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData.StoreSystemSubDeviceListChildrenData, BaseViewHolder>(R.layout.item_store_system_sub_device) {
    override fun convert(holder: BaseViewHolder, item: StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData.StoreSystemSubDeviceListChildrenData) {
        // 名称、串号、软件版本 标题设置
        holder.setText(R.id.tv_device_name_note, context.resources.getString(R.string.名称) + ": ")
        holder.setText(R.id.tv_device_sn_note, context.resources.getString(R.string.串号) + ": ")
        holder.setText(R.id.tv_device_version_note, context.resources.getString(R.string.软件版本_简写) + ": ")
        // 名称、串号、软件版本 赋值
        holder.setText(R.id.tv_device_name, item.name ?: "-")
        holder.setText(R.id.tv_device_sn, item.device_sn ?: "-")
        holder.setText(R.id.tv_device_version, item.device_ver ?: "-")
        // 设备类型 赋值
        if (item.dev_type_name != null) {
            holder.setVisible(R.id.tv_device_type, true)
            holder.setText(R.id.tv_device_type, item.dev_type_name)
        } else {
            holder.setVisible(R.id.tv_device_type, false)
        }
        val tvDeviceSubType: TextView = holder.getView(R.id.tv_device_sub_type)
        // Only the first non-null field among run mode, PCS grid state and dehumidifier mode
        // decides the sub-type tag. If that field is "-" or empty, the tag is hidden even when a
        // later field has text. Example: lcunit_run_mode = "" and dehumidifier_mode = "Auto" gives
        // a hidden tag.
        when {
            item.lcunit_run_mode != null -> { // 运行模式，设备子类型
                if (item.lcunit_run_mode != "-" && item.lcunit_run_mode != "") {
                    tvDeviceSubType.visibility = View.VISIBLE
                    tvDeviceSubType.text = item.lcunit_run_mode
                } else {
                    tvDeviceSubType.visibility = View.GONE
                }
            }
            item.pcs_on_off_grid_state != null -> { // 储能PCS，设备子类型
                tvDeviceSubType.visibility = View.VISIBLE
                if (item.pcs_on_off_grid_state != "-" && item.pcs_on_off_grid_state != "") {
                    tvDeviceSubType.visibility = View.VISIBLE
                    tvDeviceSubType.text = item.pcs_on_off_grid_state
                } else {
                    tvDeviceSubType.visibility = View.GONE
                }
            }
            item.dehumidifier_mode != null -> { // 除湿机除湿模式
                if (item.dehumidifier_mode != "-" && item.dehumidifier_mode != "") {
                    tvDeviceSubType.visibility = View.VISIBLE
                    tvDeviceSubType.text = item.dehumidifier_mode
                } else {
                    tvDeviceSubType.visibility = View.GONE
                }
            }
            else -> {
                tvDeviceSubType.visibility = View.GONE
            }
        }

        // 设备异常 赋值
        if (item.alarm == null) {
            holder.setVisible(R.id.iv_device_statue_icon, false)
        } else if (item.alarm != 0) {
            holder.setVisible(R.id.iv_device_statue_icon, true)
        } else {
            holder.setVisible(R.id.iv_device_statue_icon, false)
        }
        val clDeviceMoreInfo = holder.getView<ConstraintLayout>(R.id.cl_device_more_info)
        // The extra info block is filled only for dehumidifier humidity, under the humidity label.
        // Any other item, or a humidity of null, "-" or "", hides the whole block.
        when{
            item.dehumidifier_humidity != null -> { // 除湿机湿度
                if (item.dehumidifier_humidity != "-" && item.dehumidifier_humidity != "") {
                    clDeviceMoreInfo.visibility = View.VISIBLE
                    holder.setText(R.id.tv_device_more_info_note, context.resources.getString(R.string.湿度RH))
                    holder.setText(R.id.tv_device_more_info, item.dehumidifier_humidity)
                } else {
                    clDeviceMoreInfo.visibility = View.GONE
                }
            }
            else -> {
                clDeviceMoreInfo.visibility = View.GONE
            }
        }
    }
}
