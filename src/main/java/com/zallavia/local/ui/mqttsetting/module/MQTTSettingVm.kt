/*
 * Backs the MQTT server settings screen: it loads the server list, uploads certificate or key
 * files, deletes a server config and checks a chosen file before upload. Network results reach the
 * view through three LiveData fields: action drives a waiting dialog, info carries the list and
 * deleteResult carries the outcome of a delete. Upload and delete responses are read as JSON, and
 * a "code" field equal to 0 means success. checkFile and getFileErrorTip apply the same rules in
 * the same order, so a change to one must be made in the other.
 */
package com.zallavia.local.ui.mqttsetting.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.toast.ToastUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo
import com.zallavia.local.ui.mqttsetting.bean.MqttListInfo
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UploadFile
import com.zallavia.main.util.Base64
import timber.log.Timber

class MQTTSettingVm : BaseVM() {
    /**
     * Carries show-waiting and dismiss-waiting commands. Only uploadFile uses it.
     */
    val action = BaseLiveData<SettingAction>()

    /**
     * Holds the latest server list. It is set to null when the request fails.
     */
    val info = BaseLiveData<MqttListInfo>()
    /**
     * True only when the server answers a delete with code 0. Every other outcome posts false.
     */
    val deleteResult = BaseLiveData<Boolean>()

    private fun dismissDialog() {
        action.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
    }

    private fun showDialog() {
        val action = SettingAction(SettingAction.ACTION_SHOW_WAITING)
        this.action.value = action
    }

    fun requestData() {
        ZallaviaHttp.ZallaviaBuild<MqttListInfo>().setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getMqttServerList()).setCallback(object : SimpleCallback<MqttListInfo> {
                override fun onStart() {
                }

                override fun onfinish() {
                }

                override fun onSuccess(t: MqttListInfo?) {
                    // Passwords arrive Base64-encoded and are decoded in place as UTF-8. If
                    // decoding throws, that entry keeps its original string. A null response or a
                    // null list skips this loop.
                    t?.list?.forEach {
                        try {
                            it.passWord = String(Base64.decode(it.passWord), Charsets.UTF_8)
                        } catch (e: Exception) {

                        }
                    }
                    // Posts t even when it is null, so observers must handle a null list.
                    info.value = t
                }

                override fun onFail(error: String?, e: Exception?) {
                    info.value = null
                }
            }).excuse()
    }


    fun uploadFile(type: Int, filePath: String) {
        // The dialog is opened before the request starts. Both onSuccess and onFail dismiss it.
        showDialog()
        // type is sent as a query parameter, so type 2 produces "...?fileType=2".
        UploadFile.uoloadfile(
            API.uploadMqttFile() + "?fileType=" + type,
            filePath,
            object : DownloadCallback<String>() {
                override fun onStart() {
                    Timber.tag("Test").d("开始上传文件：")
                }

                override fun onfinish() {
                    Timber.tag("Test").d("结束上传文件：")
                }

                override fun onProgress(progress: String) {
                    Timber.tag("Test").d("上传文件进度：$progress")
                }

                override fun onSuccess(t: String?) {
                    // The dialog and toasts are handled on the UI thread, whatever thread the
                    // callback arrives on.
                    ThreadUtils.runOnUiThread {
                        dismissDialog()
                        Timber.tag("Test").d("上传文件成功：$t")
                        try {
                            val jsonObject: JSONObject = JSON.parseObject(t)
                            // Code 0 means uploaded, 1 means the file already exists, and 2 means
                            // the file is too large. Any other code, a missing code or an
                            // unparsable body falls through to the generic failure toast below.
                            if (jsonObject.containsKey("code")) {
                                val sta =
                                    jsonObject.getIntValue("code")
                                if (sta == 0) {
                                    ToastUtils.show(R.string.文件上传成功)
                                    return@runOnUiThread
                                } else if (sta == 1) {
                                    ToastUtils.show(R.string.文件已存在)
                                    return@runOnUiThread
                                } else if (sta == 2) {
                                    ToastUtils.show(R.string.文件过大导入失败)
                                    return@runOnUiThread
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        ToastUtils.show(R.string.文件上传失败)
                    }

                }

                override fun onFail(error: String?, e: Exception?) {
                    ThreadUtils.runOnUiThread {
                        dismissDialog()
                        // For a TokenException the dialog is dismissed, but no failure toast is
                        // shown.
                        if (e is TokenException) {
                            return@runOnUiThread
                        }
                        Timber.tag("Test").d(e, "上传文件失败：$error")
                        ToastUtils.show(R.string.文件上传失败)
                    }
                }

                override fun sendBroadcastFrame(result: Boolean) {
                }
            })
    }

    fun deleteMqtt(id: Int) {
        // The request body has the shape {"id":[id]}, with the single id wrapped in an array.
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        jsonArray.add(id)
        jsonObject["id"] = jsonArray
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(API.delMqttServerConfig())
            .setJson(jsonObject.toJSONString()).setCallback(object : SimpleCallback<String> {
                override fun onStart() {

                }

                override fun onfinish() {
                }

                override fun onSuccess(t: String?) {
                    try {
                        val jsonObject = JSON.parseObject(t)
                        // A parse error, a missing code or any non-zero code all lead to false
                        // below.
                        if (jsonObject.containsKey("code")) {
                            val sta = jsonObject.getIntValue("code")
                            if (sta == 0) {
                                deleteResult.value = true
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    deleteResult.value = false
                }

                override fun onFail(error: String?, e: Exception?) {
                    deleteResult.value = false
                }


            }).excuse()
    }


    /**
     * Returns false for a null or empty path, a path without an accepted suffix, or a file of
     * length exactly 0. The suffix check is case-sensitive and has no dot, so "a.CRT" fails and
     * "mycrt" passes.
     */
    fun checkFile(filePath: String?): Boolean {
        if (TextUtils.isEmpty(filePath)) {
            return false
        }
        filePath?.run {
            if (!endsWith("crt") && !endsWith("key") && !endsWith("pem") && !endsWith("jks") && !endsWith(
                    "der"
                ) && !endsWith("cer") && !endsWith("pfx")
            ) {
                return false
            }
            if (FileUtils.getLength(filePath) == 0L) {
                return false
            }
        }

        return true
    }

    /**
     * Returns the message for the first rule that checkFile would fail, or null when checkFile
     * would return true. It keeps the same order: empty path, then suffix, then zero length.
     */
    fun getFileErrorTip(filePath: String?): String? {
        if (TextUtils.isEmpty(filePath)) {
            return StringUtils.getString(R.string.升级_文件不存在)
        }
        filePath?.run {
            if (!endsWith("crt") && !endsWith("key") && !endsWith("pem") && !endsWith("jks") && !endsWith(
                    "der"
                ) && !endsWith("cer") && !endsWith("pfx")
            ) {
                // The "[xx1]" placeholder in the resource string is replaced with the accepted
                // suffix list. Keep this list in step with the endsWith chain above it.
                return StringUtils.getString(R.string.只能上传格式文件).replace(
                    "[xx1]",
                    "crt、key、pem、jks、der、cer、pfx"
                )
            }
            if (FileUtils.getLength(filePath) == 0L) {
                return StringUtils.getString(R.string.升级文件为空文件请重新选择升级文件)
            }
        }
        return null
    }
}
