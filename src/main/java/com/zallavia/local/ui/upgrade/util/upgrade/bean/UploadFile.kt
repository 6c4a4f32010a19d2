/*
 * Posts a local file to a device URL through a wrapped request body that counts the bytes written
 * and reports whole-number percentages on the UI thread. Both public entry points delegate to one
 * private routine. That routine adds the KC541 cookie header when one is available and maps the
 * HTTP client's callbacks onto DownloadCallback.
 */
package com.zallavia.local.ui.upgrade.util.upgrade.bean

import com.blankj.utilcode.util.ThreadUtils
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.RequestBody
import com.yanzhenjie.kalle.simple.SimpleCallback
import com.yanzhenjie.kalle.simple.SimpleResponse
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.local.util.device.DeviceUtil
import java.io.File
import java.io.FilterOutputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit

/**
 * 把升级/证书文件上传到设备（/upload.cgi 等）：上传进度按百分比回调，KC541 带登录 Cookie
 */
object UploadFile {

    fun uoloadfile(url: String, filePath: String, callback: DownloadCallback<String>) = upload(url, filePath, callback)

    /**
     * 采集器固件上传
     */
    fun uoloadfileCollect(url: String, filePath: String, callback: DownloadCallback<String>) = upload(url, filePath, callback)

    private fun upload(url: String, filePath: String, callback: DownloadCallback<String>) {
        val file = UploadFileBody(File(filePath))
        // Clamped to at least 1 so that an empty file cannot divide by zero in the percent
        // calculation.
        val total = file.contentLength().coerceAtLeast(1)
        val body = object : RequestBody {
            override fun contentLength() = file.contentLength()

            override fun contentType() = file.contentType()

            override fun writeTo(out: OutputStream) {
                var sent = 0L
                // Starts at -1 so the first write is always reported, even when it is still at 0%.
                var last = -1
                file.writeTo(object : FilterOutputStream(out) {
                    override fun write(b: ByteArray, off: Int, len: Int) {
                        // Calls the wrapped stream directly instead of FilterOutputStream's
                        // default, which would write byte by byte.
                        out.write(b, off, len)
                        sent += len
                        // Example: 512 of 2048 bytes sent gives 512*100/2048 = 25.
                        val percent = (sent * 100 / total).toInt()
                        // Only changed values are posted, so there is one UI callback per percent
                        // step.
                        if (percent != last) {
                            last = percent
                            ThreadUtils.runOnUiThread { callback.onProgress(percent.toString()) }
                        }
                    }
                })
            }
        }
        // The URL is trimmed of surrounding whitespace, and the read timeout is 120 seconds.
        val api = Kalle.post(url.trim()).body(body).readTimeout(120, TimeUnit.SECONDS)
        if (DeviceUtil.isKC541DevicePure() && DeviceUtil.getKC541Cookie().isNotEmpty()) {
            api.setHeader("Cookie", DeviceUtil.getKC541Cookie())
        }
        api.perform(object : SimpleCallback<String>() {
            override fun onStart() = callback.onStart()

            override fun onResponse(response: SimpleResponse<String, String>) {
                // A successful response passes its body text on; any other response reaches onFail
                // with no exception.
                if (response.isSucceed) callback.onSuccess(response.succeed()) else callback.onFail(response.failed(), null)
            }

            override fun onException(e: Exception) = callback.onFail(e.message, e)

            override fun onEnd() = callback.onfinish()
        })
    }
}
