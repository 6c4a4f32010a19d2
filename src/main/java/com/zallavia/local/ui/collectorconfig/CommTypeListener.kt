/*
 * Sets the communication type from a key-value list picked in a menu, shows its value, and has the
 * fragment rebuild the base device info for the current config. When the device type is not 1 and
 * the device is not a European storage device, it also asks the view model for extra channel info.
 * That request uses the new comm type and the current protocol, with 0 when either is missing.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.util.device.DeviceUtil

import java.util.ArrayList

/**
 * describe:修改通讯方式
 */
class CommTypeListener(private val list: ArrayList<BaseKVBean>, private val fragment: AddDeviceFragment) :
    MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }


    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        val baseKVBean = list[position]
        // The key is what gets stored; the value is only the display text.
        fragment.mCurrentDeviceConfig.base_param?.comm_type = baseKVBean.key
        fragment.sbCommType.setRightText(baseKVBean.value.toString())
        // 联动修改
        fragment.setDeviceBaseInfo(fragment.mDeviceType, false, fragment.mCurrentDeviceConfig)
        // 额外接口获取协议信息
        if (fragment.mDeviceType != 1
            && !DeviceUtil.isEuropeanStorageDevice()) fragment.mCurrentVM.getExtraChanInfoApi(
            fragment.lifecycleOwner,
            fragment.mContext,
            fragment.mDeviceType,
            fragment.mCurrentDeviceConfig.base_param?.comm_type ?: 0,
            fragment.mCurrentDeviceConfig.base_param?.protocol ?: 0
        )
    }


}
