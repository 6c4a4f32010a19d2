package com.zallavia.main.ui.device.workmode

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.workmode.bean.BaseTimeRange
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.ui.device.workmode.bean.EnergySchedulingTimeRangeBean
import com.zallavia.main.ui.device.workmode.bean.OutControlTimeRangeBean
import com.zallavia.main.ui.device.workmode.bean.PeakCutTimeRangeBean
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.ui.device.workmode.widget.TimeRangeView
import com.zallavia.main.util.LanUtils
import okhttp3.MediaType
import okhttp3.RequestBody

class WorkModeVm : BaseVM() {

    /**
     * Set by each schedule loader from the response size: 1 when the server returns two beans
     * (workday, then weekend), 0 otherwise. All three loaders share this field, so the one that
     * succeeded most recently decides its value.
     */
    var deviceType: Int = 0
    /**
     * Single outlet for every result: each WorkModeAction carries a string key such as
     * "showToast", "startWaiting", "stopWaiting" or a get_key_point_* name, and optionally a
     * payload such as a message, a DeviceYkSettingInfo, a list or a TimeRangeBeanWrapper.
     */
    val action: BaseLiveData<WorkModeAction> = BaseLiveData<WorkModeAction>()

    /**
     * Option lists filled by getPointList, one per property. dealWithValue scans them to map a
     * numeric code to a name. If a list is still empty when the matching getPointValue result
     * arrives, the value keeps the name the server sent.
     */
    val workModePointList = ArrayList<DeviceYkStatusItemBean>()
    val gridExtractionPointList = ArrayList<DeviceYkStatusItemBean>()
    val externalControlPointList = ArrayList<DeviceYkStatusItemBean>()
    val powerControlPriorityPointList = ArrayList<DeviceYkStatusItemBean>()

    val activePowerModePointList = ArrayList<DeviceYkStatusItemBean>()
    val peakMaxPowerList = ArrayList<DeviceYkStatusItemBean>()
    var antiReverseList = ArrayList<DeviceYkStatusItemBean>()
    val weatherModeList = ArrayList<DeviceYkStatusItemBean>()
    var genList = ArrayList<DeviceYkStatusItemBean>()
    var genMeterList = ArrayList<DeviceYkStatusItemBean>()

    /**
     * Last loaded or edited schedule beans. The loaders replace them with server data,
     * dealWithSavingTimeRange rewrites their period lists, and saveTimeRange sends one of them as
     * the request body. The weekend beans are replaced only when a loader receives two entries.
     */
    var mOutWorkDayRangeBean: OutControlTimeRangeBean = OutControlTimeRangeBean()
    var mOutWeekendRangeBean: OutControlTimeRangeBean = OutControlTimeRangeBean()
    var mPeakWorkDayRangeBean: PeakCutTimeRangeBean = PeakCutTimeRangeBean()
    var mPeakWeekendRangeBean: PeakCutTimeRangeBean = PeakCutTimeRangeBean()
    var mEnergyWorkDayRangeBean: EnergySchedulingTimeRangeBean = EnergySchedulingTimeRangeBean()
    var mEnergyWeekendRangeBean: EnergySchedulingTimeRangeBean = EnergySchedulingTimeRangeBean()
    /**
     * Copied from the workday bean's uiMaxTimePeriod on each successful schedule load; 4 is used
     * until the first load.
     */
    var uiMaxTimePeriod: Int = 4
    /**
     * Matches a single character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     * String.contains(Regex) searches anywhere in the text, so one Chinese character anywhere is
     * enough to match.
     */
    var chineseRegex  =  Regex("[\u4e00-\u9fa5]")


