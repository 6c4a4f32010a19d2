/*
 * Listener with default methods that splits a parse result into failure, text and point-list
 * callbacks.
 */
package com.zallavia.local.util.analysis

import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 解析结果回调；只关心点位或文本的实现可改写 success/fail/onSuccess（单个数值以文本交给 onSuccess）
 */
interface AnalysisListener {
    @Suppress("UNCHECKED_CAST")
    fun getResult(result: AnalysisResultBean?) {
        if (result?.success != true) return fail(result?.failTip)
        (result.data as? String ?: (result.data as? Int)?.toString())?.let { onSuccess(it) }
        success(result.data as? MutableList<PointBean>)
    }

    fun success(points: MutableList<PointBean>?) {}

    fun fail(reason: String?) {}

    fun onSuccess(result: String) {}
}
