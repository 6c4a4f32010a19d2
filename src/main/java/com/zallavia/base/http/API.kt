/*
 * Builds endpoint URL strings by appending a fixed path to a base address read from the
 * HttpApiConfig singleton. Nearly every function picks its base at call time: localRootHttps when
 * ModelUtil.encryptionMode is true, localRoot otherwise. Because nothing is cached, changing the
 * mode or either root changes the next URL returned. getDev and devHtpps each use one fixed base
 * whatever the mode, and the last four functions use serviceHead instead. No request is sent here;
 * each function only returns a string.
 */
package com.zallavia.base.http

import com.zallavia.local.util.ModelUtil
import com.zallavia.main.common.HttpApiConfig

/**
 * @Description: 项目连接
 */
object API {

    /**
     * Always uses the plain localRoot, even when encryptionMode is on; the devHtpps property below
     * is its counterpart on localRootHttps, so the caller decides which of the two to hit.
     */
    fun getDev(): String {
        return HttpApiConfig.getInstance().localRoot + "/getdev.cgi"
    }

    /**
     * A custom getter with no backing field, so localRootHttps is read on every access rather than
     * captured once when API is first loaded.
     */
    val devHtpps: String
        get() {
            return HttpApiConfig.getInstance().localRootHttps + "/getdev.cgi"
        }

    fun getUpgrade(): String {
        // The functions below share this pattern, and the mode flag and both roots are read anew
        // on each call. With encryptionMode true the result is localRootHttps followed by
        // /upgrade.cgi; with it false, it is localRoot followed by the same path. Both branches
        // must carry the identical path, or the two modes would reach different endpoints.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/upgrade.cgi" else HttpApiConfig.getInstance().localRoot + "/upgrade.cgi"
    }

    //升级时的网络配置状态
    fun getStainfo(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/stainfo.cgi" else HttpApiConfig.getInstance().localRoot + "/stainfo.cgi"
    }

    //查询可达wifi信息
    fun getWifiScan(): String {
        // Like stainfo.cgi, this is a root-level .cgi path; only the address is produced, and the
        // scan result is not shaped here.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/wifiscan.cgi" else HttpApiConfig.getInstance().localRoot + "/wifiscan.cgi"
    }

    //设置网络需要的密码
    fun setWifiPassword(): String {
        // Despite the set prefix, this only returns the /staset.cgi URL; the password is not part
        // of the returned string.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/staset.cgi" else HttpApiConfig.getInstance().localRoot + "/staset.cgi"
    }

    //设置AP配置
    fun setApConfig(): String {
        // Unlike the .cgi endpoints above, this path sits under /home/homepage/, the same prefix
        // used by the configuration, log and debug functions further down.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/set_ap_config" else HttpApiConfig.getInstance().localRoot + "/home/homepage/set_ap_config"
    }

    //读取逆变器的信息
    fun getInvinfo(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/invinfo.cgi" else HttpApiConfig.getInstance().localRoot + "/invinfo.cgi"
    }

    //查询当前系统升级的情况
    fun getFdbg(): String {
        // Each call re-reads encryptionMode, so if the mode flips between two calls during an
        // upgrade, the second URL uses the other root.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/fdbg.cgi" else HttpApiConfig.getInstance().localRoot + "/fdbg.cgi"
    }

    //开始升级系统
    fun getUpgset(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/upgset.cgi" else HttpApiConfig.getInstance().localRoot + "/upgset.cgi"
    }

    //文件上传
    fun upload(): String {
        // Yields the /upload.cgi address; uploadMqttFile further down is a separate /app/
        // endpoint, so the two are not interchangeable.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/upload.cgi" else HttpApiConfig.getInstance().localRoot + "/upload.cgi"
    }

    //本地升级管理类型（KC541使用）
    fun getAllUpgradeType(): String {
        // First of the /app/ endpoints; from here the path is root plus /app/ plus an action name,
        // for example localRoot + /app/getAllUpgradeType when encryptionMode is false.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getAllUpgradeType" else HttpApiConfig.getInstance().localRoot + "/app/getAllUpgradeType"
    }

