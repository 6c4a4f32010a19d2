/*
 * Checks the server for newer protocol packages and a translation package, then fetches what
 * changed and records each result. updateAllProtocol starts a run: it resets the shared state,
 * checks the network and asks CheckProtocolTask for results. Items that differ from the records
 * stored in MMKV are collected in localProtocols. The translation package is updated first through
 * TranslationUtil, then dealLocalProtocol walks the list, downloading each zip, unzipping it and
 * storing its record. Three status fields and the startUpdate flag describe the current run, and
 * UpdateProtocolListenerImpl both moves those states and passes each event on to every registered
 * listener.
 */
package com.zallavia.local.util.protocol

import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ZipUtils
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.ui.selectmode.bean.LocalProtocolType
import com.zallavia.local.util.internation.TranslationListener
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.listener.CheckHasNewVersionProtocolListener
import com.zallavia.local.util.protocol.listener.UpdateProtocolListener
import com.zallavia.main.util.AESUtils
import com.tencent.mmkv.MMKV
import timber.log.Timber

object ProtocolDownloadUtil {

    private val KEY_HAS_NEW_VERSION = "has_new_version";

    /**
     * 存储是否有新版本数据: 即：服务器有新版本，本地未操作
     */
    fun hasNewVersion(): Boolean {
        // With auto update on, this returns false whatever flag is stored, so callers are never
        // told about a pending version.
        if (isAutoUpdate()) {
            return false
        }
        // Defaults to false when nothing was ever saved.
        return MMKV.defaultMMKV().getBoolean(KEY_HAS_NEW_VERSION, false)
    }

    /**
     * The flag is written by each check result, and read back by hasNewVersion() and by
     * updateLocotolTaskSuccess when it decides whether to reset the states.
     */
    fun saveHasNewVersion(newVersion: Boolean) {
        MMKV.defaultMMKV().putBoolean(KEY_HAS_NEW_VERSION, newVersion).commit()
    }

    private val KEY_UPDATE_TIME = "update_time";

    /**
     * 最后检查时间
     */
    fun getUpdateTime(): Long {
        // Returns -1 when no check time was ever saved or it was cleared with null.
        return MMKV.defaultMMKV().getLong(KEY_UPDATE_TIME, -1)
    }

    /**
     * 最后检查时间
     */
    fun saveUpdateTime(time: Long?) {
        // Passing null removes the key, so getUpdateTime() falls back to -1 again.
        if (time != null) {
            MMKV.defaultMMKV().putLong(KEY_UPDATE_TIME, time).commit()
        } else {
            MMKV.defaultMMKV().remove(KEY_UPDATE_TIME).commit()
        }
    }

    private val KEY_LAST_DOWNLOAD_TIME = "last_download_time";

    /**
     * 最后下载时间
     */
    fun getLastDownloadTime(): Long {
        // Returns -1 when no download time was saved or it was cleared with null.
        return MMKV.defaultMMKV().getLong(KEY_LAST_DOWNLOAD_TIME, -1)
    }

    /**
     * 最后下载时间
     */
    fun saveLastDownloadTime(time: Long?) {
        if (time != null) {
            MMKV.defaultMMKV().putLong(KEY_LAST_DOWNLOAD_TIME, time).commit()
        } else {
            MMKV.defaultMMKV().remove(KEY_LAST_DOWNLOAD_TIME).commit()
        }
    }

    private val KEY_AUTO_UPDATE = "auto_update";
    //自动更新开启时，hasNewVersion() 不再提示新版本
    fun isAutoUpdate(): Boolean {
        // Kept in SPUtils rather than MMKV and defaults to true, so a new install counts as auto
        // update on until saveAutoUpdate(false) is called.
        val boolean = SPUtils.getInstance().getBoolean(KEY_AUTO_UPDATE, true)
        Timber.tag("Test").d("获取：自动更新，" + boolean)
        return boolean;
    }

