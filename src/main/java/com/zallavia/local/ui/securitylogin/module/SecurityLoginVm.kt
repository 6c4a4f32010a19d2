/*
 * Drives the security login screen. It checks the entered credentials, authenticates with the
 * selected local device, then resolves and loads that device's protocol before prompting for the
 * next step. Every UI effect is sent as a SelectModeAction on mAction, so the page observes one
 * stream for dialogs, toasts and prompts. The device passed to setDeviceItem is the shared state
 * that each request reads, and the address and transport flag are derived from it the same way
 * every time. A successful login starts session keep-alive and alarm polling, then checkProtocol
 * reads a missing device type with retries, and parseProtocol stores the protocol and picks either
 * the initial-password dialog or the security notice.
 */
package com.zallavia.local.ui.securitylogin.module

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.other.RouteMrg
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.analysis.bean.AnalysisDeviceType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.password.SendPermissionPassword
import com.zallavia.local.util.protocol.ParseProtocolBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.bean.PointErrorCode
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityAlarmPollingUtil
import com.zallavia.local.util.security.SecurityLoginUtil
import com.zallavia.local.util.security.SecurityResetPasswordUtil
import com.zallavia.local.util.security.SecuritySessionUtil
import com.zallavia.local.util.security.SecurityUserInfoUtil
import timber.log.Timber

/**
 * object: 安全登录页面逻辑处理
 **/
class SecurityLoginVm : BaseVM() {
    /**
     * Event channel that the page observes. Each private show or dismiss helper writes a named
     * action here, with an optional payload.
     */
    val mAction = BaseLiveData<SelectModeAction>()
    
    /**
     * Device chosen before login. When it is null, requestLogin and the reset and change requests
     * show a toast and stop. Its addr and comm_type decide the target address and transport for
     * every command.
     */
    private var deviceItem: LocalDeviceBean.LocalDeviceItem? = null
    
    /**
     * 获取设备
     */
    fun getDeviceItem(): LocalDeviceBean.LocalDeviceItem? = deviceItem
    
    /**
     * 设置设备
     */
    fun setDeviceItem(deviceItem: LocalDeviceBean.LocalDeviceItem?) {
        this.deviceItem = deviceItem
    }
    
