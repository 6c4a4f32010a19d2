/*
 * Loads the agent's stations page by page for three screens, plus the data their filters need, and
 * publishes each result into a LiveData field the UI observes. The three list entry points differ
 * only in which filters they copy into a ListPlant request. All three pass through listStation,
 * which moves the shared page counter before posting and moves it back when the load fails. Filter
 * lists go through the generic request helper, which writes into whichever list LiveData it is
 * given. Errors, toasts and the waiting indicator are posted as HomeAgentAction values on action.
 */
package com.zallavia.main.ui.homeagent.monitor.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.base.http.bean.ListResultResponse
import com.zallavia.main.ui.homeagent.agentmanager.api.GetAgentManagerApi
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.api.GetHomeInfo
import com.zallavia.main.ui.homeagent.main.bean.HomeInfoBean
import com.zallavia.main.ui.homeagent.monitor.api.ListAreaAndCompany
import com.zallavia.main.ui.homeagent.monitor.api.ListNeCompanyArea
import com.zallavia.main.ui.homeagent.monitor.api.ListPlant
import com.zallavia.main.ui.homeagent.monitor.api.ListStationType
import com.zallavia.main.ui.homeagent.monitor.bean.AreaCompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.AreaInfo
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationDeviceType
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.ui.homeagent.usermanager.selectuser.api.ListCompanyCustomer
import com.hjq.base.util.NumberUtil

/**
 * Stations of the agent for the monitor tab and the station manager: the paged list with its
 * filters, the status counts, and the lists the filter dialogs pick from.
 */
class StationVm : BaseVM() {
    /**
     * Single channel for UI events: toasts, startWaiting/stopWaiting and the list-failure signal.
     * failList posts two values in a row, the toast first.
     */
    val action = BaseLiveData<HomeAgentAction>()
    /**
     * Holds only the rows of the page loaded last; pages are not accumulated here.
     */
    val stationInfos = BaseLiveData<List<StationInfo>>()
    val stationStatus = BaseLiveData<HomeInfoBean.StationStatus>()
    val areaCompanyInfo = BaseLiveData<List<AreaCompanyInfo>>()
    val areaInfo = BaseLiveData<List<AreaInfo>>()
    val agentCompanys = BaseLiveData<List<CompanyInfo>>()
    val userInfos = BaseLiveData<List<UserBean>>()
    val stationDeviceTypes = BaseLiveData<List<StationDeviceType>>()
    /**
     * Number of the page last requested, starting at 1; listStation moves it before the request,
     * and failures move it back.
     */
    var page = 1
    /**
     * Read by getUserList at call time; null or empty sends no company filter.
     */
    private var mCompanyId: String? = null

    /** The company whose customers getUserList lists. */
    fun setMCompanyId(companyId: String?) {
        mCompanyId = companyId
    }

    /**
     * Monitor tab filters: area code and company area instead of grid type and customer.
     * stationName is passed as given, so an empty name stays empty rather than null.
     */
    fun listStationForMonitor(owner: LifecycleOwner, context: Context, isFresh: Boolean, stationName: String?, deviceTypeId: String?,
                              statueId: String?, companyId: String?, areaCode: String?, companyAreaId: String?) =
        listStation(owner, context, isFresh, ListPlant().apply {
            this.stationName = stationName
            // orNull makes an unset filter null rather than an empty string.
            stationType = deviceTypeId.orNull()
            stationStatus = statueId.orNull()
            this.companyId = companyId.orNull()
            this.areaCode = areaCode.orNull()
            this.companyAreaId = companyAreaId.orNull()
        })

    fun listStationForManager(owner: LifecycleOwner, context: Context, isFresh: Boolean, stationName: String?, gridType: String?,
                              deviceTypeId: String?, statueId: String?, companyId: String?, customerId: String?) =
        listStation(owner, context, isFresh, ListPlant().apply {
            this.stationName = stationName
            this.gridType = gridType.orNull()
            stationType = deviceTypeId.orNull()
            stationStatus = statueId.orNull()
            this.companyId = companyId.orNull()
            this.customerId = customerId.orNull()
        })

    /**
     * Same filters as the manager list without grid type; the keyword searches by station name.
     */
    fun listStationForOm(owner: LifecycleOwner, context: Context, isFresh: Boolean, keyword: String?, deviceTypeId: String?,
                         statusId: String?, companyId: String?, customerId: String?) =
        listStation(owner, context, isFresh, ListPlant().apply {
            this.stationName = keyword
            stationType = deviceTypeId.orNull()
            stationStatus = statusId.orNull()
            this.companyId = companyId.orNull()
            this.customerId = customerId.orNull()
        })

    /**
     * Resets or advances page, stamps it on the request and posts it. Code 0 replaces stationInfos
     * with the page's rows; anything else goes through failList.
     */
    private fun listStation(owner: LifecycleOwner, context: Context, isFresh: Boolean, api: ListPlant) {
        // Example: a refresh sets 1; loading more from page 2 sets 3.
        page = if (isFresh) 1 else page + 1
        api.pageNumber = page
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<BaseResponse<ListResultResponse<StationInfo>>> {
            override fun onSucceed(result: BaseResponse<ListResultResponse<StationInfo>>?) {
                // A null result fails this test too and reaches failList with no message, which
                // falls back to the network-hint text.
                if (result?.code == 0) {
                    stationInfos.value = result.data?.result
                    return
                }
                failList(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                // A token failure only rolls the page back: no toast and no failure action.
                if (e is TokenException) {
                    if (page != 1) page -= 1
                    return
                }
                failList(context, null)
            }
        })
    }

