/*
 * Shows a dialog with a scrollable list from which the user checks between a minimum and a maximum
 * number of entries, and reports the picks on confirm. The Builder inflates the layout, passes
 * data and limits to the inner SelectAdapter, and limits the list height once the list has laid
 * out. The adapter keeps the picks in selectSet, keyed by list position, and applies the limits on
 * each row tap. On confirm the Builder hands that map to the listener only if it holds at least
 * minSelect entries.
 */
package com.zallavia.main.ui.station.stationfullscreen.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.AppAdapter
import com.hjq.demo.ui.dialog.CommonDialog
import com.hjq.toast.ToastUtils

import java.util.ArrayList
import java.util.HashMap

/**
 *    desc   : 自定义列表选择对话框
 */
class SelectCurveTypeDialog {

    /**
     * Receives the result as a map from list position to the item shown at that position.
     */
    interface OnListener<T> {

        /**
         * 选择回调
         */
        fun onSelected(dialog: BaseDialog?, data: java.util.HashMap<Int, T>)
        /**
         * Lets the Builder, which only holds an OnListener<*>, pass its untyped map on; the map is
         * cast to HashMap<Int, T> without checking the element type.
         */
        fun onSelfSelected(dialog: BaseDialog?, data: java.util.HashMap<Int, *>?) {
            @Suppress("UNCHECKED_CAST")
            onSelected(dialog, data as java.util.HashMap<Int, T>)
        }

        /**
         * 取消回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), View.OnLayoutChangeListener,
        Runnable {

        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_select_list) }
        private val adapter: SelectAdapter
        private var listener: OnListener<*>? = null
        /**
         * Only setSelect reads this flag, so canBeEmpty must be called before setSelect to have
         * any effect.
         */
        private var mCanBeEmpty: Boolean = false //是否能空选择

        init {
            setCustomView(R.layout.select_curve_type_dialog)
            recyclerView?.itemAnimator = null
            adapter = SelectAdapter(getContext())
            recyclerView?.adapter = adapter
        }

        /**
         * Turns each string resource id into its text before the list goes to the adapter.
         */
        fun setList(vararg ids: Int): Builder {
            val current = ArrayList<Any?>(ids.size)
            for (id in ids) {
                current.add(getString(id)!!)
            }
            setList(current as List<Any?>)
            return this
        }

        fun setList(vararg data: String): Builder {
            setList(mutableListOf(*data))
            return this
        }

        /**
         * Each call adds a layout listener so the height is checked again once the new data has
         * laid out; the listener removes itself after its first call.
         */
        fun setList(data: List<Any?>): Builder {
            adapter.setData(data)
            recyclerView?.addOnLayoutChangeListener(this)
            return this
        }

        fun setList(data: ArrayList<Any?>): Builder {
            adapter.setData(data)
            recyclerView?.addOnLayoutChangeListener(this)
            return this
        }

        fun canBeEmpty(can: Boolean= false): Builder {
            this.mCanBeEmpty = can

            return this
        }

        /**
         * An empty list selects position 0 unless canBeEmpty(true) was set first; a non-empty list
         * adds its positions to any picks already made without clearing them.
         */
        fun setSelect(positions: List<Int>): Builder {
            if (positions.isEmpty()) {
                if (mCanBeEmpty) {
                    adapter.setSelect(arrayListOf())
                } else {
                    adapter.setSelect(arrayListOf(0))
                }
            } else {
                adapter.setSelect(positions)
            }
            return this
        }

        fun setMaxSelect(count: Int): Builder {
            adapter.setMaxSelect(count)
            return this
        }

        fun setMinSelect(count: Int): Builder {
            adapter.minSelect = count
            return this
        }

        /**
         * Sets both limits to 1, which the adapter treats as single-select mode.
         */
        fun setSingleSelect(): Builder {
            adapter.setSingleSelect()
            return this
        }

        fun setListener(listener: OnListener<*>?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    val selectSet = adapter.selectSet
                    // With the default minSelect of 1, confirming with no picks shows a toast and
                    // leaves the dialog open; on success the dialog is dismissed before the
                    // callback runs.
                    if (selectSet.size >= adapter.minSelect) {
                        autoDismiss()
                        listener?.onSelfSelected(dialog, selectSet)
                    } else {
                        ToastUtils.show(getString(R.string.最少选择1项))
                    }
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }

