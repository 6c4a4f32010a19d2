/*
 * Builds a dialog for editing a phone number together with its country code. The Builder inflates
 * the custom layout, fills the code label and the input, and reports country-code taps, confirm
 * and cancel to an OnListener. The code is kept in its own field apart from the label text, and
 * onConfirm receives that field. When a max length is set, a counter tracks the typed characters;
 * its text watcher is attached on show and removed on dismiss. The keyboard opens half a second
 * after the dialog shows, and the keyboard's done action works like tapping confirm.
 */
package com.zallavia.main.ui.homeagent.agentmanager.detail.dialog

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
import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

/**
 *    desc   : 输入对话框
 */
class UpdateMobileDialog {

    /**
     * Callbacks from the dialog; onCancel has an empty default, so implementers may leave it out.
     */
    interface OnListener {
        fun onCountryCode(dialog: BaseDialog?, code: String)
        fun onConfirm(dialog: BaseDialog?,code:String, mobile: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {
        val tvCountryCode: TextView? by lazy { findViewById(R.id.tvCountryCode) }
        val inputView: RegexEditText? by lazy { findViewById(R.id.tv_input_message) }
        val tvCount: TextView? by lazy { findViewById(R.id.tv_count) }
        private var listener: OnListener? = null
        var maxLength = 0
        /**
         * Country code without the plus sign, passed as the code argument of onConfirm; it is "86"
         * until setCode or setContent changes it.
         */
        var code = "86"

        init {
            setCustomView(R.layout.update_mobile_dialog)
            inputView?.setOnEditorActionListener(this)
            tvCountryCode?.setOnClickListener(this)
            addOnShowListener(this)
        }

        fun setHint(id: Int): Builder {
            return setHint(getString(id))
        }

        fun setHint(hint: CharSequence?): Builder {
            inputView?.hint = hint
            return this
        }

        /**
         * Null or empty input clears both the label and code; otherwise the label gets a leading
         * "+", so "44" shows "+44" while code stays "44".
         */
        fun setCode(code: String?):Builder{
            if (TextUtils.isEmpty(code)) {
                tvCountryCode?.text = ""
                this.code = ""
            } else {
                tvCountryCode?.text = "+$code"
                this.code = code ?: "86"
            }
            return this
        }

        /**
         * Sets the label from code and the input from content, then focuses the input with the
         * cursor at the end. Code is stored only when content is non-empty, so an empty number
         * leaves the earlier code in place.
         */
        fun setContent(code: String?, content: String?): Builder {
            if (code?.isNotEmpty() == true) {
                tvCountryCode?.text = "+${code ?: ""}"
            } else {
                tvCountryCode?.text = ""
            }
            inputView?.setText(content ?: "")
            val length: Int = inputView?.text?.length ?: 0
            if (length > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(length)
                this.code = code ?: "86"
            }
            return this
        }

        fun setInputRegex(regex: String?): Builder {
            inputView?.inputRegex = regex
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setInputType(inputType: Int): Builder {
            inputView?.inputType = inputType
            if (inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD ||
                inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
            ) {
                inputView?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            return this
        }

        /**
         * Keeps any filters already on the input and adds an emoji filter. A positive maxLength
         * also adds a length cap and shows the counter as "0/max"; zero or less hides the counter.
         */
        fun setMaxLength(maxLength: Int): Builder {
            val filterList: MutableList<InputFilter> = ArrayList()
            inputView?.filters?.let {
                filterList.addAll(it)
            }
            filterList.add(EmojiFilter())
            if (maxLength > 0) {
                this.maxLength = maxLength
                filterList.add(InputFilter.LengthFilter(maxLength))
                tvCount?.text = "0/$maxLength"
                tvCount?.visibility = View.VISIBLE
            } else {
                tvCount?.visibility = View.GONE
            }
            inputView?.filters = filterList.toTypedArray()
            return this
        }

        /**
         * Refreshes the counter for text set before showing; for example, content "12345" with
         * maxLength 11 shows "5/11".
         */
        override fun onShow(dialog: BaseDialog?) {
            if (maxLength > 0) {
                val length: Int = inputView?.length() ?: 0
                tvCount?.text = "$length/$maxLength"
                tvCount?.visibility = View.VISIBLE
            }
            inputView?.addTextChangedListener(textWatcher)
            postDelayed({
                showKeyboard(inputView)
            }, 500)
        }

        /**
         * Removes the watcher that onShow added before the dialog closes.
         */
        override fun dismiss() {
            inputView?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }

        /**
         * Rewrites the counter as "length/maxLength" after every edit while it is attached.
         */
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(e: Editable?) {
                val length: Int = inputView?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
            }
        }

        /**
         * A country-code tap hides the keyboard and passes the label text, including its "+", to
         * onCountryCode without closing the dialog. Confirm and cancel call autoDismiss before
         * notifying the listener, and confirm sends the stored code, not the label.
         */
        @SingleClick
        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.tvCountryCode) {
                inputView?.let { KeyboardUtils.hideSoftInput(it) }
                val code = if (tvCountryCode?.text.isNullOrEmpty()) "" else tvCountryCode?.text.toString()
                listener?.onCountryCode(getDialog(), code)
            } else if (id === R.id.tv_ui_confirm) {
                autoDismiss()
                listener?.onConfirm(getDialog(),code, if (inputView?.text == null) "" else inputView?.text.toString())
                return
            } else if (id === R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(getDialog())
                return
            }
        }

        /**
         * Only IME_ACTION_DONE is consumed; other actions return false and are left to the editor.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 模拟点击确认按钮
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }
    }
}
