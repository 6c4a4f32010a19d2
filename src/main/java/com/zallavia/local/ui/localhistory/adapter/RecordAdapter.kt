/*
 * Binds RecordBean items into rows that show a numbered title, content text, time and a divider.
 * The owner sets startIndex and isReverse, and these decide whether the numbering counts up or
 * down. setLocalRecord supplies recordBean, and its record type decides whether the content line
 * is shown.
 */
package com.zallavia.local.ui.localhistory.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.localhistory.util.history.bean.RecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType

/**
 * 历史记录Adapter
 */
class RecordAdapter(context: Context):AppAdapter<RecordBean>(context) {
    var isReverse = false
    var totalCount = 0
    var recordBean: LocalRecordBean? = null
    var startIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<RecordBean>.AppViewHolder {
        return ViewHolder()
    }
    inner class ViewHolder :AppViewHolder(R.layout.layout_local_record_info_item){
        private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvContent by lazy { findViewById<TextView>(R.id.tvContent) }
        private val tvTime by lazy { findViewById<TextView>(R.id.tvTime) }
        private val vLine by lazy { findViewById<View>(R.id.vLine) }
        override fun onBindView(position: Int) {
            val item: RecordBean? = getItem(position)
            // count is the adapter's item count, so only the final row hides its divider line.
            val isLast:Boolean = position+1 == count
            item?.let {
                vLine?.visibility = if (isLast) View.GONE else View.VISIBLE
                if (isReverse){
                    tvTitle?.let{
                        // Reverse numbering counts down from startIndex + 1. For example,
                        // startIndex 20 labels positions 0, 1 and 2 as 21., 20. and 19.
                        it.text = "${startIndex - position + 1}.${item?.title}"
                    }
                }else{
                    tvTitle?.let{
                        // Forward numbering counts up. For example, startIndex 10 labels positions
                        // 0 and 1 as 11. and 12.
                        it.text = "${startIndex + position + 1}.${item?.title}"
                    }
                }
                // Visibility is set in both branches because view holders are reused across rows.
                // For grid records the content text is still assigned below, only hidden.
                if (recordBean?.record == LocalRecordType.GRIDTYPE) {   //电网（下面没有不需要显示）
                    tvContent?.visibility = View.GONE
                }else {
                    tvContent?.visibility = View.VISIBLE
                }
                tvContent?.text = item?.content
                tvTime?.text = item?.time

            }

        }
    }
    fun setLocalRecord(recordBean: LocalRecordBean?) {
        this.recordBean = recordBean
    }

}
