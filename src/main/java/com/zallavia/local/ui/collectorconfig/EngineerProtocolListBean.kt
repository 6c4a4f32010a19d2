/*
 * Holds the manufacturers and protocols for one device type. ProductorListener picks a
 * ProtocolListBean by menu position. It copies that entry's protocol list into the fragment's
 * selection, and the selection's first entry becomes the chosen protocol.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 某一设备类型可选的厂家及其协议
 */
class EngineerProtocolListBean {
    var protocol_list: List<ProtocolListBean>? = null

    class ProtocolListBean {
        var productor: Int? = null
        var company: String = ""
        var protocol: List<ProtocolBean>? = null
    }

    class ProtocolBean {
        var protocolId: Int? = null
        var protocol_name: String = ""
        var protocol_file_name: String? = null
        var protocol_type: Int? = null
        var comm_type: List<Int>? = null
    }
}
