/*
 * Nests optional parameter groups under config, each null until set, reusing the engineer config
 * types.
 */
package com.zallavia.local.ui.collectorconfig

import com.alibaba.fastjson.annotation.JSONField

/**
 * 新增设备的配置（保存已有设备时见 SaveDeviceConfigBean）
 */
open class AddDeviceConfigBean {
    var dev_index: Int = 0
    var dev_type: Int = 0
    var config: ConfigBean? = null

    class ConfigBean {
        var base_param: SaveBaseParamBean? = null
        var extern_param: ExternParamBean? = null
        var comParam: EngineerDeviceConfigInfoBean.ComParamBean? = null
        var comParamBak: EngineerDeviceConfigInfoBean.ComParamBakBean? = null
        var tcpIpParam: EngineerDeviceConfigInfoBean.TcpIpParamBean? = null
        var gooseParam: EngineerDeviceConfigInfoBean.GooseParamBean? = null
        /**
         * Fixes the JSON key as IEC104Param exactly, instead of leaving it to how the name is
         * derived from the getter.
         */
        @JSONField(name = "IEC104Param")
        var IEC104Param: EngineerDeviceConfigInfoBean.IEC104ParamBean? = null
        var httpParam: EngineerDeviceConfigInfoBean.HttpParamBean? = null
    }
}
