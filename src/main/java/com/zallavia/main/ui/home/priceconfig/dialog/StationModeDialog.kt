/*
 * Builds a bottom dialog offering three modes: agent, user and power station. In create(), the
 * views are looked up, the user row is shown or hidden, and the click handlers are wired. Choosing
 * a mode passes the dialog and an integer code to OnListener, then dismisses the dialog. Cancel
 * dismisses without a callback. Because showUserMode and setListener values are read during
 * create(), set them first.
 */
package com.zallavia.main.ui.home.priceconfig.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.main.util.ClickUtil

class StationModeDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener,
        Runnable {
        /**
         * findViewById runs only on first access. That happens in create(), after init has set the
         * content view.
         */
        val llAgent: LinearLayout? by lazy {
            findViewById(R.id.llAgent)
        }

        val llUser: LinearLayout? by lazy {
            findViewById(R.id.llUser)
        }

        val vUser: View? by lazy {
            findViewById(R.id.vUser)
        }

        val llPowerStation: LinearLayout? by lazy {
            findViewById(R.id.llPowerStation)
        }

        val tvCancle: TextView? by lazy {
            findViewById(R.id.tvCancle)
        }

        val tvAgentNote: TextView? by lazy {
            findViewById(R.id.tv_agent_note)
        }

        private var listener: OnListener? = null

        /** 自动关闭  */
        private var autoDismiss = true

        /**
         * Read only by initView during create(), so changing it afterwards does not affect a
         * dialog already built.
         */
        private var showUser = true

        init {
            setContentView(R.layout.agent_station_mode_dialog)
            setGravity(Gravity.BOTTOM)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        override fun create(): BaseDialog {
            // Views and handlers are wired only when a content view exists. This happens before
            // super.create() builds the dialog.
            if (contentView != null) {
                initView()
                initListener()
            }
            return super.create()
        }

        private fun initListener() {
            // Mode codes: agent is 3, user is 1, power station is 2. Each handler is debounced by
            // ClickUtil, calls the listener only if one is set, and always dismisses.
            ClickUtil.applySingleDebouncing(llAgent) {
                if (listener != null) {
                    listener?.onSelected(getDialog(),3)
                }
                dismiss()
            }
            ClickUtil.applySingleDebouncing(llUser) {
                if (listener != null) {
                    listener?.onSelected(getDialog(),1)
                }
                dismiss()
            }
            ClickUtil.applySingleDebouncing(llPowerStation) {
                if (listener != null) {
                    listener?.onSelected(getDialog(),2)
                }
                dismiss()
            }
            ClickUtil.applySingleDebouncing(tvCancle) {
                dismiss()
            }
        }

        private fun initView() {
            // Hides the user row and its vUser view together when showUserMode(false) was set.
            llUser?.visibility = if (showUser) View.VISIBLE else View.GONE
            vUser?.visibility = if (showUser) View.VISIBLE else View.GONE
            tvAgentNote?.text = getString(R.string.电价配置_跟随代理商电价)
        }


        override fun setGravity(gravity: Int): Builder {
            // Centered gravity switches to the scale animation. The init block calls this with
            // BOTTOM and then sets ANIM_DEFAULT, so the default dialog keeps the default
            // animation.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                // 重力为垂直居中时，使用缩放动画
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }


        fun showUserMode(showUser: Boolean): Builder {
            this.showUser = showUser
            return this
        }


        fun setAutoDismiss(dismiss: Boolean): Builder {
            this.autoDismiss = dismiss
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            // With autoDismiss set to false, this click leaves the dialog open.
            if (autoDismiss) {
                dismiss()
            }
        }

        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            post(this)
        }

        override fun run() {
        }

        @Suppress("DEPRECATION")
        private fun getScreenHeight(): Int {
            return getResources().displayMetrics.heightPixels
        }
    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog,type:Int)
    }
}
