/*
 * Validates a station name from an input dialog and puts it in tvStationName. The dialog closes on
 * success or on cancel.
 */
package com.zallavia.main.ui.map.gaode

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.map.gaodemap.R
import com.map.gaodemap.dialog.InputDialog
import java.util.regex.Pattern

class StationNameInputListener(
    private val activity: AddStationGaodeActivity
) : InputDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?, content: String) {
        when {
            content.isEmpty() -> {
                ToastUtils.showShort(R.string.请输入电站名称)
                return
            }
            content.trim().isEmpty() -> {
                ToastUtils.showShort(R.string.正则_值不能全为空格)
                return
            }
            // find() rejects the name if any single listed character appears anywhere. This covers
            // ASCII marks such as $, % and backslash as well as full-width punctuation. Letters,
            // digits, spaces, hyphens, the ASCII dot and @ are allowed.
            Pattern.compile("[`~!$%^*+=?\"{}|,;'\\\\\\[\\]·~！￥……*——+={}|《》？“”【】、；‘’，。、]").matcher(content).find() -> {
                ToastUtils.showShort(R.string.正则_存在非法字符)
                return
            }
        }
        activity.tvStationName?.text = content
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }
}
