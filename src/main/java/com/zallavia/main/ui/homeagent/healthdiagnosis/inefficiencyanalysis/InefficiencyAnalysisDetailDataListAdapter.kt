/*
 * Binds each device inefficiency result to a list row: serial number, optional model, deviation as
 * a percentage, and daily yield, full-load hours and rated power with units. The deviationSign
 * value picks the deviation text color and, when it is "3", blanks the deviation, yield and hours.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.GetInefficiencyAnalysisResultBean

class InefficiencyAnalysisDetailDataListAdapter :
    BaseQuickAdapter<GetInefficiencyAnalysisResultBean.DeviceAnalysisSituation, BaseViewHolder>(R.layout.item_inefficiency_analysis_data_list) {

    override fun convert(holder: BaseViewHolder, item: GetInefficiencyAnalysisResultBean.DeviceAnalysisSituation) {
        holder.setText(R.id.tv_sn, item.deviceSn)
        val tvModel = holder.getView<AppCompatTextView>(R.id.tv_model)
        // A null or empty model hides the model view, so rows without one lose that line.
        if (item.model == null || item.model!!.isEmpty()) {
            tvModel.visibility = View.GONE
        } else {
            tvModel.visibility = View.VISIBLE
            holder.setText(R.id.tv_model, item.model ?: "-")
        }
        val tvValue = holder.getView<AppCompatTextView>(R.id.tv_value)
        // Deviation is a fraction shown as a percent: "0.25" becomes 25, scaled to two places,
        // plus %; null or empty shows "-".
        if (item.deviation == null || item.deviation == "") {
            tvValue.text = "-"
        } else {
            tvValue.text =
                "${NumberUtil.parseDoubleScale((NumberUtil.parseDouble(item.deviation!!) * 100).toString(), 2)}%"
        }
        // Null becomes "-" and is kept as is; any other value is parsed, scaled to two places and
        // given its unit, and the same rule holds for hours and power.
        var dailyElectric: String? = item.dailyElectric ?: "-"
        if (dailyElectric != "-") {
            dailyElectric = NumberUtil.parseDoubleScale(NumberUtil.parseDouble(dailyElectric!!).toString(), 2) + "(kWh)"
        }
        var fullLoadHour: String? = item.fullLoadHour ?: "-"
        if (fullLoadHour != "-") {
            fullLoadHour = NumberUtil.parseDoubleScale(NumberUtil.parseDouble(fullLoadHour!!).toString(), 2) + "(h)"
        }
        var ratedPower: String? = item.ratedPower ?: "-"
        if (ratedPower != "-") {
            ratedPower = NumberUtil.parseDoubleScale(NumberUtil.parseDouble(ratedPower!!).toString(), 2) + "(kW)"
        }
        holder.setText(R.id.tv_day_generation, dailyElectric)
        holder.setText(R.id.tv_equivalent_hour, fullLoadHour)
        holder.setText(R.id.tv_power_rating, ratedPower)

        // Text color: "1" gives yellow, "2" red, and anything else, null included, neutral gray.
        when (item.deviationSign) {
            "1" -> {
                holder.setTextColor(
                    R.id.tv_value, context.resources.getColor(R.color.kh_sub_color_yellow_f09660)
                )
            }

            "2" -> {
                holder.setTextColor(
                    R.id.tv_value, context.resources.getColor(R.color.kh_sub_color_red_f46262)
                )
            }

            else -> {
                holder.setTextColor(
                    R.id.tv_value, context.resources.getColor(R.color.kh_neutral_color_black_909cbe)
                )
            }
        }

        // deviationSign 为 3 时不显示数值
        if (item.deviationSign == "3") {
            // Runs after the color branch and overwrites the texts set above; rated power stays
            // shown, and sign "3" falls into the gray color case.
            tvValue.text = "-"
            holder.setText(R.id.tv_day_generation, "-")
            holder.setText(R.id.tv_equivalent_hour, "-")
        }
    }
}
