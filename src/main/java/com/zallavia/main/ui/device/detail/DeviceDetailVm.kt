/*
 * Loads one device's detail and saves its name, rated power and on/off point, reporting every
 * result as a DeviceAction on the action live data. The three edits share save(), which turns a
 * code of 0 into the given success action carrying the submitted value, and anything else into a
 * toast. The control entry helpers build and patch the list of DeviceEnterSettingBean shown under
 * the detail header. getDefaultControlList supplies the entries shown before loading,
 * dealWithControlList merges in the server's entries, and setControlData updates one entry in the
 * adapter.
 */
package com.zallavia.main.ui.device.detail

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.GetDeviceDetailApi
import com.zallavia.main.ui.device.SaveOnOffPointApi
import com.zallavia.main.ui.device.UpdateDeviceNameApi
import com.zallavia.main.ui.device.UpdateRatedPowerApi
import com.zallavia.main.ui.device.bean.DeviceDetailBean
import com.zallavia.main.ui.device.bean.DeviceDetailBean.DeviceEnterSettingBean

/** Device kinds as the server's deviceType code. */
const val DEVICE_TYPE_CPV = 1
/**
 * DEVICE_TYPE_STORAGE adds the battery and self-use entries, and DEVICE_TYPE_OTHER drops energy
 * statistics.
 */
const val DEVICE_TYPE_STORAGE = 2
const val DEVICE_TYPE_OTHER = 3
const val DEVICE_TYPE_PARALLEL_MACHINE = 6

/** Control entries the server lists (typeCode of deviceSettingInfos). */
const val TYPE_WORK_MODE_SERVER = 0
/**
 * Codes 5 and 6 are filtered out of the server list because the default list already adds those
 * entries for storage devices.
 */
const val TYPE_SELF_CHECK_SERVER = 1
const val TYPE_ANTI_REVERSE_SERVER = 2
const val TYPE_BATTERY_PROTECTION_SERVER = 3
const val TYPE_GENERATOR_SERVER = 4
const val TYPE_CODE_SOC_SERVER = 5
const val TYPE_CODE_SELF_USE_SERVER = 6

/** Control entries the app always shows: energy statistics and run data. */
const val TYPE_CODE_GENERATOR = 100
/**
 * Values of 100 and up sit outside the server's 0 to 6 range, so app entries never clash with
 * server ones.
 */
const val TYPE_CODE_RUN_DATA = 101

/**
 * Loads a device's detail and edits its name, rated power and on/off state; results go to the
 * screen as DeviceActions.
 */
class DeviceDetailVm : BaseVM() {

    val action = BaseLiveData<DeviceAction>()

