/*
 * Runs a read queue against a device with at most one read in flight, tracked by
 * startCollectPointData, while startSetPointData holds off reads during a control write. Temporary
 * entries are always served before polled entries: a temporary entry is removed once its read
 * completes, while a poll entry only advances pollIndex, which wraps back to zero. Each completion
 * callback clears the busy flag, updates the queue and calls startCollect again, so the loop keeps
 * itself going until both queues are empty or startQueue is false. Point results and control
 * outcomes are posted on EventBus, wrapped in an event carrying the current model string.
 */
package com.zallavia.local.util.analysis

import com.blankj.utilcode.util.AppUtils
import com.hjq.base.util.loopdata.TemporaryLoopDataUtil
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.bean.AnalysisBlock
import com.zallavia.local.util.analysis.bean.setpoint.SendControlData
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * 描述:采集数据
 */
object CollectDataUtil {

    val TAG = "CollectData"

    /**是否开始采集*/
    var startCollectPointData = false

    /**是否开始设点*/
    var startSetPointData = false

    /**是否开始执行队列*/
    var startQueue = true

    /**当前采集数据回调监听*/
    var listener: CollectDataListener? = null

    /**临时队列数据*/
    var temporaryQueueDatas: MutableList<BlockPointBean>? = null

    /**轮询数据*/
    var pollQueueDatas: MutableList<BlockPointBean>? = null

    /**轮询位置*/
    var pollIndex = 0

