/*
 * Exports charge and discharge records for one device. A POST carrying the device and a time range
 * asks the server to build an export file. The returned relative path is joined to the local root,
 * and the file is downloaded into the app's internal "record" folder. The screen is told to show
 * or hide its waiting dialog through mAction, and the saved file's path is published through
 * recordPath once the download succeeds. initData posts EventBus events that stop a queue and, on
 * KC541 devices, a heartbeat.
 */
package com.zallavia.local.ui.chargedischargerecord.module

import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.TimeUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.toast.ToastUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.chargedischargerecord.selectdevice.bean.DeviceBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.main.common.HttpApiConfig

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

import java.io.File

class ChargeDischargeRecordVm : BaseVM() {

    val TAG = "Charge_Discharge_Record"
    /**
     * The screen observes this to show or hide a waiting dialog; each value is a SelectModeAction
     * whose first argument is the action name.
     */
    val mAction: BaseLiveData<SelectModeAction> = BaseLiveData()
    /**
     * Holds the local path of the last downloaded export and is set only by the download success
     * callback.
     */
    val recordPath = BaseLiveData<String>()

    /**
     * 销毁对话框
     */
    fun dismissDialog(){
        mAction.value = SelectModeAction("stopWaiting")
    }

    /**
     * 显示对话框
     * @param message 提示信息
     */
    private fun showDialog(message: String?=null) {
        mAction.value = SelectModeAction("startWaiting", message)
    }

    /**
     * 导出充放电记录
     * @param deviceBean 充放电设备
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    fun requestExportRecord(deviceBean: DeviceBean, startTime: String, endTime: String){
        // Every failure branch below closes this dialog, and when a download starts its callbacks
        // close it instead.
        showDialog()
        val json = JSONObject()
        json["dev_id"] = deviceBean.id
        json["dev_type"] = deviceBean.dev_type
        json["dev_index"] = deviceBean.dev_index
        json["stime_f"] = startTime
        json["etime_f"] = endTime
        // Sent as a one-element array holding 0, with to_usb also set to 0.
        json["id"] = arrayOf(0)
        json["to_usb"] = 0
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.exportCadRecords())
            .setJson(json.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onSuccess(t: String?) {
                    try {
                        Timber.tag(TAG).d("充放电记录：$t")
                        val postJson = JSON.parseObject(t)
                        // A download starts only if the response has code equal to 0 and a
                        // non-empty export_path; any other response, or a parse exception, falls
                        // through to the failure toast.
                        if (postJson.containsKey("code") && postJson.getIntValue("code") == 0) {
                            val exportPath = postJson.getString("export_path")
                            if (!TextUtils.isEmpty(exportPath)) {
                                // Example: with localRoot "ROOT" and export_path "a/b.xlsx", the
                                // URL is "ROOT/a/b.xlsx".
                                val filePathUrl = HttpApiConfig.getInstance().localRoot + "/" + exportPath
                                downloadFile(filePathUrl)
                                // Returning here skips the toast and the dismissal, so the dialog
                                // stays open until the download callbacks close it.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    ToastUtils.show(R.string.导出失败)
                    dismissDialog()
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(TAG).d(e, "充放电记录：异常：$error")
                    ToastUtils.show(R.string.导出失败)
                    dismissDialog()
                }

                override fun onStart() {
                }

                override fun onfinish() {
                }
            }).excuse()
    }

    /**
     * 下载充放电记录文件
     * @param filePathUrl 文件地址
     */
    private fun downloadFile(filePathUrl: String){
        val fileDir = getDownloadFileDir(filePathUrl)
        val filePath = getDownloadFilePath(filePathUrl)
        val fileName = FileUtils.getFileName(filePath)
        // Any earlier file with the same name is deleted so the download replaces it, and the
        // record folder is created if it is missing.
        FileUtils.delete(filePath)
        FileUtils.createOrExistsDir(fileDir)
        // Adapts EasyHttp's listener events into this DownloadCallback, so logging, dialog
        // dismissal and the recordPath update sit in one place.
        val callBack = object : DownloadCallback<String>() {
            override fun onStart() {
                Timber.tag(TAG).d("充放电记录：开始下载：$filePathUrl")
            }

            override fun onfinish() {
                Timber.tag(TAG).d("充放电记录：结束下载：$filePath")
                // onfinish is driven by the listener's onEnd, so the dialog is closed here as well
                // as in onSuccess.
                dismissDialog()
            }

            override fun onProgress(progress: String) {
                Timber.tag(TAG).d("充放电记录：下载进度：$progress")
            }

            override fun sendBroadcastFrame(result: Boolean) {

            }

            override fun onSuccess(result: String) {
                Timber.tag(TAG).d("充放电记录：下载成功：$result")
                dismissDialog()
                // Publishes the planned filePath rather than the path passed in result.
                recordPath.value = filePath
            }

            override fun onFail(error: String?, e: java.lang.Exception?) {
                Timber.tag(TAG).d(e, "充放电记录：下载失败：$error")
                // Closing the dialog is left to onfinish.
                ToastUtils.show(R.string.导出失败)
            }
        }
        // The download is bound to the top activity when it is an AppCompatActivity; otherwise
        // null is passed.
        val activity = ActivityUtils.getTopActivity() as? AppCompatActivity
        EasyHttp.download(activity)
            .file(filePath)
            .url(filePathUrl)
            // 将下载事件转交给下载回调
            .listener(object : OnDownloadListener {
                override fun onStart(file: File?) {
                    callBack.onStart()
                }

                override fun onProgress(file: File?, progress: Int) {
                    callBack.onProgress(progress.toString())
                }

                override fun onComplete(file: File?) {
                    // An empty string is passed when the library supplies no file.
                    callBack.onSuccess(file?.path ?: "")
                }

                override fun onError(file: File?, e: Exception?) {
                    callBack.onFail(e?.message, e)
                }

                override fun onEnd(file: File?) {
                    callBack.onfinish()
                }
            })
            .start()
    }

    /**
     * 获取文件下载目录
     */
    fun getDownloadFileDir(filePathUrl: String): String{
        // Returns the same folder for every URL: the internal app files path plus "/record".
        return PathUtils.getInternalAppFilesPath() + "/record"
    }

    /**
     * 获取文件下载路径
     */
    fun getDownloadFilePath(filePathUrl: String): String{
        // The fallback name is the current time plus ".xlsx" and is used only when the URL
        // contains no slash.
        var fileName = TimeUtils.getNowString()+".xlsx"
        if (filePathUrl.contains("/")) {
            //从下载地址中获取文件名
            fileName = filePathUrl.substring(filePathUrl.lastIndexOf("/")+1)
        }
        return PathUtils.getInternalAppFilesPath() + "/record/" + fileName
    }

    /**
     * 初始化
     */
    fun initData() {
        // Posts a ServiceEventBean for the current model, wrapping a nested "stop_queue" event,
        // and then stops the heartbeat.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(),ServiceEventBean("stop_queue")))
        stopHeartbeat()
    }

    /**
     * 停止心跳命令
     */
    fun stopHeartbeat() {
        // Only KC541 devices get the heartbeat-stop event; on other devices nothing is posted.
        if (DeviceUtil.isKC541Device()) {
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(),ServiceEventBean("kc541_heartbeat_stop")))
        }
    }
}
