/*
 * Builds a dialog where the user enters a Wi-Fi name and password, and hands both to an OnListener
 * on confirm. The Builder sets a custom layout inside the common dialog and registers itself as
 * the show and editor-action listener. A text watcher and an eye icon control whether the password
 * can be seen, and the icon's view tag stores whether it is currently revealed. Pressing Done on
 * the keyboard goes through the same onClick path as the confirm button. dismiss unhooks the
 * watcher before closing.
 */
package com.zallavia.local.ui.changewifi.dialog

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog

class CustomWifiDialog {

    /**
     * Callbacks for the two dialog buttons. onCancel has an empty default body, so implementers
     * only need to provide onConfirm.
     */
    interface OnListener {
        /**
         * 点击确定
         *
         * @param dialog        对话框
         */
        fun onConfirm(dialog: BaseDialog, name: String, password: String)

        /**
         * 点击取消
         *
         * @param dialog        对话框
         */
        fun onCancel(dialog: BaseDialog) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener,
        TextView.OnEditorActionListener {

        /**
         * Views are resolved on first access. In init, that access comes only after setCustomView
         * has set the layout.
         */
        private val etWifiName: EditText? by lazy {
            findViewById(R.id.etWifiName)
        }
        private val etWifiPassword: EditText? by lazy {
            findViewById(R.id.etWifiPassword)
        }

        private val ivPasswordEyeShow: ImageView? by lazy {
            findViewById(R.id.ivPasswordEyeShow)
        }

        /** 监听器对象  */
        private var listener: OnListener? = null

        /**
         * Shows the eye icon only while the password field has text. It is held in a field so that
         * dismiss can remove the same instance.
         */
        private val textWatch = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                ivPasswordEyeShow?.visibility = if(TextUtils.isEmpty(etWifiPassword?.text))
                    View.GONE else View.VISIBLE
            }
        }

        init {
            setCustomView(R.layout.custom_wifi_dialog)
            etWifiPassword?.setOnEditorActionListener(this)
            addOnShowListener(this)
            // The password starts masked, which matches the toggle below treating a missing tag as
            // hidden.
            etWifiPassword?.inputType = InputType.TYPE_CLASS_TEXT or  InputType.TYPE_TEXT_VARIATION_PASSWORD
            ivPasswordEyeShow?.setOnClickListener {
                // A missing or non-Boolean tag counts as hidden, so the first tap reveals the
                // password. For example, a null tag gives isShow false, so the field switches to
                // the visible-password type, gets the eye-show icon, and its tag is set to true.
                val isShow = it.tag as? Boolean ?: false
                val isClose = !isShow
                if (isShow) {
                    etWifiPassword?.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivPasswordEyeShow?.setImageResource(R.drawable.icon_eye_hide)
                } else {
                    etWifiPassword?.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivPasswordEyeShow?.setImageResource(R.drawable.icon_eye_show)
                }
                it.tag = isClose
            }
            // The watcher only runs on text changes, so until the first edit the icon keeps the
            // visibility the layout gives it.
            etWifiPassword?.addTextChangedListener(textWatch)
        }

        fun setContent(@StringRes id: Int): Builder {
            return setContent(getString(id))
        }

        /**
         * Fills the Wi-Fi name field. When the text is non-empty, it focuses the field and moves
         * the cursor to the end. Null or empty text leaves focus unchanged.
         */
        fun setContent(text: CharSequence?): Builder {
            etWifiName?.setText(text)
            etWifiName?.text?.let {
                val textLength = it.length
                if (textLength > 0) {
                    etWifiName?.requestFocus()
                    etWifiName?.setSelection(textLength)
                }
            }
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        // BaseDialog.OnShowListener
        override fun onShow(dialog: BaseDialog?) {
            // 在对话框显示后自动把软键盘弹出来
            postDelayed({ showKeyboard(etWifiName) }, 500)
        }

        /**
         * Removing the watcher before the base dismissal stops the password field from driving the
         * icon once the dialog closes.
         */
        override fun dismiss() {
            etWifiPassword?.removeTextChangedListener(textWatch)
            super.dismiss()
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // Only a null Editable stops here, showing the field's hint as a toast. An
                    // empty name still passes and is sent as an empty string.
                    etWifiName?.text ?: run {
                        ToastUtils.showShort(etWifiName?.hint)
                        return
                    }
                    // Auto-dismiss runs before the listener is called. Null text in either field
                    // is passed to onConfirm as an empty string.
                    autoDismiss()
                    listener?.onConfirm(getDialog(), etWifiName?.text?.toString() ?: "", etWifiPassword?.text?.toString() ?: "")
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    if (listener != null) {
                        listener?.onCancel(getDialog())
                    }
                }
            }
        }

        // TextView.OnEditorActionListener
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done on the password keyboard simulates a click on the confirm button and consumes
            // the event. Other actions return false so that default handling continues.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<View>(R.id.tv_ui_confirm)?.run {
                    onClick(this)
                }
                return true
            }
            return false
        }
    }
}
