/*
 * Makes a Kalle file body that always sends the content type "multipart/form-data" and takes its
 * length from the file on disk.
 */
package com.zallavia.local.ui.upgrade.util.upgrade.bean

import com.blankj.utilcode.util.FileUtils
import com.yanzhenjie.kalle.FileBody

import java.io.File

class UploadFileBody(var file: File) :
    FileBody(file) {
    override fun contentType(): String {
        return "multipart/form-data"
    }

    override fun contentLength(): Long {
        return FileUtils.getFileLength(file.absolutePath)
    }

}
