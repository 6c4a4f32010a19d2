/*
 * Exports tabular log data as an xlsx file into a LogExport folder under the public Downloads
 * directory, and shows the dialogs around that export. createExportTarget opens an output stream.
 * On Android 10+ this is a pending MediaStore Downloads entry; on older versions it is a plain
 * file. export (batched, asynchronous) or exportData (all at once) then fills an XlsxBuilder in
 * memory. finishExport is the single exit: it writes the workbook bytes once, closes the stream,
 * lets finalizeExport publish or delete the entry, and then calls onComplete, so every opened
 * target must end there exactly once.
 */
package com.zallavia.local.util.security

import android.app.DownloadManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView

import androidx.core.content.FileProvider

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.WaitDialog
import com.hjq.permissions.XXPermissions

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

object LogExportUtil {

    /**
     * Shared tag for every Timber warning in this object.
     */
    const val TAG = "LogExport"
    /**
     * Rows requested per fetchBatch call; the last request is shortened, so a count of 25 is
     * fetched as 10, 10, 5.
     */
    const val BATCH_SIZE = 10
    const val MAX_EXPORT_COUNT = 1000

    /**
     * 检查文件写入权限是否已授予
     * Android 10+ 使用 MediaStore 时无需权限，直接返回 true
     */
    fun hasStoragePermission(context: Context): Boolean {
        // From Android 10 the MediaStore path needs no storage permission, so this returns true
        // without asking XXPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true
        }
        return XXPermissions.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    // -------------------------------------------------------------------------
    // 导出文件结果
    // -------------------------------------------------------------------------
    data class ExportFile(
        val displayPath: String,
        val mediaStoreUri: Uri? = null,
        val file: File? = null
    )

    // -------------------------------------------------------------------------
    // 内部：创建输出目标
    // -------------------------------------------------------------------------

    private const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    /**
     * Appended under Downloads by both target builders, so both Android paths write into the same
     * folder name.
     */
    private const val EXPORT_DIR_NAME = "LogExport"

