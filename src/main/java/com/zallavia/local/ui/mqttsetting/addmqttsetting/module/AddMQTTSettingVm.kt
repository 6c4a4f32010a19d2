/*
 * Backs the screen that adds or edits an MQTT server configuration: it checks single form fields,
 * loads the choice lists from the device and submits the finished configuration. Each request
 * method posts through ZallaviaHttp and publishes its outcome on a BaseLiveData field that the
 * screen observes, setting null or false when the call or the parsing fails. The action field
 * carries show and dismiss commands for the waiting indicator, and each request that shows it
 * dismisses it again in onfinish, so the two stay paired. checkInput makes no request and can run
 * on every edit.
 */
package com.zallavia.local.ui.mqttsetting.addmqttsetting.module

import android.text.TextUtils
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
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
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.mqttsetting.addmqttsetting.bean.MqttType
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Keeps no state besides its LiveData fields, so a new request for the same list simply replaces
 * the previous value.
 */
public class AddMQTTSettingVm() : BaseVM() {

    /**
     * Receives only ACTION_SHOW_WAITING and ACTION_DISMISS_WAITING from this class; the screen is
     * expected to toggle its waiting dialog on them.
     */
    public val action: BaseLiveData<SettingAction> = BaseLiveData()
    /**
     * The four list fields below hold the server's entries in server order, or null when the list
     * is empty or could not be loaded, so observers must handle null.
     */
    public val protocols: BaseLiveData<List<String>> = BaseLiveData()
    public val serverCertificates: BaseLiveData<List<String>> = BaseLiveData()
    public val clientCertificates: BaseLiveData<List<String>> = BaseLiveData()
    public val clientKeyFiles: BaseLiveData<List<String>> = BaseLiveData()
    /**
     * True when the server answered with a non-negative code, false on any other response, parse
     * error or transport failure.
     */
    public val saveResult: BaseLiveData<Boolean> = BaseLiveData()

    private fun dismissDialog() {
        action.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
    }

    private fun showDialog() {
        val action: SettingAction = SettingAction(SettingAction.ACTION_SHOW_WAITING)
        this.action.value = action
    }

