/*
 * Reports the result of one file upload to a UploadSimpleFileListener. A response counts as a
 * success only when it is non-null, has code 0 and non-null data; the data is then parsed as a
 * JSON object, and the entry keyed by uploadFile's name is passed to uploadSuccess. Every other
 * outcome calls uploadFail with the name of the second file argument.
 */
package com.zallavia.main.util.uploadfile

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import java.io.File

class UploadFileHttpListener(private val uploadFile: File, private val uploadFileListener: UploadSimpleFileListener?, private val file: File) :
    OnHttpListener<BaseResponse<String>> {

    override fun onSucceed(result: BaseResponse<String>?) {
        // Covers a null response, a non-zero code or missing data. The server message is passed on
        // when present, otherwise a fixed resource string.
        if (result == null || result.code != 0 || result.data == null) {
            if (result?.message == null) {
                uploadFileListener?.uploadFail(FileUtils.getFileName(file), StringUtils.getString(R.string.网络提示_请稍后重试))
            } else {
                uploadFileListener?.uploadFail(FileUtils.getFileName(file), result?.message)
            }
            return
        } else {
            val uploadFilePath = uploadFile.name
            // For example, if uploadFile is named "a.jpg", the value stored under "a.jpg" in the
            // returned JSON is the result. A missing key gives null and falls to the failure
            // branch.
            val projectObj = (JSONObject.parse(result.data) as JSONObject).getString(uploadFilePath)
            if (projectObj != null) {
                uploadFileListener?.uploadSuccess(projectObj)
            } else {
                uploadFileListener?.uploadFail(FileUtils.getFileName(file), StringUtils.getString(R.string.网络提示_请稍后重试))
            }
        }
    }

    /**
     * Transport-level failures ignore the exception and always report the fixed resource message.
     */
    override fun onFail(e: Exception?) {
        uploadFileListener?.uploadFail(FileUtils.getFileName(file), StringUtils.getString(R.string.网络提示_请稍后重试))
    }
}