    fun saveAutoUpdate(isOpen: Boolean) {
        Timber.tag("Test").d("设置：自动更新，" + isOpen)

        SPUtils.getInstance().put(KEY_AUTO_UPDATE, isOpen)
    }


    val checkNeedUpdate = false


    /**
     * 最后一次任务是否在执行中：true 存在更新任务正在执行中
     */
    var startUpdate = false;

    /**
     * 是否逐次Toast更新结果
     */
    var showToast = false;

    /**
     * Percentage from 0 to 100, recalculated only by updateProtocolProgress, which runs when a
     * task ends.
     */
    private var updateProgress = 0;

    /**
     * Items that need updating in the current run, in download order, the translation item
     * included. Cleared by initLocalInfo, so it lives only as long as one run.
     */
    private val localProtocols = arrayListOf<LocalProtocol>()
    /**
     * Moves through CHECK_ING, then CHECK_FAIL, NO_NEED_UPDATE, UPDATING, UPDATE_SUCCESS or
     * UPDATE_FAIL, and is reset to NONE at the start of each run.
     */
    var checkState = LocalProtocolStatus.NONE
    /**
     * Translation status for the current run; the 4-minute release below looks at it to tell
     * whether a check result ever arrived.
     */
    var hasNewInternationa = LocalProtocolStatus.NONE
        private set
    /**
     * Combined status for the run; the translation callback can also raise it to NEED_UPDATE, not
     * only the protocol list.
     */
    var hasNewProtocol = LocalProtocolStatus.NONE
        private set

    /**
     * External listeners; every event reaches them through updateProtocolListener, which loops
     * over this list.
     */
    private val otherListener = mutableListOf<UpdateProtocolListener>();
    /**
     * Single dispatcher used by all flow code, so state changes and fan-out happen in one place.
     */
    private val updateProtocolListener = UpdateProtocolListenerImpl();


