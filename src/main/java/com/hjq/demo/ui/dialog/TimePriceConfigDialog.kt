/*
 * Builds a dialog for setting a price over a time span. The caller fixes the begin time, the end
 * time comes from a nested time picker, and the price is typed into a field held to four decimal
 * places. Times are kept in fields as compact "HHmm" strings and shown in the views as "HH:mm". On
 * confirm, the price is checked and reformatted. The listener then gets both compact times, the
 * price and the higher-price switch state, and the dialog is dismissed.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.ClearEditText
import com.hjq.widget.view.SwitchButton
import com.zallavia.main.util.DecimalFormatUtil

/**
 *    desc   : 自定义对话框
 */
class TimePriceConfigDialog {

    /**
     * Callback for the dialog's result; onCancel has an empty default body, so implementers only
     * have to supply onConfirm.
     */
    interface OnListener {
        /**
         * 点击确定
         */
        fun onConfirm(dialog: BaseDialog?, startTime: String, endTime: String, price: String, higherPrice: Boolean = false)

        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        View.OnClickListener {

        /**
         * Views are looked up lazily, so each lookup runs on first access; that access must come
         * after setCustomView has inflated the layout.
         */
        private val tvBeginTime: TextView? by lazy {
            findViewById(R.id.tv_time_price_begin)
        }

        private val tvEndTime: AppCompatEditText? by lazy {
            findViewById(R.id.et_time_price_end)
        }

        private val llHigherView: LinearLayout? by lazy {
            findViewById(R.id.ll_time_price_higher)
        }

        private val sbHigherPriceView: SwitchButton? by lazy {
            findViewById(R.id.sb_price_higher)
        }


        private val etPriceView: ClearEditText? by lazy {
            findViewById(R.id.et_time_price_price)
        }

        /**
         * Compact "HHmm" values, empty until setBeginTime, setEndTime or the picker assigns them;
         * the picker reads startTime to seed itself.
         */
        private var startTime: String = ""
        private var endTime: String = ""
        private var price: String = ""
        private var listener: OnListener? = null

        init {
            setTitle(R.string.创建电站_电价配置)
            // The layout is set before tvEndTime is first touched on the next lines, so the lazy
            // lookup finds the inflated view.
            setCustomView(R.layout.time_price_dialog)
            setOnClickListener(tvEndTime)
            // With no input type, the end-time field takes no typed input; its value only comes
            // from the picker opened in onClick.
            tvEndTime?.setInputType(InputType.TYPE_NULL)

            etPriceView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Limits the price to four decimals by dropping the last typed character. For
                // example, "1.23456" has length 7 and the dot is at index 1, so 7-1-1=5 exceeds 4
                // and the text becomes "1.2345" with the cursor moved to its end.
                override fun afterTextChanged(p0: Editable?) {
                    if (p0 != null) {
                        val content = p0.toString()
                        if (content.contains(".")) {
                            val indexOf = content.indexOf(".")
                            if (content.length - indexOf - 1 > 4) {
                                val newContent = content.substring(0, content.length - 1)
                                etPriceView?.setText(newContent)
                                etPriceView?.setSelection(newContent.length)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Expects a non-empty "HHmm" string such as "0830": it stores it unchanged and shows
         * "08:30"; null or empty input leaves both untouched.
         */
        fun setBeginTime(begin: String?): Builder {
            if (!TextUtils.isEmpty(begin)) {
                this.startTime = begin!!
                val hour = begin.substring(0, 2)
                val mine = begin.substring(2)
                val builder = StringBuilder()
                builder.append(hour).append(":").append(mine)
                tvBeginTime?.text = builder
            }
            return this
        }

        /**
         * Same conversion as setBeginTime, applied to the end time and its field.
         */
        fun setEndTime(endTime: String?): Builder {
            if (!TextUtils.isEmpty(endTime)) {
                this.endTime = endTime!!
                val hour = endTime.substring(0, 2)
                val mine = endTime.substring(2)
                val builder = StringBuilder()
                builder.append(hour).append(":").append(mine)
                tvEndTime?.setText(builder)
            }
            return this
        }

        fun setPrice(price: String): Builder {
            etPriceView?.setText(price)
            return this
        }

        /**
         * GONE rather than INVISIBLE, so the hidden higher-price row also takes up no space.
         */
        fun showHigher(show:Boolean): Builder {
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

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * [View.OnClickListener]
         */
        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    val endTime = tvEndTime?.getText().toString()
                    val price = etPriceView?.getText().toString()
                    // Splitting the raw text lets the format check below reject more than one dot,
                    // e.g. "1.2.3" splits into three parts.
                    val priceSplit = price.split(".")
                    val priceFormat = "0.0000"
                    val formatPrice = DecimalFormatUtil.format(priceFormat, NumberUtil.parseDouble(price))
                    // Checks run in this order: end time present, price present, format, then
                    // upper bound; the first failure shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(endTime)) {
                        ToastUtils.showShort(R.string.电价配置_请设置结束时间)
                        return
                    }
                    if (TextUtils.isEmpty(etPriceView?.getText().toString())) {
                        ToastUtils.showShort(R.string.价格不能为空)
                        return
                    }
                    // The pattern needs leading digits, optionally followed by one to five more
                    // digits, dots or pipes.
                    if (!RegexUtils.isMatch("^([0-9]+)([.|0-9]{1,5})?$", formatPrice) || priceSplit.size > 2) {
                        ToastUtils.showShort(R.string.公共_格式错误)
                        return
                    }
                    val priceToDouble = NumberUtil.parseDouble(formatPrice)
                    val finalPrice =
                        DecimalFormatUtil.format(priceFormat, priceToDouble)
                    // The bound is inclusive: exactly 100000 passes, and anything larger is
                    // refused.
                    if (finalPrice.toDouble() > 100000){
                        ToastUtils.showShort(getString(R.string.电价配置_电价最高100000))
                        return
                    }
                    // this.endTime is the compact "HHmm" value set by the picker or setEndTime,
                    // unlike the local display text. higherPrice is read from the higher-price
                    // switch.
                    listener?.onConfirm(getDialog(), startTime, this.endTime, finalPrice, sbHigherPriceView?.isChecked ?: false)
                    dismiss()
                }
                // Cancel dismisses first and then notifies the listener with the dialog.
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
                R.id.et_time_price_end -> {
                    // Opens the picker seeded from the begin time: startTime "0830" gives hour 8
                    // and minute 30, and setTime gets "083000" with seconds appended.
                    CustomTimeDialog.Builder(getContext())
                        .setTitle(getString(R.string.选择时间))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setStartHourAndMinute(
                            startTime.substring(0, 2).toInt(),
                            startTime.substring(2).toInt()
                        )
                        .setIgnoreSecond()
                        .setTime(startTime + "00")
                        .setListener(object : CustomTimeDialog.OnListener {
                            override fun onSelected(
                                dialog: BaseDialog?,
                                hour: String,
                                minute: String,
                                second: String
                            ) {
                                // Keeps the compact value for onConfirm while the field shows the
                                // colon form.
                                this@Builder.endTime = "$hour$minute"
                                tvEndTime?.setText("$hour:$minute")
                            }

                            override fun onCancel(dialog: BaseDialog?) {}
                        })
                        .show()
                }
                R.id.sb_price_higher -> {

                }
            }
        }
    }
}
