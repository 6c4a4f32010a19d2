/*
 * Builds the other-device filter on the shared device filter builder. It gives the builder the
 * four status options with the codes they send, the action name that signals the device types have
 * loaded, and the view-model call that loads them. Each selection the base reports goes straight
 * to the listener along with the current dialog, and is dropped when no listener is set.
 */
package com.zallavia.main.ui.device.other

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.zallavia.main.ui.device.DeviceFilterDialogBuilder
import com.zallavia.main.ui.device.DeviceVm

/**
 * 其他设备列表筛选: device type and status (4 online, 1 offline, 2 normal, 3 abnormal); each choice is reported
 * at once.
 */
class OtherFilterDialog {

    class Builder(context: Context, lifecycleOwner: LifecycleOwner) : DeviceFilterDialogBuilder<Builder>(
        context, lifecycleOwner,
        listOf(R.string.筛选_在线 to "4", R.string.筛选_离线 to "1", R.string.筛选_正常 to "2", R.string.筛选_异常 to "3"),
        "ACTION_GET_OTHER_DEVICE_TYPE_SUCCESS", DeviceVm::getOtherDeviceType
    ) {
        private var listener: OnListener? = null

        fun setListener(l: OnListener) = apply { listener = l }

        override fun report(type: String, statue: String) {
            listener?.onSelected(dialog, type, statue)
        }
    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, deviceModel: String, statue: String)
    }
}
