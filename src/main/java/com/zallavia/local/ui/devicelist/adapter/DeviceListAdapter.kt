/*
 * Binds each LocalDeviceItem to one row of layout_device_info_item, showing its name, serial
 * number, type description and version. Missing values get fixed fallbacks, so a recycled row
 * never keeps text from an earlier item.
 */
package com.zallavia.local.ui.devicelist.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean

class DeviceListAdapter (context: Context) : AppAdapter<LocalDeviceBean.LocalDeviceItem>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<LocalDeviceBean.LocalDeviceItem>.AppViewHolder {
        return ViewHolder()
    }
    /**
     * Inner so it can reach the adapter's getItem for its position.
     */
    inner class ViewHolder : AppAdapter<LocalDeviceBean.LocalDeviceItem>.AppViewHolder(R.layout.layout_device_info_item){

        /**
         * The views are looked up once per holder, on first use, and then reused on every bind.
         */
        private val tvSn: TextView? by lazy { findViewById(R.id.tvSn) }
        private val tvDeviceName: TextView? by lazy { findViewById(R.id.tvDeviceName) }
        private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val tvVersion: TextView? by lazy { findViewById(R.id.tvVersion) }

        override fun onBindView(position: Int) {
            // A null item at this position leaves the row unchanged.
            getItem(position)?.apply {
                // An empty or null name hides the name view and also clears its text.
                if (!TextUtils.isEmpty(dev_name)){
                    tvDeviceName?.text = dev_name
                    tvDeviceName?.visibility = View.VISIBLE
                }else{
                    tvDeviceName?.text = ""
                    tvDeviceName?.visibility = View.GONE
                }
                if (!TextUtils.isEmpty(sn)){
                    tvSn?.text = sn ?: "--"
                }else{
                    // An empty or null serial shows "--" in place of a blank.
                    tvSn?.text = "--"
                }
                // A null type description or version shows as empty text.
                tvTitle?.text = deviceTypeDesc ?: ""
                tvVersion?.text = prw ?: ""
            }
        }

    }
}
