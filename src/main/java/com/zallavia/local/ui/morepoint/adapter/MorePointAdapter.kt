/*
 * Shows a list of PointBean rows in one of three layouts, chosen by each bean's uiType: a
 * name/value row (with the value optionally hidden), a write-only row, and a switch row. The
 * write-only row shows its value only after its address has been recorded through addEditInfo. On
 * bind, each holder reads the bean at its position. It shows a String value as text and any other
 * value as loading text. When ProtocolUtil.isNoShowControlPoint is true for the address, it hides
 * the arrow or disables the switch. Toggling a switch stores the new state on the bean itself.
 */
package com.zallavia.local.ui.morepoint.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.ui.main.fragment.setting.adapter.SettingAdapter
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType

class MorePointAdapter(context: Context): AppAdapter<PointBean>(context) {
    // Addresses of points that have been edited; their content is shown in the write-only rows
    val addressLists: MutableList<Int> = ArrayList()
    var listener: SettingAdapter.OnCheckedChangeListener? = null

    /**
     * The view type comes from getItemViewType, which is the bean's uiType. UI_TYPE_NO_VALUE
     * reuses the plain layout with noValue set to true, so the content text is hidden. Any type
     * not matched here falls to the plain row with the content shown.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<PointBean>.AppViewHolder {
        return if (viewType == PointUIType.UI_TYPE_NO_VALUE) {
            ViewHolder(true)
        } else if (viewType == PointUIType.UI_TYPE_NO_VALUE_WRITE) {
            OnlyWriteViewHolder()
        } else if (viewType == PointUIType.UI_TYPE_SWITCH) {
            SwitchViewHolder()
        } else {
            ViewHolder()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).uiType
    }

    /**
     * Keeps addressLists free of duplicates with a linear scan, so calling this twice for address
     * 5 leaves one entry. The cost grows with the number of recorded addresses.
     */
    fun addEditInfo(address: Int) {
        for (it in addressLists) {
            if (address == it) return
        }
        addressLists.add(address)
    }

    /**
     * Uses the same linear scan as addEditInfo. OnlyWriteViewHolder calls it on every bind to
     * decide whether the content is shown.
     */
    fun isEditInfo(address: Int): Boolean {
        for (it in addressLists) {
            if (address == it) return true
        }
        return false
    }

    inner class ViewHolder(noValue: Boolean = false) : AppViewHolder(R.layout.item_set_param_more_signal) {

        /**
         * Set from the constructor; when true, the content text is hidden on bind.
         */
        var noValue = noValue
        private val tvName: TextView? by lazy { findViewById(R.id.tv_name) }
        private val tvContent: TextView? by lazy { findViewById(R.id.tv_content) }
        private val vLine by lazy { findViewById<View>(R.id.vLine) }
        private val ivMore: ImageView? by lazy { findViewById(R.id.iv_signal_array) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            if (item != null) {
                this@MorePointAdapter.let {
                    tvName?.text = item.title ?: ""

                    tvContent?.visibility = if (noValue) View.GONE else View.VISIBLE

                    // Only String values are displayed. Null or any other type means no value is
                    // there yet, so the R.string.获取中 text is shown instead.
                    when (item.value) {
                        is String -> {
                            val value = item.value.toString()
                            tvContent?.text = if(value.isEmpty()) "" else value
                        }
                        else -> {
                            tvContent?.text = getString(R.string.获取中)
                        }
                    }

                    // Both branches set visibility because holders are recycled; setting only one
                    // would leave a row with the arrow state of the previous item bound to it.
                    if (ProtocolUtil.isNoShowControlPoint(item.address)) {
                        ivMore?.visibility = View.GONE
                    }else {
                        ivMore?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    inner class OnlyWriteViewHolder : AppViewHolder(R.layout.item_set_param_more_signal_only_write) {

        private val tvName: TextView? by lazy { findViewById(R.id.tv_name) }
        private val tvContent: TextView? by lazy { findViewById(R.id.tv_content) }
        private val vLine by lazy { findViewById<View>(R.id.vLine) }
        private val ivMore: View? by lazy { findViewById(R.id.iv_more) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            if (item != null) {
                this@MorePointAdapter.let {
                    tvName?.text = item.title ?: ""

                    // INVISIBLE rather than GONE keeps the row's space while the content is
                    // hidden. The text is still set below, so it is ready once the address is
                    // recorded.
                    if (isEditInfo(item.address)) {
                        tvContent?.visibility = View.VISIBLE
                    }else {
                        tvContent?.visibility = View.INVISIBLE
                    }

                    when (item.value) {
                        is String -> {
                            val value = item.value.toString()
                            tvContent?.text = if(value.isEmpty()) "" else value
                        }
                        else -> {
                            tvContent?.text = getString(R.string.获取中)
                        }
                    }

                    if (ProtocolUtil.isNoShowControlPoint(item.address)) {
                        ivMore?.visibility = View.GONE
                    }else {
                        ivMore?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    inner class SwitchViewHolder : AppViewHolder(R.layout.item_set_param_more_signal_switch) {

        private val tvName: TextView? by lazy { findViewById(R.id.tv_name) }
        private val tvContent: TextView? by lazy { findViewById(R.id.tv_content) }
        private val switchButton: SwitchButton? by lazy { findViewById(R.id.switchButton) }
        private val vLine by lazy { findViewById<View>(R.id.vLine) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            if (item != null) {
                this@MorePointAdapter.let {
                    tvName?.text = item.title ?: ""

                    when (item.value) {
                        is String -> {
                            val value = item.value.toString()
                            // Only a value that parses to 1 checks the switch: "1" is on, while
                            // "0" or "2" are off.
                            val index = NumberUtil.parseInt(value)
                            tvContent?.visibility = View.GONE
                            switchButton?.visibility = View.VISIBLE
                            switchButton?.setChecked(index == 1, false)
                            // A new listener tied to this position is attached on each bind,
                            // replacing the one from the holder's previous item, so a toggle
                            // updates the bean currently shown.
                            switchButton?.setOnCheckedChangeListener(SwitchCheckedChangeListener(this@MorePointAdapter, position))
                            // For addresses that ProtocolUtil.isNoShowControlPoint reports, the
                            // switch still shows the state but cannot be toggled.
                            switchButton?.isEnabled = !ProtocolUtil.isNoShowControlPoint(item.address)
                        }
                        else -> {
                            // Until a String value arrives, the switch is hidden and the loading
                            // text takes its place. This branch also undoes the visibility set by
                            // the String branch on a recycled holder.
                            tvContent?.text = getString(R.string.获取中)
                            tvContent?.visibility = View.VISIBLE
                            switchButton?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    // Writes the toggled state back into the item as "1" or "0"
    private class SwitchCheckedChangeListener(
        listener: MorePointAdapter,
        val position: Int
    ) : SwitchButton.OnCheckedChangeListener {

        /**
         * The class is nested rather than inner, so it reaches the adapter only through this
         * reference.
         */
        private val mAdapter = listener

        override fun onCheckedChanged(button: SwitchButton?, checked: Boolean) {
            // Looks up the item at the position captured at bind time and replaces its value with
            // the string form of the new state.
            mAdapter.getItem(position).setValue(if (checked) {
                "1"
            } else {
                "0"
            })
        }
    }
}
