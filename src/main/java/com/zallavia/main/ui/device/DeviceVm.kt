/*
 * Backs the device screens by building EasyHttp requests for inverter, collector and other-device
 * lists, their type filters, collector binding and device follow state, and reports outcomes by
 * posting a DeviceAction on the single action field. The three paged lists follow one pattern:
 * filter fields set by the screen are copied into the request only when non-empty, and the page
 * index is reset to 1 on refresh or advanced otherwise before sending. On failure, the page index
 * is stepped back. Inverter and collector results are turned into collapsed parent nodes with one
 * child each before posting. The remaining helpers build a grid of tagged detail cards, which
 * setStoredInfoItemView later fills by switching on those tags, and classify device codes against
 * fixed string tables.
 */
package com.zallavia.main.ui.device

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.http.glide.GlideApp
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.bean.BaseDeviceType
import com.zallavia.main.ui.device.bean.DeviceDetailItemBean
import com.zallavia.main.ui.device.bean.DeviceListInfo
import com.zallavia.main.ui.device.bean.LoggerDeviceType
import com.zallavia.main.ui.device.bean.LoggerListInfo
import com.zallavia.main.ui.device.bean.OtherDeviceModel
import com.zallavia.main.ui.device.inverter.node.InverterItemNode
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import com.zallavia.main.ui.device.logger.node.LoggerItemNode
import com.zallavia.main.ui.device.logger.node.LoggerRootNode
import com.zallavia.main.ui.device.other.bean.OtherDeviceBean
import com.zallavia.main.ui.homeagent.monitor.api.AppListDeviceOfOm
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.station.AddCollectorApi
import com.zallavia.main.ui.station.SaveDeviceAttentionApi
import com.zallavia.main.ui.station.UnBindCollectorApi

/**
 * Holds no views itself: callers pass Context, LifecycleOwner and containers on each call. The
 * paging and filter state below lives across calls so that load-more can continue from the last
 * page.
 */
class DeviceVm : BaseVM() {

    /**
     * Single outbound channel: every list, toast text and failure marker is posted here as a
     * DeviceAction. The observer must match its string key exactly, e.g.
     * ACTION_GET_INVERTER_LIST_SUCCESS carries an ArrayList<BaseNode>.
     */
    val action = BaseLiveData<DeviceAction>()

    /**
     * Page size sent with each of the three paged list requests, so changing it changes all three.
     */
    var pageSize_20 = 20

    /**
     * Last page requested for the inverter list. It starts at 0, so a first call without isFresh
     * asks for page 1. Refresh sets it to 1, and load-more adds 1 before the request is sent.
     */
    var inverterPageIndex = 0
    /** Counts the page-one requests of the inverter list: an answer to an earlier one is dropped. */
    private var inverterQuery = 0
    /**
     * Same paging rules as inverterPageIndex, but for the collector list, which has no
     * stale-answer check.
     */
    var loggerPageIndex = 0
    /**
     * Same paging rules for the other-device list, also without a stale-answer check.
     */
    var otherPageIndex = 0

    // 逆变器数据接口参数
    var inverterStatue = ""
    /**
     * These filters stay in effect for every later page until the screen changes them. An empty
     * string leaves the field off the request, and any other value is sent as is.
     */
    var inverterKeyword = ""
    var inverterDeviceModel = ""

    // 采集器数据接口参数
    var loggerStatue = ""
    /**
     * Sent as the request's sn field when non-empty, while loggerDeviceType goes to collectorType
     * and loggerStatue to collectorStatus.
     */
    var loggerKeyword = ""
    var loggerDeviceType = ""

    // 其他设备数据接口参数
    var otherStatue = ""
    /**
     * Sent as keyword, deviceType and status of GetOtherListApi when non-empty.
     */
    var otherKeyword = ""
    var otherDeviceType = ""

