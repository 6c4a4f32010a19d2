/*
 * Builds a Wi-Fi connection dialog on top of CommonDialog.Builder. It starts a looping loading
 * animation, shows the network name and password, and copies the password when its row is tapped.
 * Callers chain setWifiName, setWifiPassword and pauseAnimation on the same builder, and
 * pauseAnimation hides and stops the animation. The builder is registered as its own show
 * listener, so the clickable settings tip is rebuilt each time the dialog is shown.
 */
package com.zallavia.local.ui.selectwifi.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import com.hjq.toast.ToastUtils
import com.zallavia.main.util.ClickUtil

class ConnectWifiInfoDialog {
    class Builder(context: Context) :
        CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener {
        private var lvLoading: ImageView? = null
        private var tvWifiname: TextView? = null
        private var llPassword: LinearLayout? = null
        private var tvPasswordHead: TextView? = null
        private var tvWifipassword: TextView? = null
        private var tvTip: TextView? = null

        init {
            // The custom layout must be set before the findViewById calls below, since every view
            // is looked up in it.
            setCustomView(R.layout.wifi_info_connecting_dialog)

            lvLoading = findViewById(R.id.lv_loading)
            tvWifiname = findViewById(R.id.tv_wifiname)
            llPassword = findViewById(R.id.ll_password)
            tvPasswordHead = findViewById(R.id.tv_password_head)
            tvWifipassword = findViewById(R.id.tv_wifipassword)
            tvTip = findViewById(R.id.tv_tip)

            // Tapping the password row copies the current password text and shows R.string.复制成功.
            // While the password is empty, the tap does nothing.
            ClickUtil.applySingleDebouncing(llPassword) {
                if (!TextUtils.isEmpty(tvWifipassword?.text)) {
                    ClipboardUtils.copyText(tvWifipassword?.text)
                    ToastUtils.show(R.string.复制成功)
                }
            }
            (lvLoading?.background as? AnimationDrawable)?.start()
            // Registering itself makes onShow run on every display, which builds the tip text.
            addOnShowListener(this)
        }

        /**
         * Hides the loading image and stops its frame animation. The safe cast skips the stop when
         * the background is not an AnimationDrawable.
         */
        fun pauseAnimation(): Builder {
            lvLoading?.visibility = View.GONE
            (lvLoading?.background as? AnimationDrawable)?.stop()
            return this
        }


        fun setWifiName(text: CharSequence?): Builder {
            // A null name is shown as an empty string.
            tvWifiname?.text = text ?: ""
            // Names starting with "SN" switch the password heading to R.string.默认密码. A later call
            // with another name leaves that heading unchanged.
            if (text?.startsWith("SN") == true) {
                tvPasswordHead?.text = getString(R.string.默认密码)
            }
            return this
        }

        fun setWifiPassword(text: CharSequence?): Builder {
            // A null password becomes empty, which also turns the copy tap into a no-op.
            tvWifipassword?.text = text ?: ""
            return this
        }


        private fun initConnectErrorTip() {
            //获取显示内容富文本格式
            val spannableString = SpannableStringBuilder()
            val str1 = StringUtils.getString(R.string.若连接Wifi失败请尝试使用)
            // The second phrase is wrapped in quotes before being joined to the first.
            val str2 = "\"${StringUtils.getString(R.string.系统Wifi连接)}\""
            val content = str1 + str2
            spannableString.append(content)
            // Both spans cover only str2, from str1.length to content.length. For example, a
            // 10-character str1 and an 8-character quoted str2 make indices 10 through 17 the
            // link.
            spannableString.setSpan(object : ClickableSpan() {

                override fun onClick(widget: View) {
                    // The activity is looked up at tap time, so settings open from whichever
                    // activity is on top.
                    val activity = ActivityUtils.getTopActivity()
                    LocationUtils.openWifiSettings(activity, 17)
                }

                // The link is colored here with its own underline turned off, and the separate
                // UnderlineSpan below draws the underline instead.
                override fun updateDrawState(ds: TextPaint) {
                    //去掉下划线
                    ds.color = ColorUtils.getColor(R.color.kh_primary_color_blue_40a4d6);
                    ds.isUnderlineText = false
                }

            }, str1.length, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            //下划线
            spannableString.setSpan(
                UnderlineSpan(),
                str1.length,
                content.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTip?.text = spannableString
            //很重要的一步 没有的话点击话没有反应
            tvTip?.movementMethod = LinkMovementMethod.getInstance()
        }

        override fun onShow(dialog: BaseDialog) {
            // The tip is rebuilt with fresh spans each time the dialog shows.
            initConnectErrorTip()
        }

        // 防抖优化
        @SingleClick
        override fun onClick(view: View) {
            // Confirm and cancel both only call autoDismiss, so neither button reports a choice
            // back to the caller.
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                }

            }
        }

        /**
         * This override only delegates to the base dismiss.
         */
        override fun dismiss() {
            super.dismiss()
        }
    }
}