    /**
     * Loads the option list for the property named by type and stores it in the matching field;
     * the list is only read later by dealWithValue.
     */
    fun getPointList(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String, type: String) {

        // Only the first id of a comma-separated deviceId is queried. For example, "A,B" asks for
        // A's options, and those options are then used for every device in the batch.
        val did = if (deviceId.contains(",")) {
            deviceId.split(",")[0]
        } else {
            deviceId
        }

        EasyHttp.post(lifecycleOwner)
          .api(GetDeviceYkStatusItemApi().apply {
            this.deviceId = did
            this.property = type
          })
          .request(object : OnHttpListener<ListResponse<DeviceYkStatusItemBean>?> {
            override fun onSucceed(result: ListResponse<DeviceYkStatusItemBean>?) {
              // Success requires code 0 and a non-null data list. Any other response can only lead
              // to a toast of the server message.
              if(result!=null && result.code == 0 && result.data!=null){
                // Each known type replaces its list wholesale: clear then addAll, so repeated
                // calls never accumulate duplicates. It then posts its own
                // action_get_*_point_success key. A type not listed here stores nothing and posts
                // nothing.
                when(type){
                  "genFun"->{
                    genList.clear()
                    genList.addAll(result.data!!)
                    action.postValue(WorkModeAction("action_get_gen_fun_point_success"))
                  }
                  "antiReverse"->{
                    antiReverseList.clear()
                    antiReverseList.addAll(result.data!!)
                    action.postValue(WorkModeAction("action_get_anti_reverse_point_success"))
                  }
                  "weatherMode"->{
                    weatherModeList.clear()
                    weatherModeList.addAll(result.data!!)
                    action.postValue(WorkModeAction("action_get_weather_mode_point_success"))
                  }
                  "WorkMode"->{
                    if(result.data!=null){
                      workModePointList.clear()
                      workModePointList.addAll(result.data!!)
                    }
                    action.postValue(WorkModeAction("action_get_work_mode_point_success"))
                  }
                  "gridExtraction"->{
                    if(result.data!=null){
                      gridExtractionPointList.clear()
                      gridExtractionPointList.addAll(result.data!!)
                    }
                    action.postValue(WorkModeAction("action_get_grid_extraction_point_success"))
                  }
                  "powerControlPriority"->{
                    if(result.data!=null){
                      powerControlPriorityPointList.clear()
                      powerControlPriorityPointList.addAll(result.data!!)
                    }
                    action.postValue(WorkModeAction("action_get_power_control_priority_point_success"))
                  }
                  "peakMaxPowerEnable"->{
                    peakMaxPowerList.clear()
                    peakMaxPowerList.addAll(result.data!!)
                    action.postValue(WorkModeAction("action_get_peak_max_power_enable_point_success"))
                  }
                  "activePowerMode"->{
                    if(result.data!=null){
                      activePowerModePointList.clear()
                      activePowerModePointList.addAll(result.data!!)
                    }
                    action.postValue(WorkModeAction("action_get_active_power_mode_point_success"))
                  }
                  "externalControl"->{
                    if(result.data!=null){
                      externalControlPointList.clear()
                      externalControlPointList.addAll(result.data!!)
                    }
                    action.postValue(WorkModeAction("action_get_external_control_point_success"))
                  }
                  "genMeter"->{
                    genMeterList.clear()
                    genMeterList.addAll(result.data!!)
                    action.postValue(WorkModeAction("action_get_gen_meter_point_success"))
                  }
                }
              }else{
                // When the server gave no message, a failed response posts nothing at all, so the
                // screen receives no signal for it.
                val message = result?.message
                if(message!=null){
                  action.postValue(WorkModeAction("showToast",message))
                }
              }
            }

            // A TokenException ends silently. Any other failure shows the generic retry string
            // from resources.
            override fun onFail(e: Exception?) {
              if (e is TokenException) {
                return
              }
              val message =context.resources.getString(R.string.网络提示_请稍后重试)
              action.setValue(WorkModeAction("showToast", message))
            }
          })
    }


    //获取关键点位的值
    fun getPointValue(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String, type: String) {

        // Paired with the stopWaiting sent at the end of both callbacks, so the waiting indicator
        // clears on every outcome.
        action.setValue(WorkModeAction("startWaiting"))

        // A comma in deviceId selects the batch endpoint, which receives the whole comma-separated
        // string rather than only its first id.
        EasyHttp.post(lifecycleOwner)
            .api(if (deviceId.contains(",")) {
                GetDeviceYkSettingInfoBatchApi().apply {
                    this.deviceId = deviceId
                    this.property =type
                }
            } else {
                GetDeviceYkSettingInfoApi().apply {
                    this.deviceId = deviceId
                    this.property = type
                }
            })
            .request(object : OnHttpListener<BaseResponse<DeviceYkSettingInfo>?> {
                override fun onSucceed(result: BaseResponse<DeviceYkSettingInfo>?) {
                    // Code 0 with data goes to dealWithValue. Code 0 without data, and any
                    // non-zero code, both end in a toast: the server message when present,
                    // otherwise the generic retry string.
                    if(result!=null && result.code == 0){
                        if(result.data!=null) {
                            dealWithValue(result.data!!, type)
                        }else{
                            val message =context.resources.getString(R.string.网络提示_请稍后重试)
                            action.setValue(WorkModeAction("showToast",message ))
                        }

                    }else{
                        if(result?.message!=null) {
                            action.postValue(WorkModeAction("showToast", result.message))
                        }else{
                            val message =context.resources.getString(R.string.网络提示_请稍后重试)
                            action.setValue(WorkModeAction("showToast", message))
                        }
                    }
                    // Runs after every branch above, so stopWaiting always follows the result or
                    // toast action posted for this response.
                    action.setValue(WorkModeAction("stopWaiting"))
                }

                // A failure first lets dealWithWrongData post a per-type fail action and then
                // stops waiting. Both happen even for a TokenException, which only skips the
                // toast.
                override fun onFail(e: Exception?) {
                    dealWithWrongData(type)
                    action.setValue(WorkModeAction("stopWaiting"))
                    if (e is TokenException) {
                        return
                    }
                    val message =context.resources.getString(R.string.网络提示_请稍后重试)
                    action.setValue(WorkModeAction("showToast", message))
                }
            })
    }

    // 针对需要特殊处理的数据处理
    private fun dealWithWrongData(type: String) {
        // Only the two cut-off SOC types post a failure action. The listed enum types and any
        // unlisted type fall through without posting anything.
        when(type){
            "chargingCutOffSOC" -> {
            action.setValue(WorkModeAction("get_key_point_charging_cut_off_soc_value_fail"))
            }
            "dischargingCutOffSOC" -> {
            action.setValue(WorkModeAction("get_key_point_discharging_cut_off_soc_value_fail"))
            }
            "antiReverse"->{}
            "WorkMode"->{}
            "gridExtraction"->{}
            "powerControlPriority"->{}
            "peakMaxPowerEnable"->{}
            "activePowerMode"->{}
            "externalControl"->{}
        }
    }

