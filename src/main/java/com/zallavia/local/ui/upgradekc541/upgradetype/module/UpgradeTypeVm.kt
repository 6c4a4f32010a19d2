/*
 * Loads the list of upgrade types for the upgrade screen and publishes it through LiveData, and
 * tells the UI through mAction events when to show or hide a waiting dialog, a toast or a protocol
 * tip. requestUpgradeList is the entry point. For a European storage device with no cached
 * permission password point, it first fetches that point through
 * SilencePermissionPasswordPointTask and caches it in ParallelBoxUtil, and only then posts the
 * upgrade type request. The HTTP response is parsed in dealUpgradeType, which may relabel known
 * types before setting upgradeTypes.
 */
package com.zallavia.local.ui.upgradekc541.upgradetype.module

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.DeviceUpgradeType
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.PermissionPasswordPointListener
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.SilencePermissionPasswordPointTask
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.ParallelBoxUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointErrorCode
import timber.log.Timber

class UpgradeTypeVm : BaseVM() {

    /**
     * UI command channel; the action strings sent here are showWaitingDialog,
     * dismissWaitingDialog, showToast and showProtocolTipDialog, and the observer must match these
     * names.
     */
    val mAction = BaseLiveData<SelectModeAction>()
    val upgradeTypes = BaseLiveData<List<UpgradeTypeBean>>()
    /**
     * Created on first need and then kept, so later password point fetches reuse the same task
     * object.
     */
    var passwordPointTask: SilencePermissionPasswordPointTask? = null

    private fun dismissDialog() {
        mAction.setValue(SelectModeAction("dismissWaitingDialog"))
    }

    private fun showDialog() {
        mAction.setValue(
            SelectModeAction("showWaitingDialog")
        )
    }

    private fun showToast(message: String? = null) {
        mAction.setValue(
            SelectModeAction("showToast", message)
        )
    }

    private fun showProtocolTipDialog(message: Int? = null) {
        mAction.setValue(SelectModeAction("showProtocolTipDialog", message))
    }

    /**
     * 欧洲储能设备在未获取到权限密码点位时，先获取该点位，再获取升级类型列表
     */
    fun requestUpgradeList() {
        // The dialog opened here is closed by the password listener's fail, cancel and parse-fail
        // callbacks, or by onfinish of the list request.
        showDialog()
        // Once a point has been cached, later calls skip the fetch and go straight to the list
        // request.
        if (DeviceUtil.isEuropeanStorageDevice() && ParallelBoxUtil.passwordPoints == null) {
            requestParallelBoxPermissionPasswordPoint()
        } else {
            requestUpgradeTypeList()
        }
    }

    private fun requestParallelBoxPermissionPasswordPoint() {
        if (passwordPointTask == null)
            passwordPointTask = SilencePermissionPasswordPointTask()
        passwordPointTask?.getPermissionPasswordPoint(object : PermissionPasswordPointListener {
            override fun onSuccess(point: PointBean, deviceBean: LocalDeviceBean.LocalDeviceItem) {
                // Caching both values here lets the check in requestUpgradeList pass on later
                // calls; the list request then continues while the waiting dialog stays open.
                ParallelBoxUtil.deviceBean = deviceBean
                ParallelBoxUtil.passwordPoints = point
                requestUpgradeTypeList()
            }

            override fun onFail(message: String?) {
                dismissDialog()
                showToast(message)
            }

            override fun onCancle() {
                dismissDialog()
            }

            override fun onAnalysisProtocolFail(message: String?) {
                dismissDialog()
                // A protocol parse failure is shown as a missing privilege password tip, and the
                // message passed in is not shown.
                showProtocolTipDialog(PointErrorCode.TYPE_NO_PRIVILEGE_PASSWORD)
            }
        })
    }

    /**
     * 获取升级类型列表
     */
    private fun requestUpgradeTypeList() {
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(API.getAllUpgradeType())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                // Hiding the dialog here covers both success and failure, so neither of those
                // branches dismisses it itself.
                override fun onfinish() {
                    dismissDialog()
                }

                // A null body is ignored and leaves upgradeTypes unchanged.
                override fun onSuccess(t: String?) {
                    if (t != null) {
                        dealUpgradeType(t)
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag("DATA").d(e, "获取请求设备列表 失败: $error")
                    showToast(StringUtils.getString(R.string.获取升级类型失败))
                }
            }).excuse()
    }

    private fun dealUpgradeType(result: String) {
        try {
            // Any exception from parsing or relabeling lands in the catch below, which replaces
            // the list and shows the empty-type toast.
            val upgradeTypes: MutableList<UpgradeTypeBean> = JSON.parseArray(result, UpgradeTypeBean::class.java)
            for (upgradeType in upgradeTypes) {
                // When isKC541DevicePure is true, relabeling is skipped and the parsed
                // descriptions are kept. Otherwise an item whose upgrade_type equals
                // UPGRADE_TYPE_INVERTER gets the translation of the 逆变器 key, and types outside the
                // three cases keep their own description.
                if (!DeviceUtil.isKC541DevicePure()) {
                    when (upgradeType.upgrade_type) {
                        DeviceUpgradeType.UPGRADE_TYPE_SYSTEM -> upgradeType.description = TranslationUtil.getTranslationkey("数据采集器")
                        DeviceUpgradeType.UPGRADE_TYPE_INVERTER -> upgradeType.description = TranslationUtil.getTranslationkey("逆变器")
                        DeviceUpgradeType.UPGRADE_TYPE_COLLECT -> upgradeType.description = TranslationUtil.getTranslationkey("并机控制卡")
                    }
                }
            }
            this.upgradeTypes.value = upgradeTypes
        } catch (e: Exception) {
            e.printStackTrace()
            // Publishing null replaces any earlier list value.
            this.upgradeTypes.value = null
            showToast(StringUtils.getString(R.string.升级类型为空))
        }
    }

}