    /**
     * The lock covers only listener registration and the reset. The network check and everything
     * after it run later in callbacks, outside the lock, so the startUpdate check inside the
     * callback does the real guarding.
     */
    @Synchronized
    fun updateAllProtocol(focusUpdate: Boolean = false, listener: UpdateProtocolListener? = null) {
        val util = ProtocolDownloadUtil
        if (listener != null) {
            util.addProtocolListener(listener)
        }
        // State is reset only when no run is active. A second call during a run just adds its
        // listener and leaves the in-flight list alone, but its focusUpdate does not change
        // showToast.
        if (!util.startUpdate) {
            util.initLocalInfo(focusUpdate);
        }
        NetworkUtils.isAvailableAsync() {
            Timber.tag("Test").d("是否有网络：" + it)
            if (it) {
                // Checked again here because the network answer arrives asynchronously, and
                // another run may have started in between.
                if (startUpdate) {
                    Timber.tag("Test").d("已有更新任务正在进行中：")
                    return@isAvailableAsync
                }
                startUpdate = true;
                // Safety release: if 4 minutes pass and the translation result never came,
                // hasNewInternationa is still NONE and the flag is freed so a later call can start
                // again.
                ThreadUtils.runOnUiThreadDelayed({
                    if (hasNewInternationa == LocalProtocolStatus.NONE) {
                        util.startUpdate = false
                    }
                }, 4 * 60 * 1000L)
                CheckProtocolTask().checkProtocolUpdate(object : CheckHasNewVersionProtocolListener {

                    override fun onHttpStart() {
                        // The check starts only after startUpdate is set, so listeners see
                        // checkUpdateBefore once per real run.
                        util.checkState = LocalProtocolStatus.CHECK_ING
                        util.updateProtocolListener.checkUpdateBefore(focusUpdate);
                    }

                    override fun onHttpFinish() {
                        // Any state other than CHECK_ING means a result or error callback has
                        // already moved the check on.
                        if (util.checkState == LocalProtocolStatus.CHECK_ING) {
                            util.checkState = LocalProtocolStatus.CHECK_FAIL
                        }
                    }

                    override fun hasNewTranslationProtocol(translationInfo: TranslationUtil.TranslationInfo?) {
                        // A null info or a null localProtocal both count as NONE, which takes the
                        // else branch and stores "no new version".
                        util.hasNewInternationa = translationInfo?.localProtocal?.status ?: LocalProtocolStatus.NONE
                        if (util.hasNewInternationa == LocalProtocolStatus.NEED_UPDATE) {
                            // The item is added only when it exists, so a NEED_UPDATE status
                            // without an item saves nothing and adds nothing.
                            if (translationInfo?.localProtocal != null) {
                                util.hasNewProtocol = LocalProtocolStatus.NEED_UPDATE
                                util.localProtocols.add(translationInfo.localProtocal)
                                util.saveHasNewVersion(true);
                            }
                        } else {
                            util.saveHasNewVersion(false);
                        }
                        // The check time is stamped whenever a translation answer arrives, whether
                        // or not anything needs updating.
                        util.saveUpdateTime(System.currentTimeMillis());

                        // With showToast set (a forced run) and no translation update, listeners
                        // are told the check finished successfully.
                        if (util.hasNewInternationa != LocalProtocolStatus.NEED_UPDATE && util.showToast) {
                            util.updateProtocolListener.updateLocotolInfoSuccess();
                        }
                    }

                    override fun hasNewVersionProtocol(protocols: MutableList<LocalProtocol>) {
                        for (localProtocol in protocols) {
                            var oldLocalProtocol: LocalProtocol? = null;
                            // The stored record is keyed by device type and version, for example
                            // "Protocol_A1_2" for deviceType "A1" and version "2".
                            if (MMKV.defaultMMKV().containsKey(util.getDownloadFilePathKey(localProtocol))) {
                                oldLocalProtocol = MMKV.defaultMMKV().decodeParcelable<LocalProtocol>(util.getDownloadFilePathKey(localProtocol), LocalProtocol::class.java)
                            }
                            // A missing record counts as new, so a package whose record was
                            // removed, or never written after a failed download, is fetched again.
                            val newVersion = util.hasNewVersion(localProtocol, oldLocalProtocol)
                            if (newVersion) {
                                localProtocol.message = StringUtils.getString(R.string.协议更新_等待更新);
                                localProtocol.status = LocalProtocolStatus.NEED_UPDATE;
                                util.hasNewProtocol = LocalProtocolStatus.NEED_UPDATE
                                util.localProtocols.add(localProtocol)
                            }
                            // Written after each item; the final value follows hasNewProtocol,
                            // which an earlier translation result may already have set to
                            // NEED_UPDATE.
                            util.saveHasNewVersion(util.hasNewProtocol == LocalProtocolStatus.NEED_UPDATE);
                            // Fires once for every item checked while nothing is pending, so
                            // several items can give several success events.
                            if (util.hasNewProtocol != LocalProtocolStatus.NEED_UPDATE && util.showToast) {
                                util.updateProtocolListener.updateLocotolInfoSuccess();
                            }
                        }

                        // Nothing to download: the states say so and listeners hear that no update
                        // was needed. startUpdate is released after 2 minutes, unless the list has
                        // been filled again by then.
                        if (util.localProtocols.isEmpty()) {
                            //如果没有数据，返回
                            util.checkState = LocalProtocolStatus.NO_NEED_UPDATE
                            util.hasNewProtocol = LocalProtocolStatus.NO_NEED_UPDATE
                            util.updateProtocolListener.noNeedUpdateLocotolTask()
                            ThreadUtils.runOnUiThreadDelayed({
                                if (util.localProtocols.isEmpty()) {
                                    util.startUpdate = false
                                }
                            }, 2 * 60 * 1000L)
                            return;
                        }
                        // updateLocotolTaskStart moves the NEED_UPDATE states to UPDATING; the
                        // translation is handled first and the protocol files after it.
                        util.updateProtocolListener.updateLocotolTaskStart()
                        util.updateTranslation();
                    }

                    override fun onHttpError(error: Map<String, String>) {
                        // Each error path reports both the check and the task as failed; the task
                        // failure also releases startUpdate after one second.
                        util.updateProtocolListener.updateLocotolInfoFail()
                        util.updateProtocolListener.updateLocotolTaskFail(true)
                    }

                    override fun onHttpFail(msg: String, e: Exception) {
                        util.updateProtocolListener.updateLocotolInfoFail()
                        util.updateProtocolListener.updateLocotolTaskFail(true)
                    }

                    override fun onHttpMiss() {
                        util.updateProtocolListener.updateLocotolInfoFail()
                        util.updateProtocolListener.updateLocotolTaskFail(true)
                    }
                })
            } else {
                // Without a network the flag is freed at once; only a forced update reports the
                // failure, so background checks stay silent.
                util.startUpdate = false
                if (focusUpdate) {
                    util.updateProtocolListener.updateLocotolTaskFail(true)
                }
            }
        }
    }

