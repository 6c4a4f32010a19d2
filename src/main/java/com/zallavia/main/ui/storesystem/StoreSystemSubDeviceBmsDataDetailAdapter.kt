/*
 * Binds collapsible BMS pack groups: each row shows a title, two column headings and a nested list
 * of that group's data rows through its own StoreSystemSubDeviceBmsDataDetailMoreAdapter. The
 * item's isHide flag holds the row's state: true means the nested list is shown and the arrow is
 * turned 180 degrees. convert applies that flag without animation.
 * openOrCloseMoreInfoWithAnimation, called from the fragment's click handler, animates the change
 * and writes the new flag back into the item, so later binds agree with what is on screen.
 */
package com.zallavia.main.ui.storesystem

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.hjq.demo.R

/**
 * 单设备-BMS数据详情Adapter
 */
class StoreSystemSubDeviceBmsDataDetailAdapter :
    BaseQuickAdapter<StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData.StoreSystemSubDeviceBmsPackData, BaseViewHolder>(R.layout.item_bms_data_detail) {


    override fun convert(
        helper: BaseViewHolder,
        item: StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData.StoreSystemSubDeviceBmsPackData
    ) {
        // 分组抬头
        val tvTitleName = helper.getView<AppCompatTextView>(R.id.tv_title_note)
        val tvTitleNumberNote = helper.getView<AppCompatTextView>(R.id.tv_number_note)
        val tvTitleVoltageNote = helper.getView<AppCompatTextView>(R.id.tv_voltage_note)
        val ivIcon = helper.getView<AppCompatImageView>(R.id.iv_arrow)
        val rvData = helper.getView<RecyclerView>(R.id.rv_bms_data_detail)
        // 设置Recyclerview
        val moreDataAdapter = StoreSystemSubDeviceBmsDataDetailMoreAdapter()
        rvData.layoutManager = LinearLayoutManager(context)
        rvData.adapter = moreDataAdapter
        rvData.setHasFixedSize(true)
        rvData.isNestedScrollingEnabled = false
        moreDataAdapter.setNewInstance(item.data)
        // 抬头赋值
        tvTitleName.text = item.title_name
        // Headings are used only when exactly two titles arrive. Any other count, or null, clears
        // both so old text is not left behind on a recycled row.
        if (item.data_title?.size == 2) {
            tvTitleNumberNote.text = item.data_title?.get(0) ?: ""
            tvTitleVoltageNote.text = item.data_title?.get(1) ?: ""
        } else {
            tvTitleNumberNote.text = ""
            tvTitleVoltageNote.text = ""
        }
        if (!item.isHide) {
            helper.setGone(R.id.rv_bms_data_detail, true)
            ivIcon.rotation = 0f
        } else {
            helper.setGone(R.id.rv_bms_data_detail, false)
            helper.setVisible(R.id.rv_bms_data_detail, true)
            ivIcon.rotation = 180f
        }
    }

    /**
     * 展开、关闭详细信息 需要从外部调用
     */
    fun openOrCloseMoreInfoWithAnimation(position: Int, isHide: Boolean) {
        // Both views are looked up by adapter position, so the row must be laid out on screen when
        // this is called.
        val rvData = getViewByPosition(position, R.id.rv_bms_data_detail) as RecyclerView
        val ivIcon = getViewByPosition(position, R.id.iv_arrow) as AppCompatImageView
        val item = data[position]
        if (isHide) {
            // 关闭
            ThreadUtils.runOnUiThreadDelayed({
                rvData.visibility = View.GONE
                item.isHide = false
            }, 300)
            YoYo.with(Techniques.FadeOut).duration(300L).playOn(rvData)
            ivIcon.animate().rotation(0f).setDuration(300L).start()
        } else {
            // 打开
            rvData.visibility = View.VISIBLE
            YoYo.with(Techniques.FadeIn).duration(300L).playOn(rvData)
            ivIcon.animate().rotation(180f).setDuration(300L).start()
            item.isHide = true
        }
    }
}
