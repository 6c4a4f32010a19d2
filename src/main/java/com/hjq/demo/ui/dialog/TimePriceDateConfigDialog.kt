/*
 * Builds a dialog where the caller supplies the start date and the user picks the end date in a
 * nested CustomDateDialog. Both dates are kept as MMdd strings. setBeginTime stores the start and
 * shows it as MM.dd. Tapping the end field opens the picker, and its callback fills endTime.
 * Confirm checks that both dates are set and that the end is not before the start, then calls
 * OnListener.onConfirm and closes the dialog. Cancel closes the dialog first and then calls
 * onCancel.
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

class TimePriceDateConfigDialog {


    /**
     * Callbacks for the two buttons; onCancel has an empty default, so implementers only need
     * onConfirm.
     */
    interface OnListener {
        /**
         * 响应确定
         */
        fun onConfirm(dialog : BaseDialog?, startTime : String, endTime : String)

        /**
         * 响应取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context): CommonDialog.Builder<Builder>(context), OnClickListener {

        private val tvBeginTime by lazy { findViewById<TextView>(R.id.tv_time_date_begin) }

        private val tvEndTime by lazy { findViewById<TextView>(R.id.tv_time_date_end) }

        private var listener: OnListener? = null
        /**
         * Raw MMdd string of the start date, and empty until setBeginTime gets a non-empty value;
         * confirm rejects an empty value.
         */
        var startTime : String = "";
        /**
         * MMdd string filled only by the end-date picker callback, for example "0307".
         */
        var endTime : String = "";

        /**
         * 设置开始时间（MMdd），显示为 MM.dd
         * */
        fun setBeginTime(beginTime: String?): Builder{
            // Null or empty input leaves the earlier start unchanged. Otherwise the value needs at
            // least two characters for the substring split; "0315" is shown as 03.15.
            if (!TextUtils.isEmpty(beginTime)) {
                startTime = beginTime!!;
                tvBeginTime?.text = StringBuilder().apply {
                    append(beginTime.substring(0, 2))
                    append(".")
                    append(beginTime.substring(2))
                }
            }
            return this;
        }

        init {
            setTitle(R.string.选择时间)
            setCustomView(R.layout.time_price_date_menu_dialog)

            // Only the end field is registered here, so the start can change only through
            // setBeginTime; onClick also branches on the confirm and cancel ids.
            setOnClickListener(tvEndTime)
        }


        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            val id = view.id
            if(id == R.id.tv_time_date_end){
                // The picker opens preset to startTime with the year hidden, so only month and day
                // are chosen.
                CustomDateDialog.Builder(context)
                    .setTitle(getString(R.string.选择时间))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(startTime)
                    .setIgnoreYear()
                    .setListener(object : CustomDateDialog.OnListener{
                        override fun onSelected(
                            dialog: BaseDialog?,
                            month: String?,
                            day: String?)
                        {
                            var mMonth = month;
                            var mDay = day;
                            // Pads single-digit parts so the stored value is always four digits;
                            // month "3" and day "7" give text 03.07 and endTime "0307".
                            if (mMonth?.length == 1) mMonth = "0" + mMonth;
                            if (mDay?.length == 1) mDay = "0" + mDay;

                            tvEndTime?.text = "$mMonth.$mDay"

                            endTime = mMonth + mDay;
                        }

                        override fun onCancel(dialog: BaseDialog?) {

                        }
                    })
                    .show()
            } else if (id == R.id.tv_ui_confirm) {

                if (startTime.isEmpty()) {

                    ToastUtils.showShort(R.string.电价配置_请设置开始时间)
                    return;
                }

                if (endTime.isEmpty()) {

                    ToastUtils.showShort(R.string.电价配置_请设置结束时间);
                    return;
                }

                // Zero-padded MMdd strings compare correctly as integers: end "0301" (301) against
                // start "0315" (315) is rejected, while "1201" passes.
                if (endTime.toInt() < startTime.toInt()) {
                    ToastUtils.showShort(R.string.时间比较_结束时间不应早于开始时间)
                    return
                }

                if (listener != null) {
                    listener!!.onConfirm(dialog, startTime, endTime)
                }
                // Reached only after every check passes; each failed check returns and leaves the
                // dialog open for correction.
                dismiss()
            } else if (id == R.id.tv_ui_cancel) {
                // Closes the dialog before notifying the listener, which receives the dialog
                // reference.
                autoDismiss()
                if (listener != null) {
                    listener!!.onCancel(dialog)
                }
            }
        }
    }
}
