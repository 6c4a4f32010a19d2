/*
 * Shows a list of strings in a picker-style RecyclerView inside a common dialog and reports which
 * entry was chosen. The builder attaches its layout manager and adapter to the custom view when it
 * is built. setData fills the adapter and setSelected scrolls to a clamped index. A confirm click
 * reads the picked position back from the layout manager and passes it, with its string, to the
 * listener; cancel only notifies onCancel.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.AppAdapter
import com.hjq.demo.manager.PickerLayoutManager

/**
 *    desc   : 单项选择对话框
 */
class SinglePickerDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        /**
         * The picked position on confirm comes from this manager, not from any index stored by
         * setSelected.
         */
        private val pickerManager = PickerLayoutManager.Builder(context).build()
        private val pickerAdapter = PickerAdapter(context)
        /**
         * Lazy, so the lookup runs only after setCustomView has inflated the dialog layout in
         * init.
         */
        private val pickerView: RecyclerView? by lazy { findViewById(R.id.rv_single_picker) }

        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.dialog_picker_single)
            setTitle(R.string.请选择)
            setCancel(R.string.弹窗_取消)
            setConfirm(R.string.弹窗_确定)

            // The custom view must already be set above, or pickerView resolves to null and the
            // list is never attached.
            pickerView?.layoutManager = pickerManager
            pickerView?.adapter = pickerAdapter
        }

        fun setData(data: List<String>?): Builder {
            pickerAdapter.setData(data)
            return this
        }

        /**
         * Clamps against the current adapter count, so call setData first; with five items, 7
         * becomes 4 and -3 becomes 0.
         */
        fun setSelected(position: Int): Builder {
            var p = position
            if (p < 0) {
                p = 0
            } else if (p > pickerAdapter.count - 1) {
                p = pickerAdapter.count - 1
            }
            // Only moves the list; the value reported later is whatever the layout manager
            // considers picked at confirm time.
            pickerView?.scrollToPosition(p)
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            val id = view.id
            if (id == R.id.tv_ui_confirm) {
                autoDismiss()
                val position = pickerManager.pickedPosition
                val data = pickerAdapter.data
                // text is null when there is no data or the picked position is outside the list,
                // for example -1.
                listener?.onSelected(dialog, position, if (data != null && position >= 0 && position < data.size) data[position] else null)

            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(dialog)
            }
        }

        class PickerAdapter(context: Context) : AppAdapter<String>(context) {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder()
            }

            inner class ViewHolder : AppViewHolder(R.layout.picker_item) {

                private val pickerView: TextView? by lazy { findViewById(R.id.tv_picker_name) }

                override fun onBindView(position: Int) {
                    pickerView?.text = getItem(position)
                }
            }
        }
    }

    interface OnListener {

        fun onSelected(dialog: BaseDialog?, position: Int, text: String?)

        /**
         * Has an empty default body, so implementers need only handle onSelected.
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
