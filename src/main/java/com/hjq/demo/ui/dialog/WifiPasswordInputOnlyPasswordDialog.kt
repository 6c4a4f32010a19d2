/*
 * Builds a read-only Wi-Fi connection info dialog on CommonDialog.Builder. The password is shown
 * in a plain TextView, not an editable field. The constructor loads the layout, finds the title,
 * name, tip, extra, password-row and password views, and adds a colon to the title. A debounced
 * tap on the password row copies the password to the clipboard and shows a toast. Chained setters
 * fill the views, and a name that starts with "SN" changes the password label. Confirm and cancel
 * go through onClick, which calls autoDismiss and then the listener.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ClipboardUtils
import com.hjq.base.BaseDialog
import com.hjq.base.BaseDialog.OnShowListener
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.toast.ToastUtils
import com.zallavia.main.util.ClickUtil

/**
 *    desc   : 只有一个输入框的确定取消对话框
 */
class WifiPasswordInputOnlyPasswordDialog {

    /**
     * onCancel has an empty default body, so callers only have to implement onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog, content: String)

        /**
         * 点击取消时回调（不需要可以不看）
         */
        fun onCancel(dialog: BaseDialog) {}
    }

    /**
     * Unlike the editable variant, this builder implements only OnShowListener and has no
     * editor-action or text-watcher handling.
     */
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), OnShowListener {
        // 内容
        private var tvInfoTitle: TextView? = null
        private var tvName: TextView? = null
        private var tvTip: TextView? = null
        private var tvExtra: TextView? = null
        private var llPassword: LinearLayout? = null
        private var tvPasswordHead: TextView? = null

        // 密码
        private var inputView: TextView? = null

        /** 事件监听器  */
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.wifi_input_only_password_dialog)
            tvInfoTitle = findViewById(R.id.tv_info_title)
            tvName = findViewById(R.id.tv_name)
            tvTip = findViewById(R.id.tv_tip)
            tvExtra = findViewById(R.id.tv_extra)
            llPassword = findViewById(R.id.ll_password)
            tvPasswordHead = findViewById(R.id.tv_password_head)
            inputView = findViewById(R.id.tv_input_message)
            tvInfoTitle?.text = getString(R.string.连接信息) + ":"
            // When the password text is empty, nothing is copied and no toast is shown.
            ClickUtil.applySingleDebouncing(llPassword) {
                if (!TextUtils.isEmpty(inputView?.getText())) {
                    ClipboardUtils.copyText(inputView?.getText())
                    ToastUtils.show(R.string.复制成功)
                }
            }

            addOnShowListener(this)
        }

        fun setName(@StringRes id: Int): Builder {
            setName(getString(id))
            return this
        }

        /**
         * Null becomes an empty string, which clears an earlier name.
         */
        fun setName(text: CharSequence?): Builder {
            tvName?.text = text ?: ""
            // The check is case-sensitive: "SN123" changes the label, "sn123" does not. The label
            // is never changed back, so a later name without "SN" keeps the default-password
            // label.
            if (text != null && text.startsWith("SN")) {
                tvPasswordHead?.text = getString(R.string.默认密码)
            }
            return this
        }

        fun setHint(@StringRes id: Int): Builder {
            setHint(getString(id))
            return this
        }

        fun setHint(text: CharSequence?): Builder {
            inputView?.setHint(text)
            return this
        }

        fun setContent(@StringRes id: Int): Builder {
            setContent(getString(id))
            return this
        }

        /**
         * A null or empty tip hides the view but keeps its old text, so getTip still returns it.
         */
        fun setTip(tip: String?): Builder {
            if (!TextUtils.isEmpty(tip)) {
                tvTip?.text = tip
                tvTip?.visibility = View.VISIBLE
            } else {
                tvTip?.visibility = View.GONE
            }
            return this
        }

        /**
         * Same rule as setTip: null or empty text hides the extra line, and any other text fills
         * it and shows it.
         */
        fun setExtra(extra: String?): Builder {
            if (!TextUtils.isEmpty(extra)) {
                tvExtra?.text = extra
                tvExtra?.visibility = View.VISIBLE
            } else {
                tvExtra?.visibility = View.GONE
            }
            return this
        }

        fun getTip(): String? {
            return tvTip?.text?.toString()
        }


        /**
         * Applies the gravity to the password text, then passes it to the base builder.
         */
        override fun setGravity(gravity: Int): Builder {
            inputView?.gravity = gravity
            return super.setGravity(gravity)
        }

        /**
         * Sets the password text directly; there is no cursor or focus handling here because the
         * view is a plain TextView.
         */
        fun setContent(text: CharSequence?): Builder {
            inputView?.text = text
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * The keyboard request still targets the password view, 500 ms after the dialog is shown.
         */
        override fun onShow(dialog: BaseDialog?) {
            // 自动弹出软键盘
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        /**
         * Both buttons call autoDismiss before the listener. Confirm passes the shown password, or
         * an empty string if the view is missing.
         */
        @SingleClick
        override fun onClick(view: View) {
            val id: Int = view.id
            if (id == R.id.tv_ui_confirm) {
                autoDismiss()
                if (listener != null) {
                    listener?.onConfirm(getDialog(),inputView?.getText()?.toString() ?: "")
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                if (listener != null) {
                    listener?.onCancel(getDialog())
                }
            }
        }
    }
}
