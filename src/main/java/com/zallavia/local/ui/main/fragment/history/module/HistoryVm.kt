/*
 * Decides what the history screen does when a kind of record is chosen, by checking which record
 * point lists the protocol layer reports. dealType is the entry point: it either posts one
 * HistoryAction on the action live data for an observer to handle, or shows a no-data toast. The
 * other methods are boolean checks that read protocol points to tell whether history records, a
 * self-discharge curve or electricity statistics are present. The view model holds no state but
 * the action stream; everything else is read from ProtocolUtil, RoleUtil and SecurityAccountState
 * on each call.
 */
package com.zallavia.local.ui.main.fragment.history.module

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.ui.main.fragment.history.bean.ScreenType
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.security.SecurityAccountState

class HistoryVm : BaseVM() {

    /**
     * Event stream for the observer; each outcome of dealType except the no-data case sets exactly
     * one value here.
     */
    val action = BaseLiveData<HistoryAction>()

    /**
     * Each branch reads a plain list and a screen list and picks by which are non-empty. Both
     * non-empty posts SHOW_LCD_DIALOG with the type. Only the plain one posts ENTER_HISTORY with
     * NOSCREENTYPE. Only the screen one posts ENTER_HISTORY with SCREENTYPE. Every post is
     * followed by a return, and that return is what keeps the toast at the end from also showing.
     */
    fun dealType(type:LocalRecordType){
        when(type){
            LocalRecordType.GRIDTYPE -> {
                //电网日志
                var grid = ProtocolUtil.getRecordPoint(PointType.GridLoger)

                var gridListScreen = ProtocolUtil.getRecordPoint(PointType.GridLogerScreen)
                // This check must come first, because the plain-list check below would otherwise
                // take the case where both lists exist and skip the dialog.
                if (grid != null && grid.isNotEmpty() &&
                    gridListScreen != null && gridListScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.SHOW_LCD_DIALOG,type)
                    return
                }

                // For example, a non-empty grid list with a null or empty screen list lands here.
                if (grid != null && grid.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.NOSCREENTYPE)
                    )
                    return
                }

                if (gridListScreen != null && gridListScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.SCREENTYPE)
                    )
                    return
                }
            }
            LocalRecordType.ALARMTYPE -> {
                //告警日志
                var alarm = ProtocolUtil.getRecordPoint(PointType.AlarmLoger)

                var alarmScreen = ProtocolUtil.getRecordPoint(PointType.AlarmLogerScreen)
                if (alarm != null && alarm.isNotEmpty() && alarmScreen != null && alarmScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.SHOW_LCD_DIALOG,type)
                    return
                }

                if (alarm != null && alarm.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.NOSCREENTYPE)
                    )
                    return
                }

                if (alarmScreen != null && alarmScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.SCREENTYPE)
                    )
                    return
                }
            }
            LocalRecordType.USERLOGERTYPE -> {
                // A logged-in security account goes straight to the secure user log with no
                // payload, so no point lookup or toast happens.
                if (SecurityAccountState.isLogin()) {
                    action.value = HistoryAction(HistoryAction.ENTER_SECURITY_USER_LOG)
                    return
                }
                //用户日志
                var user = ProtocolUtil.getRecordPoint(PointType.UserLoger)

                var userScreen = ProtocolUtil.getRecordPoint(PointType.UesrLogerScreen)
                if (user != null && user.isNotEmpty() && userScreen != null && userScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.SHOW_LCD_DIALOG,type)
                    return
                }

                if (user != null && user.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.NOSCREENTYPE)
                    )
                    return
                }

                if (userScreen != null && userScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.SCREENTYPE)
                    )
                    return
                }
            }
            LocalRecordType.POWERTYPER -> {
                // Same as the user log case: while logged in, the power schedule log opens before
                // any point check.
                if (SecurityAccountState.isLogin()) {
                    action.value = HistoryAction(HistoryAction.ENTER_SECURITY_POWER_SCHEDULE_LOG)
                    return
                }
                //运行/控制日志
                var power = ProtocolUtil.getRecordPoint(PointType.PowerLoger)

                var powerScreen = ProtocolUtil.getRecordPoint(PointType.PowerLogerScreen)
                if (power != null && power.isNotEmpty() && powerScreen != null && powerScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.SHOW_LCD_DIALOG,type)
                    return
                }

                if (power != null && power.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.NOSCREENTYPE)
                    )
                    return
                }

                if (powerScreen != null && powerScreen.isNotEmpty()){
                    action.value = HistoryAction(HistoryAction.ENTER_HISTORY,
                        LocalRecordBean(type,ScreenType.SCREENTYPE)
                    )
                    return
                }
            }
        }
        // Reached only when the chosen branch posted nothing, which means both of its lists were
        // null or empty.
        ToastUtils.show(R.string.暂无数据)
    }

    /**
     * 是否存在历史记录
     */
    fun containHistoryType(vararg type: PointType): Boolean {
        // Returns true at the first type whose list is non-null and non-empty and skips the rest.
        // With no arguments, or with every list null or empty, the result is false.
        type.forEach {
            val pointsList = ProtocolUtil.getRecordPoint(it)
            if (pointsList != null && pointsList.isNotEmpty()) return true
        }
        return false
    }

    /**
     * 是否存在自放电曲线
     */
    fun containSelfDischargeCurve():Boolean {
        // Roles other than manufacturer get false before any protocol lookup.
        if(!RoleUtil.isManufacturer()) return false
        //自放电曲线的点
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_SELF_DISCHARGE_CURVE)
        //电池组数是否存在
        val battery = ProtocolUtil.getProtocolPointsFromUserDefined1(PointUIType.BATTERY_GROUP_COUNT,true)
        // Both lookups have already run, and a null from either gives false. battery is only
        // checked for null; its value plays no other part.
        point ?: return false
        battery ?: return false
        //根据曲线后续第二个点是否存在进行判断
        val millisecondPoint = ProtocolUtil.getProtocolPoints((point.addr + 2).toDouble(), ignoreFuncode = true)
        return millisecondPoint != null
    }

    /**
     * 是否存在电量统计
     */
    fun hasElectricityType():Boolean {
        // Checks three set/query pairs in turn and returns true as soon as one pair has both
        // points. A single point of a pair does not count.
        val totalSetPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_SET)
        val totalPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_QUERY)
        val isYearValid = totalSetPoint != null && totalPoint != null
        if (isYearValid) return true
        // This pair holds the month set and query points, and the next pair holds the total
        // points, whatever the variable names say.
        val yearSetPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_SET)
        val yearPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_QUERY)
        val isMonthValid = yearSetPoint != null && yearPoint != null
        if (isMonthValid) return true
        val monthSetPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_SET)
        val monthPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY)
        val isTotalValid = monthSetPoint != null && monthPoint != null
        // False here means none of the three pairs was complete.
        if (isTotalValid) return true
        return false
    }
}