    /**
     * Returns null when the content is acceptable, otherwise the localized error text to show
     * under the field.
     */
    public fun checkInput(content: String, type: MqttType): String? {
        when (type) {
            // Client id and password accept anything, including an empty value.
            MqttType.TYPE_CLIENT_ID, MqttType.TYPE_PASSWORD -> return null
            MqttType.TYPE_USER_NAME -> {
                // The trailing * lets an empty user name pass; allowed are CJK ideographs in that
                // range, ASCII letters, digits and the characters - _ $ \ . /.
                val pattern: Pattern = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9-_$\\\\./]*$")
                if (!pattern.matcher(content).matches()) {
                    return StringUtils.getString(R.string.公共_格式错误)
                }
                // Each Chinese character counts twice towards the 64-character limit
                val pattern2: Pattern = Pattern.compile("[\\u4e00-\\u9fa5]")
                var count: Int = 0
                val matcher: Matcher = pattern2.matcher(content)
                while (matcher.find()) {
                    count++
                }
                // For example "ab中文" has length 4 and count 2, giving 6; 32 ideographs give 64 and
                // pass, while 33 give 66 and fail.
                if (count + content.length > 64) {
                    return StringUtils.getString(R.string.最多输入32个中文字符或64个英文字符)
                }
                return null
            }
            MqttType.TYPE_ADDRESS_URL -> {
                if (TextUtils.isEmpty(content)) {
                    return StringUtils.getString(R.string.设置_值不能为空)
                }
                // Matches only when every character is outside the set %, &, * and the CJK range,
                // so a single such character anywhere rejects the address.
                val pattern3: Pattern = Pattern.compile("[^%&*\\u4e00-\\u9fa5]+")
                if (!pattern3.matcher(content).matches()) {
                    return StringUtils.getString(R.string.公共_格式错误)
                }
                return null
            }
            MqttType.TYPE_PORT -> {
                if (TextUtils.isEmpty(content)) {
                    return StringUtils.getString(R.string.设置_值不能为空)
                }
                // Whatever NumberUtil.parseInt yields must fall in 1..65535; "8883" passes, "0"
                // and "70000" fail.
                val portValue: Int = NumberUtil.parseInt(content)
                return if (portValue < 1 || portValue > 65535) {
                    // The resource text holds the literal placeholder [xx1], which is replaced
                    // with the allowed range before returning.
                    StringUtils.getString(R.string.值范围xx1)
                        .replace("[xx1]", "1-65535", false)
                } else null
            }
            else -> {
                // Covers address method, encryption, protocol, both certificates and the key file,
                // whose only rule is that a choice has been made.
                if (TextUtils.isEmpty(content)) {
                    return StringUtils.getString(R.string.设置_值不能为空)
                }
                return null
            }
        }
    }

    /**
     * Loads the protocol file names; pass false to refresh quietly without the waiting indicator.
     */
    public fun requestProtocol(isShowDialog: Boolean = true) {
        if (isShowDialog) {
            showDialog()
        }
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(API.getMqttProtocolFileList()).setCallback(object : SimpleCallback<String> { 
            public override fun onSuccess(t: String) {
                try {
                    // The response must be a JSON object with a ProtocolFileList array; anything
                    // else throws here and is caught below.
                    val jsonArray: JSONArray = JSON.parseObject(t).getJSONArray("ProtocolFileList")
                    if (jsonArray.size > 0) {
                        val list: ArrayList<String> = ArrayList<String>()
                        val size: Int = jsonArray.size
                        for (i in 0 until size) {
                            val string: String = jsonArray.getString(i)
                            list.add(string)
                        }
                        // Publishing and returning early skips the null assignment after the try
                        // block, which handles the empty and failed cases together.
                        protocols.value = list
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                protocols.value = null
            }

            public override fun onFail(error: String?, e: Exception?) {
                protocols.value = null
            }

            // Dismisses only when this call showed the indicator, so a quiet refresh cannot close
            // a dialog opened by another request.
            public override fun onfinish() {
                if (isShowDialog) {
                    dismissDialog()
                }
            }

            public override fun onStart() {}
        }).excuse()
    }

    /**
     * Same flow as requestProtocol, reading the ServerCertificateList array into
     * serverCertificates.
     */
    public fun requestServerCertificate(isShowDialog: Boolean = true) {
        if (isShowDialog) {
            showDialog()
        }
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(API.getMqttServerCertificateList()).setCallback(object : SimpleCallback<String> { 
            public override fun onSuccess(t: String) {
                try {
                    val jsonArray: JSONArray = JSON.parseObject(t).getJSONArray("ServerCertificateList")
                    if (jsonArray.size > 0) {
                        val list: ArrayList<String> = ArrayList<String>()
                        val size: Int = jsonArray.size
                        for (i in 0 until size) {
                            val string: String = jsonArray.getString(i)
                            list.add(string)
                        }
                        serverCertificates.value = list
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached for an empty array or a caught exception, so the screen cannot tell
                // these two cases apart.
                serverCertificates.value = null
            }

            public override fun onFail(error: String?, e: Exception?) {
                serverCertificates.value = null
            }

            public override fun onfinish() {
                if (isShowDialog) {
                    dismissDialog()
                }
            }

            public override fun onStart() {}
        }).excuse()
    }

    /**
     * Same flow as requestProtocol, reading the ClientCertificateList array into
     * clientCertificates.
     */
    public fun requestClientCertificate(isShowDialog: Boolean = true) {
        if (isShowDialog) {
            showDialog()
        }
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(API.getMqttClientCertificateList()).setCallback(object : SimpleCallback<String> { 
            public override fun onSuccess(t: String) {
                try {
                    val jsonArray: JSONArray = JSON.parseObject(t).getJSONArray("ClientCertificateList")
                    if (jsonArray.size > 0) {
                        val list: ArrayList<String> = ArrayList<String>()
                        val size: Int = jsonArray.size
                        for (i in 0 until size) {
                            val string: String = jsonArray.getString(i)
                            list.add(string)
                        }
                        clientCertificates.value = list
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                clientCertificates.value = null
            }

            public override fun onFail(error: String?, e: Exception?) {
                clientCertificates.value = null
            }

            public override fun onfinish() {
                if (isShowDialog) {
                    dismissDialog()
                }
            }

            public override fun onStart() {}
        }).excuse()
    }

    /**
     * Same flow as requestProtocol, reading the ClientKeyFileList array into clientKeyFiles.
     */
    public fun requestClientKeyFileList(isShowDialog: Boolean = true) {
        if (isShowDialog) {
            showDialog()
        }
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(API.getMqttClientKeyFileList()).setCallback(object : SimpleCallback<String> { 
            public override fun onSuccess(t: String) {
                try {
                    val jsonArray: JSONArray = JSON.parseObject(t).getJSONArray("ClientKeyFileList")
                    if (jsonArray.size > 0) {
                        val list: ArrayList<String> = ArrayList<String>()
                        val size: Int = jsonArray.size
                        for (i in 0 until size) {
                            val string: String = jsonArray.getString(i)
                            list.add(string)
                        }
                        clientKeyFiles.value = list
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                clientKeyFiles.value = null
            }

            public override fun onFail(error: String?, e: Exception?) {
                clientKeyFiles.value = null
            }

            public override fun onfinish() {
                if (isShowDialog) {
                    dismissDialog()
                }
            }

            public override fun onStart() {}
        }).excuse()
    }

    /**
     * Sends the whole configuration and reports the outcome through saveResult; the waiting
     * indicator is always shown and dismissed.
     */
    public fun saveInfo(mqttInfo: MqttInfo) {
        showDialog()
        val addMqttConfig: String
        // A present id means an existing entry, so the modify endpoint is used; without one the
        // add endpoint creates a new entry.
        if (mqttInfo.id != null) {
            addMqttConfig = API.modifyMqttServerConfig()
        } else {
            addMqttConfig = API.addMqttServerConfig()
        }
        // Sends the password as Base64 of its UTF-8 bytes without line breaks, for example "abc"
        // becomes "YWJj". The encoded value is written back into mqttInfo, so afterwards that
        // object holds the encoded text, not the typed password.
        mqttInfo.passWord = Base64.encodeToString(mqttInfo.passWord?.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val jsonObject: JSONObject = JSONObject()
        // The id is included only when modifying, matching the endpoint chosen above.
        if (mqttInfo.id != null) {
            jsonObject.put("id", mqttInfo.id)
        }
        // Key names are the exact field names in the request body, so their spelling and case must
        // stay as they are.
        jsonObject.put("Enable", mqttInfo.enable)
        jsonObject.put("ClientId", mqttInfo.clientId)
        jsonObject.put("UserName", mqttInfo.userName)
        jsonObject.put("PassWord", mqttInfo.passWord)
        jsonObject.put("AddressMethod", mqttInfo.addressMethod)
        jsonObject.put("Address", mqttInfo.address)
        jsonObject.put("Port", mqttInfo.port)
        jsonObject.put("ProtocolFile", mqttInfo.protocolFile)
        jsonObject.put("Encryption", mqttInfo.encryption)
        jsonObject.put("ServerCertificate", mqttInfo.serverCertificate)
        jsonObject.put("ClientCertificate", mqttInfo.clientCertificate)
        jsonObject.put("ClientKeyFile", mqttInfo.clientKeyFile)
        ZallaviaHttp.ZallaviaBuild<String>().setMode(ZallaviaHttpMode.POST).setUrl(addMqttConfig).setJson(jsonObject.toJSONString()).setCallback(object : SimpleCallback<String> { 
            public override fun onSuccess(t: String) {
                try {
                    // Any non-negative code counts as success; a negative code or a body that
                    // fails to parse falls through to false.
                    if (JSON.parseObject(t).getIntValue("code") >= 0) {
                        saveResult.value = true
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                saveResult.value = false
            }

            public override fun onFail(error: String?, e: Exception?) {
                saveResult.value = false
            }

            // Runs after either outcome, closing the indicator opened at the start of saveInfo.
            public override fun onfinish() {
                dismissDialog()
            }

            public override fun onStart() {}
        }).excuse()
    }
}
