/*
 * Loads the setting tabs and a flat copy of all their points for search, and keeps that copy's
 * values in step with point updates from the device. requestSettingData must run first. Until
 * then, groups is empty, getTabIndex returns -1 and getSettingPoints returns null.
 */
package com.zallavia.local.ui.main.fragment.setting.module

import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YGroup

/**
 * 设置页：有设置点的页签分组（keys）及全部设置点（供搜索）
 */
class SettingVm : BaseVM() {

    val keys = BaseLiveData<List<YGroup>>()
    private var groups: List<YGroup> = emptyList()
    private var settingPoints: ArrayList<PointBean>? = null

    fun requestSettingData() {
        // Keeps only named groups that currently have setting points, so tab positions match the
        // published list.
        groups = ProtocolUtil.getProtocolGroups(PointUIType.YK_SETTING).filter {
            !it.name.isNullOrEmpty() && ProtocolUtil.getProtocolPoints(PointUIType.YK_SETTING, it.key).isNotEmpty()
        }
        settingPoints = ArrayList(groups.flatMap { ProtocolUtil.getProtocolPoints(PointUIType.YK_SETTING, it.key) })
        keys.value = groups
    }

    fun getSettingPoints(): ArrayList<PointBean>? = settingPoints

    /**
     * 点所在页签的序号，不在任何页签时为 -1
     */
    fun getTabIndex(point: PointBean): Int = groups.indexOfFirst { group ->
        ProtocolUtil.getProtocolPoints(PointUIType.YK_SETTING, group.key).any { it.address == point.address }
    }

    /**
     * 设备回传的点值同步到搜索用的设置点
     */
    fun dealLocalInfo(event: LocalEventBean) {
        event.keyEvent?.forEach { item ->
            if (item.type == "point_info") {
                (item.data as? List<*>)?.forEach { update ->
                    val point = update as? PointBean ?: return@forEach
                    // Copies the value to every other point object with the same address, skipping
                    // the update's own instance.
                    settingPoints?.filter { it !== point && it.address == point.address }?.forEach { it.setValue(point.value?.toString()) }
                }
            }
        }
    }
}
