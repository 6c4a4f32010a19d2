/*
 * Builds an action sheet that offers delete and authorize for a collector. create sends each text
 * view's click, through ClickUtil.applySingleDebouncing, to the matching OnListener callback and
 * then closes the dialog. The listener is read when the tap happens, so setListener only has to
 * run before the user taps. With no listener set, a tap just dismisses the dialog, and onClick is
 * left empty.
 */
package com.zallavia.main.ui.homeagent.operation.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.zallavia.main.util.ClickUtil

/**
 *
 *desc   : 采集器授权
 */
class CollectAuthorizeActionDialog {
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        /**
         * The lazy lookup uses !!, so it throws if the layout lacks this id. It works only after
         * setContentView has run in init.
         */
        val tvDelete: TextView by lazy { findViewById<TextView>(R.id.tvActionDelete)!! }

        val tvAuthorize: TextView by lazy { findViewById<TextView>(R.id.tvActionAuthorize)!! }

        private var listener: OnListener? = null

        init {
            setContentView(R.layout.dialog_collect_authorize_action)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
            // 设置点击外部是否可以取消
            setCanceledOnTouchOutside(true)
        }

        override fun create(): BaseDialog {
            if (contentView != null) {
                ClickUtil.applySingleDebouncing(tvDelete) {
                    // 删除
                    listener?.onDelete()
                    dismiss()
                }
                ClickUtil.applySingleDebouncing(tvAuthorize) {
                    // 授权
                    listener?.onAuthorize()
                    dismiss()
                }
            }
            return super.create()
        }

        override fun onClick(view: View) {

        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }
    }

    interface OnListener {
        // 删除
        fun onDelete()

        // 授权
        fun onAuthorize()
    }

}
