/*
 * Backs the power-control settings screen: it loads the meter control parameters over HTTP POST
 * into `info`, checks what the user types for each OperationType, and posts the edited `info`
 * back. `info` is the one shared state: requestData fills it, the UI edits it, and saveInfo reads
 * it field by field into the request body. Each request emits a show-waiting action on `action`
 * when it starts and a dismiss action in its finish callback. initData only posts an EventBus
 * event and touches no state here.
 */
package com.zallavia.local.ui.powercontrol.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.powercontrol.bean.ControlInfo
import com.zallavia.local.ui.powercontrol.bean.OperationType
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/** 参考设备选择对话框：主参考设备 */
const val TYPE_METERID = 1

/** 参考设备选择对话框：备用参考设备 */
const val TYPE_METERID_STANDBY = 2

class PowerControlVm : BaseVM() {
    /**
     * After requestData finishes, this holds a ControlInfo even on a null body or a failure,
     * because both cases store an empty ControlInfo so observers still get a value to bind.
     */
    val info = BaseLiveData<ControlInfo>()
    /**
     * Carries only the waiting-dialog show and dismiss actions, set through showDialog and
     * dismissDialog.
     */
    val action = BaseLiveData<SettingAction>()

    private fun dismissDialog() {
        action.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
    }

    private fun showDialog() {
        action.value = SettingAction(SettingAction.ACTION_SHOW_WAITING)
    }


    /**
     * The dialog opened here is closed in onfinish, not in onSuccess or onFail, so one dismiss
     * covers both outcomes.
     */
    fun requestData() {
        showDialog()
        ZallaviaHttp.ZallaviaBuild<ControlInfo>()
          .setMode(ZallaviaHttpMode.POST)
          .setUrl(API.getAmmeterData())
          .setCallback(object : SimpleCallback<ControlInfo> {
              override fun onStart() {
              }

              override fun onfinish() {
                  dismissDialog()
              }

              override fun onSuccess(t: ControlInfo?) {
                  if (t == null) {
                      info.value = ControlInfo()
                  } else {
                      info.value = t
                  }
              }

              // Resets the form to an empty ControlInfo so no stale values stay on screen, then
              // tells the user the data could not be loaded.
              override fun onFail(error: String?, e: Exception?) {
                  info.value = ControlInfo()
                  ToastUtils.show(R.string.未获取到功率控制信息)
              }

          })
          .excuse()
    }

    /**
     * Builds the body from whatever `info` holds now, so it should be called after requestData or
     * user edits have filled it.
     */
    fun saveInfo() {
        showDialog()
        val params = JSONObject()
        params.put("meterID", NumberUtil.parseInt(info.value?.meterID))
        params.put("sysmeterID", NumberUtil.parseInt(info.value?.sysmeterID))
        // The text is parsed as a Double and then cut with toInt(), which truncates toward zero.
        // For example, if parsing gives 30.7, the device receives 30.
        params.put("over_time", NumberUtil.parseDouble(info.value?.over_time).toInt())
        params.put("timeout_wait_time", NumberUtil.parseDouble(info.value?.timeout_wait_time).toInt())
        params.put("control_step", NumberUtil.parseDouble(info.value?.control_step).toInt())
        // Switch and priority fields fall back to 0 when `info` or the field is null.
        params.put("reverse_flow_open", info.value?.reverse_flow_open ?: 0)
        params.put("dst_val", NumberUtil.parseDouble(info.value?.dst_val))
        params.put("meter_power_symbol", info.value?.meter_power_symbol ?: 0)
        params.put("reverse_flow_max_power_active", NumberUtil.parseDouble(info.value?.reverse_flow_max_power_active))
        params.put("reverse_flow_range_active", NumberUtil.parseInt(info.value?.reverse_flow_range_active))
        params.put("reverse_flow_max_power_reactive", NumberUtil.parseDouble(info.value?.reverse_flow_max_power_reactive))
        params.put("reverse_flow_range_reactive", NumberUtil.parseInt(info.value?.reverse_flow_range_reactive))
        params.put("reverse_flow_judgment", NumberUtil.parseInt(info.value?.reverse_flow_judgment))
        params.put("reverse_flow_piror", info.value?.reverse_flow_piror ?: 0)
        params.put("over_demand_open", info.value?.over_demand_open ?: 0)
        params.put("over_demand_max_power_active", NumberUtil.parseDouble(info.value?.over_demand_max_power_active))
        params.put("over_demand_range_active", NumberUtil.parseInt(info.value?.over_demand_range_active))
        params.put("over_demand_max_power_reactive", NumberUtil.parseDouble(info.value?.over_demand_max_power_reactive))
        params.put("over_demand_range_reactive", NumberUtil.parseInt(info.value?.over_demand_range_reactive))
        params.put("over_demand_judgment", NumberUtil.parseInt(info.value?.over_demand_judgment))
        params.put("over_demand_piror", info.value?.over_demand_piror ?: 0)
        // The response is typed as a raw String and decoded in onSuccess, so a failure can be
        // reported even when the HTTP call itself succeeds.
        ZallaviaHttp.ZallaviaBuild<String>()
          .setMode(ZallaviaHttpMode.POST)
          .setUrl(API.setAmmeterData())
          .setJson(params.toJSONString())
          .setCallback(object : SimpleCallback<String> {
              override fun onStart() {
              }

              override fun onfinish() {
                  dismissDialog()
              }

              override fun onSuccess(t: String?) {
                  Timber.tag("PowerControl").d("结果：$t")
                  // A code of 0 means saved. Otherwise a non-empty "name" is shown as the error
                  // text. If neither holds, or reading the result throws, the generic save-failed
                  // toast below is shown.
                  try {
                      val result = JSON.parseObject(t)
                      if (result.getIntValue("code") == 0) {
                          ToastUtils.show(R.string.公共_保存成功)
                          return
                      }
                      if (!TextUtils.isEmpty(result.getString("name"))) {
                          ToastUtils.show(result.getString("name"))
                          return
                      }
                  } catch (e: Exception) {
                      Timber.tag("PowerControl").d(e, "结果：$t")
                  }
                  ToastUtils.show(R.string.保存失败)
              }

              override fun onFail(error: String?, e: Exception?) {
                  Timber.tag("PowerControl").d("失败：$error")
                  ToastUtils.show(R.string.保存失败)
              }

          })
          .excuse()
    }

