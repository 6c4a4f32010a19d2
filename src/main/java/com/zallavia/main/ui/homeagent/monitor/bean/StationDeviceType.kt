package com.zallavia.main.ui.homeagent.monitor.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * A station type to filter by: its server value (the answer's `val`) and shown name. Fastjson builds a Kotlin bean only
 * through its sole constructor, without arguments; the filters' 全部 entry is made through invoke.
 */
class StationDeviceType {
    @JSONField(name = "val")
    var value: String? = null
    var name: String? = null
    var isSelected = false

    companion object {
        operator fun invoke(value: String?, name: String?) = StationDeviceType().also { it.value = value; it.name = name }
    }
}
