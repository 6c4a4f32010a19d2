/*
 * Loads a time-period register block from the protocol point table and turns it into a sorted list
 * of TimeFrameBean periods for the settings page. It also checks the user's edits, proposes a free
 * gap when a period is added, and encodes the periods back into one register write command.
 * requestMoreRunDataFragment feeds dealTimeInfo, which uses checkCanAddData, getEffectiveTimeCount
 * and checkAddTimeData to cap each type and then posts points. dealPointInfo re-runs dealTimeInfo
 * when a pushed update hits the block. dealTimeInfo must run before getAddTimeFrame and saveTime,
 * because they read the shared ykBlockBean, key, startDesc/endDesc, effectiveTimeCount and
 * distributeTimeCount.
 */
package com.zallavia.local.ui.main.fragment.setting.module

import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.StringUtils.getString
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.bean.TimeFrameBean
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import org.greenrobot.eventbus.EventBus

/**
 * Times are compared throughout as hour * 100 + minute, so 10:30 becomes 1030. Ordering stays
 * correct because minutes never reach 100.
 */
class SettingTimeVm : BaseVM() {

    // 单一动作管理
    val action  = BaseLiveData<SettingAction>()

    /**
     * Re-emits the block passed to each dealTimeInfo call, including refreshes from dealPointInfo.
     */
    val bolckPoint =  BaseLiveData<YKBlockBean>()

    /**
     * The dataType of the last request. dealPointInfo passes it back to dealTimeInfo so a refresh
     * parses with the same key.
     */
    var key: String? = null

    /**
     * The last block parsed by dealTimeInfo, null until then. While it is null, saveTime sends
     * nothing and getAddTimeFrame cannot use regCount as a fallback cap.
     */
    var ykBlockBean: YKBlockBean? = null

    /**
     * When true, dealPointInfo reparses on any address hit, even if the block's needUpdate() is
     * false.
     */
    var refreshStatus: Boolean = false
    /**
     * Periods sorted by start time. An empty list is posted when no block is found or when a
     * refresh finds invalid counts.
     */
    val points = BaseLiveData<List<TimeFrameBean>>()
    // 有效时段数量
    val effectiveTimeCount = BaseLiveData<Int>()
    // 下发时段数量
    val distributeTimeCount = BaseLiveData<Int>()
    /**
     * The labels of the two period types. An empty startDesc marks an untyped (external) list, and
     * getAddTimeFrame then caps at timeCount instead of timeCount * 2.
     */
    var startDesc: String = ""
    var endDesc: String = ""

    /**
     * 更多数据页的数据更新
     */
    fun requestMoreRunDataFragment(path: String?, dataType: String?) {
        // Stored before parsing so later refreshes reuse the same key.
        this.key = dataType
        // path must not be null; the !! throws otherwise.
        val pointBeans = ProtocolUtil.getProtocolPoints(path!!, dataType)
        // Only the first returned point is checked; the block is expected at index 0.
        if (pointBeans.isNotEmpty() && pointBeans[0] is YKBlockBean) {
            val deviceBlockBean = pointBeans[0] as YKBlockBean

            // 解析时段点表
            dealTimeInfo(deviceBlockBean, dataType)

            // 筛选需要加入临时监控队列的点
            val pointListData = ProtocolUtil.getProtocolBlockPoints(
                PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YK, pointBeans.toMutableList()
            )
            // The temporary monitor queue is posted only when at least one point qualifies.
            if (pointListData.isNotEmpty()) {
                // 发送临时队列
                val eventBeanTemporary = ServiceEventBean("temporary_queue")
                eventBeanTemporary.data = pointListData
                val model = ModelUtil.getModel()
                // The queue event is wrapped in an outer event tagged with the current model
                // before posting.
                EventBus.getDefault().post(ServiceEventBean(model, eventBeanTemporary))
            }
        } else {
            // Without a block, the list is cleared after a 1000 ms delay on the UI thread rather
            // than at once.
            ThreadUtils.runOnUiThreadDelayed({
                points.value = ArrayList()
            }, 1000)
        }
    }

