/*
 * Puts editable IP, mask and gateway fields and read-only MAC, port and device code texts into the
 * common dialog frame. Only the three editable fields are reported on confirm, each trimmed.
 * hasDeviceCode shows or hides the device code line separately from setDeviceCode.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 * Edits the IP address, subnet mask and gateway of a network device; MAC, port and device code are shown.
 */
class NetDeviceConfigDialog {

    interface OnListener {
        fun onConfirm(dialog: BaseDialog?, ip: String, mask: String, gate: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val ipView: EditText
        private val maskView: EditText
        private val gateView: EditText
        private val macView: TextView
        private val portView: TextView
        private val deviceCodeView: TextView
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.base_net_device_config_dialog)
            ipView = findViewById(R.id.et_net_ip)
            maskView = findViewById(R.id.et_net_mask)
            gateView = findViewById(R.id.et_net_gate)
            macView = findViewById(R.id.tv_net_mac)
            portView = findViewById(R.id.tv_net_port)
            deviceCodeView = findViewById(R.id.tv_net_device_code)
        }

        fun hasDeviceCode(has: Boolean): Builder {
            // GONE also frees the line's space in the layout.
            deviceCodeView.visibility = if (has) View.VISIBLE else View.GONE
            return this
        }

        fun setIp(ip: String): Builder = apply { ipView.setText(ip) }

        fun setMask(mask: String): Builder = apply { maskView.setText(mask) }

        fun setGate(gate: String): Builder = apply { gateView.setText(gate) }

        /**
         * The prefix is added here, so pass the bare value; for example, setPort(502) shows Port:
         * 502.
         */
        fun setMac(mac: String): Builder = apply { macView.text = "MAC: $mac" }

        fun setPort(port: Int): Builder = apply { portView.text = "Port: $port" }

        fun setDeviceCode(code: String): Builder = apply { deviceCodeView.text = code }

        fun setListener(listener: OnListener?): Builder = apply { this.listener = listener }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    // Confirm closes the dialog first when auto dismiss is on, then reports the
                    // three edited texts; the MAC, port and device code are not sent.
                    listener?.onConfirm(dialog, ipView.text.toString().trim(), maskView.text.toString().trim(), gateView.text.toString().trim())
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }
}
