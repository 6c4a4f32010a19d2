/*
 * Shows a message inside the shared CommonDialog frame and routes taps on the confirm and cancel
 * views to an OnListener. The builder puts its own layout into the custom area, setMessage fills
 * the text, and create refuses to build when that text is empty.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

/**
 *    desc   : 提示对话框
 */
class MessageDialog {

    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }

        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.message_dialog)
        }

        /**
         * 设置内容
         */
        fun setMessage(id: Int): Builder {
            return setMessage(getString(id))
        }

        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            return this
        }

        /**
         * 设置监听
         */
        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Exposes the private lazy message view to callers, while getTitleView looks its view up
         * again on every call.
         */
        val messageView1: TextView?
            get() = messageView

        fun getTitleView(): TextView? {
            return findViewById(R.id.tv_ui_title)
        }


        @SingleClick
        override fun onClick(view: View) {
            // Both branches call autoDismiss() before the listener; clicks on views with other ids
            // do nothing.
            if (view.id == R.id.tv_ui_confirm) {
                autoDismiss()
                listener?.onConfirm(getDialog())
            } else if (view.id == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(getDialog())
            }
        }

        override fun create(): BaseDialog {
            // With no message set this throws IllegalArgumentException, so setMessage must come
            // before create or show.
            if ("" == messageView?.text.toString()) {
                throw IllegalArgumentException("Dialog message not null")
            }
            return super.create()
        }
    }

}
