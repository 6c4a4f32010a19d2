/*
 * Runs a device upgrade as a chain of steps driven by one shared object: an authorization password
 * is sent, the upgrade file is uploaded, then the upgrade status is polled every 3 seconds until
 * the device reports success or failure or too many polls fail. Every step first checks the
 * startUpgrade flag, so stopUpgrade halts the chain at its next checkpoint. upgradeStep records
 * the current step, and restoreUpgrade uses it to resume. All outcomes go through the listener,
 * which wraps each one in an UpgradeBean and posts it on the default EventBus.
 */
package com.zallavia.local.ui.upgrade.util.upgrade

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.hjq.demo.http.exception.TokenException
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UploadFile
import com.zallavia.local.ui.upgrade.util.upgrade.listener.UpgradeListener
import com.zallavia.local.ui.upgradecollect.bean.UpgradeStep
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.password.PermissionPasswordBean
import com.zallavia.local.util.password.PermissionPasswordListener
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * 升级
 */
object UpgradeUtil {


    val TAG = "UpgradeUtil"

    /**
     * Set to the step currently in progress before that step's work starts, and set to UPGRADE_END
     * by both the success and the failure handlers; restoreUpgrade picks its resume point from
     * this value.
     */
    var upgradeStep: UpgradeStep = UpgradeStep.NONE

    /**
     * 是否正在升级
     */
    var startUpgrade: Boolean = false

    /**
     * The repeating status poll. preUpdateProgress cancels any previous task before it builds a
     * new one, so at most one poll loop runs through this field.
     */
    var progressTask: ThreadUtils.SimpleTask<String>? = null
    /**
     * Counts polls that did not advance: HTTP failures, parse exceptions, a status of 0 and
     * unknown statuses. Statuses 1 and 2 reset it. At 20 the upgrade is failed, which is about one
     * minute of bad polls at 3 seconds each.
     */
    var progressFailCount: Int = 0

    /**
     * An empty or null path means the package is already on the device, so the password and upload
     * steps are skipped.
     */
    var filePath: String? = null

