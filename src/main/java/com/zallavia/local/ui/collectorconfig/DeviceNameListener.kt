/*
 * Handles the buttons of the text dialog that renames the device. A non-blank name is stored and
 * shown, and the name is marked as edited by the user.
 */
package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputDialog

/**
 * describe:修改设备名称（改过的名称在切换协议时保留）
 */
class DeviceNameListener(private val fragment: AddDeviceFragment) : InputDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, content: String) {
        // isBlank also rejects names made only of spaces, so such a name is never stored.
        if (content.isBlank()) {
            ToastUtils.showShort(fragment.getString(R.string.设置_值不能为空))
            return
        }
        fragment.mCurrentDeviceConfig.base_param?.name = content
        // Sets changeName only after a user edit. Names that came from the config itself leave the
        // flag as it was.
        fragment.mCurrentDeviceConfig.base_param?.changeName = true
        fragment.sbDeviceName.setRightText(content)
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
