/*
 * Shows a searchable, alphabetically sorted pick list in a dialog and reports the chosen item's
 * property string to a listener. setList stores the full data set, and every edit in the search
 * box filters that stored set again, so the full data is never lost while the user types. Both
 * paths sort by item name and show at most 20 rows in the adapter. The views are wired in
 * create(), and only when a content view exists.
 */
package com.hjq.demo.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.ClearEditText

class RemoteControlFilterDialog {

    /**
     * Builder owns the views, the adapter and the full data set. It builds the dialog through the
     * fluent BaseDialog.Builder chain.
     */
    @SuppressLint("CheckResult", "NotifyDataSetChanged")

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener, Runnable {
        /**
         * Stays null until setListener is called, and while it is null a tapped row does nothing.
         */
        private var listener: OnListener? = null
        /**
         * Resolved on first access, which is in initView. The !! throws if the layout has no view
         * with this id.
         */
        private val etSearch by lazy { findViewById<ClearEditText>(R.id.et_search_point)!! }
        private val rvList by lazy { findViewById<RecyclerView>(R.id.rv_point_list)!! }

        /** 是否自动关闭 */
        private var autoDismiss = true

        /**适配器 */
        private val mAdapter: RemoteSearchItemAdapter by lazy { RemoteSearchItemAdapter() }
        /**
         * Holds every item passed to setList. searchList filters this list, not the rows the
         * adapter is currently showing.
         */
        private val mListData by lazy { ArrayList<RemoteSearchBean>() }
        /**
         * Runs the search again with the whole box text after every edit.
         */
        val etStationSearchWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                searchList(p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }
        init {
            setContentView(R.layout.remote_control_search_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Views are wired only when a content view is set, because the lazy lookups would throw
         * without one.
         */
        override fun create(): BaseDialog {
            if (getContentView() != null) {
                initView()
            }
            return super.create()
        }

        private fun initView() {
            rvList.adapter = mAdapter
            etSearch.addTextChangedListener(this.etStationSearchWatcher)
            rvList.layoutManager = LinearLayoutManager(context)
            // Turns off closing on click, so the listener decides whether to dismiss the dialog it
            // receives.
            setAutoDismiss(false)

            rvList.setHasFixedSize(true)
            // The listener gets the row's property, or an empty string when it is null.
            mAdapter.setOnItemClickListener { adapter, view, i ->
                var bean = adapter.getItem(i) as RemoteSearchBean
                listener?.onSelected(getDialog(),bean.property?:"")
            }
        }

        /**
         * Replaces the stored data, sorts it and shows the first page.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setList(data: List<RemoteSearchBean>) {
            mListData.clear()
            mListData.addAll(data)
            // sortBy orders by item name, and items with a null name come first.
            if (mListData.size > 1) {
                mListData.sortBy { it.itemName }
            }
            // Example: 35 items give a 20-row view of indices 0 to 19, while the other 15 stay
            // searchable.
            if (mListData.size > 20) {
                mAdapter.setNewInstance(mListData.subList(0, 20))
            } else {
                mAdapter.setNewInstance(mListData)
            }
        }

        /**
         * Builds a new list of matches from the stored data, then sorts and caps it like setList.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun searchList(key: String) {
            val models = java.util.ArrayList<RemoteSearchBean>()
            for (item in mListData) {
                // The match ignores case and finds the key anywhere in the name. An item with a
                // null name never matches.
                if (item.itemName?.contains(key, true) == true) {
                    models.add(item)
                }
            }
            if (models.size > 1) {
                models.sortBy { it.itemName }
            }
            if (models.size > 20) {
                mAdapter.setNewInstance(models.subList(0, 20))
            } else {
                mAdapter.setNewInstance(models)
            }
        }

        /**
         * Centred gravities switch to the scale animation before the base class applies the
         * gravity, and any other gravity keeps the current animation.
         */
        override fun setGravity(gravity: Int): Builder {
            when (gravity) {
                Gravity.CENTER_VERTICAL,
                Gravity.CENTER -> setAnimStyle(AnimAction.ANIM_SCALE)

                else -> {}
            }
            super.setGravity(gravity)
            return this
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
                // Closes only while autoDismiss is true, which initView sets to false.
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

        private val screenHeight: Int
            get() = resources.displayMetrics.heightPixels

        override fun run() {
        }

        private fun onSearch(noSn: Boolean, isReset: Boolean = false) {
        }
    }

    interface OnListener {

        /**
         * 列表项被选中了
         */
        fun onSelected(dialog: BaseDialog?, property:String)

    }
}
