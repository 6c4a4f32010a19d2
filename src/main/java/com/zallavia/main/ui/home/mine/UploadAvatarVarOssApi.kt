/*
 * Upload request to the batch upload path; file holds one multipart part and is null until set.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

import okhttp3.MultipartBody

/**
 * 个人中心更新用户头像
 */
class UploadAvatarVarOssApi : IRequestApi {
    override fun getApi(): String {
        return "/oss/batchUpload"
    }

    var file: MultipartBody.Part? = null

}
