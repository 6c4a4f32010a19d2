/*
 * Fills each row of the block-setting list from a BlockSettingBean, showing a PV label, start and
 * end times, and an on/off switch. Toggling a switch writes the new state straight back into that
 * row's bean, so the adapter's data list always holds the user's current choices.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.adapter

import android.annotation.SuppressLint
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.widget.view.SwitchButton
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.bean.BlockSettingResultBean

@SuppressLint("SetTextI18n")
class BlockSettingAdapter:
    BaseQuickAdapter<BlockSettingResultBean.BlockSettingBean, BaseViewHolder>(R.layout.item_agent_inefficiency_analysis_block_setting) {

    /**
     * A null or empty time is shown as "NA" rather than left blank.
     */
    override fun convert(holder: BaseViewHolder, item: BlockSettingResultBean.BlockSettingBean) {
        var startTime = item.startTime
        if (startTime.isNullOrEmpty()){
            startTime = "NA"
        }
        var endTime = item.endTime
        if (endTime.isNullOrEmpty()){
            endTime = "NA"
        }
        // A null pvIndex is labelled "PV1".
        holder.setText(R.id.tvCode,"PV${item.pvIndex?:1}")
            .setText(R.id.tvStartTime,startTime)
            .setText(R.id.tvEndTime,endTime)
        val switch: SwitchButton = holder.getView(R.id.switchButton)
        // The old listener must come off before isChecked is set; otherwise a recycled view's
        // listener would copy this row's state into the bean it previously showed.
        switch.setOnCheckedChangeListener(null)
        // A null enable shows the switch as off.
        switch.isChecked = item.enable?:false
        switch.setColor(ContextCompat.getColor(context,R.color.kh_primary_color_blue_40a4d6), ContextCompat.getColor(context,R.color.common_line_color))
        // Keep the bean in sync with the switch state
        switch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                // This changes only the in-memory bean; nothing here saves it.
                item.enable = checked
            }
        })
    }

}
