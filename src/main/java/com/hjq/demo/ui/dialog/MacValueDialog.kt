/*
 * Puts six text fields into the common dialog frame and keeps them in a list whose order matches
 * the listener's six parameters. setIp fills the fields in that order. On confirm, the dialog
 * closes unless auto dismiss is off, and each field's trimmed text is then sent in the same order.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 * Edits the six bytes of a MAC address, one hexadecimal pair per field.
 */
class MacValueDialog {

    interface OnListener {
        fun onConfirm(dialog: BaseDialog?, last1Mac: String?, last2Mac: String?, last3Mac: String?, last4Mac: String?, last5Mac: String?, last6Mac: String?)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val fields: List<EditText>
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.base_mac_value_dialog)
            // The list order defines the mapping: fields[0] feeds last1Mac, and so on through
            // fields[5] and last6Mac.
            fields = listOf(R.id.et_mac_value_1, R.id.et_mac_value_2, R.id.et_mac_value_3,
                R.id.et_mac_value_4, R.id.et_mac_value_5, R.id.et_mac_value_6).map { findViewById<EditText>(it) }
        }

        fun setIp(mac1: String?, mac2: String?, mac3: String?, mac4: String?, mac5: String?, mac6: String?): Builder {
            // The six arguments go to the fields by position, mac1 into the first field and mac6
            // into the last.
            listOf(mac1, mac2, mac3, mac4, mac5, mac6).forEachIndexed { i, value -> fields[i].setText(value) }
            return this
        }

        fun setListener(listener: OnListener?): Builder = apply { this.listener = listener }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    // The trimmed texts go out as typed, in field order.
                    val v = fields.map { it.text.toString().trim() }
                    listener?.onConfirm(dialog, v[0], v[1], v[2], v[3], v[4], v[5])
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }
}
