/*
 * Builds a dialog whose custom layout holds a note input and two radio buttons that act as a
 * one-of-two choice. The caller configures the Builder through chained setters, and each setter
 * changes the views straight away. On confirm, the listener gets the input text and whether the
 * first button is checked. Pressing the keyboard's done action runs the same path as tapping
 * confirm. After the dialog shows, the keyboard appears following a delay.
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
import android.widget.RadioButton
import android.widget.TextView

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.ClearEditText

/**
 *    desc   : 带有 RadioButton 的提示对话框
 */
class RadioButtonWithNoteDialog {

    /**
     * onConfirm reports true for isRadioButtonOne unless a caller passes otherwise, and onCancel
     * has an empty default body, so implementers only have to override onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, content: String, isRadioButtonOne: Boolean = true)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {

        /** 输入框对象  */
        private val inputView: ClearEditText? by lazy { findViewById(R.id.et_note) }

        /** RadioButton 1*/
        private val radioButtonOne: RadioButton? by lazy { findViewById(R.id.rb_1) }

        /** RadioButton 2*/
        private val radioButtonTwo: RadioButton? by lazy { findViewById(R.id.rb_2) }

        /** 监听器对象  */
        private var listener: OnListener? = null

        /** 是否显示输入框  */
        private var toggle = false

        /**
         * setCustomView is called first so that the lazy view lookups below, which resolve on
         * first access, search this dialog's layout.
         */
        init {
            setCustomView(R.layout.radio_button_with_note_dialog)
            inputView?.setOnEditorActionListener(this)
            addOnShowListener(this)

            // 监听 RadioButton1 选中
            radioButtonOne?.setOnCheckedChangeListener { _, isChecked ->
                radioButtonTwo?.isChecked = !isChecked
            }
            // 监听 RadioButton2 选中
            radioButtonTwo?.setOnCheckedChangeListener { _, isChecked ->
                radioButtonOne?.isChecked = !isChecked
            }
        }

        /**
         * GONE removes the input from the layout rather than only hiding it.
         */
        fun showInput(show: Boolean): Builder {
            toggle = show
            inputView?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        /**
         * [RadioButton 1]
         */
        fun setRadioButtonOne(id: Int): Builder {
            return setRadioButtonOne(getString(id))
        }

        /**
         * [RadioButton 2]
         */
        fun setRadioButtonTwo(id: Int): Builder {
            return setRadioButtonTwo(getString(id))
        }

        /**
         * [RadioButton 1]
         */
        fun setRadioButtonOne(text: CharSequence?): Builder {
            radioButtonOne?.text = text
            return this
        }

        /**
         * [RadioButton 2]
         */
        fun setRadioButtonTwo(text: CharSequence?): Builder {
            radioButtonTwo?.text = text
            return this
        }

        /**
         * [RadioButton 1]
         */
        fun checkRadioButtonOne(): Builder {
            // Both buttons are set explicitly, so the state holds even if either change listener
            // is missing.
            radioButtonOne?.isChecked = true
            radioButtonTwo?.isChecked = false
            return this
        }

        /**
         * [RadioButton 2]
         */
        fun checkRadioButtonTwo(): Builder {
            radioButtonOne?.isChecked = false
            radioButtonTwo?.isChecked = true
            return this
        }

        /**
         * 设置输入框默认值
         */
        fun setInput(id: Int): Builder {
            return setInput(getString(id))
        }

        /**
         * 设置输入框默认值
         */
        fun setInput(text: CharSequence?): Builder {
            inputView?.setText(text)

            // 将光标移到文本末尾
            val length = inputView?.getText()?.length ?: 0
            // If the text is null or empty the length is 0, and focus and cursor are left alone.
            if (length > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(length)
            }
            return this
        }

        /**
         * 设置输入框提示
         */
        fun setInputHint(id: Int): Builder {
            return setInputHint(getString(id))
        }

        /**
         * 设置输入框提示
         */
        fun setInputHint(text: CharSequence?): Builder {
            inputView?.hint = text
            return this
        }

        /**
         * 设置确认监听器
         */
        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * 设置最大长度
         */
        fun setMaxLength(maxLength: Int): Builder {
            // This replaces any earlier filters with a single length filter, so repeated calls
            // keep only the last limit.
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            inputView?.filters = filters
            return this
        }

        /**
         * 设置输入框类型
         */
        fun setInputType(type: Int): Builder {
            inputView?.inputType = type
            // The check is exact equality, so only a type equal to one of these two constants gets
            // the masking transformation.
            if (type == InputType.TYPE_TEXT_VARIATION_PASSWORD || type == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                // 设置文本内容隐藏
                inputView?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            return this
        }

        /**
         * 设置输入框只能输入指定字符
         */
        fun setDigits(digits: String): Builder {
            inputView?.keyListener = DigitsKeyListener.getInstance(digits)
            return this
        }

        /**
         * 设置小数点后几位
         */
        fun setMaxDecimal(maxDecimal: Int): Builder {
            // Each call adds another watcher, and earlier ones stay attached. When more than
            // maxDecimal digits follow the first dot, the last character is dropped. The setText
            // call fires the watcher again, so it keeps trimming one character at a time: with
            // maxDecimal 2, "3.1415" becomes "3.141" and then "3.14".
            inputView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        val content = s.toString()
                        val index = content.indexOf(".")
                        if (index != -1 && content.length - index - 1 > maxDecimal) {
                            val newString = content.substring(0, content.length - 1)
                            inputView?.setText(newString)
                            inputView?.setSelection(newString.length)
                        }
                    }
                }
            })
            return this
        }

        /**
         * The 500 ms delay gives the shown dialog time to settle before the input method is
         * requested for the input.
         */
        override fun onShow(dialog: BaseDialog?) {
            // 延迟弹出输入法
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            val id = view.id
            if (id == R.id.tv_ui_confirm) {
                // The dialog is dismissed before the listener is called, so the callback runs with
                // the dialog already closing.
                autoDismiss()
                if (listener != null) {
                    // A null text becomes an empty string. If radioButtonOne is absent, the choice
                    // is reported as true.
                    val content = if (inputView?.getText() == null) "" else inputView?.getText().toString()
                    listener!!.onConfirm(getDialog(), content, radioButtonOne?.isChecked ?: true)
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                if (listener != null) {
                    listener!!.onCancel(getDialog())
                }
            }
        }

        /**
         * The done action routes into onClick with the confirm view, so it gives the same
         * dismissal and callback as a tap. Returning true consumes the action, and any other
         * action returns false for default handling.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 模拟点击确定按钮
                val confirmView: View? = findViewById(R.id.tv_ui_confirm)
                if (confirmView != null) {
                    onClick(confirmView)
                }
                // 消费掉本次事件
                return true
            }
            return false
        }
    }
}
