/*
 * Shows each UpgradeDeviceBean as a list row with a checkbox, name, serial number, protocol title
 * and version. The caller sets upgradeType, and onBindView reads it together with
 * DeviceUtil.getSystemMode() to pick which of the two version views to show. Changing upgradeType
 * therefore only takes effect when rows are bound again.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradedevice.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceBean
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.DeviceUpgradeType
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.util.device.DeviceUtil

class UpgradeDeviceAdapter(context: Context) : AppAdapter<UpgradeDeviceBean>(context) {
    /**
     * A null value falls into the same branch as any non-inverter type, so the plain tvVersion
     * text is shown.
     */
    var upgradeType: UpgradeTypeBean? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder :
        AppViewHolder(R.layout.layout_kc541_select_upgrade_device_item) {
        /**
         * Each lookup runs once per holder. The views are nullable, so a layout without one of
         * these ids just skips that assignment instead of failing.
         */
        private val cbDevice: CheckBox? by lazy { findViewById<CheckBox?>(R.id.cbDevice) }
        private val tvSn: TextView? by lazy { findViewById<TextView?>(R.id.tvSn) }
        private val tvDeviceName: TextView? by lazy { findViewById<TextView?>(R.id.tvDeviceName) }
        private val tvTitle: TextView? by lazy { findViewById<TextView?>(R.id.tvTitle) }
        private val tvVersion: TextView? by lazy { findViewById<TextView?>(R.id.tvVersion) }
        private val tvVersionDevice: TextView? by lazy { findViewById<TextView?>(R.id.tv_version_device) }
        private val ivVersion: ImageView? by lazy { findViewById<ImageView?>(R.id.iv_version) }


        override fun onBindView(position: Int) {
            val item: UpgradeDeviceBean? = getItem(position)
            item?.let {
                // A null or empty dev_name hides the row. The text is also cleared so a recycled
                // holder does not keep the previous item's name.
                if (!TextUtils.isEmpty(item.dev_name)) {
                    tvDeviceName?.text = item.dev_name
                    tvDeviceName?.visibility = View.VISIBLE
                } else {
                    tvDeviceName?.text = ""
                    tvDeviceName?.visibility = View.GONE
                }
                // A null dev_sn becomes "--" here. An empty string passes the elvis operator but
                // fails isEmpty, so it also ends up as "--".
                val sn = item.dev_sn ?: "--"
                if (!TextUtils.isEmpty(sn)) {
                    tvSn?.text = sn
                } else {
                    tvSn?.text = "--"
                }
                tvTitle?.text = item.protocol_name ?: ""
                tvVersion?.text = item.version ?: ""
                // Both version views get the same text, so the branch below only decides which one
                // is visible.
                tvVersionDevice?.text = item.version ?: ""
                // The box only mirrors isCheck. This binding sets no listener, so what a row shows
                // after rebinding is the bean's flag.
                cbDevice?.isChecked = item.isCheck
                // Only a non-negative system mode together with the inverter upgrade type shows
                // the icon and tv_version_device. For example, mode 0 with the inverter type shows
                // the icon, while mode -1 or any other type shows tvVersion.
                if (DeviceUtil.getSystemMode() >= 0) {
                    if (upgradeType != null && upgradeType!!.upgrade_type == DeviceUpgradeType.UPGRADE_TYPE_INVERTER) {
                        ivVersion?.visibility = View.VISIBLE
                        tvVersionDevice?.visibility = View.VISIBLE
                        tvVersion?.visibility = View.GONE
                    } else {
                        ivVersion?.visibility = View.GONE
                        tvVersionDevice?.visibility = View.GONE
                        tvVersion?.visibility = View.VISIBLE
                    }
                } else {
                    ivVersion?.visibility = View.GONE
                    tvVersionDevice?.visibility = View.GONE
                    tvVersion?.visibility = View.VISIBLE
                }
            }
        }
    }
}
