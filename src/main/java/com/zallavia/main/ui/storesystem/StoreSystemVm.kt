/*
 * Builds the storage-system feature menu for the current role and runs the backend calls behind
 * those screens. Each fetch or save goes out through EasyHttp, tied to the caller's
 * LifecycleOwner. Its callback turns a null or partial body into an empty default and posts the
 * outcome on the action LiveData. A waiting action and a toast are posted around the outcome as
 * each method's flags allow. Two paged alarm queries share one offset field. The device-info
 * request also stores its result in DeviceUtil, and the heartbeat start is sent as an EventBus
 * event, not over HTTP.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.StringUtils.getString
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.request.PostRequest
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import org.greenrobot.eventbus.EventBus

/**
 * View-model for the storage-system screens. Every result is posted as a StoreSystemAction on the
 * single action LiveData, and observers switch on the action name string. A request that posts
 * startWaiting also posts stopWaiting on every path, except the non-array branch in
 * getDeviceTypeList.
 */
class StoreSystemVm : BaseVM() {

    /**
     * Zero-based offset of the alarm page being requested, moved in steps of 20. getEventRealtime
     * and getEventDetailList both read and write it. A new query in either one resets it to 0, so
     * paging through one list after using the other continues from that reset offset.
     */
    var mRealTimeAlarmStart: Int = 0
    /**
     * Single outlet for every result, toast text and waiting-state change in this view-model. Most
     * methods post several actions in a row, typically the data action first and then stopWaiting,
     * so observers see the data before the indicator is hidden.
     */
    val action = BaseLiveData<StoreSystemAction>()

