/*
 * Builds a loading dialog that cannot be cancelled by default, does not dim the background and
 * uses the toast animation style. Its layout holds an animated image, an optional message and a
 * cancel button that only appears after showCancel. The image's AnimationDrawable background
 * starts in the constructor and is stopped after dismiss.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 *    desc   : 加载对话框
 */
class WaitDialog {

    class Builder constructor(context: Context) : BaseDialog.Builder<Builder>(context) {

        /**
         * These lazy lookups first resolve inside init, after setContentView has set the layout.
         */
        private val loadingView: ImageView? by lazy {
            findViewById(R.id.animation_view)
        }

        private val messageView: TextView? by lazy {
            findViewById(R.id.tv_wait_message)
        }

        private val tvCancel: TextView? by lazy {
            findViewById(R.id.tv_wait_dialog_cancel)
        }

        init {
            setContentView(R.layout.wait_dialog)
            // 设置动画样式
            setAnimStyle(android.R.style.Animation_Toast)
            // 背景不变暗
            setBackgroundDimEnabled(false)
            // 默认不能被取消
            setCancelable(false)

            // Only an AnimationDrawable background is started; any other background is left as it
            // is.
            val loadingDrawable = loadingView?.background
            if (loadingDrawable is AnimationDrawable) {
                loadingDrawable.start()
            }
        }

        fun setMessage(@StringRes id: Int): Builder {
            return setMessage(getString(id))
        }

        /**
         * Only null hides the message; an empty string keeps the view visible but blank.
         */
        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            messageView?.visibility = if (text == null) View.GONE else View.VISIBLE
            return this
        }

        /**
         * Because the dialog is not cancelable by default, this button is the visible way out.
         * setCancelListener and setCancelText do not change its visibility.
         */
        fun showCancel(): Builder {
            tvCancel?.visibility = View.VISIBLE
            return this
        }

        fun setCancelListener(listener: View.OnClickListener): Builder {
            tvCancel?.setOnClickListener(listener)
            return this
        }

        fun setCancelText(text: CharSequence?): Builder {
            tvCancel?.text = text
            return this
        }

        fun setCancelText(@StringRes id: Int): Builder {
            return setCancelText(getString(id))
        }

        /**
         * The frame animation is stopped after the base dismissal so it does not keep cycling on
         * the hidden view.
         */
        override fun dismiss() {
            super.dismiss()

            val loadingDrawable = loadingView?.background
            if (loadingDrawable is AnimationDrawable) {
                loadingDrawable.stop()
            }
        }
    }
}
