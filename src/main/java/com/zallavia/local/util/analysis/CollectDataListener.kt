/*
 * Receives a collected point list, possibly null, or a failure reason.
 */
package com.zallavia.local.util.analysis

import com.zallavia.local.util.protocol.analysis.bean.PointBean

interface CollectDataListener {
    fun collectData(points: MutableList<PointBean>?)
    fun fail(reason: String?)
}