    /**
     * 关闭等待dialog
     */
    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }
    
    /**
     * 显示等待dialog
     */
    private fun showDialog(message: String) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }
    
    /**
     * 显示Toast
     */
    private fun showToast(message: String) {
        mAction.value = SelectModeAction("showToast", message)
    }
    
    /**
     * 显示协议提示弹窗
     */
    private fun showProtocolTipDialog(message: Int?) {
        // The payload is an error code: either PointErrorCode.TYPE_NO_PROTOCOL or the code
        // reported by the protocol parser.
        mAction.value = SelectModeAction("showProtocolTipDialog", message)
    }
    
    /**
     * 显示修改初始密码弹窗
     */
    private fun showChangeInitialPasswordDialog(oldPassword: String) {
        // The payload is the login password, which the dialog later hands back as oldPassword to
        // requestChangeInitialPassword.
        mAction.value = SelectModeAction("showChangeInitialPasswordDialog", oldPassword)
    }
    
    /**
     * 显示安全使用及提醒弹窗
     */
    private fun showSecurityNotice() {
        mAction.value = SelectModeAction("showSecurityNoticeDialog")
    }
    
    /**
     * 请求登录
     */
    fun requestLogin(username: String, password: String) {
        if (TextUtils.isEmpty(username)) {
            showToast(StringUtils.getString(R.string.请输入账号))
            return
        }
        if (TextUtils.isEmpty(password)) {
            showToast(StringUtils.getString(R.string.请输入密码))
            return
        }
        val localDeviceItem = deviceItem
        if (localDeviceItem == null) {
            showToast(StringUtils.getString(R.string.未发现设备))
            return
        }
        
        // A missing or non-numeric address falls back to 1. For example, addr "12" gives 12, while
        // null or "A1" gives 1.
        val addr = localDeviceItem.addr?.toIntOrNull() ?: 1
        // TCP is chosen only when comm_type parses to 1. Any other value sends with isTcp false.
        val isTcp = NumberUtil.parseInt(localDeviceItem.comm_type) == 1
        
        Timber.tag("SecurityLogin").d("用户登录：deviceAddr=$addr, isTcp=$isTcp, username=$username")
        
        // The waiting dialog stays open across authentication and protocol loading. It is closed
        // by the failure branch below or by the protocol steps that follow.
        showDialog(StringUtils.getString(R.string.登录中))
        // Only the username is trimmed; the password is sent as typed. The same trimmed username
        // is recorded in SecurityAccountState on success.
        SecurityLoginUtil.login(addr, isTcp, username.trim(), password) { success, msg ->
            if (success) {
                Timber.tag("SecurityLogin").d("登录认证成功，开始协议解析")
                // 记录账号状态
                SecurityAccountState.onLoginSuccess(username.trim(), password)
                // 启动会话保活
                SecuritySessionUtil.start(addr, isTcp)
                // 启动告警轮询
                SecurityAlarmPollingUtil.start(addr, isTcp)
                // Runs only after session and polling have started. It receives the untrimmed
                // password so that a later initial-password prompt can carry it as the old
                // password.
                checkProtocol(localDeviceItem, password)
            } else {
                dismissDialog()
                showToast(msg ?: StringUtils.getString(R.string.登录失败))
            }
        }
    }
    
    /**
     * 检查协议
     */
    private fun checkProtocol(localDeviceItem: LocalDeviceBean.LocalDeviceItem, password: String) {
        // A known device type skips the device read. Otherwise the type is fetched and written
        // back onto the item, so later calls reuse it.
        if (!TextUtils.isEmpty(localDeviceItem.deviceType)) {
            parseProtocol(localDeviceItem, password)
        } else {
            // Starts the retry chain at count 0.
            requestDeviceType(localDeviceItem, 0) { type ->
                if (TextUtils.isEmpty(type)) {
                    Timber.tag("Protocol").d("设备类型获取失败，无法匹配协议")
                    dismissDialog()
                    // An empty type, even after all retries, ends the flow with the no-protocol
                    // tip.
                    showProtocolTipDialog(PointErrorCode.TYPE_NO_PROTOCOL)
                } else {
                    // The type and its display name are stored on the shared item before parsing,
                    // because parseProtocol works from that item.
                    localDeviceItem.deviceType = type
                    localDeviceItem.deviceTypeDesc = ProtocolUtil.getDeviceTypeName(type)
                    parseProtocol(localDeviceItem, password)
                }
            }
        }
    }
    
    /**
     * 解析协议
     */
    private fun parseProtocol(localDeviceItem: LocalDeviceBean.LocalDeviceItem, password: String) {
        // The parser reports through this listener, and both branches close the waiting dialog
        // first.
        ParseProtocolBean().parseProtocol(localDeviceItem, itemListener = object : CheckProtocolListener {
            override fun onSuccess(contentBean: ProtocolContentBean) {
                dismissDialog()
                // 设置当前设备
                DeviceUtil.inverterDevice = localDeviceItem
                // 保存协议内容
                ProtocolUtil.saveProtocolInfo(contentBean)
                contentBean.let { content ->
                    val protocolBlockPointAll = ProtocolUtil.getProtocolBlockPointAll()
                    // The poll queue and the permission password only start when the protocol has
                    // block points. With an empty list, neither runs, but the main protocol
                    // content is still set below.
                    if (protocolBlockPointAll.isNotEmpty()) {
                        CollectDataUtil.addPollQueueData(protocolBlockPointAll.toMutableList())
                        // 开始发送权限密码
                        SendPermissionPassword.startSendPermissionPassword()
                    }
                    SubDeviceUtil.mainProtocolContent = content
                }
                // 协议解析完成后，按是否初始密码决定下一步
                if (SecurityAccountState.isInitialPassword) {
                    Timber.tag("SecurityLogin").d("检测到初始密码，弹出修改初始密码弹窗")
                    // The password from login becomes the old password for the change request.
                    showChangeInitialPasswordDialog(password)
                } else {
                    showSecurityNotice()
                }
            }
            
            // The parser's error code goes straight to the tip dialog; the error text and
            // exception are not shown.
            override fun onFail(errorcode: Int, error: String?, e: Exception?) {
                dismissDialog()
                // 协议解析失败也弹出提示
                showProtocolTipDialog(errorcode)
            }
        })
    }
    
    /**
     * 请求设备类型
     */
    private fun requestDeviceType(
        localDeviceItem: LocalDeviceBean.LocalDeviceItem,
        errorCount: Int,
        callback: (String?) -> Unit
    ) {
        // Uses the same address and transport derivation as requestLogin.
        val addr = localDeviceItem.addr?.toIntOrNull() ?: 1
        val isTcp = NumberUtil.parseInt(localDeviceItem.comm_type) == 1
        val cmd = Instruct.newReadCmd(addr, 4, 4850, 3, isTcp) // 设备类型地址是4850
        HttpThroughUtil.requestData(cmd, addr, isTcp, object : SimpleCallback<String> {
            override fun onStart() {}
            
            override fun onSuccess(t: String?) {
                AnalysisDeviceType(cmd, t, object : AnalysisListener {
                    override fun getResult(analysisResult: AnalysisResultBean?) {
                        // The result counts only if data is a non-empty String. Any other type
                        // casts to null and is treated like an empty read.
                        val type = analysisResult?.data as? String
                        if (!TextUtils.isEmpty(type)) {
                            callback(type)
                        } else {
                            // Counts 0 through 3 retry, so at most five reads happen. If the read
                            // at count 4 is still empty, 4 <= 3 fails and the callback receives
                            // null.
                            if (errorCount <= 3) {
                                requestDeviceType(localDeviceItem, errorCount + 1, callback)
                            } else {
                                callback(null)
                            }
                        }
                    }
                }, isTcp).startAnalysis()
            }
            
            override fun onfinish() {}
            
            override fun onFail(msg: String?, e: Exception?) {
                // A TokenException stops the chain here: neither a retry nor the callback runs.
                if (e is TokenException) {
                    return
                }
                // Transport failures share the same retry budget as empty parses.
                if (errorCount <= 3) {
                    requestDeviceType(localDeviceItem, errorCount + 1, callback)
                } else {
                    callback(null)
                }
            }
        })
    }
    
    /**
     * 跳转首页
     */
    fun jumpLocalMain() {
        // LoginUtil.loginSuccess runs before either main page route is taken.
        LoginUtil.loginSuccess()
        if (DeviceUtil.isKC541Device()) {
            RouteMrg.toLocalMainKC541()
        } else {
            RouteMrg.toLocalMain()
        }
    }
    
    /**
     * 请求重置管理员时获取填写时的标识符
     */
    fun requestResetSerial(callback: (String?) -> Unit) {
        // The reset requests need only a selected device; no login state is checked here.
        val localDeviceItem = deviceItem
        if (localDeviceItem == null) {
            showToast(StringUtils.getString(R.string.未发现设备))
            // The callback still fires, with null, so the caller's flow gets an answer even
            // without a device.
            callback(null)
            return
        }
        val addr = localDeviceItem.addr?.toIntOrNull() ?: 1
        val isTcp = NumberUtil.parseInt(localDeviceItem.comm_type) == 1
        Timber.tag("SecurityResetPwd").d("读取管理员重置标识符：deviceAddr=$addr, isTcp=$isTcp")
        showDialog(StringUtils.getString(R.string.重置中))
        // The dialog closes before the serial is forwarded, and the serial may be null.
        SecurityResetPasswordUtil.requestResetSerial(addr, isTcp) { resetSerial ->
            dismissDialog()
            callback(resetSerial)
        }
    }
    
    /**
     * 下发管理员重置密码指令
     */
    fun requestResetPassword(context: Context, code: String, callback: (Boolean, String?) -> Unit) {
        val localDeviceItem = deviceItem
        if (localDeviceItem == null) {
            showToast(StringUtils.getString(R.string.未发现设备))
            callback(false, null)
            return
        }
        val addr = localDeviceItem.addr?.toIntOrNull() ?: 1
        val isTcp = NumberUtil.parseInt(localDeviceItem.comm_type) == 1
        Timber.tag("SecurityResetPwd").d("下发管理员重置密码：deviceAddr=$addr, isTcp=$isTcp")
        showDialog(StringUtils.getString(R.string.重置中))
        // The context is passed through unchanged. After the dialog closes, ok and msg are
        // forwarded as received.
        SecurityResetPasswordUtil.requestResetPassword(context, addr, isTcp, code) { ok, msg ->
            dismissDialog()
            callback(ok, msg)
        }
    }
    
    /**
     * 下发修改初始密码指令
     */
    fun requestChangeInitialPassword(oldPassword: String, newPassword: String, callback: (Boolean, String?) -> Unit) {
        val localDeviceItem = deviceItem
        if (localDeviceItem == null) {
            showToast(StringUtils.getString(R.string.未发现设备))
            callback(false, null)
            return
        }
        // The user id comes from the role recorded at login. A role with no id shows the
        // unknown-error toast and reports false without sending anything.
        val userId = SecurityUserInfoUtil.userIdOfRole(SecurityAccountState.role)
        if (userId == null) {
            showToast(StringUtils.getString(R.string.公共_未知错误))
            callback(false, null)
            return
        }
        val addr = localDeviceItem.addr?.toIntOrNull() ?: 1
        val isTcp = NumberUtil.parseInt(localDeviceItem.comm_type) == 1
        Timber.tag("SecurityLogin").d("下发修改初始密码：userId=$userId, deviceAddr=$addr, isTcp=$isTcp")
        showDialog(StringUtils.getString(R.string.修改中))
        SecurityUserInfoUtil.requestChangePassword(addr, isTcp, userId, oldPassword, newPassword) { ok, msg ->
            dismissDialog()
            if (ok) {
                // Only a successful change records the new password in SecurityAccountState. On
                // failure, the stored state is left as it was.
                SecurityAccountState.afterInitialPasswordChanged(newPassword)
            }
            callback(ok, msg)
        }
    }
}