        /*
         * View.OnLayoutChangeListener
         */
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
            // RecyclerView 尺寸发生改变时
            recyclerView?.removeOnLayoutChangeListener(this)
            // Moves the height check out of the layout callback so run() executes after the
            // current layout pass.
            post(this)
        }

        /*
         * Runnable
         */
        override fun run() {
            val recyclerView = recyclerView
            if (recyclerView != null) {
                val layoutParams = recyclerView.layoutParams ?: return
                // 屏幕高度的 3/4，单位是像素 px
                val maxHeight: Int = screenHeight / 4 * 3
                // A list taller than the cap gets a fixed height so it scrolls, and a shorter one
                // goes back to wrap-content; the checks on the current height skip reassigning
                // layoutParams when it already matches.
                if (recyclerView.height > maxHeight) {
                    if (layoutParams.height != maxHeight) {
                        // 当前 RecyclerView 的高度超过屏幕高度的 3/4，将 RecyclerView 高度设置为 maxHeight
                        layoutParams.height = maxHeight
                        recyclerView.layoutParams = layoutParams
                    }
                } else if (layoutParams.height != WRAP_CONTENT) {
                    // 将 RecyclerView 高度设置为 WRAP_CONTENT，让其自动适应内容
                    layoutParams.height = WRAP_CONTENT
                    recyclerView.layoutParams = layoutParams
                }
            }
        }

        /**
         * 获取屏幕高度
         */
        private val screenHeight: Int
            get() = resources.displayMetrics.heightPixels
    }

    /**
     * Holds the items and the selection rules; the Builder reads selectSet on confirm.
     */
    private class SelectAdapter(context: Context) : AppAdapter<Any?>(context),
        BaseAdapter.OnItemClickListener {

        var minSelect = 1
        private var maxSelect = Int.MAX_VALUE
        /**
         * Keys are list positions and values are the items at those positions when they were
         * picked.
         */
        val selectSet = HashMap<Int, Any?>()
        private var errorTip = ""

        init {
            setOnItemClickListener(this)
            errorTip = getString(R.string.最多选择4条曲线) ?: ""
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        fun setSelect(positions: List<Int>) {
            if (positions.isEmpty()) {
                selectSet.clear()
            } else {
                positions.forEach {
                    selectSet[it] = getItem(it)
                }
            }
            notifyDataSetChanged()
        }

        fun setMaxSelect(count: Int) {
            maxSelect = count
        }

        fun setSingleSelect() {
            setMaxSelect(1)
            minSelect = 1
        }

        val isSingleSelect: Boolean
            get() = maxSelect == 1 && minSelect == 1

        /*
         * BaseAdapter.OnItemClickListener
         */
        override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
            // Tapping a picked row removes it unless fewer than minSelect picks would remain or
            // single-select mode is on; with minSelect 1 and one pick, the tap does nothing.
            if (selectSet.containsKey(position)) {
                if (selectSet.size <= minSelect) {
                    return
                }

                if (isSingleSelect) {
                    return
                } else {
                    selectSet.remove(position)
                    notifyItemChanged(position)
                }
            } else {
                // With maxSelect 1, a tap on a new row replaces the old pick: from picks {2},
                // tapping 5 clears the set to {}, then 0 < 1, so 5 is added.
                if (maxSelect == 1) {
                    selectSet.clear()
                    notifyDataSetChanged()
                }

                // In multi-select mode, a new pick past maxSelect is refused and errorTip is
                // shown.
                if (selectSet.size < maxSelect) {
                    selectSet[position] = getItem(position)
                    notifyItemChanged(position)
                } else {
                    ToastUtils.show(errorTip)
                }
            }
        }

        private inner class ViewHolder : AppAdapter<Any?>.AppViewHolder(R.layout.select_curve_type_item) {
            private val textView: TextView? by lazy { findViewById(R.id.tv_select_text) }
            private val checkBox: CheckBox? by lazy { findViewById(R.id.tv_select_checkbox) }

            override fun onBindView(position: Int) {
                textView?.text = getItem(position).toString()
                checkBox?.isChecked = position in selectSet.keys
                // The checkbox only mirrors selectSet; it is made non-clickable or disabled so the
                // user cannot toggle it directly, and picks change only through onItemClick.
                if (maxSelect == 1) {
                    checkBox?.isClickable = false
                } else {
                    checkBox?.isEnabled = false
                }
            }
        }
    }
}
