/*
 * Loads, edits and saves APN settings over HTTP and reports progress through LiveData fields.
 * mAction carries dialog and toast commands, uartResult holds the current ApnBean, and
 * rebootResult signals that polling gave up. requestData fills uartResult. requestSaveInfo posts
 * uartResult's values and, on err_code 0, shows a restart dialog and starts dealLoopWebStatus 2 s
 * later, which polls the info URL until it answers with apnInfo. refreshData turns the stored auth
 * index into a name from getAuthEntications, and checkInput returns an error text or null for one
 * field.
 */
package com.zallavia.local.ui.serverparameter.module

import android.text.TextUtils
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
import com.zallavia.local.ui.serialportconfiguration.bean.ApnBean
import com.zallavia.local.ui.serialportconfiguration.bean.ApnType

class ApnParameterVm : BaseVM() {
    val mAction = BaseLiveData<SelectModeAction>()
    val uartResult = BaseLiveData<ApnBean>()
    // 是否重启服务页面
    val rebootResult = BaseLiveData<Boolean>()
    /**
     * Each of these three helpers only posts a SelectModeAction command string, plus an optional
     * message, on mAction.
     */
    private fun dismissDialog(){
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message:String?){
        mAction.value = SelectModeAction("showWaitingDialog",message)
    }

    private fun showToast(message:String?){
        mAction.value = SelectModeAction("showToast",message)
    }

