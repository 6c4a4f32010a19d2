/*
 * Drives the plan-curve page through ActionRequestVm.request. Each request method builds a request
 * object, copies its arguments into it, and attaches a Done handler tagged with a result name such
 * as get_peak_cut_list. The constructor reference ::PlanCurveAction gives the base class a way to
 * build PlanCurveAction values. initData only posts a stop_queue event for the current model and
 * makes no HTTP call. transTimeToInt is a pure helper that converts times to minutes.
 */
package com.zallavia.local.ui.plancurve

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.zallavia.local.base.ActionRequestVm
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

/**
 * 计划曲线（削峰）：开关与星期、各日类型的时段增删改；结果以同名动作交给页面
 */
class PlanCurveVm : ActionRequestVm<PlanCurveAction>(::PlanCurveAction) {

    fun initData() {
        // The stop_queue command is nested in an event for the current model and sent through
        // EventBus.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("stop_queue")))
    }

    /**
     * Reads the enable flag and the weekday and weekend lists; the result is tagged
     * get_peak_cut_info.
     */
    fun getPeakCutInfo(lifecycleOwner: LifecycleOwner, context: Context) =
        request(lifecycleOwner, GetPeakCutInfoApi(), object : Done<PeakCutInfoBean>(context, "get_peak_cut_info") {})

    fun savePeakCutInfo(lifecycleOwner: LifecycleOwner, context: Context, info: PeakCutInfoBean) =
        request(lifecycleOwner, SavePeakCutInfoApi().apply {
            // Copies the three fields into the request; the weekday and weekend lists are assigned
            // by reference, not duplicated.
            enable = info.enable
            weekday = info.weekday
            weekend = info.weekend
        }, object : Done<DeviceResponseBean>(context, "save_peak_cut_info") {})

    /**
     * dateType is sent as date_type and selects which day type's entries come back.
     */
    fun getPeakCutList(lifecycleOwner: LifecycleOwner, context: Context, dateType: Int) =
        request(lifecycleOwner, GetPeakCutListApi().apply { date_type = dateType }, object : Done<PeakCutListBean>(context, "get_peak_cut_list") {})

    /**
     * One call covers both add and edit: is_add is sent as given, together with the bean's timeId,
     * which may be null.
     */
    fun savePlanCurveTimeRange(lifecycleOwner: LifecycleOwner, context: Context, bean: PeakCutListBean.PeakCutBean, dateType: Int, isAdd: Boolean) =
        request(lifecycleOwner, SavePeakCutTimeRangeApi().apply {
            date_type = dateType
            is_add = isAdd
            timeId = bean.timeId
            timeName = bean.timeName
            startTime = bean.startTime
            endTime = bean.endTime
            activePower = bean.activePower
            reactivePower = bean.reactivePower
        }, object : Done<DeviceResponseBean>(context, "save_peak_cut_time_range") {})

    /**
     * Only the entry's timeId is sent; the result is tagged delete_peak_cut.
     */
    fun deletePeakCut(lifecycleOwner: LifecycleOwner, context: Context, timeId: Int) =
        request(lifecycleOwner, DeletePeakCutApi().also { it.timeId = timeId }, object : Done<DeviceResponseBean>(context, "delete_peak_cut") {})

    /**
     * "HH:mm" 转成当天的分钟数，如 "08:30" -> 510；格式不对时为 0
     */
    fun transTimeToInt(time: String): Int {
        // Exactly two parts are required, so "8:05:00" has three and returns 0. A non-numeric part
        // counts as 0, so "08:xx" gives 480. Ranges are not checked, so "25:90" gives 25*60+90 =
        // 1590.
        val split = time.split(":")
        return if (split.size == 2) (split[0].toIntOrNull() ?: 0) * 60 + (split[1].toIntOrNull() ?: 0) else 0
    }
}
