/*
 * Loads and updates an agent company's settings and collects password input checks for the screens
 * that edit them. Each request goes through EasyHttp and is tied to the given LifecycleOwner.
 * Results come back through LiveData fields, and the UI is driven through `action` by
 * "startWaiting", "stopWaiting" and "showToast" commands. `requestCompanyInfo` fills `company`,
 * and `updateCompanyInfo` later reads that cached value to fill any field the caller left blank,
 * so the company should be loaded before an update. The country code list arrives as a JSON string
 * and is parsed locally into `countryCodes`.
 */
package com.zallavia.main.ui.homeagent.mine.companyinfo.model

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.CommonItemEntity
import com.zallavia.main.common.bean.Company
import com.zallavia.main.ui.home.mine.GetCurrencyApi
import com.zallavia.main.ui.home.mine.SetUserInfoAction
import com.zallavia.main.ui.homeagent.agentmanager.api.ListCountryCode
import com.zallavia.main.ui.homeagent.agentmanager.api.UpdateBsCompany
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CompanySettingBean
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.mine.api.GetAgentCompany
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.util.LanUtils
import com.zallavia.main.util.PasswordUtils

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody

/**
 * Every network method reports failures the same way: it stops the waiting state, posts the server
 * message or a generic retry text as a toast, and stays silent on TokenException.
 */
class SetCompanyInfoVm: BaseVM() {
    /**
     * Carries UI commands as a name plus a text: "startWaiting" with an optional label,
     * "stopWaiting" with an empty text, or "showToast" with the message to show.
     */
    val action = BaseLiveData<SetUserInfoAction>()

    //币种列表
    var currencyTypeList = BaseLiveData<ArrayList<CommonItemEntity>>()
    //企业信息
    val company = BaseLiveData<Company>()
    /**
     * 更新企业信息
     * */
    val updateResult = BaseLiveData<Boolean>()

    /**
     * Set only by dealCountruInfo, after a complete and successful parse.
     */
    val countryCodes = BaseLiveData<List<CountryCodeBean>>()

