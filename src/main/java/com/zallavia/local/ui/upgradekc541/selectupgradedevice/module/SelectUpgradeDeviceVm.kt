/*
 * Requests two things over JSON POST calls: the list of devices for an upgrade type, and the
 * version details of one device. It publishes the results through LiveData. mAction carries named
 * commands that tell the observer to show or dismiss a waiting dialog. Only requestVersion drives
 * that dialog, opening it before the call and closing it in onfinish. A failed device-list request
 * is only logged and leaves upgradeDevices untouched, while an unparsable list body posts null.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradedevice.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceBean
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceVersionBean
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceVersionTotalBean
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.util.wifi.WifiUtil
import timber.log.Timber

class SelectUpgradeDeviceVm : BaseVM() {
    /**
     * The observer acts on the command string carried by each SelectModeAction, such as
     * "showWaitingDialog".
     */
    val mAction: BaseLiveData<SelectModeAction> = BaseLiveData()
    val upgradeDevices: BaseLiveData<List<UpgradeDeviceBean?>> = BaseLiveData()

    private fun dismissDialog() {
        val post: SelectModeAction = SelectModeAction("dismissWaitingDialog")
        mAction.value = post
    }

    private fun showDialog() {
        val post: SelectModeAction = SelectModeAction("showWaitingDialog")
        mAction.value = post
    }

    /**
     * Sends {"upgrade_type": upgradeType} and receives the body as a raw string, which
     * dealUpgradeType parses. No waiting dialog is shown for this call.
     */
    fun requestUpgradeDeviceList(upgradeType: Int) {
        val json = JSONObject()
        json.put("upgrade_type", upgradeType)
        val jsonStr = json.toJSONString()
        ZallaviaHttp.ZallaviaBuild<String?>().setMode(ZallaviaHttpMode.POST).setUrl(API.getUpgradeDevList()).setJson(jsonStr)
            .setCallback(object : SimpleCallback<String?> {
                override fun onfinish() {

                }

                override fun onSuccess(result: String?) {
                    // A null body is dropped, so observers get no new value in that case.
                    result?.let { dealUpgradeType(it) }
                }

                override fun onFail(error: String?, e: Exception?) {
                    // Failure is only logged, so upgradeDevices keeps whatever value it had
                    // before.
                    Timber.tag(WifiUtil.TAG).d(e, "wifi: " + error)
                }

                override fun onStart() {
                }
            })
            .excuse()

    }

    /**
     * Expects a JSON array of UpgradeDeviceBean. Any parse exception posts null, so observers must
     * cope with a null list.
     */
    private fun dealUpgradeType(result: String) {
        try {
            val list = JSON.parseArray(result, UpgradeDeviceBean::class.java)
            upgradeDevices.value = list
        } catch (e: Exception) {
            e.printStackTrace()
            upgradeDevices.value = null
        }
    }


    val deviceVersions: BaseLiveData<List<UpgradeDeviceVersionBean?>?> =
        BaseLiveData()

    /**
     * The bean's id fields pass through NumberUtil.parseInt before being sent. pro_id is taken
     * from protocol_id.
     */
    fun requestVersion(
        upgradeDeviceBean: UpgradeDeviceBean,
        upgradeType: UpgradeTypeBean,
    ) {
        // This call is paired with dismissDialog in onfinish below.
        showDialog()
        val json = JSONObject()
        json.put("dev_id", NumberUtil.parseInt(upgradeDeviceBean.dev_id))
        json.put("dev_index", NumberUtil.parseInt(upgradeDeviceBean.dev_index))
        json.put("upgrade_type", upgradeType.upgrade_type)
        json.put("pro_id", NumberUtil.parseInt(upgradeDeviceBean.protocol_id))
        val jsonStr = json.toJSONString()
        ZallaviaHttp.ZallaviaBuild<UpgradeDeviceVersionTotalBean?>().setMode(ZallaviaHttpMode.POST).setUrl(API.getDevSubVersionInfo()).setJson(jsonStr)
            .setCallback(object : SimpleCallback<UpgradeDeviceVersionTotalBean?> {
                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(totalBean: UpgradeDeviceVersionTotalBean?) {
                    // A null response or a null list is posted as null.
                    deviceVersions.value = totalBean?.list
                }

                override fun onFail(error: String?, e: Exception?) {
                    // Only a toast is shown, so deviceVersions keeps its previous value.
                    ToastUtils.show(R.string.网络提示_请稍后重试)
                }

                override fun onStart() {
                }

            })
            .excuse()
    }
}
