/*
 * Shows a text input dialog that can show a live character counter, and on confirm passes the
 * typed text to a listener. The hint, content, regex, length and input type setters all act
 * directly on the RegexEditText in the custom layout that init sets. The maxLength field links
 * setMaxLength, onShow and the text watcher, and the counter is shown only when maxLength is above
 * zero. The watcher is attached in onShow and detached in dismiss, and onShow asks for the
 * keyboard after a 500 ms delay.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

/**
 * 输入上弹
 */
class InputDialog {
    interface OnListener {
        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, content: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {
        private var listener: OnListener? = null
        /** 输入框  */
        val inputView by lazy { findViewById<RegexEditText>(R.id.tv_input_message) }
        val tvCount by lazy { findViewById<TextView>(R.id.tv_count) }
        var maxLength = 0
        init {
            setCustomView(R.layout.input_dialog)

            // The builder handles the editor action itself, so the keyboard action key can trigger
            // the same confirm path as the button.
            inputView?.setOnEditorActionListener(this)
            addOnShowListener(this)
        }

        fun setHint(@StringRes id: Int): Builder {
            return setHint(getString(id))
        }

        fun setHint(hint: CharSequence?): Builder {
            inputView?.setHint(hint)
            return this
        }

        fun setContent(@StringRes id: Int): Builder {
            return setContent(getString(id))
        }

        fun setContent(text: CharSequence?): Builder {
            inputView?.setText(text)
            val editable = inputView?.getText()
            if (editable != null) {
                val index = editable.length
                // The field gets focus and the cursor moves to the end only when there is text, so
                // empty content leaves focus unchanged.
                if (index > 0) {
                    inputView?.requestFocus()
                    inputView?.setSelection(index)
                }
            }
            return this
        }

        fun setInputRegex(regex: String?): Builder {

            // A null regex is passed on as is, while an empty string is ignored and leaves the
            // current regex in place.
            if (regex == null || !regex.isEmpty()) {
                inputView?.setInputRegex(regex)
            }
            return this
        }

        fun setMaxLength(maxLength: Int): Builder {
            // A new list is built, so any filters already on the field are replaced, and the emoji
            // filter is always included.
            val filters: MutableList<InputFilter> = ArrayList()
            //emoji过滤
            filters.add(EmojiFilter())
            // For 20, the counter starts at "0/20" and a LengthFilter caps input at 20 characters.
            // Zero or less hides the counter and adds no length limit.
            if (maxLength > 0) {
                this.maxLength = maxLength
                //长度过滤
                filters.add(InputFilter.LengthFilter(maxLength))
                tvCount?.text = "0/$maxLength"
                tvCount?.visibility = View.VISIBLE
            } else {
                tvCount?.visibility = View.GONE
            }
            inputView?.setFilters(filters.toTypedArray())
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * 设置输入类型
         */
        fun setInputType(type: Int): Builder {
            inputView?.setInputType(type)
            //如果类型是密码,需要添加
            if (type == InputType.TYPE_NUMBER_VARIATION_PASSWORD || type == InputType.TYPE_TEXT_VARIATION_PASSWORD)
                inputView?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            return this
        }


        /**
         * After each edit the watcher counts the field's full text, so 5 characters with maxLength
         * 20 shows "5/20". It rewrites the counter text even when the counter is hidden.
         */
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val length = inputView?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
            }
        }


        override fun onShow(dialog: BaseDialog?) {
            // The counter is refreshed on show because setMaxLength wrote "0/max" without counting
            // text that was already set.
            if (maxLength > 0) {
                val length = inputView?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
                tvCount?.visibility = View.VISIBLE
            }
            // Pairs with the removal in dismiss, which detaches the same watcher object.
            inputView?.addTextChangedListener(textWatcher)
            // 延迟弹出软键盘
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            val id = view.id

            if (id == R.id.tv_ui_confirm) {
                autoDismiss()
                // The text is read after autoDismiss, and a missing view or text gives an empty
                // string.
                if (listener != null) {
                    listener!!.onConfirm(dialog,
                        inputView?.getText()?.toString() ?: "")
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(dialog)
            }
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 模拟点击确认按钮
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                // Returning true consumes the done action, and any other action returns false so
                // default handling still runs.
                return true
            }
            return false
        }

        override fun dismiss() {
            // 移除输入监听
            inputView?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }
    }
}