    private fun failList(context: Context, message: String?) {
        // Example: loading page 4 fails and page returns to 3, so the next load-more asks for 4
        // again; a failed refresh keeps 1.
        if (page != 1) page -= 1
        action.value = HomeAgentAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
        action.value = HomeAgentAction(HomeAgentAction.ACTION_GET_LIST_STATION_FAIL)
    }

    /** Counts by status for the pie chart, with percentages to one decimal like the home page. */
    fun stationStatusCount(owner: LifecycleOwner, context: Context, stationName: String?, gridType: String?, deviceTypeId: String?,
                           statueId: String?, companyId: String?, customerId: String?) {
        // Same filter fields as listStationForManager, but without paging.
        val api = GetHomeInfo().apply {
            this.stationName = stationName
            this.gridType = gridType.orNull()
            stationType = deviceTypeId.orNull()
            stationStatus = statueId.orNull()
            this.companyId = companyId.orNull()
            this.customerId = customerId.orNull()
        }
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<BaseResponse<HomeInfoBean>> {
            override fun onSucceed(result: BaseResponse<HomeInfoBean>?) {
                // A null or failed response only toasts; the last counts stay in stationStatus.
                if (result?.code != 0) {
                    toast(context, result?.message)
                    return
                }
                // apply fills the Desc texts on the status object itself and then publishes it; if
                // data or status is null, stationStatus becomes null.
                stationStatus.value = result.data?.status?.apply {
                    // A missing count is 0; the order normal, abnormal, offline, no device fixes
                    // the indexes read below.
                    val counts = intArrayOf(normal ?: 0, abnormal ?: 0, offline ?: 0, noDevice ?: 0)
                    // With a zero total, NumberUtil.getPercentValue is not called and every
                    // percentage is 0.0, so an agent without stations still gets four texts.
                    val percent = if (counts.sum() > 0) NumberUtil.getPercentValue(counts) else DoubleArray(counts.size)
                    normalDesc = NumberUtil.parseDoubleScale(percent[0].toString(), 1, false)
                    abnormalDesc = NumberUtil.parseDoubleScale(percent[1].toString(), 1, false)
                    offlineDesc = NumberUtil.parseDoubleScale(percent[2].toString(), 1, false)
                    noDeviceDesc = NumberUtil.parseDoubleScale(percent[3].toString(), 1, false)
                }
            }

            override fun onFail(e: Exception?) {
                // Token failures stay silent here, as in every request of this class.
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    /**
     * With showWaiting the indicator starts here, and request stops it in both its success and
     * failure callbacks.
     */
    fun listAreaAndCompany(owner: LifecycleOwner, context: Context, showWaiting: Boolean = false) {
        if (showWaiting) action.value = HomeAgentAction("startWaiting", context.getString(R.string.加载中))
        request(owner, context, ListAreaAndCompany(), areaCompanyInfo, showWaiting)
    }

    fun listNeCompanyArea(owner: LifecycleOwner, context: Context, companyId: String?, showWaiting: Boolean = false) {
        if (showWaiting) action.value = HomeAgentAction("startWaiting", context.getString(R.string.加载中))
        request(owner, context, ListNeCompanyArea().apply { this.companyId = companyId }, areaInfo, showWaiting)
    }

    /**
     * Takes context before owner, unlike the other loaders; the keyword is set only when
     * non-empty.
     */
    fun getAgentNameModel(context: Context, owner: LifecycleOwner, keyword: String?) =
        request(owner, context, GetAgentManagerApi().apply { if (!TextUtils.isEmpty(keyword)) setKeyword(keyword) }, agentCompanys)

    fun getUserList(owner: LifecycleOwner, context: Context, keyword: String?) =
        request(owner, context, ListCompanyCustomer().apply {
            if (!TextUtils.isEmpty(keyword)) setKeyword(keyword)
            // Uses the company set last by setMCompanyId, so that call must come first to filter
            // by company.
            setCompanyId(mCompanyId.orNull())
        }, userInfos)

    fun listStationType(owner: LifecycleOwner, context: Context) = request(owner, context, ListStationType(), stationDeviceTypes)

    /**
     * reified keeps T concrete in each inlined copy, so the anonymous listener's ListResponse<T>
     * names the real row type at every call site.
     */
    private inline fun <reified T> request(owner: LifecycleOwner, context: Context, api: IRequestApi, out: BaseLiveData<List<T>>,
                                           showWaiting: Boolean = false) {
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<ListResponse<T>> {
            override fun onSucceed(result: ListResponse<T>?) {
                if (showWaiting) action.value = HomeAgentAction("stopWaiting")
                // Code 0 writes the data, null included; any other code toasts and leaves out
                // unchanged.
                if (result?.code == 0) out.value = result.data
                else toast(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                if (showWaiting) action.value = HomeAgentAction("stopWaiting")
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    fun toast(context: Context, message: String?) {
        action.value = HomeAgentAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
    }

    /**
     * Null or a zero-length string becomes null; a blank string such as " " is kept.
     */
    private fun String?.orNull() = if (TextUtils.isEmpty(this)) null else this
}
