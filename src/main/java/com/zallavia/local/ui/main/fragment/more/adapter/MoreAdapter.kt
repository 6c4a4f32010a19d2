/*
 * Shows each MoreBean as a tile with its image and title. onCreateViewHolder computes one shared
 * height from the screen width, and each ViewHolder applies it when binding, so all tiles end up
 * the same height.
 */
package com.zallavia.local.ui.main.fragment.more.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.main.fragment.more.bean.MoreBean

class MoreAdapter(
    context: Context
) :
    AppAdapter<MoreBean>(context) {

    var listener: OnCheckedChangeListener? = null
    interface OnCheckedChangeListener {
        fun onCheckedChanged(position: Int, result: Boolean)
    }

    var height = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // The height is half of the app screen width minus dp_63. For example, a 1080 px width
        // with dp_63 at 189 px gives (1080 - 189) / 2 = 445, because integer division drops the
        // remainder.
        height = (ScreenUtils.getAppScreenWidth() - context.resources.getDimensionPixelOffset(R.dimen.dp_63)).div(2)
        return ViewHolder()
    }

    inner class ViewHolder(var noValue: Boolean = false) : AppViewHolder(R.layout.item_local_more) {
        private val ivImg: ImageView? by lazy { findViewById(R.id.ivImg) }
        private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }

        override fun onBindView(position: Int) {
            val bean = getItem(position)
            // The safe call skips setting the height when the item view has no layout params yet.
            itemView.layoutParams?.height = height
            bean?.run {
                ivImg?.setImageResource(this.img)
                tvTitle?.text = this.title
            }

        }
    }
}