    //保存关键点位的值
    fun savePointValue(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String, type: String, value: String) {

        // Writes a single value for the property. No waiting indicator is shown, and remark is
        // always sent as null. A comma-separated deviceId goes whole to the batch endpoint.
        EasyHttp.post(lifecycleOwner)
            .api(if (deviceId.contains(",")) {
                SaveDeviceYkBatchSettingInfoApi().apply {
                    this.deviceId = deviceId
                    this.property =type
                    this.setValue = value
                    this.remark = null
                }
            } else {
                SaveDeviceYkSettingInfoApi().apply {
                    this.deviceId = deviceId
                    this.property = type
                    this.setValue = value
                    this.remark = null
                }
            })
            .request(object : OnHttpListener<BaseResponse<Any>?> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    // On code 0, the server message is preferred over the local success string. A
                    // non-zero code produces a toast only when the server supplied a message.
                    if(result!=null && result.code == 0){
                        if(result.message!=null) {
                            action.postValue(WorkModeAction("showToast", result.message))
                        }else{
                            val message =context.resources.getString(R.string.设置成功)
                            action.postValue(WorkModeAction("showToast", message))
                        }
                    }else{
                        if(result?.message!=null) {
                            action.postValue(WorkModeAction("showToast", result.message))
                        }
                    }
                }

                // Same failure handling as getPointList: a TokenException is silent, and any other
                // exception toasts the retry string.
                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    val message =context.resources.getString(R.string.网络提示_请稍后重试)
                    action.setValue(WorkModeAction("showToast", message))
                }
            })
    }

    //处理关键点位的值，枚举类点位匹配出名称
    private fun dealWithValue(value: DeviceYkSettingInfo, type: String) {
        // Every branch ends by running i18nPrevention and posting a get_key_point_* action that
        // carries the same value object, now modified. Enum-like types first resolve a display
        // name from their option list, while numeric settings such as SOC limits or power values
        // pass straight through. A type not listed here posts nothing, so no value action follows
        // the stopWaiting.
        when(type){
            "weatherMode"->{
                // Code-to-name lookup, repeated for each enum type below. Each option whose code
                // differs sets name to the raw value, and the first match sets the option's name
                // and breaks. Examples: value "2" against codes [1,2] takes option 2's name;
                // against [1,3] the name ends as "2"; with an empty list or a null value, the
                // server's name is left untouched. A non-numeric value makes toInt throw.
                val list = weatherModeList ?: return
                val it = list.iterator()
                while (it.hasNext()){
                    val item = it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_weather_mode_value", value))
            }
            "dischargingCutOffSOC"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_discharging_cut_off_soc_value", value))
            }
            "chargingCutOffSOC"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_charging_cut_off_soc_value", value))
            }
            "WorkMode"->{
                // Same lookup against workModePointList, which must already be loaded by
                // getPointList("WorkMode").
                val list = workModePointList?:return
                val it =list.iterator()
                while (it.hasNext()){
                    val item = it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                val newList = ArrayList<String?>()
                val it2 = workModePointList.iterator()
                while (it2.hasNext()){
                    val item2 = it2.next()
                    newList.add(item2.name)
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_work_mode_value", value))
                // Posted after the value action, so the current selection reaches the observer
                // before the full option list.
                action.setValue(WorkModeAction("get_all_work_mode_name", workModePointList))
            }
            "maxGridDrawn"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_grid_extraction_max_power_value", value))
            }
            "gridExtraction"->{
                // Same lookup against gridExtractionPointList.
                val list =gridExtractionPointList ?:return
                val it =list.iterator()
                while (it.hasNext()){
                    val item = it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }

                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_grid_extraction_value", value))
            }
            "genMaxPower"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_gen_max_power_value", value))
            }
            "powerControlPriority"->{
                // No lookup against powerControlPriorityPointList happens here, so the name shown
                // is the one the server sent.
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_power_control_priority_value", value))
            }
            "peakMaxPowerEnable"->{
                // Same lookup against peakMaxPowerList.
                val it =peakMaxPowerList.iterator()
                while (it.hasNext()){
                    val item = it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_peak_max_power_enable_value", value))
            }
            "activePowerValue"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_active_power_value_value", value))
            }
            "antiReversePower"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_anti_reverse_power_value", value))
            }
            "antiReverse"->{
                // Same lookup against antiReverseList.
                val it =antiReverseList.iterator()
                while (it.hasNext()){
                    val item = it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_anti_reverse_value", value))
            }
            "activePowerMode"->{
                // Same lookup against activePowerModePointList.
                val list = activePowerModePointList?:return
                val it =list.iterator()
                while (it.hasNext()){
                    val item =it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_active_power_mode_value", value))
            }
            "externalControl"->{
                // Same lookup against externalControlPointList.
                val list = externalControlPointList?:return
                val it =list.iterator()
                while (it.hasNext()){
                    val item =it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_external_control_value", value))
            }
            "batteryPowerSet"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_battery_power_set_value", value))
            }
            "toBatteryMaxPower"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_to_battery_max_power_value", value))
            }
            "activePowerPercent"->{
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_active_power_percent_value", value))
            }
            "genFun"->{
                // Same lookup against genList, filled by getPointList("genFun").
                val list = genList ?:return
                val it =list.iterator()
                while (it.hasNext()){
                    val item =it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_gen_fun_value", value))
            }
            "genMeter"->{
                // Same lookup against genMeterList.
                val list = genMeterList ?:return
                val it =list.iterator()
                while (it.hasNext()){
                    val item =it.next()
                    if(value.value!=null){
                        if(item.code == value.value!!.toInt()){
                            value.name = item.name
                            break
                        }
                        value.name  = value.value
                    }
                }
                i18nPrevention(value)
                action.setValue(WorkModeAction("get_key_point_gen_meter_value", value))
            }

        }
    }


    //传整型的时间 24小时制
    fun transTimeToInt(time: String): Int {
        // Converts "HH:mm" into minutes after midnight: "08:30" gives 8*60+30 = 510. Both parts
        // must be present and numeric; otherwise indexing times[1] or toInt throws.
        val times = time.split(":")
        if(times.isEmpty()){
            return 0
        }
        return times[0].toInt() * 60 + times[1].toInt()
    }

    //传整型的时间 24小时制
    fun transIntTimeToString(time: Int): String {
        // Inverse of transTimeToInt: 510 gives hour 8 and minute 30. Hours are not wrapped, so
        // 1440 gives "24:00".
        val hour = time / 60
        val minute = time % 60
        // Single-digit parts get a leading zero, so 65 becomes "01:05" rather than "1:5".
        return buildString {
            val hourStr = hour.toString()
            if(hourStr.length == 1){
                append("0$hourStr")
            }else{
                append(hourStr)
            }
            append(":")
            val minuteStr = minute.toString()
            if(minuteStr.length == 1){
                append("0$minuteStr")
            }else{
                append(minuteStr)
            }
        }
    }

    //获取外控时间段
    fun getOutControlTimeRange(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String) {
        // Always uses the single-device endpoint with the full deviceId. It posts no startWaiting
        // of its own, but both callbacks end with stopWaiting.
        EasyHttp.post(lifecycleOwner)
          .api(getExternalControlTimeRangeApi().apply {
            this.deviceId = deviceId
          })
          .request(object : OnHttpListener<ListResponse<OutControlTimeRangeBean>?> {
            override fun onSucceed(result: ListResponse<OutControlTimeRangeBean>?) {
              if(result!=null && result.code == 0){
                val data = result.data
                if(data!=null){
                  // Two beans mean separate workday (index 0) and weekend (index 1) schedules and
                  // deviceType 1. Any other size uses only data[0] and sets deviceType 0. Here the
                  // device-type action is posted before the range actions, the reverse of the peak
                  // and energy loaders.
                  if(data.size==2){
                    deviceType = 1
                    mOutWorkDayRangeBean =  data[0]
                    mOutWeekendRangeBean = data[1]
                    uiMaxTimePeriod = mOutWorkDayRangeBean.uiMaxTimePeriod
                    action.setValue(WorkModeAction("action_show_device_type", deviceType))
                    //处理数据
                    dealWithOutControlTimeRange(mOutWorkDayRangeBean, 0)
                    dealWithOutControlTimeRange(mOutWeekendRangeBean, 1)
                  }else{
                    deviceType = 0
                    mOutWorkDayRangeBean =  data[0]
                    uiMaxTimePeriod = mOutWorkDayRangeBean.uiMaxTimePeriod
                    action.setValue(WorkModeAction("action_show_device_type", deviceType))
                    //处理数据
                    dealWithOutControlTimeRange(mOutWorkDayRangeBean, 0)
                  }
                }
              }else{
                result?.message?.let { action.postValue(WorkModeAction("showToast", it)) }
              }
              // Also reached when code is 0 but data is null, in which case stopWaiting is the
              // only action posted.
              action.setValue(WorkModeAction("stopWaiting"))
            }

            override fun onFail(e: Exception?) {
              action.setValue(WorkModeAction("stopWaiting"))
              if (e is TokenException) {
                return
              }
              val message =context.resources.getString(R.string.网络提示_请稍后重试)
              action.setValue(WorkModeAction("showToast", message))
            }
          })
    }

    //获取削峰填谷时间段
    fun getPeekCutTimeRange(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String) {

        // A comma in deviceId selects the batch endpoint. Every path posts a stopWaiting to match
        // this startWaiting, including the early return for an empty list.
        action.setValue(WorkModeAction("startWaiting"))
        EasyHttp.post(lifecycleOwner)
          .api( if (deviceId.contains(",")) {
              GetPeakValleyBatchApi().apply {
                this.deviceId = deviceId
              }
          } else {
              GetPeakValleyApi().apply {
                this.deviceId = deviceId
              }
          })
          .request(object : OnHttpListener<ListResponse<PeakCutTimeRangeBean>?> {
            override fun onSucceed(result: ListResponse<PeakCutTimeRangeBean>?) {
              if(result!=null && result.code == 0){
                val data = result.data
                if(data!=null){
                  // Both schedules are converted before action_show_device_type is posted, so the
                  // two range actions arrive first.
                  if(data.size==2){
                    deviceType = 1
                    mPeakWorkDayRangeBean =  data[0]
                    mPeakWeekendRangeBean = data[1]
                    uiMaxTimePeriod = mPeakWorkDayRangeBean.uiMaxTimePeriod
                    //处理数据
                    dealWithPeakCutTimeRange(mPeakWorkDayRangeBean, 0)
                    dealWithPeakCutTimeRange(mPeakWeekendRangeBean, 1)

                    action.setValue(WorkModeAction("action_show_device_type", deviceType))
                  }else{
                    // An empty list leaves the stored beans, deviceType and uiMaxTimePeriod
                    // unchanged. stopWaiting must be posted here because the return skips the one
                    // at the end of the callback.
                    if(data.isEmpty()){
                      action.setValue(WorkModeAction("stopWaiting"))
                      return
                    }
                    deviceType = 0
                    mPeakWorkDayRangeBean =  data[0]
                    uiMaxTimePeriod = mPeakWorkDayRangeBean.uiMaxTimePeriod

                    //处理数据
                    dealWithPeakCutTimeRange(mPeakWorkDayRangeBean, 0)
                    action.setValue(WorkModeAction("action_show_device_type", deviceType))
                  }

                }
              }else{
                if(result?.message!=null) {
                  // Unlike the out-control loader, a failed code without a server message still
                  // toasts the generic retry string.
                  action.postValue(WorkModeAction("showToast", result.message))
                }else{
                  val message =context.resources.getString(R.string.网络提示_请稍后重试)
                  action.postValue(WorkModeAction("showToast", message))
                }
              }
              action.setValue(WorkModeAction("stopWaiting"))
            }

            override fun onFail(e: Exception?) {
              action.setValue(WorkModeAction("stopWaiting"))
              if (e is TokenException) {
                return
              }
              val message =context.resources.getString(R.string.网络提示_请稍后重试)
              action.setValue(WorkModeAction("showToast", message))
            }
          })
    }

    //获取能量调度时间段
    fun getEnergyTimeRange(lifecycleOwner: LifecycleOwner, context: Context, deviceId: String) {

        // Same flow as getPeekCutTimeRange, using the energy beans and the energy schedule
        // endpoints.
        action.setValue(WorkModeAction("startWaiting"))
        EasyHttp.post(lifecycleOwner)
          .api(  if (deviceId.contains(",")) {
              GetEnergyScheduleBatchApi().apply {
                this.deviceId = deviceId
              }
          } else {
              GetEnergyScheduleApi().apply {
                this.deviceId = deviceId
              }
          })
          .request(object : OnHttpListener<ListResponse<EnergySchedulingTimeRangeBean>?> {
            override fun onSucceed(result: ListResponse<EnergySchedulingTimeRangeBean>?) {
              if(result!=null && result.code == 0){
                val data = result.data
                if(data!=null){
                  // Two entries map to workday and weekend energy schedules with deviceType 1. The
                  // range actions are posted before the device-type action.
                  if(data.size==2){
                    deviceType = 1
                    mEnergyWorkDayRangeBean =  data[0]
                    mEnergyWeekendRangeBean = data[1]
                    uiMaxTimePeriod = mEnergyWorkDayRangeBean.uiMaxTimePeriod
                    //处理数据
                    dealWithEnergyTimeRange(mEnergyWorkDayRangeBean, 0)
                    dealWithEnergyTimeRange(mEnergyWeekendRangeBean, 1)
                    action.setValue(WorkModeAction("action_show_device_type", deviceType))
                  }else{
                    // The empty case returns early with its own stopWaiting, for the same reason
                    // as in the peak loader.
                    if(data.isEmpty()){
                      action.setValue(WorkModeAction("stopWaiting"))
                      return
                    }
                    deviceType = 0
                    mEnergyWorkDayRangeBean =  data[0]
                    uiMaxTimePeriod = mEnergyWorkDayRangeBean.uiMaxTimePeriod

                    //处理数据
                    dealWithEnergyTimeRange(mEnergyWorkDayRangeBean, 0)
                    action.setValue(WorkModeAction("action_show_device_type", deviceType))
                  }

                }
              }else{
                if(result?.message!=null) {
                  action.postValue(WorkModeAction("showToast", result.message))
                }else{
                  val message =context.resources.getString(R.string.网络提示_请稍后重试)
                  action.postValue(WorkModeAction("showToast", message))
                }
              }
              action.setValue(WorkModeAction("stopWaiting"))
            }

            override fun onFail(e: Exception?) {
              action.setValue(WorkModeAction("stopWaiting"))
              if (e is TokenException) {
                return
              }
              val message =context.resources.getString(R.string.网络提示_请稍后重试)
              action.setValue(WorkModeAction("showToast", message))
            }
          })
    }


    //处理外控时间段数据
    fun dealWithOutControlTimeRange(
        outControlTimeRangeBean: OutControlTimeRangeBean,
        dateType: Int
    ) {
        // Each stored range becomes one TimeRangeBean with the first default color and timeType 0.
        // dateType travels in the wrapper so the observer can tell the workday list (0) from the
        // weekend list (1). An empty period list posts an empty wrapper.
        val timeRangeBeans = ArrayList<TimeRangeBean>()
        for (i in 0 until outControlTimeRangeBean.outControllerModePeriodTimes.size) {
            val timeRangeBean = TimeRangeBean()
            timeRangeBean.startTime =
                (outControlTimeRangeBean.outControllerModePeriodTimes[i] as BaseTimeRange).start
            timeRangeBean.endTime =
                (outControlTimeRangeBean.outControllerModePeriodTimes[i] as BaseTimeRange).end
            timeRangeBean.color = TimeRangeView.defaultColors[0]
            timeRangeBean.timeType = 0
            timeRangeBeans.add(timeRangeBean)
        }
        action.setValue(
            WorkModeAction(
                "action_get_out_control_time_range",
                TimeRangeBeanWrapper(timeRangeBeans, dateType)
            )
        )
    }

    //处理削峰填谷数据
    fun dealWithPeakCutTimeRange(
        peekCutTimeRangeBean: PeakCutTimeRangeBean,
        dateType: Int
    ) {
        // Peak ranges are added first (color 0, timeType 0), then valley ranges (color 1, timeType
        // 1); dealWithSavingTimeRange relies on timeType to split them back. Example: 2 peak
        // ranges and 1 valley range give a 3-item list whose last item has timeType 1.
        val timeRangeBeans = ArrayList<TimeRangeBean>()
        if(peekCutTimeRangeBean.peakPeriodTimes!=null && peekCutTimeRangeBean.valleyPeriodTimes!=null){
            for (i in 0 until peekCutTimeRangeBean.peakPeriodTimes.size) {
                val timeRangeBean = TimeRangeBean()
                timeRangeBean.startTime =
                    (peekCutTimeRangeBean.peakPeriodTimes[i] as BaseTimeRange).start
                timeRangeBean.endTime = (peekCutTimeRangeBean.peakPeriodTimes[i] as BaseTimeRange).end
                timeRangeBean.color = TimeRangeView.defaultColors[0]
                timeRangeBean.timeType = 0
                timeRangeBeans.add(timeRangeBean)
            }
            for (i in 0 until peekCutTimeRangeBean.valleyPeriodTimes.size) {
                val timeRangeBean = TimeRangeBean()
                timeRangeBean.startTime =
                    (peekCutTimeRangeBean.valleyPeriodTimes[i] as BaseTimeRange).start
                timeRangeBean.endTime =
                    (peekCutTimeRangeBean.valleyPeriodTimes[i] as BaseTimeRange).end
                timeRangeBean.color = TimeRangeView.defaultColors[1]
                timeRangeBean.timeType = 1
                timeRangeBeans.add(timeRangeBean)
            }
            action.setValue(
                WorkModeAction(
                    "action_get_peak_time_range",
                    TimeRangeBeanWrapper(timeRangeBeans, dateType)
                )
            )
        }else{
            // When either list is null, no ranges are converted, but an empty list is still posted
            // under the same key, so that day type still receives an action.
            action.setValue(
                WorkModeAction(
                    "action_get_peak_time_range",
                    TimeRangeBeanWrapper(timeRangeBeans, dateType)
                )
            )
        }

    }

    //处理能量调度数据
    fun dealWithEnergyTimeRange(
        energyTimeRangeBean: EnergySchedulingTimeRangeBean,
        dateType: Int
    ) {
        // Charge ranges become timeType 0 with color 0 and discharge ranges timeType 1 with color
        // 1, in that order, mirroring the peak and valley split.
        val timeRangeBeans = ArrayList<TimeRangeBean>()
        for (i in 0 until energyTimeRangeBean.chargeTimes.size) {
            val timeRangeBean = TimeRangeBean()
            timeRangeBean.startTime = (energyTimeRangeBean.chargeTimes[i] as BaseTimeRange).start
            timeRangeBean.endTime = (energyTimeRangeBean.chargeTimes[i] as BaseTimeRange).end
            timeRangeBean.color = TimeRangeView.defaultColors[0]
            timeRangeBean.timeType = 0
            timeRangeBeans.add(timeRangeBean)
        }
        for (i in 0 until energyTimeRangeBean.dischargeTimes.size) {
            val timeRangeBean = TimeRangeBean()
            timeRangeBean.startTime =
                (energyTimeRangeBean.dischargeTimes[i] as BaseTimeRange).start
            timeRangeBean.endTime = (energyTimeRangeBean.dischargeTimes[i] as BaseTimeRange).end
            timeRangeBean.color = TimeRangeView.defaultColors[1]
            timeRangeBean.timeType = 1
            timeRangeBeans.add(timeRangeBean)
        }
        action.setValue(
            WorkModeAction(
                "action_get_energy_schedule_time_range",
                TimeRangeBeanWrapper(timeRangeBeans, dateType)
            )
        )
    }

    //处理时间段数据 组装对象 入参 所有的时间段数据
    fun dealWithSavingTimeRange(
        timeRangeBeans: ArrayList<TimeRangeBean>,
        type: Int,
        timeRangeType: Int
    ) {
        //根据类型区分
        //0：削峰填谷 1 能量调度 2外控时间段
        //再根据天数
        //0：全部 1：周末
        when (timeRangeType) {
            // Only timeRangeType 0, 1 and 2 are handled; any other value leaves every bean
            // unchanged. This only updates memory; saveTimeRange must be called afterwards to send
            // the result.
            0 -> {
                //削峰填谷
                if (type == 0) {
                    // Both lists are cleared before refilling, so the edited list replaces the
                    // bean's ranges instead of adding to them, and an empty input leaves no
                    // ranges. Items with timeType 0 become peak periods and every other value
                    // becomes a valley period.
                    mPeakWorkDayRangeBean!!.peakPeriodTimes.clear()
                    mPeakWorkDayRangeBean!!.valleyPeriodTimes.clear()
                    for (i in timeRangeBeans.indices) {
                        if (timeRangeBeans[i].timeType == 0) {
                            val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mPeakWorkDayRangeBean!!.peakPeriodTimes.add(baseTimeRange)
                        } else {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mPeakWorkDayRangeBean!!.valleyPeriodTimes.add(baseTimeRange)
                        }
                    }
                } else {
                    // Any type other than 0 writes into the weekend bean.
                    mPeakWeekendRangeBean!!.peakPeriodTimes.clear()
                    mPeakWeekendRangeBean!!.valleyPeriodTimes.clear()
                    for (i in timeRangeBeans.indices) {
                        if (timeRangeBeans[i].timeType == 0) {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mPeakWeekendRangeBean!!.peakPeriodTimes.add(baseTimeRange)
                        } else {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mPeakWeekendRangeBean!!.valleyPeriodTimes.add(baseTimeRange)
                        }
                    }
                }
            }

            1 -> {
                //能量调度
                if (type == 0) {
                    // timeType 0 goes to chargeTimes and any other value to dischargeTimes. The
                    // counts chargeNum and dischargeNum are left for saveTimeRange to set.
                    mEnergyWorkDayRangeBean!!.chargeTimes.clear()
                    mEnergyWorkDayRangeBean!!.dischargeTimes.clear()
                    for (i in timeRangeBeans.indices) {
                        if (timeRangeBeans[i].timeType == 0) {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mEnergyWorkDayRangeBean!!.chargeTimes.add(baseTimeRange)
                        } else {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mEnergyWorkDayRangeBean!!.dischargeTimes.add(baseTimeRange)
                        }
                    }
                } else {
                    mEnergyWeekendRangeBean!!.chargeTimes.clear()
                    mEnergyWeekendRangeBean!!.dischargeTimes.clear()
                    for (i in timeRangeBeans.indices) {
                        if (timeRangeBeans[i].timeType == 0) {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mEnergyWeekendRangeBean!!.chargeTimes.add(baseTimeRange)
                        } else {
                          val baseTimeRange =BaseTimeRange()
                            baseTimeRange.start = timeRangeBeans[i].startTime
                            baseTimeRange.end = timeRangeBeans[i].endTime
                            mEnergyWeekendRangeBean!!.dischargeTimes.add(baseTimeRange)
                        }
                    }
                }
            }

            2 -> {
                //外控时间段
                if (type == 0) {
                    // External-control ranges ignore timeType: every item becomes a period. The
                    // count set here is recomputed by saveTimeRange before sending anyway.
                    mOutWorkDayRangeBean!!.outControllerModePeriodTimes.clear()
                    for (i in timeRangeBeans.indices) {
                      val baseTimeRange =BaseTimeRange()
                        baseTimeRange.start = timeRangeBeans[i].startTime
                        baseTimeRange.end = timeRangeBeans[i].endTime
                        mOutWorkDayRangeBean!!.outControllerModePeriodTimes.add(baseTimeRange)
                    }
                    mOutWorkDayRangeBean!!.outControllerModePeriodCount = timeRangeBeans.size
                } else {
                    mOutWeekendRangeBean!!.outControllerModePeriodTimes.clear()
                    for (i in timeRangeBeans.indices) {
                      val baseTimeRange =BaseTimeRange()
                        baseTimeRange.start = timeRangeBeans[i].startTime
                        baseTimeRange.end = timeRangeBeans[i].endTime
                        mOutWeekendRangeBean!!.outControllerModePeriodTimes.add(baseTimeRange)
                    }
                    mOutWeekendRangeBean!!.outControllerModePeriodCount = timeRangeBeans.size
                }
            }
        }
    }

    //保存时间段数据
    fun saveTimeRange(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        deviceId: String,
        dateType: Int,
        timeRangeType: Int
    ) {
        // Sends the stored bean selected by timeRangeType and dateType, so dealWithSavingTimeRange
        // must run first for edits to be included; otherwise the last loaded data is sent
        // unchanged.
        var body: Any? = null
        var api: IRequestApi? = null
        when (timeRangeType) {
            // Counts are recomputed from the list sizes before sending. For example, 2 peak ranges
            // and 1 valley range give peakPeriodCount 2 and valleyPeriodCount 1. The bean's
            // deviceId gets the full string, commas included.
            0 -> {
                // 削峰填谷
                if (dateType == 0) {
                    mPeakWorkDayRangeBean!!.deviceId = deviceId
                    mPeakWorkDayRangeBean!!.peakPeriodCount = mPeakWorkDayRangeBean!!.peakPeriodTimes.size
                    mPeakWorkDayRangeBean!!.valleyPeriodCount = mPeakWorkDayRangeBean!!.valleyPeriodTimes.size
                    body = mPeakWorkDayRangeBean
                } else {
                    mPeakWeekendRangeBean!!.deviceId = deviceId
                    mPeakWeekendRangeBean!!.peakPeriodCount = mPeakWeekendRangeBean!!.peakPeriodTimes.size
                    mPeakWeekendRangeBean!!.valleyPeriodCount = mPeakWeekendRangeBean!!.valleyPeriodTimes.size
                    body = mPeakWeekendRangeBean
                }
                api = if (deviceId.contains(",")) {
                    SavePeakValleyBatchApi().apply {
                        // The batch endpoint is given only the first id of a comma-separated list,
                        // while the body above keeps the whole string.
                        this.deviceId = deviceId.split(",").toTypedArray()[0]
                    }
                } else {
                    SavePeakValleyApi().apply {
                        this.deviceId = deviceId
                    }
                }
            }
            2 -> {
                // 外控时间段
                if (dateType == 0) {
                    mOutWorkDayRangeBean!!.deviceId = deviceId
                    mOutWorkDayRangeBean!!.outControllerModePeriodCount = mOutWorkDayRangeBean!!.outControllerModePeriodTimes.size
                    body = mOutWorkDayRangeBean
                } else {
                    mOutWeekendRangeBean!!.deviceId = deviceId
                    mOutWeekendRangeBean!!.outControllerModePeriodCount = mOutWeekendRangeBean!!.outControllerModePeriodTimes.size
                    body = mOutWeekendRangeBean
                }
                // External control always uses this single endpoint with the full deviceId,
                // whatever it contains.
                api = SaveExternalControlTimeRangeApi().apply {
                    this.deviceId = deviceId
                }
            }
            else -> {
                // 能量调度
                if (dateType == 0) {
                    // Every timeRangeType other than 0 and 2, not only 1, reaches this energy
                    // branch. chargeNum and dischargeNum are set from the list sizes.
                    mEnergyWorkDayRangeBean!!.deviceId = deviceId
                    mEnergyWorkDayRangeBean!!.chargeNum = mEnergyWorkDayRangeBean!!.chargeTimes.size
                    mEnergyWorkDayRangeBean!!.dischargeNum = mEnergyWorkDayRangeBean!!.dischargeTimes.size
                    body = mEnergyWorkDayRangeBean
                } else {
                    mEnergyWeekendRangeBean!!.deviceId = deviceId
                    mEnergyWeekendRangeBean!!.chargeNum = mEnergyWeekendRangeBean!!.chargeTimes.size
                    mEnergyWeekendRangeBean!!.dischargeNum = mEnergyWeekendRangeBean!!.dischargeTimes.size
                    body = mEnergyWeekendRangeBean
                }
                api = if (deviceId.contains(",")) {
                    SaveEnergyScheduleBatchApi().apply {
                        this.deviceId = deviceId
                    }
                } else {
                    SaveEnergyScheduleApi().apply {
                        this.deviceId = deviceId
                    }
                }
            }
        }
        // Posted only after the body and api are chosen; stopWaiting in both callbacks ends it.
        action.setValue(WorkModeAction("startWaiting"))

      // The chosen bean is serialized with GsonUtils.toJson and sent as a UTF-8 JSON body through
      // okhttp3's RequestBody.create(MediaType, String).
      EasyHttp.post(lifecycleOwner)
          .api(api)
          .body(
              RequestBody.create(
                  MediaType.parse("application/json; charset=utf-8"),
                  GsonUtils.toJson(body)
              )
          )
          .request(
              object : OnHttpListener<BaseResponse<Any?>?> {
                  override fun onSucceed(result: BaseResponse<Any?>?) {
                      // On code 0 the local success string is always shown, even if the server
                      // sent a message, unlike savePointValue.
                      if (result != null && result.code == 0) {
                          action.postValue(WorkModeAction("showToast", context.resources.getString(R.string.设置成功)))
                      } else {
                          result?.message?.let {
                              action.postValue(WorkModeAction("showToast", it))
                          }
                      }
                      action.setValue(WorkModeAction("stopWaiting"))
                  }

                  // The waiting indicator is stopped before the TokenException check, so it clears
                  // even when no toast follows.
                  override fun onFail(e: Exception?) {
                      action.setValue(WorkModeAction("stopWaiting"))
                      if (e is TokenException) {
                          return
                      }
                      val message = context.resources.getString(R.string.网络提示_请稍后重试)
                      action.setValue(WorkModeAction("showToast", message))
                  }
              })
    }

    // 非中文环境下，去掉含中文的备注
    fun i18nPrevention(value: DeviceYkSettingInfo) {
        // Any exception is swallowed, so the value keeps whatever remark it had.
        try {
            // When LanUtils.isChina() returns true, nothing is changed.
            if (!LanUtils.isChina()) { // 非中文区域
                // Only the remark is ever cleared, never the name. For example, a remark "note" is
                // dropped when the name contains a Chinese character but kept when the name is
                // "Mode".
                if (value.remark == null || !value.remark!!.contains(chineseRegex)) {
                    // 备注为空或不包含中文时，判断名字中是否包含中文。如果包含中文则去掉备注。
                    if (value.name?.contains(chineseRegex) == true) {
                        value.remark = null
                    }
                } else {
                    // 备注包含中文，直接去掉备注
                    value.remark = null
                }
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * Pairs a converted range list with its dateType, which the loaders set to 0 for the workday
     * bean and 1 for the weekend bean. It is posted as the payload of the three time-range
     * actions.
     */
    class TimeRangeBeanWrapper(
        var timeRangeBeans: ArrayList<TimeRangeBean>,
        var dateType: Int
    )




}