    fun addProtocolListener(listener: UpdateProtocolListener) {
        // Duplicates are skipped by equality, and listeners stay registered until removed, since
        // this object holds them for the life of the process.
        if (!otherListener.contains(listener)) {
            otherListener.add(listener)
        }
    }

    fun removeProtocolListener(listener: UpdateProtocolListener) {
        if (otherListener.contains(listener)) {
            otherListener.remove(listener)
        }
    }

    private fun initLocalInfo(focusUpdate: Boolean) {
        // Resets all per-run state; showToast follows focusUpdate, so only forced runs report each
        // result.
        updateProgress = 0;
        checkState = LocalProtocolStatus.NONE
        hasNewInternationa = LocalProtocolStatus.NONE
        hasNewProtocol = LocalProtocolStatus.NONE
        localProtocols.clear();
        showToast = focusUpdate
    }


    private fun getTranslationProtocol(): LocalProtocol? {
        // Returns the first INTERNATIONAL item, or null when the translation did not need updating
        // and so was never added.
        for (data in localProtocols) {
            if (data.type == LocalProtocolType.INTERNATIONAL) {
                return data;
            }
        }
        return null;
    }


    private fun updateTranslation() {
        // Runs even when no translation item is in the list; TranslationUtil decides, and the ?.
        // calls below do nothing when the item is absent.
        TranslationUtil.updateTranslationInfo(object : TranslationListener {
            override fun updating() {
                getTranslationProtocol()?.status = LocalProtocolStatus.UPDATING
                getTranslationProtocol()?.message = StringUtils.getString(R.string.协议更新_下载中)
                updateProtocolListener.updatingTranslation();
            }

            override fun updateSuccess() {
                hasNewInternationa = LocalProtocolStatus.UPDATE_SUCCESS
                getTranslationProtocol()?.status = LocalProtocolStatus.UPDATE_SUCCESS
                getTranslationProtocol()?.message = StringUtils.getString(R.string.协议更新_更新成功);
                updateProtocolListener.updateTranslationSuccess();
                // True only when the translation item is the sole entry; with [translation, P1]
                // the branch falls through to the file downloads.
                if (localProtocols.size == 1 && getTranslationProtocol() != null) {
                    //只有翻译包时，直接结束更新任务
                    updateProtocolListener.updateLocotolInfoSuccess();
                    updateProtocolListener.updateLocotolTaskSuccess();
                } else {
                    updateProtocolFile()
                }
            }

            override fun updateFail() {
                getTranslationProtocol()?.status = LocalProtocolStatus.UPDATE_FAIL
                getTranslationProtocol()?.message = StringUtils.getString(R.string.协议更新_下载失败);
                updateProtocolListener.updateTranslationFail();
                // A translation failure ends the whole task with isCheckFailInfo false; the
                // protocol files are not fetched in this run.
                updateProtocolListener.updateLocotolTaskFail(false)
            }

            override fun noNeedUpdate() {
                // Treated like success: the flow goes on to the file downloads or ends the task in
                // the same way.
                hasNewInternationa = LocalProtocolStatus.NO_NEED_UPDATE
                getTranslationProtocol()?.status = LocalProtocolStatus.NO_NEED_UPDATE
                getTranslationProtocol()?.message = StringUtils.getString(R.string.已是最新版本);

                updateProtocolListener.noNeedupdateTranslation();
                if (localProtocols.size == 1 && getTranslationProtocol() != null) {
                    //只有翻译包时，直接结束更新任务
                    updateProtocolListener.updateLocotolInfoSuccess();
                    updateProtocolListener.updateLocotolTaskSuccess();
                } else {
                    updateProtocolFile()
                }
            }
        })

    }

