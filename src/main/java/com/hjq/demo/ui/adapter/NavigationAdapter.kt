/*
 * Adapter for the bottom navigation bar. Each tab shows its label with its icon above it, is
 * marked selected when its position matches selectedPosition, and can show a dot. A tap asks the
 * listener first and moves the selection only if the listener does not refuse. Changing the
 * selection rebinds every tab.
 */
package com.hjq.demo.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter

/**
 * Bottom navigation tabs: an icon above a label, the selected tab highlighted, an optional red dot.
 */
class NavigationAdapter(context: Context) : AppAdapter<NavigationAdapter.MenuItem>(context),
    BaseAdapter.OnItemClickListener {

    interface OnNavigationListener {
        /**
         * Returning false keeps the current tab selected.
         */
        fun onNavigationItemSelected(position: Int): Boolean
    }

    class MenuItem(val text: String?, val drawable: Drawable?) {
        /**
         * Read only when the tab is bound, so a change shows after the next rebind.
         */
        internal var dotShown = false

        fun setShowDot(show: Boolean) {
            dotShown = show
        }
    }

    private var selectedPosition = 0
    private var listener: OnNavigationListener? = null

    init {
        setOnItemClickListener(this)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every tab so that both the old and the new one update.
        notifyDataSetChanged()
    }

    fun setOnNavigationListener(listener: OnNavigationListener?) {
        this.listener = listener
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (selectedPosition == position) return
        // A null listener gives null, which is not false, so the tab is selected; only an explicit
        // false refuses it. Tapping the tab already selected does nothing.
        if (listener?.onNavigationItemSelected(position) != false) setSelectedPosition(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    private inner class ViewHolder : AppViewHolder(R.layout.base_navigation_item) {
        private val titleView: TextView = findViewById(R.id.tv_navigation_item)
        private val dotView: View = findViewById(R.id.v_navigation_dot)

        override fun onBindView(position: Int) {
            val item = getItem(position)
            titleView.text = item.text
            // Icon goes on top of the label.
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, item.drawable, null, null)
            // Sets the view's selected state, which state lists keyed on selection read.
            titleView.isSelected = position == selectedPosition
            dotView.visibility = if (item.dotShown) View.VISIBLE else View.GONE
        }
    }
}
