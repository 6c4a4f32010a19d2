/*
 * Builds a dialog that offers three order types and reports the chosen one through a listener. The
 * builder sets the layout and default animation up front, and wires the row clicks only when
 * create() runs. Each type row calls the listener and then closes the dialog, while the cancel row
 * only closes it. If no listener has been set, a tap still closes the dialog but reports nothing.
 */
package com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R

class OrderTypeDialog {

    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context) {

        private var listener: OnListener? = null

        init {
            setContentView(R.layout.agent_show_order_type_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Click handlers are attached here, not in init, so the rows are looked up from the
         * content view; if there is no content view, no row is wired.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
            }
            return super.create()
        }

        // 初始化控件
        private fun initView() {
            val tvWarrantyOrder = findViewById<TextView>(R.id.tvWarrantyOrder)
            tvWarrantyOrder?.setOnClickListener {
                // Codes passed to the listener are 0 for the warranty row, 1 for consultation and
                // 2 for service, and the dialog reference may be null.
                listener?.onSelected(dialog, 0)
                dismiss()
            }

            val tvConsultationOrder = findViewById<TextView>(R.id.tvConsultationOrder)
            tvConsultationOrder?.setOnClickListener {
                listener?.onSelected(dialog, 1)
                dismiss()
            }

            val tvServiceOrder = findViewById<TextView>(R.id.tvServiceOrder)
            tvServiceOrder?.setOnClickListener {
                listener?.onSelected(dialog, 2)
                dismiss()
            }

            val tvCancle = findViewById<TextView>(R.id.tvCancle)
            tvCancle?.setOnClickListener { dismiss() }
        }

        override fun setGravity(gravity: Int): Builder {
            // Centred gravity switches to the scale animation; any other gravity keeps the style
            // that was set before.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog?,type: Int)
    }

}
