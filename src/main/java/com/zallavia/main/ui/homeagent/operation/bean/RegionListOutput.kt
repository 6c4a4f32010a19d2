/*
 * Holds one region as an id and a display name.
 */
package com.zallavia.main.ui.homeagent.operation.bean

class RegionListOutput {
    // 区域id
    var regionId: Long? = null
    // 区域名
    var name: String? = null
}
