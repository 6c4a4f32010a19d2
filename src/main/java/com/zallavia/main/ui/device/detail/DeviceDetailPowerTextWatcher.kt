package com.zallavia.main.ui.device.detail

import android.text.Editable
import android.text.TextWatcher

/**
 * Keeps the rated-power input a plain decimal: a second point or a fourth decimal is dropped.
 */
class DeviceDetailPowerTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        s ?: return
        val dot = s.indexOf('.')
        if (dot < 0) return
        val second = s.indexOf('.', dot + 1)
        if (second >= 0) {
            s.delete(second, second + 1)
        } else if (s.length - dot - 1 > 3) {
            s.delete(dot + 4, s.length)
        }
    }
}