    /**
     * 处理时间的点表
     */
    @Synchronized
    fun dealTimeInfo(
        ykBlockBean: YKBlockBean, key: String?, needUpdate: Boolean = false
    ) {
        // Kept so that dealPointInfo, getAddTimeFrame and saveTime work on the same block.
        this.ykBlockBean = ykBlockBean
        bolckPoint.value = ykBlockBean
        // 从第一个点的取值范围中读取有效时段数量
        if (ykBlockBean.pointList?.isNotEmpty() == true && ykBlockBean.pointList?.get(0)?.rangeData?.contains(
                "-"
            ) == true
        ) {
            // rangeData of the form "min-max" supplies the upper bound, so "0-6" gives 6. If the
            // split does not yield exactly two parts, the previous effectiveTimeCount value stays.
            val strTimeRanges = ykBlockBean.pointList?.get(0)?.rangeData?.split("-")
            if (strTimeRanges?.size == 2) {
                effectiveTimeCount.value = NumberUtil.parseInt(strTimeRanges[1])
            }
        }

        // Besides validating, checkCanAddData sets distributeTimeCount as a side effect; null
        // means the count points are missing or not positive.
        val timeCounts: List<Int>? = checkCanAddData(ykBlockBean, key)
        Log.d(
            "Time_Data",
            "有效时段数量: ${effectiveTimeCount.value};下发时段数量:${distributeTimeCount.value}"
        )
        // Only the shared labels are reset here, so getAddTimeFrame can still label a first
        // period.
        if (timeCounts == null) {
            Log.d("Time_Data", "timeCounts: 为空")
            when (key) {
                PointUIType.EXTERNAL_TIME_KEY, PointUIType.EXTERNAL_TIME_KEY_WEEKDAY, PointUIType.EXTERNAL_TIME_KEY_WEEKEND -> {
                    startDesc=""
                    endDesc=""
                }
                PointUIType.PEAK_SHAVE_TIME_KEY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND -> {
                    startDesc=getString(R.string.工作模式_峰)
                    endDesc=getString(R.string.工作模式_谷)
                }
                PointUIType.CHARGE_TIME_KEY, PointUIType.CHARGE_TIME_KEY_WEEKDAY, PointUIType.CHARGE_TIME_KEY_WEEKEND -> {
                    startDesc=getString(R.string.工作模式_充)
                    endDesc=getString(R.string.工作模式_放)
                }
            }
            // A refresh (needUpdate) clears the shown list. The first load leaves points
            // untouched.
            if (needUpdate) {
                points.value = ArrayList()
                return
            }
            return
        }

        // 这边需要判断类型
        val datas: ArrayList<TimeFrameBean> = ArrayList()
        // One bean collects a start/end pair. Type flags seen on any point before the end point
        // carry into it.
        var timeFrameBean = TimeFrameBean()
        ykBlockBean.pointList?.forEach {
            // userDefined1 tags the type. selectIndex is 0 for charge/peak, 1 for discharge/shave
            // and -1 for untyped periods; the shared labels follow the last typed point.
            if (PointUIType.CHARGE == it.userDefined1) { // 充放电点表
                timeFrameBean.startDesc = getString(R.string.工作模式_充)
                timeFrameBean.endDesc = getString(R.string.工作模式_放)
                startDesc = getString(R.string.工作模式_充)
                endDesc = getString(R.string.工作模式_放)
                timeFrameBean.selectIndex = 0
            } else if (PointUIType.DISCHARGE == it.userDefined1) {
                timeFrameBean.startDesc = getString(R.string.工作模式_充)
                timeFrameBean.endDesc = getString(R.string.工作模式_放)
                startDesc = getString(R.string.工作模式_充)
                endDesc = getString(R.string.工作模式_放)
                timeFrameBean.selectIndex = 1
            } else if (PointUIType.PEAK == it.userDefined1) { // 峰谷时段
                timeFrameBean.startDesc = getString(R.string.工作模式_峰)
                timeFrameBean.endDesc = getString(R.string.工作模式_谷)
                startDesc = getString(R.string.工作模式_峰)
                endDesc = getString(R.string.工作模式_谷)
                timeFrameBean.selectIndex = 0
            } else if (PointUIType.SHAVE == it.userDefined1) {
                timeFrameBean.startDesc = getString(R.string.工作模式_峰)
                timeFrameBean.endDesc = getString(R.string.工作模式_谷)
                startDesc = getString(R.string.工作模式_峰)
                endDesc = getString(R.string.工作模式_谷)
                timeFrameBean.selectIndex = 1
            } else if (PointUIType.EXTERNAL_TIME == it.userDefined1) { // 多时段，不区分类型
                timeFrameBean.selectIndex = -1
            }
            // 高字节为小时，低字节为分钟
            val value = NumberUtil.parseInt(it.value)
            // The high byte is the hour and the low byte the minute, despite the names
            // startTime/endTime. For example, 2590 = 0x0A1E gives hour 10 and minute 30.
            val startTime = (value and 0xff00) shr 8
            val endTime = value and 0xff

            // 奇数序号是开始时间，偶数序号是结束时间
            val currentSerial = NumberUtil.parseInt(it.userDefined2)
            // Odd serials fill the start and even serials the end; serials of 0 or less are not
            // treated as time points. A pair is complete only at an even serial.
            if (currentSerial > 0 && (currentSerial % 2 == 1)) {
                timeFrameBean.startHour = startTime
                timeFrameBean.startMin = endTime
            } else if (currentSerial > 0 && (currentSerial % 2 == 0)) {
                timeFrameBean.endHour = startTime
                timeFrameBean.endMin = endTime
                Log.d(
                    "Test",
                    "有时段数据:" + timeFrameBean.startHour + ":" + timeFrameBean.startMin + ":" + timeFrameBean.endHour + ":" + timeFrameBean.endMin
                )
                // Pairs beyond the per-type cap are dropped, but the bean is still replaced below.
                if (checkAddTimeData(
                        datas,
                        timeFrameBean,
                        key,
                        timeCounts.get(0),
                        timeCounts.get(1)
                    )
                ) {
                    datas.add(timeFrameBean)
                }
                // A fresh bean follows each end point. A trailing start with no end is never
                // added.
                timeFrameBean = TimeFrameBean()
            }
        }
        if (datas.size > 1) {
            // Sorted by start as hour*100+minute, so 13:05 (1305) comes after 09:40 (940).
            datas.sortBy { it.startHour * 100 + it.startMin }
        }
        points.value = datas
    }

