/*
 * Builds a dialog with three text fields and returns their contents through a listener when
 * confirm is pressed. The fields are looked up lazily from the layout set in init. One shared
 * watcher is attached in show and removed in dismiss. While it is attached, it replaces the second
 * or third field's text with "FF" whenever NumberUtil.parseInt of that text exceeds 255.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

/**
 *    desc   ：MAC 值对话框
 */
class CustomMacValueDialog {

    class Builder constructor(context: Context) : CommonDialog.Builder<Builder>(context) {


        private var listener: OnListener? = null

        /**
         * Lazy, so the lookup happens on first access, after init has installed the custom layout.
         */
        private val etIp1 by lazy { findViewById<EditText>(R.id.etIp1) }
        private val etIp2 by lazy { findViewById<EditText>(R.id.etIp2) }
        private val etIp3 by lazy { findViewById<EditText>(R.id.etIp3) }

        /** 输入监听  */
        private val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The same watcher serves all three fields, so any edit rechecks fields 2 and 3, never
            // field 1; e.g. typing "300" into field 2 gives 300 > 255, so it becomes "FF".
            override fun afterTextChanged(editable: Editable?) {
                if (NumberUtil.parseInt(etIp2?.text?.toString()) > 255) {
                    etIp2?.setText("FF")
                }
                if (NumberUtil.parseInt(etIp3?.text?.toString()) > 255) {
                    etIp3?.setText("FF")
                }
            }
        }

        init {
            setCustomView(R.layout.mac_value_dialog)
        }

        /**
         * Called before show, these values are set while no watcher is attached, so they are not
         * clamped.
         */
        fun setIp(ip1: String?, ip2: String?, ip3: String?): Builder {
            etIp1?.setText(ip1)
            etIp2?.setText(ip2)
            etIp3?.setText(ip3)
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Only fields 2 and 3 get the key restriction; field 1 keeps its layout settings.
         */
        fun setDigits(digits: String): Builder {
            etIp2?.keyListener = DigitsKeyListener.getInstance(digits)
            etIp3?.keyListener = DigitsKeyListener.getInstance(digits)
            return this
        }

        fun setMaxLength(maxLength: Int): Builder {
            // One filter array is shared by both fields; assigning it replaces any filters they
            // already had.
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            etIp2?.filters = filters
            etIp3?.filters = filters
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // A null field or text becomes an empty string, so the listener never receives
                    // null.
                    val ip1 = etIp1?.text?.toString() ?: ""
                    val ip2 = etIp2?.text?.toString() ?: ""
                    val ip3 = etIp3?.text?.toString() ?: ""
                    // autoDismiss runs before the listener is called.
                    autoDismiss()
                    listener?.onConfirm(dialog, ip1, ip2, ip3)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }

        override fun show() {
            etIp1?.addTextChangedListener(textWatcher)
            etIp2?.addTextChangedListener(textWatcher)
            etIp3?.addTextChangedListener(textWatcher)
            super.show()
        }

        override fun dismiss() {
            etIp1?.removeTextChangedListener(textWatcher)
            etIp2?.removeTextChangedListener(textWatcher)
            etIp3?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }
    }

    /**
     * onCancel has an empty default body, so implementers only have to provide onConfirm.
     */
    interface OnListener {
        /**
         * 点击确定按钮时回调
         */
        fun onConfirm(dialog: BaseDialog?, preMac: String, last1Mac: String, last2Mac: String)

        /**
         * 点击取消按钮时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
