/*
 * Shows a confirm/cancel dialog that lists ImageListNoteBean items vertically in a RecyclerView,
 * inside the shared CommonDialog frame. The builder sets the custom layout when it is constructed.
 * setList fills the adapter, and create attaches that adapter and a LinearLayoutManager to the
 * list. A confirm or cancel click goes through autoDismiss and is then passed to the optional
 * listener.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick

/**
 * 图片备注列表
 */
class ImageNoteListDialog {
    interface OnListener {
        fun onConfirm(dialog: BaseDialog?)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        private var listener: OnListener? = null
        private val rvList by lazy { findViewById<RecyclerView>(R.id.rv_image_list) }
        private val adapter by lazy { ImageListNoteAdapter() }
        init {
            setCustomView(R.layout.dialog_image_list)
        }
        override fun create(): BaseDialog {
            // setList can be called before create because it only fills the adapter, and the
            // adapter is bound to the list here.
            rvList?.setAdapter(adapter)
            rvList?.setLayoutManager(LinearLayoutManager(context))
            return super.create()
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setList(list : List<ImageListNoteBean>):Builder{
            adapter.setNewInstance(list)
            return this
        }
        @SingleClick
        override fun onClick(view: View) {
            val id = view.id
            if (id == R.id.tv_ui_confirm) {
                autoDismiss()
                listener?.onConfirm(dialog)
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(dialog)
            }
        }
    }
}
