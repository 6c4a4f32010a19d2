/*
 * Builds a centered message dialog whose text sits inside a scroll view. setMessage fills the text
 * view. create checks that the text is not empty and, once the text has been laid out, limits the
 * scroll area to three fifths of the screen height. onClick sends the confirm and cancel buttons
 * to the matching OnListener callback after autoDismiss. The message must be set before create is
 * called, or the check fails.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes

import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

/**
 *    desc   : 自定义中间对话框
 */
class ScrollMessageDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        /** 提示 */
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }

        /**
         * Scroll container around the message; create only shrinks its height when the text is too
         * tall and never sets it back.
         */
        private val scrollMessage:ScrollView? by lazy { findViewById(R.id.scroll_message_dialog) }

        /** 事件监听 */
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.scroll_message_dialog)
        }

        fun getMessageView1(): TextView? {
            return messageView
        }

        // Callers read it both as `messageView1` and as `getMessageView1()`.
        @get:JvmName("getMessageView1Value")
        val messageView1: TextView?
            get() = messageView

        fun setMessage(@StringRes id: Int): Builder {
            return setMessage(getString(id))
        }

        fun setMessage(text: CharSequence?): Builder {
            messageView?.setText(text)
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun create(): BaseDialog {
            // The message has to be set before create; an empty text makes require throw
            // IllegalArgumentException.
            require("" != messageView?.text.toString()) { "Dialog message not null" }
            // 消息过长时，将滚动区域高度限制为屏幕高度的 3/5
            scrollMessage?.post {
                // lineCount stays 0 until the text has been laid out, so the check runs inside
                // posted callbacks; if there are still no lines at that point, nothing is resized.
                if (messageView?.lineCount ?: 0 > 0) {
                    messageView?.post {
                        if (messageView?.lineCount ?: 0 > 0) {
                            // Example: a line height of 50 px and 30 lines give 1500 px; on a 2000
                            // px screen the limit is 2000 * 3 / 5 = 1200, so the scroll view is
                            // set to 1200 px and the rest of the text scrolls.
                            val messageTextHeight =  ((messageView?.lineHeight ?: 0)  * (messageView?.lineCount ?: 0))
                            if (messageTextHeight > ScreenUtils.getScreenHeight() * 3 / 5) {
                                val params = scrollMessage?.layoutParams as ViewGroup.MarginLayoutParams
                                params.height = ScreenUtils.getScreenHeight() * 3 / 5
                                scrollMessage?.setLayoutParams(params)
                            }
                        }
                    }
                }
            }
            return super.create()
        }

        @SingleClick
        override fun onClick(view: View) {
            // Only the two button ids act; a click on any other view is ignored.
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(getDialog())
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
                else -> {
                }
            }
        }
    }

    /**
     * onConfirm has to be implemented; onCancel has an empty default body.
     */
    interface OnListener {
        /**
         * 点击确定时回调
         *
         */
        fun onConfirm(dialog: BaseDialog?)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