    @Suppress("DEPRECATION")
    private fun createExportTarget(
        context: Context, filename: String, mimeType: String = "text/plain"
    ): Pair<OutputStream, ExportFile>? {
        // A null result makes both public exporters end at once with onComplete(false, null).
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createMediaStoreTarget(context, filename, mimeType)
        } else {
            createFileTarget(filename)
        }
    }

    private fun createMediaStoreTarget(
        context: Context, filename: String, mimeType: String
    ): Pair<OutputStream, ExportFile>? {
        val resolver = context.contentResolver
        // Relative path such as "Download/LogExport"; MediaStore places the new row there.
        val relativePath = "${Environment.DIRECTORY_DOWNLOADS}/$EXPORT_DIR_NAME"

        // 删除同名旧文件
        try {
            val deleteSel = "${MediaStore.Downloads.DISPLAY_NAME} = ?"
            // The match is on display name alone across the whole Downloads collection, not just
            // this folder; a failed delete is only logged and the insert still goes ahead.
            resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Downloads._ID), deleteSel, arrayOf(filename), null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val deleteUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    resolver.delete(deleteUri, null, null)
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).w("删除旧文件失败: ${e.message}")
        }

        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, filename)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, relativePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A pending entry stays hidden from other apps until finalizeExport sets
                // IS_PENDING back to 0 after the bytes are written.
                put(MediaStore.Downloads.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        if (uri == null) {
            Timber.tag(TAG).w("MediaStore insert 返回 null")
            return null
        }
        // If no stream can be opened, the just-inserted row is deleted so no empty pending entry
        // is left behind.
        val stream = resolver.openOutputStream(uri)
        if (stream == null) {
            Timber.tag(TAG).w("openOutputStream 失败")
            resolver.delete(uri, null, null)
            return null
        }
        // Relative, not absolute, e.g. "Download/LogExport/x.xlsx"; this is the text later shown
        // in the success dialog.
        val displayPath = "$relativePath/$filename"
        return stream to ExportFile(displayPath, mediaStoreUri = uri)
    }

    @Suppress("DEPRECATION")
    private fun createFileTarget(filename: String): Pair<OutputStream, ExportFile>? {
        return try {
            // Pre-Android 10 path, which writes directly to public storage and so depends on the
            // permission checked by hasStoragePermission.
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), EXPORT_DIR_NAME)
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, filename)
            if (file.exists()) file.delete()
            val stream = FileOutputStream(file)
            stream to ExportFile(file.absolutePath, file = file)
        } catch (e: Exception) {
            Timber.tag(TAG).w("创建导出文件失败: ${e.message}")
            null
        }
    }

    /**
     * On success a MediaStore entry is published by clearing IS_PENDING, and on failure it is
     * deleted; a plain file is left in place on success and deleted on failure; a null target does
     * nothing.
     */
    private fun finalizeExport(context: Context, exportFile: ExportFile?, success: Boolean) {
        if (exportFile == null) return
        if (exportFile.mediaStoreUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (success) {
                val values = ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) }
                try { context.contentResolver.update(exportFile.mediaStoreUri, values, null, null) } catch (e: Exception) { Timber.tag(TAG).w("更新 IS_PENDING 失败: ${e.message}") }
            } else {
                try { context.contentResolver.delete(exportFile.mediaStoreUri, null, null) } catch (e: Exception) { Timber.tag(TAG).w("删除 MediaStore 文件失败: ${e.message}") }
            }
        } else if (exportFile.file != null && !success) {
            try { exportFile.file.delete() } catch (e: Exception) { Timber.tag(TAG).w("删除文件失败: ${e.message}") }
        }
    }

    // -------------------------------------------------------------------------
    // 分批导出主逻辑（异步 + onComplete）
    // -------------------------------------------------------------------------

    /** 每次 DB 查询后的回调接口（异步） */
    fun interface BatchFetcher {
        /**
         * Each call must eventually invoke onResult exactly once; if it never does, the export
         * never finishes and the stream is never closed.
         */
        fun fetchBatch(startIndex: Int, count: Int, onResult: (List<String>) -> Unit)
    }

    /**
     * 分批导出日志为 xlsx 格式
     * 完成后通过 [onComplete] 回调
     */
    fun export(
        context: Context, logTypeName: String, columnHeaders: List<String>,
        totalCount: Int, startIndex: Int, count: Int, fetcher: BatchFetcher,
        isCancelled: () -> Boolean, onProgress: (exported: Int, total: Int) -> Unit,
        onComplete: (success: Boolean, exportFile: ExportFile?) -> Unit
    ) {
        // Yields names such as "Error<yyyyMMdd>_100_50.xlsx" for logTypeName "Error", startIndex
        // 100 and count 50, so re-exporting the same range on the same day replaces the old file.
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val filename = "${logTypeName}${dateStr}_${startIndex}_$count.xlsx"
        val (outputStream, exportFile) = createExportTarget(context, filename, mimeType = XLSX_MIME)
            ?: return onComplete(false, null)

        // 构建 xlsx 内容（内存中，最后一次性写入）
        val xlsx = XlsxBuilder().apply { addHeaderRow(columnHeaders) }
        // Counts rows actually returned, so it can end below count if batches come back short.
        var exported = 0

        // 递归异步分批拉取
        fun fetchNextBatch(offset: Int) {
            // Checked before each request and again inside the callback, so a cancel is seen
            // whichever side it happens on.
            if (isCancelled()) {
                finishExport(outputStream, xlsx, context, exportFile, onComplete, false)
                return
            }
            // With count 0 this finishes immediately and succeeds with a header-only workbook.
            if (offset >= count) {
                finishExport(outputStream, xlsx, context, exportFile, onComplete, true)
                return
            }
            // For count 25 at offset 20 this requests min(10, 5) = 5 rows starting at startIndex +
            // 20.
            val batchSize = minOf(BATCH_SIZE, count - offset)
            fetcher.fetchBatch(startIndex + offset, batchSize) { rows ->
                // 回调时再次检查取消；仅当有数据时才更新进度
                if (isCancelled()) {
                    finishExport(outputStream, xlsx, context, exportFile, onComplete, false)
                    return@fetchBatch
                }
                if (rows.isNotEmpty()) {
                    // Each row is padded or truncated to the header width so columns stay aligned.
                    for (row in rows) xlsx.addDataRow(splitCells(row, columnHeaders.size))
                    exported += rows.size
                    // Progress is reported against count, the size of this export range.
                    onProgress(exported, count)
                }
                // The offset advances by batchSize whatever came back, so a short or empty batch
                // is not retried and leaves fewer rows than requested.
                fetchNextBatch(offset + batchSize)
            }
        }

        fetchNextBatch(0)
    }

    private fun finishExport(
        outputStream: OutputStream,
        xlsx: XlsxBuilder,
        context: Context,
        exportFile: ExportFile?,
        onComplete: (success: Boolean, exportFile: ExportFile?) -> Unit,
        success: Boolean
    ) {
        // A failed write turns the result into a failure so finalizeExport removes the partial
        // output.
        var ok = success
        if (ok) {
            try {
                // The whole workbook is written in one go at the end; every row stays in memory
                // until this point.
                outputStream.write(xlsx.build())
                outputStream.flush()
            } catch (e: Exception) {
                Timber.tag(TAG).w("写入 xlsx 失败: ${e.message}")
                ok = false
            }
        }
        // The stream is closed on every path before the entry is published or deleted.
        try { outputStream.close() } catch (_: Exception) {}
        finalizeExport(context, exportFile, ok)
        onComplete(ok, exportFile)
    }

    // -------------------------------------------------------------------------
    // 通用数据导出（一次性数据）
    // -------------------------------------------------------------------------

    /**
     * 将结构化数据导出为 xlsx 格式
     * 完成后通过 [onComplete] 回调
     *
     * @param columnHeaders 表头
     * @param infoRows      附加信息行（如时间段），可为空
     * @param lines         数据行列表，每行为 Tab 分隔的完整字符串
     */
    fun exportData(
        context: Context,
        filename: String,
        columnHeaders: List<String>,
        infoRows: List<List<String>> = emptyList(),
        lines: List<String>,
        isCancelled: () -> Boolean,
        onComplete: (success: Boolean, exportFile: ExportFile?) -> Unit
    ) {
        val (outputStream, exportFile) = createExportTarget(context, filename, mimeType = XLSX_MIME)
            ?: return onComplete(false, null)

        val xlsx = XlsxBuilder()
        // Info rows go above the header as ordinary data rows, without padding to the header
        // width.
        for (infoRow in infoRows) xlsx.addDataRow(infoRow)
        xlsx.addHeaderRow(columnHeaders)

        // Cancellation is checked before each line, and a cancelled run deletes the output.
        for (line in lines) {
            if (isCancelled()) {
                finishExport(outputStream, xlsx, context, exportFile, onComplete, false)
                return
            }
            xlsx.addDataRow(splitCells(line, columnHeaders.size))
        }

        finishExport(outputStream, xlsx, context, exportFile, onComplete, true)
    }

    /** 将 Tab 分隔的行拆为单元格列表，补齐到 targetSize */
    private fun splitCells(line: String, targetSize: Int): List<String> {
        // Empty fields are kept: "a\t\tb" with targetSize 4 gives ["a", "", "b", ""], and with
        // targetSize 2 gives ["a", ""]; an empty line gives all blank cells.
        val parts = if (line.isNotEmpty()) line.split("\t") else emptyList()
        return if (parts.size >= targetSize) parts.take(targetSize)
        else parts + List(targetSize - parts.size) { "" }
    }

    // -------------------------------------------------------------------------
    // 工具方法
    // -------------------------------------------------------------------------

    /**
     * 打开导出文件所在文件夹（优先打开系统下载列表）
     */
    fun openFolder(context: Context, exportFile: ExportFile?) {
        if (exportFile == null) return

        // 首先尝试使用系统下载列表
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10+ this opens the system downloads list rather than the file itself, and
            // falls back only if starting that activity throws.
            try {
                val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                return
            } catch (e: Exception) {
                Timber.tag(TAG).w("打开下载列表失败: ${e.message}")
            }
        }

        // 后备方案：用 ACTION_VIEW 打开导出的 xlsx 文件
        try {
            // Prefers the stored MediaStore URI; a plain file is shared through FileProvider only
            // if it still exists.
            val uri = if (exportFile.mediaStoreUri != null) {
                // Android 10+（MediaStore 模式）直接使用存储的 URI
                exportFile.mediaStoreUri
            } else if (exportFile.file != null && exportFile.file.exists()) {
                // 旧版本使用 FileProvider 生成 URI
                FileProvider.getUriForFile(context, "${context.packageName}.provider", exportFile.file)
            } else {
                null
            }

            if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, XLSX_MIME)
                    // The read grant lets the chosen viewer app open a URI it doesn't otherwise
                    // have access to.
                    addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                }
                // The chooser lets the user pick which app opens the xlsx.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.打开文件夹)))
                return
            }
        } catch (e: Exception) {
            Timber.tag(TAG).w("打开文件失败: ${e.message}")
        }

        // 记录文件位置
        Timber.tag(TAG).w("无法打开文件夹，路径: ${exportFile.displayPath}")
    }

    /** 显示导出进度对话框 */
    fun showProgressDialog(
        context: Context, total: Int, onCancel: () -> Unit
    ): BaseDialog {
        // lateinit lets the cancel listener refer to the dialog that the same builder chain
        // creates.
        lateinit var dialog: BaseDialog
        // Back and outside touches are disabled, so the cancel button is the only way to close it
        // early.
        dialog = WaitDialog.Builder(context)
            .setMessage(context.getString(R.string.日志导出_进度, 0, total))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .showCancel()
            .setBackgroundDimEnabled(true)
            .setCancelText(context.getString(R.string.弹窗_取消))
            .setCancelListener { _ ->
                dialog.dismiss()
                // The dialog is dismissed first; the export itself stops only once the caller's
                // isCancelled starts returning true.
                onCancel()
            }
            .create()
            .also { it.show() }
        return dialog
    }

    /** 更新进度对话框文本 */
    fun updateProgress(dialog: BaseDialog?, current: Int, total: Int, context: Context) {
        if (dialog != null) {
            // A dialog without the message view, or a null dialog, is silently left unchanged.
            val msgView = dialog.contentView?.findViewById<TextView>(R.id.tv_wait_message)
            msgView?.text = context.getString(R.string.日志导出_进度, current, total)
        }
    }

    /** 导出成功对话框 */
    fun showSuccessDialog(context: Context, exportFile: ExportFile, onClose: () -> Unit) {
        // The cancel button, labelled OK, calls onClose; the confirm button opens the folder and
        // does not call onClose.
        MessageDialog.Builder(context)
            .setMessage(context.getString(R.string.日志导出_成功, exportFile.displayPath))
            .setCancel(context.getString(R.string.弹窗_确定))
            .setConfirm(context.getString(R.string.打开文件夹))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) { openFolder(context, exportFile) }
                override fun onCancel(dialog: BaseDialog?) { onClose() }
            })
            .show()
    }
}
