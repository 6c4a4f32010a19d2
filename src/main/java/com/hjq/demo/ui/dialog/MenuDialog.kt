/*
 * Shows a list of items at the bottom, backed by a private adapter that renders each item's
 * toString, plus a cancel row. setList copies the given items. Picking an item or cancelling first
 * dismisses the dialog when auto dismiss is on, then calls the listener; a pick passes the
 * position and the item.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter

/**
 * Menu of choices that slides up from the bottom, with a cancel row.
 */
class MenuDialog {

    interface OnListener<T> {
        fun onSelected(dialog: BaseDialog?, position: Int, data: T)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), BaseAdapter.OnItemClickListener {

        private val adapter = MenuAdapter(context)
        private val cancelView: TextView
        /**
         * Stored with its type parameter erased to Any?, so one field serves any item type; the
         * listener receives the adapter items as they were given.
         */
        private var listener: OnListener<Any?>? = null
        private var autoDismiss = true

        init {
            setContentView(R.layout.base_menu_dialog)
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            setGravity(Gravity.BOTTOM)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            val recyclerView: RecyclerView = findViewById(R.id.rv_menu_list)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener(this)
            cancelView = findViewById(R.id.tv_menu_cancel)
            // The cancel row takes the platform's own cancel text.
            cancelView.text = context.getString(android.R.string.cancel)
            setOnClickListener(cancelView)
        }

        fun setList(data: List<*>?): Builder {
            @Suppress("UNCHECKED_CAST")
            adapter.setData(data?.let { ArrayList(it) } as MutableList<Any?>?)
            return this
        }

        fun setList(@StringRes vararg ids: Int): Builder {
            // Resolves each resource id to its string, keeping the order.
            return setList(ids.map { getString(it) })
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        @Suppress("UNCHECKED_CAST")
        fun setListener(listener: OnListener<*>?): Builder {
            this.listener = listener as OnListener<Any?>?
            return this
        }

        override fun onClick(view: View) {
            // An identity check, since the cancel row is the only view registered for clicks here.
            if (view === cancelView) {
                if (autoDismiss) dismiss()
                listener?.onCancel(dialog)
            }
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            if (autoDismiss) dismiss()
            // The position indexes the list as given to setList, so in a list with an added first
            // entry, position 0 is that entry.
            listener?.onSelected(dialog, position, adapter.getItem(position))
        }
    }

    private class MenuAdapter(context: Context) : AppAdapter<Any?>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

        inner class ViewHolder : AppViewHolder(R.layout.base_menu_item) {
            private val textView: TextView = findViewById(R.id.tv_menu_text)
            override fun onBindView(position: Int) {
                // Items that are not strings show their toString text.
                textView.text = getItem(position).toString()
            }
        }
    }
}
