/*
 * A view model for a local login screen that turns screen actions into EventBus requests to a
 * service, HTTP calls through EasyHttp and Wi-Fi device queries. It reports results back mostly
 * through mAction, a single channel of LocalLoginAction commands told apart by their string name.
 * It also uses the deviceBean, loginSuccess and updateStateError live data. localLoginBean is
 * shared state: requestLogin creates it, dealWifiInfo feeds device info into it, and each of its
 * listener callbacks clears it. The two device checks run in order: checkUpgrade continues to
 * getEncryptionMode, and checkDeviceStatusBeforeLogin continues to localLogin, only when the
 * device reports no upgrade in progress.
 */
package com.zallavia.local.ui.login.module

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.login.action.LocalLoginAction
import com.zallavia.local.ui.login.bean.BaseLoginResponseBean
import com.zallavia.local.ui.login.bean.LocalLoginBean
import com.zallavia.local.ui.login.listener.LocalLoginListener
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.DeviceListener
import com.zallavia.local.util.wifi.listener.WifiDeviceListener

import java.util.Locale

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class LocalLoginVm : BaseVM() {

    /**
     * Observers pick the reaction from the first argument, such as "startWaiting", "stopWaiting",
     * "showToast" or a request name; the optional second argument carries a message or a response
     * bean.
     */
    val mAction = BaseLiveData<LocalLoginAction>()
    /**
     * Set to true once a device_info event carries a DeviceBean; nothing here resets it to false.
     */
    var hasGetData: Boolean = false
    /**
     * Non-null only from requestLogin until one of its listener callbacks runs, so device info
     * reaches a login only while that login is pending.
     */
    var localLoginBean: LocalLoginBean? = null
    val deviceBean = BaseLiveData<DeviceBean>()
    val loginSuccess = BaseLiveData<Role>()
    val updateStateError = BaseLiveData<Role>()

    private fun dismissDialog() {
        mAction.value = LocalLoginAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String?) {
        mAction.value = LocalLoginAction("showWaitingDialog", message)
    }

    private fun showTipDialog(message: String?) {
        mAction.value = LocalLoginAction("showTipDialog", message)
    }

    /**
     * A null keyEvent array does nothing; "wifi_change" and any other type are accepted but
     * ignored.
     */
    fun dealWifiInfo(event: LocalEventBean) {//处理WIFI信息
        event.keyEvent?.forEach {
            when (it.type) {
                "device_info" -> {
                    if (it.data is DeviceBean) {
                        hasGetData = true
                        // The safe call skips this step when no login is pending, but hasGetData
                        // is still set.
                        localLoginBean?.setDeviceInfo(it.data)
                    }
                    // Assigned even when data is not a DeviceBean, in which case the as? cast
                    // makes observers receive null.
                    deviceBean.value = it.data as? DeviceBean
                }

                "wifi_change" -> {
                }

                else -> {

                }
            }
        }
    }

    /**
     * The request goes inside an outer ServiceEventBean tagged with ModelUtil.getModel(). The
     * waiting dialog opened here is not dismissed by this method.
     */
    fun requestIsUpdate(showDialog: Boolean) {//设置是否在升级的状态
        if (showDialog) {
            showDialog(null)
        }
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean("update_info")
                )
            )
        )
    }

    /**
     * Uses the same model-tagged wrapper as requestIsUpdate, only with the "analytic_interna"
     * request.
     */
    fun requestAnalyticInterna() {
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean("analytic_interna")
                )
            )
        )
    }


    /**
     * The settings page is opened from whatever activity is currently on top, so requestCode comes
     * back to that activity's result handler.
     */
    fun openSettingGps(requestCode: Int) {//打开打开GPS页
        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    fun openSettingWifi(requestCode: Int) {//打开打开Wifi页
        LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    /**
     * Asks the service for "device_info", the same type name that dealWifiInfo handles when events
     * arrive.
     */
    fun refreshDeviceInfo() {
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean("device_info")
                )
            )
        )
    }

    private fun addPollQueue() {
        /*####开始添加轮询team的需要获取的点位数据#####*/
        val blockPointList: List<BlockPointBean> = ProtocolUtil.getProtocolBlockPointAll()
        // With an empty protocol block-point list, no poll_queue event is posted at all.
        if (blockPointList.isNotEmpty()) {
            val serviceEventBean = ServiceEventBean("poll_queue")
            serviceEventBean.data = blockPointList

            EventBus.getDefault().post(
                ServiceEventBean(
                    ModelUtil.getModel(), arrayOf(
                        serviceEventBean
                    )
                )
            )
        }
    }

    /**
     * Calling this again replaces any pending localLoginBean, so only the newest login's listener
     * can still clear the field.
     */
    fun requestLogin(type: Role, password: String? = null,deviceSn :String? = null) {
        showDialog(null)
        // Each of the three outcomes dismisses the waiting dialog and sets localLoginBean to null,
        // so later device_info events are not passed to a finished login.
        localLoginBean = LocalLoginBean(type, password, object : LocalLoginListener {
            override fun loginSuccess(role: Role) {
                dismissDialog()
                loginSuccess.value = role
                localLoginBean = null
            }

            override fun updateStateErrorTip(role: Role) {
                dismissDialog()
                updateStateError.value = role
                localLoginBean = null
            }

            override fun loginFail(role: Role, errorTip: String?) {
                dismissDialog()
                localLoginBean = null
                // 延迟弹出提示框
                ThreadUtils.runOnUiThreadDelayed({ showTipDialog(errorTip) }, 300)
            }
        }).also { bean -> bean.deviceSn = deviceSn }
        localLoginBean?.requestLocalLogin()
    }

    fun isSetPassword(lifecycleOwner: LifecycleOwner, context: Context) {
        mAction.value = LocalLoginAction("startWaiting")
        // A null result is reported as the same retry toast as a failure; the bean itself reaches
        // observers under "isSetPassword".
        EasyHttp.post(lifecycleOwner).api(IsSetPasswordApi()).request(object : OnHttpListener<BaseLoginResponseBean> {
            override fun onSucceed(result: BaseLoginResponseBean?) {
                if (result != null) {
                    mAction.value = LocalLoginAction("isSetPassword", result)
                } else {
                    mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
                // "stopWaiting" is sent after either branch, so it always follows the result or
                // toast command.
                mAction.value = LocalLoginAction("stopWaiting")
            }

            override fun onFail(e: Exception?) {
                mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                mAction.value = LocalLoginAction("stopWaiting")
            }
        })

    }

    /**
     * Both passwords travel as MD5 hex strings made lowercase, 32 characters each. When phoneId is
     * false, api.phoneid is left at whatever SetPasswordApi sets by default.
     */
    fun setPassword(lifecycleOwner: LifecycleOwner, context: Context, oldPassword: String, newPassword: String, phoneId: Boolean = true) {
        mAction.value = LocalLoginAction("startWaiting")
        val request = EasyHttp.post(lifecycleOwner)
        val api = SetPasswordApi()
        if (phoneId) {
            // The device id is hashed the same way as the passwords, so the server sees only its
            // lowercase MD5.
            api.phoneid = EncryptUtils.encryptMD5ToString(DeviceUtils.getUniqueDeviceId()).lowercase(Locale.getDefault())
        }
        api.password = EncryptUtils.encryptMD5ToString(oldPassword).lowercase(Locale.getDefault())
        api.newpassword = EncryptUtils.encryptMD5ToString(newPassword).lowercase(Locale.getDefault())
        request.api(api).request(
            object : OnHttpListener<BaseLoginResponseBean> {

                override fun onSucceed(result: BaseLoginResponseBean?) {
                    if (result != null) {
                        mAction.value = LocalLoginAction("setPassword", result)
                    } else {
                        mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                    mAction.value = LocalLoginAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    mAction.value = LocalLoginAction("stopWaiting")
                }

            }
        )
    }

    // 登录前先检测设备是否处于升级状态
    fun checkDeviceStatusBeforeLogin(lifecycleOwner: LifecycleOwner, context: Context, user: String, password: String,
                                     role: Role) {
        // The dialog is dismissed only in getDevice; the offline and Wi-Fi change callbacks leave
        // it as it is.
        showDialog(null)
        WifiDeviceUtil.requestDeviceUpdate(object : DeviceListener {
            override fun getDevice(bean: DeviceBean?) {
                dismissDialog()
                Timber.tag("Test").d("设备信息: ${bean?.sn};;;状态：${bean?.isUpdate}")
                // Only an explicit true blocks the login; a null bean or a null or false isUpdate
                // goes on to localLogin.
                if (bean?.isUpdate == true) {
                    showTipDialog(StringUtils.getString(R.string.本地登录_设备正在升级中))
                } else {
                    localLogin(lifecycleOwner, context, user, password, role)
                }
            }

            override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) {

            }

            override fun changeWifi() {
            }
        })

    }

    /**
     * The user name, password and device id are all sent as lowercase MD5 hex. The outcome is
     * handled by LocalLoginHttpListener, which is given the role, this view model and the context.
     */
    private fun localLogin(lifecycleOwner: LifecycleOwner, context: Context, user: String, password: String, role: Role) {
        mAction.value = LocalLoginAction("startWaiting")
        val request = EasyHttp.post(lifecycleOwner)
        val api = LocalLoginApi()
        api.phoneid = EncryptUtils.encryptMD5ToString(DeviceUtils.getUniqueDeviceId()).lowercase(Locale.getDefault())
        api.username = EncryptUtils.encryptMD5ToString(user).lowercase(Locale.getDefault())
        api.password = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault())
        request.api(api).request(
            LocalLoginHttpListener(role, this@LocalLoginVm, context)
        )
    }

    fun cleanPassword(lifecycleOwner: LifecycleOwner, context: Context) {
        mAction.value = LocalLoginAction("startWaiting")
        // Follows the same pattern as isSetPassword, reporting a non-null result under
        // "cleanPassword".
        EasyHttp.post(lifecycleOwner).api(CleanPasswordApi()).request(object : OnHttpListener<BaseLoginResponseBean> {
            override fun onSucceed(result: BaseLoginResponseBean?) {
                if (result != null) {
                    mAction.value = LocalLoginAction("cleanPassword", result)
                } else {
                    mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
                mAction.value = LocalLoginAction("stopWaiting")
            }

            override fun onFail(e: Exception?) {
                mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                mAction.value = LocalLoginAction("stopWaiting")
            }

        }
        )
    }

    fun checkphoneid(lifecycleOwner: LifecycleOwner, context: Context) {
        mAction.value = LocalLoginAction("startWaiting")
        val request = EasyHttp.post(lifecycleOwner)
        val api = CheckphoneidApi()
        // Only the hashed device id is sent; a non-null reply reaches observers as "checkPhoneid".
        api.phoneid = EncryptUtils.encryptMD5ToString(DeviceUtils.getUniqueDeviceId()).lowercase(Locale.getDefault())
        request.api(api).request(
            object : OnHttpListener<BaseLoginResponseBean> {
                override fun onSucceed(result: BaseLoginResponseBean?) {
                    if (result != null) {
                        mAction.value = LocalLoginAction("checkPhoneid", result)
                    } else {
                        mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                    mAction.value = LocalLoginAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    mAction.value = LocalLoginAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    mAction.value = LocalLoginAction("stopWaiting")
                }
            }
        )
    }

    //是否加密设备
    fun getEncryptionMode() {
        // No "startWaiting" is sent here; when called from checkUpgrade, the waiting state that
        // method started is ended in both callbacks below.
        Log.d("Test", "开始请求是否加密设备: ")
        WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {
            override fun getDevice(deviceBean: DeviceBean) {
                Log.d("Test", "是否加密设备: 成功")
                // An empty sn keeps whatever device was stored before in DeviceUtil.deviceBean.
                if (!TextUtils.isEmpty(deviceBean.sn)) {
                    DeviceUtil.deviceBean = deviceBean
                }
                // The KC541 check uses the freshly received deviceBean even when its sn was empty
                // and it was not stored.
                if (DeviceUtil.isKC541Device(deviceBean)) { // 进入KC541登录方式
                    mAction.value = LocalLoginAction("enterkc541login")
                    mAction.value = LocalLoginAction("stopWaiting")
                } else {
                    mAction.value = LocalLoginAction("checkEncryption")
                    mAction.value = LocalLoginAction("stopWaiting")
                }
            }

            override fun onFail(error: String?, e: Exception?) {
                Log.d("Test", "是否加密设备 失败: $error")
                mAction.value = LocalLoginAction("stopWaiting")
                // The failure toast is shown directly through ToastUtils instead of a "showToast"
                // command on mAction.
                ToastUtils.show(R.string.网络提示_请稍后重试)
            }
        })
    }

    // 检查设备是否处于升级中
    fun checkUpgrade() {
        Log.d("Test", "请求升级中: ")
        mAction.value = LocalLoginAction("startWaiting")
        // When the device is upgrading, this method ends the waiting state itself. Otherwise it
        // hands off to getEncryptionMode, whose callbacks send the matching "stopWaiting".
        WifiDeviceUtil.requestDeviceUpdate(object : DeviceListener {
            override fun getDevice(bean: DeviceBean?) {
                Log.d("Test", "设备信息: ${bean?.sn};;;状态：${bean?.isUpdate}")
                // A null bean or a null isUpdate counts as not upgrading and continues to the
                // encryption check.
                if (bean?.isUpdate == true) {
                    mAction.value = LocalLoginAction("stopWaiting")
                    ToastUtils.show(R.string.本地登录_设备正在升级中)
                } else {
                    // 获取是否是加密设备
                    getEncryptionMode()
                }
            }

            override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) {

            }

            override fun changeWifi() {

            }
        })
    }

}