    /**
     * 检查点表是否合法和能够显示到页面
     */
    private fun checkCanAddData(ykBlockBean: YKBlockBean, key: String?): List<Int>? {
        // -1 means "no count point found". For a key matching no branch, both stay -1 and [-1, -1]
        // is returned rather than null.
        var effectiveTimeCount1 = -1
        var effectiveTimeCount2 = -1
        when (key) {
            PointUIType.EXTERNAL_TIME_KEY, PointUIType.EXTERNAL_TIME_KEY_WEEKDAY, PointUIType.EXTERNAL_TIME_KEY_WEEKEND -> {
                if (ykBlockBean.regCount > 0) {
                    // Untyped layout: one count register, then two registers per period. regCount
                    // 13 gives (13 - 1) / 2 = 6.
                    distributeTimeCount.value = ((ykBlockBean.regCount - 1) / 2)
                }
                // 有效时段数量
                effectiveTimeCount1 = getEffectiveTimeCount(
                    ykBlockBean.pointList, key, PointUIType.EXTERNAL_TIME_COUNT
                )
            }
            PointUIType.PEAK_SHAVE_TIME_KEY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND -> {
                if (ykBlockBean.regCount > 0) {
                    // Typed layout: two count registers and four registers per slot index (a pair
                    // for each type). regCount 26 gives (26 - 2) / 4 = 6 per type.
                    distributeTimeCount.value = ((ykBlockBean.regCount - 2) / 4)
                }
                // 有效时段数量
                effectiveTimeCount1 = getEffectiveTimeCount(
                    ykBlockBean.pointList, key, PointUIType.PEAK_COUNT
                )
                effectiveTimeCount2 = getEffectiveTimeCount(
                    ykBlockBean.pointList, key, PointUIType.SHAVE_COUNT
                )
            }
            PointUIType.CHARGE_TIME_KEY, PointUIType.CHARGE_TIME_KEY_WEEKDAY, PointUIType.CHARGE_TIME_KEY_WEEKEND -> {
                if (ykBlockBean.regCount > 0) {
                    distributeTimeCount.value = ((ykBlockBean.regCount - 2) / 4)
                }
                // 有效时段数量
                effectiveTimeCount1 = getEffectiveTimeCount(
                    ykBlockBean.pointList, key, PointUIType.CHARGE_COUNT
                )
                effectiveTimeCount2 = getEffectiveTimeCount(
                    ykBlockBean.pointList, key, PointUIType.DIS_CHARGE_COUNT
                )
            }
        }
        // Untyped data needs a positive count. Typed data is rejected only when both types lack a
        // positive count.
        when (key) {
            PointUIType.EXTERNAL_TIME_KEY, PointUIType.EXTERNAL_TIME_KEY_WEEKDAY, PointUIType.EXTERNAL_TIME_KEY_WEEKEND -> {
                // 进行校验
                if (effectiveTimeCount1 <= 0) {
                    Log.d(
                        "Time_Data", "有效时段数据不合法:$effectiveTimeCount1"
                    )
                    return null
                }
            }
            PointUIType.PEAK_SHAVE_TIME_KEY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND -> {
                // 进行校验
                if (effectiveTimeCount1 <= 0 && effectiveTimeCount2 <= 0) {
                    Log.d(
                        "Time_Data", "有效时段数据不合法:$effectiveTimeCount1;;$effectiveTimeCount2"
                    )
                    return null
                }
            }
            PointUIType.CHARGE_TIME_KEY, PointUIType.CHARGE_TIME_KEY_WEEKDAY, PointUIType.CHARGE_TIME_KEY_WEEKEND -> {
                // 进行校验
                if (effectiveTimeCount1 <= 0 && effectiveTimeCount2 <= 0) {
                    Log.d(
                        "Time_Data", "有效时段数据不合法:$effectiveTimeCount1;;$effectiveTimeCount2"
                    )
                    return null
                }
            }
        }
        // Always [first type, second type]; for untyped keys the second stays -1.
        val timeCounts = ArrayList<Int>()
        timeCounts.add(effectiveTimeCount1)
        timeCounts.add(effectiveTimeCount2)
        return timeCounts
    }

