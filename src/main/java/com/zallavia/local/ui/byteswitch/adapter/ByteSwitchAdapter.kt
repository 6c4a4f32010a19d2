/*
 * Shows each ByteInfo as a row with a title and either a switch or a loading text. When the item's
 * value is present, it is parsed as an integer and the switch is on only for 1. Toggling the
 * switch writes "1" or "0" back into that same item and then tells the listener the row position
 * and new state. A null value hides the switch and shows the loading string instead.
 */
package com.zallavia.local.ui.byteswitch.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.ui.byteswitch.bean.ByteInfo
import com.zallavia.local.ui.main.fragment.setting.adapter.SettingAdapter

class ByteSwitchAdapter(context: Context) : AppAdapter<ByteInfo>(context) {
    /**
     * Set from outside; while it is null, toggles still update the item but nobody is told.
     */
    var listener: SettingAdapter.OnCheckedChangeListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<ByteInfo>.AppViewHolder {
        return SwitchViewHolder()
    }

    inner class SwitchViewHolder : AppAdapter<ByteInfo>.AppViewHolder(R.layout.item_set_param_signal_switch) {
        private val tvName: TextView? by lazy { findViewById(R.id.tv_name) }
        private val tvContent: TextView? by lazy { findViewById(R.id.tv_content) }
        private val switchButton: SwitchButton? by lazy { findViewById(R.id.switchButton) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            tvName?.text = item.title
            if (item.value != null) {
                // For example "1" turns the switch on, while "0" or any other number leaves it
                // off.
                val content = NumberUtil.parseInt(item.value!!)
                // A recycled row may have been in the loading state, so both views' visibility is
                // set on every bind.
                tvContent?.visibility = View.GONE
                switchButton?.visibility = View.VISIBLE
                switchButton?.setChecked(content == 1, false)
                switchButton?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                        // The bit takes the switch state, so saving sends what is shown; the
                        // adapter's listener is looked up when the switch is toggled.
                        item.value = if (checked) "1" else "0"
                        // The position is the one captured when this row was bound.
                        this@ByteSwitchAdapter.listener?.onCheckedChanged(position, checked)
                    }
                })
            } else {
                // Switch and text swap visibility, so a row shows only one of them.
                tvContent?.text = getString(R.string.获取中)
                tvContent?.visibility = View.VISIBLE
                switchButton?.visibility = View.GONE
            }
        }
    }

}
