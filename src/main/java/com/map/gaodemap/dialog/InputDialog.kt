/*
 * Builds a text-input dialog on top of CommonDialog. The setters configure the input field and its
 * character counter before the dialog opens. onShow then keeps the field's existing filters and
 * adds an EmojiFilter, plus a LengthFilter when maxLength is positive; it also attaches the
 * counter watcher and requests the keyboard 500 ms later. The confirm button, or the keyboard's
 * Done action routed through onClick, passes the text to OnListener.onConfirm, and cancel calls
 * onCancel. dismiss detaches the watcher. setMaxLength must run before show, because the length
 * filter is added only in onShow.
 */
package com.map.gaodemap.dialog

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
import com.hjq.demo.ui.dialog.CommonDialog
import com.hjq.widget.view.RegexEditText
import com.map.gaodemap.R
import com.map.gaodemap.util.EmojiFilter

/**
 *    desc   : 输入对话框
 */
class InputDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {

        /** 输入控件 */
        private val inputView: RegexEditText? by lazy { findViewById(R.id.tv_input_message) }

        /** 字数显示控件 */
        private val tvCount: TextView? by lazy { findViewById(R.id.tv_count) }

        /** 监听器对象 */
        private var listener: OnListener? = null
        /**
         * Zero means no length filter and no counter text. Only setMaxLength stores a positive
         * value here.
         */
        var maxLength = 0
        /**
         * Shows the current length over maxLength after every edit; for example, 12 characters
         * with maxLength 50 shows 12/50. onShow attaches it and dismiss removes it.
         */
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = inputView?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }

        /**
         * setCustomView runs before inputView is first read, so the lazy lookup finds the view in
         * the input_dialog layout.
         */
        init {
            setCustomView(R.layout.input_dialog)
            inputView?.setOnEditorActionListener(this)
            addOnShowListener(this)
        }

        fun setHint(@StringRes id: Int): Builder = apply {
            setHint(getString(id))
        }

        fun setHint(hint: CharSequence?): Builder = apply {
            inputView?.hint = hint
        }

        fun setContent(@StringRes id: Int): Builder = apply {
            setContent(getString(id))
        }

        /**
         * The cursor moves to the end only when the resulting text is non-empty, so empty or null
         * content leaves focus and selection unchanged.
         */
        fun setContent(content: CharSequence?): Builder = apply {
            inputView?.setText(content)
            val length = inputView?.text?.length ?: 0
            if (length > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(length)
            }
        }

        fun setInputRegex(regex: String?): Builder = apply {
            inputView?.setInputRegex(regex)
        }

        /**
         * 设置监听器
         */
        fun setListener(listener: OnListener?): Builder = apply {
            this.listener = listener
        }

        /**
         * 设置输入类型
         *
         * @param type     如：InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER
         */
        fun setInputType(type: Int): Builder = apply {
            inputView?.setInputType(type)
            // Masking is applied only when type exactly equals one of the two password variation
            // constants; any other value leaves the current transformation in place.
            when (type) {
                InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                    // 隐藏密码
                    inputView?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        }

        /**
         * 最大长度
         */
        fun setMaxLength(maxLength: Int): Builder = apply {
            // A zero or negative value hides the counter without clearing the maxLength stored
            // earlier.
            if (maxLength > 0) {
                this.maxLength = maxLength
                tvCount?.visibility = View.VISIBLE
            } else {
                tvCount?.visibility = View.GONE
            }
        }

        /**
         * [BaseDialog.OnShowListener]
         */
        override fun onShow(dialog: BaseDialog?) {
            // 给输入框添加过滤
            val filterList: MutableList<InputFilter> = ArrayList()
            // Filters already on the field are copied first, so they stay active alongside the
            // emoji and length filters.
            inputView?.filters?.let {
                filterList.addAll(it)
            }
            filterList.add(EmojiFilter())
            inputView?.addTextChangedListener(textWatcher)
            // The counter is set here because the watcher reacts only to later edits; 5 preset
            // characters with maxLength 20 show 5/20 at once.
            if (maxLength > 0) {
                filterList.add(InputFilter.LengthFilter(maxLength))
                val length = inputView?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
            }
            inputView?.filters = filterList.toTypedArray()
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        override fun show() {
            super.show()
        }

        /**
         * [View.OnClickListener]
         */
        override fun onClick(view: View) {
            when (view.id) {
                // The dialog is dismissed before the callback, and null text is passed on as an
                // empty string.
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(dialog, inputView?.text?.toString() ?: "")
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
                else -> {}
            }
        }

        /**
         * [TextView.OnEditorActionListener]
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done reuses the confirm button's click path, so the listener receives the same
            // onConfirm call. Other actions return false so default handling continues.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<View>(R.id.tv_ui_confirm)?.let {
                    onClick(it)
                }
                return true
            }
            return false
        }

        /**
         * The watcher is removed before the parent dismiss logic runs, which pairs with its
         * addition in onShow.
         */
        override fun dismiss() {
            inputView?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }
    }

    /**
     * onCancel has an empty default, so implementers need only supply onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定时回调
         *
         * @param dialog        对话框对象
         * @param content       输入框的内容
         */
        fun onConfirm(dialog: BaseDialog?, content: String)

        /**
         * 点击取消时回调
         *
         * @param dialog        对话框对象
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
