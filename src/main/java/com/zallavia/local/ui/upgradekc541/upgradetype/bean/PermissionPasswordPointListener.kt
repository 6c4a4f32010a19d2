/*
 * Outcome callbacks for a point lookup. Success carries the point and its device; failure,
 * cancellation and protocol parse failure each have their own path.
 */
package com.zallavia.local.ui.upgradekc541.upgradetype.bean

import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 查找升级所需的权限密码点位的结果
 */
interface PermissionPasswordPointListener {
    fun onSuccess(point: PointBean, deviceBean: LocalDeviceBean.LocalDeviceItem)

    fun onFail(message: String?)

    fun onCancle()

    fun onAnalysisProtocolFail(message: String?)
}
