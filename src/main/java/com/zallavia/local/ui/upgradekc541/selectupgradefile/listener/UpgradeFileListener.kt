/*
 * Callbacks for upload state; progress is passed as text and a failure as a reason string.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradefile.listener

/**
 * KC541 升级文件上传的进度与结果
 */
interface UpgradeFileListener {
    fun viewUpgradeProgress()

    fun fileUploadProgress(progress: String)

    fun fileUploadFail(reason: String)

    fun fileUploadSuccess()
}
