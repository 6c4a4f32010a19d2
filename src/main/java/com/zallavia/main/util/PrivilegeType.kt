package com.zallavia.main.util

/**
 * The areas of the app a privilege can open (see [PrivilegeUtil.hasPriviege]).
 */
enum class PrivilegeType {
    home, monitor, alarm, operateMaintain, operateMonitor, health, deviceIA, stringIA, ivIA,
    userManager, compoanyManager, stationManager, inverterManager, inverterControl, collectorManager,
    collectAuthorize, orderManager, organizationManager
}
