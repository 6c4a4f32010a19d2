/*
 * Builds a dialog for choosing a begin and end time, shown in two text views, and hands every
 * click to an OnListener instead of picking times itself. The caller sets the shown values with
 * setBeginTime and setEndTime. Taps on either field pass its stored string to the listener.
 * Confirm passes both strings. Cancel dismisses the dialog and then calls onCancel.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

class TimeDateSelectDialog {
    interface OnListener {
        fun endTimeClick(dialog: BaseDialog?, endTime: String?)
        fun beginTimeClick(dialog: BaseDialog?, beginTime: String?)

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, startTime: String?, endTime: String?)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val tvBeginTime by lazy {
            findViewById<TextView>(R.id.tv_time_date_begin)
        }

        private val tvEndTime by lazy {
            findViewById<TextView>(R.id.tv_time_date_end)
        }

        /** 监听器  */
        private var listener: OnListener? = null

        /** 起始时间  */
        var startTime = ""
        /** 结束时间  */
        var endTime = ""

        /**
         * setCustomView must run before the lazy views are first read, or findViewById would
         * search before the layout exists.
         */
        init {
            setTitle(R.string.选择时间)
            setCustomView(R.layout.time_price_date_menu_dialog)
            tvBeginTime?.setBackgroundResource(R.drawable.shape_white_corner_8_stroke)
            setOnClickListener(tvEndTime)
            setOnClickListener(tvBeginTime)
        }

        /**
         * Null or empty input is ignored, keeping the previous value and label; setBeginTime("")
         * after setBeginTime("08:00") still shows 08:00.
         */
        fun setBeginTime(begin: String?): Builder {
            if (!TextUtils.isEmpty(begin)) {
                startTime = begin!!
                tvBeginTime?.text = startTime
            }
            return this
        }

        fun setEndTime(end: String?): Builder {
            if (!TextUtils.isEmpty(end)) {
                endTime = end!!
                tvEndTime?.text = endTime
            }
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            val viewId = view.id
            if (viewId == R.id.tv_time_date_end) {
                listener?.endTimeClick(dialog, endTime)
            } else if (viewId == R.id.tv_time_date_begin) {
                listener?.beginTimeClick(dialog, startTime)
            } else if (viewId == R.id.tv_ui_confirm) {
                if (listener != null) {
                    listener!!.onConfirm(
                        dialog,startTime,endTime
                    )
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss()
                if (listener != null) {
                    listener!!.onCancel(dialog)
                }
            }
        }
    }
}
