/*
 * Builds a dialog with an SN field, a second input field and confirm, delete and cancel buttons,
 * and reports the user's choice through an OnListener. The init block installs both layouts, sends
 * the three buttons' clicks and the second field's editor actions back into the Builder itself,
 * and registers the Builder as the show listener. The fluent setters adjust the fields before the
 * dialog is shown, and once it is shown the keyboard opens for the second field after a delay.
 * Confirm, whether tapped or triggered by the keyboard's done action, calls autoDismiss and then
 * passes both fields' text to the listener.
 */
package com.zallavia.local.ui.dcdc.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import com.hjq.widget.view.ClearEditText

class InputAddressDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener,
        TextView.OnEditorActionListener {

        /** 输入监听器  */
        private var listener: OnListener? = null

        /** 删除按钮占位  */
        val ivDeleteHide: ImageView? by lazy { findViewById(R.id.ivDeleteHide) }

        /** 删除按钮  */
        val ivDelete: ImageView? by lazy { findViewById(R.id.iv_delete) }

        /** 取消按钮  */
        val tvCancel: AppCompatTextView? by lazy { findViewById(R.id.tv_ui_cancel) }

        /** 确定按钮  */
        val tvConfirm: AppCompatTextView? by lazy { findViewById(R.id.tv_ui_confirm) }

        /** 输入框Sn  */
        val inputSnView: ClearEditText? by lazy { findViewById(R.id.tv_input_sn) }

        /** 输入框  */
        val inputView: ClearEditText? by lazy { findViewById(R.id.tv_input_message) }

        /**
         * Both layouts are set before any lazy view field is read below, so each lookup runs
         * against the installed layouts and its result is cached from then on.
         */
        init {
            setContentView(R.layout.input_address_ui_dialog)
            setCustomView(R.layout.input_address_dialog)
            inputView?.setOnEditorActionListener(this)
            ivDelete?.setOnClickListener(this)
            tvCancel?.setOnClickListener(this)
            tvConfirm?.setOnClickListener(this)
            addOnShowListener(this)
        }

        /**
         * When show is true, the delete icon is visible and its placeholder is invisible but still
         * takes space. When show is false, both are GONE, so neither takes space.
         */
        fun showDelete(show: Boolean): Builder {
            ivDelete?.visibility = if (show) View.VISIBLE else View.GONE
            ivDeleteHide?.visibility = if (show) View.INVISIBLE else View.GONE
            return this
        }

        /**
         * A disabled SN field gets a transparent background so it reads as plain text. Enabling it
         * restores the input background.
         */
        fun setSnEnAble(isAble: Boolean): Builder {
            inputSnView?.isEnabled = isAble
            if (isAble) {
                inputSnView?.setBackgroundResource(R.drawable.dialog_input_bg)
            } else {
                inputSnView?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            return this
        }

        fun setSNHint(id: Int): Builder {
            return setSNHint(getString(id))
        }

        fun setSNHint(text: CharSequence?): Builder {
            inputSnView?.hint = text
            return this
        }

        fun setHint(id: Int): Builder {
            return setHint(getString(id))
        }

        fun setHint(text: CharSequence?): Builder {
            inputView?.hint = text
            return this
        }


        fun setSNContent(id: Int): Builder {
            return setSNContent(getString(id))
        }

        fun setSNContent(text: CharSequence?): Builder {
            inputSnView?.setText(text)
            // 移动光标到文本末尾
            val length: Int = inputSnView?.text?.length ?: 0
            // The check passes when the field is enabled or when it is null. A disabled SN field
            // therefore never takes focus, and empty text leaves focus and cursor untouched.
            if (inputSnView?.isEnabled != false) {
                if (length > 0) {
                    inputSnView?.requestFocus()
                    // 移动光标到文字的末尾
                    inputSnView?.setSelection(length)
                }
            }
            return this
        }

        fun setContent(id: Int): Builder {
            return setContent(getString(id))
        }

        fun setContent(text: CharSequence?): Builder {
            inputView?.setText(text)
            // 移动光标到文本末尾
            val length = inputView?.text?.length ?: 0
            if (length > 0) {
                inputView?.requestFocus()
                // 移动光标到文字的末尾
                inputView?.setSelection(length)
            }
            return this
        }

        fun setInputRegex(reg: String?): Builder {
            inputView?.setInputRegex(reg)
            return this
        }

        fun setSnInputRegex(reg: String?): Builder {
            inputSnView?.setInputRegex(reg)
            return this
        }


        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }


        override fun onShow(dialog: BaseDialog?) {
            // 延迟弹出输入法
            postDelayed({
                // 自动弹出软键盘
                showKeyboard(inputView)
            }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    if (listener != null) {
                        // A null text in either field is passed on as an empty string.
                        listener?.onConfirm(
                            getDialog(),
                            inputSnView?.text?.toString() ?: "",
                            inputView?.text?.toString() ?: ""
                        )
                    }
                }

                R.id.iv_delete -> {
                    autoDismiss()
                    listener?.onDelete(getDialog())
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }

                else -> {}
            }
        }

        /**
         * This is registered only on the second field, so the SN field's done key does not
         * confirm. Only IME_ACTION_DONE is consumed, by returning true; other actions return false
         * and keep their default handling.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 模拟点击确定按钮
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }

    }

    /**
     * onDelete and onCancel have empty default bodies, so an implementation needs only onConfirm.
     */
    interface OnListener {
        /**
         * 点击确定时触发
         */
        fun onConfirm(dialog: BaseDialog?, sn: String, index: String)

        /**
         * 点击删除时触发
         */
        fun onDelete(dialog: BaseDialog?) {}

        /**
         * 取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

}
