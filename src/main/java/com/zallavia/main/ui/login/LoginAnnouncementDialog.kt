/*
 * Builds a centered dialog that shows an announcement title, a scrollable message and a confirm
 * button. The Builder inflates the layout in init and sizes the dialog to the screen width minus a
 * margin. Clicking confirm dismisses the dialog and then notifies the optional listener. create()
 * queues a check that caps the scroll area at three fifths of the screen height when the text is
 * longer than that.
 */
package com.zallavia.main.ui.login

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.BaseDialog.OnClickListener
import com.hjq.demo.R

/**
 *  登录弹出预警通知
 */

class LoginAnnouncementDialog{

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        /**
         * Both lookups are nullable and lazy, so each view is resolved once, on first use.
         */
        private val scrollView:ScrollView? by lazy {
            findViewById(R.id.sv_announcement_content)
        }
        private val contentView: TextView? by lazy {
            findViewById(R.id.tv_announcement_content)
        }

        /**
         * May stay null; in that case confirm only dismisses the dialog.
         */
        private var listener: OnListener? = null

        init {
            setContentView(R.layout.dialog_login_announcement)
            setAnimStyle(android.R.style.Animation_Toast)
            // For example, if the screen is 1080 px wide and dp_48 resolves to 144 px, the dialog
            // is 936 px wide.
            setWidth(ScreenUtils.getAppScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dp_48));
            setGravity(Gravity.CENTER);
            setOnClickListener(R.id.tv_announcement_confirm, object : OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View) {
                    // The dialog is dismissed before the listener runs, so onConfirm receives a
                    // dialog that is already closing.
                    dismiss()
                    listener?.onConfirm(getDialog())
                }

            })

        }

        fun setTitle(text: CharSequence?):Builder{
            // The title view is looked up on every call; if it is missing or is not a TextView,
            // the safe cast yields null and the call does nothing.
            val tvTitle: TextView? = findViewById<View>(R.id.tv_announcement_title) as? TextView
            tvTitle?.text = text
            return this
        }

        fun setMessage(text: CharSequence?):Builder{
            contentView?.text = text
            return this
        }

        fun setListener(listener: OnListener?):Builder {
            this.listener = listener
            return this
        }

        override fun create(): BaseDialog {

            // post defers the check until the scroll view has been laid out, so lineCount reflects
            // the wrapped text instead of 0.
            scrollView?.post(){
                val lineCount = contentView?.lineCount?:0
                // Despite its name, this holds the height of one line; multiplying it by lineCount
                // estimates the full text height.
                val measuredHeight = contentView?.lineHeight?:0
                val layoutParams = scrollView?.layoutParams as? ViewGroup.MarginLayoutParams
                if (layoutParams != null) {
                    // For example, with a 2000 px screen the cap is 1200 px: 40 lines of 40 px
                    // give 1600 px, so the height is set to 1200 px and the rest scrolls. Shorter
                    // text keeps the layout's own height.
                    if (lineCount>0 && measuredHeight*lineCount>ScreenUtils.getScreenHeight()*3/5){
                        layoutParams.height  = ScreenUtils.getScreenHeight()*3/5
                        scrollView?.layoutParams = layoutParams
                    }
                }

            }
            return super.create()
        }
    }

    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?)

    }

}
