/*
 * Applies a protocol picked from a menu to the device being configured in AddDeviceFragment. It
 * records the protocol id, looks up the producer group that lists it, updates the IEC104
 * parameters when present and remembers the selection on the fragment. It then asks the fragment's
 * view model to load either extra channel info or, for device type 1, the protocol's extern
 * parameters, both keyed on the id just written.
 */
package com.zallavia.local.ui.collectorconfig

import androidx.lifecycle.lifecycleScope
import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.util.device.DeviceUtil
import kotlinx.coroutines.launch

class ProtocolSelectListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        var beanProtocol = fragment.mSelectedProtocolList[position]
        // This must be set before the requests below, which read the protocol from base_param; a
        // null base_param makes them send 0.
        fragment.mCurrentDeviceConfig.base_param?.protocol = beanProtocol.protocolId

        // Every group is scanned, so if several groups list the same id, the last match sets the
        // productor and company name.
        fragment.mAllProtocolList.protocol_list?.forEach { beanProtocol2 ->
            beanProtocol2.protocol?.forEach { beanProtocol3 ->
                if (beanProtocol3.protocolId == beanProtocol.protocolId) {
                    fragment.mCurrentDeviceConfig.base_param?.productor = beanProtocol2.productor
                    fragment.mCurrentDeviceConfig.base_param?.productor_name =
                        beanProtocol2.company
                }
            }
        }
        fragment.sbProtocol.setRightText(beanProtocol.protocol_name)
        if (fragment.mCurrentDeviceConfig.iEC104Param != null) {
            fragment.mCurrentDeviceConfig.iEC104Param?.protocolid104 = beanProtocol.protocolId
            fragment.mCurrentProtocol.key = beanProtocol.protocolId
            fragment.mCurrentProtocol.value = beanProtocol.protocol_name
        }
        fragment.mSelectedProtocol = beanProtocol
        // 设备类型为1时在协程中处理，其余类型获取扩展通道信息
        if (fragment.mDeviceType != 1) {
            // Devices reported by DeviceUtil.isEuropeanStorageDevice get no extra channel request.
            if (!DeviceUtil.isEuropeanStorageDevice()) {

                fragment.mCurrentVM.getExtraChanInfoApi(
                    fragment.lifecycleOwner,
                    fragment.mContext,
                    fragment.mDeviceType,
                    fragment.mCurrentDeviceConfig.base_param?.comm_type ?: 0,
                    fragment.mCurrentDeviceConfig.base_param?.protocol ?: 0
                )

            }
        } else {
            fragment.lifecycleScope.launch {
                applyProtocolDefaults(fragment)
            }
        }
    }

    /**
     * Device type 1 has no extra channels: the extern parameters of the chosen protocol, with
     * their default values, are loaded instead.
     */
    private fun applyProtocolDefaults(fragment: AddDeviceFragment) {
        fragment.mCurrentVM.getExternParam(
            fragment.lifecycleOwner,
            fragment.mContext,
            fragment.mDeviceType,
            fragment.mCurrentDeviceConfig.base_param?.protocol ?: 0
        )
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }
}
