/*
 * Turns three battery requests into BatteryAction events on one LiveData. Each public getter
 * builds its request object and passes it to load. load posts startWaiting and sends a POST tied
 * to the lifecycle owner. On reply it posts stopWaiting, then either the success action with the
 * data, or a toast followed by the fail action when one was given. getBatteryInfoTagNeeded builds
 * labelled key-figure tags for the screen.
 */
package com.zallavia.main.ui.device.battery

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
import com.zallavia.main.ui.device.bean.DeviceDetailBean.DeviceEnterSettingBean

/**
 * Battery screens: the device's battery list, one battery's info and its yearly self-discharge
 * rate. code is the battery's position in the list (0 = the whole battery system).
 */
class BatteryVm : BaseVM() {

    val action = BaseLiveData<BatteryAction>()

    fun getBatteryList(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long) =
        load(lifecycleOwner, context, GetBatteryListApi().apply { this.deviceId = deviceId }, "ACTION_GET_BATTERY_LIST", null)

    fun getBatteryInfo(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, code: String) =
        load(lifecycleOwner, context, GetBatteryInfoApi().apply {
            this.deviceId = deviceId
            this.code = code
        }, "ACTION_GET_BATTERY_INFO_SUCCESS", "ACTION_GET_BATTERY_INFO_FAIL", BatteryInfoBean::class.java)

    fun getSelfDischargeRate(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, code: String, year: String) =
        load(lifecycleOwner, context, GetSelfDischargeRateApi().apply {
            this.deviceId = deviceId
            this.code = code
            this.year = year
        }, "ACTION_GET_SELF_DISCHARGE_RATE_SUCCESS", "ACTION_GET_SELF_DISCHARGE_RATE_FAIL", SelfDischargeRateBean::class.java)

    private fun load(lifecycleOwner: LifecycleOwner, context: Context, api: IRequestApi, success: String, fail: String?, type: Class<*>? = null) {
        // Posted before the request, so every reply, success or failure, is paired with a
        // stopWaiting.
        action.value = BatteryAction("startWaiting")
        val listener = object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                action.value = BatteryAction("stopWaiting")
                val data = result?.data
                // Success needs both code 0 and non-null data; code 0 with null data still takes
                // the toast path.
                if (result?.code == 0 && data != null) {
                    action.value = BatteryAction(success, data)
                } else {
                    // The server's message is used first; the generic retry text appears only when
                    // there is no result or no message.
                    action.value = BatteryAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                    // Sent after the toast, so the screen gets the message before the fail event.
                    fail?.let { action.value = BatteryAction(it) }
                }
            }

            override fun onFail(e: Exception?) {
                action.value = BatteryAction("stopWaiting")
                // A TokenException gets no toast, so only stopWaiting and the fail action are
                // posted.
                if (e !is TokenException) {
                    action.value = BatteryAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                }
                fail?.let { action.value = BatteryAction(it) }
            }
        }
        val request = EasyHttp.post(lifecycleOwner).api(api)
        // Each response class has its own typed listener that forwards to listener, so all three
        // requests end in the same events.
        when (type) {
            BatteryInfoBean::class.java -> request.request(object : OnHttpListener<BaseResponse<BatteryInfoBean>> {
                override fun onSucceed(result: BaseResponse<BatteryInfoBean>?) = listener.onSucceed(result as BaseResponse<Any>?)
                override fun onFail(e: Exception?) = listener.onFail(e)
            })
            SelfDischargeRateBean::class.java -> request.request(object : OnHttpListener<BaseResponse<SelfDischargeRateBean>> {
                override fun onSucceed(result: BaseResponse<SelfDischargeRateBean>?) = listener.onSucceed(result as BaseResponse<Any>?)
                override fun onFail(e: Exception?) = listener.onFail(e)
            })
            else -> request.request(object : OnHttpListener<BaseResponse<ArrayList<BatteryInfoListBean>>> {
                override fun onSucceed(result: BaseResponse<ArrayList<BatteryInfoListBean>>?) = listener.onSucceed(result as BaseResponse<Any>?)
                override fun onFail(e: Exception?) = listener.onFail(e)
            })
        }
    }

    /** The tag for key figure [index]: 0 today's charge ... 7 deep discharges. */
    fun getBatteryInfoTagNeeded(context: Context, index: Int): DeviceEnterSettingBean = DeviceEnterSettingBean().apply {
        typeCode = index
        bg = R.drawable.shape_white_corner_8
        // Any index above 6 falls to the deep-discharge label, for example 7 or 12.
        typeName = context.getString(when (index) {
            0 -> R.string.电池信息_今日充电
            1 -> R.string.电池信息_今日放电
            2 -> R.string.电池信息_累计充电
            3 -> R.string.电池信息_累计放电
            4 -> R.string.电池信息_额定容量
            5 -> R.string.自放电率
            6 -> R.string.电池信息_循环次数
            else -> R.string.电池信息_深度放电次数
        })
    }
}
