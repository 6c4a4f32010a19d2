/*
 * Builds a dialog for choosing a month range. The caller supplies the start month and an optional
 * upper bound. The user picks the end month in a nested CustomDateDialog that hides the year and
 * day. On confirm, both months must be set and the end must not be earlier than the start, and
 * then OnListener.onConfirm receives both strings. Cancel closes the dialog and calls onCancel.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

class TimePriceMonthConfigDialog {


    interface OnListener {
        /**
         * 响应确定
         */
        fun onConfirm(dialog: BaseDialog?, startTime : String, endTime : String)

        /**
         * 响应取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), OnClickListener {

        private val tvBeginTime by lazy { findViewById<TextView>(R.id.tv_time_date_begin) }

        private val tvEndTime by lazy { findViewById<TextView>(R.id.tv_time_date_end) }

        private var listener: OnListener? = null
        var startMonth: String = ""
        /**
         * Upper bound passed to the picker together with startMonth. It stays empty unless
         * setMaxMonth_2 is called.
         */
        var maxMonth: String = ""
        /**
         * End month as a two-digit string, filled only by the picker callback.
         */
        var endTime : String = "";

        /**
         * 设置开始月份
         * */
        fun setBeginMonth(month: String?): Builder {
            // Null or empty input keeps the earlier startMonth. Otherwise the value is shown
            // exactly as given, with no padding or formatting.
            if (!TextUtils.isEmpty(month)) {

                startMonth = month!!
                tvBeginTime?.text = StringBuilder().apply {
                    append(startMonth)
                }
            }
            return this
        }

        init {
            setTitle(R.string.选择时间)
            setCustomView(R.layout.time_price_date_menu_dialog)

            // Only the end field gets a click listener, so the start month can be changed only
            // through setBeginMonth.
            setOnClickListener(tvEndTime)
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Stores the maximum month that the picker offers. It must be set before the end field is
         * tapped to take effect.
         */
        fun setMaxMonth_2(maxMonth: String): Builder{
            this.maxMonth = maxMonth
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            val id = view.id
            // The picker is limited to the range from startMonth to maxMonth, and it hides the
            // year and day, so only a month comes back.
            if (id == R.id.tv_time_date_end) {
                CustomDateDialog.Builder(context)
                    .setTitle(getString(R.string.选择时间))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(startMonth)
                    .setStartMonth(startMonth, maxMonth)
                    .setIgnoreYear()
                    .setIgnoreDay()
                    .setListener(object : CustomDateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            month: String?,
                            day: String?
                        ) {
                            var mMonth = month!!
                            // Pads the month to two digits, so "5" is stored as "05".
                            if (mMonth.length == 1) {
                                mMonth = "0$mMonth"
                            }
                            tvEndTime?.text = "$mMonth"
                            endTime = mMonth
                        }

                        override fun onCancel(dialog: BaseDialog?) {

                        }
                    })
                    .show()
            } else if (id == R.id.tv_ui_confirm) {

                if (startMonth.isEmpty()) {
                    ToastUtils.showShort(R.string.电价配置_请设置开始时间)
                    return
                }

                if (endTime.isEmpty()) {
                    ToastUtils.showShort(R.string.电价配置_请设置结束时间)
                    return
                }

                // Both strings are compared as integers, so padding differences do not matter: end
                // "05" (5) against start "3" (3) passes, and end "02" against start "3" is
                // rejected.
                if (endTime.toInt() < startMonth.toInt()) {
                    ToastUtils.showShort(R.string.时间比较_结束时间不应早于开始时间)
                    return
                }

                if (listener != null) {

                    listener!!.onConfirm(dialog, startMonth, endTime)
                }
                // The dialog closes only after all checks succeed; a failed check returns early
                // and leaves it open.
                dismiss()
            } else if (id == R.id.tv_ui_cancel) {
                // The dialog is closed before the listener's onCancel runs.
                autoDismiss()
                if (listener != null) {
                    listener!!.onCancel(dialog)
                }
            }
        }
    }
}
