/*
 * Builds a delete-collector confirmation dialog that asks the user to type a value before
 * confirming. The Builder inflates its layout in the initializer. A text watcher enables the
 * confirm button only while the input is non-empty, and input passes through an emoji filter and a
 * length filter. When the dialog is shown, the keyboard request is posted 500 ms later. Confirm,
 * or the keyboard Done action, hands the typed text to OnListener.onConfirm and leaves the dialog
 * open. Cancel dismisses first and then calls onCancel.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

/**
 * desc   : 删除数采器确认统一弹窗
 */
class DeleteCollectorConfirmDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {

        private var listener: OnListener? = null
        private var tvMessage: TextView? = null
        private var inputView: RegexEditText? = null
        private var tvConfirm: TextView? = null
        /**
         * Read only when the initializer builds the LengthFilter, so it caps input at 20
         * characters.
         */
        private var maxLength: Int = 20

        /**
         * Both colours resolve on first use, which is the updateConfirmState(false) call in the
         * initializer.
         */
        private val confirmEnableColor: Int by lazy {
            getContext().resources.getColor(R.color.common_confirm_text_color)
        }
        private val confirmDisableColor: Int by lazy {
            getContext().resources.getColor(R.color.common_button_disable_color)
        }

        /**
         * 文本变化监听：仅在输入框有内容时启用确认按钮。
         */
        private val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val value = inputView?.text?.toString().orEmpty()
                updateConfirmState(value.isNotEmpty())
            }
        }

        init {
            setCustomView(R.layout.dialog_delete_collector_confirm)
            // With auto-dismiss off, tapping confirm leaves the dialog open, so the onConfirm
            // listener must close it through the dialog it receives.
            setAutoDismiss(false)

            inputView = findViewById(R.id.tv_input_message)
            tvMessage = findViewById(R.id.tv_delete_message)
            tvConfirm = findViewById(R.id.tv_ui_confirm)

            // Registering the builder here routes the keyboard action key to onEditorAction.
            inputView?.setOnEditorActionListener(this)
            inputView?.filters = arrayOf(EmojiFilter(), InputFilter.LengthFilter(maxLength))
            inputView?.addTextChangedListener(textWatcher)

            // The field starts empty and the watcher only fires after an edit, so the button is
            // disabled explicitly here.
            updateConfirmState(false)
            addOnShowListener(this)
        }

        private fun updateConfirmState(enabled: Boolean) {
            tvConfirm?.apply {
                this.isEnabled = enabled
                setTextColor(if (enabled) confirmEnableColor else confirmDisableColor)
            }
        }

        fun setMessage(text: CharSequence?): Builder {
            tvMessage?.text = text
            return this
        }

        fun setHint(resId: Int): Builder {
            return setHint(getString(resId))
        }

        fun setHint(text: CharSequence?): Builder {
            inputView?.hint = text
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            postDelayed({
                showKeyboard(inputView)
            }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // Empty input is ignored here as well as by the disabled button, because
                    // onEditorAction also calls this method.
                    val sn = inputView?.text?.toString().orEmpty()
                    if (sn.isEmpty()) {
                        return
                    }
                    listener?.onConfirm(getDialog(), inputView?.text?.toString().orEmpty())
                }

                R.id.tv_ui_cancel -> {
                    // Dismissing before notifying means the overridden dismiss has already removed
                    // the text watcher when onCancel runs.
                    dismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the Done action is handled; returning false for other actions leaves them to
            // default handling.
            if (actionId != android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                return false
            }
            val sn = v?.text?.toString().orEmpty()
            if (sn.isEmpty()) {
                // Returning true consumes Done on empty input without confirming.
                return true
            }
            // Sends Done through the same confirm branch of onClick, so both paths give the
            // listener the same text.
            findViewById<View>(R.id.tv_ui_confirm)?.let {
                onClick(it)
            }
            return true
        }

        override fun dismiss() {
            // The watcher is detached before the base dismissal.
            inputView?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }
    }

    /**
     * onCancel has an empty default body, so implementers need only provide onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定按钮
         */
        fun onConfirm(dialog: BaseDialog?, sn: String)

        /**
         * 点击取消按钮
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
