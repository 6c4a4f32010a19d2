/*
 * Sends an upgrade file to a device, then registers an upgrade task for it, and reports each stage
 * through EventBus. startUpgradeFile is the entry point. It may first send a permission password
 * by pass-through, and then it always queries the device's upgrade state. If the device is already
 * upgrading, it reports that and stops; otherwise it uploads the file at upgradeTypeBean.file_path
 * and, once the upload is accepted, posts a task built from the same bean. Every outcome goes
 * through the shared listener, which wraps it in an UpgradeBean and posts it.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradefile.bean

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils.getString
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.http.exception.TokenException
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UploadFile
import com.zallavia.local.ui.upgradekc541.selectupgradefile.listener.UpgradeFileListener
import com.zallavia.local.ui.upgradekc541.startupgrade.bean.UpgradeDeviceInfoBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.ParallelBoxUtil
import com.zallavia.local.util.password.PermissionPasswordBean
import com.zallavia.local.util.password.PermissionPasswordListener
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.listener.SimpleDeviceListener
import com.zallavia.main.util.PasswordUtils
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * @Description: KC541文件下发
 */
class UpgradeFileKC541(val upgradeTypeBean: UpgradeDeviceInfoBean) {
    val TAG = "KC541UpgradeUtil"
    /**
     * The only outward channel of this class: each stage maps to one UpgradeType, and the failure
     * text or progress string travels as the bean's second argument.
     */
    val listener: UpgradeFileListener = object : UpgradeFileListener {
        override fun viewUpgradeProgress() {
            sendUpgradeInfo(UpgradeBean(UpgradeType.UPLOAD_FILE_INFO_UPGRADED))
        }

        override fun fileUploadProgress(progress: String) {
            sendUpgradeInfo(UpgradeBean(UpgradeType.FILE_PROGRESS, progress))
        }

        override fun fileUploadFail(reason: String) {
            sendUpgradeInfo(UpgradeBean(UpgradeType.UPGRADE_FAIL, reason))
        }

        override fun fileUploadSuccess() {
            sendUpgradeInfo(UpgradeBean(UpgradeType.UPGRADE_SUCCESS))
        }
    }

