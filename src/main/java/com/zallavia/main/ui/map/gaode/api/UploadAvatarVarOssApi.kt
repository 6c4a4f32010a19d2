/*
 * Request descriptor that uploads one multipart file part to the batch upload path.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi
import okhttp3.MultipartBody

class UploadAvatarVarOssApi : IRequestApi {
    override fun getApi(): String {
       return "/oss/batchUpload"
    }

    var file: MultipartBody.Part? = null
}
