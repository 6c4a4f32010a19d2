/*
 * Holds one device configuration as read from /app/getDevConfig. It has base parameters, extended
 * parameters and one nullable block per channel: serial, backup serial, TCP, GOOSE, IEC104 and
 * HTTP. The dialog listeners on AddDeviceFragment write into these blocks through
 * mCurrentDeviceConfig.
 */
package com.zallavia.local.ui.collectorconfig

import com.alibaba.fastjson.annotation.JSONField

/**
 * 一个设备的工程配置：基础参数、扩展参数与各通道参数（串口、备用串口、TCP、GOOSE、IEC104、HTTP）
 */
class EngineerDeviceConfigInfoBean {
    var base_param: BaseParamBean? = null
    var extern_param: ExternParamBean? = null
    var comParam: ComParamBean? = null
    var comParamBak: ComParamBakBean? = null
    var tcpIpParam: TcpIpParamBean? = null
    var gooseParam: GooseParamBean? = null
    /**
     * Pins the JSON key to "IEC104Param", so fastjson does not derive a different key from the
     * lowercase-first property name.
     */
    @JSONField(name = "IEC104Param")
    var iEC104Param: IEC104ParamBean? = null
    var httpParam: HttpParamBean? = null

    class BaseParamBean {
        var name: String? = null
        /**
         * Set to true by DeviceNameListener once the user edits the name.
         */
        var changeName: Boolean? = null
        /**
         * Written by DeviceIndexListener, which accepts only 1..500.
         */
        var dev_index: Int? = null
        var enable: Int? = null
        var productor: Int? = null
        var productor_name: String? = null
        var protocol: Int? = null
        var comm_type: Int? = null
        var com_num: Int? = null
        var com_list: List<Int>? = null
        /**
         * Written by BaseAddrListener, which accepts only 1..254.
         */
        var addr: Int? = null
        var ip_f: String? = null
        /**
         * Written by BasePortListener, which accepts only 1..65535.
         */
        var port_f: Int? = null
        var app_scene: Int? = null
        var overtime: Int? = null
        var intervaltime: String? = null
        var datasave_span: Int? = null
    }

    class ComParamBean {
        var uiCom: Int? = null
        var uartSubaddr: Int? = null
    }

    class ComParamBakBean {
        /**
         * Stored by ComBakNumberListener from the menu position, shifted up by one.
         */
        var uiComBak: Int? = null
        var uartSubaddrBak: Int? = null
        /**
         * Holds a protocolId copied from the fragment's selected protocol list.
         */
        var protocolidUartBak: Int? = null
    }

    class TcpIpParamBean {
        var tcpIpAddr: String? = null
        var tcpPort: Int? = null
        var tcpSubaddr: Int? = null
    }

    class GooseParamBean {
        var usAppid: String? = null
        var caMac: String? = null
        var netCom: Int? = null
        /**
         * Written by GooseBlockListener, which accepts only 1..4.
         */
        var controlBlkCount: Int? = null
    }

    class IEC104ParamBean {
        var ipAddr104: String? = null
        var port104: Int? = null
        var publicAddr: Int? = null
        var protocolid104: Int? = null
    }

    class HttpParamBean {
        var httpIpAddr: String? = null
        var httpPort: Int? = null
    }
}
