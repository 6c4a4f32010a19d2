/*
 * Configures the shared device filter builder for collectors. The status choices map online to "1"
 * and offline to "0", and the type list comes from DeviceVm::getLoggerDeviceType, taken from the
 * named success action.
 */
package com.zallavia.main.ui.device.logger

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.zallavia.main.ui.device.DeviceFilterDialogBuilder
import com.zallavia.main.ui.device.DeviceVm

/**
 * 采集器列表筛选: collector type and online ("1") / offline ("0") status; each choice is reported
 * at once.
 */
class LoggerFilterDialog {

    class Builder(context: Context, lifecycleOwner: LifecycleOwner) : DeviceFilterDialogBuilder<Builder>(
        context, lifecycleOwner, listOf(R.string.筛选_在线 to "1", R.string.筛选_离线 to "0"),
        "ACTION_GET_LOGGER_DEVICE_TYPE_SUCCESS", DeviceVm::getLoggerDeviceType
    ) {
        private var listener: OnListener? = null

        fun setListener(l: OnListener) = apply { listener = l }

        /**
         * Each choice is passed on as it happens; with no listener set it is dropped.
         */
        override fun report(type: String, statue: String) {
            listener?.onSelected(dialog, type, statue)
        }
    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, deviceTypeId: String, statueId: String)
    }
}
