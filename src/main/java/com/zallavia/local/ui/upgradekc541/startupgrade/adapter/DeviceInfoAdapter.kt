/*
 * Binds each device bean's serial number and two progress values into one row; a row whose item is
 * missing is left unchanged.
 */
package com.zallavia.local.ui.upgradekc541.startupgrade.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.wifi.bean.InvBean

/**
 * KC541 升级中各设备的序列号与上传/下发进度
 */
class DeviceInfoAdapter(context: Context) : AppAdapter<InvBean>(context) {

    /**
     * Every view type uses the same row holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.item_local_upgrade_device_info_screen) {
        private val tvSn: TextView? by lazy { findViewById<TextView?>(R.id.tv_device_info_sn) }
        private val tvProgress: TextView? by lazy { findViewById<TextView?>(R.id.tv_device_info_progress) }

        override fun onBindView(position: Int) {
            val item = getItem(position) ?: return
            tvSn?.text = item.sn ?: "--"
            // Download progress is divided by 10 before formatting, while upload progress is
            // passed unchanged.
            tvProgress?.text = getContext().getString(R.string.local_upgrade_device_progress, item.upprogress, item.dnprogress / 10)
        }
    }
}
