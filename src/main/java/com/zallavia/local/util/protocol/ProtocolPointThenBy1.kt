/*
 * Keeps first's result unless it is 0, then compares getAddress values. A null address sorts
 * first.
 */
package com.zallavia.local.util.protocol

import com.zallavia.local.util.protocol.analysis.bean.PointBean

/** 前一比较相等时按寄存器地址升序 */
class ProtocolPointThenBy1(private val first: Comparator<PointBean>) : Comparator<PointBean> {
    override fun compare(a: PointBean, b: PointBean): Int =
        first.compare(a, b).takeIf { it != 0 } ?: compareValues(a.getAddress(), b.getAddress())
}
