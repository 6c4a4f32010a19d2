package com.zallavia.local.util.protocol.listener

import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.ui.selectmode.bean.LocalProtocolType
import com.zallavia.local.util.internation.TranslationUtil

/**
 * 协议检查结果。CheckProtocolTask 报告 onStart / getHasNewVersion / onError，
 * 实现方接收 onHttp* / hasNewTranslationProtocol / hasNewVersionProtocol：默认实现在两者间转换。
 */
interface CheckHasNewVersionProtocolListener {
    fun onHttpStart()
    fun onHttpFinish()
    fun hasNewTranslationProtocol(translationInfo: TranslationUtil.TranslationInfo?)
    fun hasNewVersionProtocol(protocols: MutableList<LocalProtocol>)
    fun onHttpError(error: Map<String, String>)
    fun onHttpFail(msg: String, e: Exception)
    fun onHttpMiss()

    fun onStart() = onHttpStart()

    fun onError(msg: String?) {
        onHttpFinish()
        onHttpFail(msg ?: "", Exception(msg))
    }

    /**
     * 国际化条目（等待更新时）以 NEED_UPDATE 交给 hasNewTranslationProtocol（无条目时带检查所得状态：已是最新，或检查失败的 NONE），
     * 其余协议交给 hasNewVersionProtocol
     */
    fun getHasNewVersion(hasNew: Boolean, protocols: ArrayList<LocalProtocol>?, hasNewInternationa: LocalProtocolStatus,
                         hasNewProtocol: LocalProtocolStatus) {
        onHttpFinish()
        val translation = protocols?.firstOrNull { it.type == LocalProtocolType.INTERNATIONAL } ?: LocalProtocol()
        translation.status = if (hasNewInternationa == LocalProtocolStatus.WAIT_UPDATE) LocalProtocolStatus.NEED_UPDATE else hasNewInternationa
        hasNewTranslationProtocol(TranslationUtil.TranslationInfo(translation))
        hasNewVersionProtocol(protocols?.filter { it.type != LocalProtocolType.INTERNATIONAL }?.toMutableList() ?: ArrayList())
    }
}
