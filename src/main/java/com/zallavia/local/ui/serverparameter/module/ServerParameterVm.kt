/*
 * Fetches, validates and saves the settings of two remote servers and a DNS pair, and reports
 * results to observers through LiveData fields. requestData starts a chain: the protocol list is
 * fetched into remoteProtocols, and only on success is the server config fetched, so the merge
 * step can read remoteProtocols.value. Protocol details are copied onto each server before
 * serverParameter is published, and failures publish null there. checkInput and checkSaveInfo
 * return a message or null, and requestSaveInfo posts whatever serverParameter holds at call time.
 * Waiting dialogs and toasts are requested by posting SelectModeAction values to mAction.
 */
package com.zallavia.local.ui.serverparameter.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.serverparameter.bean.RemoteProtocol
import com.zallavia.local.ui.serverparameter.bean.ServerParameterBean
import com.zallavia.local.ui.serverparameter.bean.ServerParameterType
import java.util.regex.Pattern

class ServerParameterVm : BaseVM() {

    /**
     * Carries UI commands keyed by a string name ("showWaitingDialog", "dismissWaitingDialog",
     * "showToast"), with an optional message, for the observer to act on.
     */
    val mAction = BaseLiveData<SelectModeAction>()
    /**
     * Holds the merged config bean. It is set to null after a failed protocol fetch or a failed
     * config request.
     */
    val serverParameter = BaseLiveData<ServerParameterBean>()
    /**
     * Written by the protocol fetch and read by the config fetch when it merges details onto each
     * server, so it must be set first.
     */
    val remoteProtocols = BaseLiveData<List<RemoteProtocol>>()
    /**
     * Set to true only after a save response with err_code 0.
     */
    val rebootResult = BaseLiveData<Boolean>()

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(msg: String?) {
        mAction.value = SelectModeAction("showWaitingDialog",msg)
    }

    private fun showToast(msg: String?) {
        mAction.value = SelectModeAction("showToast",msg)
    }

    fun requestData() {
        // The protocol list has to arrive before the server config, so this only starts the first
        // request, and the second is chained from its success path.
        requestProtocolList()
    }

