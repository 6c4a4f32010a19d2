/*
 * Validates numeric input for a parameter against the bounds minStr and maxStr before saving it. A
 * numType of 0 selects integer parsing, and any other value selects float parsing. Out-of-range
 * input shows a toast with the range and returns with the dialog still open. Accepted input is
 * stored on the bean and shown on the SettingBar, and only then is the dialog dismissed.
 */
package com.zallavia.local.ui.collectorconfig

import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.widget.layout.SettingBar

class NumInputListener(
    private val fragment: AddDeviceFragment,
    private val numType: Int,
    private var minStr: String,
    private var maxStr: String,
    private var view: View?,
    private val bean: ExternParamBean.NumEditBoxBean
) :
    InputWithNoteDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
        // 判空
        if (TextUtils.isEmpty(inputContent)) {
            ToastUtils.showShort(fragment.getString(R.string.设置_值不能为空))
            return
        }
        // 判断是否在范围内
        if (numType == 0) {
            //整数
            if (NumberUtil.parseInt(inputContent) < NumberUtil.parseInt(minStr) || NumberUtil.parseInt(
                    inputContent
                ) > NumberUtil.parseInt(maxStr)
            ) {
                ToastUtils.showShort(fragment.getString(R.string.请输入整数_数据范围) + " " + minStr + " - " + maxStr)
                return
            }
        } else {
            //浮点
            if (NumberUtil.parseFloat(inputContent) < NumberUtil.parseFloat(minStr) || NumberUtil.parseFloat(
                    inputContent
                ) > NumberUtil.parseFloat(maxStr)
            ) {
                ToastUtils.showShort(
                    fragment.getString(R.string.值范围xx1).replace("[xx1]", "$minStr - $maxStr")
                )
                if (NumberUtil.parseFloat(inputContent) < NumberUtil.parseFloat(minStr) ||
                    NumberUtil.parseFloat(inputContent) > NumberUtil.parseFloat(maxStr)
                ) {
                    ToastUtils.showShort(
                        fragment.getString(R.string.值范围xx1)
                            .replace("[xx1]", "$minStr - $maxStr")
                    )
                    return
                }
            }
        }

        // bean.type decides the stored form, separately from numType. Type 0 keeps the raw text;
        // any other type stores the result NumberUtil.parseDoubleScale gives for the input with
        // numType as its second argument, and the bar shows that same result.
        if (view is SettingBar) {
            // 类型为0时直接保存输入，否则按精度格式化后保存
            if (bean.type == 0) {
                bean.`val` = inputContent
                (view as SettingBar).setRightText(inputContent)
            } else {
                bean.`val` = NumberUtil.parseDoubleScale(inputContent, numType)
                (view as SettingBar).setRightText(
                    NumberUtil.parseDoubleScale(
                        inputContent,
                        numType
                    )
                )
            }

        }
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

}
