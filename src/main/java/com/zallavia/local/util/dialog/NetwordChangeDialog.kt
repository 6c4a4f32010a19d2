/*
 * Builds a prompt dialog shown when the network changes, with a title, an optional line asking to
 * reconnect to a named Wi-Fi and an optional seconds line. Each setter fills its view and hides it
 * when the value is empty.
 */
package com.zallavia.local.util.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog

/**
 * 网络变化提示弹窗
 */
class NetwordChangeDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        /**
         * The lookups are lazy, so they run only after init has set the content view; an eager
         * lookup here would run before the layout exists and find no views.
         */
        private val tvTitle: TextView? by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvWifiName: TextView? by lazy { findViewById<TextView>(R.id.tvWifiName) }
        private val tvSecond: TextView? by lazy { findViewById<TextView>(R.id.tvSecond) }

        private var listener: OnListener? = null

        init {
            setContentView(R.layout.layout_network_change_dialog)
            // The dialog spans the screen width less a dp_48 margin on the sides combined.
            setWidth(ScreenUtils.getAppScreenWidth() - context.resources.getDimensionPixelOffset(R.dimen.dp_48))
        }

        fun setTitle(title: String) {
            tvTitle?.setText(title)
        }

        fun setWifiName(wifiName: String?) {
            // The name is wrapped in double quotes after the prompt text; a null or empty name
            // hides the whole line.
            tvWifiName?.setText(getString(R.string.采集器信息_请您重新连接到)+"\"" + wifiName + "\"")
            if (TextUtils.isEmpty(wifiName)) {
                tvWifiName?.setVisibility(View.GONE)
            } else {
                tvWifiName?.setVisibility(View.VISIBLE)
            }
        }

        fun setSecond(second: String) {
            tvSecond?.setText(second)
            if (TextUtils.isEmpty(second)) {
                tvSecond?.visibility = View.GONE
            } else {
                tvSecond?.visibility = View.VISIBLE
            }
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick // 防止快速点击
        override fun onClick(view: View) {
        }
    }

    interface OnListener {
        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog)
    }
}