    /**
     * 获取支持的币种列表
     * */
    fun getCurrencyType(lifecycleOwner: LifecycleOwner,context: Context){
        // No "startWaiting" is sent here, but "stopWaiting" is posted on each response and
        // failure, so a caller may start the waiting state itself.
        EasyHttp.post(lifecycleOwner)
            .api((GetCurrencyApi()))
            .request(object : OnHttpListener<BaseResponse<ArrayList<CommonItemEntity>>> {

                override fun onSucceed(data: BaseResponse<ArrayList<CommonItemEntity>>?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // A code of 0 with null data still shows the generic retry toast. Any other
                    // code shows the server message, or the generic text when the message is null.
                    if (data?.code == 0) {
                        if(data?.data != null) {
                            currencyTypeList.value = data.data
                        }else {
                            action.value = SetUserInfoAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                        }
                    } else {
                        if(data?.message == null){
                            action.value = SetUserInfoAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message!!)
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // For a TokenException the waiting state ends but no toast is shown.
                    if(e is TokenException) return
                    action.value = SetUserInfoAction("showToast",  context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 更新公司信息
     * */
    fun updateCompanyInfo(lifecycleOwner:LifecycleOwner, context: Context,companyInfo: CompanyInfo,updateEmail:Boolean=false,updatePhone:Boolean=false){
        // Merges the caller's partial CompanyInfo with the cached `company` and sends the result
        // as JSON. If `company` was never loaded, every fallback below resolves to null.
        action.value = SetUserInfoAction("startWaiting", context.resources.getString(R.string.更新中))
        var cachedCompany = company.value
        // Without an admin, one is built from the cached admin, with employeeName mapped to
        // userName and telephone mapped to mobile.
        if(companyInfo.admin == null){
            var admin = CompanyInfo.CompanyAdmin()
            admin.userName = cachedCompany?.companyAdmin?.employeeName
            admin.email = cachedCompany?.companyAdmin?.email
            admin.mobile = cachedCompany?.companyAdmin?.telephone
            admin.countryCode = cachedCompany?.companyAdmin?.countryCode
            companyInfo.admin = admin
        }else{
            if(TextUtils.isEmpty(companyInfo?.admin?.countryCode)){
                companyInfo.admin?.countryCode = cachedCompany?.companyAdmin?.countryCode
            }
        }

        // companyName and timeZone are refilled when null or empty. Email, telephone, address and
        // countryCode are refilled only when null. So passing "" for companyAddress sends "" and
        // keeps the cached address out of the request.
        if(TextUtils.isEmpty(companyInfo.companyName)) companyInfo.companyName = cachedCompany?.companyName

        if(companyInfo.companyEmail == null) companyInfo.companyEmail = cachedCompany?.companyEmail

        if(companyInfo.companyTelephone == null) companyInfo.companyTelephone = cachedCompany?.companyTelephone

        if(companyInfo.companyAddress == null) companyInfo.companyAddress = cachedCompany?.companyAddress

        if(companyInfo.countryCode == null) companyInfo.countryCode = cachedCompany?.countryCode

        if(TextUtils.isEmpty(companyInfo.timeZone)) companyInfo.timeZone = cachedCompany?.timeZone

        if(TextUtils.isEmpty(companyInfo.admin?.userName)) companyInfo.admin?.userName = cachedCompany?.companyAdmin?.employeeName

        // With updateEmail=true an empty admin email is not refilled from the cache and goes out
        // as "" through the branch below. For example, email "" plus updateEmail=true sends
        // adminEmail="" rather than the old address. updatePhone works the same way for mobile.
        if(!updateEmail){
            if(TextUtils.isEmpty(companyInfo.admin?.email)) companyInfo.admin?.email = cachedCompany?.companyAdmin?.email
        }

        if(!updatePhone){
            if(TextUtils.isEmpty(companyInfo.admin?.mobile)) companyInfo.admin?.mobile = cachedCompany?.companyAdmin?.telephone
        }

        // Optional fields are copied only when non-empty, so CompanySettingBean keeps its own
        // defaults for the rest.
        var companySettingBean:CompanySettingBean = CompanySettingBean()
        if(companyInfo.companyId != null)   companySettingBean.companyId = companyInfo.companyId.toString()
        if(!TextUtils.isEmpty(companyInfo.companyName)) companySettingBean.companyName = companyInfo.companyName
        companySettingBean.companyEmail = companyInfo.companyEmail
        companySettingBean.companyTelephone = companyInfo.companyTelephone
        companySettingBean.companyAddress = companyInfo.companyAddress
        if(!TextUtils.isEmpty(companyInfo.timeZone))  companySettingBean.timeZone = companyInfo.timeZone
        companySettingBean.companyCountryCode = companyInfo.countryCode
        if(!TextUtils.isEmpty(companyInfo.admin?.userName))  companySettingBean.adminName = companyInfo.admin?.userName
        // The admin email and telephone are always written, as an empty string when absent, unlike
        // the conditional fields around them.
        if(!TextUtils.isEmpty(companyInfo.admin?.email)){
            companySettingBean.adminEmail = companyInfo.admin?.email
        }else{
            companySettingBean.adminEmail = ""
        }

        if(!TextUtils.isEmpty(companyInfo.admin?.mobile)){
            companySettingBean.adminTelephone = companyInfo.admin?.mobile
        }else{
            companySettingBean.adminTelephone = ""
        }
        if(!TextUtils.isEmpty(companyInfo.admin?.currencyType))   companySettingBean.currencyType = companyInfo.admin?.currencyType
        if(!TextUtils.isEmpty(companyInfo.admin?.avgPrice))     companySettingBean.avgPrice =companyInfo.admin?.avgPrice
        if(!TextUtils.isEmpty(companyInfo.admin?.countryCode))    companySettingBean.countryCode = companyInfo.admin?.countryCode
        Log.d("Test","updateCompanyInfo: "+ GsonUtils.toJson(companySettingBean))
        // The bean is serialized with Gson and posted as a JSON body.
        EasyHttp.post(lifecycleOwner)
            .api((UpdateBsCompany()))
            .body(MultipartBody.create(MediaType.parse("application/json; charset=utf-8"),GsonUtils.toJson(companySettingBean)))
            .request(object : OnHttpListener<BaseResponse<String>> {

                // The success path sends no "stopWaiting". It reports through updateResult=true
                // and a toast shown directly with ToastUtils.
                override fun onSucceed(data: BaseResponse<String>?) {
                    // A null response body posts nothing to any LiveData.
                    if(data != null){
                        if(data.code == 0){
                            updateResult.value = true
                            ToastUtils.showShort(context.resources.getString(R.string.公共_修改成功))

                        }else{
                            action.value = SetUserInfoAction("stopWaiting", "")
                            if(data.message != null){
                                action.value = SetUserInfoAction("showToast", data.message!!)
                            }else{
                                action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                            updateResult.value = false
                        }
                    }
                }

                // Failures leave updateResult unchanged, so observers of updateResult get no value
                // here.
                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    if(e is TokenException) return
                    action.value = SetUserInfoAction("showToast",  context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 密码校验
     * */
    fun checkPasswords(context:Context,oldPwd:CharSequence,nePwd:CharSequence,rePwd:CharSequence):Boolean{
        if(TextUtils.isEmpty(oldPwd)){
            ToastUtils.showShort(context.resources.getString(R.string.旧密码不能为空))
            return false
        }
        if(TextUtils.isEmpty(nePwd)){
            ToastUtils.showShort(context.resources.getString(R.string.新密码不能为空))
            return false
        }
        if(TextUtils.isEmpty(rePwd)){
            ToastUtils.showShort(context.resources.getString(R.string.确认密码不能为空))
            return false
        }
        // PasswordUtils.isPassowrd returns a non-empty message when the new password breaks a
        // rule. That message is shown as is.
        var resultMsg = PasswordUtils.isPassowrd(nePwd)
        if(!TextUtils.isEmpty(resultMsg)){
            ToastUtils.showShort(resultMsg)
            return false
        }
        // The comparison uses toString because two CharSequence objects of different classes (for
        // example an Editable and a String) are not compared by content with !=.
        if(nePwd.toString() != rePwd.toString()){
            ToastUtils.showShort(context.resources.getString(R.string.账户_密码不一致))
            return false
        }
        return true
    }

    /**
     * 查询企业信息
     * */
    fun requestCompanyInfo(lifecycleOwner:LifecycleOwner, context: Context, showLoading:Boolean=false){
        // "startWaiting" is posted only when showLoading is false. With true, no waiting command
        // is sent before the request.
        if(!showLoading){
            action.value = SetUserInfoAction("startWaiting", "")
        }
        EasyHttp.post(lifecycleOwner)
            .api((GetAgentCompany()))
            .request(object : OnHttpListener<BaseResponse<Company>> {

                override fun onSucceed(data: BaseResponse<Company>?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // On code 0, company takes the response data, which may itself be null. Any
                    // other code shows the server message (or an empty text) and clears company to
                    // null.
                    if (data?.code == 0) {
                        company.value = data.data
                    } else {
                        action.value = SetUserInfoAction("showToast", data?.message?:"")
                        company.value = null
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // A TokenException returns before company is cleared, so the cached company
                    // survives token failures.
                    if(e is TokenException) return
                    action.value = SetUserInfoAction("showToast",  context.resources.getString(R.string.网络提示_请稍后重试))
                    // Clearing company means a later updateCompanyInfo has nothing to fall back on
                    // until a reload succeeds.
                    company.value = null
                }
            })
    }

    /**
     * 获取国家区号列表
     * */
    fun listCountryCode(lifecycleOwner:LifecycleOwner,context: Context){
        action.value = SetUserInfoAction("startWaiting", "")
        // This is a GET request, and the list comes back as a JSON string in `data` rather than as
        // typed objects.
        EasyHttp.get(lifecycleOwner)
            .api((ListCountryCode()))
            .request(object : OnHttpListener<BaseResponse<String>> {

                override fun onSucceed(data: BaseResponse<String>?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    if(data != null){
                        if(data.code == 0){
                            // A successful but empty payload leaves countryCodes unchanged and
                            // shows no toast.
                            if(!TextUtils.isEmpty(data.data)){
                                dealCountruInfo(data.data!!)
                            }
                        }else{
                            if(data.message != null){
                                action.value = SetUserInfoAction("showToast", data.message!!)
                            }else{
                                action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    if(e is TokenException) return
                    action.value = SetUserInfoAction("showToast",  context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * Parses a JSON array of objects with "tel", "en" and "zh-CN" keys into CountryCodeBean items.
     * name takes "en" and is replaced by a non-empty "zh-CN" only when LanUtils.isChina() is true.
     * For example, {"tel":"X","en":"A","zh-CN":"B"} yields name "B" for a Chinese locale and "A"
     * otherwise. Any parse exception is caught and printed, and countryCodes is not updated.
     */
    private fun dealCountruInfo(countryCodeStr: String) {
        try {
            var list = ArrayList<CountryCodeBean>()
            val isChina = LanUtils.isChina()
            val jsonArray: JSONArray = JSON.parseArray(countryCodeStr)
            var jsonCode:JSONObject
            var coundtryCode:CountryCodeBean ?= null
            var arrayLen = jsonArray.size
            for (i in 0 until arrayLen) {
                jsonCode = jsonArray.getJSONObject(i)
                coundtryCode = CountryCodeBean()
                coundtryCode.tel = jsonCode.getString("tel")
                coundtryCode.name = jsonCode.getString("en")
                if (isChina&&!TextUtils.isEmpty(jsonCode.getString("zh-CN"))) {
                    coundtryCode.name = jsonCode.getString("zh-CN")
                }
                list.add(coundtryCode)
            }
            // The list is published only after every element parsed, so a failure part-way through
            // discards the items already built.
            countryCodes.value = list
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
