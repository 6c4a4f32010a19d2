/*
 * Binds upgrade log entries to rows, where each row shows a title chosen by the entry's type, its
 * message, and its time. When the message is null or empty, the row shows "-" in its place.
 */
package com.zallavia.local.ui.upgrade.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType

class UpgrateAdapter(context: Context) :
    AppAdapter<UpgradeBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<UpgradeBean>.AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder :
        AppViewHolder(R.layout.layout_update_info_item) {

        /**
         * Each view is looked up once per holder, on first use, and that reference is reused on
         * every later bind.
         */
        private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val tvValue: TextView? by lazy { findViewById(R.id.tvValue) }
        private val tvTime: TextView? by lazy { findViewById(R.id.tvTime) }

        override fun onBindView(position: Int) {

            // A null item skips binding entirely, so the row keeps whatever text it showed before.
            getItem(position)?.apply {
                // Types not matched here leave tvTitle untouched, so a reused row can keep the
                // title of an earlier entry.
                when (this.type) {
                    UpgradeType.UPGRADE_INFO -> {
                        tvTitle?.setText(R.string.设备升级中)
                    }

                    UpgradeType.UPGRADE_SUCCESS -> {
                        tvTitle?.setText(R.string.设备升级成功)
                    }

                    UpgradeType.UPGRADE_FAIL -> {
                        tvTitle?.setText(R.string.升级_设备升级失败)
                    }

                    UpgradeType.BROADCAST_FRAME -> {
                        tvTitle?.setText(R.string.升级_广播帧下发)
                    }

                    UpgradeType.FILE_PROGRESS -> {
                        tvTitle?.setText(R.string.升级_文件下发进度)
                    }

                    UpgradeType.COLLECT_PROGRESS -> {
                        tvTitle?.setText(R.string.采集器下发文件)
                    }

                    else -> {

                    }
                }
                // An empty or missing message shows "-" so the value column is never blank.
                tvValue?.text = if (this.message.isNullOrEmpty()) "-" else this.message
                tvTime?.text = this.time
            }
        }
    }

}
