/*
 * Shows a dialog that collects a numeric code, with a live "typed/max" counter and a serial-number
 * label that can be copied to the clipboard. The views are looked up and set up in init, so the
 * fluent setters work at once on the built dialog. The keyboard opens 500 ms after the dialog
 * shows. Confirm, cancel and the keyboard's Done action all go through onClick, which dismisses
 * first and then calls the listener. dismiss detaches the counter watcher before the base class
 * closes the dialog.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.EmojiFilter

class ResetPasswordDialog {
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener,
        TextView.OnEditorActionListener {


        private var listener: OnListener? = null

        /**
         * Keeps the counter label in step with the input after each edit.
         */
        private val textWatch = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the length from inputView and ignores the Editable parameter. For example,
                // "1234" with maxLength 6 shows "4/6".
                val length = inputView?.text?.length ?: 0
                tvCount?.text = ("$length/$maxLength")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }


        /**
         * 输入框
         */
        var inputView: RegexEditText? = null
        private var tvSerial: TextView? = null
        private var tvCount: TextView? = null

        /**
         * Default length limit. Change it through setMaxLength so the input filter and the counter
         * stay in step.
         */
        var maxLength = 6

        init {

            setCustomView(R.layout.reset_password_dialog)
            inputView = findViewById(R.id.tv_input_message)
            tvSerial = findViewById(R.id.tv_serial)
            tvCount = findViewById(R.id.tv_count)
            inputView?.addTextChangedListener(textWatch)
            inputView?.setOnEditorActionListener(this)
            inputView?.inputType = InputType.TYPE_CLASS_NUMBER
            // Assigning filters replaces the whole array, so the emoji filter has to be listed
            // again each time the length changes.
            inputView?.filters = arrayOf(
                EmojiFilter(),
                InputFilter.LengthFilter(maxLength)
            )
            tvCount?.text = ("0/$maxLength")
            val ivSerial = findViewById<ImageView>(R.id.iv_copy_serial)
            // The copy icon is debounced. With an empty serial the tap neither copies nor shows a
            // toast.
            ivSerial?.let { image ->
                ClickUtil.applySingleDebouncing(image) {
                    val serial = tvSerial?.text?.toString() ?: ""
                    if (serial.isNotEmpty()) {
                        ClipboardUtils.copyText(serial)
                        ToastUtils.showShort(
                            getString(R.string.复制成功)
                        )
                    }
                }
            }
            // Registers onShow so the keyboard opens after the dialog appears.
            addOnShowListener(this)
        }

        fun setSerial(serial: CharSequence): Builder {
            tvSerial?.text = (serial)
            return this
        }


        /**
         * Puts the caret after the last character of the code that was set.
         */
        fun setCode(code: CharSequence): Builder {
            inputView?.setText(code)
            val count = inputView?.text?.length ?: 0
            inputView?.setSelection(count)
            return this
        }

        fun setHint(@StringRes id: Int): Builder {
            return setHint(getString(id))
        }

        fun setHint(text: CharSequence): Builder {
            inputView?.hint = (text)
            return this
        }

        /**
         * A positive max rebuilds the filters and the counter, so 8 with "123" typed shows "3/8".
         */
        fun setMaxLength(max: Int): Builder {
            if (max > 0) {
                maxLength = max
                inputView?.filters = arrayOf(
                    EmojiFilter(),
                    InputFilter.LengthFilter(maxLength)
                )
                val count = inputView?.text?.toString()?.length ?: 0
                tvCount?.text = ("$count/$maxLength")
                tvCount?.visibility = View.VISIBLE
            } else {
                // With zero or less the counter is hidden, and the previous length filter stays in
                // force.
                tvCount?.visibility = View.GONE
            }
            return this
        }


        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            // 延迟弹出软键盘
            postDelayed({
                showKeyboard(inputView)
            }, 500)
        }

        @SingleClick
        override fun onClick(v: View) {
            // Clicks on any other view id are ignored.
            val id = v.id
            if (id == R.id.tv_ui_confirm) {
                // The dismiss step runs before the listener, which gets the raw input text or an
                // empty string.
                autoDismiss()
                listener?.onConfirm(
                    getDialog(),
                    inputView?.text?.toString() ?: ""
                )
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(
                    getDialog()
                )
            }
        }

        /**
         * Done acts like a tap on the confirm button. Other actions return false so the default
         * handling still runs.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 触发按键点击
                val view = findViewById<View>(R.id.tv_ui_confirm)
                view?.let {
                    onClick(it)
                }
                // Done is consumed even when no confirm view is found.
                return true
            }
            return false
        }

        override fun dismiss() {
            // 在界面销毁的时候不用再监听 View 的事件了
            inputView?.removeTextChangedListener(textWatch)
            super.dismiss()
        }
    }

    /**
     * onCancel has an empty default body, so implementers need only onConfirm.
     */
    interface OnListener {
        /**
         * 取消按钮被点击了
         */
        fun onCancel(dialog: BaseDialog?) {}

        /**
         * 确定按钮被点击了
         */
        fun onConfirm(dialog: BaseDialog?, code: String)
    }
}
