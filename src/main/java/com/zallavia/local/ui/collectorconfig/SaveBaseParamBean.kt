/*
 * Holds the base parameters sent when saving a config. Every field is non-null, so any field never
 * set is still sent with its default. For example, addr and port_f go out as 1 and enable as 1.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 保存设备配置时的基础参数
 */
class SaveBaseParamBean {
    var name: String = ""
    var dev_index: Int = 0
    var enable: Int = 1
    var productor: Int = 0
    var productor_name: String = ""
    var protocol: Int = 0
    var protocol_name: String = ""
    var protocol_file_name: String = ""
    var protocol_type: Int = 1
    var comm_type: Int = 0
    var com_num: Int = 1
    var addr: Int = 1
    var ip_f: String = ""
    var port_f: Int = 1
    var app_scene: Int = 0
    var overtime: Int = 0
    var intervaltime: String = ""
    var datasave_span: Int = 0
    var extra_chaninfo_count: Int = 0
}
