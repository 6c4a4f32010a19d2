/*
 * Drives a collector firmware upgrade as one shared state machine. startUpgrade optionally uploads
 * the file at filePath, then preUpdateProgress polls the upgrade-status endpoint every 500 ms, and
 * dealDeviceUpdateInfo turns each JSON reply into device progress and a final success or failure.
 * All outcomes leave through listener, which wraps them in UpgradeBean events posted on the
 * default EventBus. The startUpgrade flag gates every step and callback, so stopUpgrade halts work
 * by clearing it and cancelling the poller, and restoreUpgrade resumes from the step recorded in
 * upgradeStep. progressFailCount is shared by the poller and the reply handler, and reaching 20
 * ends the upgrade as failed.
 */
package com.zallavia.local.ui.upgradecollect.util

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
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UploadFile
import com.zallavia.local.ui.upgrade.util.upgrade.listener.UpgradeListener
import com.zallavia.local.ui.upgradecollect.bean.UpgradeStep
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.WifiUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.util.concurrent.TimeUnit

object CollectUpgradeUtil {

    val TAG = "CollectUpgradeUtil"
    /**
     * Path of the file to upload; null or empty means skip the upload and go straight to status
     * polling, both at start and on restore.
     */
    var filePath: String? = null

    /**
     * Gate read by every step and async callback; when false they return without acting, which is
     * how a stop takes effect on work already in flight.
     */
    var startUpgrade: Boolean = false // 标记是否开始升级
    /**
     * Counts failed or unusable status polls; initInfo clears it, as do statuses 1 and 2, and a
     * count of 20 or more ends the upgrade as failed.
     */
    var progressFailCount: Int = 0//获取升级进度失败次数
    /**
     * The periodic status poller; preUpdateProgress cancels any existing one before creating a new
     * one, so only the newest keeps ticking.
     */
    var progressTask: ThreadUtils.SimpleTask<String>? = null

    /**
     * Last step entered, read only by restoreUpgrade to decide where to resume; NONE and
     * UPGRADE_END resume nothing.
     */
    var upgradeStep = UpgradeStep.NONE



