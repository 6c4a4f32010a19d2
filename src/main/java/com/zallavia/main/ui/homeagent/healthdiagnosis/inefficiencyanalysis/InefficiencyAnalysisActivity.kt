/*
 * Collects a solar station, a date range and an optional set of devices, then asks
 * InefficiencyAnalysisVm to create an inefficiency analysis. Station and device choices come back
 * from child screens through startActivityForResult callbacks, and the date range is edited in a
 * TimeDateSelectDialog whose nested DateDialog pickers clamp mStartTime and mEndTime. The range is
 * kept between 5 and 30 calendar days inclusive and always ends no later than yesterday. The view
 * model reports progress through string actions on its action LiveData; the success action opens
 * the analysis detail list.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.google.gson.reflect.TypeToken
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.TimeDateSelectDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean
import com.zallavia.main.util.ClickUtil

/**
 * Changing the station clears the device selection, and the device picker needs a station first,
 * so selections are always made station first, then devices.
 */
class InefficiencyAnalysisActivity : AppVmActivity<InefficiencyAnalysisVm>() {

    val llPlant by lazy { findViewById<RoundLinearLayout>(R.id.llPlant) }
    val tvPlant by lazy { findViewById<TextView>(R.id.tvPlant) }

    val llDate by lazy { findViewById<RoundLinearLayout>(R.id.llDate) }
    val tvDate by lazy { findViewById<TextView>(R.id.tvDate) }
    val tvStart by lazy { findViewById<TextView>(R.id.tvStart) }

    val llDevice by lazy { findViewById<RoundLinearLayout>(R.id.ll_device) }
    val tvIgnoredDevice by lazy { findViewById<TextView>(R.id.tv_ignored_device) }

    /**
     * Set only from the station picker result; its stationId must be non-null before devices can
     * be picked or an analysis started.
     */
    var mSelectStationBean: ListStationBean? = null
    /**
     * Kept as a field so the nested DateDialog callbacks can push adjusted begin and end dates
     * into the range dialog that is already showing.
     */
    var timeDateSelectDialog: TimeDateSelectDialog.Builder? = null
    /**
     * Both bounds are yyyy-MM-dd strings at local midnight; they are what createAnalysis receives,
     * not the tvDate label text.
     */
    var mStartTime:String = ""
    var mEndTime:String = ""

