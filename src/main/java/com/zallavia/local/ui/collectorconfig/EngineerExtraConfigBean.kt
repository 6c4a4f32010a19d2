/*
 * Holds the reply of both the extra channel request and the scene config request: a list of
 * channel configs in the shared config shape.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 设备类型/协议对应的额外通道配置（/app/getExtraChanInfo）
 */
class EngineerExtraConfigBean {
    var extra_chaninfo_conf: List<EngineerDeviceConfigInfoBean>? = null
}
