/*
 * Builds a Wi-Fi password dialog on top of CommonDialog.Builder. The constructor loads the layout,
 * finds the name, tip, input and eye views, and starts the input in masked password mode. A text
 * watcher shows the eye icon only while the field has text. Tapping the eye toggles masking, and
 * the current state is stored in the icon's view tag. The chained setters fill the views before
 * the dialog is shown. The confirm button, the cancel button and the keyboard's Done action all go
 * through onClick, which calls autoDismiss and then the listener; dismiss detaches the watcher.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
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
import com.hjq.base.BaseDialog.OnShowListener
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText

/**
 *    desc   : 一个输入框的确定取消对话框
 */
class WifiPasswordInputDialog {

    /**
     * Callbacks for the two buttons; onCancel has an empty default body, so callers only have to
     * implement onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog, content: String)

        /**
         * 点击取消时回调（不需要可以不看）
         */
        fun onCancel(dialog: BaseDialog) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), OnShowListener,
        TextView.OnEditorActionListener {
        // 内容
        private var tvName: TextView? = null
        private var tvTip: TextView? = null

        // 输入框
        private var inputView: RegexEditText? = null
        private var ivEyeShow: ImageView? = null

        /** 事件监听器  */
        private var listener: OnListener? = null

        /**
         * Only afterTextChanged does any work; the other two callbacks are empty because the
         * interface requires them.
         */
        private val textWatch: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the field itself rather than s; for example, typing "a" shows the eye and
                // deleting back to empty hides it again.
                ivEyeShow?.visibility =
                    if (TextUtils.isEmpty(inputView?.getText())) View.GONE else View.VISIBLE
            }
        }

        init {
            setCustomView(R.layout.wifi_input_dialog)
            tvName = findViewById(R.id.tv_name)
            tvTip = findViewById(R.id.tv_tip)
            inputView = findViewById(R.id.tv_input_message)
            ivEyeShow = findViewById(R.id.ivEyeShow)
            inputView?.addTextChangedListener(textWatch)
            inputView?.setOnEditorActionListener(this)

            //密文
            inputView?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // A null or non-Boolean tag counts as hidden, so the first tap reveals the text: null
            // becomes false, flips to true, switches to visible-password input with icon_eye_show,
            // and stores true.
            ivEyeShow?.setOnClickListener {
                val temp = it.tag
                var isShow = if (temp is Boolean) temp else false
                isShow = !isShow
                if (isShow) {
                    inputView?.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivEyeShow?.setImageResource(R.drawable.icon_eye_show)
                } else {
                    inputView?.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivEyeShow?.setImageResource(R.drawable.icon_eye_hide)
                }
                // The new state is saved only after the views are updated, so the next tap flips
                // it back to masked.
                it.tag = isShow
            }
            // Registers this builder so onShow runs when the dialog appears.
            addOnShowListener(this)
        }

        fun setName(@StringRes id: Int): Builder {
            setName(getString(id))
            return this
        }

        /**
         * Null becomes an empty string, which clears any earlier name instead of leaving it.
         */
        fun setName(text: CharSequence?): Builder {
            tvName?.text = text ?: ""
            return this
        }

        fun setHint(@StringRes id: Int): Builder {
            setHint(getString(id))
            return this
        }

        fun setHint(text: CharSequence?): Builder {
            inputView?.setHint(text)
            return this
        }

        fun setContent(@StringRes id: Int): Builder {
            setContent(getString(id))
            return this
        }

        /**
         * A null or empty tip hides the view but keeps its old text, so getTip can still return
         * the earlier value.
         */
        fun setTip(tip: String?): Builder {
            if (!TextUtils.isEmpty(tip)) {
                tvTip?.text = tip
                tvTip?.visibility = View.VISIBLE
            } else {
                tvTip?.visibility = View.GONE
            }
            return this
        }

        fun getTip(): String? {
            return tvTip?.text?.toString()
        }


        /**
         * Applies the gravity to the input field, then passes it to the base builder and returns
         * that result to keep the chain going.
         */
        override fun setGravity(gravity: Int): Builder {
            inputView?.gravity = gravity
            return super.setGravity(gravity)
        }

        fun setContent(text: CharSequence?): Builder {
            inputView?.setText(text)

            // 设置光标指向末尾
            val length: Int? = inputView?.getText()?.length
            // The cursor moves only when there is text: "abc" gives length 3, so the selection
            // goes to 3. Null or empty text leaves the focus alone, and the !! cannot fail because
            // length must be above 0 to get here.
            if ((length ?: 0) > 0) {
                inputView?.requestFocus()
                inputView?.setSelection(length!!)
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
         * Asks for the soft keyboard 500 ms after showing, which gives the dialog time to attach
         * before focus moves to the input.
         */
        override fun onShow(dialog: BaseDialog?) {
            // 自动弹出软键盘
            postDelayed({ showKeyboard(inputView) }, 500)
        }

        /**
         * Both buttons call autoDismiss before the listener. Confirm passes the current text, or
         * an empty string if the input view is missing.
         */
        @SingleClick
        override fun onClick(view: View) {
            val id: Int = view.id
            if (id == R.id.tv_ui_confirm) {
                autoDismiss()
                if (listener != null) {
                    listener?.onConfirm(getDialog(),inputView?.getText()?.toString() ?: "")
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                if (listener != null) {
                    listener?.onCancel(getDialog())
                }
            }
        }

        /**
         * The Done key finds the confirm button and runs onClick with it, so it follows the same
         * path as a tap. It returns true to consume the action; every other action returns false.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // 模拟点击确定按钮
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }

        /**
         * Removes the watcher before the base dismiss so the eye icon no longer reacts to text
         * changes.
         */
        override fun dismiss() {
            inputView?.removeTextChangedListener(textWatch)
            super.dismiss()
        }
    }
}