    /**
     * Returns null when the text is acceptable; otherwise it returns the precision message with
     * the allowed step. Types not listed here, such as the meter ID and the judgment conditions,
     * are never rejected.
     */
    fun checkInput(content: String, type: OperationType): String? {
        when (type) {
            OperationType.TYPE_CONTROL_STEP,
            OperationType.TYPE_OVER_TIME,
            OperationType.TYPE_REVERSE_FLOW_RANGE_ACTIVE,
            OperationType.TYPE_REVERSE_FLOW_RANGE_REACTIVE,
            OperationType.TYPE_OVER_DEMAND_RANGE_ACTIVE,
            OperationType.TYPE_OVER_DEMAND_RANGE_REACTIVE,
            OperationType.TYPE_TIMEOUT_WAIT_TIME -> {
                //不允许小数位
                if (content.contains(".")) {
                    // The decimal count is the length of the text after the last dot. For example,
                    // "12." gives 0 and is allowed, while "12.5" gives 1 and is rejected with step
                    // 1.
                    val decimals = content.split(".").let {
                        if (it.isNotEmpty()) it.last().length else -1
                    }
                    if (decimals > 0) {
                        return StringUtils.getString(R.string.设置_值精度) + ":" + "1"
                    }
                }
            }

            OperationType.TYPE_REVERSE_FLOW_MAX_POWER_ACTIVE,
            OperationType.TYPE_REVERSE_FLOW_MAX_POWER_REACTIVE,
            OperationType.TYPE_OVER_DEMAND_MAX_POWER_ACTIVE,
            OperationType.TYPE_OVER_DEMAND_MAX_POWER_REACTIVE,
            OperationType.TYPE_DST_VAL -> {
                //小数点后长度上限 1位
                if (content.contains(".")) {
                    // For example, "3.2" gives 1 decimal and passes, while "3.25" gives 2 and is
                    // rejected with step 0.1.
                    val decimals = content.split(".").let {
                        if (it.isNotEmpty()) it.last().length else -1
                    }
                    if (decimals > 1) {
                        return StringUtils.getString(R.string.设置_值精度) + ":" + "0.1"
                    }
                }
            }

            else -> {}

        }
        return null
    }

    /**
     * Posts a ServiceEventBean for the current model that wraps a nested "stop_queue" bean. The
     * handling is left to the EventBus subscribers.
     */
    fun initData() {
        EventBus.getDefault()
          .post(
            ServiceEventBean(
              ModelUtil.getModel(),
              arrayOf(ServiceEventBean("stop_queue"))
            )
          )
    }
}
