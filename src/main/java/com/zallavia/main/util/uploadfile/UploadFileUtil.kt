/*
 * Uploads local files one at a time, each compressed with Luban before UploadCompressListener
 * takes over. uploadFiles starts a chain at index 0 with an empty uploadUrls list. For each path,
 * startUploadFiles hands NextUploadFileListener the shared list, the index and the original
 * arguments. Once the index reaches the list size, the whole list is reported to uploadSuccess.
 * Single-file uploads enter through either uploadFile overload, which checks the input before
 * compression starts.
 */
package com.zallavia.main.util.uploadfile

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import java.io.File
import java.util.Locale
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban

object UploadFileUtil {
    fun uploadFiles(
        lifecycleOwner: LifecycleOwner,
        filePaths: List<String>?,
        uploadFileListener: UploadFileListener?
    ) {
        // A null or empty list fails at once with a null file name, and no upload starts.
        if (filePaths.isNullOrEmpty()) {
            uploadFileListener?.uploadFail(null, StringUtils.getString(R.string.数据为空))
            return
        } else {
            val uploadUrls = mutableListOf<String>()
            startUploadFiles(lifecycleOwner, filePaths, uploadUrls, 0, uploadFileListener)
        }
    }

    // Uploads the files one after another, collecting the returned urls
    internal fun startUploadFiles(
        lifecycleOwner: LifecycleOwner,
        filePaths: List<String>,
        uploadUrls: MutableList<String>,
        index: Int,
        uploadFileListener: UploadFileListener?
    ) {
        // The end test: with two paths, index 2 ends the chain and reports whatever urls were
        // collected by then.
        if (index >= filePaths.size) {
            uploadFileListener?.uploadSuccess(uploadUrls)
            return
        } else {
            uploadFile(lifecycleOwner, filePaths[index], NextUploadFileListener(uploadUrls, index, lifecycleOwner, filePaths, uploadFileListener))
        }
    }

    fun uploadFile(
        lifecycleOwner: LifecycleOwner,
        filePath: String?,
        uploadFileListener: UploadSimpleFileListener?
    ) {
        // A null or empty path fails at once and passes that same path as the file name.
        if (TextUtils.isEmpty(filePath)) {
            uploadFileListener?.uploadFail(filePath, StringUtils.getString(R.string.数据为空))
            return
        } else {
            val filePaths: MutableList<String> = mutableListOf()
            filePaths.add(filePath!!)
            uploadFile(lifecycleOwner, File(filePath), uploadFileListener)
        }
    }

    fun uploadFile(
        lifecycleOwner: LifecycleOwner,
        uploadFile: File?,
        uploadFileListener: UploadSimpleFileListener?
    ) {
        // A missing file is reported by its name, or with a null name when no File was given.
        if (uploadFile != null && uploadFile.exists()) {
            startUploadFile(lifecycleOwner, uploadFile, uploadFileListener)
        } else {
            uploadFileListener?.uploadFail(
                uploadFile?.name,
                StringUtils.getString(R.string.升级_文件不存在)
            )
        }
    }

    private fun startUploadFile(
        lifecycleOwner: LifecycleOwner,
        uploadFile: File,
        uploadFileListener: UploadSimpleFileListener?
    ) {
        // Uses the current top activity as the Luban context. ignoreBy(100) leaves files under 100
        // KB uncompressed.
        Luban.with(ActivityUtils.getTopActivity())
            .load(uploadFile)
            .ignoreBy(100)
            .filter(object : CompressionPredicate {
                // GIF files are not compressed
                override fun apply(path: String?): Boolean {
                    // An empty path is also excluded from compression. The extension check is
                    // case-insensitive, using the default locale.
                    return !(TextUtils.isEmpty(path) || path!!.lowercase(Locale.getDefault())
                        .endsWith(".gif"))
                }
            })
            .setCompressListener(UploadCompressListener(uploadFileListener, uploadFile, lifecycleOwner))
            .launch()
    }
}
