/*
 * Validates the installed capacity entered in an input dialog. Only input that clears every check
 * is written to tvInstalledCapacity, after which the dialog closes. Cancelling only closes the
 * dialog.
 */
package com.zallavia.main.ui.map.gaode

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.map.gaodemap.R
import com.map.gaodemap.dialog.InputDialog
import java.util.Locale
import java.util.regex.Pattern

class InstalledCapacityListener(
    private val activity: AddStationGaodeActivity
) : InputDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?, content: String) {
        // The first failing check shows its toast and returns with the dialog still open. The
        // order is: empty, negative, at least 100000, then a pattern mismatch.
        when {
            TextUtils.isEmpty(content) -> {
                ToastUtils.showShort(R.string.正则_值不能为空)
                return
            }
            NumberUtil.parseDouble(content) < 0 -> {
                ToastUtils.showShort(activity.getString(R.string.创建电站_装机容量大于0))
                return
            }
            NumberUtil.parseDouble(content) >= 100000 -> {
                ToastUtils.showShort(R.string.创建电站_装机容量超限)
                return
            }
            // The whole input must match. The integer part is a single 0 or digits with a non-zero
            // first digit, optionally followed by a dot and at most one digit. "7" and "0.5" pass,
            // while "07" and "2.35" fail.
            !Pattern.compile("(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,1})?$").matcher(content).matches() -> {
                ToastUtils.showShort(R.string.正则_只允许输入数字且最多含有一位小数)
                return
            }
        }
        val floatValue = java.lang.Float.parseFloat(content)
        val showFloat: String
        if (content.contains(".")) {
            val iIndex = content.indexOf(".")
            val iLength = content.length - iIndex - 1
            showFloat = "%." + iLength + "f"
            java.lang.String.format(Locale.ENGLISH, showFloat, floatValue)
        } else {
            Integer.valueOf(floatValue.toInt()).toString()
        }
        val text = content.replace(",", ".")
        // The label shows the accepted text itself, so "7.0" stays "7.0".
        activity.tvInstalledCapacity?.text = text
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }
}
