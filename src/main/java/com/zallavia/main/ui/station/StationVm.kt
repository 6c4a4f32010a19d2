/*
 * Loads solar station data over HTTP and turns the responses into events and chart-ready models
 * for the station screens. Each request goes through EasyHttp, tied to the caller's
 * LifecycleOwner. Results come back as StationAction values on the shared `action` live data, or
 * into the dedicated curve, bar and power-statistics live data fields. A statistics response is
 * split into several events: summary tiles, single-series or multi-series chart data and pie
 * strings, followed by an overall success event, so observers receive several values from one
 * callback. Station list paging keeps its state in `stationIndex` and in filter fields that
 * callers set before calling `getStationList`. The class also builds legend entries for topology
 * diagrams by drawing TopoIcon views to bitmaps, and it classifies device codes by length and
 * fixed character positions.
 */
package com.zallavia.main.ui.station

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ImageUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.bean.BaseDeviceType
import com.zallavia.main.ui.home.main.GetStationApi
import com.zallavia.main.ui.home.main.bean.PlantListInfo
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.bean.CurveTypeBean
import com.zallavia.main.ui.station.bean.StationCurveDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.view.topology.TopoIcon

/**
 * Every request method takes a LifecycleOwner, which is handed to EasyHttp.post, and a Context.
 * The Context is used to read fallback message strings, to build legend views and to look up
 * labels.
 */
class StationVm : BaseVM() {

    /**
     * Single event channel for the screen. Each StationAction carries a key string and, for most
     * keys, a payload. The key "showToast" is the same text as ACTION_SHOW_TOAST, while
     * "startWaiting" and "stopWaiting" are only ever written as literals. Several methods post two
     * or three values in a row from one callback, so an observer that handles only the latest
     * value can miss the earlier ones.
     */
    val action = BaseLiveData<StationAction>()

    /* ************************获取电站列表*************************** */
    var stationIndex = 1

    //设备状态
    var stationStatue = ""

    //电站名称
    var stationKeyWord = ""

    //额定容量
    var stationCapacity = ""

    //电站类型
    var stationType = ""