    private fun updateProtocolFile() {
        dealLocalProtocol(0);
    }

    /**
     * Processes the list one item at a time, each step started by the previous download's
     * onfinish. For [translation, P1, P2]: index 0 is skipped, P1 downloads, onfinish calls index
     * 2, then index 3 runs the final check.
     */
    private fun dealLocalProtocol(index: Int) {
        if (index >= localProtocols.size) {
            Timber.tag("Test").d("------------------------------------")
            // Only UPDATE_FAIL items fail the task; items in any other status count as done.
            if (checkProtocolSuccess()) {
                updateProtocolListener.updateLocotolInfoSuccess();
                updateProtocolListener.updateLocotolTaskSuccess();
            } else {
                updateProtocolListener.updateLocotolInfoFail();
                updateProtocolListener.updateLocotolTaskFail(false)
            }
            return;
        }

        // An exception here is only logged, so no later item and no final callback follows from
        // this call.
        try {
            val localProtocol = localProtocols.get(index)
            if (localProtocol.type == LocalProtocolType.INTERNATIONAL) {
                dealLocalProtocol(index + 1);
                return;
            }

            Timber.tag("Test").d("------------------------------------")
            Timber.tag("Test").d("处理第" + index + ",总" + localProtocols.size)
            downloadLocalProtocol(localProtocol, index)
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "协议下载");
        }

    }

    private fun downloadLocalProtocol(localProtocol: LocalProtocol, index: Int) {
        // An item without an id is skipped and keeps its NEED_UPDATE status, which the final check
        // does not count as a failure.
        if (TextUtils.isEmpty(localProtocol.appProtocolId)) {
            Timber.tag("Test").d("appProtocolId为null: 协议内容存在风险;" + getVersion(localProtocol))
            dealLocalProtocol(index + 1);
            return;
        }
        // Wipes the old and target folders and the stored record before the download begins, so an
        // interrupted download leaves no record behind.
        val downloadFilePath = getDownloadFilePath(localProtocol)
        localProtocol.message = StringUtils.getString(R.string.协议更新_下载中)
        localProtocol.status = LocalProtocolStatus.UPDATING
        // Used only in the log lines of this download.
        val localVersion = localProtocol.deviceType + '_' + localProtocol.appVersion
        downloadLocalProtocol(localProtocol.appProtocolId!!, getDownloadFileName(localProtocol), downloadFilePath, object : DownloadCallback<String>() {
            override fun onStart() {
                Timber.tag("Kalle").d("文件下载：onStart: " + localVersion);
            }

            override fun onfinish() {
                Timber.tag("Kalle").d("文件下载：onfinish:  " + localVersion);
                // The chain moves on only here, after the success or fail handler, so a download
                // that never finishes stalls the rest of the list.
                dealLocalProtocol(index + 1);
            }

            override fun sendBroadcastFrame(result: Boolean) {
            }

            override fun onProgress(progress: String) {
                Timber.tag("Kalle").d("文件下载：onProgress:  " + progress);
            }

            override fun onSuccess(data: String?) {
                Timber.tag("Kalle").d("文件下载：onSuccess: " + data);
                // With null data the status stays UPDATING, which the final check does not count
                // as a failure.
                if (data != null) {
                    try {
                        localProtocol.saveTime = System.currentTimeMillis()
                        // The xml path inside the folder, for example
                        // ".../protocol/A1_2/A1_2.xml".
                        localProtocol.savePath = downloadFilePath + getDownloadFilePathXml(localProtocol)
                        ZipUtils.unzipFile(data, downloadFilePath);
                        // The record is stored only after unzipping succeeds, so a failed unzip
                        // leaves no record and the next check treats the package as new.
                        MMKV.defaultMMKV().encode(getDownloadFilePathKey(localProtocol), localProtocol)
                        localProtocol.message = StringUtils.getString(R.string.协议更新_更新成功)
                        localProtocol.status = LocalProtocolStatus.UPDATE_SUCCESS
                        updateProtocolListener.updateItemLocotolInfoSuccess(localProtocol)
                    } catch (e: Exception) {
                        Timber.tag("Kalle").e(e, "文件解压失败: ");
                        localProtocol.message = StringUtils.getString(R.string.协议更新_下载失败)
                        localProtocol.status = LocalProtocolStatus.UPDATE_FAIL
                        updateProtocolListener.updateItemLocotolInfoFail(localProtocol)
                    }
                }
            }

            override fun onFail(msg: String?, e: Exception?) {
                Timber.tag("Test").d(e, "文件下载：onFail:  " + msg);
                localProtocol.message = StringUtils.getString(R.string.协议更新_下载失败)
                localProtocol.status = LocalProtocolStatus.UPDATE_FAIL
                updateProtocolListener.updateItemLocotolInfoFail(localProtocol)
            }
        })
    }

    private fun downloadLocalProtocol(appProtocolId: String, downloadFileName: String, downloadFilePath: String, callback: DownloadCallback<String>) {
        // Ensures the target folder exists before the download writes into it.
        FileUtils.createOrExistsDir(downloadFilePath);
        val requestJSONObject = HashMap<String, Any?>();
        requestJSONObject["appProtocolTemplateId"] = appProtocolId;
        // The sign is computed over a map that holds only the template id; the version and
        // clientType params are sent but are not part of it.
        val sign = AESUtils.encryptSign(requestJSONObject);
        ZallaviaHttp.ZallaviaBuild<String>()
                .setMode(ZallaviaHttpMode.DOWNLOAD_FILE)
                .setUrl(API.listAppProtocolFile())
                .addParam("appProtocolTemplateId", appProtocolId)
                .addParam("version", AppConfig.getVersionName())
                .addParam("clientType", "Android")
                .addHeadParam("sign", sign)
                .setDownloadPath(downloadFilePath)
                .setFileName(downloadFileName)
                .setCallback(callback)
                .excuse()
    }

    public fun getDownloadFilePathKey(localProtocol: LocalProtocol): String {
        // Builds the MMKV key used both to look up old records and to store new ones.
        return getDownloadFilePathKey(localProtocol.deviceType, localProtocol.version);
    }

    public fun getDownloadFilePathKey(deviceType: String?, version: String?): String {
        return getDownloadFilePathHead() + deviceType + '_' + version
    }

    public fun getDownloadFilePathHead(): String {
        return "Protocol_";
    }

    private fun getVersion(localProtocol: LocalProtocol?): String {
        // Null and empty appVersion both map to "", so they compare equal.
        return if (TextUtils.isEmpty(localProtocol?.appVersion)) {
            "";
        } else {
            localProtocol?.appVersion ?: "";
        }
    }

    private fun getDownloadFilePathXml(localProtocol: LocalProtocol): String {
        // For deviceType "A1" and version "2" this gives "A1_2.xml".
        return localProtocol.deviceType + '_' + localProtocol.version + ".xml";
    }

    private fun getDownloadFileName(localProtocol: LocalProtocol): String {
        // For deviceType "A1" and version "2" this gives "A1_2.zip", the name the download is
        // saved under.
        return localProtocol.deviceType + '_' + localProtocol.version + ".zip";
    }


    /**
     * 判断云端是否有更新
     */
    public fun hasNewVersion(localProtocol: LocalProtocol, oldLocalProtocol: LocalProtocol?): Boolean {
        // No stored record means new. Otherwise it is new unless both appVersion (after
        // getVersion) and cdaVersion match; appVersion null against "" with equal cdaVersion gives
        // false.
        if (oldLocalProtocol == null) {
            return true;
        }
        val version = getVersion(localProtocol)
        return if (getVersion(oldLocalProtocol) == version && localProtocol.cdaVersion == oldLocalProtocol.cdaVersion) {
            false
        } else {
            true
        }
    }


    private fun getDownloadFilePath(localProtocol: LocalProtocol): String {
        //删除旧版本的文件
        var oldDownloadFilePath = PathUtils.getInternalAppFilesPath() + "/protocol/" + localProtocol.deviceType + '_' + localProtocol.version;
        // With an empty appVersion the old path is the same folder as the new one, just without
        // the trailing slash.
        if (localProtocol.appVersion != null && localProtocol.appVersion!!.isNotEmpty()) {
            oldDownloadFilePath = oldDownloadFilePath + "_" + localProtocol.appVersion + "/";
        }
        if (FileUtils.isFileExists(oldDownloadFilePath)) {
            FileUtils.deleteFilesInDir(oldDownloadFilePath);
        }


        // Target folder, for example ".../protocol/A1_2/", cleared and recreated so the unzip
        // starts from an empty folder.
        val downloadFilePath = PathUtils.getInternalAppFilesPath() + "/protocol/" + localProtocol.deviceType + '_' + localProtocol.version + "/";

        if (FileUtils.isFileExists(downloadFilePath)) {
            FileUtils.deleteFilesInDir(downloadFilePath);
        }
        FileUtils.createOrExistsDir(downloadFilePath);

        val downloadFilePathKey = getDownloadFilePathKey(localProtocol);
        // The old record is removed here, before the download succeeds; only onSuccess writes a
        // new one.
        if (MMKV.defaultMMKV().containsKey(downloadFilePathKey)) {
            MMKV.defaultMMKV().remove(downloadFilePathKey);
        }

        return downloadFilePath;
    }

    private fun updateProtocolProgress() {
        if (localProtocols.isEmpty()) {
            updateProgress = 0;
            return;
        }
        val finishedProtocols = localProtocols
                .filter { it.status == LocalProtocolStatus.UPDATE_SUCCESS || it.status == LocalProtocolStatus.NO_NEED_UPDATE }
        // Counts UPDATE_SUCCESS and NO_NEED_UPDATE items; 1 of 3 gives 33 after truncation, 3 of 4
        // gives 75.
        updateProgress = (finishedProtocols.size * 100.0 / localProtocols.size).toInt()
        Timber.tag("Test").d("协议更新：更新进度，${updateProgress}%")
    }

    private fun checkProtocolSuccess(): Boolean {
        // One failed item is enough to fail the whole run.
        for (localProtocol in localProtocols) {
            if (localProtocol.status == LocalProtocolStatus.UPDATE_FAIL) {
                return false;
            }
        }
        return true;
    }


    /**
     * 获取协议下载进度
     */
    fun getProgress(): Int {
        // Stays at the last computed value until the next task ends; initLocalInfo sets it back to
        // 0.
        return updateProgress
    }

    fun getCurrentDownloadIndex(): Int {
        // Counts finished items with the same rule as updateProgress, but live rather than only at
        // task end.
        return localProtocols
                .filter { it.status == LocalProtocolStatus.UPDATE_SUCCESS || it.status == LocalProtocolStatus.NO_NEED_UPDATE }
                .count()
    }

    fun getProtocolSize(): Int {
        return localProtocols.size
    }


    /**
     * Besides forwarding events, the task start, success and fail handlers also move the shared
     * status fields, so the flow code updates state only by calling them.
     */
    private class UpdateProtocolListenerImpl : UpdateProtocolListener {
        override fun updateLocotolInfoSuccess() {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateLocotolInfoSuccess();
            }
        }

        override fun updateLocotolInfoFail() {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateLocotolInfoFail();
            }
        }

        override fun updatingTranslation() {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updatingTranslation();
            }
        }

        override fun updateTranslationSuccess() {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateTranslationSuccess();
            }
        }

        override fun updateTranslationFail() {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateTranslationFail();
            }
        }

        override fun noNeedupdateTranslation() {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.noNeedupdateTranslation();
            }
        }

        override fun updateLocotolTaskStart() {
            val util = ProtocolDownloadUtil
            // Only NEED_UPDATE states are moved to UPDATING; a NONE translation state is left as
            // it is.
            util.checkState = LocalProtocolStatus.UPDATING
            if (util.hasNewInternationa == LocalProtocolStatus.NEED_UPDATE) {
                util.hasNewInternationa = LocalProtocolStatus.UPDATING
            }
            if (util.hasNewProtocol == LocalProtocolStatus.NEED_UPDATE) {
                util.hasNewProtocol = LocalProtocolStatus.UPDATING
            }
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateLocotolTaskStart();
            }

        }

        override fun updateLocotolTaskSuccess() {
            val util = ProtocolDownloadUtil
            util.checkState = LocalProtocolStatus.UPDATE_SUCCESS
            if (util.hasNewProtocol == LocalProtocolStatus.UPDATING) {
                util.hasNewProtocol = LocalProtocolStatus.UPDATE_SUCCESS
            }
            updateProtocolProgress();
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateLocotolTaskSuccess();
            }
            // When nothing is pending any more, the states go back to NONE so the UI shows no
            // leftover result. With auto update on, hasNewVersion() is always false here.
            if (!TranslationUtil.needUpdateTranslation() && !hasNewVersion()) {
                util.checkState = LocalProtocolStatus.NONE
                util.hasNewInternationa = LocalProtocolStatus.NONE
                util.hasNewProtocol = LocalProtocolStatus.NONE
            }
            // startUpdate is freed one second after the listeners have been told, not at once.
            ThreadUtils.runOnUiThreadDelayed({
                util.startUpdate = false
            }, 1 * 1000L)
        }

        override fun updateLocotolTaskFail(isCheckFailInfo: Boolean) {
            val util = ProtocolDownloadUtil
            // Maps the in-progress states to their failure states; states already finished are
            // left unchanged.
            if (util.checkState == LocalProtocolStatus.CHECK_ING) {
                util.checkState = LocalProtocolStatus.CHECK_FAIL
            }
            if (util.checkState == LocalProtocolStatus.UPDATING) {
                util.checkState = LocalProtocolStatus.UPDATE_FAIL
            }
            if (util.hasNewInternationa == LocalProtocolStatus.UPDATING) {
                util.hasNewInternationa = LocalProtocolStatus.UPDATE_FAIL
            }

            if (util.hasNewProtocol == LocalProtocolStatus.UPDATING) {
                util.hasNewProtocol = LocalProtocolStatus.UPDATE_FAIL
            }
            util.updateProtocolProgress();

            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateLocotolTaskFail(isCheckFailInfo);
            }
            ThreadUtils.runOnUiThreadDelayed({
                util.startUpdate = false
            }, 1 * 1000L)
        }

        override fun noNeedUpdateLocotolTask() {
            // Only forwards the event; the caller has already set the states to NO_NEED_UPDATE.
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.noNeedUpdateLocotolTask();
            }
        }

        override fun checkUpdateBefore(focusUpdate: Boolean) {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.checkUpdateBefore(focusUpdate);
            }
        }

        override fun updateItemLocotolInfoSuccess(localProtocol: LocalProtocol) {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateItemLocotolInfoSuccess(localProtocol);
            }
        }

        override fun updateItemLocotolInfoFail(localProtocol: LocalProtocol) {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateItemLocotolInfoFail(localProtocol);
            }

        }

        override fun updateItemLocotolInfoIng(localProtocol: LocalProtocol) {
            for (updateProtocolListener in otherListener) {
                updateProtocolListener.updateItemLocotolInfoIng(localProtocol);
            }

        }

    }

}
