/*
 * Orders points by sort ascending; compareValues puts a null sort before any number.
 */
package com.zallavia.local.util.protocol

import com.zallavia.local.util.protocol.analysis.bean.PointBean

/** 测点按 sort 升序 */
class ProtocolPointCompareBy : Comparator<PointBean> {
    override fun compare(a: PointBean, b: PointBean): Int = compareValues(a.getSort(), b.getSort())
}
