/*
 * Shows a phone number dialog that cannot be cancelled, with a country code label, an input field
 * and an optional length counter. setInputContent only stores the initial country code and number,
 * and create writes them into the views, while setCountryCode updates the label at once. The text
 * watcher is attached in show and detached in dismiss, and it reads the maxLength field that
 * setMaxLength sets. A country code click passes the label text to the listener. Confirm passes
 * the code and number without dismissing, while cancel dismisses first.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.main.util.EmojiFilter

/**
 * 带有alert头的输入弹窗（可设置长度限制）
 */
class InputPhoneDialog {
    interface OnListener {
        fun onClickCountryCode(content: String)
        fun onConfirm(dialog: BaseDialog?, countryCode: String, phone: String)
        fun onCancel(dialog: BaseDialog?)
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        private var listener: OnListener? = null
        private val tvCountryCode by lazy { findViewById<TextView>(R.id.tv_country_code) }
        private val etInput by lazy { findViewById<EditText>(R.id.et_input_phone) }
        private val tvCount by lazy { findViewById<TextView>(R.id.tv_count) }
        var maxLength = 0
        private var countryCode = "" // 国家码
        private var inputContent =""
        init {
            setTitle(R.string.手机)
            setCustomView(R.layout.input_phone_dialog)
            // Registers the country code label so that taps on it reach onClick.
            setOnClickListener(tvCountryCode)
            setCancelable(false)
        }

        fun setInputContent(countryCode:String, inputContent:String):Builder{
            this.countryCode = countryCode
            this.inputContent = inputContent
            return this
        }

        fun setCountryCode(countryCode: String):Builder{
            this.countryCode = countryCode
            tvCountryCode?.text = countryCode
            return this
        }


        /**
         * 最大长度长度
         */
        fun setMaxLength(maxLength: Int): Builder {
            val filters: MutableList<InputFilter> = ArrayList()
            // Filters already on the field are kept and the new ones are appended, so each call
            // adds to them rather than replacing them.
            etInput?.filters?.let { filters.addAll(it) }
            //emoji过滤
            filters.add(EmojiFilter())
            // For 11, the counter starts at "0/11" and input is capped at 11 characters. Zero or
            // less hides the counter.
            if (maxLength > 0) {
                this.maxLength = maxLength
                //长度过滤
                filters.add(InputFilter.LengthFilter(maxLength))
                tvCount?.text = "0/$maxLength"
                tvCount?.visibility = View.VISIBLE
            } else {
                tvCount?.visibility = View.GONE
            }
            etInput?.setFilters(filters.toTypedArray())
            return this
        }


        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun create(): BaseDialog {
            // The stored values are written only when a content view exists, and the text set here
            // replaces any text already in the field.
            if (getContentView() != null) {
                // 设置国家编号
                tvCountryCode?.text = countryCode
                // 输入信息
                etInput?.setText(inputContent)
            }
            return super.create()
        }


        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // After each edit the counter is recounted from the full text, for example "7/11".
            override fun afterTextChanged(s: Editable?) {
                val length = etInput?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
            }
        }

        override fun show() {
            // The counter is refreshed before showing so that text written in create is counted.
            if (maxLength > 0) {
                val length = etInput?.text?.length ?: 0
                tvCount?.text = "$length/$maxLength"
                tvCount?.visibility = View.VISIBLE
            }
            etInput?.addTextChangedListener(textWatcher)
            super.show()
        }

        override fun dismiss() {
            etInput?.removeTextChangedListener(textWatcher)
            super.dismiss()
        }

        @SingleClick
        override fun onClick(view: View) {
            val viewId = view.id
            if (viewId == R.id.tv_country_code){
                // The label is read rather than the stored field, so the listener gets the code
                // that is displayed.
                countryCode = tvCountryCode?.text.toString()
                listener?.onClickCountryCode(countryCode)
                return
            }else if (viewId == R.id.tv_ui_confirm){
                inputContent = etInput?.text.toString()
                countryCode = tvCountryCode?.text.toString()
                listener?.onConfirm(getDialog(), countryCode, inputContent)
            }else if (viewId == R.id.tv_ui_cancel){
                autoDismiss()
                listener?.onCancel(getDialog())
            }
        }
    }
}
