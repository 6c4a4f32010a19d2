/*
 * Drives the remote parameter screen over HTTP. Each public call builds one API request, and every
 * outcome, toasts and the wait indicator included, goes out as a DeviceRemoteAction on the single
 * action live data that the screen observes. Loading tabs and saving points both close the wait
 * indicator with stopWaiting before sending their result, and only saving opens it. Lock and
 * unlock discard their responses, and unlock is bound to the application lifecycle rather than the
 * screen's. The password check reuses the login request, and i18nPrevention only reworks tabs that
 * are already loaded.
 */
package com.zallavia.main.ui.device.control

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.common.bean.LocalModel
import com.zallavia.main.ui.device.CheckDeviceControllingApi
import com.zallavia.main.ui.device.GetDeviceSettingInfoEmployeeApi
import com.zallavia.main.ui.device.GetDeviceSettingInfoUserApi
import com.zallavia.main.ui.device.LockDeviceApi
import com.zallavia.main.ui.device.SaveSingleYKConfigApi
import com.zallavia.main.ui.device.UnLockDeviceApi
import com.zallavia.main.ui.device.bean.CommonListEntity
import com.zallavia.main.ui.login.bean.LoginApi
import com.zallavia.main.util.LanUtils

/**
 * Remote parameter setting: loads the setting tabs, checks the user's password, takes and
 * releases the device's control lock and writes single points or point blocks.
 */
class DeviceRemoteVm : BaseVM() {

    /**
     * Every request reports through this one live data, assigning several values one after another
     * in the order written (for example stopWaiting, then showToast, then a FAIL action), so the
     * observer must handle each action name on its own.
     */
    val action = BaseLiveData<DeviceRemoteAction>()
    /**
     * Matches one character in the range U+4E00 to U+9FA5, so contains() is true when a remark
     * holds at least one such character.
     */
    private val chinese = Regex("[\u4e00-\u9fa5]")

    fun getSettingInfo(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, isRefresh: Boolean = false) =
        loadSettings(lifecycleOwner, context, GetDeviceSettingInfoUserApi().apply { this.deviceId = deviceId }, isRefresh)

    fun getSettingInfoForEmployee(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, isRefresh: Boolean = false) =
        loadSettings(lifecycleOwner, context, GetDeviceSettingInfoEmployeeApi().apply { this.deviceId = deviceId }, isRefresh)