    /**
     * Single sink for all upgrade outcomes; each method maps to one UpgradeType and posts it, and
     * only success and failure also change state.
     */
    val listener = object : UpgradeListener {
        override fun upgradeSuccess() {
            startUpgrade = false
            upgradeStep = UpgradeStep.UPGRADE_END
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_SUCCESS, StringUtils.getString(R.string.设备升级成功)))
        }

        override fun upgradeFail(reason: String?) {
            // Failure is reported after a 1 s delay and only if WifiUtil.isDeviceOffling() then
            // returns false; otherwise nothing is posted and startUpgrade and upgradeStep keep
            // their values.
            ThreadUtils.runOnUiThreadDelayed({
                if (!WifiUtil.isDeviceOffling()) {
                    startUpgrade = false
                    upgradeStep = UpgradeStep.UPGRADE_END
                    sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_FAIL, reason))
                }
            }, 1000)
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

    private fun sendUpdateInfo(upgradeBean: UpgradeBean) {
        // The bean travels two levels deep: inside an event keyed "update_info_collect", which is
        // itself the payload of an event keyed by ModelUtil.getModel(), so subscribers must unwrap
        // both.
        val eventBusCollect = LocalEventBean(
            "update_info_collect",
            null,
            upgradeBean
        )
        EventBus.getDefault().post(
            LocalEventBean(
                ModelUtil.getModel(), eventBusCollect, null
            )
        )
    }

    /**
     * Entry point: resets the failure count, then uploads when a path is given, or polls at once
     * when filePath is null or empty.
     */
    fun startUpgrade(filePath: String?) {
        this.filePath = filePath
        startUpgrade = true

        initInfo()

        if (this.filePath.isNullOrEmpty()) {
            preUpdateProgress()
        } else {
            startUploadFile()//上传文件
        }
    }

    private fun initInfo() {
        progressFailCount = 0
    }

    private fun startUploadFile() {
        if (!startUpgrade) {
            Timber.tag(TAG).d("准备暂停升级：startUploadFile")
            return
        }

        // Recorded before the upload starts so that a restore after a stop repeats the upload.
        upgradeStep = UpgradeStep.UPLOAD_FILES

        UploadFile.uoloadfileCollect(API.upload(), filePath!!, object : DownloadCallback<String>() {
            override fun onStart() {
                Timber.tag(TAG).d("开始上传文件：")
                listener.upgradeInfo("开始上传文件：")
            }

            override fun onfinish() {//上传完成
                Timber.tag(TAG).d("结束上传文件：")
                listener.upgradeInfo("结束上传文件：")
            }

            override fun onProgress(progress: String) {//上传进度
                Timber.tag(TAG).d("上传文件进度：$progress")
                listener.fileProgress(progress)
            }

            override fun onSuccess(current: String?) {//上传成功
                Timber.tag(TAG).d("上传文件成功：${current.toString()}")
                listener.upgradeInfo("上传文件成功：${current.toString()}")
                // Only a successful upload moves on to status polling.
                preUpdateProgress()
            }

            override fun onFail(error: String?, e: Exception?) {//上传失败
                // A token failure returns without calling upgradeFail, so no failure event is sent
                // and upgradeStep stays UPLOAD_FILES.
                if (e is TokenException) {
                    return
                }
                Timber.tag(TAG).d(e, "上传文件失败：$error")
                // ERROR_TYPE_10000 in the message marks an upload failure.
                listener.upgradeFail(StringUtils.getString(R.string.文件下发失败) + "：" +
                        StringUtils.getString(R.string.文件上传失败) + "（${UpgradeErrorType.ERROR_TYPE_10000}）\n" +
                        StringUtils.getString(R.string.处理建议) + "：\n\t1." +
                        StringUtils.getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." +
                        StringUtils.getString(R.string.请检查采集器版本是否为最新版本) + ";\n\n*" +
                        StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                )
            }

            override fun sendBroadcastFrame(result: Boolean) {
            }
        })
    }

    private fun preUpdateProgress() {
        try {
            // Cancels any poller that exists and is not yet cancelled, so calling this again does
            // not leave two pollers ticking.
            if (progressTask == null || !progressTask!!.isCanceled) {
                progressTask?.cancel()
            }

            // Checked after the cancel so that a stop still clears the old poller.
            if (!startUpgrade) {
                Timber.tag(TAG).d("准备暂停升级：preUpdateProgress 1")
                return
            }

            upgradeStep = UpgradeStep.CHECK_UPGRADE_STATUS//升级状态轮询

            // The background part does nothing; each tick's real work, the fail-count check and
            // the HTTP request, is done in onSuccess.
            progressTask = object : ThreadUtils.SimpleTask<String>() {
                override fun doInBackground(): String? {
                    return null
                }

                override fun onSuccess(result: String?) {
                    if (!startUpgrade) {
                        Timber.tag(TAG).d("准备暂停升级：preUpdateProgress 2")
                        if (progressTask == null || !progressTask!!.isCanceled) {
                            progressTask?.cancel()
                        }
                        return
                    }

                    // Checked before each request, so failures counted in dealDeviceUpdateInfo
                    // (status 0, an unknown status, bad JSON) also end polling. Example: after 20
                    // replies with status 0, deviceBean holds status 0 and code 10100 is chosen;
                    // any other stored status, or a null deviceBean, chooses 10101.
                    if (progressFailCount >= 20) {
                        // 20次获取升级进度接口失败，认为升级失败
                        Timber.tag(TAG).d(
                            StringUtils.getString(R.string.升级_设备升级失败)
                                + ":" + "升级进度接口失败超次数"
                        )
                        listener.upgradeInfo(
                            StringUtils.getString(R.string.升级_设备升级失败)
                                + ":" + "升级进度接口失败超次数"
                        )

                        if (DeviceUtil.deviceBean?.status == 0) {
                            listener.upgradeFail(
                                StringUtils.getString(R.string.升级状态异常) + "：" +
                                        StringUtils.getString(R.string.无法进入升级状态) + "（${UpgradeErrorType.ERROR_TYPE_10100}）\n" +
                                        StringUtils.getString(R.string.处理建议) + "：\n\t1." +
                                        StringUtils.getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." +
                                        StringUtils.getString(R.string.请检查采集器版本是否为最新版本) + ";\n\n*" +
                                        StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                            )
                        } else {
                            listener.upgradeFail(
                                StringUtils.getString(R.string.升级状态异常) + "：" +
                                        StringUtils.getString(R.string.无法进入升级状态) + "（${UpgradeErrorType.ERROR_TYPE_10101}）\n" +
                                        StringUtils.getString(R.string.处理建议) + "：\n\t1." +
                                        StringUtils.getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." +
                                        StringUtils.getString(R.string.请检查采集器版本是否为最新版本) + ";\n\n*" +
                                        StringUtils.getString(R.string.如果问题未解决请联系厂家) + "；"
                            )
                        }

                        if (progressTask == null || !progressTask!!.isCanceled) {
                            progressTask?.cancel()
                        }
                        return
                    }

                    ZallaviaHttp.ZallaviaBuild<String>()
                        .setUrl(API.getUpgrade()).setCallback(object : SimpleCallback<String> {
                            override fun onStart() {
                            }

                            override fun onfinish() {}

                            override fun onSuccess(t: String?) {
                                t?.let {
                                    dealDeviceUpdateInfo(it)
                                }
                            }

                            override fun onFail(error: String?, e: Exception?) {
                                try {
                                    if (!startUpgrade) {
                                        Timber.tag(TAG).d("准备暂停升级：preUpdateProgress 3")
                                        return
                                    }

                                    // Only request failures reach here; each adds one to the
                                    // shared count, and the 20th reports ERROR_TYPE_10108 and
                                    // cancels the poller directly instead of waiting for the next
                                    // tick.
                                    progressFailCount++
                                    Timber.tag(TAG).d("获取升级进度接口失败：${progressFailCount}")
                                    listener.upgradeInfo("获取升级进度接口失败：${progressFailCount}")

                                    if (progressFailCount >= 20) {
                                        // 20次获取升级进度接口失败，认为升级失败
                                        Timber.tag(TAG).d(
                                            StringUtils.getString(R.string.升级_设备升级失败)
                                                    + ":" + "升级进度接口失败超次数"
                                        )
                                        listener.upgradeInfo(
                                            StringUtils.getString(R.string.升级_设备升级失败)
                                                    + ":" + "升级进度接口失败超次数"
                                        )
                                        listener.upgradeFail(
                                            StringUtils.getString(R.string.升级状态异常) + "：" +
                                                    StringUtils.getString(R.string.无法获取到设备升级状态) + "（${UpgradeErrorType.ERROR_TYPE_10108}）\n" +
                                                    StringUtils.getString(R.string.处理建议) + "：\n\t1." +
                                                    StringUtils.getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." +
                                                    StringUtils.getString(R.string.请检查采集器版本是否为最新版本) + ";\n\n*" +
                                                    StringUtils.getString(R.string.如果问题未解决请联系厂家) + "；"
                                        )
                                        if (progressTask == null || !progressTask!!.isCanceled) {
                                            progressTask?.cancel()
                                        }
                                        return
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                        }).excuse()
                }
            }
            // Schedules the task at a fixed 500 ms rate, so 20 failed polls need at least about
            // ten seconds of ticks.
            ThreadUtils.executeByCachedAtFixRate(
                progressTask,
                500,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, ":preUpdateProgress")
        }
    }

    /**
     * Parses one status reply into DeviceUtil.deviceBean. A reply that throws counts as one
     * failure here, and the limit of 20 is checked on the next poller tick.
     */
    private fun dealDeviceUpdateInfo(value: String) {
        try {
            if (!startUpgrade) {
                Timber.tag(TAG).d("准备暂停升级：dealDeviceUpdateInfo")
                return
            }

            val valueJson = JSON.parseObject(value)
            // Top-level progress values, 0 when absent; the first element of "gat", if present,
            // overrides them key by key.
            var upprogress = valueJson.getIntValue("upprogress")
            var dnprogress = valueJson.getIntValue("dnprogress")

            // Status comes only from gat[0]; a reply without a non-empty "gat" keeps 0, which is
            // counted as a failure below.
            var status = 0
            if (valueJson.containsKey("gat")) {
                val gatArray = valueJson.getJSONArray("gat")
                if (!gatArray.isEmpty()) {
                    val itemObject = gatArray.getJSONObject(0)

                    status = itemObject.getIntValue("status")
                    if (itemObject.containsKey("dnprogress")){
                        dnprogress = itemObject.getIntValue("dnprogress")
                    }
                    if (itemObject.containsKey("upprogress")){
                        upprogress = itemObject.getIntValue("upprogress")
                    }
                }
            }

            // Status 2 forces download progress to 1000, so the collect progress sent below reads
            // "100".
            if (status == 2) {
                dnprogress = 1000
            }


            DeviceUtil.deviceBean?.status = status
            DeviceUtil.deviceBean?.updateProgress = upprogress
            DeviceUtil.deviceBean?.downloadProgress = dnprogress


            Timber.tag(TAG).d(
                "升级状态：${DeviceUtil.deviceBean?.status}" +
                        ";升级下载进度：${DeviceUtil.deviceBean?.downloadProgress}" +
                        ";升级更新进度:${DeviceUtil.deviceBean?.updateProgress}"
            )

            // Download progress is divided by ten using integer division before sending, e.g. 455
            // becomes "45" and 1000 becomes "100".
            listener.collectProgress((dnprogress / 10).toString())
            listener.upgradeInfo(
                "升级状态：${DeviceUtil.deviceBean?.status}" +
                        ";升级下载进度：${DeviceUtil.deviceBean?.downloadProgress}" +
                        ";升级更新进度:${DeviceUtil.deviceBean?.updateProgress}"
            )

            // Status is read back from deviceBean, so if deviceBean is null, none of 0 to 4 match
            // and the else branch counts a failure.
            when (DeviceUtil.deviceBean?.status) {
                // The listener clears startUpgrade and posts success before the poller is
                // cancelled.
                3 -> {//升级成功
                    Timber.tag(TAG).d("升级成功")
                    listener.upgradeSuccess()
                    if (progressTask == null || !progressTask!!.isCanceled) {
                        progressTask?.cancel()
                    }
                }

                // Reported with ERROR_TYPE_10202 through the delayed listener call, while the
                // poller is cancelled at once.
                4 -> {//升级失败
                    Timber.tag(TAG).d("升级失败")
                    listener.upgradeFail(
                        StringUtils.getString(R.string.升级失败) + "：" +
                                StringUtils.getString(R.string.采集器升级失败) + "（${UpgradeErrorType.ERROR_TYPE_10202}）\n" +
                                StringUtils.getString(R.string.处理建议) + "：\n\t1." +
                                StringUtils.getString(R.string.请检查采集器升级包是否正确) + ";\n\t2." +
                                StringUtils.getString(R.string.请检查采集器信号灯是否正常) + ";\n\n*" +
                                StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                    )
                    if (progressTask == null || !progressTask!!.isCanceled) {
                        progressTask?.cancel()
                    }
                }

                // Status 0 counts as a failure, so a device that stays at 0 for 20 replies ends
                // with ERROR_TYPE_10100.
                0 -> {
                    progressFailCount++
                }

                // Statuses 1 and 2 reset the count, so only bad polls in a row, with no 1 or 2
                // between them, reach the limit of 20.
                1 -> {
                    progressFailCount = 0
                }

                2 -> {
                    progressFailCount = 0
                }

                else -> {
                    progressFailCount++
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()

            progressFailCount++
            val info = "获取升级进度接口失败：${progressFailCount}"
            Timber.tag(TAG).d(e, info)
            listener.upgradeInfo(info)
        }
    }

    /**
     * Pauses: clearing the flag makes in-flight callbacks return early, and cancelling stops
     * further ticks. upgradeStep is kept for restoreUpgrade.
     */
    fun stopUpgrade() {
        startUpgrade = false

        if (progressTask == null || !progressTask!!.isCanceled) {
            progressTask?.cancel()
        }
        Timber.tag(TAG).d("暂停升级")
    }

    /**
     * Resumes from upgradeStep with a fresh failure count. An interrupted upload is sent again
     * from the start, and steps NONE and UPGRADE_END do nothing.
     */
    fun restoreUpgrade() {
        startUpgrade = true
        Timber.tag(TAG).d("恢复升级")

        initInfo()

        when(upgradeStep){
            //上传文件：无文件时直接轮询升级状态，否则重新上传
            UpgradeStep.UPLOAD_FILES -> {
                if (this.filePath.isNullOrEmpty()) {
                    preUpdateProgress()
                } else {
                    startUploadFile()//上传文件
                }
            }

            //升级状态轮询
            UpgradeStep.CHECK_UPGRADE_STATUS->{
                preUpdateProgress()
            }

            else -> {}
        }
    }

}
