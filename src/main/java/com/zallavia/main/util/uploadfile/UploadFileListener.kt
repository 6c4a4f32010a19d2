package com.zallavia.main.util.uploadfile

/**
 * Result of uploading several files: all their urls, or the first file that failed and why.
 */
interface UploadFileListener {
    fun uploadSuccess(urls: MutableList<String>)
    fun uploadFail(failUrl: String?, failResult: String?)
}
