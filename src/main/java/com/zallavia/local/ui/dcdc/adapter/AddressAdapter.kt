/*
 * Binds DCDCAddressBean items into rows of layout_dcdc_address_item. Every row uses the same
 * ViewHolder, which looks up its two TextViews once, on first use, and refills them on each bind.
 */
package com.zallavia.local.ui.dcdc.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean

class AddressAdapter(context: Context):AppAdapter<DCDCAddressBean>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {

        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_dcdc_address_item) {
        private val tvAddress: TextView? by lazy { findViewById(R.id.tvAddress) }
        private val tvIndex: TextView? by lazy { findViewById(R.id.tvIndex) }

        @SuppressLint("SetTextI18n")
        override fun onBindView(position: Int) {
            val item: DCDCAddressBean? = getItem(position)
            // A null item leaves the row's old text in place. A null sn shows as empty text.
            item?.run {
                tvAddress?.text = sn ?: ""
                tvIndex?.text = "$index"
            }
        }
    }

}
