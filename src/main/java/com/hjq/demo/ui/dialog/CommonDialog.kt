/*
 * Lays out a shared dialog frame that subclasses fill with their own view, placed after the
 * container's first child. Its cancel and confirm buttons reach the subclass's onClick through
 * setOnClickListener. The setters return the subclass type through the self-bound B, so chained
 * calls keep the subclass's methods. Subclasses call autoDismiss from their button handlers to
 * close the dialog unless that has been turned off.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R

/**
 * Frame shared by the app's dialogs: a title, the dialog's own content and cancel / confirm buttons.
 */
class CommonDialog {

    /**
     * The class-wide suppression covers the this as B casts, which hold only when B is the
     * subclass itself.
     */
    @Suppress("UNCHECKED_CAST")
    open class Builder<B : Builder<B>?>(context: Context) : BaseDialog.Builder<B>(context) {

        /**
         * True by default, so every button press closes the dialog unless setAutoDismiss(false) is
         * called.
         */
        private var autoDismiss = true
        private val containerLayout: ViewGroup
        private val titleView: TextView
        private val cancelView: TextView
        private val lineView: View
        private val confirmView: TextView

        init {
            setContentView(R.layout.base_common_dialog)
            setAnimStyle(AnimAction.ANIM_SCALE)
            setGravity(Gravity.CENTER)
            containerLayout = findViewById(R.id.ll_ui_container)
            titleView = findViewById(R.id.tv_ui_title)
            cancelView = findViewById(R.id.tv_ui_cancel)
            lineView = findViewById(R.id.v_ui_line)
            confirmView = findViewById(R.id.tv_ui_confirm)
            setOnClickListener(cancelView, confirmView)
        }

        fun setCustomView(@LayoutRes id: Int): B =
            setCustomView(LayoutInflater.from(context).inflate(id, containerLayout, false))

        fun setCustomView(view: View?): B {
            // Index 1 places the view after the container's first child, and a second call inserts
            // its view before the earlier custom view.
            containerLayout.addView(view, 1)
            return this as B
        }

        fun setTitle(@StringRes id: Int): B = setTitle(getString(id))

        fun setTitle(text: CharSequence?): B {
            titleView.text = text
            return this as B
        }

        fun setCancel(@StringRes id: Int): B = setCancel(getString(id))

        fun setCancel(text: CharSequence?): B {
            cancelView.text = text
            cancelView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The divider shows only while both buttons are shown. Each setter checks the other's
            // current visibility, so either call order ends the same way; for example,
            // setConfirm(null) then setCancel("OK") keeps the line hidden.
            lineView.visibility = if (text.isNullOrEmpty() || confirmView.visibility == View.GONE) View.GONE else View.VISIBLE
            return this as B
        }

        fun setConfirm(@StringRes id: Int): B = setConfirm(getString(id))

        fun setConfirm(text: CharSequence?): B {
            confirmView.text = text
            confirmView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            lineView.visibility = if (text.isNullOrEmpty() || cancelView.visibility == View.GONE) View.GONE else View.VISIBLE
            return this as B
        }

        fun setAutoDismiss(dismiss: Boolean): B {
            autoDismiss = dismiss
            return this as B
        }

        /** Closes the dialog after a button press unless [setAutoDismiss] turned that off. */
        fun autoDismiss() {
            if (autoDismiss) dismiss()
        }
    }
}
