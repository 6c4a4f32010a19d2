/*
 * Holds UI state for a local main screen and decides which entries to show from the points the
 * loaded protocol defines. Each show and contain check queries ProtocolUtil on demand.
 * dealPointInfo recomputes the alarm flag on a cached background thread and publishes it to
 * hasAlarm on completion. startQueue posts a "start_queue" service event on EventBus, tagged with
 * the current model.
 */
package com.zallavia.local.ui.login.module

import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YGroup
import com.zallavia.local.util.role.RoleUtil
import org.greenrobot.eventbus.EventBus

open class KC541LocalMainVm : BaseVM(){

    val mAction = BaseLiveData<SelectModeAction>()

    /**
     * Alarm flag written by dealPointInfo; it is read back as false while unset.
     */
    val hasAlarm = BaseLiveData<Boolean>()

    //开始队列
    fun startQueue() {
        EventBus.getDefault()
            .post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("start_queue")))
    }

    /**
     * @describe 是否包含查看历史信息
     */
    fun containHistoryPoint(): Boolean {
        val contain1 = containHistoryType(
            PointType.GridLoger,
            PointType.GridLogerScreen,
            PointType.AlarmLoger,
            PointType.AlarmLogerScreen,
            PointType.UserLoger,
            PointType.UesrLogerScreen,
            PointType.PowerLoger,
            PointType.PowerLogerScreen
        )
        // Logger points show history only for non-user roles. When that does not apply, history is
        // shown only if both the year and month electric-info history points exist.
        var containHistory = false
        if (contain1) {
            containHistory = !RoleUtil.isUser()
        }
        if (!containHistory) {
            val year = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_SET)
            val month = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_SET)
            return year != null && month != null
        }
        return containHistory
    }

    /**
     * @describe 是否含有对应类型
     */
    fun containHistoryType(vararg type: PointType): Boolean {
        // Stops at the first type with a non-empty record point list; passing no types gives
        // false.
        for (pointType in type) {
            val recordPointBeans = ProtocolUtil.getRecordPoint(pointType)
            if (!recordPointBeans.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }


    /**
     * describe：处理告警状态
     */
    fun dealPointInfo(event: LocalEventBean) {
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Boolean>() {
            override fun doInBackground(): Boolean {
                val enterSubDevice = SubDeviceUtil.enterSubDevice
                if (enterSubDevice) {
                    //进入子机的时候不做处理
                    return false
                }
                // Only a "point_info" event in the batch recomputes the flag, from the alarm and
                // abnormal-status points; any other batch keeps the current value.
                val keyEvent = event.keyEvent
                if (keyEvent != null) {
                    for (serviceEventBean in keyEvent) {
                        if ("point_info" == serviceEventBean.type) {
                            return !ProtocolUtil.getProtocolPoints(PointUIType.YX_ALARM, PointUIType.YX_STATUS_UNNORMAL).isEmpty()
                        }
                    }
                }
                return hasAlarm.value ?: false
            }

            override fun onSuccess(result: Boolean) {
                // Writes when the value changes, and writes true again even when unchanged; false
                // over false is skipped, so an unset flag with result false stays unset.
                if (hasAlarm.value ?: false != result || result == true) {
                    hasAlarm.value = result
                }
            }
        })
    }

    /**
     * @describe 查看是否含有告警点位
     */
    fun containAlarmPoint(): Boolean {
        // Unlike dealPointInfo, only YX_ALARM points count here.
        val protocolPoints = ProtocolUtil.getProtocolPoints(PointUIType.YX_ALARM, null)
        return !protocolPoints.isEmpty()
    }

    fun showMonitor(): Boolean {
        val ykKey = ProtocolUtil.getProtocolPoints(PointUIType.YC_KEY)
        val ycBase = ProtocolUtil.getProtocolPoints(PointUIType.YC_BASE)
        val ycRun = ProtocolUtil.getProtocolGroups(PointUIType.YC_RUN)
        // Any key or base point, or any run group, is enough to show the monitor entry.
        return !ykKey.isEmpty() || !ycBase.isEmpty() || !ycRun.isEmpty()
    }


    fun showSetting(): Boolean {
        val ykSetting = ProtocolUtil.getProtocolGroups(PointUIType.YK_SETTING)
        val groups = ArrayList<YGroup>()
        // A setting group counts only if it has at least one point, so empty groups alone give
        // false.
        for (item in ykSetting) {
            val protocolPoints = ProtocolUtil.getProtocolPoints(PointUIType.YK_SETTING, item.key)
            if (!protocolPoints.isEmpty()) groups.add(item)
        }
        return !groups.isEmpty()
    }


    open fun showMore(): Boolean {
        if (RoleUtil.isUser()) {
            return false
        }
        // The user role never sees it; in multi mode it is hidden once the slave machine is
        // entered, and it is shown in every other mode.
        return if (DeviceUtil.getSystemMode() == SystemModeType.MULTI_MODE) {
            !SubDeviceUtil.enterSlaveMachine
        } else {
            true
        }
    }


}
