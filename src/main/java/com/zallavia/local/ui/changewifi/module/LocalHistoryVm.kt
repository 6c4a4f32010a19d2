/*
 * Keeps the paging state for one kind of history record and trades request and reply events over
 * EventBus. initData stores the record kind, then requestCount asks for the record total. The
 * count reply passed to dealWifiInfo then starts the first page request. Each page or export batch
 * request stores its start index and size in recordIndexBean. dealWifiInfo accepts a record reply
 * only when it matches that query, and hands it once to a waiting exportCallback, otherwise to
 * records.
 */
package com.zallavia.local.ui.changewifi.module

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.localhistory.bean.RecordIndexBean
import com.zallavia.local.ui.localhistory.util.history.bean.RecordBean
import com.zallavia.local.ui.localhistory.util.history.bean.RecordInfoBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.ui.main.fragment.history.bean.ScreenType
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.role.RoleUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

    class LocalHistoryVm : BaseVM() {
    lateinit var recordBean: LocalRecordBean
    var pageSize = 10
    /**
     * The last query sent; replies are checked against it, so only one outstanding page or export
     * query is tracked at a time.
     */
    var recordIndexBean: RecordIndexBean? = null
    /**
     * One-shot consumer for the next record reply: it is cleared before it is invoked, so later
     * replies go to records again.
     */
    @Volatile
    var exportCallback: ((List<RecordBean>?) -> Unit)? = null
    val records = BaseLiveData<List<RecordBean>?>()//查询到的记录数据
    val counts = BaseLiveData<Int>()
    val page = BaseLiveData<Int>()//当前查询页数
    /**
     * In reverse order this is the highest index, counted down from; otherwise it is the lowest
     * index, counted up from.
     */
    val startIndexData = BaseLiveData<Int>()//历史数据开始的序号
    val isReverse = BaseLiveData<Boolean>()//历史数据显示顺序：序号是否反向

    /**
     * 发送请求，请求历史记录个数
     */
    fun requestCount() {
        // Resetting to page 0 lets the count reply in dealWifiInfo fire the first page request by
        // itself.
        page.value = 0
        val protocolHistoryPoint = getPointData(recordBean)
        val sendEvent = ServiceEventBean("history_record_count")
        sendEvent.data = protocolHistoryPoint
        EventBus.getDefault()
            .post(ServiceEventBean(ModelUtil.getModel(), arrayOf(sendEvent)))
    }

    /**
     * Picks the protocol point for the record kind; for the manufacturer role it prefers the
     * manufacturer-role point and falls back to the normal one when that is null, so the result
     * can still be null.
     */
    private fun getPointData(recordBean: LocalRecordBean): BlockPointBean? {

        return when(recordBean.record){
            LocalRecordType.USERLOGERTYPE -> {
                var protocolHistoryPoint =
                    ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_USERLOGER)
                if (RoleUtil.isManufacturer()) {
                    protocolHistoryPoint =
                        ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_USERLOGER_MANUFACTURER_ROLE)
                            ?: protocolHistoryPoint
                }
                protocolHistoryPoint
            }
            LocalRecordType.GRIDTYPE -> {
                var gridHistoryPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_GRID)
                if (RoleUtil.isManufacturer()) {
                    gridHistoryPoint =
                        ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_GRID_MANUFACTURER_ROLE)
                            ?: gridHistoryPoint
                }
                gridHistoryPoint
            }
            LocalRecordType.ALARMTYPE -> {
                var alarmHistoryPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ALARM)
                if (RoleUtil.isManufacturer()) {
                    alarmHistoryPoint =
                        ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ALARM_MANUFACTURER_ROLE)
                            ?: alarmHistoryPoint
                }
                alarmHistoryPoint
            }
            LocalRecordType.POWERTYPER -> {
                var powerTyperHistoryPoint =
                    ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_POWERTYPER)
                if (RoleUtil.isManufacturer()) {
                    powerTyperHistoryPoint =
                        ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_POWERTYPER_MANUFACTURER_ROLE)
                            ?: powerTyperHistoryPoint
                }
                powerTyperHistoryPoint
            }
        }
    }

    fun dealWifiInfo(event: LocalEventBean) {
        val keyEvents = event.keyEvent
        if (keyEvents != null) {
            for (keyEvent in keyEvents) {
                when (keyEvent.type) {
                    "history_record_count" -> {//记录个数
                        // A non-Int count is treated as zero; the first page is requested only
                        // when the count is positive and page is still 0, so later count replies
                        // do not restart paging.
                        if (keyEvent.data is Int) {
                            val intValue = keyEvent.data
                            counts.value = intValue
                            if (intValue > 0) {
                                page.value?.let {
                                    //查询完记录数量可以直接查询历史记录数据第0-9个数据
                                    if (it == 0) {
                                        requestRecordData(it);
                                    }
                                }
                            }
                        } else {
                            counts.value = 0
                        }
                        Timber.tag("History_Data").d("记录个数：${counts.value}")
                    }
                    "history_record" -> {
                        if (keyEvent.data is RecordInfoBean) {
                            val recordInfos: RecordInfoBean =
                                keyEvent.data
                            //只要数据和查询条件没有同时匹配，全部视为非法
                            if (recordIndexBean?.type == recordInfos.type && recordIndexBean?.index == recordInfos.index && recordIndexBean?.pageCount == recordInfos.length) {
                                val array = ArrayList<RecordBean>()
                                val reverse: Boolean = isReverse.value?:false
                                // In reverse mode each record is inserted at the front, so records
                                // [a, b, c] are shown as [c, b, a].
                                recordInfos.records?.forEach {
                                    if (reverse) {
                                        array.add(0, it)
                                    } else {
                                        array.add(it)
                                    }
                                }
                                // Export gets the records in reply order without the reversal,
                                // with null entries dropped; the return skips both the records
                                // update and any remaining key events.
                                exportCallback?.let {
                                    exportCallback = null
                                    it.invoke(recordInfos.records?.filterNotNull()?:emptyList())
                                    return
                                }
                                records.value = array
                            } else {
                                // On a mismatch a waiting export gets null in place of the toast
                                // and the records reset.
                                exportCallback?.let {
                                    exportCallback = null
                                    it.invoke(null)
                                    return
                                }
                                ToastUtils.show(R.string.采集_数据与查询条件不匹配)
                                records.value = null
                                Timber.tag("History_Data").d(";数据与查询条件不匹配:")
                                return
                            }
                        } else {
                            exportCallback?.let {
                                exportCallback = null
                                it.invoke(null)
                                return
                            }
                            records.value = null
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求更多记录
     */
    fun requestRecordMore() {
        // Needs page to be set first by initData or requestCount; it is advanced before the
        // request so the next page number is sent.
        page.value = page.value!! + 1
        requestRecordData(page.value!!);
    }

    /**
     * 请求记录数据
     */
    private fun requestRecordData(page: Int) {
        // Nothing is sent when the count is unknown or zero. Forward example: count 25, start 0,
        // pageSize 10 gives needSize 25, page_max 2, remainder 5, so pages 0, 1, 2 ask for (0,10),
        // (10,10), (20,5).
        counts.value?.let {
            if (it > 0) {
                val sum = counts.value!!
                var start = startIndexData.value?:0
                val needSize = sum - start
                val amountFormat = needSize % pageSize
                val page_max = needSize / pageSize
                // Reverse example: start 24, pageSize 10: page 0 asks (15,10), page 1 asks (5,10);
                // page 2 computes -5, so it clamps to index 0 with 24 % 10 + 1 = 5 records,
                // covering 0 to 4.
                if (isReverse.value == true) {//从大往小
                    var num = pageSize
                    var index = start - (page + 1) * num + 1
                    if (index < 0) {
                        index = 0
                        num = (start%pageSize)+1;
                    }
                    sendRecordData(recordBean.record.type,index,num,recordBean.screenType);
                }else{//从小往大
                    if(page>0){
                        start+=pageSize*page
                    }
                    var num = pageSize
                    // The short last page applies only when the remainder is nonzero; with count
                    // 20 both pages 0 and 1 ask for 10.
                    if (amountFormat > 0 && page == page_max) {
                        num = amountFormat
                    }
                    sendRecordData(recordBean.record.type,start,num,recordBean.screenType);
                }
            }
        }
    }

    /**
     * 发送查询记录
     */
    private fun sendRecordData(type: Int, index: Int, pageCount: Int, screenType: ScreenType) {
        Timber.tag("History_Data").d("$type;开始:$index--数量：$pageCount")
        recordIndexBean = RecordIndexBean(type, index, pageCount,screenType)
        val sendEvent = ServiceEventBean("history_record")
        sendEvent.data = recordIndexBean
        EventBus.getDefault()
            .post(ServiceEventBean(ModelUtil.getModel(), arrayOf(sendEvent)))
    }

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(what:String) {
        val value = SelectModeAction("showWaitingDialog", what)
        mAction.value = value
    }


    /**
     * 请求导出的一批记录
     */
    fun requestExportBatch(startIndex: Int, count: Int) {
        // Shares recordIndexBean with paging, so the reply is matched against this batch; set
        // exportCallback before calling so the reply goes to it and not to records.
        sendRecordData(recordBean.record.type, startIndex, count,recordBean.screenType)
    }

    /**
     * UI actions; showDialog posts showWaitingDialog with its text and dismissDialog posts
     * dismissWaitingDialog here.
     */
    val mAction = BaseLiveData<SelectModeAction>()


    /**
     * Must run before requestCount, requestRecordMore or requestExportBatch, because they read the
     * lateinit recordBean; it also resets page to 0.
     */
    fun initData(recordBean: LocalRecordBean) {
        //清理之前的队列
        EventBus.getDefault()
            .post(
                ServiceEventBean(
                    ModelUtil.getModel(),
                    arrayOf(ServiceEventBean("stop_queue"))
                )
            )
        page.value = 0
        this.recordBean = recordBean
    }
}
