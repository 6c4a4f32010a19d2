package com.zallavia.main.ui.device.detail

import androidx.recyclerview.widget.GridLayoutManager

/**
 * The header (position 0) spans both columns; each control entry takes one.
 */
class DeviceDetailSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
}
