/*
 * Builds a password entry dialog on top of CommonDialog.Builder, using a custom layout with an
 * input field, a character counter and an eye icon that toggles visibility. The constructor looks
 * up the views and wires the text watcher, editor action and eye click; the chained setters then
 * adjust hint, content, regex, gravity and length limit on those same views. A text watcher keeps
 * the eye icon and the "length/max" counter in step with the text. Confirm, cancel and the
 * keyboard Done action all end in onClick, which dismisses and reports through OnListener, and
 * dismiss detaches the watcher.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

class PasswordInputDialog  {

    /**
     *    desc   : 输入对话框

     */
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener, TextView.OnEditorActionListener {
        /** 监听器  */
        private var listener: OnListener? = null
        /** 最大输入字数  */
        var maxLength = 0
        /**
         * Runs after every edit, including setText from setContent, so the counter and eye icon
         * always reflect the current text.
         */
        private val textWatch: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The eye icon is hidden while the field is empty, so there is nothing to reveal
                // until the user types.
                ivEyeShow?.visibility = if (TextUtils.isEmpty(inputView?.text)) View.GONE else View.VISIBLE
                val length = if (!TextUtils.isEmpty(inputView?.text)) inputView?.text.toString().length else 0
                // Uses the last positive value passed to setMaxLength; with 5 characters and a
                // limit of 20 the counter reads "5/20".
                tvCount?.text = "$length/${maxLength}"
            }
        }
        /** 输入框  */
        var inputView: RegexEditText? = null
        /** 次数统计  */
        private var tvCount: TextView? = null
        private var ivEyeShow: ImageView? = null

        fun setHint(@StringRes id: Int): Builder {
            return setHint(getString(id))
        }

        fun setHint(hint: CharSequence?): Builder {
            inputView?.hint = hint
            return this
        }

        fun setContent(@StringRes id: Int): Builder {
            return setContent(getString(id))
        }

        /** 长度如果不大于0则不限制长度  */
        fun setMaxLength(maxLength: Int): Builder {
            // 过滤 Emoji 表情
            val filterList: MutableList<InputFilter> = ArrayList()
            // The whole filter array is replaced below, so any filters set earlier on the field
            // are dropped and the emoji filter is always kept.
            filterList.add(EmojiFilter())
            // A value of 0 or less hides the counter and adds no LengthFilter, and the maxLength
            // field keeps whatever value it had before.
            if (maxLength > 0) {
                this.maxLength = maxLength
                filterList.add(InputFilter.LengthFilter(maxLength))
                // New filters only act on later input, so text already present is counted as-is,
                // even if it is longer than the limit.
                val length = if (!TextUtils.isEmpty(inputView?.text)) inputView?.text.toString().length else 0
                tvCount?.text = "$length/$maxLength"
                tvCount?.visibility = View.VISIBLE
            } else {
                tvCount?.visibility = View.GONE
            }
            inputView?.filters = filterList.toTypedArray()
            return this
        }

        override fun setGravity(gravity: Int): Builder {
            inputView?.gravity = gravity
            return super.setGravity(gravity)
        }

        fun setContent(text: CharSequence?): Builder {
            // 将光标移动到最后一位
            inputView?.setText(text)
            // Focus and cursor placement are skipped for empty content.
            if ((inputView?.text?.length ?: 0) > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(inputView?.text?.length ?: 0)
            }
            return this
        }

        fun setInputRegex(regex: String?): Builder {
            inputView?.setInputRegex(regex)
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Each setter relies on these view lookups, since they all write through the nullable view
         * fields.
         */
        init {
            setCustomView(R.layout.input_dialog)
            inputView = findViewById(R.id.tv_input_message)
            tvCount = findViewById(R.id.tv_count)
            ivEyeShow = findViewById(R.id.ivEyeShow)

            inputView?.addTextChangedListener(textWatch)
            inputView?.setOnEditorActionListener(this)
            // Starts with masked input, matching the tag being unset (treated as false) on the eye
            // icon.
            inputView?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            ivEyeShow?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // 标记为 true 时表示密码当前可见
                    var hide = view.tag as? Boolean ?: false
                    // On the first click the tag is null, read as false, flipped to true, so the
                    // password is shown and the open-eye icon is set.
                    hide = !hide
                    if (hide) {
                        inputView?.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                        ivEyeShow?.setImageResource(R.drawable.icon_eye_show)
                    } else {
                        inputView?.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        ivEyeShow?.setImageResource(R.drawable.icon_eye_hide)
                    }
                    // Stores the new state so the next click flips it back.
                    view.tag = hide
                    // Moves the cursor back to the end after the input type is swapped.
                    inputView?.setSelection(inputView?.text?.length ?: 0)
                }
            })
            addOnShowListener(this)
        }

        override fun onShow(dialog: BaseDialog?) {
            // 自动弹出软键盘
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // Dismisses before calling the listener; if inputView or its text is null, the
                    // listener receives an empty string.
                    autoDismiss()
                    listener?.onConfirm(
                        dialog,
                        if (null != inputView && inputView?.text != null) inputView?.text.toString() else ""
                    )
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }

        /**
         * Treats the IME Done action as a confirm click and returns true to consume it; every
         * other action returns false so the default handling runs.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 模拟点击确定按钮
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }

        override fun dismiss() {
            // Removes the watcher so it stops updating the counter and icon once the dialog is
            // closed.
            inputView?.removeTextChangedListener(textWatch)
            super.dismiss()
        }
    }


    /**
     * Dialog 输入结果监听
     */
    interface OnListener {

        /**
         * 点击确定
         *
         * @param dialog    对话框
         * @param content   输入框文本
         */
        fun onConfirm(dialog: BaseDialog?, content: String)

        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
