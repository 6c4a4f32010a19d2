/*
 * Runs a device upgrade in three stages: it uploads the upgrade file, creates an upgrade task on
 * the server, then polls the device's upgrade state every second until it succeeds, fails, or
 * polling goes wrong too often. Every stage reports only through the listener object, which wraps
 * an UpgradeBean or UpgradeTypeBean in a LocalEventBean keyed by ModelUtil.getModel() and posts it
 * on the default EventBus. startUpgrade is the entry point: with a constructor bean it first asks
 * whether the device is already upgrading, and either resumes by looking up the matching upgrade
 * type or starts the upload; without one it goes straight to polling. A successful upload leads to
 * sendStartUpdate, and an accepted task starts preUpdateProgress, whose task handle and
 * progressFailCount carry state from one tick to the next.
 */
package com.zallavia.local.ui.upgradekc541.startupgrade.bean

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.hjq.demo.http.exception.TokenException
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UploadFile
import com.zallavia.local.ui.upgradekc541.startupgrade.listener.DeviceUpgradeListener
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.listener.SimpleDeviceListener

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class StartUpgradeKC541Device(val upgradeTypeBean: UpgradeDeviceInfoBean? = null) {

    /**
     * Log tag for every Timber call here except the upgrade-type request failure, which logs under
     * WifiUtil.TAG.
     */
    val TAG = "KC541UpgradeUtil"
    /**
     * Turns upgrade callbacks into bus events: each method pairs an UpgradeType with its text and
     * hands it to sendUpdateInfo, except continueCheckUpgradeInfo, which posts its UpgradeTypeBean
     * under its own key.
     */
    val listener = object : DeviceUpgradeListener {
        override fun upgradeInfo(info: String?) {
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_INFO,info))
        }

        override fun upgradeSuccess() {
            // Success carries fixed text from string resources, while info, fail and progress pass
            // on whatever text the caller gave.
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_SUCCESS,StringUtils.getString(R.string.设备升级成功)))
        }

        override fun upgradeFail(reason: String?) {
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_FAIL,reason))
        }

        override fun fileProgress(progress: String?) {
            sendUpdateInfo(UpgradeBean(UpgradeType.FILE_PROGRESS,progress))
        }

        override fun collectProgress() {
            sendUpdateInfo(UpgradeBean(UpgradeType.COLLECT_PROGRESS))
        }

        override fun continueCheckUpgradeInfo(bean: UpgradeTypeBean?) {
            // The bean may be null, and the event is still posted, so subscribers get a resume
            // prompt with no upgrade type attached.
            val eventBean = LocalEventBean("continue_check_upgrade_info",null,bean)
            EventBus.getDefault().post(
                LocalEventBean(
                    ModelUtil.getModel(),
                    arrayOf(eventBean),
                    null)
            )
        }
    }

    //发送给设备显示的消息
    private fun sendUpdateInfo( bean: UpgradeBean) {
        // Uses the same envelope as continueCheckUpgradeInfo: the inner event under
        // "upgrade_info_device" is wrapped in an outer LocalEventBean that carries the current
        // model.
        val eventBean = LocalEventBean("upgrade_info_device",null, bean)
        EventBus.getDefault().post(
            LocalEventBean(
                ModelUtil.getModel(),
                arrayOf(eventBean),
                null)
        )
    }

    fun startUpgrade(){
        // The constructor bean holds the file path and task parameters, so only this branch can
        // lead to an upload and a new task. The other branch polls an upgrade that must already be
        // running.
        if (upgradeTypeBean!=null){
            //说明该设备之前可能在升级过程中，请求状态
            requestUpgradeState()
        }else{
            preUpdateProgress()
        }
    }

    private fun requestUpgradeState() {
        Timber.tag(TAG).d("请求升级状态：")
        HttpThroughUtil.requestUpgradeInfo(object : SimpleDeviceListener {
            override fun getDevice(bean: DeviceBean?) {
                Timber.tag(TAG).d("请求升级状态：${bean?.status};${bean?.upgradeType};")
                // A null bean makes this comparison false, so a missing answer is treated as "not
                // upgrading" and starts the upload.
                if (bean?.isUpdate == true) {
//                明确设备在升级过程中
                    Timber.tag(TAG).d("请求升级状态：设备正在升级，请求是否继续查看升级进度;")
                    // With no upgradeType reported there is nothing to match against the type
                    // list, so the resume prompt goes out without a bean.
                    if (TextUtils.isEmpty(bean.upgradeType)){
                        listener.continueCheckUpgradeInfo(null)
                    }else{
                        // TextUtils.isEmpty returned false, so upgradeType is non-null at this
                        // point.
                        requestDeviceUpgradeType(bean.upgradeType!!)
                    }
                } else {
                    startUploadFile()
                }
            }
        })
    }

    private fun startUploadFile() {
        val url = API.upload()
        // Needs both upgradeTypeBean and its file_path; the !! operators throw
        // NullPointerException if either is null. This method is reached only through
        // requestUpgradeState, which startUpgrade calls only when upgradeTypeBean is set.
        UploadFile.uoloadfile(url, upgradeTypeBean!!.file_path!!,
            object : DownloadCallback<String>() {
                override fun onStart(){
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
                    try {
                        // Only bodies containing the text "code" are checked. For example,
                        // {"code":0} goes on to create the task, {"code":5} ends with the
                        // upload-failed message, and a body without "code" goes on unchecked.
                        if (t != null && t.contains("code")) {
                            val jsonObject = JSON.parseObject(t)
                            val code = jsonObject.getIntValue("code")
                            if (code != 0) {
                                listener.upgradeFail(StringUtils.getString(R.string.升级_上传失败))
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // A body that mentions "code" but fails to parse is only logged, and the
                        // flow still goes on to sendStartUpdate.
                        Timber.tag(TAG).e(e, "上传文件：")
                    }
                    sendStartUpdate()
                }

                override fun onFail(error: String?, e: Exception?) {
                    // A token failure ends the upload with no fail event from this class.
                    if (e is TokenException) return
                    Timber.tag(TAG).d(e, "上传文件失败：$error")
                    var err = error
                    // A null or empty error is replaced with the generic upgrade-failed text, so
                    // the fail event always carries a message.
                    if (err.isNullOrEmpty()) {
                        err = StringUtils.getString(R.string.升级_设备升级失败)
                    }
                    listener?.upgradeFail(err)
                }
                override fun sendBroadcastFrame(result: Boolean) {}
            })
    }

    private fun sendStartUpdate() {
        // Copies the device ids one by one into a fastjson array. A null list still sends
        // "device_id_list" as an empty array.
        val deviceIdList = JSONArray()
        upgradeTypeBean?.device_id_list?.let {
            for (num in it) {
                deviceIdList.add(num)
            }
        }
        // With fastjson's default serialization, any of these fields whose value is null is left
        // out of the JSON that is sent.
        val params = JSONObject()
        val url = API.upgradeTaskAdd()
        params["upgrade_type"] = upgradeTypeBean?.upgrade_type
        params["join_time"] = upgradeTypeBean?.join_time
        params["device_id_list"] = deviceIdList
        params["upgrade_file_name"] = upgradeTypeBean?.upgrade_file_name
        params["task_name"] = upgradeTypeBean?.task_name
        val json = params.toJSONString()
        Timber.tag(TAG).d("准备下发升级命令：$json")
        listener?.upgradeInfo("准备下发升级命令：$json")
        // The request is only built here; nothing is sent until excuse() runs at the end of the
        // chain.
        val zallaviaBuild = ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(url)
        zallaviaBuild.setJson(json)
            .setCallback(object : SimpleCallback<String> {
                override fun onSuccess(t: String?) {
                    try {
                        Timber.tag(TAG).d("下发升级命令成功：$t")
                        listener?.upgradeInfo("下发升级命令成功：$t")
                        //任务开启成功后，直接视为设备正在升级，利用获取因何状态的接口获取升级状态，设备开始升级检测设备的升级信息.
                        val jsonObject = JSON.parseObject(t)
                        // fastjson's getIntValue returns 0 for a missing key, so a body without
                        // "code" counts as an accepted task.
                        val code = jsonObject.getIntValue("code")
                        if (code == 0) {
                            preUpdateProgress()
                        } else {
                            // The server's "name" message is only logged; the fail event carries
                            // the generic text.
                            val msg = jsonObject.getString("name")
                            Timber.tag(TAG).d("下发升级命令失败：$msg")
                            val reason = StringUtils.getString(R.string.升级_设备升级失败)
                            listener?.upgradeFail(reason)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(TAG).d(e, "下发升级命令失败：$error")
                    var err = error
                    if (err.isNullOrEmpty()) {
                        err = StringUtils.getString(R.string.升级_设备升级失败)
                    }
                    listener?.upgradeFail(err)
                }

                override fun onStart() {}

                override fun onfinish() {}
            })
            .excuse()
    }

    /**
     * Counts poll results that show no progress: status 0, an unknown status, a null device, or an
     * exception. It goes back to zero only when the device reports status 1 or 2.
     */
    var progressFailCount = 0
    /**
     * Kept so that a new call to preUpdateProgress can cancel the previous poller, and so that the
     * final branches can stop the current one.
     */
    var progressTask: ThreadUtils.SimpleTask<String>? = null
    private fun preUpdateProgress(){
        // Cancelling first keeps a single poller running, so two tasks cannot both add to
        // progressFailCount.
        progressTask?.let {
            ThreadUtils.cancel(it)
        }
        val task = object : ThreadUtils.SimpleTask<String>(){
            // No background work is done. Each scheduled run's onSuccess acts as the one-second
            // tick that sends the request.
            override fun doInBackground(): String? = null
            override fun onSuccess(result: String?) {
                // This check at the start of a tick catches a limit reached through status 0,
                // unknown statuses or exceptions. For example, a device stuck at status 0 adds one
                // per response, and after 20 such responses the next tick fails and stops.
                if (progressFailCount>=20){
                    Timber.tag(TAG).d(StringUtils.getString(R.string.升级_设备升级失败)+":升级进度接口失败超次数")
                    listener.upgradeInfo(StringUtils.getString(R.string.升级_设备升级失败)+":升级进度接口失败超次数")
                    // The message depends on the shared DeviceUtil.deviceBean. A null bean or
                    // status also makes this test true, so that case reports ERROR_TYPE_10101 with
                    // "null" as its status.
                    if (DeviceUtil.deviceBean?.status!=0){
                        listener?.upgradeFail(StringUtils.getString(R.string.升级状态异常)+"：" +
                            StringUtils.getString(R.string.无法进入升级状态)+"（${UpgradeErrorType.ERROR_TYPE_10101}：${DeviceUtil.deviceBean?.status}）\n" +
                            StringUtils.getString(R.string.处理建议)+"：\n" +
                            "\t"+"1."+StringUtils.getString(R.string.请拔插采集器或者重新上电后再试)+";\n" +
                            "\t"+"2."+StringUtils.getString(R.string.请检查采集器版本是否为最新版本)+";\n" +
                            "\n*"+StringUtils.getString(R.string.如果问题未解决请联系厂家)+"。")
                    }else{
                        listener?.upgradeFail(StringUtils.getString(R.string.升级状态异常)+"：" +
                                StringUtils.getString(R.string.无法进入升级状态)+"（${UpgradeErrorType.ERROR_TYPE_10100}：0）\n" +
                                StringUtils.getString(R.string.处理建议)+"：\n" +
                                "\t"+"1."+StringUtils.getString(R.string.请拔插采集器或者重新上电后再试)+";\n" +
                                "\t"+"2."+StringUtils.getString(R.string.请检查采集器版本是否为最新版本)+";\n" +
                                "\n*"+StringUtils.getString(R.string.如果问题未解决请联系厂家)+"。")
                    }
                    // Stops the periodic task. The return skips sending one more request on this
                    // tick.
                    ThreadUtils.cancel(progressTask)
                    return
                }
                HttpThroughUtil.requestUpgradeInfo(object : SimpleDeviceListener {
                    override fun getDevice(bean: DeviceBean?) {
                        try {
                            if (bean != null) {
//                            获取设备的升级进度，收到更新进度 ;
                                val info = "升级状态：${DeviceUtil.deviceBean?.status};升级下载进度：${DeviceUtil.deviceBean?.downloadProgress};升级更新进度:${DeviceUtil.deviceBean?.updateProgress}"
                                Timber.tag(TAG).d(info)
//                                    收取设备的状态和获取到升级进度更新信息
                                listener.collectProgress()
                                listener.upgradeInfo(info)
                            } else {
                                // A null device is checked against the limit right here, so the
                                // 20th null answer fails at once with ERROR_TYPE_10102, without
                                // waiting for the next tick's check.
                                progressFailCount++
                                val reason =
                                    "获取升级进度接口失败：${progressFailCount}"
                                Timber.tag(TAG).d(reason)
                                listener.upgradeInfo(reason)
                                if (progressFailCount >= 20){
                                    Timber.tag(TAG).d(StringUtils.getString(R.string.升级_设备升级失败)+":升级进度接口失败超次数")
                                    listener.upgradeInfo(StringUtils.getString(R.string.升级_设备升级失败)+":升级进度接口失败超次数")
                                    listener?.upgradeFail(StringUtils.getString(R.string.升级状态异常)+"：" +
                                            StringUtils.getString(R.string.无法获取到设备升级状态)+"（${UpgradeErrorType.ERROR_TYPE_10102}）\n" +
                                            StringUtils.getString(R.string.处理建议)+"：\n" +
                                            "\t"+"1."+StringUtils.getString(R.string.请检查采集器状态设备升级任务结束后拔插采集器或者重新上电后再试)+";\n" +
                                            "\t"+"2."+StringUtils.getString(R.string.请检查采集器版本是否为最新版本)+";\n" +
                                            "\t"+"3."+StringUtils.getString(R.string.请检查设备升级包是否正确)+";\n" +
                                            "\n*"+StringUtils.getString(R.string.如果问题未解决请联系厂家)+"。")
                                    ThreadUtils.cancel(progressTask)
                                }
                                // Returns so that a null bean never reaches the status switch
                                // below.
                                return
                            }
                            when(bean.status){
                            //升级状态(0=未升级，1=下载升级包，2=更新固件，3=升级成功，4=升级失败)
                                0-> progressFailCount++
                                1,2->{
                                    // Resetting on each download or update report keeps a long
                                    // upgrade from ever hitting the failure limit.
                                    progressFailCount = 0
                                    //说明在升级过程中
                                }
                                3->{
                                    Timber.tag(TAG).d("升级成功")
                                    listener.upgradeSuccess()
                                    // Success is final, so polling stops and no further events are
                                    // sent.
                                    ThreadUtils.cancel(progressTask)
                                }
                                4->{
                                    listener.upgradeInfo(StringUtils.getString(R.string.升级_设备升级失败))
                                    listener.upgradeFail(StringUtils.getString(R.string.升级失败)+"："+StringUtils.getString(R.string.设备升级失败)+"（${UpgradeErrorType.ERROR_TYPE_10200}）\n" +
                                            StringUtils.getString(R.string.处理建议)+"：\n" +
                                            "\t"+"1."+StringUtils.getString(R.string.请检查设备升级包是否正确)+";\n" +
                                            "\t"+"2."+StringUtils.getString(R.string.请查看设备版本号是否匹配)+";\n" +
                                            "\t"+"3."+StringUtils.getString(R.string.请检查采集器版本是否为最新版本建议将采集器升级到最新版本后再升级设备)+";\n" +
                                            "\n*"+StringUtils.getString(R.string.如果问题未解决请联系厂家)+"。")
                                    // Status 4 is final as well: the fail event carries
                                    // ERROR_TYPE_10200 and polling stops.
                                    ThreadUtils.cancel(progressTask)
                                }
                                else ->{
                                    // Any status outside 0 to 4 counts against the limit, the same
                                    // as status 0.
                                    progressFailCount++
                                }
                            }
                        } catch (e: Exception) {
                            Timber.tag(TAG).e(e, "请求进度")
                            // An exception adds to the count but never stops polling by itself;
                            // the limit check at the next tick does that.
                            progressFailCount++
                            val reason =
                                "获取升级进度接口失败：${progressFailCount}"
                            Timber.tag(TAG).d(e,reason)
                            listener.upgradeInfo(reason)
                        }
                    }
                })
            }
        }
        progressTask = task
        // Repeats the tick once a second. The requests are asynchronous, so a slow answer may
        // arrive after later ticks have already fired.
        ThreadUtils.executeByCachedAtFixRate(task,1,TimeUnit.SECONDS)
    }

    private fun requestDeviceUpgradeType(upgradeType: String) {
        // Posts with no JSON body, fetching the full list of upgrade types that dealUpgradeType
        // searches.
        val zallaviaBuild = ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getAllUpgradeType())
        zallaviaBuild.setCallback(object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                // A null body sends no continueCheckUpgradeInfo event at all.
                t?.let { dealUpgradeType(it, upgradeType) }
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(WifiUtil.TAG).d(e, "wifi: $error")
                // A failed lookup still sends the resume prompt, only without a matched bean.
                listener.continueCheckUpgradeInfo(null)
            }

            override fun onStart() {}

            override fun onfinish() {}
        })

        zallaviaBuild.excuse()
    }

    private fun dealUpgradeType(result: String, upgradeType: String) {
        try {
            // Parses the body into UpgradeTypeBean objects. A malformed body throws, and the catch
            // below handles it.
            val upgradeTypes = JSON.parseArray(result, UpgradeTypeBean::class.java)
            upgradeTypes?.let {
                for (bean in it) {
//                        获取该升级包的状态，然后决定是继续升级
                    if (upgradeType == "${bean?.upgrade_type}") {
                        listener.continueCheckUpgradeInfo(bean)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when nothing matches, the parsed list is null, or parsing threw; in each of
        // these cases the prompt carries no bean.
        listener.continueCheckUpgradeInfo(null)
    }
}
