/*
 * Backs the device-address screen. initData posts a stop_queue service event, then fetches the
 * inverter list over HTTP, and the parsed list reaches the view through listDatas. Dialog commands
 * go out through mAction. saveConfig shows a waiting dialog and posts the edited list as a
 * dcac_save_info service event, and dealLocalInfo closes the dialog when a dcdc_battery_save_info
 * key event arrives. The view has to pass incoming LocalEventBean events to dealLocalInfo, because
 * nothing else here dismisses the dialog.
 */
package com.zallavia.local.ui.deviceaddress.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.deviceaddress.action.DCACAction
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

class DCACVm : BaseVM() {

    /**
     * Carries one dialog command at a time to the view: either showWaitingDialog, with message set
     * to the title, or dismissWaitingDialog.
     */
    val mAction: BaseLiveData<DCACAction> = BaseLiveData()
    /**
     * Null means the reply had no usable inv array; otherwise it holds only entries with a
     * positive addr and a non-empty sn, in ascending addr order.
     */
    val listDatas:BaseLiveData<List<DCDCAddressBean>> = BaseLiveData()

    private fun dismissDialog() {
        val action = DCACAction("dismissWaitingDialog")
        mAction.value = action
    }

    private fun showDialog(title: String) {
        val action = DCACAction("showWaitingDialog")
        action.message = title
        mAction.value = action
    }

    /**
     * The stop request is posted before the HTTP call starts, so the polling queue is asked to
     * stop before the device list is read.
     */
    fun initData() {
        //停止轮询队列
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean(
                        "stop_queue"
                    )
                )
            )
        )

        requestDevices()
    }

    /**
     * 获取所有的设备
     */
    private fun requestDevices() {
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getInvinfo())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {

                }

                // A null body is ignored and listDatas keeps its previous value.
                override fun onSuccess(result: String?) {
                    result?.apply { dealDeviceUpdateInfo(this) }
                }

                // No failure, token or otherwise, changes listDatas or shows anything to the user
                // here.
                override fun onFail(error: String?, e: Exception) {
                    if (e is TokenException) {
                        //token失效
                    }
                }

                override fun onfinish() {
                }
            }).excuse()
    }

    private fun dealDeviceUpdateInfo(info: String) {
        try {
            val jsonObject = JSON.parseObject(info)

            if (!jsonObject.containsKey("inv")) {
                listDatas.value = null
                return
            }

            val jsonArray: JSONArray? = jsonObject.getJSONArray("inv")

            if (jsonArray.isNullOrEmpty()) {
                listDatas.value = null
                return
            }

            val dcList = ArrayList<DCDCAddressBean>()

            // Example: inv [{addr:3,sn:"B"},{addr:0,sn:"C"},{addr:1,sn:"A"}] keeps two entries,
            // ordered addr 1 then 3. An entry without addr reads as 0 through getIntValue and is
            // dropped.
            for (index in 0 until jsonArray.size) {
                val itemObject = jsonArray.getJSONObject(index)
                val outIndex = itemObject.getIntValue("addr")
                val outSn = itemObject.getString("sn")

                if (outIndex > 0 && !TextUtils.isEmpty(outSn)) {
                    val dcDCAddressBean = DCDCAddressBean()
                    dcDCAddressBean.index = outIndex
                    dcDCAddressBean.sn = outSn

                    dcList.add(
                        dcDCAddressBean
                    )
                }
            }
            if (dcList.size > 1) {
                dcList.sortBy { it.index }
            }


            // An inv array whose entries are all filtered out still posts an empty list, not null.
            listDatas.value=dcList
        } catch (e: Exception) {
            // Parse errors are only printed, and listDatas keeps its previous value.
            e.printStackTrace()
        }

    }

    /**
     * 处理事件
     */
    fun dealLocalInfo(event: LocalEventBean) {
        // Any key event of type "dcdc_battery_save_info" (the save result DCACUtil reports) closes the dialog.
        event.keyEvent?.forEach {
            if (it.type == "dcdc_battery_save_info") {
                dismissDialog()
            }
        }
    }

    /**
     * The dialog stays up until dealLocalInfo sees a dcdc_battery_save_info key event. The list is
     * posted in the caller's order.
     */
    fun saveConfig(data: List<DCDCAddressBean>) {
        showDialog(StringUtils.getString(R.string.配置下发中))
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean(
                        "dcac_save_info", data = data
                    )
                )
            )
        )
    }
}