    /**
     * 检查是否能进行添加到页面上
     */
    private fun checkAddTimeData(
        datas: ArrayList<TimeFrameBean>,
        timeFrameBean: TimeFrameBean,
        key: String?,
        effectiveTimeCount1: Int,
        effectiveTimeCount2: Int
    ): Boolean {
        var pointCount1 = 0
        var pointCount2 = 0
        when (key) {
            PointUIType.EXTERNAL_TIME_KEY, PointUIType.EXTERNAL_TIME_KEY_WEEKDAY, PointUIType.EXTERNAL_TIME_KEY_WEEKEND -> {
                // Untyped: once datas holds effectiveTimeCount1 entries, further pairs are
                // refused. With a count of 3, the fourth pair is dropped.
                if (effectiveTimeCount1 <= datas.size) {
                    return false
                }
            }
            PointUIType.PEAK_SHAVE_TIME_KEY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND -> {
                // Counts the periods already accepted for each type.
                datas.forEach {
                    if (it.selectIndex == 0) {
                        pointCount1 += 1
                    } else if (it.selectIndex == 1) {
                        pointCount2 += 1
                    }
                }
            }
            PointUIType.CHARGE_TIME_KEY, PointUIType.CHARGE_TIME_KEY_WEEKDAY, PointUIType.CHARGE_TIME_KEY_WEEKEND -> {
                datas.forEach {
                    if (it.selectIndex == 0) {
                        pointCount1 += 1
                    } else if (it.selectIndex == 1) {
                        pointCount2 += 1
                    }
                }
            }
        }
        // Untyped beans (selectIndex -1) pass both checks. A type whose count is 0 or -1 accepts
        // nothing, because 0 >= 0 already refuses the first bean.
        if (timeFrameBean.selectIndex == 0 && pointCount1 >= effectiveTimeCount1) {
            return false
        } else if (timeFrameBean.selectIndex == 1 && pointCount2 >= effectiveTimeCount2) {
            return false
        }
        return true
    }

    /**
     * 获得有效时段的数量
     */
    private fun getEffectiveTimeCount(
        pointList: List<YKPointBean>?, key: String?, countKey: String
    ): Int {
        // Stays -1 when no matching count point exists; if several match, the last one wins.
        var timeCount = -1
        pointList?.forEach {
            when (key) {
                PointUIType.EXTERNAL_TIME_KEY, PointUIType.EXTERNAL_TIME_KEY_WEEKDAY, PointUIType.EXTERNAL_TIME_KEY_WEEKEND -> {
                    // For untyped keys countKey is ignored; any EXTERNAL_TIME_COUNT point is used.
                    if (PointUIType.EXTERNAL_TIME_COUNT == it.userDefined2) {
                        timeCount = NumberUtil.parseInt(it.value)
                    }
                }
                PointUIType.PEAK_SHAVE_TIME_KEY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND -> {
                    // The nested checks select only the point whose tag equals both the type
                    // constant and the requested countKey.
                    if (PointUIType.PEAK_COUNT == it.userDefined2) {
                        if (countKey == it.userDefined2) {
                            timeCount = NumberUtil.parseInt(
                                it.value
                            )
                        }
                    }
                    if (PointUIType.SHAVE_COUNT == it.userDefined2) {
                        if (countKey == it.userDefined2) {
                            timeCount = NumberUtil.parseInt(
                                it.value
                            )
                        }
                    }

                }
                PointUIType.CHARGE_TIME_KEY, PointUIType.CHARGE_TIME_KEY_WEEKDAY, PointUIType.CHARGE_TIME_KEY_WEEKEND -> {
                    if (PointUIType.CHARGE_COUNT == it.userDefined2) {
                        if (countKey == it.userDefined2) {
                            timeCount = NumberUtil.parseInt(
                                it.value
                            )
                        }
                    }
                    if (PointUIType.DIS_CHARGE_COUNT == it.userDefined2) {
                        if (countKey == it.userDefined2) {
                            timeCount = NumberUtil.parseInt(
                                it.value
                            )
                        }
                    }
                }
            }
        }
        // The count is clamped to the rangeData maximum when that maximum is positive. A count
        // point of 10 with range "0-6" yields 6; a maximum of 0 or unset leaves it unclamped.
        var maxTimeCount = -1
        if (effectiveTimeCount.value != null) {
            maxTimeCount = effectiveTimeCount.value!!
        }
        if (timeCount > maxTimeCount && maxTimeCount > 0) {
            timeCount = maxTimeCount
        }
        Log.d("Test", "类型: ${countKey};时段数量:$timeCount")
        return timeCount
    }

