/*
 * Edits the per-pv time windows of one device for one date, then saves them and returns to the
 * dispersion result screen. Device id, sn, date and `taskItem` come from the launching intent, and
 * the rows are loaded through the VM's `getPvConfig` into `BlockSettingAdapter`. Tapping a row's
 * start or end cell opens a time picker that order-checks the choice and writes it into that
 * adapter item. Save checks that enabled rows have both times, asks for confirmation and sends
 * every row as JSON to `savePvConfig`. A true `saveOcclusion` closes the analysis screens and
 * reopens the result screen.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting

import android.content.Intent
import android.text.TextUtils

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.TimeDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.DispersionRateAnalysisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.adapter.BlockSettingAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.bean.BlockSettingResultBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail.DispersionRateAnalysisDeviceDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.DispersionRateAnalysisResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.model.DispersionRateAnalysisResultVm
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Formatter
import java.util.Locale

class DispersionRateAnalysisBlockSettingActivity : AppVmActivity<DispersionRateAnalysisResultVm>() {
    override fun getLayoutId(): Int = R.layout.activity_dispersion_rate_analysis_block_setting

    val rvData: RecyclerView? by lazy { findViewById(R.id.rvData) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }
    val ivBack: AppCompatImageView? by lazy { findViewById(R.id.iv_back) }
    val tvSave: AppCompatTextView? by lazy { findViewById(R.id.tv_save) }
    val adapter: BlockSettingAdapter by lazy {
        BlockSettingAdapter().apply {
            // Child views must be registered here, or the child-click listener below never fires
            // for them; `position` is the adapter index that the time dialogs edit.
            addChildClickViewIds(R.id.tvStartTime, R.id.tvEndTime)
            // 点击开始/结束时间弹出时间选择
            setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.tvStartTime -> showStartTimeDialog(position)
                    R.id.tvEndTime -> showEndTimeDialog(position)
                }
            })
        }
    }

    /**
     * Read lazily from the launching intent; only a missing or empty `deviceId` closes the screen,
     * while a missing date is sent as "" to `getPvConfig` and as null in the save body.
     */
    val deviceId: String? by lazy { intent.getStringExtra("deviceId") }
    val deviceSn: String? by lazy { intent.getStringExtra("deviceSn") }
    val date: String? by lazy { intent.getStringExtra("date") }
    val taskItem: String? by lazy { intent.getStringExtra("taskItem") }


    override fun initView() {
        rvData?.adapter = adapter
        // Pull-to-refresh reloads the whole list from the server, replacing any unsaved edits.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.getPvConfig(context, lifecycleOwner, deviceId ?: "", date ?: "")
        }
        ClickUtils.applySingleDebouncing(ivBack) {
            finish()
        }
        ClickUtils.applySingleDebouncing(tvSave) {
            // Only rows whose `enable` is true must have both times; disabled rows or rows with a
            // null `enable` may stay blank. The first incomplete enabled row aborts the save with
            // a toast.
            for (item in adapter.data) {
                if (item.enable != null && item.enable!!) {
                    if (TextUtils.isEmpty(item.startTime) || TextUtils.isEmpty(item.endTime)) {
                        toast(R.string.健康诊断_请选择时间节点)
                        return@applySingleDebouncing
                    }
                }
            }
            showSaveConfirmDialog()
        }
    }

    override fun initData() {
        // Without a device id there is nothing to load or save, so the screen closes before any
        // observer is registered.
        if (TextUtils.isEmpty(deviceId)) {
            finish()
            return
        }
        // `initObserver` then calls `autoRefresh`, which runs the refresh listener and issues this
        // same request again.
        mCurrentVM.getPvConfig(context, lifecycleOwner, deviceId ?: "", date ?: "")
        initObserver()
    }

    // 保存确认弹窗
    private fun showSaveConfirmDialog() {
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.支路配置修改提示))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Every row is sent, disabled ones included, each with `pvIndex`, `enable` and
                    // both times, so the body carries the full list rather than only edited rows.
                    val list = adapter.data

                    val effectiveTimePeriodList = JSONArray()
                    for (item in list) {
                        effectiveTimePeriodList.add(JSONObject().apply {
                            put("pvIndex", item.pvIndex)
                            put("enable", item.enable)
                            put("startTime", item.startTime)
                            put("endTime", item.endTime)
                        })
                    }
                    // The body nests the list under `id`, `sn` and `date`; `sn` and `date` are
                    // null here if the intent lacked them.
                    val params = JSONObject().apply {
                        put("id", deviceId)
                        put("sn", deviceSn)
                        put("date", date)
                        put("effectiveTimePeriodList", effectiveTimePeriodList)
                    }
                    // The outcome arrives through `saveOcclusion`, handled in `initObserver`.
                    mCurrentVM.savePvConfig(lifecycleOwner, mContext, params.toJSONString())
                }

                override fun onCancel(dialog: BaseDialog?) {}
            })
            .show()
    }

    // 开始时间提示框
    private fun showStartTimeDialog(position: Int) {
        TimeDialog.Builder(this)
            .setTitle(getString(R.string.选择时间))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setIgnoreSecond()
            .setListener(object : TimeDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                    val item = adapter.getItem(position)
                    // Zero-padded formatting, e.g. hour 9 and minute 5 give 09:05, which
                    // `transTimeToInt` reads back as 545.
                    val startTime = Formatter(Locale.getDefault()).format(
                        "%02d:%02d", hour, minute
                    ).toString()
                    if (item.endTime != null) {
                        // An end of 00:00 converts to 0 and counts as unset, so any start is
                        // accepted. Otherwise a start after the end is rejected and the old start
                        // is kept, e.g. start 10:30 against end 09:00 gives 540 - 630 < 0.
                        if (
                            transTimeToInt(item.endTime!!) != 0
                            && transTimeToInt(item.endTime!!) - transTimeToInt(startTime) < 0
                        ) {
                            ToastUtils.showShort(getString(R.string.时间比较_开始时间不应晚于结束时间))
                            return
                        } else item.startTime = startTime
                    }
                    item.startTime = startTime
                    // Only the edited row is rebound; the value lives in the adapter's item, which
                    // is where save reads it from.
                    adapter.notifyItemChanged(position)
                }

                override fun onCancel(dialog: BaseDialog?) {}
            })
            .show()
    }

    // 结束时间提示框
    private fun showEndTimeDialog(position: Int) {
        TimeDialog.Builder(this)
            .setTitle(getString(R.string.选择时间))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setIgnoreSecond()
            .setListener(object : TimeDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                    val item = adapter.getItem(position)
                    val endTime = Formatter(Locale.getDefault()).format(
                        "%02d:%02d", hour, minute
                    ).toString()
                    // Unlike the start check, an end of 00:00 is not exempt: against a start of
                    // 08:00 it gives 0 - 480 < 0 and is rejected. Equal times pass because the
                    // difference is 0, and with no start set there is no check.
                    if (item.startTime != null) {
                        if (
                            transTimeToInt(endTime) - transTimeToInt(item.startTime!!) < 0
                        ) {
                            ToastUtils.showShort(getString(R.string.时间比较_结束时间不应早于开始时间))
                            return
                        } else item.endTime = endTime
                    }
                    item.endTime = endTime
                    adapter.notifyItemChanged(position)
                }

                override fun onCancel(dialog: BaseDialog?) {}
            })
            .show()
    }

    private fun initObserver() {
        // `showToast` expects `msg` to be a String. The config-success event swaps in a fresh
        // mutable copy of `effectiveTimePeriodList` and always ends the refresh indicator, even
        // when `msg` is not a `BlockSettingResultBean`.
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { action ->
            when (action.action) {
                "startWaiting" -> showDialog(action.msg as? String)

                "stopWaiting" -> hideDialog()

                "showToast" -> ToastUtils.showShort(action.msg as String)

                "ACTION_GET_PV_CONFIG_SUCCESS" -> {
                    (action.msg as? BlockSettingResultBean)?.let {
                        adapter.setNewInstance(it.effectiveTimePeriodList?.toMutableList())
                    }
                    refreshLayout?.finishRefresh()
                }
            }
        })

        // After a true save, the device detail, result and analysis screens are finished by class
        // and a new result screen starts with the original `taskItem`. A false value leaves this
        // screen open.
        mCurrentVM.saveOcclusion.observe(this, DataObserver<Boolean> { save ->
            if (save) {
                ActivityUtils.finishActivity(DispersionRateAnalysisDeviceDetailActivity::class.java)
                ActivityUtils.finishActivity(DispersionRateAnalysisResultActivity::class.java)
                ActivityUtils.finishActivity(DispersionRateAnalysisActivity::class.java)
                startActivity(Intent(mContext, DispersionRateAnalysisResultActivity::class.java).apply {
                    putExtra("taskItem", taskItem)
                })
                finish()
            }
        })

        // Placed after the observers are registered; it triggers the refresh listener, and with it
        // `getPvConfig`, with no delay.
        refreshLayout?.autoRefresh(0)
    }

    // 时间转换
    fun transTimeToInt(time: String): Int {
        if (time.isEmpty()) return 0
        val array = time.split(":")
        if (array.isEmpty()) return 0
        return array[0].toInt() * 60 + array[1].toInt()
    }

    /**
     * Reverses `transTimeToInt`: 845 gives hour 14 and minute 5, so "14:05". Single digits are
     * zero-padded, so 65 becomes "01:05".
     */
    fun transIntTimeToString(time: Int): String {
        val hour = time / 60
        val minute = time % 60
        var hourStr = "$hour"
        if (hourStr.length == 1) hourStr = "0$hourStr"
        var minuteStr = "$minute"
        if (minuteStr.length == 1) minuteStr = "0$minuteStr"
        return "$hourStr:$minuteStr"
    }

}
