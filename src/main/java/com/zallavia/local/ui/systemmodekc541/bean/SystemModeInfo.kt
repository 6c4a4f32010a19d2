/*
 * Nested classes hold the master port, the slave settings and the master link state; every field
 * is nullable and unset by default.
 */
package com.zallavia.local.ui.systemmodekc541.bean

/**
 * KC541 系统模式（SystemModeType）及其参数：多机的主机端口、单机的从机号与主机地址、主从连接情况
 */
class SystemModeInfo {
    var sysMode: Int? = null
    var masterParam: MasterParam? = null
    var slaveParam: SlaveParam? = null
    /**
     * Each element is the separate SlaveList record.
     */
    var slaveList: List<SlaveList>? = null
    var masterInfo: MasterInfo? = null

    class MasterParam {
        var port: Int? = null
    }

    class SlaveParam {
        var slaveID: Int? = null
        var masterIP: String? = null
        var masterPort: Int? = null
    }

    class MasterInfo {
        var sn: String? = null
        var linkStatus: Int? = null
    }
}