    /** 文件下发的进度与结果交给文件选择页（upload_file_info_collect） */
    private fun sendUpgradeInfo(bean: UpgradeBean) {
        // Nested event: the outer bean is keyed by the current model from ModelUtil, and the inner
        // one is keyed by "upload_file_info_collect" and carries the UpgradeBean as its payload.
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean("upload_file_info_collect", null, bean)))
    }

    /**
     * 开始下发文件
     * 1、是否需要透传权限密码
     */
    fun startUpgradeFile() {
        // The password step is optional: if the device check fails, or if the points or the device
        // bean are null, control falls straight through to requestUpgradeState.
        if (DeviceUtil.isEuropeanStorageDevice() && ParallelBoxUtil.getPasswordPoints() != null) {
            val point = ParallelBoxUtil.getPasswordPoints()
            val deviceBean = ParallelBoxUtil.deviceBean
            if (point != null && deviceBean != null) {
                sendPermissionPassword(point, deviceBean)
                // The return is needed because the password callbacks call requestUpgradeState
                // themselves; without it the state would be requested twice and the upload could
                // start twice.
                return
            }
        }
        requestUpgradeState()
    }

    /**
     * 透传下发权限密码
     */
    private fun sendPermissionPassword(
        point: PointBean,
        deviceBean: LocalDeviceBean.LocalDeviceItem
    ) {
        // Both onSuccess and onFail continue to requestUpgradeState, so a rejected password does
        // not stop the upgrade; onInfo only logs.
        val listener: PermissionPasswordListener = object : PermissionPasswordListener {
            override fun onSuccess() {
                Timber.tag(TAG).d("透传;下发权限:成功")
                requestUpgradeState()
            }

            override fun onFail(reason: String?) {
                Timber.tag(TAG).d("透传;下发权限密码失败:${reason}")
                requestUpgradeState()
            }

            override fun onInfo(info: String?) {
                Timber.tag(TAG).d("透传;下发权限:$info")
            }
        }
        // The device address string is converted with NumberUtil.parseInt, and a null serial
        // number is passed to createPassword as an empty string.
        PermissionPasswordBean(listener).sendDirectPassword(
            NumberUtil.parseInt(deviceBean.addr),
            point,
            PasswordUtils.createPassword(31, deviceBean.sn.orEmpty()).toString()
        )
    }

    /**
     * 设备升级状态是否可下发升级文件
     */
    private fun requestUpgradeState() {
        Timber.tag(TAG).d("请求升级状态：")
        HttpThroughUtil.requestUpgradeInfo(object : SimpleDeviceListener {
            override fun getDevice(bean: DeviceBean?) {
                Timber.tag(TAG).d("请求升级状态：${bean?.status};${bean?.upgradeType};")
                // Only an explicit isUpdate of true diverts the flow; a null bean or a false or
                // null flag leads to the upload.
                if (bean?.isUpdate == true) {
                    Timber.tag(TAG).d("请求升级状态：设备正在升级，请求是否继续查看升级进度;")
                    // In this branch no file is uploaded and no task is created; the page only
                    // receives UPLOAD_FILE_INFO_UPGRADED.
                    listener.viewUpgradeProgress()
                } else {
                    startUploadFile()
                }
            }
        })
    }

    /**
     * 开始上传文件
     */
    private fun startUploadFile() {
        val url = API.upload()
        // file_path must be set before the upload starts; the !! operator throws
        // NullPointerException if it is null.
        val file = upgradeTypeBean.file_path!!
        UploadFile.uoloadfile(
            url,
            file,
            object : DownloadCallback<String>() {
                override fun onStart() {
                    Timber.tag(TAG).d("开始上传文件：")
                }

                override fun onfinish() {
                    Timber.tag(TAG).d("结束上传文件：")
                }

                override fun onProgress(progress: String) {
                    Timber.tag(TAG).d("上传文件进度：$progress")
                    // The progress string is forwarded unchanged to the page as FILE_PROGRESS.
                    listener.fileUploadProgress(progress)
                }

                override fun onSuccess(t: String?) {
                    Timber.tag(TAG).d("上传文件成功：$t")
                    try {
                        // Only a reply containing "code" is parsed. For example, {"code":0}
                        // creates the task and {"code":3} reports failure, and the return stops
                        // both from falling through. A null reply, a reply without "code", or one
                        // that fails to parse still reaches sendStartUpdate below.
                        if (t?.contains("code") == true) {
                            val parseObject = JSON.parseObject(t)
                            if (parseObject.getIntValue("code") == 0) {
                                sendStartUpdate()
                            } else {
                                // The failure text is built from localized strings: the stage, the
                                // cause, error type 10000, two numbered suggestions and a closing
                                // note. The same text is assembled in four places in this file.
                                val faildString =
                                    getString(R.string.文件下发失败) + "：" + getString(R.string.文件上传失败) + "（" + UpgradeErrorType.ERROR_TYPE_10000 + "）\n" + getString(
                                        R.string.处理建议
                                    ) + "：\n\t1." + getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." + getString(
                                        R.string.请检查采集器版本是否为最新版本
                                    ) + ";\n\n*" + getString(R.string.如果问题未解决请联系厂家) + "。"
                                listener.fileUploadFail(faildString)
                            }
                            return
                        }
                    } catch (e: Exception) {
                        // Parse errors are only logged, and execution then continues to
                        // sendStartUpdate.
                        Timber.tag(TAG).d(e, "上传文件失败：onSuccess")
                    }
                    sendStartUpdate()
                }

                override fun onFail(error: String?, e: Exception?) {
                    // A TokenException returns silently: nothing is logged and no failure event is
                    // posted, so the page receives no result for this upload.
                    if (e is TokenException) {
                        return
                    }
                    Timber.tag(TAG).d(e, "上传文件失败：$error")
                    val faildString =
                        getString(R.string.文件下发失败) + "：" + getString(R.string.文件上传失败) + "（" + UpgradeErrorType.ERROR_TYPE_10000 + "）\n" + getString(
                            R.string.处理建议
                        ) + "：\n\t1." + getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." + getString(
                            R.string.请检查采集器版本是否为最新版本
                        ) + ";\n\n*" + getString(R.string.如果问题未解决请联系厂家) + "。"
                    listener.fileUploadFail(faildString)
                }

                // Broadcast frames are ignored during upload.
                override fun sendBroadcastFrame(result: Boolean) {
                }
            })
    }

    /**
     * 准备下发升级命令
     */
    private fun sendStartUpdate() {
        // The device IDs are copied into a JSONArray; a null device_id_list sends an empty array.
        val array = JSONArray()
        upgradeTypeBean.device_id_list?.forEach {
            array.add(it)
        }
        val jsonObject = JSONObject()

        val url = API.upgradeTaskAdd()
        // The request body mirrors the bean field by field, for example {"upgrade_type":…,
        // "join_time":…, "device_id_list":[…], "upgrade_file_name":…, "task_name":…}.
        jsonObject["upgrade_type"] = upgradeTypeBean.upgrade_type
        jsonObject["join_time"] = upgradeTypeBean.join_time
        jsonObject["device_id_list"] = array
        jsonObject["upgrade_file_name"] = upgradeTypeBean.upgrade_file_name
        jsonObject["task_name"] = upgradeTypeBean.task_name
        val content = jsonObject.toJSONString()
        Timber.tag(TAG).d("准备下发升级命令：$content")

        // The task is posted as JSON to API.upgradeTaskAdd(), and excuse() sends the request.
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(url)
            .setJson(content)
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onfinish() {
                }

                override fun onSuccess(t: String?) {
                    try {
                        Timber.tag(TAG).d("下发升级命令成功：$t")
                        // Unlike the upload reply, this reply is parsed without checking for
                        // "code". A reply that fails to parse throws into the catch block below
                        // and is reported as a failure.
                        val parseObject = JSON.parseObject(t)
                        // fastjson's getIntValue returns 0 when the key is absent, so a JSON reply
                        // with no "code" field counts as success.
                        if (parseObject.getIntValue("code") == 0) {
                            listener.fileUploadSuccess()
                        } else {
                            // The server's name field is only logged; the user sees the same
                            // generic failure text.
                            val name = parseObject.getString("name")
                            Timber.tag(TAG).d("下发升级命令失败：$name")
                            val faildString =
                                getString(R.string.文件下发失败) + "：" + getString(R.string.文件上传失败) + "（" + UpgradeErrorType.ERROR_TYPE_10000 + "）\n" + getString(
                                    R.string.处理建议
                                ) + "：\n\t1." + getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." + getString(
                                    R.string.请检查采集器版本是否为最新版本
                                ) + ";\n\n*" + getString(R.string.如果问题未解决请联系厂家) + "。"
                            listener.fileUploadFail(faildString)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val faildString =
                            getString(R.string.文件下发失败) + "：" + getString(R.string.文件上传失败) + "（" + UpgradeErrorType.ERROR_TYPE_10000 + "）\n" + getString(
                                R.string.处理建议
                            ) + "：\n\t1." + getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." + getString(
                                R.string.请检查采集器版本是否为最新版本
                            ) + ";\n\n*" + getString(R.string.如果问题未解决请联系厂家) + "。"
                        listener.fileUploadFail(faildString)
                    }
                }

                // This failure handler has no TokenException filter, so every transport failure
                // here is reported to the page.
                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(TAG).d(e, "下发升级命令失败：$error")
                    val faildString =
                        getString(R.string.文件下发失败) + "：" + getString(R.string.文件上传失败) + "（" + UpgradeErrorType.ERROR_TYPE_10000 + "）\n" + getString(
                            R.string.处理建议
                        ) + "：\n\t1." + getString(R.string.请拔插采集器或者重新上电后再试) + ";\n\t2." + getString(
                            R.string.请检查采集器版本是否为最新版本
                        ) + ";\n\n*" + getString(R.string.如果问题未解决请联系厂家) + "。"
                    listener.fileUploadFail(faildString)
                }
            }).excuse()
    }

}
