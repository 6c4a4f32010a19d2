/*
 * Decides whether the current user may open each app feature by matching privilege codes held in
 * memory against fixed code strings, and separately keeps a JSON copy of the privilege list in
 * SharedPreferences through SPUtils. setPrivileges fills the in-memory list that hasPriviege
 * reads, while savePriviegeInfo, getPriviegeInfo and clearPriviegeInfo handle only the stored
 * copy; nothing in this object copies one into the other. Users in the customer role pass every
 * check. Broad feature types are answered by calling hasPriviege again for their narrower types.
 */
package com.zallavia.main.util

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.SPUtils
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.Privilege
import timber.log.Timber

object PrivilegeUtil {

    /**
     * Each constant is compared with Privilege.privilegeCode by exact, case-sensitive string
     * equality. The "#OPERATE" forms are separate codes, so a user who holds only
     * "MC_EVENT#OPERATE" still passes the alarm check.
     */
    private val MC_ME = "MC_ME"							//首页
    private val DO_MO = "DO_MO"							//运行中心
    private val DO_OW_OPERATE = "DO_OW#OPERATE"			//工单创建
    private val MC_MONITOR = "MC_MONITOR"	            //实时监控
    private val MC_MONITOR_OPERATE = "MC_MONITOR#OPERATE"//实时监控操作权限
    private val MC_EVENT = "MC_EVENT"		            //告警事件
    private val MC_EVENT_OPERATE = "MC_EVENT#OPERATE"	//告警事件管理操作权限

    private val DO_AGENT = "DO_AGENT"			        //电站公司管理菜单
    private val DO_AGENT_AGENT = "DO_AGENT_AGENT"		//电站公司管理操作权限

    private val DO_CUSTOMER = "DO_CUSTOMER"		        //用户管理菜单
    private val DO_CUSTOMER_AGENT = "DO_CUSTOMER_AGENT"	//用户管理基础权限
    private val DO_CUSTOMER_OPERATE = "DO_CUSTOMER#OPERATE"//用户管理操作权限

    private val DO_STATION = "DO_STATION"		        //电站管理菜单
    private val DO_STATION_AGENT = "DO_STATION_AGENT"	//电站管理基础权限
    private val DO_STATION_OPERATE = "DO_STATION#OPERATE"//电站管理操作权限

    private val DO_COLLECTOR = "DO_COLLECTOR"			//采集器管理菜单
    private val DO_COLLECTOR_AGENT = "DO_COLLECTOR_AGENT"//采集器管理基础权限
    private val DO_COLLECTOR_OPERATE = "DO_COLLECTOR#OPERATE"//采集器管理操作权限

    private val DO_INVERTER = "DO_INVERTER"				//设备管理菜单
    private val DO_INVERTER_AGENT = "DO_INVERTER_AGENT"	  //设备管理基础权限
    private val DO_INVERTER_OPERATE = "DO_INVERTER#OPERATE"//设备管理操作权限
    private val DO_INVERTER_CONTROL = "DO_INVERTER#CONTROL"//远程控制
    private val DO_INVERTER_CONTROL_OPERATE = "DO_INVERTER#CONTROL#OPERATE"//远程控制

    private val DO_WORKORDER = "DO_WORKORDER"			//运维工单菜单

    private val OG_EMPLOYEE = "OG_EMPLOYEE"//员工管理

    private val DATA_DEVIATION = "DATA_DEVIATION"//功率偏离
    private val DATA_DEVIATION_OPERATE = "DATA_DEVIATION#OPERATE"
    private val DATA_DISPERSION = "DATA_DISPERSION"//串型分散
    private val DATA_DISPERSION_OPERATE = "DATA_DISPERSION#OPERATE"
    private val DATA_UICURVE = "DATA_UICURVE"//IV检测
    private val DATA_UICURVE_OPERATE = "DATA_UICURVE#OPERATE"

    //采集授权权限
    private val ML_GATEWAY = "ML_GATEWAY"

