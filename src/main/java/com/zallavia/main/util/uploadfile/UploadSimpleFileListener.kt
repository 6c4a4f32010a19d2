package com.zallavia.main.util.uploadfile

/**
 * Result of uploading one file: its url on the server, or the file name and a message.
 */
interface UploadSimpleFileListener {
    fun uploadSuccess(url: String)
    fun uploadFail(fileName: String?, message: String?)
}