    /** 逆变器设备列表-逆变器信息 */
    fun getInverterList(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        plantId: Long = -1L,
        isFresh: Boolean = false
    ) {
        // The apply block runs while the request is built, so the page index and query counter
        // change before request() is called, even if the request later fails.
        val get = EasyHttp.post(lifecycleOwner)
            .api(GetInverterListApi().apply {
                // -1 is the default, and with it the request's plantId is left unset.
                if (plantId != -1L) {
                    this.plantId = plantId
                }
                if (inverterKeyword.isNotEmpty()) {
                    this.keyword = inverterKeyword
                }
                if (inverterStatue.isNotEmpty()) {
                    this.status = inverterStatue
                }
                if (inverterDeviceModel.isNotEmpty()) {
                    this.deviceModel = inverterDeviceModel
                }
                // Refresh resets to page 1 and opens a new query number, so any answer still
                // pending from before is dropped by the checks below. Load-more keeps the query
                // number and only advances the page, e.g. index 3 sends page 4.
                synchronized(this@DeviceVm) {
                    if (isFresh) {
                        inverterPageIndex = 1
                        inverterQuery++
                    } else {
                        inverterPageIndex++
                    }
                }
                // Sends the current page index and pageSize_20 only when this check passes.
                if (inverterPageIndex >= 0 && pageSize >= 0) {
                    this.pageNumber = inverterPageIndex
                    this.pageSize = pageSize_20
                }
            })
        // Read after the apply block has run, so it holds the number this request belongs to. A
        // later refresh makes it unequal to inverterQuery.
        val query = inverterQuery
        get.request(object : OnHttpListener<BaseResponse<DeviceListInfo>> {
            override fun onSucceed(result: BaseResponse<DeviceListInfo>?) {
                // A null result, or the answer to an earlier query, returns without rolling back
                // the page index or sending a fail action.
                if (result == null || query != inverterQuery) {
                    return
                }
                // Code 0 is success, and a success with null data posts nothing and keeps the
                // advanced index.
                if (result.code == 0) {
                    result.data?.let {
                        dealInverterList(it)
                    }
                } else {
                    // Steps back the page that was not loaded so the next load-more asks for it
                    // again, and page 1 is never lowered. Example: index 4 after load-more, error
                    // code, back to 3, and the next load-more sends 4 again.
                    synchronized(this@DeviceVm) {
                        if (inverterPageIndex > 1) {
                            inverterPageIndex--
                        }
                    }
                    // The server message wins, otherwise a generic retry text from resources is
                    // shown. The toast is posted before the fail action.
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                    // 刷新数据结束
                    action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                }
            }

            override fun onFail(e: Exception?) {
                // A TokenException, or an earlier query's failure, returns before the rollback.
                // The index keeps its increment and no fail action is sent.
                if (e is TokenException || query != inverterQuery) {
                    return
                }
                // Same rollback as the error-code branch. A network failure shows only the generic
                // text, never a server message.
                synchronized(this@DeviceVm) {
                    if (inverterPageIndex > 1) {
                        inverterPageIndex--
                    }
                }
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
                // 刷新数据结束
                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
            }
        })
    }

    /** 处理逆变器列表 */
    private fun dealInverterList(data: DeviceListInfo) {
        // Each device becomes one collapsed InverterRootNode wrapping exactly one
        // InverterItemNode, so the list holds one root per result entry in server order. An empty
        // result posts an empty list.
        val list: ArrayList<BaseNode> = ArrayList()
        data.result.forEach { item ->
            val childNodes = arrayListOf<BaseNode>().apply {
                val itemNode = InverterItemNode().apply {
                    this.deviceId = item.deviceId
                    this.stateCode = item.statusCode
                    this.wpermission = item.isWpermission
                    this.followed = item.followed
                    // A null sn becomes an empty string, so the item node never holds null here.
                    this.sn = item.sn ?: ""
                }
                add(itemNode)
            }
            // 父节点列表展示名称：优先级deviceName > sn
            val deviceName = if (item.deviceName.isNullOrBlank()) {
                // Example: deviceName "  " with sn "A1" gives "A1", and both missing gives "".
                item.sn ?: ""
            } else {
                item.deviceName
            }
            // The deviceId goes in as a string, and the ninth argument is always an empty string.
            val parentNode = InverterRootNode(
                childNodes,
                item.deviceId.toString(),
                deviceName,
                item.deviceTypeName,
                item.deviceModel,
                item.deviceType,
                item.statusDescription,
                item.statusCode,
                "",
                item.isWpermission
            )
            // Every root starts collapsed.
            parentNode.isExpanded = false
            list.add(parentNode)
        }
        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_SUCCESS", list)
    }