    /**
     * Filled from the JSON that the device list screen returns; it is emptied whenever the station
     * changes or the device picker returns.
     */
    var mSelectDeviceList:ArrayList<ListDeviceBean> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_inefficiency_analysis
    }

    override fun initView() {
        // The hint shows a zero count with the unit until devices are chosen.
        tvIgnoredDevice?.hint = "0 "+getString(R.string.台)
        // default range: the 30 days ending yesterday
        mEndTime = TimeUtils.millis2String(
            System.currentTimeMillis() - 24*60*60*1000,
            TimeUtils.getSafeDateFormat("yyyy-MM-dd")
        )
        // Subtracting 29 days from yesterday's midnight gives a 30-day range that counts both
        // ends, the upper limit the date dialog enforces.
        mStartTime = TimeUtils.millis2String(
            TimeUtils.string2Millis(mEndTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd")) - 29L*24*60*60*1000,
            TimeUtils.getSafeDateFormat("yyyy-MM-dd")
        )
        tvDate?.text = "${mStartTime} ~ $mEndTime"
        // The observer and click handlers are wired only after the default range exists, because
        // the date dialog reads mStartTime and mEndTime.
        initAction()
        initListener()
    }

    private fun initAction() {
        // Translates the view model's string actions into UI effects; unknown action names are
        // ignored.
        mCurrentVM.action.observe(this){
            when(it.action){
                "stopWaiting" -> {
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog()
                }
                "showToast" -> {
                    // The safe cast means a non-String msg reaches showShort as null.
                    ToastUtils.showShort(it.msg as? String)
                }
                "ACTION_CREATE_ANALYSIS_SUCCESS"->{
                    // Starts the detail list without extras, so that screen must load the new
                    // analysis itself.
                    startActivity(Intent(context,InefficiencyAnalysisDetailListActivity::class.java))
                }

            }
        }
    }

    override fun initData() {
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(llPlant) {
            // The label and device selection are reset before the result code is checked, so
            // backing out also blanks the label and drops the devices, while mSelectStationBean
            // keeps its earlier value.
            startActivityForResult(InefficiencySelectListStationActivity::class.java, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    tvPlant?.text = null
                    mSelectDeviceList.clear()
                    tvIgnoredDevice?.text = null
                    if (Activity.RESULT_OK == resultCode && null != data) {
                        // The chosen station arrives as a Serializable extra named station; a
                        // value of another type becomes null.
                        mSelectStationBean = data.getSerializableExtra("station") as? ListStationBean
                        tvPlant.text = mSelectStationBean?.stationName
                    }
                }
            })
        }
        ClickUtil.applySingleDebouncing(llDate) {
            showSeleteDateDialog()
        }
        ClickUtil.applySingleDebouncing(tvStart) {
            // Both a missing station and a station without an id block the request.
            if(mSelectStationBean==null||
                mSelectStationBean!!.stationId==null){
                ToastUtils.showShort(R.string.新建工单_请先选择电站)
                return@applySingleDebouncing
            }

            // Checks the visible label; the range itself always has a value from initView.
            if(TextUtils.isEmpty(tvDate?.text)){
                ToastUtils.showShort(R.string.健康诊断_请选择日期)
                return@applySingleDebouncing
            }

            // Joins the device ids with commas and strips the last comma, so ids 3 and 8 become
            // "3,8"; an empty selection sends an empty string.
            var deviceIds = ""
            for (device in mSelectDeviceList){
                deviceIds += "${device.deviceId},"
            }
            if(deviceIds.isNotEmpty()){
                deviceIds = deviceIds.substring(0,deviceIds.length-1)
            }

            // The guard above ensures stationId is non-null, so the 0 fallback is not reached
            // here.
            mCurrentVM?.createAnalysis(this, lifecycleOwner,mStartTime,mEndTime,mSelectStationBean?.stationId?:0,deviceIds)
        }
        ClickUtil.applySingleDebouncing(llDevice) {
            if(mSelectStationBean==null||
                mSelectStationBean!!.stationId==null){
                ToastUtils.showShort(R.string.新建工单_请先选择电站)
                return@applySingleDebouncing
            }
            val intent = Intent(context,InefficiencyAnalysisDeviceListActivity::class.java)
            // The device list screen receives the station id and the current selection as JSON so
            // it opens with the existing choices.
            intent.putExtra("stationId",mSelectStationBean?.stationId)
            intent.putExtra("selectedList",GsonUtils.toJson(mSelectDeviceList))
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // As with the station picker, any return, even a cancel, first empties the
                    // selection and the count label.
                    tvIgnoredDevice?.text = null
                    mSelectDeviceList.clear()
                    if (Activity.RESULT_OK == resultCode && null != data) {
                        // The returned selectedList JSON is parsed as a list of ListDeviceBean and
                        // replaces the old selection; the label then shows its size.
                        mSelectDeviceList.addAll(
                            GsonUtils.fromJson(
                                data.getStringExtra("selectedList"),
                                object : TypeToken<ArrayList<ListDeviceBean?>?>() {}.type
                            )
                        )
                        tvIgnoredDevice.text = "${mSelectDeviceList.size} "+getString(
                            R.string.台
                        )
                    }
                }
            })
        }
    }

    /**
     * Builds a new range dialog every time, seeded with the current bounds; the bounds change as
     * each date is picked, and confirm only copies the dialog's strings into tvDate.
     */
    fun showSeleteDateDialog() {
        timeDateSelectDialog = TimeDateSelectDialog.Builder(this)
            .setBeginTime(mStartTime)
            .setEndTime(mEndTime)
            .setTitle(getString(R.string.日期))
            ?.setListener(object : TimeDateSelectDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, startTime: String?, endTime: String?) {
                    tvDate?.text = startTime + " ~ "+ endTime
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)

                }

                override fun beginTimeClick(dialog: BaseDialog?, beginTime: String?) {
                    // Picks a new start date, then adjusts mEndTime in a fixed order: move it
                    // after the start, cap the span at 30 days, clamp it to yesterday, then
                    // stretch it to at least 5 days.
                    DateDialog.Builder(mContext, 1900)
                        .setTitle(getString(R.string.公共_开始时间))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setDate(beginTime)
                        .setListener(object :DateDialog.OnListener{
                            override fun onSelected(
                                dialog: BaseDialog?,
                                year: Int,
                                month: Int,
                                day: Int
                            ) {
                                // Converting the picked parts to millis and back gives the same
                                // yyyy-MM-dd form that mStartTime and mEndTime use.
                                val selectTime = TimeUtils.millis2String(
                                    TimeUtils.string2Millis(
                                        "$year-$month-$day",
                                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                    ),
                                    TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                )
                                // the start must lie at least 5 days back
                                if(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))>
                                    System.currentTimeMillis()-5*24*60*60*1000){
                                    ToastUtils.showShort(getString(R.string.开始时间应至少提前5天))
                                    return
                                }
                                // move the end so the range stays within 5..30 days and ends no later than yesterday
                                if(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd")) > TimeUtils.string2Millis(mEndTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))){
                                    mEndTime = TimeUtils.millis2String(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))+2591999999,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setEndTime(mEndTime)
                                }

                                // A span of 30 days or more between the two midnights is cut back
                                // to start plus 29 days, which gives 30 calendar days inclusive.
                                if(TimeUtils.string2Millis(mEndTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd")) -
                                    TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))>2591999999){
                                    mEndTime = TimeUtils.millis2String(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))+2591999999,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setEndTime(mEndTime)
                                }

                                // The end is compared with this moment one day ago, so any date up
                                // to yesterday passes and anything later becomes yesterday.
                                if(TimeUtils.string2Millis(mEndTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))>
                                    System.currentTimeMillis()-24*60*60*1000){
                                    mEndTime = TimeUtils.millis2String(System.currentTimeMillis()-24*60*60*1000,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setEndTime(mEndTime)
                                }

                                // A gap of 4 days or less falls below 5 days minus 1 ms and sets
                                // the end to start plus 4 days, which gives 5 calendar days.
                                // Because the start is at least 5 days back, that end stays no
                                // later than yesterday, so it is safe to run this step after the
                                // clamp.
                                if(TimeUtils.string2Millis(mEndTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd")) -
                                    TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))<5*24*60*60*1000-1){
                                    mEndTime = TimeUtils.millis2String(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))+5*24*60*60*1000-1,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setEndTime(mEndTime)
                                }
                                // The start is stored last, after the end has been made valid for
                                // it.
                                mStartTime = selectTime
                                timeDateSelectDialog?.setBeginTime(mStartTime)
                                dialog?.dismiss()
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                                dialog?.dismiss()
                            }

                        })
                        .show()

                }

                // Picks a new end date and adjusts mStartTime to match, in the same way the start
                // picker adjusts the end.
                override fun endTimeClick(dialog: BaseDialog?, endTime: String?) {
                    DateDialog.Builder(mContext, 1900)
                        .setTitle(getString(R.string.公共_开始时间))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setDate(endTime)
                        .setListener(object :DateDialog.OnListener{
                            override fun onSelected(
                                dialog: BaseDialog?,
                                year: Int,
                                month: Int,
                                day: Int
                            ) {
                                val selectTime = TimeUtils.millis2String(
                                    TimeUtils.string2Millis(
                                        "$year-$month-$day",
                                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                    ),
                                    TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                )
                                // the end must lie at least 1 day back
                                if(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))>
                                        System.currentTimeMillis()-24*60*60*1000){
                                    ToastUtils.showShort(getString(R.string.结束时间至少提前1天))
                                    return
                                }
                                // move the start so the range stays within 5..30 days
                                if(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd")) < TimeUtils.string2Millis(mStartTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))){
                                    // An end before the start moves the start to end minus 29
                                    // days, giving a 30-day range.
                                    mStartTime = TimeUtils.millis2String(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))-30L*24*60*60*1000+24*60*60*1000,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setBeginTime(mStartTime)
                                }

                                // A span of 30 days or more moves the start to end minus 29 days.
                                if(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))-
                                    TimeUtils.string2Millis(mStartTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))>2591999999){
                                    mStartTime = TimeUtils.millis2String(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))-30L*24*60*60*1000+24*60*60*1000,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setBeginTime(mStartTime)
                                }

                                // A span of 4 days or less sets the start to end minus 4 days, so
                                // the range covers 5 days. With the end at yesterday at the
                                // latest, that start is at least 5 days back, the same limit the
                                // start picker applies.
                                if(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    -TimeUtils.string2Millis(mStartTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))<5*24*60*60*1000-1){
                                    mStartTime = TimeUtils.millis2String(TimeUtils.string2Millis(selectTime,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))-5*24*60*60*1000+24*60*60*1000,TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                                    timeDateSelectDialog?.setBeginTime(mStartTime)
                                }

                                mEndTime = selectTime
                                timeDateSelectDialog?.setEndTime(mEndTime)
                                dialog?.dismiss()
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                                dialog?.dismiss()
                            }

                        })
                        .show()
                }

            })

        // The safe call is needed because setTitle returns a nullable builder, so the chain can
        // leave the field null.
        timeDateSelectDialog?.show()
    }
}
