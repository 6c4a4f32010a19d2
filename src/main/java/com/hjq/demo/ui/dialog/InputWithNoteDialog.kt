/*
 * Builds an input dialog with one clearable text field, a note line and an optional tip line under
 * it. Chained setters set up the field's hint, starting text, input type, allowed digits, maximum
 * length and decimal places. The builder registers itself as its own show listener, which opens
 * the keyboard shortly after showing, and as its own editor listener, which sends the keyboard's
 * Done action through the same confirm path as the button. Confirm dismisses the dialog and passes
 * the field's text to onConfirm, and cancel dismisses it and calls onCancel.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.ClearEditText

/**
 *    desc   : 带数据的输入框对话框
 */
class InputWithNoteDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener, TextView.OnEditorActionListener {
        val inputView by lazy { findViewById<ClearEditText?>(R.id.tv_input_message) }
        val noteView by lazy { findViewById<AppCompatTextView?>(R.id.tv_note) }
        val tipView by lazy { findViewById<AppCompatTextView?>(R.id.tv_note_2) }

        private var listener: OnListener? = null

        init {
            // 设置自定义布局
            setCustomView(R.layout.input_note_dialog)
            inputView?.setOnEditorActionListener(this);
            addOnShowListener(this)
        }

        fun setHint(@StringRes id: Int): Builder {
            setHint(getString(id))
            return this
        }

        fun setHint(hint: CharSequence?): Builder {
            if (hint.isNullOrEmpty()) {
                // A null or empty hint falls back to a fixed string resource.
                inputView?.hint = getString(R.string.请输入)
            } else {
                inputView?.hint = hint
            }
            return this
        }

        fun setContent(@StringRes id: Int): Builder {
            setContent(getString(id))
            return this
        }

        fun setContent(content: CharSequence?): Builder {
            inputView?.setText(content)
            // Returns early if the view is missing. Otherwise, for non-empty text such as "abc",
            // it focuses the field and puts the cursor at 3.
            val text = inputView?.text ?: return this
            val length = text.length
            if (length > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(length)
            }
            return this
        }

        fun setListener(listener: OnListener?) = apply {
            this.listener = listener
        }

        /**
         * Only delegates to the parent so that chaining keeps the Builder type.
         */
        override fun addOnDismissListener(listener: BaseDialog.OnDismissListener): Builder {
            return super.addOnDismissListener(listener)
        }

        /**
         * 设置输入类型
         */
        fun setInputType(inputType: Int): Builder {
            inputView?.inputType = inputType
            // Masking applies only when the whole value equals one of these two constants; a
            // combined value such as TYPE_CLASS_TEXT or'd with TYPE_TEXT_VARIATION_PASSWORD does
            // not match.
            if (inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD || inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                inputView?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            return this
        }

        fun setDigits(digits: String): Builder {
            inputView?.keyListener = DigitsKeyListener.getInstance(digits)
            return this
        }

        fun setMaxLength(maxLength: Int): Builder {
            // Replaces every existing filter on the field, so this drops any earlier length limit.
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            inputView?.filters = filters
            return this
        }

        fun setMaxDecimal(maxDecimal: Int): Builder {
            // Each call adds a further watcher instead of replacing the previous one.
            inputView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (s == null) {
                        return
                    }
                    try {
                        val content = s.toString()
                        if (content.contains(".")) {
                            val index = content.indexOf(".")
                            // With maxDecimal 2 and input "3.145", the part after the dot is 5 - 1
                            // - 1 = 3 digits, which is more than 2, so the last character is cut
                            // to "3.14". setText fires this watcher again, so a longer pasted
                            // fraction is trimmed one character per pass.
                            if (content.length - index - 1 > maxDecimal) {
                                val newStr = content.substring(0, content.length - 1)
                                inputView?.setText(newStr)
                                inputView?.setSelection(newStr.length)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
            return this
        }

        fun setNoteText(content: String): Builder {
            // Empty text hides the note; non-empty text is set without changing its visibility.
            if (content.isNotEmpty()) {
                noteView?.text = content
            } else {
                noteView?.visibility = View.GONE
            }
            return this
        }

        /**
         * 设置提示文本
         */
        fun setTipMsg(content: String?): Builder {
            if (content.isNullOrEmpty()) {
                tipView?.text = null
                tipView?.visibility = View.GONE
            } else {
                tipView?.text = content
                tipView?.visibility = View.VISIBLE
            }
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            // The keyboard is requested 500 ms after showing rather than right away.
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            if (view.id == R.id.tv_ui_confirm) {
                autoDismiss()
                // Sends an empty string if the view or its text is missing, so onConfirm always
                // gets a non-null value.
                val content = inputView?.text?.toString() ?: ""
                listener?.onConfirm(getDialog(), content)
            } else if (view.id == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(getDialog())
            }
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the Done action is consumed; other actions return false and get the default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<View?>(R.id.tv_ui_confirm)?.let {
                    onClick(it)
                }
                // Returns true even when no confirm view is found, so Done is consumed in that
                // case as well.
                return true
            }
            return false
        }
    }

    /**
     * Only onConfirm must be implemented, since onCancel has an empty default.
     */
    interface OnListener {

        /**
         * 确定回调
         */
        fun onConfirm(dialog: BaseDialog?, content: String)

        /**
         * 取消回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
