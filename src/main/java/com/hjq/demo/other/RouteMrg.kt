/*
 * Holds the app's navigation targets: string route paths kept as constants in a companion object,
 * and one helper per screen that builds an ARouter postcard for that path, attaches the extras the
 * target reads, and starts it. Most helpers pass the activity currently on top, taken from
 * ActivityUtils, as the context. Helpers that take a request code start the target for a result,
 * so the answer returns to that activity's onActivityResult. Two helpers do not use ARouter: the
 * time-zone picker uses an explicit Intent, and the local-service helper starts a background
 * service. Nothing is stored between calls, so the helpers can be called in any order.
 */
package com.hjq.demo.other

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ServiceUtils
import com.hjq.demo.R
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo
import com.zallavia.local.ui.realtimedebug.commanddebug.bean.CommandDebugBean
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceBean
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.station.TimeZoneSelectActivity
import java.io.Serializable
import java.util.ArrayList

/**
 * Has no instance state; everything lives in the companion object, so callers write
 * RouteMrg.toXxx() without creating an instance.
 */
class RouteMrg {
    /**
     * Each path below is an ARouter route key and must match, character for character, the path
     * registered on the target screen. ARouter matches the whole path, not a prefix, and by
     * default uses the first segment (local, station, main, electricity, MapInitService) as the
     * route group. Renaming a segment therefore moves the route into another group, and a typo
     * shows up only at run time, when no route is found.
     */
    companion object {
        /**
         * The two protocol routes differ only in their last segment and are opened by
         * toProtocolUpdate and toProtocolManager, with no extras.
         */
        const val PROTOCOL_UPDATE = "/local/protocolupdate"
        const val PROTOCOL_MANAGER = "/local/protocolmanager"

        /**
         * Opened by toLocalMain. The KC541 and multi-machine home screens have their own paths
         * further down.
         */
        const val LOCAL_MAIN = "/local/main"

        /**
         * Plain device list. The variant with the extra /europeanstorage segment is a separate
         * route, because ARouter matches full paths.
         */
        const val DEVICE_LIST = "/local/devicelist"
        const val SELF_INSPECTION_DETAIL = "/local/self_inspection_detail"


        const val SELF_INSPECTION = "/local/self_inspection"
        /**
         * The only route in the station group. toStationCreate uses it for both creating and
         * editing; the two cases differ only in the extras sent.
         */
        const val STATION_CREATE = "/station/map/create"

        /**
         * 选择模式界面
         */
        const val LOCAL_SELECTMODE = "/local/selectmode"

        /**
         * wifi配网界面
         */
        const val WIFI_SETTING = "/local/wifiSetting"
        /**
         * 选择wifi网络界面
         */
        const val LOCAL_SELECTWIFI = "/local/selectwifi"
        /**
         * 自耗电曲线
         */
        const val LOCAL_SELF_DISCHARGE_CURVE = "/local/selfdischargecurve"

        /**
         * 服务端参数
         */
        const val LOCAL_SERVER_PARAMETER = "/local/serverParameter"

        /**
         * 关于-修改wifi密码
         */
        const val LOCAL_CHANGE_WIFI_PASSWORD = "/local/changeWifiPassword"

        /**
         * 关于-工程选项
         */
        const val LOCAL_ENGINEERING_OPTION = "/local/engineeringOption"

        /**
         * 关于-串口配置
         */
        const val LOCAL_SERIAL_PORT_CONFIGURATION = "/local/serialportconfiguration"

        /**
         * 关于-导出系统日志
         */
        const val LOCAL_EXPORTING_SYSTEM_LOG = "/local/exportingsystemlog"

        /**
         * 关于-APN参数
         */
        const val LOCAL_APN_PARAMETER = "/local/apnparameter"

        /**
         * 系统工程配置
         */
        const val LOCAL_ENGINEERING_CONFIG = "/local/engineering_config"
        /**
         * 平台配置
         */
        const val LOCAL_PLATFORM_CONFIG = "/local/platformconfig"

        /**
         * wifi
         */
        const val WIFI_MAIN = "/local/wifimain"

        /**
         * wifi
         */
        const val WIFI_MAIN_KC541 = "/local/wifimain/kc541"
        /**
         * wifi  欧标
         */
        const val WIFI_MAIN_EUROPEANSTORAGE = "/local/wifimain/europeanstorage"
        /**
         * 本地设备列表欧标
         */
        const val DEVICE_LIST_EUROPEANSTORAGE = "/local/devicelist/europeanstorage"

        /**
         * Three login routes share this base, the plain one, /kc541 and /bluetooth. Each is a
         * distinct full path with its own helper, and only the bluetooth one carries device data.
         */
        const val LOCAL_LOGIN = "/local/login"
        const val LOCAL_REAL_TIME_DEBUG = "/local/realtimedebug"

        const val MAP_INIT_SERVICE = "/MapInitService/Init"

        /**
         * Opened by toElectricityPriceConfigForStation, which sends the extras type and stationId.
         */
        const val ELECTRICITY_PRICE_CONFIG = "/electricity/priceconfig"

        const val LOCAL_HISTORY = "/local/history"

        const val LOCAL_COMMAND_DEBUG = "/local/commanddebug"

        const val LOCAL_ALARM_DETAIL = "/local/alarmdetail"

        const val ELECTRIC_INFO = "/local/electric_info"

        /**
         * The detail screen receives a FaultRecordItemBean under the key data. The list route on
         * the next line takes no extras.
         */
        const val FAULT_RECORD_DETAIL = "/local/fault_record_detail"
        const val FAULT_RECORD = "/local/fault_record"

        const val LOCAL_DCDC = "/local/dcdc"
        const val LOCAL_DCAC = "/local/dcac"

        /**
         * Receives a YKBlockBean under data, as does LOCAL_DEVICE_GROUP_CONTROL_MORE_POINT; the
         * two targets read the same key and type.
         */
        const val LOCAL_MORE_POINT = "/local/more_point"

        const val LOCAL_BLUETOOTH_MAIN = "/local/bluetooth_main"
        const val LOCAL_BLUETOOTH_LIST = "/local/bluetooth_list"

        const val LOCAL_LOGIN_KC541 = "/local/login/kc541"
        const val LOCAL_LOGIN_BLUETOOTH = "/local/login/bluetooth"

        const val LOCAL_DEVICE_UPGRADE_BLUETOOTH = "/local/device_upgrade_bluetooth"

        /**
         * 本地KC541设备升级类型
         */
        const val LOCAL_DEVICE_UPGRADE_TYPE_KC541 = "/local/upgrade_type_kc541"

        /**
         * 本地KC541选择升级设备
         */
        const val LOCAL_SELECT_UPGRADE_DEVICE_KC541 = "/local/select_upgrade_device_kc541"

        /**
         * 本地KC541选择升级文件
         */
        const val LOCAL_SELECT_UPGRADE_FILE_KC541 = "/local/select_upgrade_file_kc541"

        /**
         * 本地KC541开始升级
         */
        const val LOCAL_START_UPGRADE_KC541 = "/local/start_upgrade_kc541"

        /**
         * 本地设备升级
         */
        const val LOCAL_DEVICE_UPGRADE = "/local/device_upgrade"

        /**
         * 本地设备电源控制
         */
        const val LOCAL_POWER_CONTROL = "/local/powercontrol"

        const val LOCAL_COLLECT_UPGRADE = "/local/collect_upgrade"

        const val LOCAL_DEVICE_ADDRESS_CONFIGURATION = "/local/device_address_configuration"

        const val LOCAL_NETWORK_SETTING = "/local/networksetting"

        /**
         * The add screen is opened for a result, with request code 100 by default. It gets the
         * existing entries under listData and, when editing, the chosen entry under data.
         */
        const val LOCAL_MQTT_SETTING = "/local/mqttsetting"
        const val LOCAL_ADD_MQTT_SETTING = "/local/addmqttsetting"

        const val LOCAL_CHARGE_DISCHARGE_RECORD = "/local/chargedischargerecord"
        /**
         * Nested under the record path, but a route of its own. It is opened for a result with a
         * request code the caller supplies.
         */
        const val LOCAL_CHARGE_DISCHARGE_RECORD_SELECT_DEVICE = "/local/chargedischargerecord/selectdevice"

        const val MAIN_LOGIN = "/main/login"

        const val MAIN_REGISTER = "/main/register"

        /**
         * Opened by toScanActivity with the fixed request code 10010, so the receiving activity
         * must check for that code in onActivityResult.
         */
        const val MAIN_SCAN = "/main/scan"

        /**
         * 共享存储主界面
         * */
        const val LOCAL_MAIN_KC541 = "/local/main/kc541"

        /**
         * 共享存储主界面-多机
         * */
        const val LOCAL_MAIN_KC541_MULTI = "/local/main/kc541_multi"

        const val LOCAL_SYSTEM_MODE_KC541 = "/local/system_mode_kc541"

        const val LOCAL_MORE_RUN_DATA = "/local/more_run_data"

        const val LOCAL_DEVICE_GROUP_CONTROL = "/local/device_group_control"
        const val LOCAL_DEVICE_GROUP_CONTROL_MORE_POINT = "/local/device_group_control/more_point"

        /**
         * Receives a YKPointBean under the key ykPointBean.
         */
        const val LOCAL_BYTE_SWITCH = "/local/byte_switch"

        /**
         * wifi配网界面-多机
         */
        const val WIFI_MAIN_KC541_MULTI = "/local/wifimain/kc541/multi"

        /**
         * 计划曲线
         */
        const val LOCAL_PLANNING_CURVE = "/local/planning_curve"


        /***
         * 用户管理-登录
         */
        const val LOCAL_SECURITY_LOGIN = "/local/security_login"

        /***
         * 用户管理
         */
        const val LOCAL_USER_MANAGEMENT = "/local/user_management"

        /***
         * 用户管理-修改密码
         */
        const val LOCAL_ADMIN_USER_PASSWORD = "/local/admin_user_password"

        /***
         * 用户管理-解锁账号
         */
        const val LOCAL_ADMIN_UNLOCK_ACCOUNT = "/local/admin_unlock_account"


        /***
         * 用户管理-安全配置
         */
        const val LOCAL_ADMIN_LOCK_CONFIG = "/local/admin_lock_config"

        /**
         * 用户管理-审计日志
         */
        const val LOCAL_AUDIT_LOG = "/local/audit_log"

        /**
         * 用户管理-安全日志
         */
        const val LOCAL_SECURITY_USER_LOG = "/local/security_user_log"

        /**
         * 用户管理-电源控制日志
         */
        const val LOCAL_POWER_SCHEDULE_LOG = "/local/power_schedule_log"

        /**
         * Builds an explicit Intent to TimeZoneSelectActivity and calls startActivityForResult on
         * the given activity. The result arrives in that same activity under the caller's
         * requestCode.
         */
        fun toSelectTimeZone(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, TimeZoneSelectActivity::class.java), requestCode)
        }

        /**
         * Uses the given activity as context and sends no request code, so no result comes back.
         * The target reads the extras type and stationId.
         */
        fun toElectricityPriceConfigForStation(activity: Activity, type: Int, stationId: String) {
            ARouter.getInstance().build(ELECTRICITY_PRICE_CONFIG)
                .withInt("type", type)
                .withString("stationId", stationId)
                .navigation(activity)
        }

        fun toLocalService() {
            // Checking first avoids a second start request. On Android, starting a service that is
            // already running delivers another onStartCommand to it.
            if (!ServiceUtils.isServiceRunning(LocalService::class.java)) {
                ServiceUtils.startService(LocalService::class.java)
            }
        }

        /**
         * 选择模式界面
         */
        fun toSelectMode() {
            // When no context is given, ARouter starts the activity from the application context
            // and adds FLAG_ACTIVITY_NEW_TASK. This holds for every helper here that calls
            // navigation() with no arguments.
            ARouter.getInstance().build(LOCAL_SELECTMODE).navigation()
        }


        /**
         * wifi配网界面
         */
        fun toWifiMain() {
            // The four Wi-Fi entry helpers differ only in the path they build. None of them sends
            // extras or expects a result.
            ARouter.getInstance().build(WIFI_MAIN).navigation()
        }

        /**
         * wifi配网界面
         */
        fun toWifiMainKC541() {
            ARouter.getInstance().build(WIFI_MAIN_KC541).navigation()
        }

        /**
         * wifi配网界面
         */
        fun toWifiMainKC541Multi() {
            ARouter.getInstance().build(WIFI_MAIN_KC541_MULTI).navigation()
        }

        /**
         * wifi配网界面 欧标
         */
        fun toWifiMainEuropeanStorage() {
            ARouter.getInstance().build(WIFI_MAIN_EUROPEANSTORAGE).navigation()
        }

        /**
         * Opens the Wi-Fi provisioning route with no extras and no result. toSelectWifi opens a
         * different route, and does so for a result.
         */
        fun toWifiSetting() {
            ARouter.getInstance().build(WIFI_SETTING).navigation()
        }

        /**
         * 协议管理
         */
        fun toProtocolManager() {
            ARouter.getInstance().build(PROTOCOL_MANAGER).navigation()
        }

        /**
         *升级协议
         */
        fun toProtocolUpdate() {
            ARouter.getInstance().build(PROTOCOL_UPDATE).navigation()
        }

        /**
         * 设备列表
         */
        fun toDeviceList() {
            // No context is passed, so the list opens from the application context in a new task,
            // unlike the helpers further down that pass the top activity.
            ARouter.getInstance().build(DEVICE_LIST).navigation()
        }

        /**
         * 设备列表  欧标
         */
        fun toDeviceListEuropeanStorage() {
            ARouter.getInstance().build(DEVICE_LIST_EUROPEANSTORAGE).navigation()
        }

        /**
         * 设备登陆
         */
        fun toLocalLogin() {
            ARouter.getInstance().build(LOCAL_LOGIN).navigation()
        }

        /**
         * Works like toLocalLogin but for the /kc541 login path; neither helper passes device
         * data.
         */
        fun toLocalLoginKC541() {
            ARouter.getInstance().build(LOCAL_LOGIN_KC541).navigation()
        }

        /**
         * Sends the chosen device as a Parcelable under localDevice from the application context.
         * toLocalSecurityLogin sends the same key from the top activity.
         */
        fun toLocalLoginBluetooth(localDevice: LocalDeviceBean.LocalDeviceItem) {
            ARouter.getInstance()
                .build(LOCAL_LOGIN_BLUETOOTH)
                .withParcelable("localDevice", localDevice)
                .navigation()
        }

        /**
         * 进入本地设备首页 欧标
         */
        fun toLocalMain() {
            ARouter.getInstance().build(LOCAL_MAIN).navigation()
        }

        /**
         * 进入本地设备首页 共享存储
         */
        fun toLocalMainKC541() {
            ARouter.getInstance().build(LOCAL_MAIN_KC541).navigation()
        }

        /**
         * 进入本地设备首页-多机  共享存储
         */
        fun toLocalMainKC541Multi() {
            ARouter.getInstance().build(LOCAL_MAIN_KC541_MULTI).navigation()
        }

        /**
         * 更多运行数据   共享存储
         */
        fun toLocalMoreRunData() {
            ARouter.getInstance().build(LOCAL_MORE_RUN_DATA).navigation()
        }

        /**
         * 字节遥控点
         */
        fun toByteSwitch(ykPointBean: YKPointBean) {
            // The cast is checked at run time. If YKPointBean is not Serializable, a
            // ClassCastException is thrown here and no screen opens.
            ARouter.getInstance().build(LOCAL_BYTE_SWITCH)
                .withSerializable("ykPointBean", ykPointBean as Serializable)
                .navigation()
        }

        /**
         * 进入本地设备升级
         */
        fun toLocalUpgrade() {
            ARouter.getInstance().build(LOCAL_DEVICE_UPGRADE).navigation()
        }

        /**
         * 打开扫描功能
         * deviceType = 0, 本地设备的 精确匹配, MAC、 SN
         * deviceType = 1, 蓝牙  精确匹配,  SN
         */
        fun toScanActivity(type: Int, deviceType: Int) {
            // type and deviceType are forwarded unchanged. The result goes to whichever activity
            // is on top when this runs, so the code that handles request code 10010 must live in
            // that activity.
            ARouter.getInstance()
                .build(MAIN_SCAN)
                .withInt("type", type)
                .withInt("deviceType", deviceType)
                .navigation(ActivityUtils.getTopActivity(), 10010)
        }

        /**
         * 跳转历史数据
         */
        fun toLocalHistory(record: LocalRecordBean) {
            // Passing the top activity means the new screen joins the current task without
            // FLAG_ACTIVITY_NEW_TASK. If ActivityUtils tracks no activity, getTopActivity returns
            // null and ARouter falls back to the application context.
            ARouter.getInstance()
                .build(LOCAL_HISTORY)
                .withSerializable("record", record)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 跳转电池信息界面
         */
        fun toElectricInfo() {
            ARouter.getInstance().build(ELECTRIC_INFO).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 跳转自检界面
         */
        fun toSelfInspection() {
            ARouter.getInstance().build(SELF_INSPECTION).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 跳转自检信息界面
         */
        fun toSelfInspectionDetail() {
            ARouter.getInstance().build(SELF_INSPECTION_DETAIL).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 故障记录
         */
        fun toFaultRecord() {
            ARouter.getInstance().build(FAULT_RECORD).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 故障记录详情
         */
        fun toFaultRecordDetail(item: FaultRecordItemBean) {
            // The item goes under the generic key data. Several other helpers here use that key
            // for different bean types, so each target must read its own type from it.
            ARouter.getInstance().build(FAULT_RECORD_DETAIL).withSerializable("data", item).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * dc/dc信息界面
         */
        fun toLocalDCDC() {
            ARouter.getInstance().build(LOCAL_DCDC).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * dc/ac信息界面
         */
        fun toLocalDCAC() {
            ARouter.getInstance().build(LOCAL_DCAC).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 跳转更多界面
         */
        fun toLocalMorePoint(point: YKBlockBean) {
            // Both more-point helpers send the block under data and differ only in the route they
            // build.
            ARouter.getInstance().build(LOCAL_MORE_POINT)
                .withSerializable("data",point)
                .navigation(ActivityUtils.getTopActivity())
        }
        /**
         * 配置更多列表，设置更多参数
         */
        fun toLocalDeviceGroupControlMorePoint(point: YKBlockBean) {
            ARouter.getInstance().build(LOCAL_DEVICE_GROUP_CONTROL_MORE_POINT)
                .withSerializable("data",point)
                .navigation(ActivityUtils.getTopActivity())
        }
        /**
         * 蓝牙配置
         */
        fun toLocalBluetoothMain() {
            ARouter.getInstance().build(LOCAL_BLUETOOTH_MAIN).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * The default request code is 100. ARouter starts for a result only when the code is zero
         * or greater, so a negative value turns this into a plain start with no result.
         */
        fun toLocalBluetoothList(requestCode : Int = 100) {
            ARouter.getInstance()
                .build(LOCAL_BLUETOOTH_LIST)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        fun toDeviceUpgradeBluetooth() {
            ARouter.getInstance().build(LOCAL_DEVICE_UPGRADE_BLUETOOTH).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 本地KC541设备升级类型
         */
        fun toDeviceUpgradeTypeKC541() {
            // This is the entry to the KC541 upgrade chain, which runs through four routes. The
            // type screen comes first; device selection receives UpgradeType; file selection adds
            // UpgradeDevices; the start screen adds FilePath. Each later helper repeats the
            // earlier keys, so renaming a key means changing every step and every receiver.
            ARouter.getInstance().build(LOCAL_DEVICE_UPGRADE_TYPE_KC541).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 本地KC541选择升级设备
         */
        fun toSelectUpgradeDeviceKC541(upgradeType: UpgradeTypeBean) {
            // Carries only the chosen upgrade type, as a Serializable, under UpgradeType.
            ARouter.getInstance().build(LOCAL_SELECT_UPGRADE_DEVICE_KC541)
                .withSerializable("UpgradeType", upgradeType)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 本地KC541选择升级文件
         */
        fun toSelectUpgradeFileKC541(upgradeDevices: ArrayList<UpgradeDeviceBean>, upgradeType: UpgradeTypeBean) {
            // The device list goes as a Parcelable ArrayList, so UpgradeDeviceBean must be
            // Parcelable for this to compile; the type goes as a Serializable.
            ARouter.getInstance().build(LOCAL_SELECT_UPGRADE_FILE_KC541)
                .withParcelableArrayList("UpgradeDevices", upgradeDevices)
                .withSerializable("UpgradeType", upgradeType)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 采集器升级
         */
        fun toCollectUpgrade() {
            ARouter.getInstance().build(LOCAL_COLLECT_UPGRADE).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 设备电源控制
         */
        fun toPowerControl() {
            ARouter.getInstance().build(LOCAL_POWER_CONTROL).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 本地KC541开始升级
         */
        fun toStartUpgradeKC541(upgradeDevices: ArrayList<UpgradeDeviceBean>, upgradeType: UpgradeTypeBean, filePath:String) {
            // String is Serializable, so the chosen file path travels under FilePath, next to the
            // same UpgradeDevices and UpgradeType keys the previous step sent.
            ARouter.getInstance().build(LOCAL_START_UPGRADE_KC541)
                .withParcelableArrayList("UpgradeDevices", upgradeDevices)
                .withSerializable("UpgradeType", upgradeType)
                .withSerializable("FilePath", filePath)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 地图创建电站界面
         * @param context
         * @param type  使用情况 -1 :取消选择个人或组织, 0:新增电站,1:创建电站状态选择组织,2:用户添加设备,3:电站创建界面状态选择用户,不需要选择电池,4:用户添加设备界面电站创建时的状态,5：公司加入设备
         * @param selectUserId 用户id
         * @param selectUserName 用户名称
         * @param requestCode
         * @param isEdit 是否来源编辑电站
         * @param stationId 编辑的电站id
         * @param companyId 绑定的公司id
         */
        fun toStationCreate(context: Activity,type: Int, selectUserId: String?, selectUserName: String?, requestCode: Int,isEdit:Boolean = false,stationId:Long = 0,companyId:String? = null) {
            // Edit case: sends isEdit and stationId, plus a title read from a string resource
            // through context, and ignores companyId. Example: isEdit = true and stationId = 42
            // open the form with stationId 42 and no companyId extra.
            if (isEdit){
                ARouter.getInstance().build(STATION_CREATE)
                    .withInt("type", type)
                    .withString("userId", selectUserId)
                    .withString("userName", selectUserName)
                    .withBoolean("isEdit", isEdit)
                    .withLong("stationId",stationId)
                    .withString("stationTitle",context.getString(R.string.电站信息))
                    .withString("businessScope",LocalUserManager.getLoginUser().businessScope ?: "0")
                    .navigation(context, requestCode)
            }else {
                // Create case: a non-empty companyId argument wins, and null or empty falls back
                // to the logged-in user's company id turned into a string. Example: companyId = ""
                // sends the user's id, and companyId = "7" sends "7". isEdit and stationId are not
                // sent, so the target keeps its own defaults for them.
                val mCompanyId = if(companyId.isNullOrEmpty()) {
                    LocalUserManager.getLoginUser().companyId.toString()
                }else{
                    companyId
                }
                // In both branches, businessScope falls back to "0" when the user's value is null,
                // and the result returns to context under requestCode.
                ARouter.getInstance().build(STATION_CREATE)
                    .withInt("type", type)
                    .withString("userId", selectUserId)
                    .withString("userName", selectUserName)
                    .withString("companyId", mCompanyId)
                    .withString("businessScope",LocalUserManager.getLoginUser().businessScope ?: "0")
                    .navigation(context, requestCode)
            }
        }

        /**
         * 设备地址配置
         */
        fun toDeviceAddressConfiguration() {
            ARouter.getInstance()
                .build(LOCAL_DEVICE_ADDRESS_CONFIGURATION)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 系统工程配置
         */
        fun toEngineeringConfig(){
            ARouter.getInstance()
                .build(LOCAL_ENGINEERING_CONFIG)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 平台配置
         */
        fun toPlatformConfig() {
            ARouter.getInstance()
                .build(LOCAL_PLATFORM_CONFIG)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 计划曲线
         */
        fun toPlanningCurve() {
            ARouter.getInstance()
                .build(LOCAL_PLANNING_CURVE)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 网络设置
         */
        fun toNetworkSetting() {
            ARouter.getInstance()
                .build(LOCAL_NETWORK_SETTING)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * MQTT设置
         */
        fun toMQTTSetting(){
            ARouter.getInstance()
                .build(LOCAL_MQTT_SETTING)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 添加MQTT设置
         */
        fun toAddMQTTSetting(item: MqttInfo? = null, listData: List<MqttInfo>?,requeseCode : Int = 100 ){
            // When item is null, the data extra is left out rather than sent as null. listData
            // goes through a safe cast, so a null list, or one that is not Serializable, is stored
            // as null under listData.
            if(item != null){
                ARouter.getInstance()
                    .build(LOCAL_ADD_MQTT_SETTING)
                    .withSerializable("data",item)
                    .withSerializable("listData",listData as? Serializable)
                    .navigation(ActivityUtils.getTopActivity(),requeseCode)
            }else{
                ARouter.getInstance()
                    .build(LOCAL_ADD_MQTT_SETTING)
                    .withSerializable("listData",listData as? Serializable)
                    .navigation(ActivityUtils.getTopActivity(),requeseCode)
            }

        }

        /**
         * 组控
         */
        fun toGroupControlMain() {
            ARouter.getInstance()
                .build(LOCAL_DEVICE_GROUP_CONTROL)
                .navigation(ActivityUtils.getTopActivity())
        }

        fun toGroupControlDeviceList(){

        }

        /**
         *  本地设备运行系统模式
         */
        fun toSystemModeKC541() {
            ARouter.getInstance().build(LOCAL_SYSTEM_MODE_KC541).navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 充放电记录
         */
        fun toChargeDischargeRecord(){
            ARouter.getInstance()
                .build(LOCAL_CHARGE_DISCHARGE_RECORD)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 选择设备列表
         */
        fun toChargeDischargeRecordSelectDevice(requestCode: Int){
            // Takes the request code with no default. The settings helpers below default to 0.
            ARouter.getInstance()
                .build(LOCAL_CHARGE_DISCHARGE_RECORD_SELECT_DEVICE)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 选择wifi网络
         */
        fun toSelectWifi(requestCode : Int = 0){
            // A request code of 0 is still valid for ARouter, so this and the helpers below start
            // for a result even when the caller passes nothing. The top activity then gets a
            // callback with requestCode 0.
            ARouter.getInstance()
                .build(LOCAL_SELECTWIFI)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }
        /**
         * 自耗电曲线
         */
        fun toSelfDischargeCurve(requestCode : Int = 0){
            ARouter.getInstance()
                .build(LOCAL_SELF_DISCHARGE_CURVE)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 关于-修改wifi密码
         */
        fun toChangeWifiPassword(requestCode : Int = 0){
            // Like the other About helpers, this sends no extras; the caller tells the returns
            // apart only by request code, so two of these opened with the default 0 look the same
            // on return.
            ARouter.getInstance()
                .build(LOCAL_CHANGE_WIFI_PASSWORD)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 关于-工程选项
         */
        fun toEngineeringOption(requestCode : Int = 0){
            ARouter.getInstance()
                .build(LOCAL_ENGINEERING_OPTION)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }


        /**
         * 关于-导出系统日志
         */
        fun toExportingSystemLog(requestCode : Int = 0){
            ARouter.getInstance()
                .build(LOCAL_EXPORTING_SYSTEM_LOG)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 关于-服务端参数
         */
        fun toServerParameter(requestCode : Int = 0){
            ARouter.getInstance()
                .build(LOCAL_SERVER_PARAMETER)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 关于-串口配置
         */
        fun toSerialPortConfiguration(requestCode : Int = 0){
            ARouter.getInstance()
                .build(LOCAL_SERIAL_PORT_CONFIGURATION)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 关于-APN参数
         */
        fun toApnParameter(requestCode : Int = 0){
            ARouter.getInstance()
                .build(LOCAL_APN_PARAMETER)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 实时调试
         */
        fun toRealTimeDebug(requestCode : Int = 0){
            // Opens the real-time debug screen for a result. The command-debug helper below adds a
            // bean on top of the same pattern.
            ARouter.getInstance()
                .build(LOCAL_REAL_TIME_DEBUG)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 指令调试
         */
        fun toCommandDebug(requestCode : Int = 0,commandDebugBean : CommandDebugBean?){
            // commandDebugBean may be null; ARouter then stores a null under data, so the target
            // has to handle a missing bean.
            ARouter.getInstance()
                .build(LOCAL_COMMAND_DEBUG)
                .withSerializable("data",commandDebugBean)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 告警记录详情
         */
        fun toAlarmDetail(requestCode : Int = 0,pointBean: PointBean?){
            // Follows the same null rule as toCommandDebug: a null pointBean is stored under data
            // as null.
            ARouter.getInstance()
                .build(LOCAL_ALARM_DETAIL)
                .withSerializable("data",pointBean)
                .navigation(ActivityUtils.getTopActivity(),requestCode)
        }

        /**
         * 用户登录
         */
        fun toLocalSecurityLogin(localDevice: LocalDeviceBean.LocalDeviceItem){
            // Uses the same localDevice Parcelable key as toLocalLoginBluetooth, but starts from
            // the top activity instead of the application context.
            ARouter.getInstance()
                .build(LOCAL_SECURITY_LOGIN)
                .withParcelable("localDevice", localDevice)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 用户管理
         */
        fun toLocalUserManagement(){
            // The user-management helpers from here to the end send no extras and expect no
            // result; they differ only in the route.
            ARouter.getInstance()
                .build(LOCAL_USER_MANAGEMENT)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 用户管理 - 修改密码
         */
        fun toLocalAdminUserPassword(){
            ARouter.getInstance()
                .build(LOCAL_ADMIN_USER_PASSWORD)
                .navigation(ActivityUtils.getTopActivity())
        }


        /**
         * 用户管理 - 解锁账号
         */
        fun toLocalAdminUnlockAccount(){
            ARouter.getInstance()
                .build(LOCAL_ADMIN_UNLOCK_ACCOUNT)
                .navigation(ActivityUtils.getTopActivity())
        }


        /**
         * 用户管理 - 安全配置
         */
        fun toLocalAdminLockConfig(){
            ARouter.getInstance()
                .build(LOCAL_ADMIN_LOCK_CONFIG)
                .navigation(ActivityUtils.getTopActivity())
        }

        /**
         * 用户管理 - 审计日志
         */
        fun toLocalAuditLog(){
            // Audit, security-user and power-schedule logs are three separate routes, each opened
            // the same way from the top activity.
            ARouter.getInstance()
                .build(LOCAL_AUDIT_LOG)
                .navigation(ActivityUtils.getTopActivity())
        }


        /**
         * 用户管理 - 安全日志
         */
        fun toLocalSecurityUserLog(){
            ARouter.getInstance()
                .build(LOCAL_SECURITY_USER_LOG)
                .navigation(ActivityUtils.getTopActivity())
        }


        /**
         * 用户管理 - 电源控制日志
         */
        fun toLocalPowerScheduleLog(){
            ARouter.getInstance()
                .build(LOCAL_POWER_SCHEDULE_LOG)
                .navigation(ActivityUtils.getTopActivity())
        }
    }
}
