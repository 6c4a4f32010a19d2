/*
 * Holds one operations agent: its id, its name and its brand abbreviation.
 */
package com.zallavia.main.ui.homeagent.operation.bean

class DirectAgentListOutput {
    // 运维Id
    var agentId: Long? = null
    // 运维名称
    var agentName: String? = null
    // 运维品牌简称
    var agentAbbreviation: String? = null
}