    /**
     * Success and failure both clear startUpgrade. The poll loop then cancels itself on its next
     * tick even where no explicit cancel is made.
     */
    val listener: UpgradeListener = object : UpgradeListener {

        override fun upgradeSuccess() {
            startUpgrade = false
            upgradeStep = UpgradeStep.UPGRADE_END
            sendUpdateInfo(
                UpgradeBean(
                    UpgradeType.UPGRADE_SUCCESS,
                    StringUtils.getString(R.string.设备升级成功)
                )
            )
        }

        override fun upgradeFail(reason: String?) {
            startUpgrade = false
            upgradeStep = UpgradeStep.UPGRADE_END
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_FAIL, reason))
        }

        override fun fileProgress(progress: String?) {
            sendUpdateInfo(UpgradeBean(UpgradeType.FILE_PROGRESS, progress))
        }

        override fun collectProgress(progress: String?) {
            sendUpdateInfo(UpgradeBean(UpgradeType.COLLECT_PROGRESS, progress))
        }

        override fun upgradeInfo(info: String?) {
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_INFO, info))
        }

        override fun sendBroadcastFrame(result: Boolean) {
        }
    }

    /**
     * 发送升级信息
     */
    private fun sendUpdateInfo(bean: UpgradeBean) {
        // The inner event carries the UpgradeBean under the key "update_info". It is nested in an
        // outer event keyed by ModelUtil.getModel(), so subscribers receive both the model key and
        // the payload.
        val commentEventBean = LocalEventBean(
            "update_info",
            null,
            bean
        )
        EventBus.getDefault().post(
            LocalEventBean(
                ModelUtil.getModel(),
                arrayOf(commentEventBean), null
            )
        )
    }

    /**
     * 开始升级
     * @param filePath 升级文件路径
     */
    fun startUpgrade(filePath: String?) {
        // Sets the path before the flag and the counter reset, because sendPassowrd and
        // startUploadFile read these shared fields rather than taking parameters.
        this.filePath = filePath
        startUpgrade = true
        initInfo()
        if (filePath.isNullOrEmpty()) {
            //已经上传升级包了，只需要查询升级结果即可
            preUpdateProgress()
        } else {
            sendPassowrd()
        }
    }

    /**
     * Only the poll-failure counter is reset; upgradeStep is left as it was so a resumed run keeps
     * its position.
     */
    private fun initInfo() {
        progressFailCount = 0
    }

    /**
     * 发送鉴权密码
     */
    private fun sendPassowrd() {
        // Pause checkpoint: if stopUpgrade ran first, the step returns without changing
        // upgradeStep, so restoreUpgrade can retry it.
        if (!startUpgrade) {
            Timber.tag(TAG)
                .d("准备暂停升级：sendPassowrd")
            return
        }
        upgradeStep = UpgradeStep.PERMISSION_PASSWORD
        // The password step's success and failure both continue to the upload. Its result does not
        // gate the upgrade; only its info messages are passed on.
        PermissionPasswordBean(object : PermissionPasswordListener {
            override fun onSuccess() {
                startUploadFile()
            }

            override fun onFail(reason: String?) {
                startUploadFile()
            }

            override fun onInfo(reason: String?) {
                listener.upgradeInfo(reason)
                Timber.tag(TAG).d("升级信息：$reason")
            }
        }).sendPassword()
    }

    /**
     * 上传文件
     */
    private fun startUploadFile() {
        if (!startUpgrade) {
            Timber.tag(TAG)
                .d("准备暂停升级：startUploadFile")
            return
        }
        upgradeStep = UpgradeStep.UPLOAD_FILES
        // filePath must be non-null here. This step is reached only from sendPassowrd, or from a
        // resume after sendPassowrd, and both run only when the path is non-empty.
        UploadFile.uoloadfile(API.upload(), filePath!!, object : DownloadCallback<String>() {
            override fun onStart() {
                Timber.tag(TAG).d("开始上传文件：")
                listener.upgradeInfo("开始上传文件：")
            }

            override fun onfinish() {
                Timber.tag(TAG).d("结束上传文件：")
                listener.upgradeInfo("结束上传文件：")
            }

            override fun onProgress(progress: String) {
                Timber.tag(TAG).d("上传文件进度：$progress")
                listener.fileProgress(progress)
            }

            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("上传文件成功：$t")
                listener.upgradeInfo("上传文件成功：$t")
                // Waits 30 seconds after the upload succeeds before polling starts. If the upgrade
                // was paused in the meantime, preUpdateProgress still cancels any old task and
                // then returns at its flag check.
                ThreadUtils.runOnUiThreadDelayed({
                    preUpdateProgress()
                }, 30000)
            }

            override fun onFail(
                error: String?,
                e: Exception?
            ) {

                // A TokenException ends the callback without calling upgradeFail. startUpgrade
                // stays true and upgradeStep stays UPLOAD_FILES.
                if (e is TokenException) {
                    return
                }

                Timber.tag(TAG).d(e, "上传文件失败：$error")
                // The failure text is built from localized resources plus the error code
                // ERROR_TYPE_10000, followed by numbered suggestions.
                val reason =
                    StringUtils.getString(R.string.文件下发失败) + "：" + StringUtils.getString(R.string.文件上传失败) + "（" + UpgradeErrorType.ERROR_TYPE_10000 + "）\n" + StringUtils.getString(
                        R.string.处理建议
                    ) + "：\n" + "\t1." + StringUtils.getString(R.string.请拔插采集器或者重新上电后再试) + ";\n" + "\t2." + StringUtils.getString(
                        R.string.请检查采集器版本是否为最新版本
                    ) + ";\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                listener.upgradeFail(reason)
            }

            override fun sendBroadcastFrame(result: Boolean) {
            }
        })
    }

    /**
     * 预处理升级进度
     */
    private fun preUpdateProgress() {
        //取消前期任务
        if (progressTask != null) {
            // Cancelling first stops two loops from running side by side and both adding to the
            // shared counter, for example after restoreUpgrade re-enters this method.
            ThreadUtils.cancel(progressTask)
        }

        // The flag is checked after the cancel, so a paused call still stops the old loop but does
        // not start a new one.
        if (!startUpgrade) {
            Timber.tag(TAG)
                .d("准备暂停升级：preUpdateProgress 1")
            return
        }
        upgradeStep = UpgradeStep.CHECK_UPGRADE_STATUS
        progressTask = object : ThreadUtils.SimpleTask<String>() {
            // No background work is done. The task serves only as a 3-second timer whose onSuccess
            // performs the poll.
            override fun doInBackground() = null
            override fun onSuccess(result: String?) {
                // A pause seen on a tick stops the repeating task from inside itself.
                if (!startUpgrade) {
                    Timber.tag(TAG)
                        .d("准备暂停升级：preUpdateProgress 2")
                    if (progressTask?.isCanceled == false) progressTask?.cancel()
                    return
                }
                // The cap is also checked at the start of each tick because dealDeviceUpdateInfo
                // only increments the counter and never fails the upgrade on its own. For example,
                // after 20 status-0 replies the next tick ends the run here.
                if (progressFailCount >= 20) {
                    Timber.tag(TAG)
                        .d(StringUtils.getString(R.string.升级_设备升级失败) + ":升级进度接口失败超次数")
                    listener.upgradeInfo(StringUtils.getString(R.string.升级_设备升级失败) + ":升级进度接口失败超次数")
                    val deviceBean = DeviceUtil.deviceBean
                    // The error code depends on the last status written by dealDeviceUpdateInfo:
                    // status 0 gives ERROR_TYPE_10100, and any other value gives ERROR_TYPE_10101
                    // with that status appended.
                    if (deviceBean?.status == 0) {
                        val reason =
                            StringUtils.getString(R.string.升级状态异常) + "：" + StringUtils.getString(
                                R.string.无法进入升级状态
                            ) + "（" + UpgradeErrorType.ERROR_TYPE_10100 + "：0）\n" + StringUtils.getString(
                                R.string.处理建议
                            ) + "：\n" + "\t1." + StringUtils.getString(R.string.请拔插采集器或者重新上电后再试) + ";\n" + "\t2.${
                                StringUtils.getString(
                                    R.string.请检查采集器版本是否为最新版本
                                )
                            };\n\n*${StringUtils.getString(R.string.如果问题未解决请联系厂家)}。"
                        listener.upgradeFail(reason)
                    } else {
                        val info =
                            StringUtils.getString(R.string.升级状态异常) + "：" + StringUtils.getString(
                                R.string.无法进入升级状态
                            ) + "（${UpgradeErrorType.ERROR_TYPE_10101}：" + DeviceUtil.deviceBean?.status + "）\n" + StringUtils.getString(
                                R.string.处理建议
                            ) + "：\n" + "\t1.${StringUtils.getString(R.string.请拔插采集器或者重新上电后再试)};\n" + "\t2.${
                                StringUtils.getString(
                                    R.string.请检查采集器版本是否为最新版本
                                )
                            };\n\n*${StringUtils.getString(R.string.如果问题未解决请联系厂家)}。"
                        listener.upgradeFail(info)
                    }
                    if (progressTask?.isCanceled == false) progressTask?.cancel()
                    return
                }
                // A new request is sent on every tick without waiting for the previous one.
                // Replies can arrive out of order, and each reply updates the shared state.
                ZallaviaHttp.ZallaviaBuild<String>()
                    .setUrl(API.getUpgrade())
                    .setCallback(object : SimpleCallback<String> {
                        override fun onSuccess(t: String?) {
                            // A null body is ignored and counts as neither success nor failure.
                            if (t != null) {
                                dealDeviceUpdateInfo(t)
                            }
                        }

                        override fun onFail(error: String?, e: Exception?) {
                            try {
                                if (!startUpgrade) {
                                    Timber.tag(TAG).d("准备暂停升级：preUpdateProgress 3")
                                    return
                                }

                                // The pre-increment puts the new count in the message, so the
                                // first failure reads 1.
                                val info =
                                    "获取升级进度接口失败：${++progressFailCount}"
                                Timber.tag(TAG).d(info)
                                listener.upgradeInfo(info)

                                // The HTTP-failure path fails at 20 with ERROR_TYPE_10105 and
                                // cancels the loop here, before the next tick's own check can run.
                                if (progressFailCount >= 20) {
                                    Timber.tag(TAG)
                                        .d(StringUtils.getString(R.string.升级_设备升级失败) + ":升级进度接口失败超次数")
                                    listener.upgradeInfo(StringUtils.getString(R.string.升级_设备升级失败) + ":升级进度接口失败超次数")
                                    val reason = StringUtils.getString(R.string.升级状态异常) + "：" +
                                            StringUtils.getString(R.string.无法获取到设备升级状态) +
                                            "（" + UpgradeErrorType.ERROR_TYPE_10105 + "）\n" +
                                            StringUtils.getString(R.string.处理建议) + "：\n" + "\t1.${StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试)};\n" +
                                            "\t2.${StringUtils.getString(R.string.请检查设备状态是否正常可以尝试重新上电后再升级)};\n\n*" +
                                            StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                                    listener.upgradeFail(reason)
                                    ThreadUtils.cancel(progressTask)
                                    return
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onStart() {}
                        override fun onfinish() {}
                    }).excuse()
            }
        }
        // Starts the polling loop with a period of 3 seconds; it ends only through cancel.
        ThreadUtils.executeByCachedAtFixRate(
            progressTask,
            3,
            TimeUnit.SECONDS
        )
    }

    /**
     * 处理设备升级信息
     *
     * @param info 设备升级信息
     */
    private fun dealDeviceUpdateInfo(info: String?) {
        try {
            //{"status": 0,"upprogress": 0,"dnprogress": 11,"interval": 10,"msg": "Success","url": "","running_times": 0,"inv": []}
            if (!startUpgrade) {
                Timber.tag(TAG).d("准备暂停升级：dealDeviceUpdateInfo")
                return
            }
            // fastjson's getIntValue returns 0 for a missing key, so an absent "upprogress" or
            // "dnprogress" reads as 0.
            val jsonObject = JSON.parseObject(info)
            val updateProgress = jsonObject.getIntValue("upprogress")
            var downloadProgress = jsonObject.getIntValue("dnprogress")
            // The status comes from the first entry of "inv", not from the top-level "status". A
            // missing or empty "inv" leaves it at 0, which counts toward the failure limit.
            var statusInv = 0
            if (jsonObject.containsKey("inv")) {
                val jsonarray = jsonObject.getJSONArray("inv")
                if (!jsonarray.isEmpty()) {
                    statusInv = jsonarray.getJSONObject(0).getIntValue("status")
                }
            }
            // Status 2 forces the download progress to the full scale of 1000, so the reported
            // progress becomes 100.
            if (statusInv == 2) {
                downloadProgress = 1000
            }

            // Writes to the shared deviceBean, which the tick's cap check later reads. If
            // deviceBean is null, these writes are skipped and the when below falls to else.
            DeviceUtil.deviceBean?.status = statusInv
            DeviceUtil.deviceBean?.updateProgress = updateProgress
            DeviceUtil.deviceBean?.downloadProgress = downloadProgress

            var progressInfo =
                "升级状态：${DeviceUtil.deviceBean?.status};" + "升级下载进度：${DeviceUtil.deviceBean?.downloadProgress};" + "升级更新进度:${DeviceUtil.deviceBean?.updateProgress}"
            Timber.tag(TAG).d(progressInfo)
            // Scales the 0–1000 value down to whole percent by integer division. For example, 455
            // becomes "45" and 1000 becomes "100".
            listener.collectProgress((downloadProgress / 10).toString())
            listener.upgradeInfo(progressInfo)
            when (DeviceUtil.deviceBean?.status) {

                // Status 0 counts as a non-advancing poll.
                0 -> {
                    progressFailCount++
                }

                // Statuses 1 and 2 clear the counter, so only consecutive bad polls reach the
                // limit.
                1, 2 -> {
                    progressFailCount = 0
                }

                // Success cancels the loop directly, after the listener has already cleared the
                // flag.
                3 -> {
                    Timber.tag(TAG).d("升级成功")
                    listener.upgradeSuccess()
                    ThreadUtils.cancel(progressTask)
                }

                // No cancel is made here: upgradeFail clears startUpgrade, and the next tick
                // cancels the task at its flag check.
                4 -> {
                    Timber.tag(TAG).d("升级失败")
                    listener.upgradeInfo(StringUtils.getString(R.string.升级_设备升级失败) + ":升级状态为4")
                    val reason =
                        StringUtils.getString(R.string.升级失败) + "：" + StringUtils.getString(R.string.设备升级失败) + "（" + UpgradeErrorType.ERROR_TYPE_10200 + "）\n" + StringUtils.getString(
                            R.string.处理建议
                        ) + "：\n" + "\t1." + StringUtils.getString(R.string.请检查设备升级包是否正确) + ";\n" + "\t2." + StringUtils.getString(
                            R.string.请查看设备版本号是否匹配
                        ) + ";\n" + "\t3." + StringUtils.getString(
                            R.string.请检查采集器版本是否为最新版本建议将采集器升级到最新版本后再升级设备
                        ) + ";\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                    listener.upgradeFail(reason)
                }

                else -> {
                    // Any other status, including a null deviceBean, counts toward the limit.
                    progressFailCount++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure counts like an HTTP failure, but the limit is applied only by the
            // next tick's check.
            val info =
                "获取升级进度接口失败：${++progressFailCount}"
            Timber.tag(TAG).d(e, info)
            listener.upgradeInfo(info)
        }
    }

    /**
     * Sets only the flag. Running uploads and requests are not aborted, and each step stops at its
     * next flag check.
     */
    fun stopUpgrade() {
        startUpgrade = false
        Timber.tag(TAG).d("暂停升级")
    }

    /**
     * Resets the counter and resumes from the recorded upgradeStep. NONE and UPGRADE_END do
     * nothing, so a finished upgrade is not restarted.
     */
    fun restoreUpgrade() {
        Timber.tag(TAG).d("恢复升级")
        startUpgrade = true
        initInfo()
        when (upgradeStep) {
            UpgradeStep.PERMISSION_PASSWORD -> {
                // The path is checked again because a run that started without a file skips the
                // password step.
                if (filePath.isNullOrEmpty()) {
                    preUpdateProgress()
                } else {
                    sendPassowrd()
                }
            }

            UpgradeStep.UPLOAD_FILES -> {
                startUploadFile()
            }

            UpgradeStep.CHECK_UPGRADE_STATUS -> {
                preUpdateProgress()
            }

            else -> {}
        }
    }
}
