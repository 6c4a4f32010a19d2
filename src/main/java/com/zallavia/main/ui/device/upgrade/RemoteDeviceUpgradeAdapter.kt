/*
 * Binds each upgrade task row: the device or collector serial, the new version, the content, the
 * start time and a coloured status label. The content is held to two lines unless the item's
 * showMore flag is set. After layout, a posted check shows the expand toggle only when the text
 * runs past two lines. showMore flips that flag for one row and rebinds it, so the expanded state
 * lives on the data item rather than on the recycled view.
 */
package com.zallavia.main.ui.device.upgrade

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.shape.view.ShapeTextView

class RemoteDeviceUpgradeAdapter : BaseQuickAdapter<RemoteDeviceUpgradeBean.ResultBean, BaseViewHolder>(
    R.layout.item_remote_device_upgrade
) {
    override fun convert(holder: BaseViewHolder, item: RemoteDeviceUpgradeBean.ResultBean) {
        // Falls back to the collector serial when there is no device serial; if both are missing,
        // the name is empty.
        if (item.deviceSn == null) {
            holder.setText(R.id.tv_name, item.collectorSn ?: "")
        }else{
            holder.setText(R.id.tv_name, item.deviceSn ?: "")
        }
        holder.setText(R.id.tv_version, item.newVersion ?: "")

        val tvContent = holder.getView<AppCompatTextView>(R.id.tv_content)
        holder.setText(R.id.tv_content, item.content ?: "")
        // Puts each parenthesised part on its own line, so "10:00(UTC+8)" shows as "10:00" above
        // "(UTC+8)".
        holder.setText(R.id.tv_time, (item.startTime ?: "").replace("(","\n("))

        val tvTime = holder.getView<Group>(R.id.g_time)

        val tvStatus = holder.getView<ShapeTextView>(R.id.tv_upgrade_statue)
        tvStatus.setText(item.statueName ?: "")
        // Uses the item's own colour when it is set, otherwise the yellow resource colour.
        tvStatus.shapeDrawableBuilder.setSolidColor(
            item.statusColor ?: context.resources.getColor(
                R.color.kh_sub_color_yellow_f09660
            )
        ).intoBackground()

        // lineCount is only known once the text has been laid out, so the check runs in a posted
        // callback.
        tvContent.post {
            if (tvContent.lineCount > 2) {
                holder.getView<AppCompatTextView>(R.id.tv_show_more).visibility = View.VISIBLE
            } else {
                holder.getView<AppCompatTextView>(R.id.tv_show_more).visibility = View.GONE
            }
        }
        if (item.showMore) {
            holder.getView<AppCompatTextView>(R.id.tv_content).maxLines = Integer.MAX_VALUE
            holder.getView<AppCompatTextView>(R.id.tv_show_more).text = context.resources.getString(R.string.收起)
        } else {
            holder.getView<AppCompatTextView>(R.id.tv_content).maxLines = 2
            holder.getView<AppCompatTextView>(R.id.tv_show_more).text = context.resources.getString(R.string.展开)
        }

        // The time group is shown only for upgrade status 3 or 4 and hidden for every other value.
        if (item.upgradeStatus == 3
            || item.upgradeStatus == 4
        ) {
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }
    }

    /**
     * Toggles the expanded state of the row at position and redraws it through convert.
     */
    fun showMore(position: Int) {
        val item = getItem(position)
        val tvContentTemp = (getViewByPosition(position, R.id.tv_content) as AppCompatTextView)
        val tvShowMore = (getViewByPosition(position, R.id.tv_show_more) as AppCompatTextView)
        // Posting with zero delay defers the toggle and rebind until the current click handling
        // has returned.
        tvContentTemp.postDelayed({
            item.showMore = !item.showMore
            notifyItemChanged(position)
        }, 0)

    }

}