    /**
     * 处理点表更新：命中当前时段块且需要刷新时重新解析
     */
    fun dealPointInfo(updatePoints: List<PointBean>?) {
        // The address match runs on a cached background thread. onSuccess runs back on the main
        // thread, where dealTimeInfo can set LiveData values directly.
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Boolean>() {
            @Throws(Throwable::class)
            override fun doInBackground(): Boolean {
                return if (updatePoints == null) {
                    false
                } else {
                    updatePoints.forEach {
                        // Only the block's start address is compared with each updated point's
                        // address.
                        if (ykBlockBean != null && ykBlockBean?.address == it.address) {
                            return true
                        }
                    }
                    false
                }
            }

            override fun onSuccess(result: Boolean) {
                if (result) {
                    // Reparses with needUpdate = true, so invalid counts clear the list instead of
                    // leaving stale periods.
                    if ((ykBlockBean != null && ykBlockBean?.needUpdate() == true) || refreshStatus) {
                        dealTimeInfo(ykBlockBean!!, key, true)
                    }
                }
            }
        })
    }

    /**
     * 检查当前的时间段设值
     */
    fun checkTimeLegal(
        itemTimeFrameBean: TimeFrameBean,
        hour: Int,
        min: Int,
        index: Int,
        lastTimeFrameBean: TimeFrameBean?,
        nextTimeFrameBean: TimeFrameBean?
    ): String? {
        // index 0 edits the start and index 1 the end. Any other index skips the start/end
        // ordering check.
        val timeComm = hour * 100 + min
        if (index == 0) {
            val endTime = itemTimeFrameBean.endHour * 100 + itemTimeFrameBean.endMin
            // Equal times are refused too: with an end of 12:00, a new start of 12:00 gives 1200
            // <= 1200 and returns the message.
            if (endTime <= timeComm) {
                return getString(R.string.时间比较_开始时间应早于结束时间)
            }
        } else if (index == 1) {
            val startTime = itemTimeFrameBean.startHour * 100 + itemTimeFrameBean.startMin
            if (startTime >= timeComm) {
                return getString(R.string.时间比较_结束时间应晚于开始时间)
            }
        }
        // 不能与前一时段重叠
        if (lastTimeFrameBean != null) {
            val endTime = lastTimeFrameBean.endHour * 100 + lastTimeFrameBean.endMin
            if (timeComm <= endTime) {
                return getString(R.string.设置_时段不可重叠)
            }
        }
        // 不能与后一时段重叠
        if (nextTimeFrameBean != null) {
            val startTime = nextTimeFrameBean.startHour * 100 + nextTimeFrameBean.startMin
            if (timeComm >= startTime) {
                return getString(R.string.设置_时段不可重叠)
            }
        }
        // null signals that the value may be applied.
        return null
    }

    /**
     * 设置时间
     */
    fun setTimeData(itemTimeFrameBean: TimeFrameBean, hour: Int, min: Int, index: Int) {
        // Does no checking of its own; any index other than 0 writes the end time.
        if (index == 0) {
            itemTimeFrameBean.startHour = hour
            itemTimeFrameBean.startMin = min
        } else {
            itemTimeFrameBean.endHour = hour
            itemTimeFrameBean.endMin = min
        }
    }

    /**
     * 检查时间段之间是否重叠
     */
    fun checkSaveInfo(data: List<TimeFrameBean>): String? {
        // Stops at the first period that overlaps any other and returns its message; each pair is
        // tested from both sides.
        data.forEachIndexed { index, itemTimeFrameBean ->
            val errorMsg = checkPeriodRepetition(index, itemTimeFrameBean, data)
            if (!TextUtils.isEmpty(errorMsg)) {
                return errorMsg
            }
        }
        return null
    }

    /**
     * 检查时间段是否有重叠
     */
    private fun checkPeriodRepetition(
        currentPosition: Int, itemTimeFrameBean: TimeFrameBean, data: List<TimeFrameBean>
    ): String? {
        // 开始和结束时间换算为 时*100+分
        val startTime = itemTimeFrameBean.startMin + itemTimeFrameBean.startHour * 100
        val endTime = itemTimeFrameBean.endMin + itemTimeFrameBean.endHour * 100
        data.forEachIndexed { index, period ->
            if (currentPosition != index) {
                val start = period.startMin + period.startHour * 100
                val end = period.endMin + period.endHour * 100
                // Touching ends count as overlap. The leading clause skips a period lying strictly
                // inside another, but the pair is still caught when the outer one is checked. For
                // A 08:00-12:00 and B 09:00-10:00, B is skipped, yet A gives 800 <= 900, 800 <=
                // 1000 and 1200 >= 900.
                if ((startTime <= start || endTime >= end) && startTime <= end && endTime >= start) {
                    return getString(R.string.设置_时段不可重叠)
                }
            }
        }
        return null
    }

    /**
     * 获取新的一个时间段
     */
    @Synchronized
    fun getAddTimeFrame(position: Int, data: List<TimeFrameBean>): TimeFrameBean? {
        // Without a range maximum, the cap comes from regCount: even values use (r - 2) / 2 and
        // odd values (r - 1) / 2, so 26 gives 12 and 13 gives 6.
        var timeCount = effectiveTimeCount.value ?: 0
        if (timeCount == 0) {
            if (ykBlockBean != null) {
                timeCount = if (ykBlockBean!!.regCount % 2 == 0) {
                    ((ykBlockBean!!.regCount - 2) / 2)
                } else {
                    ((ykBlockBean!!.regCount - 1) / 2)
                }
            }
        }
        // An empty list gets a full-day period 00:00-23:59, typed as index 0 when labels are known
        // and untyped otherwise.
        if (data.isEmpty()) {
            val timeFrameBean = TimeFrameBean()
            if (startDesc.isNotEmpty()) {
                timeFrameBean.selectIndex = 0
                timeFrameBean.startDesc = startDesc
                timeFrameBean.endDesc = endDesc
            } else {
                timeFrameBean.selectIndex = -1
            }
            timeFrameBean.startHour = 0
            timeFrameBean.startMin = 0
            timeFrameBean.endHour = 23
            timeFrameBean.endMin = 59
            return timeFrameBean
        } else {
            // 时段数量已达上限
            if (TextUtils.isEmpty(startDesc) && data.size >= timeCount) {
                ToastUtils.showShort(R.string.设置_不可增加时段)
                return null
            }

            // Each type is capped at timeCount, so typed lists stop at twice that, while untyped
            // lists stop at timeCount itself.
            if (!TextUtils.isEmpty(startDesc) && data.size >= timeCount * 2) {
                ToastUtils.showShort(R.string.设置_不可增加时段)
                return null
            }

            // position is the period after which the new one goes; the list is expected to be
            // sorted by start.
            val currentTimeFrameBean = data[position]
            // A period ending at 23:59 leaves no room after it, so the gap before it is tried
            // instead.
            if (currentTimeFrameBean.endHour * 100 + currentTimeFrameBean.endMin >= 23 * 100 + 59) {
                val frontTimeFrame = getfrontTimeFrame(
                    data, currentTimeFrameBean, position, timeCount
                )
                if (frontTimeFrame != null) return frontTimeFrame
                ToastUtils.showShort(R.string.设置_不可增加时段)
                return null
            } else {
                // 检查下一个时间段是否存在
                val nextTimeFrameBean: TimeFrameBean? =
                    if (position + 1 < data.size) data[position + 1] else null
                if (nextTimeFrameBean == null) {
                    // The new start is one minute after the current end, with a carry: 10:59
                    // becomes 11:00.
                    var addStartMin = currentTimeFrameBean.endMin + 1
                    var addStartHour = currentTimeFrameBean.endHour
                    // 没有后一段
                    if (addStartMin >= 60) {
                        addStartHour += 1
                        addStartMin = 0
                    }
                    // A period starting at 23:59 would be a single minute, so it is refused.
                    if (addStartMin == 59 && addStartHour == 23) {
                        ToastUtils.showShort(R.string.设置_不可增加时段)
                        return null
                    }
                    val tmpCount: Int = getTypeCount(data, 0)
                    var typeIndex = 0
                    // The new period becomes type 1 once type 0 holds timeCount periods. Any
                    // untyped period in the list makes getTypeCount return -1 and keeps the new
                    // one untyped.
                    if (tmpCount >= 0 && tmpCount >= timeCount) {
                        typeIndex = 1
                    } else if (tmpCount < 0) {
                        typeIndex = -1
                    }
                    val timeFrameBean = TimeFrameBean()
                    timeFrameBean.selectIndex = typeIndex
                    timeFrameBean.startDesc = currentTimeFrameBean.startDesc
                    timeFrameBean.endDesc = currentTimeFrameBean.endDesc
                    timeFrameBean.startHour = addStartHour
                    timeFrameBean.startMin = addStartMin
                    timeFrameBean.endHour = 23
                    timeFrameBean.endMin = 59
                    return timeFrameBean
                } else {
                    // 有后一段,检查当前时间段跟后一段的时间差
                    val totalDiffTime =
                        (nextTimeFrameBean.startHour - currentTimeFrameBean.endHour) * 60 + nextTimeFrameBean.startMin - currentTimeFrameBean.endMin
                    // The gap is measured in minutes. An end of 10:00 followed by a start of 10:01
                    // gives 1, which leaves no free minute.
                    if (totalDiffTime <= 1) {
                        //如果当前时间段与下一个时间段相隔1分钟以内，则看前一个时间段与当前时间段有没有时间差
                        val timeFramePeriod = getfrontTimeFrame(
                            data, currentTimeFrameBean, position, timeCount
                        )
                        // 是否存在前一个 时间段
                        if (timeFramePeriod != null) return timeFramePeriod
                        ToastUtils.showShort(R.string.设置_不可增加时段)
                        return null
                    }
                    var add = 0
                    val tmpCount: Int = getTypeCount(data, 0)
                    // Here an untyped list (-1) keeps add at 0. The type is taken from whether the
                    // next period has a label at all.
                    if (tmpCount >= timeCount) {
                        add = 1
                    }
                    var typeIndex = -1
                    if (!nextTimeFrameBean.startDesc.isNullOrEmpty()) {
                        typeIndex = add
                    }
                    var addStartMin = 0
                    var addStartHour = currentTimeFrameBean.endHour
                    var addEndMin = 59
                    var addEndHour = nextTimeFrameBean.startHour
                    // 当前时间段与下一个时间段之间有1分钟以上的     时间差
                    var tmpStartMin = currentTimeFrameBean.endMin + 1
                    // On a carry the start minute keeps its initial 0, so an end of 09:59 yields a
                    // start of 10:00.
                    if (tmpStartMin >= 60) {
                        addStartHour += 1
                    } else {
                        addStartMin = tmpStartMin
                    }

                    var tmpEndMin = nextTimeFrameBean.startMin - 1
                    // A next start of 14:00 gives -1 minutes, so the end becomes 13:59.
                    if (tmpEndMin < 0) {
                        addEndHour -= 1
                    } else {
                        addEndMin = tmpEndMin
                    }
                    // Refuses a one-minute gap: an end of 10:00 with a next start of 10:02 gives
                    // 10:01-10:01.
                    if (addStartMin == addEndMin && addStartHour == addEndHour) {
                        ToastUtils.showShort(R.string.设置_不可增加时段)
                        return null
                    }

                    // Labels are copied from the period the new one follows.
                    val timeFrameBean = TimeFrameBean()
                    timeFrameBean.selectIndex = typeIndex
                    timeFrameBean.startDesc = currentTimeFrameBean.startDesc
                    timeFrameBean.endDesc = currentTimeFrameBean.endDesc
                    timeFrameBean.startHour = addStartHour
                    timeFrameBean.startMin = addStartMin
                    timeFrameBean.endHour = addEndHour
                    timeFrameBean.endMin = addEndMin
                    return timeFrameBean
                }
            }
        }
    }

    /**
     * 获取当前时间段之前可插入的时间段
     */
    private fun getfrontTimeFrame(
        data: List<TimeFrameBean>, currentTimeFrameBean: TimeFrameBean, position: Int, timeCount: Int
    ): TimeFrameBean? {
        var timeFramePeriod: TimeFrameBean? = null
        // With no earlier period, the candidate runs from 00:00 to one minute before the current
        // start.
        if (position == 0) {
            // 前一时间段不存在，从0点开始插入
            if (currentTimeFrameBean.startMin > 0 || currentTimeFrameBean.startHour > 0) {
                var addEndMin = 59
                var tmpEndMin = currentTimeFrameBean.startMin - 1
                var tmpEndHour = currentTimeFrameBean.startHour
                // A start of 01:00 gives minute -1, so the end becomes 00:59 and the candidate is
                // 00:00-00:59.
                if (tmpEndMin < 0) {
                    tmpEndHour -= 1
                    if (tmpEndHour < 0) {
                        tmpEndMin = 0
                        tmpEndHour = 0
                    }
                } else {
                    addEndMin = tmpEndMin
                }
                // A start of 00:01 would make a candidate both starting and ending at 00:00, so it
                // is refused.
                if (tmpEndHour < 0 || (tmpEndMin == 0 && tmpEndHour == 0)) {
                    ToastUtils.showShort(R.string.设置_不可增加时段)
                    return null
                } else {
                    val tmpCount: Int = getTypeCount(data, 0)
                    var typeIndex = -1
                    // The same type rule as in getAddTimeFrame: -1 if any period is untyped, 1
                    // once type 0 is full, otherwise 0.
                    if (tmpCount >= 0 && tmpCount >= timeCount) {
                        typeIndex = 1
                    } else if (tmpCount >= 0) {
                        typeIndex = 0
                    }
                    timeFramePeriod = TimeFrameBean()
                    timeFramePeriod.selectIndex = typeIndex
                    timeFramePeriod.startDesc = currentTimeFrameBean.startDesc
                    timeFramePeriod.endDesc = currentTimeFrameBean.endDesc
                    timeFramePeriod.startHour = 0
                    timeFramePeriod.startMin = 0
                    timeFramePeriod.endHour = tmpEndHour
                    timeFramePeriod.endMin = addEndMin
                }
            }
        } else {
            // The previous period's end and the current start must be more than one minute apart
            // to leave room.
            val frontTimeFrame = data[position - 1]
            val totalDiffTime =
                (currentTimeFrameBean.startHour - frontTimeFrame.endHour) * 60 + currentTimeFrameBean.startMin - frontTimeFrame.endMin
            if (totalDiffTime > 1) {
                var addStartMin = frontTimeFrame.endMin + 1
                var addStartHour = frontTimeFrame.endHour
                var addEndMin = 59
                var addEndHour = currentTimeFrameBean.startHour

                // 前段结束时间加一分钟
                val tmpStartMin = frontTimeFrame.endMin + 1
                if (tmpStartMin >= 60) {
                    addStartHour += 1
                    addStartMin = 0
                } else {
                    addStartMin = tmpStartMin
                }

                // 新增时段的结束时间
                var tmpEndMin = currentTimeFrameBean.startMin - 1
                if (tmpEndMin < 0) {
                    addEndHour -= 1
                } else {
                    addEndMin = tmpEndMin
                }

                // A one-minute gap such as 10:01-10:01 is refused here as well.
                if (addStartMin == addEndMin && addStartHour == addEndHour) {
                    ToastUtils.showShort(R.string.设置_不可增加时段)
                    return null
                }

                val tmpCount: Int = getTypeCount(data, 0)
                var typeIndex = -1
                if (tmpCount >= 0 && tmpCount >= timeCount) {
                    typeIndex = 1
                } else if (tmpCount >= 0) {
                    typeIndex = 0
                }
                timeFramePeriod = TimeFrameBean()
                timeFramePeriod.selectIndex = typeIndex
                timeFramePeriod.startDesc = currentTimeFrameBean.startDesc
                timeFramePeriod.endDesc = currentTimeFrameBean.endDesc
                timeFramePeriod.startHour = addStartHour
                timeFramePeriod.startMin = addStartMin
                timeFramePeriod.endHour = addEndHour
                timeFramePeriod.endMin = addEndMin
            }
        }
        // null when no gap exists before the current period; callers then show the "cannot add"
        // toast.
        return timeFramePeriod
    }

    /**
     * 判断有效时段的类型的数量，存在不区分类型的时段时返回-1
     */
    fun getTypeCount(data: List<TimeFrameBean>, index: Int): Int {
        // Counts periods of the given type but returns -1 as soon as any untyped period appears.
        // [0, 0, 1] with index 0 gives 2, while [0, -1] gives -1.
        var count = 0
        data.forEach {
            if (index == it.selectIndex) {
                count += 1
            } else if (-1 == it.selectIndex) {
                return -1
            }
        }
        return count
    }

    /**
     * 保存时间
     */
    fun saveTime(timeData: List<TimeFrameBean>) {
        // distributeTimeCount is set only by checkCanAddData, so dealTimeInfo must have run first.
        val distributeTimeCount = distributeTimeCount.value ?: 0
        if (distributeTimeCount <= 0) {
            action.value= SettingAction("showToast", getString(R.string.时段数量异常))
            return
        }
        // 检查下发的合法性
        val legalMsg = checkTimeDataLegal(timeData)
        if (!TextUtils.isEmpty(legalMsg)) {
            action.value= SettingAction("showToast", legalMsg)
            return
        }
        // 命令下发
        if (ykBlockBean != null) {
            val chargeTimeCount = getTypeCount(timeData, 0)
            val disTimeCount = getTypeCount(timeData, 1)
            // The array covers the whole block and starts zero-filled, so unused slots are written
            // as 0.
            val setValue = IntArray(ykBlockBean!!.regCount)
            // Both counts are -1 exactly when any period is untyped. The layout is then
            // [count][start1][end1][start2][end2]...; 08:00-12:00 and 13:30-18:00 give [2, 2048,
            // 3072, 3358, 4608, 0, ...].
            if (chargeTimeCount == -1 && disTimeCount == -1) {
                // 不区分类型的时段
                val count = 0
                setValue[count] = timeData.size
                timeData.forEachIndexed { index, item ->
                    val startIndex = index * 2
                    // Periods that do not fit in the block are dropped, although slot 0 still
                    // holds the full list size.
                    if (ykBlockBean!!.regCount > startIndex + 2) {
                        setValue[startIndex + 1] = (item.startHour shl 8) + item.startMin
                        setValue[startIndex + 2] = (item.endHour shl 8) + item.endMin
                    }
                }
            } else {
                var count = 0
                // Typed layout: [count0][2*D slots for type 0][count1][2*D slots for type 1]. With
                // D = 6 and regCount 26, count1 sits at 13 and type 1 fills 14 to 25.
                var disIndex = distributeTimeCount * 2 + 1
                setValue[count]=chargeTimeCount
                if (disIndex < ykBlockBean!!.regCount) {
                    setValue[disIndex]=disTimeCount
                }
                count += 1
                disIndex+=1
                timeData.forEach {
                    if (it.selectIndex == 0) {
                        // Type 0 pairs stop once their 2*D slots are full. Extra type 0 periods
                        // are skipped, not moved to the other half.
                        if (count + 1 < distributeTimeCount * 2 + 1) {
                            setValue[count] = (it.startHour shl 8) + it.startMin
                            count += 1
                            setValue[count] = (it.endHour shl 8) + it.endMin
                            count += 1
                        }
                    } else if (disIndex + 1 < ykBlockBean!!.regCount) {
                        setValue[disIndex] = (it.startHour shl 8) + it.startMin
                        disIndex += 1
                        setValue[disIndex] = (it.endHour shl 8) + it.endMin
                        disIndex += 1
                    }
                }
            }
            // The write covers the block from its start address to its last register: address 100
            // with regCount 26 spans 100 to 125.
            val strWrite = Instruct.newWriteCmd(
                DeviceUtil.getAddress(),
                ykBlockBean!!.address,
                ykBlockBean!!.address + ykBlockBean!!.regCount - 1,
                setValue
            )
            sendSettingData(strWrite)
        }
    }

    /**
     * 检查时间数据
     */
    private fun checkTimeDataLegal(timeData: List<TimeFrameBean>): String? {
        timeData.forEach {
            // Only identical start and end times are refused here.
            if (it.startHour == it.endHour && it.startMin == it.endMin) {
                return getString(R.string.时间比较_结束时间应晚于开始时间)
            }
        }
        return null
    }

    /**
     * 发送设置数据
     */
    private fun sendSettingData(data: String) {
        // The write command goes to the control queue, wrapped with the model tag like the
        // temporary queue event, and the waiting dialog is shown.
        val eventBean2 = ServiceEventBean("control_queue")
        eventBean2.data = data
        val model = ModelUtil.getModel()
        EventBus.getDefault().post(ServiceEventBean(model, eventBean2))
        showDialog(getString(R.string.设置_下发中))
    }

    private fun dismissDialog() {
        // Tells the observer to hide the waiting indicator shown by showDialog.
        action.value= SettingAction(SettingAction.ACTION_DISMISS_WAITING)
    }

    private fun showDialog(message: String) {
        // The observer of action shows a waiting indicator with this message.
        action.value= SettingAction(SettingAction.ACTION_SHOW_WAITING, message)
    }
}