    /**
     * Users and employees differ only in the API passed in. isRefresh only picks which success
     * action name is sent, and failures send the same FAIL action either way.
     */
    private fun loadSettings(lifecycleOwner: LifecycleOwner, context: Context, api: IRequestApi, isRefresh: Boolean) {
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<ListResponse<CommonListEntity>> {
            override fun onSucceed(result: ListResponse<CommonListEntity>?) {
                // stopWaiting comes first in both branches, so the wait indicator closes whether
                // the server accepts or rejects the request.
                action.value = DeviceRemoteAction("stopWaiting")
                if (result?.code == 0) {
                    // A null data list becomes an empty ArrayList, so the screen always receives a
                    // list it can cast.
                    action.value = DeviceRemoteAction(
                        if (isRefresh) "ACTION_GET_REMOTE_DATA_REFRESH_SUCCESS" else "ACTION_GET_REMOTE_DATA_SUCCESS",
                        ArrayList(result.data ?: emptyList()))
                } else {
                    // A null server message falls back to the generic retry text inside toast.
                    toast(context, result?.message)
                    action.value = DeviceRemoteAction("ACTION_GET_REMOTE_DATA_FAIL")
                }
            }

            override fun onFail(e: Exception?) {
                action.value = DeviceRemoteAction("stopWaiting")
                // A TokenException gets no toast, while any other failure shows the generic retry
                // text; the FAIL action is sent in both cases.
                if (e !is TokenException) toast(context, null)
                action.value = DeviceRemoteAction("ACTION_GET_REMOTE_DATA_FAIL")
            }
        })
    }

    /** Outside Chinese, remarks written in Chinese are dropped so the item name shows instead. */
    fun i18nPrevention(list: ArrayList<CommonListEntity>) {
        // Returns without changes when LanUtils.isChina() is true. Otherwise remarks are replaced
        // in place: a remark holding a single such character becomes the item's property string.
        if (LanUtils.isChina()) return
        list.forEach { tab ->
            tab.mutiYKData.forEach { if (it.remark?.contains(chinese) == true) it.remark = it.property }
        }
    }

    /** The password is checked by signing in again with the saved account. */
    fun checkUserPassword(lifecycleOwner: LifecycleOwner, context: Context, password: String) {
        // A missing saved account is sent as an empty username. Only a code of 0 posts a success
        // action, and a rejection or a failure only produces a toast, so the screen gets no event
        // to unblock on.
        val api = LoginApi().setUsername(LocalModel.getAccount() ?: "").setPassword(password)
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result?.code == 0) {
                    action.value = DeviceRemoteAction("ACTION_CHECK_PASSWORD_SUCCESS")
                } else {
                    toast(context, result?.message)
                }
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    /** Posts the SNs of the given devices that someone else is setting right now. */
    fun checkDeviceControlling(lifecycleOwner: LifecycleOwner, context: Context, deviceIds: String) {
        EasyHttp.post(lifecycleOwner).api(CheckDeviceControllingApi().apply { this.deviceIds = deviceIds })
            .request(object : OnHttpListener<ListResponse<String>> {
                override fun onSucceed(result: ListResponse<String>?) {
                    if (result?.code == 0) {
                        // The payload is a copied list of SNs, and an empty list means none of the
                        // devices is being set by someone else.
                        action.value = DeviceRemoteAction("ACTION_CHECK_CONTROLLING_SUCCESS", ArrayList(result.data ?: emptyList()))
                    } else {
                        toast(context, result?.message)
                        action.value = DeviceRemoteAction("ACTION_CHECK_CONTROLLING_FAIL")
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e !is TokenException) toast(context, null)
                    action.value = DeviceRemoteAction("ACTION_CHECK_CONTROLLING_FAIL")
                }
            })
    }

    /**
     * The lock result is not reported: quiet() ignores both success and failure, and context is
     * unused.
     */
    fun lockDevice(lifecycleOwner: LifecycleOwner, context: Context, deviceIds: String) =
        EasyHttp.post(lifecycleOwner).api(LockDeviceApi().apply { this.deviceIds = deviceIds }).request(quiet())

    /** Sent as the screen closes (its onDestroy), so the request is not tied to that screen. */
    fun unlockDevice(lifecycleOwner: LifecycleOwner, context: Context, deviceIds: String) =
        EasyHttp.post(ApplicationLifecycle.getInstance()).api(UnLockDeviceApi().apply { this.deviceIds = deviceIds }).request(quiet())

    /**
     * Listener used by lock and unlock that ignores both outcomes.
     */
    private fun quiet() = object : OnHttpListener<BaseResponse<Any>> {
        override fun onSucceed(result: BaseResponse<Any>?) {}
        override fun onFail(e: Exception?) {}
    }

    /**
     * Single points and blocks go through the same savePoint request; only the shape of value
     * differs.
     */
    fun saveSinglePoint(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, property: String?, value: String?, remark: String?, isShutdown: Boolean) =
        savePoint(lifecycleOwner, context, deviceId, property, value, remark, isShutdown)

    /** value is a JSON object of the block's point properties and their values. */
    fun saveBlockPoint(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, property: String?, value: String?, remark: String?, isShutdown: Boolean) =
        savePoint(lifecycleOwner, context, deviceId, property, value, remark, isShutdown)

    private fun savePoint(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long, property: String?, value: String?, remark: String?, isShutdown: Boolean) {
        // Opens the wait indicator before the request; both callbacks send stopWaiting.
        action.value = DeviceRemoteAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(SaveSingleYKConfigApi().apply {
            this.deviceId = deviceId
            this.property = property
            this.setValue = value
            this.remark = remark
        }).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                action.value = DeviceRemoteAction("stopWaiting")
                if (result?.code == 0) {
                    // The isShutdown flag rides along, so the screen can tell the user that the
                    // device must be off for the value to take effect.
                    action.value = DeviceRemoteAction("ACTION_SET_POINT_SUCCESS", isShutdown)
                } else {
                    toast(context, result?.message)
                }
            }

            // A failed save sends no failure action, only stopWaiting and possibly a toast.
            override fun onFail(e: Exception?) {
                action.value = DeviceRemoteAction("stopWaiting")
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    private fun toast(context: Context, message: String?) {
        // With a null message, the generic retry string resource is shown.
        action.value = DeviceRemoteAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
    }
}
