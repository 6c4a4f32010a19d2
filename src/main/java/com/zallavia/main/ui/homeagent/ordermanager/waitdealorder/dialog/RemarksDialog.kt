/*
 * Builds a remarks input dialog on top of CommonDialog.Builder. The constructor inflates
 * remarks_dialog, routes the input's keyboard actions back to this builder and registers it as its
 * own show listener. The setters configure the hint, an optional content line, input type, filters
 * and listener, and each returns the builder so calls can be chained. Once shown, it raises the
 * keyboard after 500 ms and attaches a watcher that keeps the "n/500" counter current; dismiss
 * detaches that watcher. Confirming by button or by the keyboard's done key dismisses the dialog
 * and passes the typed text to onConfirm; cancel calls onCancel.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import com.zallavia.main.util.EmojiFilter

/**
 * 输入备注信息对话框
 */
class RemarksDialog {

    /**
     * onCancel has an empty default body, so callers only have to implement onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定
         */
        fun onConfirm(dialog: BaseDialog?, content: String)

        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener, TextView.OnEditorActionListener {
        /**
         * These views are looked up lazily on first access, and lazy keeps whatever that first
         * lookup returns, which is why init sets the custom layout before it touches inputView.
         */
        val inputView: AppCompatEditText? by lazy { findViewById(R.id.tv_input_message) }
        val tvCount: TextView? by lazy { findViewById(R.id.tv_count) }
        val tvContent: TextView? by lazy { findViewById(R.id.tv_content) }

        private var listener: OnListener? = null

        private var textWatcher: TextWatcher? = null

        init {
            setCustomView(R.layout.remarks_dialog)

            inputView?.setOnEditorActionListener(this)

            addOnShowListener(this)
        }

        /**
         * 设置 Emoji 能否输入
         */
        fun setEmojiEnable(enable: Boolean): Builder {
            // True installs an empty filter array, which removes both the emoji filter and the
            // 500-character cap; false installs both.
            inputView?.filters = if (enable) arrayOf() else arrayOf(EmojiFilter(), InputFilter.LengthFilter(500))
            return this
        }

        /**
         * 设置输入框提示文本
         */
        fun setHint(id: Int): Builder {
            // Resolves the string resource and then delegates to the CharSequence overload.
            setHint(getString(id))
            return this
        }

        fun setHint(hint: CharSequence?): Builder {
            inputView?.hint = hint
            return this
        }

        /**
         * 设置输入框内容文本
         */
        fun setContent(id: Int): Builder {
            setContent(getString(id))
            return this
        }

        fun setContent(text: CharSequence?): Builder {

            // Null or empty text sets the content line to GONE so it takes no layout space; any
            // other text is shown.
            if (!TextUtils.isEmpty(text)) {
                tvContent?.text = text
                tvContent?.visibility = View.VISIBLE
            } else {
                tvContent?.visibility = View.GONE
            }
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setInputType(type: Int): Builder {
            inputView?.inputType = type
            // The check is exact equality, so it matches only when the whole type equals one of
            // these two variation constants.
            if (type == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || type == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                inputView?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            // 延迟弹出软键盘
            postDelayed({ showKeyboard(inputView) }, 500)

            // The watcher is kept in a field so that dismiss can remove the same instance that was
            // added here.
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The counter reads the input's current length: for example, 12 characters
                    // show "12/500". It is first updated on the first text change after showing.
                    val length = inputView?.text?.length ?: 0
                    tvCount?.text = "$length/500"
                }
            }
            inputView?.addTextChangedListener(textWatcher)
        }

        @SingleClick
        override fun onClick(view: View) {
            if (view.id == R.id.tv_ui_confirm) {
                // The dialog is dismissed before the listener is called; the text is then read
                // from inputView, and null becomes "".
                autoDismiss()
                if (listener != null) {
                    listener!!.onConfirm(dialog, inputView?.text?.toString() ?: "")
                }
            } else if (view.id == R.id.tv_ui_cancel) {
                autoDismiss()
                if (listener != null) {
                    listener!!.onCancel(dialog)
                }
            }
        }

        override fun dismiss() {
            // The watcher is detached before the base dismiss runs.
            inputView?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }

        /**
         * The done key is sent through onClick with the confirm view, so it follows the same
         * dismiss-then-onConfirm path. It returns true to consume the key even if the view is not
         * found, and false for any other action.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // 软键盘完成键
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val confirmView = findViewById<View>(R.id.tv_ui_confirm)
                if (confirmView != null) {
                    onClick(confirmView)
                }
                return true
            }
            return false
        }
    }
}