    /**
     * Requests one page of stations with whatever filters are set in the four fields above. On
     * success the PlantListInfo goes out as ACTION_GET_STATION_LIST_SUCCESS. On a server error or
     * a transport failure the method posts a toast followed by ACTION_GET_STATION_LIST_FAIL, in
     * that order.
     */
    fun getStationList(
        lifecycle: LifecycleOwner,
        context: Context,
        pageSize: Long = 20,
        isFresh: Boolean = true
    ) {
        val getStationApi = GetStationApi()
        getStationApi.pageSize = pageSize
        // An empty filter string means the filter is not applied: the matching GetStationApi field
        // is simply not assigned and keeps its own initial value.
        if (stationKeyWord.isNotEmpty()) getStationApi.keyWord = stationKeyWord
        if (stationStatue.isNotEmpty()) getStationApi.plantStatus = stationStatue
        if (stationCapacity.isNotEmpty()) getStationApi.plantCapacity = stationCapacity
        if (stationType.isNotEmpty()) getStationApi.plantType = stationType
        // The page number moves before the request is sent. A refresh sets it to 1. A load-more
        // call increments it, for example from 3 to 4; if that request then fails, the error paths
        // below step it back to 3 so the next load-more asks for page 4 again.
        if (isFresh) stationIndex = 1 else stationIndex++
        getStationApi.pageNumber = stationIndex
        EasyHttp.post(lifecycle).api(getStationApi)
            .request(object : OnHttpListener<BaseResponse<PlantListInfo>> {

                override fun onSucceed(result: BaseResponse<PlantListInfo>?) {
                    // A null response posts nothing and leaves the page index where it is.
                    if (result == null) return
                    if (result.code == 0) {
                        // Code 0 means success. If `data` is null, no event is posted.
                        result.data?.let { action.value = StationAction(ACTION_GET_STATION_LIST_SUCCESS, it) }
                    } else {
                        // The page rollback never goes below 1, because a refresh always sends
                        // page 1.
                        if (stationIndex != 1) stationIndex--
                        if (result.message != null) {
                            action.value = StationAction("showToast", result.message!!)
                            action.value = StationAction(ACTION_GET_STATION_LIST_FAIL)
                        } else {
                            action.value =
                                StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            action.value = StationAction(ACTION_GET_STATION_LIST_FAIL)
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A TokenException returns before the page rollback, so the index stays
                    // advanced and no toast or fail event is posted.
                    if (e is TokenException) return
                    if (stationIndex != 1) stationIndex--
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StationAction(ACTION_GET_STATION_LIST_FAIL)
                }
            })
    }

    /* ************************获取电站类型*************************** */
    fun getStationType(lifecycle: LifecycleOwner, context: Context) {
        // Fetches the list of station types and posts it as ACTION_GET_STATION_TYPE_SUCCESS,
        // converted to BaseDeviceType entries.
        EasyHttp.post(lifecycle).api(GetStationTypeApi())
            .request(object : OnHttpListener<ListResponse<StationTypeBean>> {
                override fun onSucceed(result: ListResponse<StationTypeBean>?) {
                    if (result == null) return
                    if (result.code == 0) {
                        result.data?.let {
                            val typeList = ArrayList<BaseDeviceType>()
                            for (station in it) {
                                // Each entry needs a non-null `val` that parses as an Int and a
                                // non-null `name`. A null field or a non-numeric `val` throws
                                // here, inside the callback, and then no event is posted for the
                                // whole list.
                                typeList.add(BaseDeviceType(station.`val`!!.toInt(), station.name!!))
                            }
                            action.value = StationAction(ACTION_GET_STATION_TYPE_SUCCESS, typeList)
                        }
                    } else {
                        // On a server error only a toast is posted; there is no separate fail key
                        // for this request.
                        if (result.message != null) action.value =
                            StationAction("showToast", result.message!!)
                        else action.value =
                            StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /* ************************获取电站概要信息*************************** */
    fun getStationOverview(
        lifecycle: LifecycleOwner,
        context: Context,
        stationId: Long
    ) {
        // The waiting indicator opened here is closed on every path. onSucceed posts "stopWaiting"
        // last, after any toast or success event, and onFail posts it first, even before the
        // TokenException early return.
        action.value = StationAction("startWaiting")
        val getStationOverviewApi = GetStationOverviewApi()
        getStationOverviewApi.stationId = stationId
        EasyHttp.post(lifecycle).api(getStationOverviewApi)
            .request(object : OnHttpListener<BaseResponse<StationOverviewBean>> {
                override fun onSucceed(result: BaseResponse<StationOverviewBean>?) {
                    // A null result and a non-zero code both land here. With a null result,
                    // `result?.message` is null, so the fallback string resource is shown.
                    if (result == null || result.code != 0) {
                        if (result?.message != null) action.value =
                            StationAction("showToast", result?.message!!)
                        else
                            action.value =
                                StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    } else {
                        if (result.data != null) {
                            // The station info is stored through the class name
                            // SingleStationFragment, so every reader of that member sees the most
                            // recently loaded overview, before the success event itself is posted.
                            SingleStationFragment.vm = result.data!!.stationInfo
                            action.value =
                                StationAction(ACTION_GET_STATION_OVERVIEW_SUCCESS, result.data!!)
                        }
                    }
                    action.value = StationAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    action.value = StationAction("stopWaiting")
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }

            })
    }

    /* ************************获取电站统计数据*************************** */
    fun getStationStatistics(
        lifecycle: LifecycleOwner, context: Context, stationId: Long?, range: Int, startTime: String?, endTime: String?,
        pureChartData: Boolean = false, types: String? = null
    ) {
        // This is the overload with `pureChartData` and `types`. It uses GetStationStatisticV2Api
        // and sends `types` as `chooseType` only when it is non-null.
        action.value = StationAction("startWaiting")
        val getStationStatisticsApi = GetStationStatisticV2Api()
        stationId?.let { getStationStatisticsApi.stationId = it }
        // Start and end times are sent only as a pair. ("", "") is skipped, (null, "b") is
        // skipped, and ("", "b") sends both values, including the empty start.
        if (startTime != null && endTime != null && (startTime.isNotEmpty() || endTime.isNotEmpty())) {
            getStationStatisticsApi.startTime = startTime
            getStationStatisticsApi.endTime = endTime
        }
        getStationStatisticsApi.range = range
        types?.let { getStationStatisticsApi.chooseType = it }
        EasyHttp.post(lifecycle).api(getStationStatisticsApi)
            .request(object : OnHttpListener<BaseResponse<StationDetailBean>> {
                override fun onSucceed(result: BaseResponse<StationDetailBean>?) {
                    // The indicator is closed before any parsing, so it is already hidden when the
                    // data events arrive.
                    action.value = StationAction("stopWaiting")
                    if (result == null) return
                    if (result.code == 0) {
                        result.data?.let {
                            // Chart-only callers, such as the first getListPowerData, skip the
                            // tiles and the pie. In a full call the events arrive in this order:
                            // ACTION_GET_STATION_MORE_DATA_SUCCESS,
                            // ACTION_GET_STATION_PIE_DATA_SUCCESS, one chart event, then
                            // ACTION_GET_STATION_STATISTICS_SUCCESS.
                            if (!pureChartData) {
                                dealWithStationData(context, it.stationData)
                                dealWithStationPieChart(context, it)
                            }
                            // A non-null multi-series list always wins, even when it is empty: an
                            // empty list still posts the multi-series event with no series, and
                            // the single-series path is not taken.
                            if (it.listDataOutputList != null)
                                dealWithStationMultLineChart(context, it.listDataOutputList!!)
                            else
                                dealWithStationLineChart(context, it.listDataOutput)
                            action.value = StationAction(ACTION_GET_STATION_STATISTICS_SUCCESS, it)
                        }
                    } else {
                        if (result.message != null) {
                            action.value = StationAction("showToast", result.message!!)
                        } else
                            action.value =
                                StationAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                        // The fail event follows the toast. A null result posts only
                        // "stopWaiting", with no fail event.
                        action.value = StationAction(ACTION_GET_STATION_CHART_DATA_FAIL)
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = StationAction("stopWaiting")
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StationAction(ACTION_GET_STATION_CHART_DATA_FAIL)
                }

            })
    }


    /* ************************获取电站统计数据*************************** */
    fun getStationStatistics(
        lifecycle: LifecycleOwner, context: Context, stationId: Long?, type: Int = 1, range: Int,
        startTime: String?, endTime: String?
    ) {
        // This overload is older and sends `type` (default 1) to GetStationStatisticApi. It has no
        // `chooseType` and always builds tiles and pie data. Its event order differs from the V2
        // overload: tiles, then chart, then pie, then ACTION_GET_STATION_STATISTICS_SUCCESS. A
        // positional call with an Int range in fourth place and strings after it goes to the V2
        // overload, because this one expects two Ints there.
        action.value = StationAction("startWaiting")
        val getStationStatisticsApi = GetStationStatisticApi()
        stationId?.let { getStationStatisticsApi.stationId = it }
        if (startTime != null && endTime != null && (startTime.isNotEmpty() || endTime.isNotEmpty())) {
            getStationStatisticsApi.startTime = startTime
            getStationStatisticsApi.endTime = endTime
        }
        getStationStatisticsApi.type = type
        getStationStatisticsApi.range = range
        EasyHttp.post(lifecycle).api(getStationStatisticsApi)
            .request(object : OnHttpListener<BaseResponse<StationDetailBean>> {
                override fun onSucceed(result: BaseResponse<StationDetailBean>?) {
                    action.value = StationAction("stopWaiting")
                    if (result == null) return
                    if (result.code == 0) {
                        result.data?.let {
                            dealWithStationData(context, it.stationData)
                            if (it.listDataOutputList != null)
                                dealWithStationMultLineChart(context, it.listDataOutputList!!)
                            else
                                dealWithStationLineChart(context, it.listDataOutput)
                            dealWithStationPieChart(context, it)
                            action.value = StationAction(ACTION_GET_STATION_STATISTICS_SUCCESS, it)
                        }
                    } else {
                        if (result.message != null) {
                            action.value = StationAction("showToast", result.message!!)
                        } else
                            action.value =
                                StationAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                        action.value = StationAction(ACTION_GET_STATION_CHART_DATA_FAIL)
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = StationAction("stopWaiting")
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = StationAction(ACTION_GET_STATION_CHART_DATA_FAIL)
                }

            })
    }


    var plantType = BaseLiveData<Int>()

    /* ************************获取电站Chart数据*************************** */
    fun getListPowerData(
        lifecycle: LifecycleOwner, context: Context, stationId: Long?,
        range: Int, startTime: String?, endTime: String?, chooseType: String? = null
    ) {
        // Goes through the V2 statistics call with `pureChartData = true`, so only a chart event
        // and ACTION_GET_STATION_STATISTICS_SUCCESS are posted. `chooseType` is forwarded as
        // `types`.
        getStationStatistics(
            lifecycle = lifecycle,
            context = context,
            stationId = stationId,
            range = range,
            startTime = startTime,
            endTime = endTime,
            pureChartData = true,
            types = chooseType
        )
    }

    /* ************************获取电站可视化Chart数据*************************** */
    fun getListPowerData(
        lifecycle: LifecycleOwner, context: Context, stationId: Long?, type: String, range: Int,
        startTime: String?, endTime: String?
    ) {
        // This overload takes a String `type` in fourth position, which is how positional calls
        // pick it over the one above. Its results go to `powerStatisticOutputs` and
        // `powerStatisticData`, not to a chart event on `action`.
        action.value = StationAction("startWaiting")
        val getStationStatisticsApi = ListPowerDataApi()
        stationId?.let { getStationStatisticsApi.stationId = it }
        if (startTime != null && endTime != null && (startTime.isNotEmpty() || endTime.isNotEmpty())) {
            getStationStatisticsApi.startTime = startTime
            getStationStatisticsApi.endTime = endTime
        }
        getStationStatisticsApi.types = type
        getStationStatisticsApi.range = range
        EasyHttp.post(lifecycle).api(getStationStatisticsApi)
            .request(object : OnHttpListener<BaseResponse<StationCurveDataBean>> {
                override fun onSucceed(result: BaseResponse<StationCurveDataBean>?) {
                    action.value = StationAction("stopWaiting")
                    if (result == null) return
                    if (result.code == 0) {
                        // On success with null `data`, both live data fields are set to null.
                        powerStatisticOutputs.value = result.data?.powerStatisticOutputs
                        powerStatisticData.value = result.data
                    } else {
                        if (result.message != null) {
                            action.value = StationAction("showToast", result.message!!)
                        } else
                            action.value =
                                StationAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                        // A server error leaves both fields unchanged and posts
                        // ACTION_GET_STATION_CHART_DATA_FAIL.
                        action.value = StationAction(ACTION_GET_STATION_CHART_DATA_FAIL)
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = StationAction("stopWaiting")
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    // On a transport failure only `powerStatisticOutputs` is cleared;
                    // `powerStatisticData` keeps its last value, and no fail key is posted. A
                    // TokenException returns before this line, so nothing is cleared in that case.
                    powerStatisticOutputs.value = null
                }
            })
    }


    /* ************************电站概要*************************** */
    //曲线类型
    var curveTypes = BaseLiveData<List<CurveTypeBean>>()

    //柱状图类型
    var barTypes = BaseLiveData<List<CurveTypeBean>>()

    //最上面柱状图
    var powerStatisticOutputs = BaseLiveData<List<StationCurveDataBean.PowerStatisticOutputs>>()

    //详细数据
    var powerStatisticData = BaseLiveData<StationCurveDataBean>()


    /* ************************概览底部介绍数据处理*************************** */
    fun dealWithOverViewData(
        context: Context,
        stationData: StationDetailBean.StationDataBean?,
        hadPv: Boolean = false
    ): ArrayList<StationMoreInfoBean> {
        // Returns, rather than posts, a list with exactly two entries for the overview footer. In
        // these entries `unit` holds the full label text and `title` is not set.
        val infoList = ArrayList<StationMoreInfoBean>()
        val moreInfoBean = StationMoreInfoBean()
        // With PV, the first entry shows `generated` and its label is the string resource followed
        // by the unit in parentheses, for example "…(MWh)", or "(kWh)" when the unit is missing.
        // Without PV it shows `chargeDischarge`, and a missing unit falls back to "(kWh/kWh)". A
        // missing value shows "0.00" in both cases.
        if (hadPv) { //有pv 第一项显示发电量
            if (stationData?.generated != null) {
                moreInfoBean.value = stationData?.generated
            } else {
                moreInfoBean.value = "0.00"
            }

            if (stationData?.generatedUnit != null) {
                moreInfoBean.unit =
                    context.resources.getString(R.string.电站详情_发电量) + "(" + stationData?.generatedUnit + ")"
            } else {
                moreInfoBean.unit =
                    context.resources.getString(R.string.电站详情_发电量) + "(kWh)"
            }
        } else { //无pv 第一项为充电
            if (stationData?.chargeDischarge != null) {
                moreInfoBean.value = stationData?.chargeDischarge
            } else {
                moreInfoBean.value = "0.00"
            }

            if (stationData?.chargeDischargeUnit != null) {
                moreInfoBean.unit =
                    context.resources.getString(R.string.电站详情_充电_放电) + "(" + stationData?.chargeDischargeUnit + ")"
            } else {
                moreInfoBean.unit =
                    context.resources.getString(R.string.电站详情_充电_放电) + "(kWh" + "/kWh)"
            }
        }
        infoList.add(moreInfoBean)

        val secondMoreInfoBean = StationMoreInfoBean()
        // The revenue unit becomes a prefix on the value with a trailing space: unit "USD" and
        // revenue "12.5" give "USD 12.5", a missing revenue gives "USD 0.00", and a missing unit
        // gives plain "12.5".
        val unit: String = if (stationData?.revenueUnit != null) {
            "${stationData?.revenueUnit} "
        } else {
            ""
        }
        if (stationData?.revenue != null) {
            secondMoreInfoBean.value = unit + "${stationData?.revenue}"
        } else {
            secondMoreInfoBean.value = unit + "0.00"
        }

        // Both branches set the same revenue label, so the label does not depend on whether a unit
        // is present.
        if (stationData?.revenueUnit != null) {
            secondMoreInfoBean.unit =
                context.resources.getString(R.string.电站详情_收益)
        } else {
            secondMoreInfoBean.unit =
                context.resources.getString(R.string.电站详情_收益)
        }
        infoList.add(secondMoreInfoBean)
        return infoList
    }


    /* ************************获取电站统计数据*************************** */
    private fun dealWithStationData(context: Context, stationData: StationDetailBean.StationDataBean?) {
        // Builds the summary tiles in a fixed order: generated, revenue, load, charge/discharge,
        // on-grid/off-grid, then generator energy. A tile is added only when its value is
        // non-null. The list is posted even when it is empty, for example when `stationData` is
        // null.
        val infoList = ArrayList<StationMoreInfoBean>()
        if (stationData?.generated != null) {
            val moreInfoBean = StationMoreInfoBean()
            moreInfoBean.title = context.resources.getString(R.string.电站详情_发电量)
            moreInfoBean.value = stationData?.generated
            stationData?.generatedUnit?.let { moreInfoBean.unit = it }
            moreInfoBean.icon = R.drawable.icon_xqq_fadiangonglva
            infoList.add(moreInfoBean)
        }
        if (stationData?.revenue != null) {
            // As in dealWithOverViewData, the revenue unit is put in front of the value, so unit
            // "USD" and revenue "3.2" give the value "USD 3.2".
            val unit: String = if (stationData?.revenueUnit != null) {
                stationData?.revenueUnit + " "
            } else {
                ""
            }
            val moreInfoBean = StationMoreInfoBean()
            moreInfoBean.title = context.resources.getString(R.string.电站详情_收益)
            moreInfoBean.value = unit + stationData?.revenue
            // When a revenue unit exists, the tile's `unit` is set to an empty string, so the unit
            // appears only inside `value`.
            stationData?.revenueUnit?.let { moreInfoBean.unit = "" }
            moreInfoBean.icon = R.drawable.icon_xqq_shouyia
            infoList.add(moreInfoBean)
        }
        if (stationData?.load != null) {
            val moreInfoBean = StationMoreInfoBean()
            moreInfoBean.title = context.resources.getString(R.string.电站详情_负载)
            moreInfoBean.value = stationData?.load
            stationData?.loadUnit?.let { moreInfoBean.unit = it }
            moreInfoBean.icon = R.drawable.icon_xqq_fuzaia
            infoList.add(moreInfoBean)
        }

        if (stationData?.chargeDischarge != null) {
            val moreInfoBean = StationMoreInfoBean()
            moreInfoBean.title = context.resources.getString(R.string.电站详情_充电_放电)
            moreInfoBean.value = stationData?.chargeDischarge
            moreInfoBean.unit?.let { moreInfoBean.unit = stationData?.chargeDischargeUnit }
            moreInfoBean.icon = R.drawable.icon_xqq_cfdian
            infoList.add(moreInfoBean)
        }

        // This tile uses the same icon as the generated tile.
        if (stationData?.onGridOffGrid != null) { //并网量 / 售电量
            val moreInfoBean = StationMoreInfoBean()
            moreInfoBean.title = context.resources.getString(R.string.售电量_购电量)
            moreInfoBean.value = stationData?.onGridOffGrid
            stationData?.onGridOffGridUnit?.let { moreInfoBean.unit = it }
            moreInfoBean.icon = R.drawable.icon_xqq_fadiangonglva
            infoList.add(moreInfoBean)
        }

        if (stationData?.genElectricity != null) { //发电机电量
            val moreInfoBean = StationMoreInfoBean()
            moreInfoBean.title = context.resources.getString(R.string.发电机电量)
            moreInfoBean.value = stationData?.genElectricity
            stationData?.genElectricityUnit?.let { moreInfoBean.unit = it }
            moreInfoBean.icon = R.drawable.icon_xqq_fadianjidl
            infoList.add(moreInfoBean)
        }

        action.value = StationAction(ACTION_GET_STATION_MORE_DATA_SUCCESS, infoList)
    }

    /* ************************获取电站一条线的数据*************************** */
    private fun dealWithStationLineChart(
        context: Context,
        listDataOutput: StationDetailBean.ListDataOutputBean?
    ) {
        // Posts ACTION_GET_STATION_CHART_DATA_SUCCESS every time. When `listDataOutput` is null,
        // the bean has null totals and an empty, non-null `chartValue`, so observers can iterate
        // it without a null check.
        val stationChartDataBean = StationChartDataBean()
        stationChartDataBean.total = listDataOutput?.total
        stationChartDataBean.totalUnit = listDataOutput?.totalUnit
        stationChartDataBean.listUnit = listDataOutput?.listUnit
        stationChartDataBean.chartValue = ArrayList()
        if (listDataOutput != null && listDataOutput.statisticOutputList != null) {
            for (inner in listDataOutput.statisticOutputList!!) {
                val chartDataBean = ChartDataBean()
                chartDataBean.time = inner.time
                chartDataBean.value = inner.value
                // A single series always takes the first palette colour, which is also the colour
                // of series 0 in the multi-series chart.
                chartDataBean.color = ChartHelper.colorList[0]
                stationChartDataBean.chartValue?.add(chartDataBean)
            }
        }
        action.value = StationAction(ACTION_GET_STATION_CHART_DATA_SUCCESS, stationChartDataBean)
    }

    //获取多条线的数据
    private fun dealWithStationMultLineChart(
        context: Context,
        listDataOutputList: List<StationDetailBean.listDataOutputInnerBean>?
    ) {
        // Builds one StationChartDataBean per series, in input order, and posts them as
        // ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS. A null input posts an empty list.
        val list = ArrayList<StationChartDataBean>()
        listDataOutputList?.forEachIndexed { index, it ->
            val stationChartDataBean = StationChartDataBean()
            stationChartDataBean.total = it.listDataOutput?.total
            stationChartDataBean.totalUnit = it.listDataOutput?.totalUnit
            stationChartDataBean.listUnit = it.listDataOutput?.listUnit
            stationChartDataBean.chartValue = ArrayList()
            // The series name is copied both to the bean and to every point's `note`, so a single
            // point can be labelled without looking up its series.
            stationChartDataBean.name = it.name
            if (it.listDataOutput != null && it.listDataOutput?.statisticOutputList != null) {
                for (inner in it.listDataOutput?.statisticOutputList!!) {
                    val chartDataBean = ChartDataBean()
                    chartDataBean.note = it.name
                    chartDataBean.time = inner.time
                    chartDataBean.value = inner.value
                    // Series colours are assigned by position, so the number of series must not
                    // exceed ChartHelper.colorList.
                    chartDataBean.color = ChartHelper.colorList[index]
                    stationChartDataBean.chartValue?.add(chartDataBean)
                }
            }
            // A series without data points is still added, with an empty `chartValue`. This keeps
            // list positions aligned with `forEachIndexed`, so series 2 always gets colorList[2].
            list.add(stationChartDataBean)
        }

        action.value = StationAction(ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS, list)
    }


    /* ************************获取电站顶部饼图数据*************************** */
    private fun dealWithStationPieChart(context: Context, data: StationDetailBean?) {
        // Always posts exactly six strings, in this order: self-use ratio, generated, load self,
        // self-sufficiency rate, load, supply self. Observers read the entries by position.
        val list = ArrayList<String>()
        // The values arrive as preformatted text with units and are passed through unchanged.
        // Positions 0 and 3 fall back to "0.0%" and the other four to "0.0kWh".
        if (data?.estorePlantKeyDataInfo != null) {
            if (data.estorePlantKeyDataInfo!!.selfUseConsumeUsedLoad != null)
                list.add(data.estorePlantKeyDataInfo!!.selfUseConsumeUsedLoad!!)
            else
                list.add("0.0%")
            if (data.estorePlantKeyDataInfo!!.generated != null)
                list.add(data.estorePlantKeyDataInfo!!.generated!!)
            else
                list.add("0.0kWh")
            if (data.estorePlantKeyDataInfo!!.loadSelf != null)
                list.add(data.estorePlantKeyDataInfo!!.loadSelf!!)
            else
                list.add("0.0kWh")
            if (data.estorePlantKeyDataInfo!!.selfSufficiencyRate != null)
                list.add(data.estorePlantKeyDataInfo!!.selfSufficiencyRate!!)
            else
                list.add("0.0%")
            if (data.estorePlantKeyDataInfo!!.load != null)
                list.add(data.estorePlantKeyDataInfo!!.load!!)
            else
                list.add("0.0kWh")
            if (data.estorePlantKeyDataInfo!!.supplySelf != null)
                list.add(data.estorePlantKeyDataInfo!!.supplySelf!!)
            else
                list.add("0.0kWh")
        } else {
            // With no key-data block at all, the same six fallbacks are used in the same order, so
            // the list length never changes.
            list.add("0.0%")
            list.add("0.0kWh")
            list.add("0.0kWh")
            list.add("0.0%")
            list.add("0.0kWh")
            list.add("0.0kWh")
        }
        action.value = StationAction(ACTION_GET_STATION_PIE_DATA_SUCCESS, list)
    }


    /* ************************添加采集器*************************** */
    fun addCollector(
        lifecycle: LifecycleOwner, context: Context,
        stationId: Long, sn: String
    ) {
        // Binds the collector serial `sn` to the station. No waiting indicator is shown during the
        // request. On success the response body is ignored and the `sn` is echoed back as the
        // payload of ACTION_ADD_COLLECTOR_SUCCESS.
        val addCollectorApi = AddCollectorApi()
        addCollectorApi.stationId = stationId
        addCollectorApi.sn = sn
        EasyHttp.post(lifecycle).api(addCollectorApi)
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    if (result == null || result.code != 0) {
                        if (result?.message != null) {
                            action.value = StationAction("showToast", result?.message!!)
                        } else {
                            action.value =
                                StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        // This early return keeps a null result or a non-zero code from also
                        // posting the success event below.
                        return
                    }
                    action.value = StationAction(ACTION_ADD_COLLECTOR_SUCCESS, sn)
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))

                }
            })
    }


    /* ************************wifi设备类型*************************** */

    fun isWifiDevice(code: String): Boolean {
        // Decides by code length alone. Lengths 14, 20 and 12 each check fixed character
        // positions; an empty code or any other length returns false.
        return if (TextUtils.isEmpty(code)) {
            false
        } else when (code.length) {
            14 -> {
                // For 14 characters, `substring(1, 3)` reads the characters at indices 1–2 and
                // `substring(3, 4)` reads index 3. For example, a code whose characters 1–3 are
                // "473" gives type "47" and mode "3", which returns true.
                val deviceType = code.substring(1, 3)
                //第四位设备连接方式：
                //3：wifi连接方式
                //1：蓝牙 + wifi连接方式
                val connectionMode = code.substring(3, 4)
                (deviceType == "47" || deviceType == "48" || deviceType == "4A" || deviceType == "4B") && ("3" == connectionMode || "1" == connectionMode)
            }
            20 -> {
                // `substring(2, 11)` takes the nine characters at indices 2 through 10 and
                // compares them with two fixed strings. This branch does not check the type or the
                // connection mode.
                val wifiPlug = code.substring(2, 11)
                "160611198" == wifiPlug || "160611431" == wifiPlug
            }
            12 -> {
                // The 12-character form uses the same type positions as the 14-character form but
                // has no connection-mode check.
                val deviceType = code.substring(1, 3)
                deviceType == "47" || deviceType == "48" || deviceType == "4A" || deviceType == "4B"
            }
            else -> false
        }

    }


    /* ************************曲线类型*************************** */
    fun listPowerType(
        lifecycle: LifecycleOwner, context: Context, stationId: String?, showDialog: Boolean = false, isV2: Boolean = false
    ) {
        // `isV2` chooses the request class and `stationId` is set only when it is non-null.
        // "startWaiting" and "stopWaiting" are posted only when `showDialog` is true, and always
        // as a pair on both paths.
        if (showDialog) action.value = StationAction("startWaiting")
        val api: IRequestApi = if (isV2) {
            ListPowerTypeV2Api().apply {
                stationId?.let {
                    this.stationId = it
                }
            }
        } else {
            ListPowerType().apply {
                stationId?.let {
                    this.stationId = it
                }
            }
        }
        EasyHttp.post(lifecycle).api(api)
            .request(object : OnHttpListener<ListResponse<CurveTypeBean>> {
                override fun onSucceed(result: ListResponse<CurveTypeBean>?) {
                    if (showDialog) action.value = StationAction("stopWaiting")
                    if (result != null && result.code == 0) {
                        // Code 0 stores the list as it is, including a null `data`.
                        curveTypes.value = result.data
                    } else {
                        // A server error posts a toast and leaves `curveTypes` unchanged. This
                        // method and listElectricityType use the R.string.网络异常 resource as their
                        // fallback, not the one used by the other requests.
                        if (!TextUtils.isEmpty(result?.message)) {
                            action.value = StationAction("showToast", result!!.message!!)
                        } else
                            action.value =
                                StationAction("showToast", context.resources.getString(R.string.网络异常))
                    }
                }

                override fun onFail(e: Exception?) {
                    if (showDialog) action.value = StationAction("stopWaiting")
                    // A transport failure clears `curveTypes` before the TokenException check, so
                    // observers see null even for token errors, which post no toast.
                    curveTypes.value = null
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络异常))
                }

            })
    }


    /* ************************柱状图类型*************************** */
    fun listElectricityType(
        lifecycle: LifecycleOwner, context: Context, stationId: String?, showDialog: Boolean = false, isV2: Boolean = false
    ) {
        // Mirrors listPowerType, but with the two electricity-type request classes, and writes its
        // result to `barTypes`.
        if (showDialog) action.value = StationAction("startWaiting")
        val api: IRequestApi = if (isV2) {
            ListElectricityTypeV2Api().apply {
                stationId?.let {
                    this.stationId = it
                }
            }
        } else {
            ListElectricityTypeApi().apply {
                stationId?.let {
                    this.stationId = it
                }
            }
        }
        EasyHttp.post(lifecycle).api(api)
            .request(object : OnHttpListener<ListResponse<CurveTypeBean>> {
                override fun onSucceed(result: ListResponse<CurveTypeBean>?) {
                    if (showDialog) action.value = StationAction("stopWaiting")
                    if (result != null && result.code == 0) {
                        barTypes.value = result.data
                    } else {
                        if (!TextUtils.isEmpty(result?.message))
                            action.value = StationAction("showToast", result!!.message!!)
                        else
                            action.value =
                                StationAction("showToast", context.resources.getString(R.string.网络异常))
                    }
                }

                override fun onFail(e: Exception?) {
                    if (showDialog) action.value = StationAction("stopWaiting")
                    // As in listPowerType, `barTypes` is cleared before the TokenException check.
                    barTypes.value = null
                    if (e is TokenException) return
                    action.value =
                        StationAction("showToast", context.resources.getString(R.string.网络异常))
                }
            })
    }

    /* ************************获取拓扑图名词介绍*************************** */
    @SuppressLint("InflateParams", "NewApi")
    fun getTopoNote(
        context: Context, stationType: Int = 1,
        socValue: String = "50", inveterType: Int = -1, hasPv: Boolean = true,
        onlineMap: HashMap<String, Int>
    ): ArrayList<ImageListNoteBean> {
        // Returns legend entries for the topology diagram. For each entry, a TopoIcon is built
        // off-screen with WRAP_CONTENT layout params, rendered to a bitmap with
        // ImageUtils.view2Bitmap and wrapped in a BitmapDrawable. Each entry also gets a note
        // string and a size taken from R.dimen.dp_45.
        val list = ArrayList<ImageListNoteBean>()
        // In `onlineMap`, a value of exactly 0 gives an icon the grey neutral circle. Any other
        // value, or a missing key, gives the component colour: a map without "grid" compares null
        // to 0, which is false, so the icon is purple. Station types other than 1, 2 and 5 return
        // an empty list.
        when (stationType) {
            // Type 1 always has exactly two entries, PV then grid.
            1 -> {
                list.add(ImageListNoteBean().apply {
                    val imgView = TopoIcon(context)
                    imgView.setBitmap(R.drawable.img_tupuq_fadiangonglv)
                    imgView.setCircleColor(if (onlineMap["pv"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_yellow_ffe86d)
                    imgView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    val bitmap = ImageUtils.view2Bitmap(imgView)
                    drawableImage = BitmapDrawable(context.resources, bitmap)
                    note = context.resources.getString(R.string.光伏_名词解释)
                    size = context.resources.getDimension(R.dimen.dp_45).toInt()
                })
                list.add(ImageListNoteBean().apply {
                    val imgView = TopoIcon(context)
                    imgView.setBitmap(R.drawable.img_tupuq_dianwang)
                    imgView.setCircleColor(if (onlineMap["grid"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_purple_7a68ff)
                    imgView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    val bitmap = ImageUtils.view2Bitmap(imgView)
                    drawableImage = BitmapDrawable(context.resources, bitmap)
                    note = context.resources.getString(R.string.电网_名词解释)
                    size = context.resources.getDimension(R.dimen.dp_45).toInt()
                })
            }
            2 -> {
                // Type 2 puts the PV entry first only when `hasPv` is true.
                if (hasPv) {
                    list.add(ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_fadiangonglv)
                        imgView.setCircleColor(if (onlineMap["pv"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_yellow_ffe86d)
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.光伏_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                    })
                }
                // With `inveterType` -1 there is no generator entry. The order is then [PV], grid,
                // battery, load.
                if (inveterType == -1) {
                    list.add(ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_dianwang)
                        imgView.setCircleColor(if (onlineMap["grid"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_purple_7a68ff)
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.电网_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                    })
                    // This entry is added to the list from inside `apply`, once the bean is filled
                    // in, so it sits between grid and load like the others.
                    ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_dianchi_topo)
                        imgView.setCircleColor(if (onlineMap["battery"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_sub_color_yellow_f09660)
                        // The battery circle receives onlineMap["battery"] as text, with "0" when
                        // the key is missing.
                        imgView.setDrawBatteryCircle(true, (onlineMap["battery"] ?: 0).toString())
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.电池_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                        if (hasPv) {
                            list.add(this)
                        } else {
                            list.add(this)
                        }
                    }
                    list.add(ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_fuzai)
                        imgView.setCircleColor(if (onlineMap["load"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_blue_5382f6)
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.负载_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                    })
                } else {
                    // With a generator, the order depends on `hasPv`. hasPv=false with inveterType
                    // 1 gives generator, grid, battery, load. hasPv=true with inveterType 0 gives
                    // PV, grid, battery, generator, load. In both cases the generator appears
                    // exactly once.
                    if (!hasPv) { //需要多加发电机
                        list.add(ImageListNoteBean().apply {
                            val imgView = TopoIcon(context)
                            // Only `inveterType` 0 and 1 set an icon bitmap and a note. Any other
                            // value still adds the entry, but with no bitmap and with `note` left
                            // at the bean's initial value.
                            when (inveterType) {
                                0 -> imgView.setBitmap(R.drawable.img_tupuq_guangfufadianji)
                                1 -> imgView.setBitmap(R.drawable.img_tupuq_chaiyoufadianji)
                                else -> {
                                }
                            }
                            imgView.setCircleColor(if (onlineMap["gen"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_sub_color_green_38dab8)
                            imgView.layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            val bitmap = ImageUtils.view2Bitmap(imgView)
                            drawableImage = BitmapDrawable(context.resources, bitmap)
                            when (inveterType) {
                                0 -> note = context.resources.getString(R.string.光伏发电机_名词解释)
                                1 -> note = context.resources.getString(R.string.燃料发电机_名词解释)
                                else -> {
                                }
                            }
                            size = context.resources.getDimension(R.dimen.dp_45).toInt()
                        })
                    }
                    list.add(ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_dianwang)
                        imgView.setCircleColor(if (onlineMap["grid"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_purple_7a68ff)
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.电网_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                    })
                    list.add(ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_dianchi_topo)
                        imgView.setCircleColor(if (onlineMap["battery"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_sub_color_yellow_f09660)
                        imgView.setDrawBatteryCircle(true, (onlineMap["battery"] ?: 0).toString())
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.电池_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                    })
                    // This is the PV-present position for the generator, right after the battery.
                    // Its body is the same as the entry added at the front when there is no PV.
                    if (hasPv) {
                        list.add(ImageListNoteBean().apply {
                            val imgView = TopoIcon(context)
                            when (inveterType) {
                                0 -> imgView.setBitmap(R.drawable.img_tupuq_guangfufadianji)
                                1 -> imgView.setBitmap(R.drawable.img_tupuq_chaiyoufadianji)
                                else -> {
                                }
                            }
                            imgView.setCircleColor(if (onlineMap["gen"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_sub_color_green_38dab8)
                            imgView.layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            val bitmap = ImageUtils.view2Bitmap(imgView)
                            drawableImage = BitmapDrawable(context.resources, bitmap)
                            when (inveterType) {
                                0 -> note = context.resources.getString(R.string.光伏发电机_名词解释)
                                1 -> note = context.resources.getString(R.string.燃料发电机_名词解释)
                                else -> {
                                }
                            }
                            size = context.resources.getDimension(R.dimen.dp_45).toInt()
                        })
                    }
                    list.add(ImageListNoteBean().apply {
                        val imgView = TopoIcon(context)
                        imgView.setBitmap(R.drawable.img_tupuq_fuzai)
                        imgView.setCircleColor(if (onlineMap["load"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_blue_5382f6)
                        imgView.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                        val bitmap = ImageUtils.view2Bitmap(imgView)
                        drawableImage = BitmapDrawable(context.resources, bitmap)
                        note = context.resources.getString(R.string.负载_名词解释)
                        size = context.resources.getDimension(R.dimen.dp_45).toInt()
                    })
                }
            }
            // Type 5 always yields four entries: PV, device, grid, and a load entry that uses its
            // own note resource.
            5 -> {
                list.add(ImageListNoteBean().apply {
                    val imgView = TopoIcon(context)
                    imgView.setBitmap(R.drawable.img_tupuq_fadiangonglv)
                    imgView.setCircleColor(if (onlineMap["pv"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_yellow_ffe86d)
                    imgView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    val bitmap = ImageUtils.view2Bitmap(imgView)
                    drawableImage = BitmapDrawable(context.resources, bitmap)
                    note = context.resources.getString(R.string.光伏_名词解释)
                    size = context.resources.getDimension(R.dimen.dp_45).toInt()
                })
                list.add(ImageListNoteBean().apply {
                    val imgView = TopoIcon(context)
                    imgView.setBitmap(R.drawable.img_tupuq_shebei)
                    // The device icon uses a fixed colour and is not looked up in `onlineMap`, so
                    // it never turns grey.
                    imgView.setCircleColor(R.color.kh_primary_color_blue_40a4d6)
                    imgView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                    val bitmap = ImageUtils.view2Bitmap(imgView)
                    drawableImage = BitmapDrawable(context.resources, bitmap)
                    note = context.resources.getString(R.string.设备功率_名词解释)
                    size = context.resources.getDimension(R.dimen.dp_45).toInt()
                })
                list.add(ImageListNoteBean().apply {
                    val imgView = TopoIcon(context)
                    imgView.setBitmap(R.drawable.img_tupuq_dianwang)
                    imgView.setCircleColor(if (onlineMap["grid"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_purple_7a68ff)
                    imgView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    val bitmap = ImageUtils.view2Bitmap(imgView)
                    drawableImage = BitmapDrawable(context.resources, bitmap)
                    note = context.resources.getString(R.string.电网_名词解释)
                    size = context.resources.getDimension(R.dimen.dp_45).toInt()
                })
                list.add(ImageListNoteBean().apply {
                    val imgView = TopoIcon(context)
                    imgView.setBitmap(R.drawable.img_tupuq_fuzai)
                    imgView.setCircleColor(if (onlineMap["load"] == 0) R.color.kh_neutral_color_black_909cbe else R.color.kh_topo_color_blue_5382f6)
                    imgView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    val bitmap = ImageUtils.view2Bitmap(imgView)
                    drawableImage = BitmapDrawable(context.resources, bitmap)
                    note = context.resources.getString(R.string.防逆流_负载_名词解释)
                    size = context.resources.getDimension(R.dimen.dp_45).toInt()
                })
            }
            else -> {
            }
        }


        return list
    }

    fun getMoreInfoView(context: Context) {
    }


    /**
     * Keys for StationAction values on `action`. The same fail key is shared by both statistics
     * overloads and the String-typed getListPowerData, so an observer cannot tell from the key
     * which of them failed.
     */
    companion object {
        const val ACTION_SHOW_TOAST = "showToast"
        const val ACTION_GET_STATION_LIST_SUCCESS = "ACTION_GET_STATION_LIST_SUCCESS"
        const val ACTION_GET_STATION_LIST_FAIL = "ACTION_GET_STATION_LIST_FAIL"
        const val ACTION_GET_STATION_TYPE_SUCCESS = "ACTION_GET_STATION_TYPE_SUCCESS"
        const val ACTION_GET_STATION_OVERVIEW_SUCCESS = "ACTION_GET_STATION_OVERVIEW_SUCCESS"
        const val ACTION_GET_STATION_STATISTICS_SUCCESS = "ACTION_GET_STATION_STATISTICS_SUCCESS"
        const val ACTION_GET_STATION_CHART_DATA_SUCCESS = "ACTION_GET_STATION_CHART_DATA_SUCCESS"
        const val ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS =
            "ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS"
        const val ACTION_GET_STATION_MORE_DATA_SUCCESS = "ACTION_GET_STATION_MORE_DATA_SUCCESS"
        const val ACTION_GET_STATION_CHART_DATA_FAIL = "ACTION_GET_STATION_CHART_DATA_FAIL"
        const val ACTION_ADD_COLLECTOR_SUCCESS = "ACTION_ADD_COLLECTOR_SUCCESS"
        const val ACTION_GET_STATION_PIE_DATA_SUCCESS = "ACTION_GET_STATION_PIE_DATA_SUCCESS"
    }
}
