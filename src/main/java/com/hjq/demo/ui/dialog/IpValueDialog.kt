/*
 * A dialog with four text fields for the parts of an IP address, one per field. It caps any part
 * above 255 while the user types and, on confirm, passes the four texts as strings to the
 * listener. A single text watcher is attached to all four fields in show and removed in dismiss,
 * so capping happens only while the dialog is shown. Text filled in through setIp before show is
 * therefore not capped until a field is edited.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

class IpValueDialog {

    interface OnListener {

        fun onConfirm(dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String)

        fun onCancel(dialog: BaseDialog) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        /**
         * Each field is looked up lazily on first access, which comes after init has set the
         * custom layout these ids belong to.
         */
        private val etIp1: EditText? by lazy { findViewById(R.id.etIp1) }
        private val etIp2: EditText? by lazy { findViewById(R.id.etIp2) }
        private val etIp3: EditText? by lazy { findViewById(R.id.etIp3) }
        private val etIp4: EditText? by lazy { findViewById(R.id.etIp4) }

        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.ip_value_dialog)
        }


        /**
         * 设置Ip
         */
        fun setIp(ip1: CharSequence?, ip2: String?, ip3: String?, ip4: String?): Builder {
            // The first part accepts any CharSequence and the other three accept nullable Strings,
            // and all four are written straight into the fields.
            etIp1?.setText(ip1)
            etIp2?.setText(ip2)
            etIp3?.setText(ip3)
            etIp4?.setText(ip4)
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {

                R.id.tv_ui_confirm->{

                    // A missing field or missing text becomes an empty string, so the listener can
                    // receive empty parts; nothing beyond the typing cap is checked here.
                    val ip1 = etIp1?.text?.toString() ?: ""
                    val ip2 = etIp2?.text?.toString() ?: ""
                    val ip3 = etIp3?.text?.toString() ?: ""
                    val ip4 = etIp4?.text?.toString() ?: ""
                    // The dialog is dismissed before the listener runs, so the callback gets a
                    // dialog that is already closing.
                    autoDismiss()
                    listener?.onConfirm(dialog, ip1,ip2,ip3,ip4)
                }

                R.id.tv_ui_cancel ->{

                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }

        override fun show() {
            // The same watcher object is attached to all four fields, and dismiss removes it from
            // each one.
            etIp1?.addTextChangedListener(textWatcher)
            etIp2?.addTextChangedListener(textWatcher)
            etIp3?.addTextChangedListener(textWatcher)
            etIp4?.addTextChangedListener(textWatcher)


            super.show() // 调用 super.show() 来显示对话框
        }

        override fun dismiss() {
            etIp1?.removeTextChangedListener(textWatcher)
            etIp2?.removeTextChangedListener(textWatcher)
            etIp3?.removeTextChangedListener(textWatcher)
            etIp4?.removeTextChangedListener(textWatcher)


            super.dismiss() // 调用 super.dismiss() 来隐藏对话框
        }


        // 每段IP超过255时自动改为255
        private val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Every edit to any field rechecks all four fields. Setting "255" fires this watcher
            // again, but 255 is not above 255, so that second pass changes nothing and the
            // recursion stops. For example, typing "300" in the second field parses to 300, the
            // text is rewritten to "255", and the rerun leaves it alone.
            override fun afterTextChanged(s: Editable?) {
                val IP1 = etIp1?.text?.toString()
                val ip1Int = NumberUtil.parseInt(IP1)
                if (ip1Int > 255) {
                    etIp1?.setText("255")
                }


                val IP2 = etIp2?.text?.toString()
                val ip2Int = NumberUtil.parseInt(IP2)
                if (ip2Int > 255) {
                    etIp2?.setText("255")
                }


                val IP3 = etIp3?.text?.toString()
                val ip3Int = NumberUtil.parseInt(IP3)
                if (ip3Int > 255) {
                    etIp3?.setText("255")
                }

                val IP4 = etIp4?.text?.toString()
                val ip4Int = NumberUtil.parseInt(IP4)
                if (ip4Int > 255) {
                    etIp4?.setText("255")
                }
            }
        }
    }

}
