/*
 * Builds a dialog for entering one price tier: a fixed start value, an editable end value, a
 * price, and a switch that swaps the end value for the sentinel string 2147483647. The init block
 * looks up every view and installs the watchers, so the setters can be chained right after
 * construction and act on the views at once. Text watchers keep the end value at or below 100000
 * and the price to at most four decimals while typing. On confirm, onClick checks the end value
 * against the start value, and the price against a fixed range and the minPrice/maxPrice
 * neighbours, then hands the strings to OnListener.onConfirm and dismisses.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.SwitchButton

class StepPriceConfigDialog {

    interface OnListener {
        /**
         * 点击确定
         */
        fun onConfirm(dialog: BaseDialog?,start: String, end: String, price: String, higherPrice: Boolean = false)

        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        private var tvBeginTime : TextView? = null
        private var tvEndTime : AppCompatEditText? = null
        private var etPriceView : AppCompatEditText? = null
        private var llHigherView : LinearLayout? = null
        private var sbHigherPriceView: SwitchButton? = null
        private var forceHigher = false

        private var listener: OnListener? = null

        /**
         * startPrice and endTime keep the last non-empty values passed in, but confirm reads the
         * views rather than these fields.
         */
        private var startPrice = ""
        private var endTime = ""
        // 默认最小价格和最大价格
        private var minPrice = "-0.01"
        /**
         * With the defaults, a price of 0 passes the minPrice check because -0.01 < 0, and the
         * maxPrice check cannot reject anything that the earlier range check (0 up to below
         * 100000) lets through.
         */
        private var maxPrice = "100000.00"
        /**
         * 设置开始值
         */
        fun setStartValue(begin: String?): Builder {

            // Null or empty input is ignored, leaving any earlier start value in place.
            if (begin.isNullOrEmpty().not()){
                startPrice = begin!!
                tvBeginTime?.text = startPrice
            }
            return this
        }


        /**
         * 设置结束值
         */
        fun setEndValue(endTime: String?): Builder {
            if (endTime.isNullOrEmpty().not()){
                this.endTime = endTime!!
                // 2147483647 is Int.MAX_VALUE, the same string onClick sends when the switch is
                // on; it turns the switch on instead of filling the end field, and the switch's
                // listener then disables that field.
                if (this.endTime == "2147483647") {
                    sbHigherPriceView?.isChecked = true
                } else {
                    tvEndTime?.setText(this.endTime)
                }
            }
            return this
        }

        /**
         * 设置当前值
         */
        fun setPrice(price: String): Builder {
            etPriceView?.setText(price)
            return this
        }

        /**
         * 设置最小值
         */
        fun setMinPrice(price: String): Builder {
            // Compared on confirm: the price must be strictly greater than this value.
            this.minPrice = price
            return this
        }

        /**
         * 设置最大值
         */
        fun setMaxPrice(price: String): Builder {
            // Compared on confirm: the price must be strictly less than this value.
            this.maxPrice = price
            return this
        }

        fun showHigher(show: Boolean = true) : Builder {
            if (show) {
                llHigherView?.visibility = View.VISIBLE
            } else {
                llHigherView?.visibility = View.GONE
            }
            return this
        }

        fun setHigher(check: Boolean): Builder {
            sbHigherPriceView?.isChecked = check
            return this
        }

        /**
         * 设置事件监听器
         */
        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * When true, checks the switch and disables it so the user cannot turn it off; false
         * leaves the switch's current state unchanged.
         */
        fun setForceHigher(forceHigher: Boolean): Builder {
            this.forceHigher = forceHigher
            if (forceHigher) {
                sbHigherPriceView?.isChecked = true
                sbHigherPriceView?.isEnabled = false
            }
            return this
        }

        init {
            setTitle(R.string.新增阶梯_简写)
            setCustomView(R.layout.time_price_dialog)
            tvBeginTime = findViewById(R.id.tv_time_price_begin)
            tvEndTime = findViewById(R.id.et_time_price_end)
            etPriceView = findViewById(R.id.et_time_price_price)
            llHigherView = findViewById(R.id.ll_time_price_higher)
            sbHigherPriceView = findViewById(R.id.sb_price_higher)

            setOnClickListener(tvEndTime)
            // The higher row starts visible; call showHigher(false) to hide it.
            showHigher()
            tvEndTime?.inputType = InputType.TYPE_CLASS_NUMBER
            // While the switch is on, the end field is disabled and greyed, and onClick ignores
            // its text.
            sbHigherPriceView?.setOnCheckedChangeListener { buttonView, isChecked ->
                tvEndTime?.isEnabled = !isChecked
                if (isChecked) {
                    tvEndTime?.setBackgroundResource(R.drawable.shape_grey_select_8_stroke)
                } else {
                    tvEndTime?.setBackgroundResource(R.drawable.shape_white_corner_8_stroke)
                }
            }

            tvEndTime?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (s.toString().isNotEmpty()) {
                        // Values above 100000 are reset to 100000. That setText re-enters this
                        // watcher, where 100000 is neither above the cap nor different from it, so
                        // the switch is left alone; any other non-empty value turns the switch
                        // off.
                        if (NumberUtil.parseDouble(s.toString()) > 100000) {
                            tvEndTime?.setText("100000")
                        } else if (NumberUtil.parseDouble(s.toString()) != 100000.0) {
                            sbHigherPriceView?.isChecked = false
                        }
                    }
                }
            })
            etPriceView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        val text = s.toString()
                        if (text.contains(".")) {
                            // Counts the digits after the decimal point, and with five or more
                            // drops the last character. For example, 1.23456 has 7 - 1 - 1 = 5
                            // decimals and becomes 1.2345, and the cursor moves to the end.
                            if (text.length - text.indexOf(".") - 1 > 4) {
                                val newText = s.toString().substring(0, text.length - 1)
                                etPriceView?.setText(newText)
                                etPriceView?.setSelection(newText.length)
                            }
                        }
                    }
                }
            })

        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.sb_price_higher -> {
                }
                R.id.tv_ui_confirm -> {
                    // 这里限制不能输入最小值大于或等于最大值
                    val beginValue = (tvBeginTime?.text).toString()
                    val endValue = if (sbHigherPriceView?.isChecked!!) {
                        "2147483647"
                    } else {
                        // For example, a start of 100 with an end of 100 is rejected because the
                        // end must be strictly greater; an end of 100000 passes the cap check
                        // below, while 100001 does not.
                        if (NumberUtil.parseDouble(beginValue) >= NumberUtil.parseDouble(tvEndTime?.text.toString())) {
                            ToastUtils.showShort(getContext().resources.getString(R.string.电价配置_截止电量必须大于开始电量))
                            return
                        }
                        if (NumberUtil.parseDouble(tvEndTime?.text.toString()) > 100000) {
                            ToastUtils.showShort(getContext().resources.getString(R.string.电价配置_阶梯电量不能大于100000f))
                            return
                        }
                        ((tvEndTime?.text).toString())
                    }

                    // The checks run in order and stop at the first failure: empty, outside 0 to
                    // below 100000, not above minPrice, not below maxPrice.
                    if (etPriceView?.text?.toString()?.isEmpty()!!) {
                        ToastUtils.showShort(getContext().resources.getString(R.string.价格不能为空))
                        return
                    } else if (NumberUtil.parseDouble(etPriceView?.text.toString()) < 0.0 || NumberUtil.parseDouble(etPriceView?.text.toString()) >= 100000.0) {
                        ToastUtils.showShort(getString(R.string.电价配置_电价最高100000))
                        return
                    } else if (NumberUtil.parseDouble(minPrice) >= NumberUtil.parseDouble(etPriceView?.text.toString())) {
                        ToastUtils.showShort(getContext().resources.getString(R.string.电价配置_电价必须大于上一阶梯电价))
                        return
                    } else if (NumberUtil.parseDouble(maxPrice) <= NumberUtil.parseDouble(etPriceView?.text.toString())) {
                        ToastUtils.showShort(getContext().resources.getString(R.string.电价配置_当前阶梯价格不能大于下一个阶梯价格))
                        return
                    }
                    // The fifth argument tells the listener whether endValue is the Int.MAX_VALUE
                    // sentinel; dismiss() is called directly here, unlike the autoDismiss() on the
                    // cancel path.
                    listener?.onConfirm(getDialog(),beginValue,endValue,etPriceView?.text.toString(),sbHigherPriceView?.isChecked ?: false)
                    dismiss()
                }

                R.id.tv_ui_cancel -> {
                    // Cancel skips all validation.
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

    }
}
