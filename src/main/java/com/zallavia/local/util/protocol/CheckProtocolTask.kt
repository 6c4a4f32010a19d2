/*
 * Checks with the server whether translation entries or app protocols need updating, and reports
 * one combined result to a CheckHasNewVersionProtocolListener. checkProtocolUpdate stores the
 * listener and starts a chain of two requests. The translation-entry request's success or failure
 * callback starts the protocol-list request, and that request's callbacks call sendHasNewVersion,
 * so the two requests run one after the other. hasNewInternationa and hasNewProtocol are the state
 * shared along the chain: each request writes its own field, and sendHasNewVersion reads both to
 * choose between onError and getHasNewVersion. Neither field is reset when a new check starts.
 */
package com.zallavia.local.util.protocol

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.ui.selectmode.bean.LocalProtocolType
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.listener.CheckHasNewVersionProtocolListener
import com.tencent.mmkv.MMKV

import timber.log.Timber

class CheckProtocolTask {

    /**
     * Replaced on every checkProtocolUpdate call. Every callback is made through a safe call, so
     * while this is null, results are dropped.
     */
    var checkHasNewVersionProtocolListener: CheckHasNewVersionProtocolListener? = null

    //翻译词条
    var hasNewInternationa = LocalProtocolStatus.NONE

    //协议
    var hasNewProtocol = LocalProtocolStatus.NONE

    /**
     * Entry point. The listener must be stored before the request starts because every later step
     * reports through the field, not through this parameter.
     */
    fun checkProtocolUpdate(checkHasNewVersionProtocolListener: CheckHasNewVersionProtocolListener) {
        this.checkHasNewVersionProtocolListener = checkHasNewVersionProtocolListener
        requestCheckInternationalizedEntry()
    }

