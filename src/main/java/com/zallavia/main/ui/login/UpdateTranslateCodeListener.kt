package com.zallavia.main.ui.login

import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.zallavia.local.util.internation.TranslationListener

/**
 * Tells the user how a translation update started from the server settings ended.
 */
class UpdateTranslateCodeListener : TranslationListener {
    override fun updating() {}
    override fun updateSuccess() = ToastUtils.showShort(R.string.语言_翻译已更新)
    override fun noNeedUpdate() = ToastUtils.showShort(R.string.已是最新版本)
    override fun updateFail() = ToastUtils.showShort(R.string.网络提示_请稍后重试)
}
