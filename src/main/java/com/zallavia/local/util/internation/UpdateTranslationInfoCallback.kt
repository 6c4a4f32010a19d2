/*
 * Receives the translation list reply. The body goes to TranslationUtil.dealTranslationInfo as
 * JSON text, and a null body or transport failure goes to updateFail.
 */
package com.zallavia.local.util.internation

import com.alibaba.fastjson.JSON
import com.zallavia.base.http.callback.SimpleCallback

/**
 * /inter/listLocalInter 的应答：交给 TranslationUtil 入库，失败通知 updateFail
 */
class UpdateTranslationInfoCallback(private val listener: TranslationListener?) : SimpleCallback<Any?> {
    override fun onStart() {}
    override fun onfinish() {}
    override fun onSuccess(t: Any?) {
        // A null body counts as failure.
        if (t == null) return listener?.updateFail() ?: Unit
        // A String body is passed unchanged; any other object is serialised to JSON text first.
        TranslationUtil.dealTranslationInfo(t as? String ?: JSON.toJSONString(t), listener)
    }

    override fun onFail(error: String?, e: Exception?) {
        listener?.updateFail()
    }
}
