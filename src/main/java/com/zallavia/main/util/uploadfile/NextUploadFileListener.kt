package com.zallavia.main.util.uploadfile

import androidx.lifecycle.LifecycleOwner

/**
 * Collects the url of file [index] and starts the next upload; the first failure ends the run.
 */
class NextUploadFileListener(
    private val uploadUrls: MutableList<String>,
    private val index: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val filePaths: List<String>,
    private val uploadFileListener: UploadFileListener?
) : UploadSimpleFileListener {

    override fun uploadSuccess(url: String) {
        uploadUrls.add(url)
        UploadFileUtil.startUploadFiles(lifecycleOwner, filePaths, uploadUrls, index + 1, uploadFileListener)
    }

    override fun uploadFail(fileName: String?, message: String?) {
        uploadFileListener?.uploadFail(fileName, message)
    }
}