    /**
     * Builds the tiles for the applications grid from the role and the current Wi-Fi, with no
     * network call. Each entry pairs a localized name and an icon with a numeric id, and the same
     * id always goes with the same tile in both branches. The list order is the display order, so
     * inserting a tile shifts every tile after it.
     */
    fun getApplicationItems(): ArrayList<StoreSystemApplicationBean> {
        val list = ArrayList<StoreSystemApplicationBean>()
        // User role: a fixed six tiles (ids 7, 5, 12, 17, 9, 16), plus id 18 when the Wi-Fi check
        // below passes, so the list holds 6 or 7 entries.
        if (RoleUtil.isUser()) {
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.功率控制)
                image = R.drawable.icon_bdq_gonglvkongzhi
                id = 7
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.计划曲线)
                image = R.drawable.icon_bdq_jihuaquxian
                id = 5
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.系统模式)
                image = R.drawable.icon_bdq_xitongmoshi
                id = 12
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.网络设置)
                image = R.drawable.icon_bdq_wangluoshezhi
                id = 17
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.历史告警)
                image = R.drawable.icon_bdq_lishigaojing
                id = 9
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.采集器WIFI设置)
                image = R.drawable.icon_bdq_caijiqiwifishezhi
                id = 16
            })
            // Reads the Wi-Fi name through the topmost activity and adds the Wi-Fi password tile
            // only when that name begins with "SN". Any other name, including an empty one, leaves
            // the tile out.
            if ((WifiDeviceUtil.getWifiName(ActivityUtils.getTopActivity()).startsWith("SN"))) {
                list.add(StoreSystemApplicationBean().apply {
                    name = getString(R.string.修改Wifi密码)
                    image = R.drawable.icon_bdq_xiugaiwifimima
                    id = 18
                })
            }
        } else {
            // Every other role: twelve tiles always, plus the system-settings tile and the Wi-Fi
            // password tile when their checks pass, giving 12 to 14 entries. This branch adds
            // device addressing, project configuration, charge/discharge records, upgrade, MQTT
            // and cloud-platform tiles, which the user list lacks.
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.功率控制)
                image = R.drawable.icon_bdq_gonglvkongzhi
                id = 7
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.计划曲线)
                image = R.drawable.icon_bdq_jihuaquxian
                id = 5
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.设备地址寻址)
                image = R.drawable.icon_bdq_shebedizhixunzhi
                id = 13
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.工程配置)
                image = R.drawable.icon_bdq_gongchengpeizhi
                id = 11
            })
            // The system-settings tile (id 10) needs both a manufacturer role and a system mode
            // other than 2. For example, a manufacturer in mode 2 does not get it, and a
            // non-manufacturer never gets it in any mode.
            if (DeviceUtil.getSystemMode() != 2 && RoleUtil.isManufacturer()) {
                list.add(StoreSystemApplicationBean().apply {
                    name = getString(R.string.系统设置)
                    image = R.drawable.icon_bdq_xitongshezhi
                    id = 10
                })
            }
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.系统模式)
                image = R.drawable.icon_bdq_xitongmoshi
                id = 12
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.网络设置)
                image = R.drawable.icon_bdq_wangluoshezhi
                id = 17
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.充放电记录)
                image = R.drawable.icon_bdq_chongfangdianlilu
                id = 8
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.设备升级)
                image = R.drawable.icon_bdq_shebeishengji
                id = 2
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.历史告警)
                image = R.drawable.icon_bdq_lishigaojing
                id = 9
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.MQTT设置)
                image = R.drawable.icon_bdq_mqttshezhi
                id = 14
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.云平台配置)
                image = R.drawable.icon_bdq_yunpingtaipeizhi
                id = 15
            })
            list.add(StoreSystemApplicationBean().apply {
                name = getString(R.string.采集器WIFI设置)
                image = R.drawable.icon_bdq_caijiqiwifishezhi
                id = 16
            })
            // Same "SN" Wi-Fi-name test as in the user branch, so when present the Wi-Fi password
            // tile is always the last entry.
            if ((WifiDeviceUtil.getWifiName(ActivityUtils.getTopActivity()).startsWith("SN"))) {
                list.add(StoreSystemApplicationBean().apply {
                    name = getString(R.string.修改Wifi密码)
                    image = R.drawable.icon_bdq_xiugaiwifimima
                    id = 18
                })
            }
        }
        // A new list is built on every call, so a change of role or Wi-Fi shows up the next time
        // the screen asks for it.
        return list
    }

    /**
     * Fetches the day's power curve. The waiting indicator is always shown, and stopWaiting
     * follows the curve action on success or the toast on failure.
     */
    fun getDailyPowerCurveData(lifecycleOwner: LifecycleOwner, context: Context) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDailyPowerCurveDataApi())
            .request(object : OnHttpListener<StoreSystemDailyPowerCurveBean> {
                override fun onSucceed(result: StoreSystemDailyPowerCurveBean?) {
                    // When the body or its result field is null, an empty list is posted under the
                    // same action name, so the observer always receives a list and never a missing
                    // payload.
                    if (result?.result != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DAILY_POWER_CURVE_DATA", result.result!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DAILY_POWER_CURVE_DATA", arrayListOf<StoreSystemDailyPowerCurveBean.StoreSystemDailyPowerCurveData>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                // On a network or parse failure, no curve action is posted at all. The observer
                // only gets the retry toast and stopWaiting, so any previously drawn curve stays
                // as it was.
                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the bar-chart data for charge and discharge. The caller's type is copied into the
     * request unchanged. The response is parsed as a JSON array, which is what the failure handler
     * below depends on.
     */
    fun getChargeAndDischargeData(lifecycleOwner: LifecycleOwner, context: Context, type: Int) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetChargeAndDischargeDataApi().apply {
                this.type = type
            })
            .request(object : OnHttpListener<ArrayList<StoreSystemChargeDischargeBarChartBean>> {
                // A null body posts an empty list, the same payload as the non-array failure case,
                // so the chart observer handles "no data" the same way whichever path produced it.
                override fun onSucceed(result: ArrayList<StoreSystemChargeDischargeBarChartBean>?) {
                    if (result != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_CHARGE_AND_DISCHARGE_DATA", result))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_CHARGE_AND_DISCHARGE_DATA", arrayListOf<StoreSystemChargeDischargeBarChartBean>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    // When the body is not a JSON array, the parser's exception text contains this
                    // exact fragment, and the call is treated as "no data" instead of a network
                    // error. The string must match the parser's message character for character.
                    // Both branches post stopWaiting.
                    if (e.toString().contains("exepct '['")) {
                        action.setValue(StoreSystemAction("ACTION_GET_CHARGE_AND_DISCHARGE_DATA", arrayListOf<StoreSystemChargeDischargeBarChartBean>()))
                        action.value = StoreSystemAction("stopWaiting")
                    } else {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = StoreSystemAction("stopWaiting")
                    }
                }
            })
    }

    /**
     * Fetches the home-page summary list. isLooper marks a repeated background refresh: it skips
     * startWaiting here and the toast on failure, so polling stays silent. stopWaiting is still
     * posted on every path, even though no wait was started in the polling case.
     */
    fun getHomePageInfo(lifecycleOwner: LifecycleOwner, context: Context, isLooper: Boolean) {
        if (!isLooper) {
            action.value = StoreSystemAction("startWaiting")
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetHomePageInfoApi())
            .request(object : OnHttpListener<StoreSystemHomePageInfoBean> {
                override fun onSucceed(result: StoreSystemHomePageInfoBean?) {
                    if (result?.list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_HOME_PAGE_INFO", result.list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_HOME_PAGE_INFO", arrayListOf<StoreSystemHomePageInfoBean.StoreSystemHomePageInfoData>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                // On failure, a polling call posts no data action and no toast. The observer keeps
                // the last list it received, and only stopWaiting arrives.
                override fun onFail(e: Exception?) {
                    if (!isLooper) {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches cabinet information with the same isLooper rules as getHomePageInfo. The payload is
     * the whole bean, not a list taken from it.
     */
    fun getCabinetInfo(lifecycleOwner: LifecycleOwner, context: Context, isLooper: Boolean) {
        if (!isLooper) {
            action.value = StoreSystemAction("startWaiting")
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetCabinetInfoApi())
            .request(object : OnHttpListener<StoreSystemCabinetInfoBean> {
                override fun onSucceed(result: StoreSystemCabinetInfoBean?) {
                    // A null body is replaced by a freshly constructed bean, so the observer can
                    // read its fields without a null check. Those fields carry whatever defaults
                    // the bean class gives them.
                    if (result != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_CABINET_INFO", result))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_CABINET_INFO", StoreSystemCabinetInfoBean()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    if (!isLooper) {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the shortcut-settings list with the same silent-polling rules as getHomePageInfo.
     * The settings_list field of the body is unwrapped, and null becomes an empty list.
     */
    fun getShortSettingList(lifecycleOwner: LifecycleOwner, context: Context, isLooper: Boolean) {
        if (!isLooper) {
            action.value = StoreSystemAction("startWaiting")
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetShortSettingListApi())
            .request(object : OnHttpListener<StoreSystemShortSettingBean> {
                override fun onSucceed(result: StoreSystemShortSettingBean?) {
                    if (result?.settings_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_SHORT_SETTING_LIST", result.settings_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_SHORT_SETTING_LIST", arrayListOf<StoreSystemShortSettingBean.StoreSystemShortSettingData>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    if (!isLooper) {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Sends the given settings list as the full request body. The list is handed over by
     * reference, so changing it before the request is serialized would change what gets sent.
     */
    fun saveShortSetting(lifecycleOwner: LifecycleOwner, context: Context, data: ArrayList<StoreSystemShortSettingBean.StoreSystemShortSettingData>) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(ShortSettingApi().apply { settings_list = data })
            .request(object : OnHttpListener<String> {
                // Success is taken from the callback alone: the response string is not examined,
                // so any body that reaches onSucceed counts as saved. The outcome is shown only as
                // a toast, and no data action is posted.
                override fun onSucceed(result: String?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.公共_保存成功))
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.保存失败))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the extra system-configuration commands (cmd_list). needLoading only controls
     * startWaiting. Both callbacks still post stopWaiting, and a failure always shows the toast,
     * unlike the silent polling methods.
     */
    fun getMoreSystemConfSetList(lifecycleOwner: LifecycleOwner, context: Context, needLoading: Boolean) {
        if (needLoading) {
            action.value = StoreSystemAction("startWaiting")
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetMoreSystemConfSetListApi())
            .request(object : OnHttpListener<StoreSystemMoreSettingBean> {
                override fun onSucceed(result: StoreSystemMoreSettingBean?) {
                    if (result?.cmd_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_MORE_SYSTEM_CONF_SET_LIST", result.cmd_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_MORE_SYSTEM_CONF_SET_LIST", arrayListOf<StoreSystemMoreSettingBean.StoreSystemMoreSettingCmd>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Asks the device over the Wi-Fi link for its details, without EasyHttp and without a
     * lifecycle owner. Because of that, the callback is not tied to any screen's lifecycle. No
     * waiting action is posted for it.
     */
    fun requestSystemInfo() {
        WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {
            override fun getDevice(deviceBean: DeviceBean) {
                // The bean is stored in DeviceUtil before the action is posted, so an observer
                // that reads DeviceUtil.deviceBean while handling the action already sees the new
                // value.
                DeviceUtil.deviceBean = deviceBean
                action.value = StoreSystemAction("ACTION_GET_SYSTEM_INFO", deviceBean)
            }

            // A failed device query is ignored: no toast, no action. The observer simply receives
            // nothing, and DeviceUtil keeps its previous bean.
            override fun onFail(error: String?, error2: Exception?) {

            }
        })
    }

    /**
     * Fetches the number of active alarms, for example for a badge. No startWaiting is posted, but
     * stopWaiting is posted on both paths.
     */
    fun getAlarmCount(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetAlarmCountApi())
            .request(object : OnHttpListener<StoreSystemAlarmCountBean> {
                override fun onSucceed(result: StoreSystemAlarmCountBean?) {
                    // A missing alarm field becomes 0, so the observer always receives an Int
                    // payload and never null.
                    if (result?.alarm != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_ALARM_COUNT", result?.alarm!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_ALARM_COUNT", 0))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                // The failure path posts the toast, then stopWaiting, then a count of 0. The badge
                // is reset on error rather than left at its last value.
                override fun onFail(e: Exception) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                    action.setValue(StoreSystemAction("ACTION_GET_ALARM_COUNT", 0))
                }
            })
    }

    /**
     * Paged real-time alarms. isNewQuery restarts at offset 0 and shows the waiting indicator.
     * Otherwise the next 20 are loaded silently.
     */
    fun getEventRealtime(lifecycleOwner: LifecycleOwner,
                         context: Context,
                         devType: Int = 0,
                         devIndex: Int? = 0,
                         subIndex: Int? = 0,
                         devConfid: Int? = 0,
                         level: ArrayList<Int>? = arrayListOf(3, 4, 5),
                         isNewQuery: Boolean = false) {
        // A new query starts again at offset 0, so the first request covers entries 0 to 20.
        if (isNewQuery) {
            action.value = StoreSystemAction("startWaiting")
            mRealTimeAlarmStart = 0
        } else {
            // The offset advances before the request is sent and is rolled back on failure, so a
            // later "load more" asks for the same page of 20 again.
            mRealTimeAlarmStart += 20
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetEventRealtimeApi().apply {
                this.dev_type = devType
                // A null argument leaves the matching request field as the API class initialises
                // it. A non-null value, including 0, is copied over. The defaults of 0 therefore
                // overwrite that field unless null is passed explicitly.
                devIndex?.let { this.dev_index = it }
                subIndex?.let { this.sub_index = it }
                devConfid?.let { this.dev_confid = it }
                // Both a null level list and the default select levels 3, 4 and 5. A caller has to
                // pass a non-null list to narrow the levels, and an empty list is sent as it is.
                if (level == null) {
                    this.level = arrayListOf(3, 4, 5)
                } else {
                    this.level = level
                }
                // The window is from the offset to offset + 20. For example, after a new query and
                // two load-more calls, the offset is 40 and the request asks for 40 to 60.
                this.from = mRealTimeAlarmStart
                this.to = mRealTimeAlarmStart + 20
            })
            .request(object : OnHttpListener<StoreSystemRealTimeAlarmBean> {
                // The action name tells the observer whether to replace the list
                // (ACTION_GET_REAL_TIME_ALARM) or append to it (…_MORE). An empty page on a
                // load-more posts an empty list under …_MORE, which signals the end of the data.
                override fun onSucceed(result: StoreSystemRealTimeAlarmBean?) {
                    if (isNewQuery) {
                        if (result?.data != null) {
                            action.setValue(StoreSystemAction("ACTION_GET_REAL_TIME_ALARM", result.data!!))
                        } else {
                            action.setValue(StoreSystemAction("ACTION_GET_REAL_TIME_ALARM", arrayListOf<StoreSystemRealTimeAlarmBean.StoreSystemRealTimeAlarmData>()))
                        }
                    } else {
                        if (result?.data != null) {
                            action.setValue(StoreSystemAction("ACTION_GET_REAL_TIME_ALARM_MORE", result.data!!))
                        } else {
                            action.setValue(StoreSystemAction("ACTION_GET_REAL_TIME_ALARM_MORE", arrayListOf<StoreSystemRealTimeAlarmBean.StoreSystemRealTimeAlarmData>()))
                        }
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                // Only a load-more call has an offset step to undo. A new query stays at 0
                // whatever the outcome.
                override fun onFail(e: Exception) {
                    if (!isNewQuery) {
                        mRealTimeAlarmStart -= 20
                    }
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the configuration for alarm levels 3, 4 and 5 as a raw string and decodes it here.
     * No waiting action is posted on any path.
     */
    fun getAlarmLevelConfList(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetAlarmLevelConfListApi())
            .request(object : OnHttpListener<String> {
                override fun onSucceed(result: String?) {
                    if (result != null) {
                        // The body is read as one JSON object keyed by level number as strings. A
                        // body that is not a JSON object throws inside this callback, and nothing
                        // in the method catches that.
                        val jsonObject = JSONObject.parseObject(result)

                        // Each level is pulled out and converted to a bean through Gson. A missing
                        // key gives the text "null", which Gson reads as null, so that level is
                        // left out of the list.
                        val item3 = GsonUtils.fromJson(jsonObject["3"].toString(), StoreSystemAlarmLevel.StoreSystemAlarmLevelData::class.java)
                        val item4 = GsonUtils.fromJson(jsonObject["4"].toString(), StoreSystemAlarmLevel.StoreSystemAlarmLevelData::class.java)
                        val item5 = GsonUtils.fromJson(jsonObject["5"].toString(), StoreSystemAlarmLevel.StoreSystemAlarmLevelData::class.java)

                        val list = ArrayList<StoreSystemAlarmLevel.StoreSystemAlarmLevelData>()
                        // Entries are added in level order 3, 4, 5, skipping nulls. For example, a
                        // body holding only keys "3" and "5" yields a two-element list with the
                        // level-3 entry first.
                        item3?.let { list.add(it) }
                        item4?.let { list.add(it) }
                        item5?.let { list.add(it) }

                        action.setValue(StoreSystemAction("ACTION_GET_ALARM_LEVEL_CONF_LIST_SUCCESS", list))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_ALARM_LEVEL_CONF_LIST_FAIL"))
                    }
                }

                // On failure, only a toast is posted. There is no …_FAIL action, which the method
                // posts only when the success body is null.
                override fun onFail(e: Exception) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * Fetches the list of device types, for example for an alarm filter, with no waiting
     * indicator. A null body posts the FAIL action.
     */
    fun getDeviceTypeList(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceTypeListApi())
            .request(object : OnHttpListener<ArrayList<StoreSystemDeviceTypeBean>> {
                override fun onSucceed(result: ArrayList<StoreSystemDeviceTypeBean>?) {
                    if (result != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_TYPE_LIST_SUCCESS", result))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_TYPE_LIST_FAIL"))
                    }
                }

                override fun onFail(e: Exception?) {
                    // The same array-parse check as in getChargeAndDischargeData: a non-array body
                    // is reported as a successful empty list, and any other error shows the retry
                    // toast.
                    if (e.toString().contains("exepct '['")) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_TYPE_LIST_SUCCESS", arrayListOf<StoreSystemDeviceTypeBean>()))
                    } else {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                }
            })
    }

    /**
     * Fetches the device names for one type, for choosing a device in the alarm filters.
     */
    fun getDeviceListByType(lifecycleOwner: LifecycleOwner,
                            context: Context,
                            devType: Int) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceListByTypeApi().apply {
                this.dev_type = devType
                // Always requests devices with is_deleted set to 0. The caller cannot ask for the
                // other value through this method.
                this.is_deleted = 0
            })
            .request(object : OnHttpListener<ArrayList<StoreSystemAlarmDeviceNameBean>> {
                override fun onSucceed(result: ArrayList<StoreSystemAlarmDeviceNameBean>?) {
                    if (result != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_NAME_LIST_SUCCESS", result))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_NAME_LIST_FAIL"))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    // Here stopWaiting is posted before the outcome action, unlike the success
                    // path. A non-array body still counts as success with an empty list.
                    action.value = StoreSystemAction("stopWaiting")
                    if (e.toString().contains("exepct '['")) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_NAME_LIST_SUCCESS", arrayListOf<StoreSystemAlarmDeviceNameBean>()))
                    } else {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                }
            })
    }

    /**
     * Paged query of historical alarms between two days. It uses the same offset field and the
     * same page size of 20 as getEventRealtime, with the same advance-then-undo handling of a
     * load-more.
     */
    fun getEventDetailList(lifecycleOwner: LifecycleOwner,
                           context: Context,
                           start: String,
                           end: String,
                           devType: Int = 0,
                           devIndex: Int = 0,
                           subIndex: Int = 0,
                           devConfid: Int = 0,
                           level: ArrayList<Int>? = arrayListOf(3, 4, 5),
                           status: ArrayList<Int> = arrayListOf(2, 3),
                           confirmStatus: ArrayList<Int> = arrayListOf(0),
                           isNewQuery: Boolean = false) {
        if (isNewQuery) {
            action.setValue(StoreSystemAction("startWaiting"))
            // Resetting here also resets the real-time alarm paging, because both queries share
            // this field.
            mRealTimeAlarmStart = 0
        } else {
            mRealTimeAlarmStart += 20
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetHistoryAlarmListApi().apply {
                // start and end are expected as day strings without a time. Appending the times
                // makes the range cover whole days, from the first second of the start day to the
                // last second of the end day.
                this.start = "$start 00:00:00"
                this.end = "$end 23:59:59"
                this.dev_type = devType
                this.dev_index = devIndex
                this.sub_index = subIndex
                this.dev_confid = devConfid
                // A null level list falls back to 3, 4 and 5, as in getEventRealtime. status and
                // confirmStatus are non-null and sent as given, by default status 2 and 3 and
                // confirmation status 0.
                if (level == null) {
                    this.level = arrayListOf(3, 4, 5)
                } else {
                    this.level = level
                }
                this.status = status
                this.confirm_status = confirmStatus
                this.from = mRealTimeAlarmStart
                this.to = mRealTimeAlarmStart + 20
            })
            .request(object : OnHttpListener<StoreSystemHistoryAlarmBean> {
                override fun onSucceed(result: StoreSystemHistoryAlarmBean?) {
                    // As in getEventRealtime, the action name tells replace (…_SUCCESS) from
                    // append (…_SUCCESS_MORE), and a null data field becomes an empty list.
                    if (isNewQuery) {
                        if (result?.data != null) {
                            action.setValue(StoreSystemAction("ACTION_GET_HISTORY_ALARM_LIST_SUCCESS", result.data!!))
                        } else {
                            action.setValue(StoreSystemAction("ACTION_GET_HISTORY_ALARM_LIST_SUCCESS", arrayListOf<StoreSystemHistoryAlarmBean.StoreSystemHistoryAlarmData>()))
                        }
                    } else {
                        if (result?.data != null) {
                            action.setValue(StoreSystemAction("ACTION_GET_HISTORY_ALARM_LIST_SUCCESS_MORE", result.data!!))
                        } else {
                            action.setValue(StoreSystemAction("ACTION_GET_HISTORY_ALARM_LIST_SUCCESS_MORE", arrayListOf<StoreSystemHistoryAlarmBean.StoreSystemHistoryAlarmData>()))
                        }
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception) {
                    // Undoes the step taken before the request, so the next load-more asks for the
                    // same window again.
                    if (!isNewQuery) {
                        mRealTimeAlarmStart -= 20
                    }
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the system running information from the same endpoint in one of two shapes. isSingle
     * picks the expected response type and the action name. needLoading only decides whether
     * startWaiting is posted.
     */
    fun getSystemRunInfo(lifecycleOwner: LifecycleOwner,
                         context: Context,
                         isSingle: Boolean,
                         needLoading: Boolean) {
        if (needLoading) {
            action.value = StoreSystemAction("startWaiting")
        }
        // The multi-unit shape is parsed as an object. A null body becomes a freshly constructed
        // bean under ACTION_GET_SYSTEM_RUN_INFO.
        if (!isSingle) {
            EasyHttp.post(lifecycleOwner)
                .api(GetSystemRunInfoApi())
                .request(object : OnHttpListener<StoreSystemRunInfoBean> {
                    override fun onSucceed(result: StoreSystemRunInfoBean?) {
                        if (result != null) {
                            action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_RUN_INFO", result))
                        } else {
                            action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_RUN_INFO", StoreSystemRunInfoBean()))
                        }
                        action.value = StoreSystemAction("stopWaiting")
                    }

                    override fun onFail(e: Exception) {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = StoreSystemAction("stopWaiting")
                    }
                })
        } else {
            // The single-unit shape is parsed as a JSON array of beans and posted under
            // ACTION_GET_SYSTEM_RUN_INFO_SINGLE.
            EasyHttp.post(lifecycleOwner)
                .api(GetSystemRunInfoApi())
                .request(object : OnHttpListener<ArrayList<StoreSystemRunInfoSingleBean>> {
                    override fun onSucceed(result: ArrayList<StoreSystemRunInfoSingleBean>?) {
                        if (result != null) {
                            action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_RUN_INFO_SINGLE", result))
                        } else {
                            action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_RUN_INFO_SINGLE", StoreSystemRunInfoBean()))
                        }
                        action.value = StoreSystemAction("stopWaiting")
                    }

                    override fun onFail(e: Exception) {
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = StoreSystemAction("stopWaiting")
                    }
                })
        }
    }

    /**
     * Fetches the menu list of sub-devices, for example for the device-list screen. The waiting
     * indicator is off unless needLoading is passed.
     */
    fun getBaseMenuList(lifecycleOwner: LifecycleOwner,
                        context: Context,
                        needLoading: Boolean = false) {
        if (needLoading) {
            action.value = StoreSystemAction("startWaiting")
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetBaseMenuListApi().apply {
                // The theme path is fixed to "/theme1" for every call.
                this.theme = "/theme1"
            })
            .request(object : OnHttpListener<StoreSystemSubDeviceListBean> {
                override fun onSucceed(result: StoreSystemSubDeviceListBean?) {
                    if (result?.list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_BASE_MENU_LIST", result?.list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_BASE_MENU_LIST", arrayListOf<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                // A failure is silent: no toast and no list action, only stopWaiting, so the
                // observer keeps whatever list it showed before.
                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the module list for one device, identified by type, index and protocol id. The
     * module_list field is unwrapped, and a null becomes an empty list.
     */
    fun getDeviceModuleInfo(lifecycleOwner: LifecycleOwner,
                            context: Context,
                            devType: Int,
                            devIndex: Int,
                            protocolId: Int) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceModuleInfoApi().apply {
                this.dev_type = devType
                this.dev_index = devIndex
                this.protocol_id = protocolId
            })
            .request(object : OnHttpListener<StoreSystemSubDeviceMenuBean> {
                override fun onSucceed(result: StoreSystemSubDeviceMenuBean?) {
                    if (result?.module_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_MODULE_INFO", result?.module_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_MODULE_INFO", arrayListOf<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the running-data points of one module of a device. It shares GetDeviceRunDataApi
     * with getDeviceBMSRunData, and the two differ only in module_id, module_type and the bean the
     * reply is parsed into.
     */
    fun getDeviceRunData(lifecycleOwner: LifecycleOwner,
                         context: Context,
                         devType: Int,
                         devIndex: Int,
                         protocolId: Int,
                         moduleType: Int) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceRunDataApi().apply {
                this.dev_type = devType
                this.dev_index = devIndex
                this.protocol_id = protocolId
                // module_id is fixed at 1 here. Only moduleType varies from caller to caller, and
                // the reply is read as a point_list.
                this.module_id = 1
                this.module_type = moduleType
            })
            .request(object : OnHttpListener<StoreSystemSubDeviceRunDataBean> {
                override fun onSucceed(result: StoreSystemSubDeviceRunDataBean?) {
                    if (result?.point_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_RUN_DATA", result?.point_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_RUN_DATA", arrayListOf<StoreSystemSubDeviceRunDataBean.StoreSystemSubDeviceRunDataPoint>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the battery-management data of a device through the same endpoint as
     * getDeviceRunData. The reply is read as data_list instead of point_list.
     */
    fun getDeviceBMSRunData(lifecycleOwner: LifecycleOwner,
                            context: Context,
                            devType: Int,
                            devIndex: Int,
                            protocolId: Int) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceRunDataApi().apply {
                this.dev_type = devType
                this.dev_index = devIndex
                this.protocol_id = protocolId
                // module_id is fixed at 3, and module_type is not set, so it is sent as the API
                // class initialises it.
                this.module_id = 3
            })
            .request(object : OnHttpListener<StoreSystemSubDeviceBmsDataBean> {
                override fun onSucceed(result: StoreSystemSubDeviceBmsDataBean?) {
                    if (result?.data_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_BMS_RUN_DATA", result?.data_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_BMS_RUN_DATA", arrayListOf<StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the control tables of a device. table_list is unwrapped, and a null becomes an empty
     * list.
     */
    fun getDeviceControlData(lifecycleOwner: LifecycleOwner,
                             context: Context,
                             devType: Int,
                             devIndex: Int,
                             protocolId: Int) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceControlDataApi().apply {
                this.dev_type = devType
                this.dev_index = devIndex
                this.protocol_id = protocolId
            })
            .request(object : OnHttpListener<GetDeviceDataControlBean> {
                override fun onSucceed(result: GetDeviceDataControlBean?) {
                    if (result?.table_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_CONTROL_DATA", result?.table_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_CONTROL_DATA", arrayListOf<GetDeviceDataControlBean.GetDeviceDataControlTable>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Writes control parameters to one device. Unlike the fetches, the reply body is checked, not
     * just the transport result.
     */
    fun setDeviceData(lifecycleOwner: LifecycleOwner,
                      context: Context,
                      devType: Int,
                      devIndex: Int,
                      data: ArrayList<StoreSystemSetParamBean>) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(SetDeviceDataApi().apply {
                this.dev_type = devType
                this.dev_index = devIndex
                this.set_param = data
            })
            .request(object : OnHttpListener<String> {
                override fun onSucceed(result: String?) {
                    // The parse and the field reads sit inside the try, so a body that is not
                    // valid JSON, or a null body, ends in the catch branch and never escapes.
                    try {
                        val json = JSONObject.parseObject(result)
                        // Only a code of 0 counts as saved. Any other code posts the FAIL action
                        // and then a toast with the server's msg text, so the user sees the
                        // device's own reason.
                        if (json.getIntValue("code") == 0) {
                            action.value = StoreSystemAction("ACTION_SAVE_DEVICE_CONTROL_DATA")
                        } else {
                            action.value = StoreSystemAction("ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL")
                            action.value = StoreSystemAction("showToast", json.getString("msg"))
                        }
                    } catch (e: Exception) {
                        action.value = StoreSystemAction("ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL")
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.保存失败))
                    }
                    // Sits outside the try, so stopWaiting follows every outcome of a received
                    // response.
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.保存失败))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Asks for the execution status of previously sent commands on one device. cmdList is sent as
     * given. A null body, or a failure, posts ACTION_GET_DEVICE_CMD_STATUS_FAIL, so a polling
     * caller can stop.
     */
    fun getDeviceCmdStatus(lifecycleOwner: LifecycleOwner,
                           context: Context,
                           devType: Int,
                           devIndex: Int,
                           cmdList: ArrayList<CheckCmdStatusDataBean>) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetDeviceCmdStatusApi().apply {
                this.dev_type = devType
                this.dev_index = devIndex
                this.list = cmdList
            })
            .request(object : OnHttpListener<ArrayList<CmdStatusBean>> {
                override fun onSucceed(result: ArrayList<CmdStatusBean>?) {
                    if (result != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_CMD_STATUS", result))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_DEVICE_CMD_STATUS_FAIL"))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                // The FAIL action comes first, then the toast, then stopWaiting, so the observer
                // can reset its state before the indicator goes away.
                override fun onFail(e: Exception?) {
                    action.setValue(StoreSystemAction("ACTION_GET_DEVICE_CMD_STATUS_FAIL"))
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Fetches the system-wide control tables. showDialog, which defaults to true, controls only
     * startWaiting.
     */
    fun getSystemControlList(lifecycleOwner: LifecycleOwner,
                             context: Context,
                             showDialog: Boolean = true) {
        if (showDialog) {
            action.value = StoreSystemAction("startWaiting")
        }
        EasyHttp.post(lifecycleOwner)
            .api(GetSystemControlListApi())
            .request(object : OnHttpListener<StoreSystemSystemSettingBean> {
                override fun onSucceed(result: StoreSystemSystemSettingBean?) {
                    if (result?.table_list != null) {
                        action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_CONTROL_LIST", result?.table_list!!))
                    } else {
                        action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_CONTROL_LIST", arrayListOf<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable>()))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    // Failure also posts an empty table list under the success action name, so the
                    // observer clears the screen instead of keeping old tables.
                    action.setValue(StoreSystemAction("ACTION_GET_SYSTEM_CONTROL_LIST", arrayListOf<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable>()))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * Writes system-wide control parameters and, like setDeviceData, checks the code in the reply
     * body. isNoPowerEffect, false by default, changes only what a successful save reports.
     */
    fun setSystemCtrlData(lifecycleOwner: LifecycleOwner,
                          context: Context,
                          data: ArrayList<StoreSystemSystemSettingSetParamBean>,
                          isNoPowerEffect: Boolean = false) {
        action.value = StoreSystemAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(SetSystemCtrlDataApi().apply {
                this.set_param = data
            })
            .request(object : OnHttpListener<String> {
                override fun onSucceed(result: String?) {
                    try {
                        val json = JSONObject.parseObject(result)
                        if (json.getIntValue("code") == 0) {
                            // With isNoPowerEffect set, success posts SHOW_MESSAGE_DIALOG with the
                            // power-off notice instead of ACTION_SAVE_SYSTEM_CONTROL_DATA. An
                            // observer that reloads only on the save action will not reload in
                            // that case.
                            if (isNoPowerEffect) {
                                action.value = StoreSystemAction("SHOW_MESSAGE_DIALOG", StringUtils.getString(R.string.控制_关机生效提示语))
                            } else {
                                action.value = StoreSystemAction("ACTION_SAVE_SYSTEM_CONTROL_DATA")
                            }
                        } else {
                            // A non-zero code posts the FAIL action carrying the reply's "name"
                            // field, and no toast. Display is left to the observer. The catch
                            // branch posts FAIL without a payload.
                            action.value = StoreSystemAction("ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL", json.getString("name"))
                        }
                    } catch (e: Exception) {
                        action.value = StoreSystemAction("ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL")
                        action.value = StoreSystemAction("showToast", context.resources.getString(R.string.保存失败))
                    }
                    action.value = StoreSystemAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StoreSystemAction("showToast", context.resources.getString(R.string.保存失败))
                    action.value = StoreSystemAction("stopWaiting")
                }
            })
    }

    /**
     * 开启心跳包
     */
    fun startHeartbeat() {
        // Does nothing unless the device is a KC541. No action is posted in any case.
        if (DeviceUtil.isKC541Device()) {
            // An empty model is replaced with "wifi_model" before use, so the event below never
            // carries an empty model name.
            if (TextUtils.isEmpty(ModelUtil.getModel())) {
                ModelUtil.setModel("wifi_model")
            }
            // Posts one event on the default EventBus. Its outer bean names the model, and an
            // array holds a single nested bean with the heartbeat-start command. Whichever
            // subscriber handles ServiceEventBean does the work.
            EventBus.getDefault().post(ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean(
                        "kc541_heartbeat_start"
                    )
                )
            ))
        }
    }

}
