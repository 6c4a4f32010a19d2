package com.zallavia.local.util.protocol.listener

import com.zallavia.local.ui.selectmode.bean.LocalProtocol

/** 协议与国际化词条更新进度 */
interface UpdateProtocolListener {
    fun checkUpdateBefore(focusUpdate: Boolean) {}
    fun updatingTranslation() {}
    fun updateTranslationSuccess() {}
    fun noNeedupdateTranslation() {}
    fun updateTranslationFail() {}
    fun updateLocotolInfoSuccess() {}
    fun noNeedUpdateLocotolInfo() {}
    fun updateLocotolInfoFail() {}
    fun updateItemLocotolInfoIng(localProtocol: LocalProtocol) {}
    fun updateItemLocotolInfoSuccess(localProtocol: LocalProtocol) {}
    fun updateItemLocotolInfoFail(localProtocol: LocalProtocol) {}
    fun updateLocotolTaskStart() {}
    fun updateLocotolTaskSuccess() {}
    fun noNeedUpdateLocotolTask() {}
    fun updateLocotolTaskFail(noNetwork: Boolean) {}
}