    //当前登录用户所拥有的权限
    private var privileges: List<Privilege>? = null
    /**
     * Returns the in-memory list as it stands, which is null until setPrivileges has been called
     * with a list.
     */
    fun getPrivileges(): List<Privilege>? {
        return privileges
    }

    /**
     * Replaces the list that hasPriviege reads. It does not write to storage, so persisting the
     * list needs a separate savePriviegeInfo call.
     */
    fun setPrivileges(privileges: List<Privilege>?) {
        this.privileges = privileges
    }

    /**
     * Checks the role first, then whether the list is empty, then scans for the first entry whose
     * code belongs to the requested type. The return true inside each forEach lambda leaves
     * hasPriviege itself, because forEach is inline.
     */
    fun hasPriviege(type: PrivilegeType): Boolean {
        if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) { //客户直接跳过权限校验
            return true
        }
        // The expression is true both when the list is null (null != false) and when it is empty,
        // so a non-customer with no loaded privileges is denied every type, including the broad
        // ones.
        if (privileges?.isEmpty() != false) {
            return false
        }
        // A leaf branch with no matching code falls through to the final return false. For
        // example, a list holding only "MC_EVENT" gives true for alarm and false for monitor.
        when (type) {
            PrivilegeType.home -> {
                privileges?.forEach {
                    if (MC_ME == (it.privilegeCode) || DO_MO == (it.privilegeCode) || DO_OW_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            PrivilegeType.monitor -> { //实时监控
                privileges?.forEach {
                    if (MC_MONITOR == (it.privilegeCode) || MC_MONITOR_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            PrivilegeType.alarm -> { //告警
                privileges?.forEach {
                    if (MC_EVENT == (it.privilegeCode) || MC_EVENT_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            // Each nested call repeats the role and empty-list checks. With only "MC_EVENT" held,
            // monitor is false and alarm is true, so operateMonitor is true.
            PrivilegeType.operateMonitor -> { //运行监控：告警管理权限或实时监控权限，都可以进入
                return hasPriviege(PrivilegeType.monitor) || hasPriviege(PrivilegeType.alarm)
            }
            // The three health types also count here, so a user holding only "DATA_UICURVE" passes
            // both health and operateMaintain. The organizationManager, inverterControl and
            // collectAuthorize types are not part of this group.
            PrivilegeType.operateMaintain -> { //运维管理：以下任何一个权限都可以
                return hasPriviege(PrivilegeType.compoanyManager) || hasPriviege(PrivilegeType.userManager)
                        || hasPriviege(PrivilegeType.stationManager) || hasPriviege(PrivilegeType.collectorManager)
                        || hasPriviege(PrivilegeType.inverterManager) || hasPriviege(PrivilegeType.orderManager)
                        || hasPriviege(PrivilegeType.deviceIA) || hasPriviege(PrivilegeType.stringIA)
                        || hasPriviege(PrivilegeType.ivIA)
            }
            PrivilegeType.compoanyManager -> {
                privileges?.forEach {
                    if (DO_AGENT == (it.privilegeCode) || DO_AGENT_AGENT == (it.privilegeCode)) {
                        return true
                    }
                }
            }
            PrivilegeType.userManager -> {
                privileges?.forEach {
                    if (DO_CUSTOMER == (it.privilegeCode) || DO_CUSTOMER_AGENT == (it.privilegeCode)
                        || DO_CUSTOMER_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            PrivilegeType.stationManager -> {
                privileges?.forEach {
                    if (DO_STATION == (it.privilegeCode) || DO_STATION_AGENT == (it.privilegeCode)
                        || DO_STATION_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            PrivilegeType.collectorManager -> {
                privileges?.forEach {
                    if (DO_COLLECTOR == (it.privilegeCode) || DO_COLLECTOR_AGENT == (it.privilegeCode)
                        || DO_COLLECTOR_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            PrivilegeType.inverterManager -> {
                privileges?.forEach {
                    if (DO_INVERTER == (it.privilegeCode) || DO_INVERTER_AGENT == (it.privilegeCode)
                        || DO_INVERTER_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            // Only "DO_WORKORDER" is accepted here. "DO_OW#OPERATE" counts toward home and not
            // toward this type.
            PrivilegeType.orderManager -> {
                privileges?.forEach {
                    if (DO_WORKORDER == (it.privilegeCode)) {
                        return true
                    }
                }
            }
            PrivilegeType.health -> { //健康诊断：功率偏离、串型分散或IV检测任一权限
                return hasPriviege(PrivilegeType.deviceIA) || hasPriviege(PrivilegeType.stringIA)
                        || hasPriviege(PrivilegeType.ivIA)
            }
            PrivilegeType.deviceIA -> {
                privileges?.forEach {
                    if (DATA_DEVIATION == (it.privilegeCode) || DATA_DEVIATION_OPERATE == (it.privilegeCode)) {
                        return true
                    }
                }
            }
            PrivilegeType.stringIA -> {
                privileges?.forEach {
                    if (DATA_DISPERSION == (it.privilegeCode) || DATA_DISPERSION_OPERATE == (it.privilegeCode)) {
                        return true
                    }
                }
            }
            PrivilegeType.ivIA -> {
                privileges?.forEach {
                    if (DATA_UICURVE == (it.privilegeCode) || DATA_UICURVE_OPERATE == (it.privilegeCode)) {
                        return true
                    }
                }
            }
            PrivilegeType.organizationManager -> {
                privileges?.forEach {
                    if (OG_EMPLOYEE == (it.privilegeCode)) {
                        return true
                    }
                }
            }
            // These codes are separate from the inverterManager codes. "DO_INVERTER#CONTROL" does
            // not satisfy inverterManager, and "DO_INVERTER" does not satisfy inverterControl.
            PrivilegeType.inverterControl -> {
                privileges?.forEach {
                    if (DO_INVERTER_CONTROL == (it.privilegeCode) ||
                        DO_INVERTER_CONTROL_OPERATE == (it.privilegeCode)
                    ) {
                        return true
                    }
                }
            }
            PrivilegeType.collectAuthorize ->{
                privileges?.forEach {
                    if (ML_GATEWAY==(it.privilegeCode)){
                        return true
                    }
                }
            }
        }
        // Reached when a leaf branch finds no matching code in the list.
        return false
    }

    /**
     * 保存权限码信息
     */
    private val KEY_PRIVIEGE_INFO = "priviege_info"

    /**
     * 保存权限信息
     */
    fun savePriviegeInfo(data: List<Privilege>) {
        // Serializes the whole list into one JSON string under a single key, overwriting any
        // earlier value. An exception is logged and swallowed, so the caller cannot tell that the
        // save failed.
        try {
            SPUtils.getInstance().put(KEY_PRIVIEGE_INFO, JSON.toJSONString(data))
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "保存权限信息异常：")
        }
    }

    /**
     * 获取保存的权限信息
     *
     *
     * 如果不存在，则返回null
     */
    fun getPriviegeInfo(): List<Privilege>? {
        try {
            // The contains check separates "never saved" from a saved value, and both that case
            // and a parse exception end in the null return below. The result is only returned and
            // is not passed to setPrivileges.
            if (SPUtils.getInstance().contains(KEY_PRIVIEGE_INFO)) {
                return JSON.parseArray(
                    SPUtils.getInstance().getString(KEY_PRIVIEGE_INFO),
                    Privilege::class.java
                )
            }
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "取权限信息异常：")
        }
        return null
    }

    /**
     * Removes only the stored copy. The in-memory list set by setPrivileges stays until it is
     * replaced, so hasPriviege keeps using it.
     */
    fun clearPriviegeInfo() {
        SPUtils.getInstance().remove(KEY_PRIVIEGE_INFO)
    }

}
