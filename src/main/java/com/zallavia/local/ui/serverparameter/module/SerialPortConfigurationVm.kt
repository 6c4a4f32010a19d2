/*
 * Loads, saves and re-reads a serial port (UART) configuration over HTTP and exposes the results
 * and UI commands as LiveData for a screen to observe. requestData fetches the config, refreshData
 * turns its numeric codes into display labels, and uartResult publishes it. requestSaveInfo posts
 * uartResult's current codes; once the server accepts them, dealLoopWebStatus polls the same GET
 * endpoint every 2 s until it gets a config back or the retry limit is hit. failRetryTime is the
 * retry count these save and poll paths share.
 */
package com.zallavia.local.ui.serverparameter.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.serialportconfiguration.bean.UartBean

class SerialPortConfigurationVm : BaseVM() {

    /**
     * Dialogs and toasts are never shown from here directly; each is a SelectModeAction posted to
     * mAction, keyed by a command string, for the observing view to carry out.
     */
    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(msg: String?) {
        val action = SelectModeAction("showWaitingDialog", msg)
        mAction.value = action
    }

    private fun showToast(msg: String?) {
        val action = SelectModeAction("showToast", msg)
        mAction.value = action
    }

    val mAction = BaseLiveData<SelectModeAction>()

    val uartResult = BaseLiveData<UartBean>()
    val rebootResult = BaseLiveData<Boolean>()
    /**
     * A null message passed to showDialog shows a waiting dialog with no text.
     */
    fun requestData() {
        showDialog(null)
        ZallaviaHttp.ZallaviaBuild<String>().apply {
            setUrl(API.getUartConfig())
            setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onSuccess(t: String) {
                    // If parsing throws, the exception is only printed, so uartResult keeps its
                    // earlier value and observers get nothing new.
                    try {
                        dismissDialog()
                        val bean = JSON.parseObject(t, UartBean::class.java)
                        refreshData(bean)
                        uartResult.value = bean
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.信息获取失败))
                    // Setting null tells observers the load failed, as distinct from no load
                    // having finished yet.
                    uartResult.value = null
                }

            }).excuse()
        }
    }

    fun requestSaveInfo() {
        showDialog(null)
        // The counter is reset before each save so that a new save gets the full set of polling
        // retries.
        failRetryTime = 0
        val jso = JSONObject()
        val bean = uartResult.value
        // With no loaded config, the body posted is an empty JSON object. The values sent are the
        // raw codes from the bean, the same codes refreshData maps to labels.
        bean?.let {
            jso.put("baudRate", bean.baudRate)
            jso.put("dataBits", bean.dataBits)
            jso.put("stopBits", bean.stopBits)
            jso.put("parityBits", bean.parityBits)
        }
        ZallaviaHttp.ZallaviaBuild<String>().apply {
            setMode(ZallaviaHttpMode.POST)
            setUrl(API.setUartConfig())
            setJson(jso.toJSONString())
            setCallback(object : SimpleCallback<String> {
                override fun onStart() {

                }

                override fun onSuccess(t: String) {
                    try {
                        val jso = JSON.parseObject(t)
                        // Success needs an err_code key whose value is 0; a missing key counts as
                        // failure.
                        if (jso.containsKey("err_code") && jso.getIntValue("err_code") == 0) {
                            // The waiting dialog is re-shown through a 100 ms delayed post. If
                            // onfinish runs after onSuccess, its dismissDialog would otherwise
                            // close this dialog. Polling starts 2 s after the save is accepted.
                            ThreadUtils.runOnUiThreadDelayed({
                                showDialog(StringUtils.getString(R.string.服务重启中))
                            }, 100)
                            ThreadUtils.runOnUiThreadDelayed({
                                dealLoopWebStatus()
                            }, 2000)
                        } else {
                            showToast(StringUtils.getString(R.string.保存失败))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onfinish() {
                    dismissDialog()
                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                }
            }).excuse()
        }
    }


    // Polls the configuration until the restarted service answers, up to TOTAL_FAIL_RETRY_TIME retries
    fun dealLoopWebStatus() {
        ZallaviaHttp.ZallaviaBuild<String>().apply {
            setUrl(API.getUartConfig())
            setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                // A null bean and a parse exception both fall through to the retry logic below,
                // the same as a network failure in onFail.
                override fun onSuccess(t: String) {
                    try {
                        val bean = JSON.parseObject(t, UartBean::class.java)
                        if (bean != null) {
                            refreshData(bean)
                            uartResult.value = bean
                            showToast(StringUtils.getString(R.string.保存成功))
                            dismissDialog()
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (failRetryTime >= TOTAL_FAIL_RETRY_TIME) {
                        showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                        rebootResult.value = true
                        return
                    }
                    // Each retry is sent 2 s after the failed attempt. requestSaveInfo resets
                    // failRetryTime to 0 and the limit is 10, so at most 11 requests go out before
                    // rebootResult becomes true.
                    failRetryTime++
                    ThreadUtils.runOnUiThreadDelayed({
                        dealLoopWebStatus()
                    }, 2000)
                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    if (failRetryTime >= TOTAL_FAIL_RETRY_TIME) {
                        showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                        rebootResult.value = true
                        return
                    }
                    failRetryTime++
                    ThreadUtils.runOnUiThreadDelayed({
                        dealLoopWebStatus()
                    }, 2000)
                }
            }).excuse()
        }
    }

    /**
     * Fills the bean's name fields in place from its numeric codes. A code that is null or does
     * not match any label leaves its name unchanged.
     */
    fun refreshData(uartBean: UartBean?) {
        if (uartBean == null) {
            return
        }
        uartBean.baudRate?.let { baudRateType ->
            val baudRateTypes = getBaudRateTypes()
            // Baud rate is a zero-based index into getBaudRateTypes. For example, 3 gives "9600"
            // and 7 gives "115200".
            if (baudRateType in 0 until baudRateTypes.size) {
                uartBean.baudRateName = baudRateTypes[baudRateType]
            }
        }
        uartBean.dataBits?.let { dataBitsType ->
            val dataBitTypes = getDataBitTypes()
            // Data bits are a zero-based index, so 3 gives "8" and 0 gives "5".
            if (dataBitsType in 0 until dataBitTypes.size) {
                uartBean.dataBitsName = dataBitTypes[dataBitsType]
            }
        }
        uartBean.stopBits?.let { stopBitsType ->
            val stopBitTypes = getStopBitTypes()
            // Stop bits are one-based, unlike the other codes. 1 gives "1 bit" and 3 gives "2
            // bit", and 0 is ignored.
            if (stopBitsType > 0) {
                uartBean.stopBitsName = stopBitTypes[stopBitsType - 1]
            }
        }
        uartBean.parityBits?.let { parityBitsType ->
            val checkBitTypes = getCheckBitTypes()
            // Parity codes do not follow the list order. 0 gives the first label, 2 the second and
            // 3 the third, while 1 and other codes set no name.
            when (parityBitsType) {
                0 -> uartBean.parityBitsName = checkBitTypes[0]
                2 -> uartBean.parityBitsName = checkBitTypes[1]
                3 -> uartBean.parityBitsName = checkBitTypes[2]
            }
        }
    }

    /**
     * Each of these getters builds a new list on every call, and a label's position in its list is
     * the code that refreshData reads.
     */
    fun getBaudRateTypes() = mutableListOf<String>().apply {
        add("1200")
        add("2400")
        add("4800")
        add("9600")
        add("19200")
        add("38400")
        add("57600")
        add("115200")
    }

    fun getDataBitTypes() = mutableListOf<String>().apply {
        add("5")
        add("6")
        add("7")
        add("8")
    }

    fun getStopBitTypes() = mutableListOf<String>().apply {
        add("1 bit")
        add("1.5 bit")
        add("2 bit")
    }

    /**
     * These labels come from string resources, so they change with the app locale, while the other
     * lists are fixed text.
     */
    fun getCheckBitTypes() = mutableListOf<String>().apply {
        add(StringUtils.getString(R.string.无))
        add(StringUtils.getString(R.string.偶校验))
        add(StringUtils.getString(R.string.奇校验))
    }

    /**
     * Counts the polling attempts that did not return a config. Polling stops once this reaches
     * TOTAL_FAIL_RETRY_TIME.
     */
    var failRetryTime = 0
    var TOTAL_FAIL_RETRY_TIME = 10
}
