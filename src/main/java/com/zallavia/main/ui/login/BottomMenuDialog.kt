/*
 * Bottom-sheet menu of text rows. setList fills it, setListener receives the tapped row, and a
 * cancel row closes it. A row tap and cancel both dismiss the dialog before calling the listener,
 * so the listener gets a dialog that is already closed.
 */
package com.zallavia.main.ui.login

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R

/**
 * A menu of text rows sliding up from the bottom, with a cancel row.
 */
class BottomMenuDialog {

    /**
     * onCancel has an empty default, so callers need only implement onSelected.
     */
    interface OnListener<T> {
        fun onSelected(dialog: BaseDialog?, position: Int, data: T)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private var listener: OnListener<String>? = null

        /**
         * Uses the platform's one-line list item layout, so each row is plain text.
         */
        private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(android.R.id.text1, item)
            }
        }

        init {
            setContentView(R.layout.menu_two_dialog)
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            setGravity(Gravity.BOTTOM)
            findViewById<RecyclerView>(R.id.rv_menu_list)?.let {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            }
            // position indexes the adapter's data, so the string passed on is the one shown in the
            // row. With no listener, a tap only closes the menu.
            adapter.setOnItemClickListener { _, _, position ->
                dismiss()
                listener?.onSelected(getDialog(), position, adapter.getItem(position))
            }
            findViewById<TextView>(R.id.tv_menu_cancel)?.apply {
                setText(R.string.弹窗_取消)
                setOnClickListener {
                    dismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        /**
         * The given list becomes the adapter's data and replaces any rows set earlier.
         */
        fun setList(list: ArrayList<String>): Builder {
            adapter.setNewInstance(list)
            return this
        }

        fun setListener(listener: OnListener<String>?): Builder {
            this.listener = listener
            return this
        }
    }
}
