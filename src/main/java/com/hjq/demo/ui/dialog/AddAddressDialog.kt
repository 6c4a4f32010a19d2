package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.toast.ToastUtils
import com.kyleduo.switchbutton.SwitchButton

class AddAddressDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private var listener: OnListener? = null
        private var address: String? = ""
        private var serverName: String? = ""
        /**
         * These lazy lookups need the custom view, which init sets before any setter can run.
         */
        private val etServerName by lazy { findViewById<EditText>(R.id.et_server_name)!! }
        private val etServerUrl by lazy { findViewById<EditText>(R.id.et_server_url)!! }
        val sb_ssl by lazy {findViewById<SwitchButton>(R.id.sb_ssl)!!}
        val tv_prefix by lazy {findViewById<TextView>(R.id.tv_prefix)!!}

        init {
            setTitle(R.string.服务器配置_服务器地址)
            setCustomView(R.layout.add_address_dialog)
        }

        // Both prefix checks look at the original address
        fun setAddress(address: String): Builder {
            var stripped = address
            if (address.contains("http://")) {
                sb_ssl.isChecked = false
                tv_prefix.setText("http://")
                stripped = address.replace("http://", "")
            }
            if (address.contains("https://")) {
                sb_ssl.isChecked = true
                tv_prefix.setText("https://")
                stripped = address.replace("https://", "")
            }
            this.address = stripped
            return this
        }

        fun setServerName(serverName: String): Builder {
            this.serverName = serverName
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun create(): BaseDialog {
            if (contentView != null) {
                contentView?.findViewById<EditText>(R.id.et_server_name)?.setText(serverName)
                contentView?.findViewById<EditText>(R.id.et_server_url)?.setText(address)
            }
            // The listener is attached only here, so setAddress must set the label itself.
            sb_ssl.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {
                    tv_prefix.setText("https://")
                } else {
                    tv_prefix.setText("http://")
                }

            }
            return super.create()
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    if (etServerName.text.isNullOrEmpty()) {
                        ToastUtils.show(R.string.服务器配置_服务器名称空提示)
                        return
                    }
                    if (etServerUrl.text.isNullOrEmpty()) {
                        ToastUtils.show(R.string.服务器配置_服务器地址空提示)
                        return
                    }

                    val name = etServerName.text.toString()

                    val url :String
                    if (sb_ssl.isChecked) {
                        url = "https://" + etServerUrl.text
                    }else {
                        url = "http://" + etServerUrl.text
                    }
                    listener?.onConfirm(dialog, url, name)
                }

                R.id.tv_ui_cancel -> {
                    listener?.onCancel(dialog)
                }
                else -> {}
            }
        }
    }


    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, address: String, serverName: String)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
