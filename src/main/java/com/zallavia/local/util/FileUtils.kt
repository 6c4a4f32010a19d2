/*
 * Resolves a picked Uri to a readable file path, copying the content into the cache when needed.
 */
package com.zallavia.local.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * 选中文件的本地路径：file 直接取路径，content 复制到缓存目录（保留原文件名）后返回其路径；失败为 null
 */
object FileUtils {
    fun getRealPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        return try {
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: "upload.bin"
            // Taking File(name).name strips any directory part from the name.
            val file = File(context.cacheDir, File(name).name)
            // An existing cached file with the same name is overwritten.
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
