/*
 * Shows fault records as a list in which each row inflates a time layout and writes the record's
 * time into its single TextView.
 */
package com.zallavia.local.ui.faultrecord.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean

/**
 * 故障记录适配器
 */
class FaultRecordAdapter(context: Context) : AppAdapter<FaultRecordItemBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_fault_record_time_item) {
        /**
         * The view is looked up once, on first use, and is nullable, so a layout without tvTime is
         * simply skipped.
         */
        private val tvTime by lazy { findViewById<TextView?>(R.id.tvTime) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // A null item leaves the row's text unchanged.
            if (item != null) {
                tvTime?.text = item.time
            }
        }
    }
}
