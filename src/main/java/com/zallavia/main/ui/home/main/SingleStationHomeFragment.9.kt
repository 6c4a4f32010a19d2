package com.zallavia.main.ui.home.main

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.station.StationOverviewBean
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.ui.station.view.topology.TopoMPSView
import com.zallavia.main.ui.station.view.topology.TopoPVLOADView
import com.zallavia.main.ui.station.view.topology.TopoPVView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows one station's overview: the weather card, station info, a status note and a live
 * power-flow diagram. mStationType must be set before loadStationInfo runs, because it picks both
 * the capacity lines and the diagram.
 */
class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    ///单站下 天气是否隐藏
    private var mWeatherGone : Boolean = false

    var topoView: View ? = null// 拓扑
    ///电站类型
    // 1:普通光伏 2:两路MPPT 5:光储一体机
    var mStationType: Int = 0

    ///电站拓扑图注释
    var topoQuestionList: ArrayList<ImageListNoteBean>? = null


    private var wpermission: Boolean = false

    ///当前状态
    var currentStatue : String? = null

    ///是否第一次短暂注释提示操作记录
    var isFirstShortStatue : Boolean = true

    /**
     * A null overview closes the page. So does a null wpermission, but only after the weather card
     * has been drawn. stationStatus and the power strings used by the diagram are read with !!, so
     * a null value there throws rather than showing a placeholder.
     */
    fun loadStationInfo(stationOverview: StationOverviewBean?) {
        if (stationOverview == null) {
            finish()
            return
        }

        // This runs before any field is read, so everything below sees the bean as it is after
        // dealExampleData.
        if (LocalUserManager.isSimpleUser()){
            dealExampleData(stationOverview)
        }

        ///天气图标域名
        var imgUrl: String? =
            SPUtils.getInstance().getString("http_model_url_new", CommonConfig.serviceStatusAddress())
        ///天气
        var weatherList = stationOverview.weathers
        // More than two entries are needed just to try. Entries for days other than today,
        // tomorrow and the day after are dropped below.
        if (weatherList != null && weatherList.size > 2) {
            ///今天
            val today = Calendar.getInstance()
            ///明天
            val tomorrow = Calendar.getInstance()
            // Calendar.add rolls over month and year ends, e.g. Dec 31 plus 1 day gives Jan 1 of
            // the next year.
            tomorrow.add(Calendar.DATE, 1)
            ///后天
            val afterday = Calendar.getInstance()
            afterday.add(Calendar.DATE, 2)

            // 创建新的列表，只包含今天、明天和后天的天气信息
            val filteredWeatherList = mutableListOf<StationOverviewBean.WeathersBean>()

            // DateFormat.parse reads from the start of the text and ignores anything after the
            // date, so a time that carries a clock part still matches its day. The default locale
            // is used.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // 遍历天气列表，只添加今天、明天和后天的天气信息
            for (weather in weatherList) {
                // A null or unparseable time throws inside parse. Only that entry is skipped, so
                // one bad date does not hide the whole card.
                try {
                    val date = dateFormat.parse(weather.time)
                    val calendar = Calendar.getInstance()
                    calendar.time = date

                    // 检查是否为今天、明天或后天
                    if ((isSameDay(calendar, today)) || (isSameDay(calendar, tomorrow)) || (isSameDay(
                            calendar,
                            afterday
                        ))
                    ) {
                        filteredWeatherList.add(weather)
                    }
                } catch (e: Exception) {
                    // 忽略解析错误的日期
                }
            }

            // 如果过滤后的列表包含至少3天的数据，才显示天气卡片
            if (filteredWeatherList.size >= 3) {
                getLayoutWeather()?.visibility = View.VISIBLE
                mWeatherGone = false
                // This keeps Glide from decoding into hardware bitmaps, so the weather icons stay
                // as software bitmaps.
                val options1 = RequestOptions().disallowHardwareConfig()
                // 从过滤后的列表中查找对应日期的天气数据
                val todayWeather =
                    filteredWeatherList.firstOrNull {
                        val cal = Calendar.getInstance()
                        cal.time = dateFormat.parse(it.time)
                        isSameDay(
                            cal,
                            today
                        )
                    }
                val tomorrowWeather =
                    filteredWeatherList.firstOrNull {
                        val cal = Calendar.getInstance()
                        cal.time = dateFormat.parse(it.time)
                        isSameDay(
                            cal,
                            tomorrow
                        )
                    }
                val afterdayWeather =
                    filteredWeatherList.firstOrNull {
                        val cal = Calendar.getInstance()
                        cal.time = dateFormat.parse(it.time)
                        isSameDay(
                            cal,
                            afterday
                        )
                    }

                // 显示今天天气
                todayWeather?.let {
                    val temperature = it.temperature
                    val weatherDesc = it.weatherDesc
                    // "-" is treated like a missing value. If either the temperature or the
                    // description is missing, the text is cleared but the icon still loads.
                    if (temperature.isNullOrEmpty() || temperature == "-" || weatherDesc.isNullOrEmpty() || weatherDesc == "-") {
                        getTvWeatherNote()?.text = ""
                    } else {
                        getTvWeatherNote()?.text =
                            it.temperature + "\u2103" + "\n" + it.weatherDesc
                    }
                    // The icon URL is the host prefix stored under "http_model_url_new" (falling
                    // back to the service address) with the entry's relative imgUrl appended. A
                    // failed load shows the cloudy icon. The image view is forced with !!, so a
                    // missing view throws.
                    Glide.with(this).applyDefaultRequestOptions(options1)
                        .load(imgUrl + it.imgUrl).error(R.drawable.icon_q_tianqi_duoyun)
                        .into(getIvWeather()!!)
                }

                // 显示明天天气
                tomorrowWeather?.let {
                    Glide.with(this).applyDefaultRequestOptions(options1)
                        .load(imgUrl + it.imgUrl).error(R.drawable.icon_q_tianqi_duoyun)
                        .into(getIvWeather2()!!)
                }

                // 显示后天天气
                afterdayWeather?.let {
                    Glide.with(this).applyDefaultRequestOptions(options1)
                        .load(imgUrl + it.imgUrl).error(R.drawable.icon_q_tianqi_duoyun)
                        .into(getIvWeather3()!!)
                }
            } else {
                // 数据不足3天，不显示天气卡片
                getLayoutWeather()?.visibility = View.GONE
                mWeatherGone = true
            }
        } else {
            // 缺少天气数据，不显示天气卡片
            getLayoutWeather()?.visibility = View.GONE
            mWeatherGone = true
        }

        // This check comes after the weather card has been updated, so a closing page may already
        // have changed it.
        if (stationOverview?.stationInfo?.wpermission == null) {
            finish()
            return
        }
        wpermission = stationOverview?.stationInfo?.wpermission!!
        // Without write permission, the detail and QR-code entries are hidden along with their
        // dividers vl1 and vl2. Nothing here makes them visible again when permission is true.
        if (!wpermission) {
            findViewById<View>(R.id.vl1)!!.visibility = View.GONE
            findViewById<View>(R.id.iv_station_detail_info)!!.visibility = View.GONE
            findViewById<View>(R.id.vl2)!!.visibility = View.GONE
            findViewById<View>(R.id.iv_station_detail_qrcode)!!.visibility = View.GONE
        }
        ///电站名称
        getTvStationName()?.text = stationOverview?.stationInfo?.stationName
        var spUtils = SPUtils.getInstance()
        // The name is stored under "stationName", so a later read of that key gets the last
        // station loaded.
        spUtils.put("stationName", stationOverview?.stationInfo?.stationName)
        ///装机容量
        var mHadPV = 0
        // Type 2 always shows storage capacity and shows PV capacity only when hadPv is 1. Types 1
        // and 5 hide the storage line and leave the PV line as it was. Any other type hides both.
        if (mStationType == 2) {
            mHadPV = stationOverview.plantRealTimeData?.hadPv ?: 0
            if (mHadPV == 1) {
                getTvStationdVolume()?.visibility = View.VISIBLE
                getTvStationEsVolume()?.visibility = View.VISIBLE
            } else {
                getTvStationdVolume()?.visibility = View.GONE
                getTvStationEsVolume()?.visibility = View.VISIBLE
            }
        } else if (mStationType == 1 || mStationType == 5) {
            getTvStationEsVolume()?.visibility = View.GONE
        } else {
            getTvStationdVolume()?.visibility = View.GONE
            getTvStationEsVolume()?.visibility = View.GONE
        }
        // The text is set even when the line is hidden. A missing capacity reads as "-" followed
        // by an empty unit.
        getTvStationdVolume()?.let {
            it.text =
                getString(R.string.光伏装机容量_简写) + ": " + (stationOverview?.stationInfo?.capacity
                    ?: "-") + " " + (stationOverview?.stationInfo?.capacityUnit
                    ?: "")
        }
        getTvStationEsVolume()?.let {
            it.text =
                (getString(R.string.储能装机容量_简写) + ": " + (stationOverview?.stationInfo?.esCapacity
                    ?: "-") + " " + (stationOverview?.stationInfo?.esCapacityUnit
                    ?: ""))
        }
        ///电站地址
        getTvStationAddress()?.let {
            it.text =
                getString(R.string.电站详情_地址) + ": " + stationOverview?.stationInfo?.address
        }
        ///电站类型
        getTvStationType()?.let {
            it.text =
                getString(R.string.电站详情_电站类型) + ": " + stationOverview?.stationInfo?.stationTypeDesc
        }
        ///当前状态
        currentStatue = stationOverview?.stationInfo?.stationStatus!!
        //电站状态（1：空置状态，2：正常状态，3：异常状态，4：离线状态）
        when (stationOverview?.stationInfo?.stationStatus) {
            "1" -> { // 空


                // For a vacant station the note is restored and filled 150 ms later. currentStatue
                // becomes "99" (vacant with collectors) only after that delay, so a read in
                // between still sees "1".
                lifecycleScope.launch {
                    recoverNote()
                    delay(150)
                    ///是否有采集器
                    var mCollectorNum = stationOverview?.stationInfo?.collectorNum
                    if (mCollectorNum != null && mCollectorNum > 0) {
                        currentStatue = "99"
                        getTvStationStatus()?.text =
                            getString(R.string.电站状态_空置状态有采集器描述)
                        getIvStationStatus()?.setImageResource(R.drawable.icon_xqq_wushebei)
                        getClStationNote()?.setBackgroundResource(R.drawable.shape_white_corner_8)

                    }else {
                        getTvStationStatus()?.text = getString(R.string.电站状态_空置状态描述)
                        getIvStationStatus()?.setImageResource(R.drawable.icon_xqq_tianjia)
                        getClStationNote()?.setBackgroundResource(R.drawable.shape_white_corner_8)
                    }
                }


            }

            "2" -> { // 正常
                getTvStationStatus()?.text =
                    getString(R.string.电站状态_正常状态描述)
                getIvStationStatus()?.setImageResource(R.drawable.icon_xqq_yunxing_green)
                getClStationNote()?.setBackgroundResource(R.drawable.shape_green_corner_8_38dab8)


                // The full-size note is shown only while isFirstShortStatue is true. The flag is
                // cleared only after the 5 s shrink, so a second call within that window starts a
                // second shrink as well.
                lifecycleScope.launch {
                    var firstShort: Boolean = isFirstShortStatue
                    if (!firstShort){
                        return@launch
                    }
                    delay(100)
                    // The sizes are read after the 100 ms delay, once the note has been laid out;
                    // read earlier they could still be 0. The !! throws if the note view is
                    // missing.
                    setClStatueWidth(getClStationNote()?.width!!)
                    setClStatueHeight(getClStationNote()?.height!!)
                    getClStationNote()?.visibility = View.VISIBLE
                    getTvStationStatus()?.visibility = View.VISIBLE

                    ///延迟5秒后缩小
                    delay(5000)
                    startShortNote(true)
                    isFirstShortStatue = false
                }


            }

            "3" -> { // 异常
                // Exception and offline restore the note right away, without the delay used for
                // vacant. An unknown status leaves the note, text and icon unchanged.
                recoverNote()
                getTvStationStatus()?.text =
                    getString(R.string.电站状态_异常状态描述)
                getIvStationStatus()?.setImageResource(R.drawable.icon_xqq_yichang_red)
                getClStationNote()?.setBackgroundResource(R.drawable.shape_red_corner_8_f46262)

            }

            "4" -> { // 离线
                recoverNote()


                getTvStationStatus()?.text =
                    getString(R.string.电站状态_离线状态描述)
                getIvStationStatus()?.setImageResource(R.drawable.icon_xqq_zaixian_gray)
                getClStationNote()?.setBackgroundResource(R.drawable.shape_gray_corner_8_9296b0)


            }
        }
/// 1:普通光伏  2:两路MPPT（光伏+电池+市电+负载）  5：光储一体机

        // 获取电站拓扑图
        if (mStationType == 1) {
            // hadMeter -- 0 隐藏电表 1 显示电表, 两种类型电站
             mStationType = if (stationOverview?.plantRealTimeData?.hadMeter == 1) {
                // 光伏 + 电表
                5
            } else {
                // 光伏
                1
            }
        }
        // The type 1 to 5 rewrite just above is stored in the field, so later calls start from 5
        // even if hadMeter changes back to 0. The casts below throw ClassCastException unless
        // topoView is the view class that matches mStationType.
        loadTopo()
        lifecycleScope.launch {
            // Flags passed to getTopoNote: pv, grid, load, gen and inv are 0 or 1. battery holds
            // the integer SOC instead of 1.
            var allModels: HashMap<String, Int> = HashMap()
            // The diagram is filled 400 ms after loadTopo, and all of it uses the overview
            // captured at the time of the call.
            delay(400)

            when (mStationType) {
                1 -> { // 普通光伏
                    var topoPVView = topoView as TopoPVView
                    var pv = stationOverview?.plantRealTimeData?.pvPower!!
                    // The minus sign is stripped only for the label. Direction comes from the sign
                    // of the raw value, e.g. grid "-3.2" shows "3.2" and animates with false.
                    var pv2 = pv.replace("-", "")
                    var grid = stationOverview?.plantRealTimeData?.gridPower!!
                    var grid2 = grid.replace("-", "")
                    topoPVView.setLtText(pv2)
                    topoPVView.setRtText(grid2)
                    topoPVView.setPvTitle(getString(R.string.流图_光伏) + "(" + (stationOverview?.plantRealTimeData?.pvPowerUnit ?: "kW") + ")")
                    topoPVView.setGridTitle(getString(R.string.流图_电网) + "(" + (stationOverview?.plantRealTimeData?.gridPowerUnit ?: "kW") + ")")
                    // Each test parses the raw string, sign included, never the stripped copy.
                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        topoPVView.startLeftLineMove(false)
                        allModels.put("pv", 1)
                    } else {
                        allModels.put("pv", 0)
                        // 光伏 == 0
                        topoPVView.stopLeftLineMove()
                    }
                    // Grid counts as active in both directions; only the animation direction
                    // depends on the sign.
                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        allModels.put("grid", 1)
                        topoPVView.startRightLineMove(true)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        allModels.put("grid", 1)
                        topoPVView.startRightLineMove(false)
                    } else {
                        // 电网 == 0
                        allModels.put("grid", 0)
                        topoPVView.stopRightLineMove()
                    }
                    // If topoQuestionList is null, no notes are stored. This code only clears and
                    // refills the existing list.
                    topoQuestionList?.clear()
                    topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 1, allModels = allModels))
                }

                2 -> { // 两路mppt
                    var topoMpsView = topoView as TopoMPSView
                    var pv = stationOverview?.plantRealTimeData?.pvPower!!
                    var pv2 = pv.replace("-", "")
                    var grid = stationOverview?.plantRealTimeData?.gridPower!!
                    var grid2 = grid.replace("-", "")
                    var batt = stationOverview?.plantRealTimeData?.batteryPower!!
                    var batt2 = batt.replace("-", "")
                    var load = stationOverview?.plantRealTimeData?.loadPower!!
                    var load2 = load.replace("-", "")
                    var soc = stationOverview?.plantRealTimeData?.soc!!
                    var soc2 = soc.replace("-", "")
                    ///发电机
                    var gen = stationOverview?.plantRealTimeData?.gen ?: "0"
                    var genType = stationOverview?.plantRealTimeData?.genType ?: null
                    var gen_power = stationOverview?.plantRealTimeData?.genPower
                    var gen_power2 = gen_power?.replace("-", "") ?: "0"
                    var gen_unit = stationOverview?.plantRealTimeData?.genUnit
                    ///soc为空时按0显示
                    if (soc2.isEmpty()) {
                        soc2 = "0"
                    }

                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        allModels.put("pv", 1)
                    } else {
                        allModels.put("pv", 0)
                    }

                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        allModels.put("grid", 1)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        allModels.put("grid", 1)
                    } else {
                        // 电网 == 0
                        allModels.put("grid", 0)
                    }

                    // The flag is the SOC truncated to an integer, e.g. "85.6" gives 85, whether
                    // the battery is charging or discharging. A battery at 0 % SOC gives the same
                    // 0 as an idle one.
                    if (NumberUtil.parseDouble(batt) > 0) {
                        // 电池 > 0
                        allModels.put("battery", NumberUtil.parseDouble(soc).toInt())
                    } else if (NumberUtil.parseDouble(batt) < 0) {
                        // 电池 < 0
                        allModels.put("battery", NumberUtil.parseDouble(soc).toInt())
                    } else {
                        // 电池 == 0
                        allModels.put("battery", 0)
                    }

                    if (NumberUtil.parseDouble(load) > 0) {
                        // 负载 > 0
                        allModels.put("load", 1)
                    } else if (NumberUtil.parseDouble(load) < 0) {
                        // 负载 < 0
                        allModels.put("load", 1)
                    } else {
                        // 负载 == 0
                        allModels.put("load", 0)
                    }

                    // This tests the stripped generator power, so "-1.5" counts as running.
                    if (NumberUtil.parseDouble(gen_power2) > 0) {
                        // 发电 > 0
                        allModels.put("gen", 1)
                    } else {
                        allModels.put("gen", 0)
                    }

                    // With a generator, genType "1" maps to genRoad 0 and "2" to genRoad 1.
                    // Without PV the NoPv variants are used, with isDetail false. A null hadPv is
                    // treated as having PV, since only 0 selects the no-PV path.
                    if (gen == "1") { // 有发电机
                        ///genType  1:A路发电机 2:B路发电机
                        var hasPV = stationOverview?.plantRealTimeData?.hadPv
                        if (hasPV == 0) { // 没光伏
                            if (genType == null) {
                                topoMpsView.switchToNormalMode()
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, allModels = allModels))
                            } else if (genType == "1") {
                                topoMpsView.switchToSecondRoadNoPvMode(true)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, genRoad = 0, isDetail = false, allModels = allModels))
                            } else if (genType == "2") {
                                topoMpsView.switchToSecondRoadNoPvMode(false)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, genRoad = 1, isDetail = false, allModels = allModels))
                            } else {
                                topoMpsView.switchToNormalMode()
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, allModels = allModels))
                            }
                        } else {
                            if (genType == null) { // 无值
                                topoMpsView.switchToNormalMode()
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, allModels = allModels))
                            } else if (genType == "1") {  // 有值,A路,有光伏
                                topoMpsView.switchToSecondRoadMode(true)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, genRoad = 0, allModels = allModels))
                            } else if (genType == "2") { // 有值,B路,有光伏
                                topoMpsView.switchToSecondRoadMode(false)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, genRoad = 1, allModels = allModels))
                            } else {
                                topoMpsView.switchToNormalMode()
                            }
                        }
                    } else {
                        ///无A\B路发电机
                        var hasPV = stationOverview?.plantRealTimeData?.hadPv
                        // hadPv 0 selects the no-PV layout and notes with isDetail false. Any
                        // other value, null included, gets the normal layout.
                        if (hasPV == 0) {
                            topoQuestionList?.clear()
                            topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, isDetail = false, allModels = allModels))
                            topoMpsView.switchToNoPVMode()
                        } else {
                            topoQuestionList?.clear()
                            topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, allModels = allModels))
                            topoMpsView.switchToNormalMode()
                        }
                    }

                    // Texts and titles are set after the mode switch, and a missing unit falls
                    // back to kW.
                    topoMpsView.setPVText(pv2)
                    topoMpsView.setGridText(grid2)
                    topoMpsView.setBatteryText(batt2)
                    topoMpsView.setLoadText(load2)
                    topoMpsView.setBatterySocText(soc2)
                    topoMpsView.setSecondRoadText(gen_power2)

                    topoMpsView.setPvTitle(getString(R.string.流图_光伏) + "(" + (stationOverview?.plantRealTimeData?.pvPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setGridTitle(getString(R.string.流图_电网) + "(" + (stationOverview?.plantRealTimeData?.gridPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setBatteryTitle(getString(R.string.流图_电池) + "(" + (stationOverview?.plantRealTimeData?.batteryPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setLoadTitle(getString(R.string.流图_负载) + "(" + (stationOverview?.plantRealTimeData?.loadPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setSRTitle(getString(R.string.发电机) + "(" + (gen_unit ?: "kW") + ")")
                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        topoMpsView.startLeftTopLineMove(false)
                    } else {
                        // 光伏 == 0
                        topoMpsView.stopLeftTopLineMove()
                    }

                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        topoMpsView.startRightTopLineMove(true)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        topoMpsView.startRightTopLineMove(false)
                    } else {
                        // 电网 == 0
                        topoMpsView.stopRightTopLineMove()
                    }
                    // 蓄电池与负载的流动方向根据功率正负值显示
                    if (NumberUtil.parseDouble(batt) > 0) {
                        // 电池 > 0
                        topoMpsView.startLeftBottomLineMove(false)
                    } else if (NumberUtil.parseDouble(batt) < 0) {
                        // 电池 < 0
                        topoMpsView.startLeftBottomLineMove(true)
                    } else {
                        // 电池 == 0
                        topoMpsView.stopLeftBottomLineMove()
                    }

                    if (NumberUtil.parseDouble(load) > 0) {
                        // 负载 > 0
                        topoMpsView.startRightBottomLineMove(true)
                    } else if (NumberUtil.parseDouble(load) < 0) {
                        // 负载 < 0
                        topoMpsView.startRightBottomLineMove(false)
                    } else {
                        // 负载 == 0
                        topoMpsView.stopRightBottomLineMove()
                    }
                    // The generator line has one direction only; the sign was already lost in
                    // gen_power2.
                    if (NumberUtil.parseDouble(gen_power2) > 0) {
                        // 发电机 > 0
                        topoMpsView.startSecondRoadLineMove(false)
                    } else {
                        // 发电机 == 0
                        topoMpsView.stopSecondRoadLineMove()
                    }
                }

                5 -> { // 光储
                    // Type 5 covers both the PV-storage unit and type 1 plants that report a
                    // meter.
                    var topoPVLOADView = topoView as TopoPVLOADView
                    var pv = stationOverview?.plantRealTimeData?.pvPower!!
                    var pv2 = pv.replace("-", "")
                    var grid = stationOverview?.plantRealTimeData?.gridPower!!
                    var grid2 = grid.replace("-", "")
                    var load = stationOverview?.plantRealTimeData?.loadPower!!
                    var load2 = load.replace("-", "")
                    var output = stationOverview?.plantRealTimeData?.outputPower!!
                    var output2 = output.replace("-", "")
                    topoPVLOADView.setINVValue1(output2)
                    topoPVLOADView.setPVText(pv2)
                    topoPVLOADView.setGridText(grid2)
                    topoPVLOADView.setLoadText(load2)

                    topoPVLOADView.setPvTitle(getString(R.string.流图_光伏) + "(" + (stationOverview?.plantRealTimeData?.pvPowerUnit
                        ?: "kW") + ")")
                    topoPVLOADView.setGridTitle1(getString(R.string.流图_电网) + "(" + (stationOverview?.plantRealTimeData?.gridPowerUnit
                        ?: "kW") + ")")
                    topoPVLOADView.setLoadTitle1(getString(R.string.流图_负载) + "(" + (stationOverview?.plantRealTimeData?.loadPowerUnit
                        ?: "kW") + ")")
                    topoPVLOADView.setINVTitle1(getString(R.string.设备自检_逆变器) + "(" + (stationOverview?.plantRealTimeData?.outputPowerUnit
                        ?: "kW") + ")")
                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        allModels.put("pv", 1)
                        topoPVLOADView.startLeftTopLineMove(true)
                    } else {
                        allModels.put("pv", 0)
                        // 光伏 == 0
                        topoPVLOADView.stopLeftTopLineMove()
                    }

                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        allModels.put("grid", 1)
                        topoPVLOADView.startDotToGridLineMove(true)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        allModels.put("grid", 1)
                        topoPVLOADView.startDotToGridLineMove(false)
                    } else {
                        // 电网 == 0
                        allModels.put("grid", 0)
                        topoPVLOADView.stopDotToGridLineMove()
                    }
                    if (NumberUtil.parseDouble(load) > 0) {
                        // 负载 > 0
                        allModels.put("load", 1)
                        topoPVLOADView.startLoadToDotLineMove(false)
                    } else if (NumberUtil.parseDouble(load) < 0) {
                        // 负载 < 0
                        allModels.put("load", 1)
                        topoPVLOADView.stopRightBottomLineMove()
                    } else {
                        // 负载 == 0
                        allModels.put("load", 0)
                        topoPVLOADView.stopRightBottomLineMove()
                    }
                    // The inverter line animates only for positive output. Zero or negative output
                    // sets inv to 0.
                    if (NumberUtil.parseDouble(output) > 0) {
                        // 逆变器 > 0
                        allModels.put("inv", 1)
                        topoPVLOADView.startCenterToDotLineMove(true)
                    } else {
                        allModels.put("inv", 0)
                        // 逆变器 == 0
                        topoPVLOADView.stopCenterToDotLineMove()
                    }
                    topoQuestionList?.clear()
                    topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 5, allModels = allModels))
                }

                else -> {
                    // 不支持显示问号
                    getIvTopoQuest()?.visibility = View.INVISIBLE
                }
            }
        }

    }



}