    /**
     * 添加控制队列数据
     * @param data String 请求数据
     */
    fun addControlQueueData(data: String?) {
        // A null request is ignored: no flag is set and collection is not nudged.
        if (data != null) {
            val o: SettingDataListener = object : SettingDataListener {
                override fun success(address: String) {
                    // Must be cleared before startCollect, which returns early while a write is
                    // pending.
                    startSetPointData = false
                    try {
                        // A non-numeric address throws here; the catch below still restarts
                        // collection but skips the success event.
                        val blockPoint = ProtocolUtil.getBlockPoint(address.toDouble())
                        if (blockPoint != null) {
                            val list: MutableList<BlockPointBean> = ArrayList()
                            list.add(blockPoint)
                            // With allCover true this replaces the whole temporary queue with just
                            // this point, so it is read back next and any pending temporary reads
                            // are dropped.
                            addTemporaryQueueData(list, true)
                        }
                        // Whether or not addTemporaryQueueData issued a read, this call is needed
                        // for the null-blockPoint case; when a read is already in flight it just
                        // logs and returns.
                        startCollect()
                        LocalEventBean(
                            "setting_success",
                            null,
                            address
                        ).let { EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), it)) }
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "采集异常。")
                        startCollect()
                    }
                }

                override fun fail(reason: String?) {
                    // The flag is cleared and collection restarted before posting, so a posting
                    // failure cannot stall the queue.
                    startSetPointData = false
                    startCollect()
                    try {
                        LocalEventBean(
                            "setting_fail",
                            null,
                            reason
                        ).let { EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), it)) }
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "采集异常。")
                    }
                }
            }
            // Set before sending so startCollect issues no new read while this write is pending.
            startSetPointData = true
            SendControlData().requestSetPointData(data, o)
        }
    }

    /**
     * 添加临时队列数据
     * @param data MutableList<BlockPointBean>? 数据
     * @param allCover Boolean 是否全部替换
     */
    @Synchronized
    fun addTemporaryQueueData(
        data: MutableList<BlockPointBean>?,
        allCover: Boolean = true
    ) {
        Timber.tag(TAG).d("添加临时队列：$allCover")
        // Replacing with a null list clears the temporary queue, and polling resumes.
        if (allCover) {
            //添加临时，直接替换新数据
            temporaryQueueDatas = data
        } else {
            //添加新数据
            data?.let { newDatas ->
                if (temporaryQueueDatas == null) {
                    temporaryQueueDatas = ArrayList()
                }
                for (newBean in newDatas) {
                    // Duplicates are matched by addr only. A null temporary queue is replaced by
                    // an empty list first, so the items are always added.
                    val containTemporaryData =
                        checkContainTemporaryData(newBean, temporaryQueueDatas)
                    if (!containTemporaryData) {
                        //不存在临时队列，则添加到临时队列末尾
                        temporaryQueueDatas?.add(newBean)
                    }
                }
            }
        }
        // Always nudges the loop; it does nothing if a read is already in flight or the queue is
        // paused.
        startCollect()
    }

    /**
     * 检查临时数据是否存在
     * @param blockPointBean BlockPointBean
     * @param temporaryQueueDatas MutableList<BlockPointBean>?
     * @return Boolean
     */
    @Synchronized
    private fun checkContainTemporaryData(
        blockPointBean: BlockPointBean,
        temporaryQueueDatas: MutableList<BlockPointBean>?
    ): Boolean {
        // Linear scan, so merging m new items into n existing ones costs up to n·m addr
        // comparisons.
        var containTemporaryData = false
        temporaryQueueDatas?.let {
            for (mutableListBean in it) {
                if (mutableListBean.addr == blockPointBean.addr) {
                    containTemporaryData = true
                    break
                }
            }
        }
        return containTemporaryData
    }

    /**
     * 临时队列是否空
     */
    fun isTemporaryQueueEmpty() =
        temporaryQueueDatas?.let { it.isNullOrEmpty() } ?: true

    fun addPollQueueData(data: MutableList<BlockPointBean>?) {
        // The temporary queue is discarded and the index reset, so the new poll list starts from
        // its first entry.
        temporaryQueueDatas = null
        pollQueueDatas = data
        pollIndex = 0
        TemporaryLoopDataUtil.startLoop()
        startCollect()
    }

    /**
     * 循环从队列中取数据
     */
    @Synchronized
    private fun startCollect() {
        try {
            // stopQueue only blocks new reads; a read already in flight still completes and its
            // callback stops here.
            if (!startQueue) {
                Timber.tag(TAG).d("已暂停采集。")
                return
            }
            if (startSetPointData) {
                Timber.tag(TAG).d("有正在采集的任务，请稍等。")
                return
            }
            // Together with the guard in requestCollectData, this keeps a single outstanding read.
            if (startCollectPointData) {
                Timber.tag(TAG).d("有正在采集的任务，请稍等。")
                return
            }
            // 优先开始执行临时队列
            temporaryQueueDatas?.let { temporaryQueueDatas ->
                if (temporaryQueueDatas.isNullOrEmpty().not()) {
                    //开始采集临时数据
                    val blockPointBean = temporaryQueueDatas[0]
                    // The request is built from the current device address and the point's
                    // funcode, addr and regCount.
                    val requestData = Instruct.newReadCmd(
                        DeviceUtil.getAddress(),
                        blockPointBean.funcode,
                        blockPointBean.addr,
                        blockPointBean.regCount
                    )
                    Timber.tag(TAG).d("临时：$requestData")
                    requestCollectData(requestData, blockPointBean, CollectType.TYPE_TEMPORARY)
                    return
                }
            }

            //临时采集为空，开始轮训
            pollQueueDatas?.let {
                if (pollQueueDatas.isNullOrEmpty().not()) {
                    //开始采集轮训数据
                    if (pollIndex >= it.size) {
                        pollIndex = 0
                        startCollect()
                        return
                    }
                    val blockPointBean = pollQueueDatas?.get(pollIndex)
                    val requestData = Instruct.newReadCmd(
                        DeviceUtil.getAddress(),
                        blockPointBean!!.funcode,
                        blockPointBean.addr,
                        blockPointBean.regCount
                    )
                    Timber.tag(TAG).d("$pollIndex 轮询：$requestData")
                    requestCollectData(requestData, blockPointBean, CollectType.TYPE_POLLING)
                    return
                }
            }
            // Reached when both queues are empty; nothing runs again until data is added or
            // startQueue is called.
            Timber.tag(TAG).d("没有数据需要采集了：" )
        } catch (e: Exception) {
            // Errors are only logged here; no retry is scheduled from this method.
            Timber.tag(TAG).e(e, "采集异常。")
        }
    }

    /**
     * 请求采集数据
     * @param requestData String
     * @param blockPointBean BlockPointBean
     */
    @Synchronized
    private fun requestCollectData(
        requestData: String, blockPointBean: BlockPointBean,
        type: Int
    ) {
        // Both this and startCollect are synchronized on the same object, so checking and setting
        // the flag happen as one step.
        if (startCollectPointData) {
            return
        }
        startCollectPointData = true
        // The listener is rebuilt per request and captures this blockPointBean and type, so
        // completion removes or advances exactly the entry that was requested.
        listener = object : CollectDataListener {
            override fun collectData(points: MutableList<PointBean>?) {
                // Cleared before startCollect so the next read can be issued.
                startCollectPointData = false
                try {
                    // The queue advances and the next read starts before the event is posted, so a
                    // posting failure does not stall collection.
                    removePointData(blockPointBean, type)
                    startCollect()
                    // Results read while the app is in the background are dropped, but the queue
                    // still advances.
                    if (AppUtils.isAppForeground()) {
                        //在后台不发通知点位操作
                        if (points != null) {
                            LocalEventBean(
                                "point_info",
                                null,
                                points
                            ).let { EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), it)) }
                        }
                    } else {
                        Timber.tag("Test").e("App在后台，不发送通知点位更新操作。")
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "采集异常。")
                    startCollect()
                }
            }

            override fun fail(reason: String?) {
                // A failed read is not retried: a temporary entry is removed and the poll index
                // advances, just as on success.
                startCollectPointData = false
                try {
                    removePointData(blockPointBean, type)
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "采集异常。")
                }
                startCollect()
            }
        }
        requestCollectData(requestData, blockPointBean, listener)
    }

    private fun removePointData(blockPointBean: BlockPointBean, type: Int) {
        // Polled entries are kept for the next round; only the index moves.
        if (CollectType.TYPE_POLLING == type) {
            //轮训，自增长
            pollIndex += 1
        } else {
            //临时，移除已获取的数据
            temporaryQueueDatas?.let {
                if (temporaryQueueDatas.isNullOrEmpty().not()) {
                    // Removal matches by equals; if the queue was replaced while the read was in
                    // flight, the entry may not be found and nothing is removed.
                    temporaryQueueDatas?.remove(blockPointBean)
                    if (temporaryQueueDatas.isNullOrEmpty()) {
                        Timber.tag(TAG).d("通知临时队列:更新数据完成：$type")
                        // Posted once, when this removal leaves the temporary queue empty.
                        LocalEventBean(
                            "temporary_queue",
                            null,
                            true
                        ).let { eventBean -> EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), eventBean)) }
                    }
                }
            }
        }
    }

    /**
     * 发送采集请求并解析返回数据
     * @param data String
     */
    private fun requestCollectData(
        data: String,
        blockPointBean: BlockPointBean,
        listener: CollectDataListener?
    ) {
        HttpThroughUtil.requestData(
            data,
            callback = object : SimpleCallback<String> {
                override fun onSuccess(t: String?) {
                    Timber.tag(TAG).d("请求:$data;收到：$t")
                    try {
                        // The raw response is parsed against the requested block, and the parse
                        // outcome is forwarded to the collect listener.
                        AnalysisBlock(
                            blockPointBean, data, t,
                            object : AnalysisListener {
                                override fun success(points: MutableList<PointBean>?) {
                                    listener?.collectData(points)
                                }

                                override fun fail(reason: String?) {
                                    listener?.fail(reason)
                                }
                            }
                        ).startAnalysis()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "采集异常。")
                        // A parse exception becomes fail(null), so the busy flag is still cleared
                        // and the queue moves on.
                        listener?.fail(null)
                    }
                }

                override fun onStart() {
                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    // Transport errors are reported as fail(null), dropping the error text, so the
                    // queue advances just as on a parse failure.
                    listener?.fail(null)
                }
            }
        )
    }


    /**暂停队列跑动*/
    fun stopQueue() {
        // Does not cancel a read already in flight.
        this.startQueue = false
    }

    /**开始队列跑动*/
    fun startQueue() {
        this.startQueue = true
        // Resumes from the current queue state; the temporary queue is still served first.
        startCollect()
    }

    /**清除所有数据*/
    fun clearData() {
        // Lists are emptied in place, but the flags and pollIndex are left unchanged, so a read
        // already in flight still completes and then finds nothing to collect.
        TemporaryLoopDataUtil.stopLoop()
        temporaryQueueDatas?.clear()
        pollQueueDatas?.clear()
    }
}
