/*
 * Receives the result of a started activity and writes the returned IvDeviceBean into the
 * select-device screen's selectDeviceInfo field and its tvPlant label, so both must stay reachable
 * from this class.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisselectdevice

import android.app.Activity
import android.content.Intent
import com.hjq.base.BaseActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IvDeviceBean

/**
 * Takes the device picked in IVSelectInverterActivity ("data") as the one to scan and shows it.
 */
class SelectInverterCallback(private val activity: IVDiagnosisSelectDeviceActivity) : BaseActivity.OnActivityCallback {

    override fun onActivityResult(resultCode: Int, data: Intent?) {
        // A cancelled or any other non-OK result keeps the previous choice.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The "data" extra must be a Serializable IvDeviceBean; anything else, or a missing
        // Intent, is ignored without error.
        val device = data?.getSerializableExtra("data") as? IvDeviceBean ?: return
        activity.selectDeviceInfo = device
        activity.tvPlant.text = if (device.deviceName.isNullOrEmpty()) device.deviceSn else device.deviceName
    }
}
