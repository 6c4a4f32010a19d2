/*
 * Builds a dialog for editing a device address, with COM number and serial labels, and reports an
 * address from 1 to 254 to an OnListener. Views are looked up lazily by id. A TextWatcher attached
 * between show and dismiss rewrites any typed value above 254 to "254". The confirm handler
 * rejects empty input and anything outside 1 to 254 with a toast. Only a value that passes
 * dismisses the dialog and reaches onConfirm.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

class ComDeviceConfigDialog {
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val etAddress by lazy { findViewById<AppCompatEditText>(R.id.et_address) }

        private val tvComNum by lazy { findViewById<AppCompatTextView>(R.id.tv_com_num) }
        private val tvSerial by lazy { findViewById<AppCompatTextView>(R.id.tv_serial) }
        private val tvRange: AppCompatTextView? by lazy { findViewById(R.id.tv_value_range) }

        /**
         * Created once and reused, so dismiss removes the same instance that show added.
         */
        private val textWatcher: TextWatcher by lazy {
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text = etAddress?.text?.toString()
                    // Typing "300" gives 300 > 254, so the text becomes "254". That setText fires
                    // this callback again, and the value is then left alone because 254 is not
                    // above the limit. Values below 1 are not corrected here.
                    if (NumberUtil.parseInt(text) > 254) {
                        etAddress?.setText("254")
                    }
                }

            }
        }

        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.com_config_dialog)

            // 增加范围提示
            val rangeTxt = context.resources.getString(R.string.值范围xx1)
            // Fills the [xx1] placeholder of the range string with the accepted range, 1-254.
            tvRange?.text = rangeTxt.replace("[xx1]", "1-254")
        }

        /**
         * 设置地址
         */
        fun setAddress(ipAddress: String): Builder {
            // When this is called before show, the watcher is not yet attached, so an out-of-range
            // value stays in the field until confirm rejects it.
            etAddress?.setText(ipAddress)
            return this
        }

        /**
         * COM序号
         */
        fun setComNum(comNum: String): Builder {
            tvComNum?.text = comNum
            return this
        }
        /**
         * 串口号
         */
        fun setSerial(serial: String): Builder {
            tvSerial?.text = serial
            return this
        }

        /**
         * 设置监听对象
         */
        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {

            when (view.id) {
                R.id.tv_ui_confirm -> {

                    val address = etAddress?.text?.toString()

                    if (address.isNullOrEmpty()) {
                        ToastUtils.showShort(context.resources.getString(R.string.不为空))
                        return
                    }

                    // The upper bound repeats the watcher's clamp, because text set before show
                    // never passed through the watcher.
                    if (NumberUtil.parseInt(address) > 254 || NumberUtil.parseInt(address) < 1) {
                        // 校验不通过
                        val addressLabel = context.resources.getString(R.string.地址配置_地址)
                        val range = context.resources.getString(R.string.值范围xx1)
                        ToastUtils.showShort(addressLabel + " " + range.replace("[xx1]", "1-254"))
                        return
                    }

                    // Both branches dismiss the dialog first and only then call the listener.
                    autoDismiss()
                    listener?.onConfirm(getDialog(), address)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        override fun show() {
            // The watcher is added here and removed in dismiss, so it acts only while the dialog
            // is showing.
            etAddress?.addTextChangedListener(textWatcher)
            super.show()
        }

        override fun dismiss() {
            etAddress?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }
    }
    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, address: String)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