    /**
     * 判断是否有协议和翻译词条更新
     */
    private fun requestCheckInternationalizedEntry() {
        // The listener gets onStart before any network call, and later gets either onError or
        // getHasNewVersion.
        checkHasNewVersionProtocolListener?.onStart()
        //判断是否有新的翻译词条
        var lastDownTime: Long = ProtocolDownloadUtil.getLastDownloadTime()
        // The builder is kept in temp so that lastDownloadTime can be added only when a positive
        // download time is stored. A value of 0 or less leaves the parameter out.
        val temp = ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.hasTranslationInfo())
        if (lastDownTime > 0) {
            temp.addParam("lastDownloadTime", lastDownTime)
        }
        temp.addParam("version", AppConfig.getVersionName())
            .addParam("clientType", "Android")
            .setCallback(object : SimpleCallback<String> {
                override fun onfinish() {

                }

                override fun onStart() {

                }

                // If data.hasNew is true, the status is WAIT_UPDATE. If data exists but hasNew is
                // missing or false, it is NO_NEED_UPDATE. If the body has no data object, the
                // field keeps the value it already had, which may come from an earlier check.
                override fun onSuccess(response: String?) {
                    Timber.tag(TranslationUtil.TAG).v("是否有翻译词条:$response")
                    val json = JSON.parseObject(response)
                    if (json != null && json.containsKey("data")) {
                        json.getJSONObject("data")?.let {
                            if (it.containsKey("hasNew") && json.getJSONObject("data")
                                    .getBoolean("hasNew")
                            ) {
                                hasNewInternationa = LocalProtocolStatus.WAIT_UPDATE
                            } else {
                                hasNewInternationa = LocalProtocolStatus.NO_NEED_UPDATE
                            }
                        }
                    }
                    // The protocol-list check runs whether or not the translation check found
                    // anything.
                    requestCheckProtocolList()
                }

                // NONE marks this check as failed. sendHasNewVersion turns that into an error only
                // when the protocol check also ends in NONE.
                override fun onFail(msg: String?, exception: Exception) {
                    Timber.tag(TranslationUtil.TAG)
                        .v(exception, "是否有翻译词条：异常:$msg")
                    hasNewInternationa = LocalProtocolStatus.NONE
                    requestCheckProtocolList()
                }
            }).excuse()
    }

    /**
     * Asks for the current protocol list for this app version, with 30 passed as both read and
     * connect timeout. It then compares each protocol with the copy saved in MMKV.
     */
    private fun requestCheckProtocolList() {
        ZallaviaHttp.ZallaviaBuild<ListResponse<LocalProtocol>>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.listAppProtocol())
            .addParam("version", AppConfig.getVersionName())
            .addParam("clientType", "Android")
            .setReadTimeout(30)
            .setConnectTimeout(30)
            .setCallback(object : SimpleCallback<ListResponse<LocalProtocol>> {
                override fun onfinish() {

                }

                override fun onStart() {

                }

                // Entries with an empty app protocol id are skipped. For the others, the saved
                // copy is read from the default MMKV under the download-file-path key. The entry
                // is kept when ProtocolDownloadUtil.hasNewVersion reports a newer version. A null
                // response or null data gives an empty list.
                override fun onSuccess(response: ListResponse<LocalProtocol>?) {
                    val needUpdateProtocols = ArrayList<LocalProtocol>()
                    response?.data?.forEachIndexed { index, locaProtocol ->
                        if (!TextUtils.isEmpty(locaProtocol.getAppProtocolId())) {
                            //记录描述
                            locaProtocol.setDescribe(
                                ProtocolUtil.getDeviceTypeName(locaProtocol.getDeviceType())
                            )
                            val key = ProtocolDownloadUtil.getDownloadFilePathKey(locaProtocol)
                            // protocolBeanTemp is null when nothing is stored under this key.
                            // hasNewVersion receives it unchanged.
                            val protocolBeanTemp =
                                MMKV.defaultMMKV()
                                    .decodeParcelable(key, LocalProtocol::class.java)
                            if (ProtocolDownloadUtil.hasNewVersion(
                                    locaProtocol,
                                    protocolBeanTemp
                                )
                            ) {
                                needUpdateProtocols.add(locaProtocol)
                            }
                        }
                    }
                    // For example, if the server returns three protocols and one is newer than its
                    // stored copy, the status is WAIT_UPDATE and a one-item list goes on.
                    if (needUpdateProtocols.isEmpty()) {
                        hasNewProtocol = LocalProtocolStatus.NO_NEED_UPDATE
                    } else {
                        hasNewProtocol = LocalProtocolStatus.WAIT_UPDATE
                    }
                    sendHasNewVersion(needUpdateProtocols)
                }

                override fun onFail(msg: String?, exception: Exception) {
                    Timber.tag(TranslationUtil.TAG)
                        .v(exception, "是否有新协议：异常:$msg")
                    hasNewProtocol = LocalProtocolStatus.NONE
                    // An empty list is passed so that a pending translation update can still be
                    // reported even though this request failed.
                    sendHasNewVersion(ArrayList())
                }
            }).excuse()
    }

    /**
     * The outcome depends on both statuses. If both are NONE, onError is called. If only one check
     * failed, its NONE is passed through, and the other check's result is still used. For example,
     * a translation status of NONE and a protocol status of NO_NEED_UPDATE give
     * getHasNewVersion(false, null, NONE, NO_NEED_UPDATE).
     */
    private fun sendHasNewVersion(needUpdateProtocols: ArrayList<LocalProtocol>) {
        when {
            //翻译词条与协议都检查失败
            hasNewInternationa == LocalProtocolStatus.NONE && hasNewProtocol == LocalProtocolStatus.NONE -> {
                checkHasNewVersionProtocolListener?.onError(StringUtils.getString(R.string.网络提示_请稍后重试))
            }
            else -> {
                if (hasNewInternationa == LocalProtocolStatus.WAIT_UPDATE) {
                    // A pending translation update is added as an INTERNATIONAL entry at the end
                    // of the list, after the server protocols. This makes the list non-empty even
                    // when no protocol changed.
                    val protocol = LocalProtocol()
                    protocol.setType(LocalProtocolType.INTERNATIONAL)
                    protocol.setDescribe(StringUtils.getString(R.string.协议更新_协议国际化词条))
                    protocol.setAppProtocolId("-1")
                    needUpdateProtocols.add(protocol)
                }
                // When nothing needs updating, the list argument is null, not an empty list.
                if (needUpdateProtocols.isEmpty()) {
                    checkHasNewVersionProtocolListener?.getHasNewVersion(
                        false,
                        null,
                        hasNewInternationa,
                        hasNewProtocol
                    )
                } else {
                    checkHasNewVersionProtocolListener?.getHasNewVersion(
                        true,
                        needUpdateProtocols,
                        hasNewInternationa,
                        hasNewProtocol
                    )
                }
            }
        }
    }
}
