/*
 * Builds a password prompt dialog. The builder inflates the layout, filters emoji out of the
 * password field and opens the keyboard shortly after the dialog shows. On confirm it passes a
 * non-empty password to OnListener. The keyboard's done action goes through the same confirm path
 * as the button.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.os.Handler
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

class SecurityIdentityAuthDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) ,BaseDialog.OnShowListener ,
        TextView.OnEditorActionListener{

        /** 事件监听 */
        private var listener: OnListener? = null
        var etPassword: RegexEditText? = null
   
        init {
            setCustomView(R.layout.dialog_security_identity_auth)
            // This must come after setCustomView, because the field is looked up in that layout.
            etPassword = findViewById(R.id.et_password)
            etPassword?.setOnEditorActionListener(this)
            // Assigning filters replaces any filters already set on the field in its layout.
            etPassword?.filters = arrayOf<InputFilter>(EmojiFilter())
            addOnShowListener(this)
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onShow(dialog: BaseDialog) {
            // 自动弹出输入法
            Handler().postDelayed({ showKeyboard(etPassword) }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    val password = etPassword?.getText()?.toString()?:""
                    // An empty entry shows a toast and keeps the dialog open.
                    if(password.isEmpty()){
                        ToastUtils.showShort(getString(R.string.请输入密码))
                        return
                    }
                    autoDismiss()
                    listener?.onConfirm(getDialog(), password)
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
                else -> {
                }
            }
        }

        /**
         * [TextView.OnEditorActionListener]
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Calls onClick with the confirm view, so an empty password is rejected the same
                // way; the done action is consumed even when that view is not found.
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }

    }

    /**
     * Only onConfirm has to be implemented; onCancel does nothing by default.
     */
    interface OnListener {

        /**
         * 点击确定时回调
         *
         * @param`password`  用户输入的密码

         */
        fun onConfirm(dialog: BaseDialog?, password: String)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
