/*
 * Binds the self-inspection point list; only YCPointBean rows get text, backgrounds and visibility
 * set, and other PointBean rows are left as inflated. Rows form groups: a row with a non-empty
 * extraTitle is a group header, and the rows after it are its children. When a header is bound,
 * the adapter's value field records its originalValue, and children bound later read it to decide
 * whether to hide. Because of this, the result depends on headers being bound before their
 * children.
 */
package com.zallavia.local.ui.selfinspectiondetail.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.YCPointBean
import timber.log.Timber

/**
 * 点位--适配器
 */
class SelfInspectionAdapter(context:Context):AppAdapter<PointBean>(context) {

    /**
     * Holds the originalValue of the most recently bound header row; it is only written by headers
     * and only read by child rows.
     */
    var value:String?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder:AppViewHolder(R.layout.item_self_point_content){
        private val tvExtraTitle: TextView? by lazy { findViewById<TextView>(R.id.tvExtraTitle) }
        private val tvTitle: TextView? by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvValue: TextView? by lazy { findViewById<TextView>(R.id.tvValue) }
        private val vLine: View? by lazy { findViewById<View>(R.id.vLine) }
        private val rlContent: RelativeLayout? by lazy { findViewById<RelativeLayout>(R.id.rlContent) }


        override fun onBindView(position: Int) {
            val item=getItem(position)
            if(item is YCPointBean){
                // 非二级标题项，且所属二级标题的原始值为 1 时，隐藏掉
                if(TextUtils.isEmpty(item.extraTitle) && value=="1"){
                    rlContent?.visibility=View.GONE
                    tvExtraTitle?.visibility= View.GONE
                    return
                }
                // A header whose translate flag is false hides its content area and shows only its
                // title.
                if(!TextUtils.isEmpty(item.extraTitle) && !item.translate){
                    rlContent?.visibility=View.GONE
                }else{
                    rlContent?.visibility=View.VISIBLE
                }

                // True when the item has no extraTitle, meaning it is a child row.
                val isHasExtraTitle=TextUtils.isEmpty(item.extraTitle)
                val selfEnd=item.selfEnd

                Timber.tag("SelfInspectionUtil").d(item.extraTitle+";"+item.title+";ori:"+item.originalValue+";"+!isHasExtraTitle+";"+item.selfEnd)

                // Picks the background from the row's group position: a header that also ends its
                // group is rounded on all corners, another header on the top, the last child on
                // the bottom, and any other child is plain white.
                if(!isHasExtraTitle && selfEnd){
                    rlContent?.setBackgroundResource(R.drawable.shape_white_corner_8)
                }else if(!isHasExtraTitle){
                    rlContent?.setBackgroundResource(R.drawable.shape_white_corner_8_half_top)
                }else if(selfEnd){
                    rlContent?.setBackgroundResource(R.drawable.shape_white_corner_8_half_bottom)
                }else{
                    rlContent?.setBackgroundColor(ContextCompat.getColor(context,R.color.white))
                }

                if(TextUtils.isEmpty(item.extraTitle)){
                    tvExtraTitle?.visibility=View.GONE
                    vLine?.visibility=View.VISIBLE
                }else{
                    // Stores the header's raw value for the child rows bound after it.
                    value=item.originalValue
                    tvExtraTitle?.visibility=View.VISIBLE
                    vLine?.visibility=View.GONE
                    tvExtraTitle?.text=""+item.extraTitle
                }

                tvTitle?.text=item.title?:""

                // A null value means no reading has arrived yet and shows the loading text; an
                // empty string shows blank.
                item.value?.let {
                    tvValue?.text=if(it.isEmpty()){
                        ""
                    }else{
                        it
                    }
                }?:let {
                    // 点位对应的值未收到的时候，默认为获取中
                    tvValue?.text=getString(R.string.获取中)
                }
            }
        }
    }


}
