/*
 * Bridges Luban's compression to the upload. On success, the compressed file is posted as the
 * multipart part "file" through EasyHttp, tied to the lifecycle owner, and UploadFileHttpListener
 * receives the response along with both files and the listener. A compression error is reported
 * against the original file's name with a generic retry message.
 */
package com.zallavia.main.util.uploadfile

import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.http.EasyHttp
import com.zallavia.main.ui.home.mine.UploadAvatarVarOssApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import top.zibin.luban.OnCompressListener

/**
 * Uploads the compressed form of [file] to the server's file store once Luban has made it.
 */
class UploadCompressListener(
    private val uploadFileListener: UploadSimpleFileListener?,
    private val file: File,
    private val lifecycleOwner: LifecycleOwner
) : OnCompressListener {

    /**
     * Nothing to do when compression starts.
     */
    override fun onStart() {}

    override fun onSuccess(compressed: File) {
        EasyHttp.post(lifecycleOwner).api(UploadAvatarVarOssApi().apply {
            this.file = MultipartBody.Part.createFormData(
                "file", compressed.name, RequestBody.create(MediaType.parse("multipart/form-data"), compressed)
            )
        }).request(UploadFileHttpListener(compressed, uploadFileListener, file))
    }

    override fun onError(e: Throwable) {
        uploadFileListener?.uploadFail(file.name, StringUtils.getString(R.string.网络提示_请稍后重试))
    }
}
