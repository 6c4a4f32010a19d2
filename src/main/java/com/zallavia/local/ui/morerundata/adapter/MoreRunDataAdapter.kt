/*
 * Shows each PointBean as a row with its title and its value, and briefly highlights one chosen
 * row. The value is shown only when it is a String, and the divider is hidden on the last row.
 * When selecctPoint is set, the first bound row with the same address starts a highlight through
 * HighlightViewUtil, and selecctPoint is then cleared. The row's address is stored as a tag on
 * llContent, so the color callback can tell whether the recycled holder still shows that point.
 */
package com.zallavia.local.ui.morerundata.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.roundview.RoundLinearLayout
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.highlight.HighlightColorListener
import com.zallavia.local.util.highlight.HighlightViewUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * des:更多运行数据适配器
 */
class MoreRunDataAdapter(context: Context): AppAdapter<PointBean>(context) {

    /**
     * Set by the caller before a refresh. It is reset to null by the first bind whose item address
     * matches, so each assignment starts at most one highlight.
     */
    var selecctPoint:PointBean?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<PointBean>.AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_point_more_run_item) {

        private val tvTitle: TextView? by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvValue: TextView? by lazy { findViewById<TextView>(R.id.tvValue) }
        val llContent: RoundLinearLayout? by lazy { findViewById<RoundLinearLayout>(R.id.llContent) }
        private val vLine: View? by lazy { findViewById<View>(R.id.vLine) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // This is 1 only for the final row. For example, with count 5, position 4 gives 1 and
            // hides vLine.
            val last = if ((position + 1 == count)) 1 else 0

            vLine?.setVisibility(if ((last == 1)) View.GONE else View.VISIBLE)
            tvTitle?.setText(item.title ?: "")
            // Any non-String value, including null, shows an empty text.
            when (val data = item.getValue()) {
                is String ->tvValue?.setText(data.ifEmpty { "" })
                else -> tvValue?.setText("")
            }

            //设置高亮显示字段
            llContent?.setTag(item.address)
            // A local copy lets the null check smart-cast the mutable adapter property.
            val selecctPoint = this@MoreRunDataAdapter.selecctPoint
            if(selecctPoint!=null && item.address == selecctPoint.address){
                HighlightViewUtil.hightLightPoint(listener = object : HighlightColorListener {
                    override fun getColor(color: Int) {
                        // only recolor while this holder still shows the highlighted address
                        if (llContent!=null && llContent!!.getTag() is Int && item.address == llContent!!.getTag() as Int){
                            llContent?.getDelegate()?.setBackgroundColor(color)
                        }else{
                            // The holder was rebound to another address, so it goes back to white
                            // and the highlight does not stay on an unrelated row.
                            llContent?.getDelegate()?.setBackgroundColor(Color.WHITE)
                        }
                    }
                })
                // Clearing it here stops later binds, such as scrolling back to this row, from
                // starting the highlight again.
                this@MoreRunDataAdapter.selecctPoint = null
            }


        }
    }

}
