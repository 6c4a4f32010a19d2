/*
 * Holds the LiveData of the protocol manager screen. refreshLocalProtocolData gathers saved
 * protocols from MMKV, falls back to file names in the agreement asset folder, sorts them and
 * marks group heads before publishing the result to protocols. refreshDownloadProgress mirrors the
 * ProtocolDownloadUtil update flag into startDownload.
 */
package com.zallavia.local.ui.protocolmanager.module

import android.app.Activity
import android.content.res.AssetManager

import com.blankj.utilcode.util.ActivityUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.tencent.mmkv.MMKV

import timber.log.Timber

/**
 * desc:协议管理
 */
class ProtocolManagerVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val protocols = BaseLiveData<List<LocalProtocol>>()
    val localProtocols = BaseLiveData<List<LocalProtocol>>()
    val localProtocol = BaseLiveData<LocalProtocol>()
    val startDownload = BaseLiveData<Boolean>()
    val showProtocolDialog = BaseLiveData<Boolean>()

    fun refreshAgreement() {
    }


    fun refreshLocalProtocolData(assets: AssetManager?) {
        val mmKv = MMKV.defaultMMKV()

        val list = ArrayList<LocalProtocol>()
        // Only keys starting with the download path head are decoded; entries that decode to null
        // are skipped, and describe is recomputed from deviceType.
        mmKv.allKeys()?.forEach {
            if (it.startsWith(ProtocolDownloadUtil.getDownloadFilePathHead())) {
                val local = mmKv.decodeParcelable(it, LocalProtocol::class.java)
                if (local != null) {
                    local.describe = ProtocolUtil.getDeviceTypeName(local.deviceType)
                    list.add(local)
                }
            }
        }
        // Assets are read only when MMKV gave nothing: a file name such as "A_1.0" becomes
        // deviceType "A" and version "1.0", names without exactly one underscore are ignored, and
        // any exception is logged and ends the scan.
        if (list.isEmpty() && assets != null) {
            try {
                //试图从本地资源获取
                val str = assets.list(ASSET_AGREEMENT_PATH)
                str?.forEach { name ->
                    name.substring(0).split("_") .let { l ->
                        if (l.size == 2) {
                            val p = LocalProtocol()
                            p.deviceType = l[0]
                            p.version = l[1]
                            p.describe = ProtocolUtil.getDeviceTypeName(p.deviceType)
                            list.add(p)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag("Protocol").d(e, "协议：")
            }
        }
        // With nothing found, protocols keeps its previous value.
        if (list.isEmpty()) {
            return
        }
        val l = list.sortedWith(compareBy({ it.describe }, { it.version })).toMutableList()
        var lastType = ""
        // isTop is set where deviceType differs from the previous entry in sorted order, so a type
        // that the sort splits apart gets more than one header.
        l.forEachIndexed { _, protocol ->
            protocol.isTop = lastType != protocol.deviceType
            lastType = protocol.deviceType
        }
        protocols.value = l
    }

    private fun refreshProtocolData(activity: Activity) {
        // Stops at the first failed entry; the dialog flag is raised only when the given activity
        // is on top.
        localProtocols.value?.forEach {
            if (it.status == LocalProtocolStatus.UPDATE_FAIL) {
                if (ActivityUtils.getTopActivity() == activity) {
                    showProtocolDialog.value = true
                }
                return
            }
        }
    }

    fun refreshDownloadProgress() {
        startDownload.value = ProtocolDownloadUtil.startUpdate
        ProtocolDownloadUtil.startUpdate
    }

    private fun dismissDialog() {
        mAction.value = SelectModeAction("stopWaiting")
    }


    private fun showDialog(message: String? = null) {
        val action = SelectModeAction("startWaiting", message)
        mAction.value = action
    }


    fun dealWifiInfo(event: LocalEventBean, activity: Activity) {

    }


    /**
     * As a property initializer it is set during construction, so it is ready before any method
     * reads it.
     */
    val ASSET_AGREEMENT_PATH = "agreement"
    fun downloadLocalProtocol(item: LocalProtocol) {

    }
}
