/*
 * Checks a local login attempt for the role given at construction and reports each failure to the
 * listener with a message string. requestLocalLogin rejects the attempt while the device is
 * upgrading, then applies that role's password rule and, if it passes, posts an "update_info"
 * service event on EventBus. setDeviceInfo finishes the flow from a DeviceBean: it fails while an
 * upgrade is in progress, gives a tip on an upgrade error, and otherwise calls loginSuccess.
 * deviceSn must be set before requestLocalLogin for the manufacturer role, since the expected
 * password is derived from it.
 */
package com.zallavia.local.ui.login.bean

import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.login.listener.LocalLoginListener
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.main.util.PasswordUtils
import org.greenrobot.eventbus.EventBus

class LocalLoginBean(
    val role: Role,
    val password: String?,
    val listener: LocalLoginListener?
) {
    /**
     * Used only by the manufacturer check; stays null unless the caller assigns it.
     */
    var deviceSn: String? = null
    fun requestLocalLogin() {
        val deviceBean: DeviceBean? = DeviceUtil.deviceBean
        // A missing DeviceBean counts as not upgrading.
        if (deviceBean?.isUpdate ?: false) {
            //设备正在升级中
            listener?.loginFail(role, StringUtils.getString(R.string.本地登录_设备正在升级中))
            return
        }
        when (role) {
            Role.USERROLE -> {
                // An empty password lets the user role through with no SN check.
                if (!TextUtils.isEmpty(password)) {
                    if (!checkSnCode(password!!)) {
                        listener?.loginFail(role, StringUtils.getString(R.string.本地登录_采集器SN错误))
                        return
                    }
                }
            }

            Role.ENGINEERROLE -> {
                if (TextUtils.isEmpty(password)) {
                    listener?.loginFail(role, StringUtils.getString(R.string.密码不能为空))
                    return
                }
                if ("222" != password) {
                    listener?.loginFail(role, StringUtils.getString(R.string.本地登录_密码错误))
                    return
                }
            }

            Role.MANUFACTURERROLE -> {
                if (TextUtils.isEmpty(password)) {
                    listener?.loginFail(role, StringUtils.getString(R.string.密码不能为空))
                    return
                }
                // The expected manufacturer password is a number computed from deviceSn, and the
                // input must equal its decimal text; a result of 1234 matches only "1234".
                val pass: Int = PasswordUtils.createPassword(31, deviceSn)
                if (pass.toString() != password) {
                    listener?.loginFail(role, StringUtils.getString(R.string.本地登录_密码错误))
                    return
                }
            }
        }
        requestIsUpdate()
    }


    fun setDeviceInfo(deviceBean: DeviceBean) {
        if (deviceBean.isUpdate) {
            //设备正在升级中
            listener?.loginFail(role, StringUtils.getString(R.string.本地登录_设备正在升级中))
            return
        }
        // Status -1 goes to updateStateErrorTip instead of loginFail.
        if (deviceBean.status == -1) {
            //升级异常
            listener?.updateStateErrorTip(role)
            return
        }
        if (role == Role.USERROLE) {
            // For the user role, a non-empty password is the scanned SN and is kept in
            // DeviceUtil.scanSn.
            if (!TextUtils.isEmpty(password)) {
                //扫码登录
                DeviceUtil.scanSn = password
            }
        }
        listener?.loginSuccess(role)
    }


    private fun requestIsUpdate() {
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("update_info")))
    }


    fun checkSnCode(sn: String): Boolean {
        if (sn.isEmpty()) {
            return false
        }
        var text_jdqsn: String? = null
        if (sn.contains("KEY:")) {
            if (sn.split("KEY:").size == 2) {
                text_jdqsn = sn.split("KEY:")[0].trim()
            }
        }

        var text_scqsn = if (sn.contains("SN:")) {
            if (sn.split("SN:").size == 2) {
                sn.split("SN:")[1].trim().replace(" ", "")
            } else {
                sn
            }
        } else {
            sn
        }
        val deviceBean = DeviceUtil.deviceBean
        Log.d("Test", "扫描结果: $sn;正确：${deviceBean?.sn}")
        // The whole scanned text, untrimmed, is compared with the stored device SN, so a null
        // DeviceBean always gives false.
        return sn == DeviceUtil.deviceBean?.sn
    }
}
