/*
 * Builds a non-cancelable, undimmed dialog with toast-style animation that shows an icon and a
 * message, then closes itself. The builder registers itself as the show listener. Each show posts
 * the builder as a Runnable after DURATION, and run dismisses the dialog only if it is still
 * showing.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 * Short notice with an icon that closes itself after two seconds.
 */
class TipsDialog {

    companion object {
        @DrawableRes
        val ICON_FINISH: Int = android.R.drawable.checkbox_on_background

        @DrawableRes
        val ICON_WARNING: Int = android.R.drawable.ic_dialog_alert

        /**
         * Milliseconds, so the dialog stays two seconds after it appears.
         */
        private const val DURATION = 2000L
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), BaseDialog.OnShowListener, Runnable {

        private val iconView: ImageView
        private val messageView: TextView

        init {
            setContentView(R.layout.base_tips_dialog)
            setAnimStyle(android.R.style.Animation_Toast)
            setBackgroundDimEnabled(false)
            // Back presses and outside taps don't close it, so the delayed run does.
            setCancelable(false)
            iconView = findViewById(R.id.iv_tips_icon)
            messageView = findViewById(R.id.tv_tips_message)
            addOnShowListener(this)
        }

        fun setIcon(@DrawableRes id: Int): Builder {
            iconView.setImageResource(id)
            return this
        }

        fun setMessage(@StringRes id: Int): Builder = setMessage(getString(id))

        fun setMessage(text: CharSequence?): Builder {
            messageView.text = text
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            postDelayed(this, DURATION)
        }

        override fun run() {
            // If the dialog was already closed, the late callback does nothing.
            if (isShowing) dismiss()
        }
    }
}
