/*
 * Binds each remote upgrade detail record into a batch-list row that shows a name, version,
 * content, start and create times, a check icon and a status label. Selection and expand state are
 * stored on the item objects themselves. The toggle methods flip those flags and then request a
 * rebind, and convert redraws the row from them. The query helpers scan every item in list order.
 * Whether the expand toggle is shown is decided after layout, because line counts are only known
 * once the text has been laid out.
 */
package com.zallavia.main.ui.device.upgrade

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.shape.view.ShapeTextView

class RemoteDeviceUpgradeBatchAdapter :
    BaseQuickAdapter<RemoteDeviceUpgradeDetailBean, BaseViewHolder>(R.layout.item_remote_device_batch) {

    override fun convert(holder: BaseViewHolder, item: RemoteDeviceUpgradeDetailBean) {
        // The row name is collectorSn whenever it is non-null; deviceSn is shown only when
        // collectorSn is null.
        if (item.collectorSn == null) {
            holder.setText(R.id.tv_name, item.deviceSn)
        } else {
            holder.setText(R.id.tv_name, item.collectorSn)
        }
        holder.setText(R.id.tv_version, item.newVersion)
        val mContentView = holder.getView<AppCompatTextView>(R.id.tv_content)
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_time, item.startTime)
        holder.setText(R.id.tv_create_time,item.createTime)
        // The posted check runs after convert returns, so it sees the maxLines value set below;
        // the toggle appears only when the laid-out content exceeds two lines.
        mContentView.post {
            if (mContentView.lineCount > 2) {
                holder.getView<AppCompatTextView>(R.id.tv_show_more).visibility= View.VISIBLE
            } else {
                holder.getView<AppCompatTextView>(R.id.tv_show_more).visibility=View.GONE
            }
        }
        // An expanded item shows unlimited lines with the collapse label, and a collapsed item is
        // capped at two lines with the expand label.
        if (item.showMore) {
            holder.getView<AppCompatTextView>(R.id.tv_content).maxLines= Integer.MAX_VALUE
            holder.getView<AppCompatTextView>(R.id.tv_show_more).text=context.resources.getString(R.string.收起)
        } else {
            holder.getView<AppCompatTextView>(R.id.tv_content).maxLines=2
            holder.getView<AppCompatTextView>(R.id.tv_show_more).text=context.resources.getString(R.string.展开)
        }
        val mIvSelectedMode = holder.getView<AppCompatImageView>(R.id.iv_selected_mode)
        if (item.isChecked) {
            mIvSelectedMode.setImageResource(R.drawable.icon_checked)
        } else {
            mIvSelectedMode.setImageResource(R.drawable.icon_uncheck)
        }

        // The status text is the same string resource for every item; only the background varies,
        // using item.statusColor or the yellow color resource when that is null.
        val mTvStatus = holder.getView<ShapeTextView>(R.id.tv_upgrade_statue)
        mTvStatus.text = context.resources.getString(R.string.工单_待确认)
        mTvStatus.shapeDrawableBuilder.setSolidColor(item.statusColor ?: context.resources.getColor(R.color.kh_sub_color_yellow_f09660)).intoBackground()
    }

    /**
     * The item is fetched at call time, but its flag is flipped in a zero-delay post, so the
     * change and the rebind of this position happen on a later main-thread pass.
     */
    fun showMore(position:Int){
        val item = getItem(position)
        val mContentView = getViewByPosition(position, R.id.tv_content) as AppCompatTextView
        val mMoreView = getViewByPosition(position, R.id.tv_show_more) as AppCompatTextView
        mContentView.postDelayed({
            item.showMore = !item.showMore
            notifyItemChanged(position)
        }, 0)
    }

    /**
     * Flips only this item's check flag and rebinds its row, so other selections are kept.
     */
    fun selectItem(position:Int){
        val item = getItem(position)
        item.isChecked = !item.isChecked
        notifyItemChanged(position)
    }

    /**
     * Marks every item checked and redraws the whole list; unSelectAll below does the reverse.
     */
    fun selectAll(){
        for (i in 0 until itemCount){
            getItem(i).isChecked = true
        }
        notifyDataSetChanged()
    }

    fun unSelectAll(){
        for (i in 0 until itemCount){
            getItem(i).isChecked = false
        }
        notifyDataSetChanged()
    }

    /**
     * On an empty list this returns true, and so does isSelectNone, so callers cannot tell the two
     * states apart when there are no items.
     */
    fun isSelectAll(): Boolean {
        for (i in 0 until itemCount){
            if (!getItem(i).isChecked) {
                return false
            }
        }
        return true
    }

    fun isSelectNone(): Boolean {
        for (i in 0 until itemCount){
            if (getItem(i).isChecked) {
                return false
            }
        }
        return true
    }

    /**
     * Joins the detailId of checked items with commas and then drops the trailing comma; checked
     * ids 5 and 9 give "5,9", and no checked items gives an empty string. A null detailId is
     * appended as the text null.
     */
    fun getSelectItems(): String {
        val selectItems = StringBuilder()
        for (i in 0 until itemCount){
            val item = getItem(i)
            if (item.isChecked) {
                selectItems.append(item.detailId).append(",")
            }
        }
        if (selectItems.isNotEmpty()) {
            selectItems.deleteCharAt(selectItems.length - 1)
        }
        return selectItems.toString()
    }

    /**
     * Returns the adapter's own item instances, so changing them changes what the rows display on
     * the next rebind.
     */
    fun getSelectItemsList(): List<RemoteDeviceUpgradeDetailBean> {
        val selectItems = ArrayList<RemoteDeviceUpgradeDetailBean>()
        for (i in 0 until itemCount){
            getItem(i).apply {
                if (isChecked) {
                    selectItems.add(this)
                }
            }
        }
        return selectItems
    }

}
