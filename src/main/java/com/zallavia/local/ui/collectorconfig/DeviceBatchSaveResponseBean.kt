/*
 * Holds one per-device result of a batch add. code defaults to -1, so a reply without a code never
 * reads as success.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 批量保存设备配置的应答：code 0 成功，id 为该设备在批量中的序号
 */
class DeviceBatchSaveResponseBean {
    var code: Int = -1
    var id: Int? = null
}