    private fun requestProtocolList() {
        // The dialog opened here stays up across both requests. Every exit path of this request
        // and of requestServerParameter dismisses it.
        showDialog(null)
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getServerProtocl()).setCallback(object : SimpleCallback<String> {
                override fun onSuccess(t: String?) {
                    try {
                        val jsonObject = JSON.parseObject(t)
                        // Needs a non-null "proRemote" array. A missing key or null array falls
                        // through to the failure handling below.
                        if (jsonObject.containsKey("proRemote")) {
                            val proRemote = jsonObject.getJSONArray("proRemote")
                            if (proRemote != null) {
                                val list = mutableListOf<RemoteProtocol>()
                                for (i in 0 until proRemote.size) {
                                    // Each element is read back as a JSON string and parsed on its
                                    // own into a RemoteProtocol.
                                    val remoteProtocol = JSON.parseObject(
                                        proRemote.getString(i),
                                        RemoteProtocol::class.java
                                    )
                                    list.add(remoteProtocol)
                                }
                                remoteProtocols.value = list
                                // The early return skips the failure handling. The dialog is
                                // closed later by requestServerParameter, not here.
                                requestServerParameter()
                                return
                            }
                        }

                        // Shows the same failure handling as the catch block and onFail, so a
                        // missing list, a parse error and a network error look the same to the UI.
                        dismissDialog()
                        showToast(StringUtils.getString(R.string.信息获取失败))
                        serverParameter.value = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dismissDialog()
                        showToast(StringUtils.getString(R.string.信息获取失败))
                        serverParameter.value = null
                    }
                }

                override fun onStart() {

                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.信息获取失败))
                    serverParameter.value = null
                }
            }).excuse()
    }

    private fun requestServerParameter() {
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getServerConfig()).setCallback(object : SimpleCallback<String> {
                override fun onSuccess(t: String?) {
                    // Runs first on success, so the dialog closes even if parsing below throws.
                    dismissDialog()
                    try {
                        var bean =
                            JSON.parseObject(t, ServerParameterBean::class.java)
                        if (bean != null) {
                            // Copy protocol details onto each server whose protoType matches
                            remoteProtocols.value?.run {
                                // Each protocol in the list is compared with both servers. If
                                // several entries share a protoType, the last match's values stay.
                                // For example, with entries [{type 2, id 5}, {type 2, id 7}], a
                                // server with protoType 2 ends with protoId 7. A server whose
                                // protocol is null gets nothing copied.
                                forEachIndexed { _, remoteProtocol ->
                                    bean.remoteServerA?.apply {
                                        val type = remoteProtocol.protoType
                                        if (protoType == type) {
                                            protocol?.apply {
                                                this.protoId = remoteProtocol.protoId
                                                this.configType = remoteProtocol.configType
                                                this.protoName = remoteProtocol.protoName
                                            }
                                        }
                                    }
                                    bean.remoteServerB?.apply {
                                        val type = remoteProtocol.protoType
                                        if (protoType == type) {
                                            protocol?.apply {
                                                this.protoId = remoteProtocol.protoId
                                                this.configType = remoteProtocol.configType
                                                this.protoName = remoteProtocol.protoName
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        // The bean is published even when it is null, for example when the body
                        // parses to null.
                        serverParameter.value = bean
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onStart() {

                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.信息获取失败))
                    serverParameter.value = null
                }
            }).excuse()
    }

    /**
     * Checks a single field and returns the message to show, or null when the value is acceptable.
     * Types other than the token and port cases only have to be non-empty.
     */
    fun checkInput(content: String, type: ServerParameterType): String? {
        if (TextUtils.isEmpty(content)) {
            return StringUtils.getString(R.string.设置_值不能为空)
        }
        when (type) {
            ServerParameterType.TYPE_TOKEN_SERVER_B, ServerParameterType.TYPE_TOKEN_SERVER_A -> {
                if (content.isEmpty()) {
                    return StringUtils.getString(R.string.设置_值不能为空)
                }
                // matches() needs the whole text to fit: the four key=value parts in this order,
                // joined by '&', with at least one non-whitespace character after "sign=". For
                // example, "version=1&res=a&method=b&sign=xyz" passes, because the group takes
                // "xy" and \S takes "z". "version=1&res=a&method=b&sign=" fails.
                val regex = "version=(.*)\\&res=(.*)\\&method=(.*)\\&sign=(.*)\\S"
                val p = Pattern.compile(regex)
                val m = p.matcher(content)
                if (!m.matches()) {
                    return StringUtils.getString(R.string.Token格式错误)
                }
            }
            ServerParameterType.TYPE_PORT_SERVER_A, ServerParameterType.TYPE_PORT_SERVER_B -> {
                // Accepts only 1..65535. For example, "0" or "65536" returns the range message
                // with its [xx1] placeholder replaced by "1-65535".
                val port = NumberUtil.parseInt(content)
                if (port < 1 || port > 65535) {
                    return StringUtils.getString(R.string.值范围xx1)
                        .replace("[xx1]", "1-65535")
                }
            }
            else -> {}
        }
        return null
    }

    /**
     * Checks the whole bean before saving and returns the first problem found, in this order:
     * server A, then server B, then DNS. It returns null when everything passes or when
     * serverParameter is null. Disabled servers (isEnable false or null) are not checked.
     */
    fun checkSaveInfo(): String? {
        serverParameter.value?.apply {
            remoteServerA?.apply {
                if (isEnable == true) {
                    // netType 0 needs a URL and a port, and netType 1 needs an IP. Any other
                    // netType checks neither.
                    if (netType == 0) {
                        if (TextUtils.isEmpty(url)) {
                            return StringUtils.getString(R.string.xx1不能为空)
                                .replace("[xx1]", StringUtils.getString(R.string.URL))
                        }
                        if (port == null) {
                            return StringUtils.getString(R.string.xx1不能为空)
                                .replace("[xx1]", StringUtils.getString(R.string.端口))
                        }
                    }
                    if (netType == 1) {
                        if (TextUtils.isEmpty(ip)) {
                            return StringUtils.getString(R.string.xx1不能为空)
                                .replace("[xx1]", StringUtils.getString(R.string.IP))
                        }
                    }

                    if (protoType == null) {
                        return StringUtils.getString(R.string.xx1不能为空)
                            .replace("[xx1]", StringUtils.getString(R.string.协议))
                    }
                    // Factory ID and token are required only when the protocol's configType is 1.
                    // That value comes from the protocol list merged in requestServerParameter.
                    protocol?.apply {
                        if (configType == 1) {
                            if (TextUtils.isEmpty(factoryId)) {
                                return StringUtils.getString(R.string.xx1不能为空)
                                    .replace("[xx1]", StringUtils.getString(R.string.厂家ID))
                            }
                            if (TextUtils.isEmpty(token)) {
                                return StringUtils.getString(R.string.xx1不能为空)
                                    .replace("[xx1]", StringUtils.getString(R.string.Token))
                            }
                        }

                    }

                }
            }
            // Runs the same rules as server A, applied to server B.
            remoteServerB?.apply {
                if (isEnable == true) {
                    if (netType == 0) {
                        if (TextUtils.isEmpty(url)) {
                            return StringUtils.getString(R.string.xx1不能为空)
                                .replace("[xx1]", StringUtils.getString(R.string.URL))
                        }
                        if (port == null) {
                            return StringUtils.getString(R.string.xx1不能为空)
                                .replace("[xx1]", StringUtils.getString(R.string.端口))
                        }
                    }
                    if (netType == 1) {
                        if (TextUtils.isEmpty(ip)) {
                            return StringUtils.getString(R.string.xx1不能为空)
                                .replace("[xx1]", StringUtils.getString(R.string.IP))
                        }
                    }

                    if (protoType == null) {
                        return StringUtils.getString(R.string.xx1不能为空)
                            .replace("[xx1]", StringUtils.getString(R.string.协议))
                    }

                    protocol?.apply {
                        if (configType == 1) {
                            if (TextUtils.isEmpty(factoryId)) {
                                return StringUtils.getString(R.string.xx1不能为空)
                                    .replace("[xx1]", StringUtils.getString(R.string.厂家ID))
                            }
                            if (TextUtils.isEmpty(token)) {
                                return StringUtils.getString(R.string.xx1不能为空)
                                    .replace("[xx1]", StringUtils.getString(R.string.Token))
                            }
                        }
                    }
                }
            }

            // Both DNS entries are required whenever a DNSServer object is present. The label sent
            // is the DNS string with "1" or "2" appended.
            DNSServer?.apply {
                if (TextUtils.isEmpty(DNS1)) {
                    return StringUtils.getString(R.string.xx1不能为空)
                        .replace("[xx1]", "${StringUtils.getString(R.string.DNS)}1")
                }
                if (TextUtils.isEmpty(DNS2)) {
                    return StringUtils.getString(R.string.xx1不能为空)
                        .replace("[xx1]", "${StringUtils.getString(R.string.DNS)}2")
                }
            }

        }
        return null
    }

    /**
     * Turns the current bean into the request body. A section is included only when its object is
     * non-null, so a null serverParameter posts "{}".
     */
    fun requestSaveInfo() {
        showDialog(null)
        val jsonObject = JSONObject()
        serverParameter.value?.apply {
            remoteServerA?.apply {
                val json = JSONObject()
                // isEnable is sent as 1 or 0, and null counts as 0.
                json["isEnable"] = if (isEnable == true) 1 else 0
                json["netType"] = netType
                json["ip"] = ip
                json["url"] = url
                json["port"] = port
                json["port"] = port
                json["protoType"] = protoType
                // Only protoId, plus factoryId and token when they are set, go into the protocol
                // object. configType and protoName are not sent.
                protocol?.apply {
                    val protocol = JSONObject()
                    protocol["protoId"] = protoId
                    if (factoryId != null) {
                        protocol["factoryId"] = factoryId
                    }
                    if (token != null) {
                        protocol["token"] = token
                    }
                    json["protocol"] = protocol
                }


                jsonObject["remoteServerA"] = json
            }
            // Builds the same shape as the remoteServerA section.
            remoteServerB?.apply {
                val json = JSONObject()
                json["isEnable"] = if (isEnable == true) 1 else 0
                json["netType"] = netType
                json["ip"] = ip
                json["url"] = url
                json["port"] = port
                json["port"] = port
                json["protoType"] = protoType
                protocol?.apply {
                    val protocol = JSONObject()
                    protocol["protoId"] = protoId
                    if (factoryId != null) {
                        protocol["factoryId"] = factoryId
                    }
                    if (token != null) {
                        protocol["token"] = token
                    }
                    json["protocol"] = protocol
                }
                jsonObject["remoteServerB"] = json
            }
            // The DNS values are written as they are, so a null value appears as null or is left
            // out, depending on fastjson's serialization settings.
            DNSServer?.apply {
                val json = JSONObject()
                json["DNS1"] = DNS1
                json["DNS2"] = DNS2
                jsonObject["DNSServer"] = json
            }
        }
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST)
            .setUrl(API.setServerConfig()).setJson(jsonObject.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onSuccess(t: String?) {
                    try {
                        val jsonObject = JSON.parseObject(t)
                        // Success means an err_code of exactly 0. A missing key or any other code
                        // shows the failure toast. A parse exception only logs, with no toast.
                        if (jsonObject.containsKey("err_code")) {
                            if (jsonObject.getIntValue("err_code") == 0) {
                                showToast(StringUtils.getString(R.string.保存成功))
                                rebootResult.value = true
                                return
                            }
                        }
                        showToast(StringUtils.getString(R.string.保存失败))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onStart() {

                }

                // Unlike the two fetches, this request leaves closing the dialog to onfinish
                // rather than to each branch.
                override fun onfinish() {
                    dismissDialog()
                }

                override fun onFail(error: String?, e: Exception?) {
                    // A network failure shows a retry message instead of the save-failure text,
                    // and rebootResult is left unchanged.
                    showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                }
            }).excuse()
    }

}
