/*
 * Loads one company's detail, saves edits to it, and fetches the dialling-code and currency lists,
 * each through an EasyHttp request bound to the given lifecycle owner. Results go to separate live
 * data (companyInfo, updateResult, countryCodes, currencyTypeList) that screens read through the
 * getters, while the public action live data carries toast and waiting-indicator commands. A
 * non-zero server code, or any failure other than a TokenException, shows a toast using the server
 * message when there is one and the generic retry text otherwise. The methods that start a waiting
 * indicator stop it first in both callbacks, before anything else is posted.
 */
package com.zallavia.main.ui.homeagent.agentmanager.detail.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.GsonUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.home.mine.GetCurrencyApi
import com.zallavia.main.ui.homeagent.agentmanager.api.GetCompanyDetail
import com.zallavia.main.ui.homeagent.agentmanager.api.ListCountryCode
import com.zallavia.main.ui.homeagent.agentmanager.api.UpdateBsCompany
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CompanySettingBean
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CurrencyCodeBean
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.util.LanUtils
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * One sub-agent company: its details, edits of them, and the country-code and currency lists the
 * edit dialogs pick from.
 */
class AgentDetailVm : BaseVM() {
    /**
     * Command stream for the screen: showToast, startWaiting and stopWaiting, each sent as a
     * DeviceAction with optional text.
     */
    val action = BaseLiveData<DeviceAction>()
    private val companyInfo = BaseLiveData<CompanyInfo>()
    private val updateResult = BaseLiveData<Boolean>()
    private val countryCodes = BaseLiveData<List<CountryCodeBean>>()
    private val currencyTypeList = BaseLiveData<List<CurrencyCodeBean>>()

    fun getCompanyInfo() = companyInfo
    fun getUpdateResult() = updateResult
    fun getCountryCodes() = countryCodes
    fun getCurrencyTypeList() = currencyTypeList

    /**
     * Fetches the detail of the company with companyId and posts it to companyInfo; a non-zero
     * code or any failure posts null instead, so observers must handle null.
     */
    fun getAgentList(lifecycleOwner: LifecycleOwner, context: Context, companyId: Int?) {
        EasyHttp.post(lifecycleOwner).api(GetCompanyDetail().apply { this.companyId = companyId })
            .request(object : OnHttpListener<BaseResponse<CompanyInfo>> {
                override fun onSucceed(result: BaseResponse<CompanyInfo>?) {
                    // A null result fails the code check and takes the else branch with the
                    // generic text.
                    if (result?.code == 0) companyInfo.value = result.data
                    else {
                        companyInfo.value = null
                        action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    companyInfo.value = null
                    // Token failures skip the toast; null has already been posted.
                    if (e is TokenException) return
                    action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * Copies the edited CompanyInfo into a CompanySettingBean, posts it as a UTF-8 JSON body, and
     * reports true or false on updateResult.
     */
    fun updateCompanyInfo(lifecycleOwner: LifecycleOwner, context: Context, companyInfo: CompanyInfo) {
        action.value = DeviceAction("startWaiting", context.getString(R.string.更新中))
        val bean = CompanySettingBean().apply {
            // A null id stays null rather than becoming the text "null", because of the safe call.
            companyId = companyInfo.companyId?.toString()
            companyName = companyInfo.companyName
            companyEmail = companyInfo.companyEmail
            companyTelephone = companyInfo.companyTelephone
            companyAddress = companyInfo.companyAddress
            // The company country code comes from the company, while countryCode further down
            // comes from the admin.
            companyCountryCode = companyInfo.countryCode
            // An empty or null time zone leaves timeZone at null instead of copying the empty
            // value.
            if (!TextUtils.isEmpty(companyInfo.timeZone)) timeZone = companyInfo.timeZone
            adminName = companyInfo.admin?.userName
            // A missing admin email or phone becomes an empty string, while the other admin fields
            // stay null when admin is null.
            adminEmail = companyInfo.admin?.email ?: ""
            adminTelephone = companyInfo.admin?.mobile ?: ""
            currencyType = companyInfo.admin?.currencyType
            avgPrice = companyInfo.admin?.avgPrice
            countryCode = companyInfo.admin?.countryCode
        }
        EasyHttp.post(lifecycleOwner).api(UpdateBsCompany())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(bean)))
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = DeviceAction("stopWaiting")
                    if (result?.code == 0) updateResult.value = true
                    else {
                        action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                        updateResult.value = false
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = DeviceAction("stopWaiting")
                    // Token failures skip the toast but still report false.
                    if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                    updateResult.value = false
                }
            })
    }

    /** 获取国家区号列表: the server sends a JSON array string of {"tel","en","zh-CN"}. */
    fun listCountryCode(lifecycleOwner: LifecycleOwner, context: Context) {
        action.value = DeviceAction("startWaiting")
        EasyHttp.get(lifecycleOwner).api(ListCountryCode()).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(result: BaseResponse<String>?) {
                action.value = DeviceAction("stopWaiting")
                // A null result also lands here because null is not 0, so result is non-null past
                // this check.
                if (result?.code != 0) {
                    action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                    return
                }
                // A null data string returns quietly: no toast, and countryCodes keeps its old
                // value.
                val array = JSON.parseArray(result.data ?: return)
                // Checked once per response, not once per item.
                val isChina = LanUtils.isChina()
                countryCodes.value = (0 until array.size).map { i ->
                    val item = array.getJSONObject(i)
                    CountryCodeBean().apply {
                        tel = item.getString("tel")
                        // A Chinese locale takes the zh-CN name when it is non-empty; otherwise,
                        // and in every other locale, the en name is used, which may be null. For
                        // example, an item with an empty zh-CN and en "X" is named X in every
                        // locale.
                        name = if (isChina && !TextUtils.isEmpty(item.getString("zh-CN"))) item.getString("zh-CN") else item.getString("en")
                    }
                }
            }

            override fun onFail(e: Exception?) {
                action.value = DeviceAction("stopWaiting")
                if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /** 获取支持的币种列表 */
    fun getCurrencyType(lifecycleOwner: LifecycleOwner, context: Context) {
        action.value = DeviceAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(GetCurrencyApi()).request(object : OnHttpListener<BaseResponse<List<CurrencyCodeBean>>> {
            override fun onSucceed(result: BaseResponse<List<CurrencyCodeBean>>?) {
                action.value = DeviceAction("stopWaiting")
                // A success with null data still shows a toast, using the server message if
                // present, and currencyTypeList keeps its old value.
                if (result?.code == 0 && result.data != null) currencyTypeList.value = result.data
                else action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
            }

            override fun onFail(e: Exception?) {
                action.value = DeviceAction("stopWaiting")
                if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }
}