    /** 逆变器设备列表-采集器信息 */
    fun getLoggerList(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        plantId: Long = -1L,
        isFresh: Boolean = false
    ) {
        // Same build-and-page pattern as getInverterList but without a query counter, so an answer
        // from before a refresh is still handled and can post its list after the newer one.
        val get = EasyHttp.post(lifecycleOwner)
            .api(GetLoggerListApi().apply {
                if (plantId != -1L) {
                    this.plantId = plantId
                }
                if (loggerKeyword.isNotEmpty()) {
                    this.sn = loggerKeyword
                }
                if (loggerDeviceType.isNotEmpty()) {
                    this.collectorType = loggerDeviceType
                }
                if (loggerStatue.isNotEmpty()) {
                    this.collectorStatus = loggerStatue
                }
                // Refresh resets to page 1, otherwise the page advances by one before sending.
                synchronized(this@DeviceVm) {
                    if (isFresh) {
                        loggerPageIndex = 1
                    } else {
                        loggerPageIndex++
                    }
                }
                if (loggerPageIndex >= 0 && pageSize >= 0) {
                    this.pageNumber = loggerPageIndex
                    this.pageSize = pageSize_20
                }
            })
        get.request(object : OnHttpListener<BaseResponse<LoggerListInfo>> {
            override fun onSucceed(result: BaseResponse<LoggerListInfo>?) {
                if (result == null) {
                    return
                }
                if (result.code == 0) {
                    result.data?.let {
                        dealLoggerList(it)
                    }
                } else {
                    // On an error code, the page steps back (never below 1), the server message or
                    // generic text is toasted, and then the fail action is posted.
                    synchronized(this@DeviceVm) {
                        if (loggerPageIndex > 1) {
                            loggerPageIndex--
                        }
                    }
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                    // 刷新数据结束
                    action.value = DeviceAction("ACTION_GET_ALL_LOGGER_LIST_FAIL")
                }
            }

            // A network failure posts only the fail action, without a toast. A TokenException
            // posts nothing and leaves the page advanced.
            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                synchronized(this@DeviceVm) {
                    if (loggerPageIndex > 1) {
                        loggerPageIndex--
                    }
                }
                // 刷新数据结束
                action.value = DeviceAction("ACTION_GET_ALL_LOGGER_LIST_FAIL")
            }
        })
    }

    /** 处理采集器列表 */
    private fun dealLoggerList(data: LoggerListInfo) {
        // Builds one collapsed LoggerRootNode per collector, each wrapping one LoggerItemNode with
        // serial, id and write permission. The root takes sn, type name and status code, plus an
        // empty string.
        val list: ArrayList<BaseNode> = ArrayList()
        data.result.forEach { item ->
            val childNodes = arrayListOf<BaseNode>().apply {
                val itemNode = LoggerItemNode().apply {
                    this.loggerSn = item.sn
                    this.loggerId = item.collectorId
                    this.wpermission = item.isWpermission
                }
                add(itemNode)
            }
            val parentNode = LoggerRootNode(
                childNodes,
                item.sn,
                item.collectorTypeName,
                item.collectorStatusCode,
                ""
            )
            parentNode.isExpanded = false
            list.add(parentNode)
        }
        action.value = DeviceAction("ACTION_GET_ALL_LOGGER_LIST_SUCCESS", list)
    }

    /**
     *  加载设备图片
     * */
    fun setItemIcon(context: Context, imageView: AppCompatImageView, url: String) {
        // Shows the placeholder while loading and the same drawable on error. The image is first
        // cropped to fill and then clipped to a circle, in that order, through
        // MultiTransformation.
        GlideApp.with(context)
            .load(url)
            .placeholder(R.drawable.icon_alarm_selector)
            .error(R.drawable.icon_alarm_selector)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(imageView)
    }

    /** 展示设置dialog */
    fun showSettingDialog(context: Context) {
        // Width is the screen width minus twice the margin dimension after it is passed through
        // dp2px, and the dialog opens with a scale animation.
        BaseDialog.Builder<BaseDialog.Builder<*>>(context)
            .setContentView(R.layout.dialog_device_detail)
            .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(context.resources.getDimension(R.dimen.margin)) * 2)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setOnClickListener(R.id.iv_device_detail_setting_edit_name, BaseDialog.OnClickListener<View> { _, _ -> })
            .setOnClickListener(R.id.iv_device_detail_setting_edit_power, BaseDialog.OnClickListener<View> { _, _ -> })
            .show()
    }

    /** 逆变器设备列表-设备型号 */
    fun getInverterDeviceModel(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        key: String,
        stationId: String? = null
    ) {
        // keyword is always set, even when empty, while stationId is set only when given.
        val get = EasyHttp.post(lifecycleOwner)
            .api(GetInverterDeviceModelApi().apply {
                keyword = key
                if (stationId != null) {
                    this.stationId = stationId!!
                }
            })
        get.request(object : OnHttpListener<BaseResponse<ArrayList<String>>> {
            override fun onSucceed(result: BaseResponse<ArrayList<String>>?) {
                if (result == null) {
                    return
                }
                // Errors and failures of this call only toast and never post a fail action, so the
                // observer gets no end signal for them.
                if (result.code == 0) {
                    result.data?.let {
                        val dataList: ArrayList<BaseDeviceType> = arrayListOf()
                        // 设备型号定义的typeId使用默认值0
                        it.forEach { item ->
                            dataList.add(BaseDeviceType(0, item))
                        }
                        action.value = DeviceAction("ACTION_GET_INVERTER_DEVICE_TYPE_SUCCESS", dataList)
                    }
                } else {
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            // A TokenException is skipped silently here, as in every other request of this class.
            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** 采集器设备列表-设备型号 */
    fun getLoggerDeviceType(
        context: Context, lifecycleOwner: LifecycleOwner, plantId: Long
    ) {
        // Unlike the list calls, plantId is always sent, including -1 if that is passed.
        val get = EasyHttp.post(lifecycleOwner)
            .api(GetLoggerDeviceTypeApi().apply {
                this.plantId = plantId
            })
        get.request(object : OnHttpListener<BaseResponse<ArrayList<LoggerDeviceType>>> {
            override fun onSucceed(result: BaseResponse<ArrayList<LoggerDeviceType>>?) {
                if (result == null) {
                    return
                }
                if (result.code == 0) {
                    result.data?.let {
                        val dataList: ArrayList<BaseDeviceType> = arrayListOf()
                        // Entries lacking a code or a name are skipped. The code string becomes
                        // the id through NumberUtil.parseInt, and the server order is kept.
                        it.forEach { item ->
                            if (item.collectorTypeCode != null && item.collectorTypeName != null) {
                                dataList.add(
                                    BaseDeviceType(
                                        NumberUtil.parseInt(item.collectorTypeCode!!),
                                        item.collectorTypeName!!
                                    )
                                )
                            }
                        }
                        action.value = DeviceAction("ACTION_GET_LOGGER_DEVICE_TYPE_SUCCESS", dataList)
                    }
                } else {
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** 其他设备列表 */
    fun getOtherDeviceList(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        plantId: Long = -1L,
        isFresh: Boolean = false
    ) {
        // Same paging and filter pattern as the logger list, also without a stale-answer check.
        val get = EasyHttp.post(lifecycleOwner)
            .api(GetOtherListApi().apply {
                if (plantId != -1L) {
                    this.plantId = plantId
                }
                if (otherKeyword.isNotEmpty()) {
                    this.keyword = otherKeyword
                }
                if (otherDeviceType.isNotEmpty()) {
                    this.deviceType = otherDeviceType
                }
                if (otherStatue.isNotEmpty()) {
                    this.status = otherStatue
                }
                synchronized(this@DeviceVm) {
                    if (isFresh) {
                        otherPageIndex = 1
                    } else {
                        otherPageIndex++
                    }
                }
                if (otherPageIndex >= 0 && pageSize >= 0) {
                    this.pageNumber = otherPageIndex
                    this.pageSize = pageSize_20
                }
            })
        get.request(object : OnHttpListener<BaseResponse<OtherDeviceBean>> {
            override fun onSucceed(result: BaseResponse<OtherDeviceBean>?) {
                if (result == null) {
                    return
                }
                if (result.code == 0) {
                    // The OtherDeviceBean is posted as it came, while the inverter and logger
                    // lists are converted to nodes first.
                    result.data?.let {
                        action.value = DeviceAction("ACTION_GET_OTHER_LIST_SUCCESS", it)
                    }
                } else {
                    synchronized(this@DeviceVm) {
                        if (otherPageIndex > 1) {
                            otherPageIndex--
                        }
                    }
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                    // 刷新数据结束
                    action.value = DeviceAction("ACTION_GET_OTHER_LIST_FAIL")
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                // Here the fail action is posted before the toast, the reverse of the error-code
                // branch above.
                synchronized(this@DeviceVm) {
                    if (otherPageIndex > 1) {
                        otherPageIndex--
                    }
                }
                // 刷新数据结束
                action.value = DeviceAction("ACTION_GET_OTHER_LIST_FAIL")
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** get 其他设备设备类型 */
    fun getOtherDeviceType(context: Context, lifecycleOwner: LifecycleOwner, plantId: Long) {
        // Same handling as getLoggerDeviceType: only entries with both a code and a name are kept,
        // in server order.
        val get = EasyHttp.post(lifecycleOwner)
            .api(GetOtherDeviceTypeApi().apply {
                this.plantId = plantId
            })
        get.request(object : OnHttpListener<BaseResponse<ArrayList<OtherDeviceModel>>> {
            override fun onSucceed(result: BaseResponse<ArrayList<OtherDeviceModel>>?) {
                if (result == null) {
                    return
                }
                if (result.code == 0) {
                    result.data?.let {
                        val dataList: ArrayList<BaseDeviceType> = arrayListOf()
                        it.forEach { item ->
                            if (item.deviceTypeCode != null && item.deviceTypeName != null) {
                                dataList.add(
                                    BaseDeviceType(
                                        NumberUtil.parseInt(item.deviceTypeCode),
                                        item.deviceTypeName!!
                                    )
                                )
                            }
                        }
                        action.value = DeviceAction("ACTION_GET_OTHER_DEVICE_TYPE_SUCCESS", dataList)
                    }
                } else {
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** 返回储能设备信息列表数据 */
    fun getStoredItemList(
        context: Context,
        sn: String,
        deviceType: String,
        soc: String,
        power: String,
        selfUse: String
    ): List<DeviceDetailItemBean> {
        // Builds seven rows in a fixed order, and each bean's last number is the tag
        // loadStoredItemLayout gives the matching card. The list order 10, 11, 12, 14, 13, 15, 16
        // therefore follows the cards row by row. The first row puts sn and deviceType where the
        // others put a resource title and a value.
        val bean1 = DeviceDetailItemBean(
            "",
            sn,
            deviceType,
            10
        )
        val bean2 = DeviceDetailItemBean(
            "",
            context.resources.getString(R.string.逆变器详情_电池信息),
            soc,
            11
        )
        val bean3 = DeviceDetailItemBean(
            "",
            context.resources.getString(R.string.流图_电池功率),
            power,
            12
        )
        val bean4 = DeviceDetailItemBean(
            "",
            context.resources.getString(R.string.更多数据_运行数据),
            "",
            14
        )
        val bean5 = DeviceDetailItemBean(
            "",
            context.resources.getString(R.string.工作模式_自发自用),
            selfUse,
            13
        )
        val bean6 = DeviceDetailItemBean(
            "",
            context.resources.getString(R.string.工作模式_工作模式),
            "",
            15
        )
        val bean7 = DeviceDetailItemBean(
            "",
            context.resources.getString(R.string.设备自检_设备自检),
            "",
            16
        )
        val list = ArrayList<DeviceDetailItemBean>()
        list.add(bean1)
        list.add(bean2)
        list.add(bean3)
        list.add(bean4)
        list.add(bean5)
        list.add(bean6)
        list.add(bean7)
        return list
    }

    /** 初始化储能设备信息布局并返回 */
    fun loadStoredItemLayout(
        context: Context,
        itemHeight: Int,
        containLayout: LinearLayout
    ): ArrayList<View> {
        // Adds four horizontal rows to containLayout: one full-width card, then three rows of two
        // half-width cards. It returns the seven cards in row order. Each row is itemHeight tall,
        // and each card is 12dp shorter under a 12dp top margin, so it fills the row exactly.
        val viewList: ArrayList<View> = ArrayList()
        val screenWidth = ScreenUtils.getScreenWidth()
        val cutScreenWidth = screenWidth / 2
        val actualItemHeight = itemHeight - SizeUtils.dp2px(12f)
        // Half the screen minus 18dp, so two cards plus margins of 12+6 and 6+12 dp fill the
        // width. Example: a 1080 px screen with 36 px per 12dp gives 540 − 54 = 486, and 36+486+18
        // + 18+486+36 = 1080.
        val actualItemWidth = cutScreenWidth - (SizeUtils.dp2px(12f) * 1.5).toInt()
        val layout1 = LinearLayout(context)
        layout1.orientation = LinearLayout.HORIZONTAL
        layout1.layoutParams = LinearLayout.LayoutParams(screenWidth, itemHeight)
        // Inflated with no parent, so the root's layout attributes from XML are not applied, and
        // the params set below are the only size the card gets.
        val itemView1 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null)
        itemView1.tag = 10
        // Full width minus 12dp on each side, e.g. 1080 − 72 = 1008 px at 36 px per 12dp.
        itemView1.layoutParams =
            LinearLayout.LayoutParams(
                screenWidth - SizeUtils.dp2px(12f) * 2, actualItemHeight
            )
        val params1 = itemView1.layoutParams as LinearLayout.LayoutParams
        params1.topMargin = SizeUtils.dp2px(12f)
        params1.leftMargin = SizeUtils.dp2px(12f)
        params1.rightMargin = SizeUtils.dp2px(12f)
        itemView1.layoutParams = params1
        layout1.addView(itemView1)
        containLayout.addView(layout1)

        // --------------------------------------------
        val layout2 = LinearLayout(context)
        layout2.orientation = LinearLayout.HORIZONTAL
        layout2.layoutParams = LinearLayout.LayoutParams(screenWidth, itemHeight)
        val itemView2 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        val itemView3 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        // setStoredInfoItemView switches on these tags, so a card with a tag missing from its
        // cases stays unfilled.
        itemView2.tag = 11
        itemView3.tag = 12
        val itemParams2 = itemView2.layoutParams as LinearLayout.LayoutParams
        itemParams2.leftMargin = SizeUtils.dp2px(12f)
        itemParams2.topMargin = SizeUtils.dp2px(12f)
        itemParams2.rightMargin = SizeUtils.dp2px(6f)
        itemView2.layoutParams = itemParams2
        val itemParams3 = itemView3.layoutParams as LinearLayout.LayoutParams
        itemParams3.leftMargin = SizeUtils.dp2px(6f)
        itemParams3.topMargin = SizeUtils.dp2px(12f)
        itemParams3.rightMargin = SizeUtils.dp2px(12f)
        itemView3.layoutParams = itemParams3
        layout2.addView(itemView2)
        layout2.addView(itemView3)
        containLayout.addView(layout2)

        // -----------------------------------------------------
        val layout3 = LinearLayout(context)
        layout3.orientation = LinearLayout.HORIZONTAL
        layout3.layoutParams = LinearLayout.LayoutParams(screenWidth, itemHeight)
        val itemView4 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        val itemView5 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        // The left card takes 14 and the right card 13, and the returned list keeps this
        // left-to-right order rather than numeric order.
        itemView4.tag = 14
        itemView5.tag = 13
        val itemParams4 = itemView4.layoutParams as LinearLayout.LayoutParams
        itemParams4.leftMargin = SizeUtils.dp2px(12f)
        itemParams4.topMargin = SizeUtils.dp2px(12f)
        itemParams4.rightMargin = SizeUtils.dp2px(6f)
        itemView4.layoutParams = itemParams4
        val itemParams5 = itemView5.layoutParams as LinearLayout.LayoutParams
        itemParams5.leftMargin = SizeUtils.dp2px(6f)
        itemParams5.topMargin = SizeUtils.dp2px(12f)
        itemParams5.rightMargin = SizeUtils.dp2px(12f)
        itemView5.layoutParams = itemParams5
        layout3.addView(itemView4)
        layout3.addView(itemView5)
        containLayout.addView(layout3)

        // ------------------------------------------------------
        val layout4 = LinearLayout(context)
        layout4.orientation = LinearLayout.HORIZONTAL
        layout4.layoutParams = LinearLayout.LayoutParams(screenWidth, itemHeight)
        val itemView6 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        val itemView7 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        itemView6.tag = 15
        itemView7.tag = 16
        val itemParams6 = itemView6.layoutParams as LinearLayout.LayoutParams
        itemParams6.leftMargin = SizeUtils.dp2px(12f)
        itemParams6.topMargin = SizeUtils.dp2px(12f)
        itemParams6.rightMargin = SizeUtils.dp2px(6f)
        itemView6.layoutParams = itemParams6
        val itemParams7 = itemView7.layoutParams as LinearLayout.LayoutParams
        itemParams7.leftMargin = SizeUtils.dp2px(6f)
        itemParams7.topMargin = SizeUtils.dp2px(12f)
        itemParams7.rightMargin = SizeUtils.dp2px(12f)
        itemView7.layoutParams = itemParams7
        layout4.addView(itemView6)
        layout4.addView(itemView7)
        containLayout.addView(layout4)

        // Returned order is top to bottom and left to right, matching getStoredItemList.
        viewList.add(itemView1)
        viewList.add(itemView2)
        viewList.add(itemView3)
        viewList.add(itemView4)
        viewList.add(itemView5)
        viewList.add(itemView6)
        viewList.add(itemView7)
        return viewList
    }

    /**
     * 设置设备信息数据
     */
    fun setStoredInfoItemView(
        itemList: ArrayList<View>,
        context: Context,
        sn: String,
        deviceType: String,
        soc: String,
        power: String,
        selfUse: String
    ) {
        // Looks up three child views in each card by id and fills them according to the card's
        // tag, so it serves lists from both loadStoredItemLayout and loadCPVLayout. A card whose
        // tag matches no case is left unchanged.
        itemList.forEach { item ->
            val title = item.findViewById<AppCompatTextView>(R.id.tv_item_device_detail_title)
            val subTitle =
                item.findViewById<AppCompatTextView>(R.id.tv_item_device_detail_subtitle)
            // Each case needs every view it touches to exist in the card, and image!! throws if
            // the icon is missing.
            val image = item.findViewById<AppCompatImageView>(R.id.iv_item_device_detail)
            when (item.tag) {
                10 -> {
                    title.text = sn
                    subTitle.text = deviceType
                    // Every case passes an empty url to setItemIcon.
                    setItemIcon(context, image!!, "")
                }

                11 -> {
                    title.text = context.resources.getString(R.string.逆变器详情_电池信息)
                    subTitle.text = soc
                    setItemIcon(context, image!!, "")
                }

                12 -> {
                    title.text = context.resources.getString(R.string.电量统计)
                    subTitle.text = power
                    setItemIcon(context, image!!, "")
                }

                // Cases 14, 15 and 16 set only the title, so their subtitle keeps whatever the
                // layout or an earlier fill left there.
                14 -> {
                    title.text = context.resources.getString(R.string.更多数据_运行数据)
                    setItemIcon(context, image!!, "")
                }

                13 -> {
                    title.text = context.resources.getString(R.string.工作模式_自发自用)
                    subTitle.text = selfUse
                    setItemIcon(context, image!!, "")
                }

                15 -> {
                    title.text = context.resources.getString(R.string.工作模式_工作模式)
                    setItemIcon(context, image!!, "")
                }

                16 -> {
                    title.text = context.resources.getString(R.string.设备自检_设备自检)
                    setItemIcon(context, image!!, "")
                }
            }
        }
    }

    /**
     * cpv 加载信息界面
     */
    fun loadCPVLayout(
        context: Context,
        itemHeight: Int,
        containLayout: LinearLayout
    ): ArrayList<View> {
        // Same sizing as loadStoredItemLayout but with only two rows: the full-width card tagged
        // 10 and a pair tagged 12 and 14, returned in that order.
        val viewList: ArrayList<View> = ArrayList()
        val screenWidth = ScreenUtils.getScreenWidth()
        val cutScreenWidth = screenWidth / 2
        val actualItemHeight = itemHeight - SizeUtils.dp2px(12f)
        val actualItemWidth = cutScreenWidth - (SizeUtils.dp2px(12f) * 1.5).toInt()
        val layout1 = LinearLayout(context)
        layout1.orientation = LinearLayout.HORIZONTAL
        layout1.layoutParams = LinearLayout.LayoutParams(screenWidth, itemHeight)
        val itemView1 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null)
        itemView1.tag = 10
        itemView1.layoutParams =
            LinearLayout.LayoutParams(
                screenWidth - SizeUtils.dp2px(12f) * 2, actualItemHeight
            )
        val params1 = itemView1.layoutParams as LinearLayout.LayoutParams
        params1.topMargin = SizeUtils.dp2px(12f)
        params1.leftMargin = SizeUtils.dp2px(12f)
        params1.rightMargin = SizeUtils.dp2px(12f)
        itemView1.layoutParams = params1
        layout1.addView(itemView1)
        containLayout.addView(layout1)

        // --------------------------------------------
        val layout2 = LinearLayout(context)
        layout2.orientation = LinearLayout.HORIZONTAL
        layout2.layoutParams = LinearLayout.LayoutParams(screenWidth, itemHeight)
        val itemView2 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        val itemView3 = LayoutInflater.from(context).inflate(R.layout.item_device_detail, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                actualItemWidth,
                actualItemHeight
            )
        }
        itemView2.tag = 12 // 功率
        itemView3.tag = 14 // 运行信息
        val itemParams2 = itemView2.layoutParams as LinearLayout.LayoutParams
        itemParams2.leftMargin = SizeUtils.dp2px(12f)
        itemParams2.topMargin = SizeUtils.dp2px(12f)
        itemParams2.rightMargin = SizeUtils.dp2px(6f)
        itemView2.layoutParams = itemParams2
        val itemParams3 = itemView3.layoutParams as LinearLayout.LayoutParams
        itemParams3.leftMargin = SizeUtils.dp2px(6f)
        itemParams3.topMargin = SizeUtils.dp2px(12f)
        itemParams3.rightMargin = SizeUtils.dp2px(12f)
        itemView3.layoutParams = itemParams3
        layout2.addView(itemView2)
        layout2.addView(itemView3)
        containLayout.addView(layout2)

        viewList.add(itemView1)
        viewList.add(itemView2)
        viewList.add(itemView3)
        return viewList
    }

    /**
     * 通过 collectorSn 查询下面挂载的所有逆变器信息
     */
    fun getInverterListByLogger(lifecycleOwner: LifecycleOwner, context: Context, sn: String) {
        // Asks for the devices under one collector serial. The list in the ListResponse goes to
        // dealWithInverterData, which posts ACTION_OPEN_LOGGER_RELEVANCE_DIALOG.
        val get = EasyHttp.post(lifecycleOwner)
            .api(AppListDeviceOfOm().apply {
                this.collectorSn = sn
            })
        get.request(object : OnHttpListener<ListResponse<DeviceInfo>> {
            override fun onSucceed(result: ListResponse<DeviceInfo>?) {
                if (result == null) {
                    return
                }
                if (result.code == 0) {
                    result.data?.let {
                        dealWithInverterData(it)
                    }
                } else {
                    if (result.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** 处理逆变器列表 */
    fun dealWithInverterData(resultData: List<DeviceInfo>) {
        // Builds the same node shape as dealInverterList from DeviceInfo. Here deviceId,
        // deviceState and wpermission must be non-null or the !! throws, and the root shows sn
        // with no deviceName fallback.
        val list: ArrayList<BaseNode> = ArrayList()
        resultData.forEach { item ->
            val childNodes = arrayListOf<BaseNode>().apply {
                val itemNode = InverterItemNode().apply {
                    this.deviceId = item.deviceId!!.toLong()
                    this.stateCode = item.deviceState!!
                    this.wpermission = item.wpermission!!
                    this.sn = item.sn ?: ""
                    // attention true gives 1, and false or null gives 0.
                    if (item.attention != null) {
                        if (item.attention!!) {
                            this.followed = 1
                        } else {
                            this.followed = 0
                        }
                    } else {
                        this.followed = 0
                    }
                }
                add(itemNode)
            }
            val parentNode = InverterRootNode(
                childNodes,
                item.deviceId!!,
                item.sn,
                item.deviceTypeDesc,
                item.deviceModel,
                item.deviceType,
                item.deviceStateDesc,
                item.deviceState!!,
                "",
                item.wpermission!!
            )
            parentNode.isExpanded = false
            list.add(parentNode)
        }
        action.value = DeviceAction("ACTION_OPEN_LOGGER_RELEVANCE_DIALOG", list)
    }

    /** 添加采集器 */
    fun addCollector(lifecycle: LifecycleOwner, context: Context, stationId: Long, sn: String) {
        // Success posts ACTION_ADD_COLLECTOR_SUCCESS carrying the sn that was sent. A null result
        // falls through to the generic toast, since result?.message is then null.
        val get = EasyHttp.post(lifecycle)
            .api(AddCollectorApi().apply {
                this.stationId = stationId
                this.sn = sn
            })
        get.request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    action.value = DeviceAction("ACTION_ADD_COLLECTOR_SUCCESS", sn)
                } else if (result?.message != null) {
                    action.value = DeviceAction("showToast", result.message!!)
                } else {
                    action.value = DeviceAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) return
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** 解除绑定采集器 */
    fun unBindCollector(
        lifecycle: LifecycleOwner, context: Context,
        stationId: Long, collectorId: Long
    ) {
        // Success posts ACTION_UNBIND_COLLECTOR with no payload. A null result shows the generic
        // toast rather than returning silently as the list calls do.
        val get = EasyHttp.post(lifecycle)
            .api(UnBindCollectorApi().apply {
                this.stationId = stationId
                this.collectorId = collectorId
            })
        get.request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    action.value = DeviceAction("ACTION_UNBIND_COLLECTOR")
                } else {
                    if (result?.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) return
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /** 根据编码判断是否为WiFi设备 */
    fun isWifiDevice(code: String): Boolean {
        // An empty code returns false before any substring is taken.
        if (TextUtils.isEmpty(code)) {
            return false
        }
        // Only lengths 14, 12 and 20 can pass, and every other length returns false. Each branch
        // compares fixed slices with listed values.
        return when (code.length) {
            // Characters at indices 1–2 must be one of the four listed pairs, and the character at
            // index 3 one of the two listed digits. Example: "X4731234567890" gives "47" and "3",
            // so the result is true.
            14 -> {
                val s2 = code.substring(1, 3)
                val s3 = code.substring(3, 4)
                (s2 == "47" || s2 == "48" || s2 == "4A" || s2 == "4B") &&
                        (s3 == "3" || s3 == "1")
            }

            // Same pair check as length 14 but without the digit at index 3, so "X47123456789" is
            // true.
            12 -> {
                val s2 = code.substring(1, 3)
                (s2 == "47" || s2 == "48" || s2 == "4A" || s2 == "4B")
            }

            // The nine characters at indices 2–10 must equal one of the two listed strings
            // exactly.
            20 -> {
                val s1 = code.substring(2, 11)
                s1 == "160611198" || s1 == "160611431"
            }

            else -> {
                false
            }
        }
    }

    /** 储能设备类型 */
    fun isStorageDevice(deviceType: String): Boolean {
        // Exact match against five fixed codes, so padded or differently cased input returns
        // false.
        return deviceType == "00110002" ||
                deviceType == "00500001" ||
                deviceType == "00510001" ||
                deviceType == "00490001" ||
                deviceType == "00200003"
    }

    /** 其他类型设备 */
    fun isOtherDevice(code: String?): Boolean {
        // Inverted lookup: listed codes return false, and anything else, null included, returns
        // true. 00110002, 00490001 and 00500001 appear both here and in isStorageDevice, so those
        // codes count as storage and not as other.
        return when (code) {
            "00010001",
            "00010002",
            "00010003",
            "00010004",
            "00010005",
            "00100002",
            "00110002",
            "00200001",
            "00200002",
            "00210001",
            "00210002",
            "00210003",
            "00210005",
            "00400003",
            "00490001",
            "00500001",
            "00510005" -> {
                false
            }

            else -> {
                true
            }
        }
    }

    /** 关注设备接口 */
    fun collectDevice(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        deviceId: Long,
        goCollect: Boolean // 是否关注
    ) {
        // delete is 0 to follow and 1 to unfollow. The success action is chosen from goCollect,
        // not from the response.
        val get = EasyHttp.post(lifecycleOwner)
            .api(SaveDeviceAttentionApi().apply {
                this.delete = if (goCollect) 0 else 1
                this.deviceId = deviceId
            })
        get.request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    if (goCollect) {
                        // 已关注
                        action.value = DeviceAction("ACTION_COLLECT_DEVICE")
                    } else {
                        // 已取消关注
                        action.value = DeviceAction("ACTION_UNCOLLECT_DEVICE")
                    }
                } else {
                    if (result?.message != null) {
                        action.value = DeviceAction("showToast", result.message!!)
                    } else {
                        action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) return
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }
}
