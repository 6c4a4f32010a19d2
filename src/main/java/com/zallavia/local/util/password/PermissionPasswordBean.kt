/*
 * Delivers a permission password to the device, either as an HTTP JSON request to the upgset
 * endpoint or as a pass-through write command whose reply is parsed by AnalysisAddress. The public
 * entry points pick the password and the target register. They then fall through a chain of
 * requestCheckPassword overloads that resolve the device address and the point address. Progress
 * goes to the listener's onInfo, and the outcome goes to onSuccess or onFail through sendSuccess
 * and sendFail; with no listener set, results are dropped.
 */
package com.zallavia.local.util.password

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.http.exception.TokenException
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.bean.AnalysisAddress
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.main.util.PasswordUtils
import timber.log.Timber

class PermissionPasswordBean(var listener: PermissionPasswordListener?) {
    /**
     * Fixed register used by sendPermissionPasswordSilently in place of a configured protocol
     * point.
     */
    private val PRIVILEGE_PASSWORD_ADDRESS = 12100
    /**
     * Reports a failure without sending any request when no privilege-password point is
     * configured. Otherwise it derives the password from the serial number and sends it through
     * the HTTP endpoint.
     */
    fun sendPassword() {
        //权限密码 各协议点位
        val password: PointBean? = ProtocolUtil.getProtocolPointsFromProperty(PointUIType.YK_PRIVILEGE_PASSWORD)
        if (password == null) {
            sendFail(StringUtils.getString(R.string.本地登录_未配置权限密码点位))
            return
        }
        val sn = ProtocolUtil.getSn()
        val permissionPassword = PasswordUtils.createPassword(31, sn).toString()
        requestPassword(password, permissionPassword)
    }

    /**
     * 发送默认权限密码
     */
    fun sendDirectPassword() {
        // Same lookup and password derivation as sendPassword, but delivered as a pass-through
        // write command instead of the HTTP endpoint.
        val password: PointBean? = ProtocolUtil.getProtocolPointsFromProperty(PointUIType.YK_PRIVILEGE_PASSWORD)
        if (password == null) {
            sendFail(StringUtils.getString(R.string.本地登录_未配置权限密码点位))
            return
        }
        val sn = ProtocolUtil.getSn()
        val permissionPassword = PasswordUtils.createPassword(31, sn).toString()
        requestCheckPassword(password, permissionPassword)
    }

    /**
     * 发送指定的权限密码
     */
    fun sendDirectPassword(address:Int,pointBean: PointBean,password: String) {
        requestCheckPassword(address,pointBean, password)
    }

    /**
     * Replaces any listener given to the constructor with one that only logs and calls onComplete
     * after either success or failure, so the caller learns when the attempt ended.
     */
    fun sendPermissionPasswordSilently(password: String,onComplete: () -> Unit) {
        listener = object :PermissionPasswordListener{
            override fun onSuccess() {
                Timber.tag("PermissionPassword").d("透传;下发权限密码:成功")
                onComplete()
            }

            override fun onFail(reason: String?) {
                Timber.tag("PermissionPassword").d("透传;下发权限密码失败:"+reason)
                onComplete()
            }

            override fun onInfo(reason: String?) {
                Timber.tag("PermissionPassword").d("透传;下发权限:"+reason)
            }

        }
        requestCheckPassword(DeviceUtil.getAddress(),PRIVILEGE_PASSWORD_ADDRESS,password)
    }

    private fun requestCheckPassword(password: PointBean,permissionPassword: String) {
        val address = DeviceUtil.getAddress()
        requestCheckPassword(address,password, permissionPassword)
    }
    private fun requestCheckPassword(address:Int,password: PointBean,permissionPassword: String) {
        requestCheckPassword(address,password.getAddress(), permissionPassword)
    }

    /**
     * Throws NumberFormatException if permissionPassword is not a decimal integer. The command is
     * given passwordAddress and passwordAddress + 1, for example 12100 and 12101 on the silent
     * path.
     */
    private fun requestCheckPassword(address:Int,passwordAddress: Int, permissionPassword: String) {
        val data: String? = Instruct.newWriteCmd(
            address,
            passwordAddress,
            passwordAddress + 1,
            permissionPassword.toInt() //写入指定数量的 指定类型（固定16进制）数据
        )
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String>{
            override fun onStart() {
                listener?.onInfo("准备：透传 下发密码:" + data)
            }

            override fun onfinish() {
                listener?.onInfo("结束：透传 下发密码:" + permissionPassword)
            }

            override fun onSuccess(result: String?) {
                listener?.onInfo("收到：透传 下发密码:" + result)
                // The outcome is reported later by CheckPasswordAnalysisListener, which is handed
                // this bean, rather than in this callback.
                AnalysisAddress(
                    null,
                    result,
                    CheckPasswordAnalysisListener(this@PermissionPasswordBean)
                ).startAnalysis()
            }

            override fun onFail(error: String?,e: java.lang.Exception?) {
                // A TokenException ends the attempt without notifying the listener, so onComplete
                // from the silent path is not called in that case.
                if(e is TokenException){
                    return
                }
                sendFail(StringUtils.getString(R.string.权限密码设置失败))
            }

        })
    }

    private fun requestPassword(password: PointBean, permissionPassword: String) {

        val jsonObject = JSONObject()
        val url = API.getUpgset()
        // The device address is sent as two digits; for example, 5 becomes "05".
        val address = String.format("%02d", DeviceUtil.getAddress())
        jsonObject["word"] = address
        jsonObject["addr"] = password.getAddress()
        jsonObject["value"] = permissionPassword.toInt()
        val requestMsg = jsonObject.toJSONString()
        val build = ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(url)
        build.setJson(requestMsg)
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                    listener?.onInfo("准备：接口 下发密码:" + requestMsg)
                }

                override fun onfinish() {
                    listener?.onInfo("结束：接口 下发密码")
                }

                override fun onSuccess(result: String?) {
                    listener?.onInfo("收到：接口 下发密码:"+result+";"+permissionPassword)
                    try {
                        // Only a reply whose status is exactly "ok" counts as success; any other
                        // status, or a reply that fails to parse, reaches the failure below.
                        if ("ok" == JSON.parseObject(result).getString("status")) {
                            sendSuccess()
                            return
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    sendFail(StringUtils.getString(R.string.权限密码设置失败))
                }

                // Unlike the pass-through path, every transport error here is reported to the
                // listener as a failure.
                override fun onFail(error: String?,e: java.lang.Exception?) {
                    listener?.onInfo("下发密码失败:"+permissionPassword)
                    sendFail(StringUtils.getString(R.string.权限密码设置失败))
                }
            }).excuse()
    }
    fun sendFail(failTip: String?) {
        listener?.onFail(failTip)
    }

    fun sendSuccess() {
        listener?.onSuccess()
    }
}