    fun requestData(){
        // Here the dialog is closed in onSuccess or onFail, not in onfinish as in requestSaveInfo.
        showDialog(null)
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getApnInfo())
            .setCallback(object : SimpleCallback<String> {
                override fun onfinish() {

                }

                override fun onSuccess(data: String?) {
                    try {
                        dismissDialog()
                        // The dialog is already dismissed, so a reply without apnInfo leaves
                        // uartResult unchanged, and a parse error is only printed.
                        val jsonObject = JSON.parseObject(data)
                        if(jsonObject.containsKey("apnInfo")){
                            val apnInfo = jsonObject.getString("apnInfo")
                            val apnBean = JSON.parseObject(apnInfo,ApnBean::class.java)
                            // refreshData fills authEnticationName before the bean is published,
                            // so observers get the name with it.
                            refreshData(apnBean)
                            uartResult.value = apnBean
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }

                override fun onStart() {

                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.信息获取失败))
                    // With uartResult null, a later requestSaveInfo skips its let block and posts
                    // an empty JSON object.
                    uartResult.value = null
                }
            }).excuse()
    }

    fun requestSaveInfo(){
        showDialog(null)
        // Resets the shared counter so each save gets the full polling allowance.
        failRetryTime = 0
        val paramsJson = JSONObject()
        // Values are read from uartResult at call time, so edits must already be stored in that
        // bean.
        uartResult.value?.let {
            paramsJson["apnName"] = it.apnName
            paramsJson["userName"] = it.userName
            paramsJson["passWord"] = it.passWord
            paramsJson["authEntication"] = it.authEntication
        }
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.setApnInfo())
            .setJson(paramsJson.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(data: String?) {
                    try {
                        val jsonObject = JSON.parseObject(data)
                        // Only an err_code present and equal to 0 counts as saved; a missing key
                        // or any other code falls through to the failure toast.
                        if(jsonObject.containsKey("err_code")&& jsonObject.getIntValue("err_code") == 0){
                            ThreadUtils.runOnUiThreadDelayed(Runnable {
                                // The 100 ms delay puts this restart dialog up after the saving
                                // dialog is dismissed.
                                showDialog(StringUtils.getString(R.string.服务重启中))
                            },100)
                            // Polling starts 2 s later with failRetryTime at 0, giving the
                            // restarting service time before the first check.
                            ThreadUtils.runOnUiThreadDelayed(Runnable {
                                // todo 这里需要处理弹框处理
                                dealLoopWebStatus()
                            },2000)

                            // Returning here skips the failure toast below.
                            return
                        }
                        showToast(StringUtils.getString(R.string.保存失败))
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }

                override fun onStart() {

                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                }
            }).excuse()
    }

    //轮训服务的方法
    var failRetryTime = 0 //记录当前重试次数
    val TOTAL_FAIL_RETRY_TIME = 10 //总共重试梯次
    /**
     * Re-requests APN info until a reply holds "apnInfo". Each miss adds one retry after a 2 s delay.
     * From 0 that allows 11 requests in all before rebootResult becomes true.
     */
    fun dealLoopWebStatus(){
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getApnInfo())
            .setCallback(object : SimpleCallback<String> {
                override fun onSuccess(data: String) {
                    try {
                        val jsonObject = JSON.parseObject(data)
                        // A reply with apnInfo ends the loop: the bean is published, a success
                        // toast shown and the restart dialog closed.
                        if(jsonObject.containsKey("apnInfo")){
                            val apnInfo = jsonObject.getString("apnInfo")
                            val apnBean = JSON.parseObject(apnInfo,ApnBean::class.java)
                            refreshData(apnBean)
                            uartResult.value = apnBean
                            showToast(StringUtils.getString(R.string.保存成功))
                            dismissDialog()
                            return
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    // Reached when the reply lacks apnInfo or fails to parse, which counts as a
                    // miss just like a network failure.
                    if (failRetryTime >= TOTAL_FAIL_RETRY_TIME) {
                        //todo 超时返回
                        showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                        // rebootResult becomes true only on this give-up path or the matching one
                        // in onFail, never on success.
                        rebootResult.value = true
                    } else {
                        failRetryTime++
                        ThreadUtils.runOnUiThreadDelayed(Runnable {
                            dealLoopWebStatus()
                        },2000)
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    // Network failures use the same counter and limit as bad replies, so both
                    // kinds together share the ten retries.
                    if (failRetryTime >= TOTAL_FAIL_RETRY_TIME) {
                        //todo 超时返回
                        showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                        rebootResult.value = true
                    } else {
                        failRetryTime++
                        ThreadUtils.runOnUiThreadDelayed(Runnable {
                            dealLoopWebStatus()
                        },2000)
                    }
                }

                override fun onStart() {

                }

                override fun onfinish() {

                }
            }).excuse()
    }

    /**
     * A null bean or null index does nothing; an index outside 0..3 leaves authEnticationName
     * unchanged. Example: authEntication 2 picks the third entry, the CHAP string.
     */
    fun refreshData(apnBean:ApnBean?){
        apnBean?.let {
            if(it.authEntication != null){
                val authEntications = getAuthEntications()
                if(it.authEntication!! >= 0 && it.authEntication!! < authEntications.size){
                    it.authEnticationName = authEntications[it.authEntication!!]
                }
            }
        }
    }

    /**
     * 获取认证方式的名字列表
     */
    fun getAuthEntications():MutableList<String>{
        // List position equals the stored authEntication value, so the order of these four strings
        // must not change.
        return arrayListOf(StringUtils.getString(R.string.无),StringUtils.getString(R.string.PAP),StringUtils.getString(R.string.CHAP),StringUtils.getString(R.string.PAP或CHAP))
    }

    /**
     * todo  检测输入内容的范围的 功能
     */
    fun checkInput(content:String,type: ApnType):String?{
        // Returns null when the content passes the rule for its type.
        var tip: String?
        when (type){

            ApnType.TYPE_APN_NAME,ApnType.TYPE_USER_NAME->{
                // Empty content passes, and length is never negative, so only the 31 limit
                // applies. Example: a 32-character name returns the range text with [xx1] replaced
                // by 0-31.
                if (!TextUtils.isEmpty(content) && (content.length < 0 || content.length > 31)) {
                    tip = StringUtils.getString(R.string.值范围xx1)
                    tip = tip.replace("[xx1]","0-31")
                    return tip
                }
                // Any character in U+4E00..U+9FA5 fails, even within the length limit; empty
                // content has no match and passes.
                if(Regex("[\u4e00-\u9fa5]").containsMatchIn(content)){
                    tip = StringUtils.getString(R.string.不允许包括中文字符)
                    return tip
                }
            }
            ApnType.TYPE_PASSWORD->{
                // Empty passes; otherwise 8 to 20 characters. Example: 7 characters returns the
                // 8-20 text. No CJK check is made for passwords.
                if (!TextUtils.isEmpty(content) && (content.length < 8 || content.length > 20)) {
                    tip = StringUtils.getString(R.string.值范围xx1)
                    tip = tip.replace("[xx1]","8-20")
                    return tip
                }
            }
            // No rule for this kind, so it always falls through to null.
            ApnType.TYPE_AUTH_ENTICATION->{

            }


        }
        return null
    }

}