    //本地升级管理设备列表（KC541使用）
    fun getUpgradeDevList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getUpgradeDevList" else HttpApiConfig.getInstance().localRoot + "/app/getUpgradeDevList"
    }

    //获取主机更详细信息
    fun getSystemDetailKC541(): String {
        // The function name and path differ: getSystemDetailKC541 maps to /app/getHostCommInfo, so
        // searching for the function name will not find the endpoint path.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getHostCommInfo" else HttpApiConfig.getInstance().localRoot + "/app/getHostCommInfo"
    }

    //添加KC541设备升级任务
    fun upgradeTaskAdd(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/upgradeTaskAdd" else HttpApiConfig.getInstance().localRoot + "/app/upgradeTaskAdd"
    }

    //获取电表数据
    fun getAmmeterData(): String {
        // get_ammeter_data and set_ammeter_data use snake_case under /app/, unlike the camelCase
        // /app/ paths around them; copy paths exactly rather than by pattern.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/get_ammeter_data" else HttpApiConfig.getInstance().localRoot + "/app/get_ammeter_data"
    }

    //设置电表数据
    fun setAmmeterData(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/set_ammeter_data" else HttpApiConfig.getInstance().localRoot + "/app/set_ammeter_data"
    }

    //获取网络设置信息
    fun getNetworkSettingData(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getNetworkParam" else HttpApiConfig.getInstance().localRoot + "/app/getNetworkParam"
    }

    //设置网络设置信息
    fun setNetworkSettingData(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/setNetworkParam" else HttpApiConfig.getInstance().localRoot + "/app/setNetworkParam"
    }

    //获取MQTT服务器设置信息
    fun getMqttServerList(): String {
        // The MQTT group below covers listing, adding, modifying and deleting server configs, plus
        // listing protocol files, certificates and keys; all follow the same mode switch.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getMqttServerList" else HttpApiConfig.getInstance().localRoot + "/app/getMqttServerList"
    }

    //文件上传类接口
    fun uploadMqttFile(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/uploadMqttFile" else HttpApiConfig.getInstance().localRoot + "/app/uploadMqttFile"
    }

    //添加MQTT服务
    fun addMqttServerConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/addMqttServerConfig" else HttpApiConfig.getInstance().localRoot + "/app/addMqttServerConfig"
    }

    //修改MQTT服务
    fun modifyMqttServerConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/modifyMqttServerConfig" else HttpApiConfig.getInstance().localRoot + "/app/modifyMqttServerConfig"
    }

    //删除MQTT服务
    fun delMqttServerConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/delMqttServerConfig" else HttpApiConfig.getInstance().localRoot + "/app/delMqttServerConfig"
    }

    //MQTT协议文件源列表
    fun getMqttProtocolFileList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getMqttProtocolFileList" else HttpApiConfig.getInstance().localRoot + "/app/getMqttProtocolFileList"
    }

    //MQTT服务端ca证书列表
    fun getMqttServerCertificateList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getMqttServerCertificateList" else HttpApiConfig.getInstance().localRoot + "/app/getMqttServerCertificateList"
    }

    //MQTT客户端证书列表
    fun getMqttClientCertificateList(): String {
        // Server CA certificates, client certificates and client keys each have their own list
        // endpoint; the three paths differ only in the middle word.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getMqttClientCertificateList" else HttpApiConfig.getInstance().localRoot + "/app/getMqttClientCertificateList"
    }

    //MQTT客户端秘钥列表
    fun getMqttClientKeyFileList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getMqttClientKeyFileList" else HttpApiConfig.getInstance().localRoot + "/app/getMqttClientKeyFileList"
    }

    //获取尖顶逆变器的运行模式参数
    fun getSysCsworkModeParam(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getSysCsworkModeParam" else HttpApiConfig.getInstance().localRoot + "/app/getSysCsworkModeParam"
    }

    //获取运行模式列表
    fun getSysCsworkList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getSysCsworkList" else HttpApiConfig.getInstance().localRoot + "/app/getSysCsworkList"
    }

    //设置尖顶逆变器的运行模式参数
    fun setSysCsworkModeParam(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/setSysCsworkModeParam" else HttpApiConfig.getInstance().localRoot + "/app/setSysCsworkModeParam"
    }

    //清除子设备信息
    fun clearSlaveInfo(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/clearSlaveInfo" else HttpApiConfig.getInstance().localRoot + "/app/clearSlaveInfo"
    }

    //KC541获取软件包版本信息
    fun getDevSubVersionInfo(): String {
        // Another KC541-specific /app/ endpoint, in the same group as getAllUpgradeType and
        // getUpgradeDevList above.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getDevSubVersionInfo" else HttpApiConfig.getInstance().localRoot + "/app/getDevSubVersionInfo"
    }

    //获取snmp连接设备列表
    fun getCadDevList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getCadDevList" else HttpApiConfig.getInstance().localRoot + "/app/getCadDevList"
    }

    //导出cad获取到的数据文件
    fun exportCadRecords(): String {
        // Only the URL is produced; whatever the server returns from /app/exportCadRecords is
        // handled by the caller.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/exportCadRecords" else HttpApiConfig.getInstance().localRoot + "/app/exportCadRecords"
    }

    //系统设置控制
    fun groupCtrl(): String {
        // Returns /app/groupCtrl whatever setting is being controlled; the choice of setting is
        // not encoded in the URL.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/groupCtrl" else HttpApiConfig.getInstance().localRoot + "/app/groupCtrl"
    }

    //获取WEB界面状态
    fun getWebStatus(): String {
        // The web status pair goes back to root-level .cgi paths, webget.cgi and webset.cgi,
        // rather than /app/ or /home/homepage/.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/webget.cgi" else HttpApiConfig.getInstance().localRoot + "/webget.cgi"
    }

    //设置WEB界面
    fun setWebStatus(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/webset.cgi" else HttpApiConfig.getInstance().localRoot + "/webset.cgi"
    }

    //设置重启或者还原
    fun setRebootOrReset(): String {
        // Per the comment above, one URL serves both reboot and reset; rebootSys further down is a
        // distinct /app/rebootSys endpoint.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/project_option_handle" else HttpApiConfig.getInstance().localRoot + "/home/homepage/project_option_handle"
    }

    //获取系统日志列表
    fun getSystemLogList(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/get_log_list" else HttpApiConfig.getInstance().localRoot + "/home/homepage/get_log_list"
    }

    //导出系统日志
    fun getSystemExportLog(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/export_log" else HttpApiConfig.getInstance().localRoot + "/home/homepage/export_log"
    }

    //获取数据上报相关配置
    fun getServerConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/get_server_config" else HttpApiConfig.getInstance().localRoot + "/home/homepage/get_server_config"
    }

    //获取数据上报协议的配置
    fun getServerProtocl(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/get_server_protocl" else HttpApiConfig.getInstance().localRoot + "/home/homepage/get_server_protocl"
    }

    //设置数据上报配置
    fun setServerConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/set_server_config" else HttpApiConfig.getInstance().localRoot + "/home/homepage/set_server_config"
    }

    //获取串口信息
    fun getUartConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/get_uart_config" else HttpApiConfig.getInstance().localRoot + "/home/homepage/get_uart_config"
    }

    //设置串口信息
    fun setUartConfig(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/set_uart_config" else HttpApiConfig.getInstance().localRoot + "/home/homepage/set_uart_config"
    }

    //获取GPRS信息
    fun getApnInfo(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/get_apn_info" else HttpApiConfig.getInstance().localRoot + "/home/homepage/get_apn_info"
    }

    //设置GPRS信息
    fun setApnInfo(): String {
        // Pairs with getApnInfo, but its path ends in set_apn_config rather than set_apn_info.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/set_apn_config" else HttpApiConfig.getInstance().localRoot + "/home/homepage/set_apn_config"
    }

    //获取实时调试信息
    fun getRealDebugInfo(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/get_real_debug_info" else HttpApiConfig.getInstance().localRoot + "/home/homepage/get_real_debug_info"
    }

    //设置实时调试消息
    fun setCommandDebugHandle(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/home/homepage/command_debug_handle" else HttpApiConfig.getInstance().localRoot + "/home/homepage/command_debug_handle"
    }

    //获取设备信息
    fun getStatusInfoKC541(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/getStatusInfo" else HttpApiConfig.getInstance().localRoot + "/app/getStatusInfo"
    }

    //登录
    fun userLoginKC541(): String {
        // The login URL follows the same mode switch, so whether credentials go to the https root
        // depends only on encryptionMode at call time.
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/userLogin" else HttpApiConfig.getInstance().localRoot + "/app/userLogin"
    }

    //用户密码更改
    fun updateUserPwd(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/updateUserPwd" else HttpApiConfig.getInstance().localRoot + "/app/updateUserPwd"
    }

    //主机重启
    fun rebootSys(): String {
        return if (ModelUtil.encryptionMode) HttpApiConfig.getInstance().localRootHttps + "/app/rebootSys" else HttpApiConfig.getInstance().localRoot + "/app/rebootSys"
    }

    //根据类别接口翻译数据
    fun translationInfo(): String {
        // From here on the base is serviceHead and encryptionMode is not consulted, so these four
        // URLs are the same whatever the mode.
        return HttpApiConfig.getInstance().serviceHead + "/inter/listLocalInter"
    }

    //校验是否存在翻译
    fun hasTranslationInfo(): String {
        return HttpApiConfig.getInstance().serviceHead + "/inter/hasLocalInter"
    }

    //翻译是否可更新
    fun listAppProtocol(): String {
        return HttpApiConfig.getInstance().serviceHead + "/appProtocol/listAppProtocol"
    }

    //获取翻译更新信息
    fun listAppProtocolFile(): String {
        // The name and path differ: listAppProtocolFile returns serviceHead +
        // /app/template/downAPPTemplate.
        return HttpApiConfig.getInstance().serviceHead + "/app/template/downAPPTemplate"
    }
}
