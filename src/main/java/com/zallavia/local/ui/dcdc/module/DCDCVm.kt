/*
 * Drives the DCDC battery screen by posting commands on the EventBus and turning the replies into
 * LiveData. setDcdcNumber posts the battery count, and dealLocalInfo routes replies by their type
 * string. A successful count reply shows the save option and posts a request for all serials, and
 * the reply to that request fills listDatas. saveConfig opens a waiting dialog that the save reply
 * closes, while mAction carries dialog and empty-state requests to the observer.
 */
package com.zallavia.local.ui.dcdc.module

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.dcdc.action.DCDCAction
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.bean.DCDCNumberBean
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

class DCDCVm : BaseVM(){

    /**
     * Each helper below assigns a fresh DCDCAction whose name string selects the dialog or
     * empty-state request; the dismiss action carries no message.
     */
    val mAction = BaseLiveData<DCDCAction>()
    val setNumberBattery = BaseLiveData<Int>()
    val showSave = BaseLiveData<Boolean>()
    val listDatas = BaseLiveData<MutableList<DCDCAddressBean>>()

    private fun dismissDialog() {
        mAction.value = DCDCAction("dismissWaitingDialog").apply {
        }
    }

    private fun showDialog(message: String?) {
        mAction.value = DCDCAction("showWaitingDialog").apply {
            this.message = message
        }
    }

    private fun showEmpty(message: String?) {
        mAction.value = DCDCAction("showEmpty").apply {
            this.message = message
        }
    }

    fun initData() {
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("stop_queue")))
    }

    fun setDcdcNumber(number: Int) {
        // Clears any shown message before the count is sent, and keeps the requested number in
        // setNumberBattery for the view.
        showEmpty(null)
        setNumberBattery.value = number
        // The outer event carries the device model and wraps the command; the inner type string is
        // the same key dealLocalInfo matches when the reply comes back.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("dcdc_battery_number", data = number)))
    }

    fun dealLocalInfo(event: LocalEventBean) {
        event.keyEvent?.forEach {
            when (it.type) {
                "dcdc_battery_number" -> {
                    // A failed reply whose errorTip is empty shows nothing and leaves the current
                    // state in place.
                    if (it.data is DCDCNumberBean) {
                        it.data.let { bean ->
                            if (bean.success) {
                                showSave.value = true
                                requestBatteryAll()
                            } else if (!TextUtils.isEmpty(bean.errorTip)) {
                                showDialog(bean.errorTip)
                            }
                        }
                    }
                }
                "dcdc_battery_info" -> {
                    if (it.data is MutableList<*>) {
                        // Only the list itself is type-checked; because of erasure, the elements
                        // are taken as DCDCAddressBean without a check.
                        listDatas.value = it.data as MutableList<DCDCAddressBean>
                    }
                }
                "dcdc_battery_save_info" -> {
                    // The reply's content is not inspected here; any save reply just closes the
                    // waiting dialog that saveConfig opened.
                    dismissDialog()
                }
            }
        }
    }

    private fun requestBatteryAll() {
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("dcdc_battery_info")))
    }

    fun saveConfig(data: MutableList<DCDCAddressBean>) {
        showDialog(StringUtils.getString(R.string.配置下发中))
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("dcdc_battery_save_info", data = data)))
    }

    /**
     * Accepts at most 20 characters, each a letter or digit by Unicode rules; null gives false and
     * an empty string gives true. Example: "AB12" passes, "AB-1" fails at '-', and a 21-character
     * value fails before the loop runs.
     */
    fun isLetterDigit(str: String?): Boolean {
        if(str==null){
            return false
        }
        if(str.length>20){
            return false
        }
        val length = str.length
        for (i in 0 until length) {
            if (!str[i].isLetterOrDigit()) {
                return false
            }
        }
        return true
    }
}
