/*
 * Parses the account list reply into SecurityUserInfo records of three 2-byte fields each. Empty
 * slots are dropped, and the list is stored as the bean's data. A missing or empty payload marks
 * the bean unsuccessful.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis
import timber.log.Timber

/**
 * 账户信息解析。
 *
 * 响应格式：若干组 × 6 字节，每组
 * [用户名ID(2字节)] + [权限等级(2字节)] + [锁定状态(2字节)]
 * 只取 userId > 0 的用户（过滤空位）。
 */
internal class SecurityUserInfoAnalysis(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        val rawData = bean.dataBytes
        if (rawData == null || rawData.isEmpty()) {
            bean.success = false
            return
        }
        // 每组 6 字节：
        // [用户名ID(2字节)] + [权限等级(2字节)] + [锁定状态(2字节)]
        val recordSize = 6
        // Integer division drops a trailing partial record. For example, 20 bytes give 3 records,
        // and the last 2 bytes are ignored.
        val groupCount = rawData.size / recordSize
        val list = mutableListOf<SecurityUserInfo>()
        for (i in 0 until groupCount) {
            val offset = i * recordSize
            val userId = ByteUtils.bytes2Int(byteArrayOf(rawData[offset], rawData[offset + 1]))//(2字节)
            val permission = ByteUtils.bytes2Int(byteArrayOf(rawData[offset + 2], rawData[offset + 3]))//(2字节)
            val locked = ByteUtils.bytes2Int(byteArrayOf(rawData[offset + 4], rawData[offset + 5]))//(2字节)
            // Records whose id is not above zero are treated as unused slots and skipped.
            if (userId > 0) {
                list.add(SecurityUserInfo(userId, permission, locked))
            }
        }
        Timber.tag("SecurityUserInfo").d("解析账户信息：共 ${list.size} 个用户 $list")
        // Success is set even when every record was skipped, so callers can receive an empty list.
        bean.data = list
        bean.success = true
    }
}
