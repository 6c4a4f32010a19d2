/*
 * Maps a write-reply analysis to the password bean's listener. Success calls onSuccess; a null or
 * failed result calls onFail with its failTip, which may be null. A null listener receives
 * nothing.
 */
package com.zallavia.local.util.password

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/** 权限密码写入应答：写成功即通过 */
class CheckPasswordAnalysisListener(private val bean: PermissionPasswordBean) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        if (result?.success == true) bean.listener?.onSuccess() else bean.listener?.onFail(result?.failTip)
    }
}
