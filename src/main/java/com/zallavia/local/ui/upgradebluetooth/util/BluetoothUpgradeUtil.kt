/*
 * Runs a device upgrade over Bluetooth and reports each step to an UpgradeListener. startUpgrade
 * saves the file path and listener in this singleton and resets the failure counter. With a file,
 * it sends a direct password and then uploads the file with BluetoothSendFile. Only after the
 * upload succeeds does it start polling. Without a file, it polls straight away. Polling is a
 * repeating ThreadUtils task that reads the device's upgrade status. dealDeviceUpdateInfo turns
 * each status into success, a counter reset or one more failure, and the task stops on success or
 * after 20 counted failures.
 */
package com.zallavia.local.ui.upgradebluetooth.util

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.listener.UpgradeListener
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.bean.FaultRecordCountType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.password.PermissionPasswordBean
import com.zallavia.local.util.password.PermissionPasswordListener

import java.util.concurrent.TimeUnit

import timber.log.Timber

//设备蓝牙升级工具
object BluetoothUpgradeUtil {

    val TAG = "UpgradeUtil"
    var progressTask: ThreadUtils.SimpleTask<String>? = null

    /**
     * 升级文件路径
     */
    var filePath: String? = null

    /**
     * 升级监听
     */
    var listener: UpgradeListener? = null

    /**
     * 升级进度失败次数
     */
    var progressFailCount = 0

    /**
     * 开始升级
     */
    fun startUpgrade(filePath: String?, listener: UpgradeListener?) {
        // Both values are kept in the singleton so the callbacks started below can use them. A
        // later call replaces them even while an earlier upgrade is still running.
        this.filePath = filePath
        this.listener = listener
        // This must run before polling starts. Otherwise a failure count left from an earlier
        // upgrade could end the new one early.
        initInfo()
        // A null or empty path skips the password and the upload, and goes straight to following
        // the upgrade status.
        if (filePath.isNullOrEmpty()) {
            //未上传文件
            preUpdateProgress()
        } else {
            //发送密码
            sendPassowrd()
        }
    }

    /**
     * 初始化信息
     */
    private fun initInfo() {
        progressFailCount = 0
    }

    /**
     * 发送密码
     */
    private fun sendPassowrd() {
        // Both onSuccess and onFail go on to the upload, so a rejected password does not stop the
        // upgrade. Only onInfo text is passed to the listener.
        val permissionPasswordBean =
            PermissionPasswordBean(object : PermissionPasswordListener {
                override fun onSuccess() {
                    //发送密码成功
                    startUploadFile()
                }

                override fun onFail(reason: String?) {
                    //发送密码失败
                    startUploadFile()
                }

                override fun onInfo(reason: String?) {
                    listener?.upgradeInfo(reason)
                    Timber.tag(TAG).d("升级信息：$reason")
                }
            })

        permissionPasswordBean.sendDirectPassword()
    }

    /**
     * 开始上传文件
     */
    private fun startUploadFile() {
        //上传文件
        val bluetoothSendFile = BluetoothSendFile(
            filePath!!,
            object : DownloadCallback<String>() {
                override fun onStart() {
                    Timber.tag(TAG).d("开始上传文件：")
                    listener?.upgradeInfo("开始上传文件：")
                }

                override fun onfinish() {
                    Timber.tag(TAG).d("结束上传文件：")
                    listener?.upgradeInfo("结束上传文件：")
                }

                override fun sendBroadcastFrame(result: Boolean) {
                    Timber.tag(TAG).d("下发广播帧：$result")
                    listener?.sendBroadcastFrame(result)
                }

                override fun onProgress(progress: String) {
                    Timber.tag(TAG).d("上传文件进度：$progress")
                    listener?.fileProgress(progress)
                }

                override fun onSuccess(t: String?) {
                    Timber.tag(TAG).d("上传文件成功：$t")
                    listener?.upgradeInfo("上传文件成功：$t")
                    // Polling starts only after a successful upload. An upload failure ends the
                    // flow through upgradeFail, and no polling is started.
                    preUpdateProgress()
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(TAG).d(e, "上传文件失败：$error")
                    listener?.upgradeFail(
                        if (error.isNullOrEmpty()) StringUtils.getString(R.string.升级_设备升级失败) else error
                    )
                }
            })
        // startUploadFile is only reached from sendPassowrd, which startUpgrade calls only with a
        // non-empty path. So the non-null assertion on filePath holds here.
        bluetoothSendFile.sendFile()
    }

