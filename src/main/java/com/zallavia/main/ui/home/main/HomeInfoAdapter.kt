/*
 * Binds the home screen's overview rows, one HomeInfoBean.OverViewBean per row, into
 * item_home_info views. The inner ViewHolder looks up its views lazily and keeps them. onBindView
 * then sets which blocks are visible according to the adapter position, not the bean's content. It
 * fills the value and unit labels from the bean and makes the question icon open a notice dialog
 * built from string resources.
 */
package com.zallavia.main.ui.home.main

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ClickUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.util.AppDialog

class HomeInfoAdapter(context: Context) : AppAdapter<HomeInfoBean.OverViewBean>(context) {
    /**
     * viewType is ignored, so every row uses the same holder and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<HomeInfoBean.OverViewBean>.AppViewHolder(R.layout.item_home_info) {
        /**
         * Each lookup runs on first access and is then cached for the holder's life. The !! throws
         * if the layout has no view with that id, and the same holds for every field below.
         */
        private val tvDay by lazy { findViewById<AppCompatTextView>(R.id.tv_home_item_day)!! }
        private val tvDate by lazy { findViewById<AppCompatTextView>(R.id.tv_home_item_date)!! }
        private val tvPower by lazy { findViewById<AppCompatTextView>(R.id.tv_home_info_power)!! }
        private val tvOutput by lazy { findViewById<AppCompatTextView>(R.id.tv_home_info_output)!! }
        private val tvProfit by lazy { findViewById<AppCompatTextView>(R.id.tv_home_info_profit)!! }
        private val tvPowerUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_home_info_power_unit)!! }
        private val tvOutputUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_home_info_output_unit)!! }
        private val tvProfitUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_home_info_profit_unit)!! }
        private val clPower by lazy { findViewById<ConstraintLayout>(R.id.cl_home_info_power)!! }
        private val clOutput by lazy { findViewById<ConstraintLayout>(R.id.cl_home_info_output)!! }
        private val clProfit by lazy { findViewById<ConstraintLayout>(R.id.cl_home_info_profit)!! }
        private val ivQuest by lazy { findViewById<AppCompatImageView>(R.id.iv_question)!! }

        @SuppressLint("SetTextI18n")
        override fun onBindView(position: Int) {
            val itemData = getItem(position)
            val powerExplain = getString(R.string.首页_发电量)
            val powerText = getString(R.string.发电量_名词解释)
            val profitExplain = getString(R.string.首页_收益)
            // The profit explanation contains the literal token [xx1], which is replaced by the
            // R.string.电价策略 text before the dialog body is built.
            var profitText = getString(R.string.收益_名词解释)
            profitText = profitText?.replace("[xx1]",getString(R.string.电价策略)!!)
            // The dialog body is two labelled paragraphs separated by a blank line: the power
            // label, a colon and its explanation, then the profit label, a colon and its
            // explanation.
            val content = "$powerExplain : $powerText\n\n$profitExplain : $profitText"
            // Holders are recycled, so each branch sets the visibilities it depends on. Position 0
            // restores the icon and power block that positions 1 and 2 hide.
            when (position) {
                0 -> {
                    ivQuest.visibility = View.VISIBLE
                    clPower.visibility = View.VISIBLE
                    tvDate.visibility = View.VISIBLE
                    tvDay.text = getString(R.string.首页_今日)
                    tvDate.text = itemData.date
                }
                1 -> {
                    tvDay.text = getString(R.string.首页_本月)
                    tvDate.text = itemData.date
                    tvDate.visibility = View.VISIBLE
                    clPower.visibility = View.GONE
                    ivQuest.visibility = View.GONE
                }
                2 -> {
                    tvDay.text = getString(R.string.首页_累计)
                    // INVISIBLE, unlike GONE, keeps the date's space in the layout while drawing
                    // nothing.
                    tvDate.visibility = View.INVISIBLE
                    clPower.visibility = View.GONE
                    ivQuest.visibility = View.GONE
                }
            }
            tvDay.text = itemData.title
            tvPower.text = itemData.activePower
            // A unit is appended in parentheses only when present. An activePowerUnit of "kW"
            // gives the label followed by "(kW)", while null or "" leaves the bare label. The
            // output and profit labels follow the same rule.
            tvPowerUnit.text = if (itemData.activePowerUnit.isNullOrEmpty()) {
                getString(R.string.首页_发电功率)
            } else {
                getString(R.string.首页_发电功率) + "(" + itemData.activePowerUnit + ")"
            }
            tvOutput.text = itemData.elec
            tvOutputUnit.text = if (itemData.elecUnit.isNullOrEmpty()) {
                getString(R.string.首页_发电量)
            } else {
                getString(R.string.首页_发电量) + "(" + itemData.elecUnit + ")"
            }
            tvProfit.text = itemData.revenue
            tvProfitUnit.text = if (itemData.revenueUnit.isNullOrEmpty()) {
                getString(R.string.首页_收益)
            } else {
                getString(R.string.首页_收益) + "(" + itemData.revenueUnit + ")"
            }

            // Debouncing drops taps that come too close together, so one tap opens one dialog. The
            // listener is set again on every bind, so it captures this bind's content.
            ClickUtils.applySingleDebouncing(
                ivQuest
            ) { _ ->
                AppDialog.showNoticeDialog(context, content, object : ScrollMessageDialog.OnListener {
                    // Confirm only dismisses the dialog. The dialog is null-checked because the
                    // callback's parameter is nullable.
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })

            }

        }
    }


}