    fun getDeviceDetail(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String) {
        // A deviceId that is not numeric becomes a null id in the request rather than an
        // exception.
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceDetailApi().apply { this.deviceId = deviceId.toLongOrNull() })
            .request(object : OnHttpListener<BaseResponse<DeviceDetailBean>> {
                override fun onSucceed(result: BaseResponse<DeviceDetailBean>?) {
                    // Success needs both code 0 and non-null data, so an empty body counts as a
                    // failure and shows the server's message, or else the retry text.
                    if (result?.code == 0 && result.data != null) {
                        action.value = DeviceAction("ACTION_GET_DEVICE_DETAIL_SUCCESS", result.data!!)
                    } else {
                        action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                        action.value = DeviceAction("ACTION_GET_DEVICE_DETAIL_FALED")
                    }
                }

                override fun onFail(e: Exception?) {
                    // TokenException skips the toast, but the FALED action is still sent so the
                    // screen can stop waiting.
                    if (e !is TokenException) {
                        action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                    }
                    action.value = DeviceAction("ACTION_GET_DEVICE_DETAIL_FALED")
                }
            })
    }

    fun updateDeviceName(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, name: String) =
        save(lifecycleOwner, context, UpdateDeviceNameApi().apply {
            this.deviceId = deviceId
            this.deviceName = name
        }, "ACTION_UPDATE_DEVICE_NAME_SUCCESS", name)

    fun updateDevicePower(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, power: String) =
        save(lifecycleOwner, context, UpdateRatedPowerApi().apply {
            this.deviceId = deviceId
            this.ratedPower = power
        }, "ACTION_UPDATE_DEVICE_POWER_SUCCESS", power)

    /** value 1 powers the device on, 0 off. */
    fun saveOnOffPoint(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, value: Int) =
        save(lifecycleOwner, context, SaveOnOffPointApi().apply {
            this.deviceId = deviceId
            this.value = value
        }, "ACTION_SAVE_ON_OFF_POINT_SUCCESS", value)

    /**
     * success is the action name to send on code 0, and msg echoes the submitted value, for
     * example "ACTION_UPDATE_DEVICE_POWER_SUCCESS" with "5.5".
     */
    private fun save(lifecycleOwner: LifecycleOwner, context: Context, api: IRequestApi, success: String, msg: Any) {
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result?.code == 0) {
                    action.value = DeviceAction(success, msg)
                } else {
                    action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                }
            }

            override fun onFail(e: Exception?) {
                // A TokenException fails silently, with no toast and no action.
                if (e is TokenException) return
                action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /** Entries shown before the first load; storage devices also get battery (SOC) and self-use. */
    fun getDefaultControlList(context: Context, deviceType: Int): MutableList<DeviceEnterSettingBean> {
        // Worked cases: storage gives SOC, self-use, energy statistics and run data (4 entries);
        // CPV gives energy statistics and run data; other gives run data only.
        val list = ArrayList<DeviceEnterSettingBean>()
        if (deviceType == DEVICE_TYPE_STORAGE) {
            list.add(entry(TYPE_CODE_SOC_SERVER, context.getString(R.string.逆变器详情_电池信息), "%"))
            list.add(entry(TYPE_CODE_SELF_USE_SERVER, context.getString(R.string.工作模式_自发自用), "%"))
        }
        if (deviceType != DEVICE_TYPE_OTHER) {
            list.add(entry(TYPE_CODE_GENERATOR, context.getString(R.string.电量统计), "kWh"))
        }
        list.add(entry(TYPE_CODE_RUN_DATA, context.getString(R.string.更多数据_运行数据), ""))
        return list
    }

    /**
     * Value starts empty and is filled later through setControlData.
     */
    private fun entry(typeCode: Int, name: String, unit: String) = DeviceEnterSettingBean().apply {
        this.typeCode = typeCode
        this.typeName = name
        this.unit = unit
        this.value = ""
        this.bg = R.drawable.shape_white_corner_8
    }

    /**
     * The server's entries that are not already shown, with a background set; the work-mode entry
     * carries the current mode as its value.
     */
    fun dealWithControlList(settings: List<DeviceEnterSettingBean>, workModeValDesc: String): List<DeviceEnterSettingBean> =
        settings.filter { it.typeCode != TYPE_CODE_SOC_SERVER && it.typeCode != TYPE_CODE_SELF_USE_SERVER }.onEach {
            // onEach changes the server's beans in place, filling null background, value and unit
            // with defaults before they are shown.
            if (it.bg == null) it.bg = R.drawable.shape_white_corner_8
            if (it.value == null) it.value = ""
            if (it.unit == null) it.unit = ""
            // The work-mode entry's value is always overwritten with the given description, even
            // when the server sent one.
            if (it.typeCode == TYPE_WORK_MODE_SERVER) it.value = workModeValDesc
        }

    /** Writes value and unit into the shown entry of that typeCode. */
    fun setControlData(adapter: DeviceDetailAdapter, typeCode: Int, value: String, unit: String) {
        // An unknown typeCode leaves the list unchanged.
        val index = adapter.data.indexOfFirst { it.typeCode == typeCode }
        if (index < 0) return
        adapter.data[index].value = value
        adapter.data[index].unit = unit
        // Adapter positions count header rows, so the data index is shifted by headerLayoutCount;
        // with one header, data index 2 refreshes position 3.
        adapter.notifyItemChanged(index + adapter.headerLayoutCount)
    }
}