    /**
     * 预更新进度
     */
    private fun preUpdateProgress() {
        // Any earlier polling task is cancelled before a new one is made, so two pollers never
        // share the counter.
        progressTask?.let { ThreadUtils.cancel(it) }
        progressTask = object : ThreadUtils.SimpleTask<String>() {
            // The background step does nothing. Each tick's real work runs in onSuccess after it.
            override fun doInBackground(): String? {
                return null
            }

            override fun onSuccess(result: String?) {
                //检查升级进度接口失败超过20次，提示失败
                if (progressFailCount >= 20) {
                    Timber.tag(TAG)
                        .d("${StringUtils.getString(R.string.升级_设备升级失败)}:升级进度接口失败超次数")
                    listener?.upgradeInfo("${StringUtils.getString(R.string.升级_设备升级失败)}:升级进度接口失败超次数")
                    listener?.upgradeFail("${StringUtils.getString(R.string.升级状态异常)}：${StringUtils.getString(R.string.无法获取升级进度)}（${UpgradeErrorType.ERROR_TYPE_10103}）\n" +
                            "${StringUtils.getString(R.string.处理建议)}：\n" +
                            "\t1.${StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试)};\n" +
                            "\t2.${StringUtils.getString(R.string.请检查设备状态是否正常可以尝试重新上电后再升级)};\n" +
                            "\n*${StringUtils.getString(R.string.如果问题未解决请联系厂家) }。"
                    )

                    // Cancelling stops later runs. The return also skips the status request for
                    // this tick.
                    ThreadUtils.cancel(progressTask)
                    return
                }

                // Each tick sends a read command built for the current device address. A null
                // reply or a failed request adds one to the failure counter.
                HttpThroughUtil.requestData(
                    Instruct.newReadCmd(
                        DeviceUtil.getAddress(), 0x03, 0x3549, 1
                    ), callback = object : SimpleCallback<String> {
                        override fun onSuccess(t: String?) {
                            Timber.tag("UpgradeUtil").d("检查升级状态：$t")
                            if (t != null) {
                                // The raw reply is parsed here, and the parsed text goes to
                                // dealDeviceUpdateInfo.
                                FaultRecordCountType(
                                    null,
                                    t,
                                    object : AnalysisListener {
                                        override fun onSuccess(result: String) {
                                            dealDeviceUpdateInfo(result)
                                        }
                                    }
                                ).startAnalysis()
                            } else {
                                progressFailCount++
                            }
                        }

                        override fun onFail(error: String?, e: Exception?) {
                            progressFailCount++
                        }

                        override fun onStart() {
                        }

                        override fun onfinish() {
                        }
                    })
            }
        }

        // The first run comes 2 seconds after scheduling, and later runs every 5 seconds until the
        // task is cancelled.
        ThreadUtils.executeByCachedAtFixRate(
            progressTask,
            2,
            5,
            TimeUnit.SECONDS
        )
    }


    /**
     * 处理设备返回的更新信息
     */
    private fun dealDeviceUpdateInfo(info: String) {
        try {
            // Text that is not a number throws here, and the catch below counts it as one failure.
            val status = info.toInt()
            // If deviceBean is null, the status checked below is null and falls into the else
            // branch as a failure.
            DeviceUtil.deviceBean?.status = status
            val content = "升级状态：${DeviceUtil.deviceBean?.status}"
            Timber.tag(TAG).d(content)
            listener?.upgradeInfo(content)
            when (DeviceUtil.deviceBean?.status) {
                // Statuses 0 and 4 each count as a failure. Statuses 1 and 2 reset the count to 0.
                // For example, eighteen 4s followed by one 2 bring the counter back to 0, so
                // polling continues.
                0, 4 -> {
                    progressFailCount++
                }
                1, 2 -> {
                    //重置进度失败次数
                    progressFailCount = 0
                }
                // Status 3 reports success and stops polling. Any other value counts as one more
                // failure.
                3 -> {
                    //升级完成
                    Timber.tag(TAG).d("升级成功")
                    listener?.upgradeSuccess()
                    ThreadUtils.cancel(progressTask)
                }
                else -> {
                    progressFailCount++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            progressFailCount++
        }
    }
}
