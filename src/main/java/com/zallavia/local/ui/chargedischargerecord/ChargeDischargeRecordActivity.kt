/*
 * Lets the user choose a device and a date range, then asks the view model to export that device's
 * charge and discharge records and shares the file it produces. The device comes back as a JSON
 * extra from a routed selection screen in onActivityResult. The range starts as the last 30 days
 * and is edited in a two-field dialog, where each field opens its own date picker. Confirming the
 * export hands the device and range to the view model, whose mAction and recordPath live data then
 * drive the waiting dialog and the file sharing.
 */
package com.zallavia.local.ui.chargedischargerecord

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.TimeUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.TimeDateSelectDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.chargedischargerecord.module.ChargeDischargeRecordVm
import com.zallavia.local.ui.chargedischargerecord.selectdevice.bean.DeviceBean
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import java.io.File
import java.util.Date

/**
 * des:充放电记录
 */
@Route(path = RouteMrg.LOCAL_CHARGE_DISCHARGE_RECORD)
class ChargeDischargeRecordActivity :
    LocalVmActivity<ChargeDischargeRecordVm>() {
    /**
     * Request code passed to the device selection route and matched again in onActivityResult.
     */
    val TYPE_SELECT_DEVICE: Int = 0x11
    val llDevice: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_device) }
    val tvDevice: TextView? by lazy { findViewById<TextView>(R.id.tv_device) }
    val llDate: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_date) }
    val tvDate: TextView? by lazy { findViewById<TextView>(R.id.tv_date) }
    val tvExport: TextView by lazy { findViewById<TextView>(R.id.tv_export) }
    /**
     * Assigned only in onActivityResult; dealExportInfo refuses to export while it is null.
     */
    var mDeviceBean: DeviceBean? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_charge_discharge_record
    }

    override fun initView() {
        ClickUtil.applySingleDebouncing(llDevice) {
            RouteMrg.toChargeDischargeRecordSelectDevice(TYPE_SELECT_DEVICE)
        }
        ClickUtil.applySingleDebouncing(llDate) {
            showSeleteDateDialog()
        }
        ClickUtil.applySingleDebouncing(tvExport) {
            showExportDialog()
        }
    }

    override fun initData() {
        // Only "startWaiting" and "stopWaiting" are handled; any other action string is ignored
        // here.
        mCurrentVM.mAction.observe(this) {
            if (it.action == "startWaiting") {
                showDialog(it.message as? String)
            } else if (it.action == "stopWaiting") {
                hideDialog()
            }
        }
        // A null path is skipped; a non-null path is wrapped as a File and shared.
        mCurrentVM.recordPath.observe(this) {
            if (it != null) {
                AppUtils.shareFile(File(it))
            }
        }
        mCurrentVM.initData()

        // Runs after the observers are attached, so the range fields and label are filled before
        // the user can open the date dialog or export.
        initTime()
    }

    private fun showExportDialog() {
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.确认导出记录至本地文件) + "?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dealExportInfo()
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            }).show()
    }

    private fun initTime() {
        val currentTime = System.currentTimeMillis()
        val endDate = TimeUtils.millis2String(currentTime, pattern)
        // default range: the last 30 days
        val beginDate = TimeUtils.millis2String(currentTime - 24L * 60 * 60 * 1000 * 30, pattern)
        mStartTime = beginDate
        mEndTime = endDate
        tvDate?.text = "$beginDate ~ $endDate"
    }

    /**
     * Hold the committed range as pattern-formatted strings; only initTime and the range dialog's
     * onConfirm change them.
     */
    var mStartTime: String? = null
    var mEndTime: String? = null
    /**
     * Shared by initTime and both date pickers, so the stored range and the picker output always
     * use the same day format.
     */
    val pattern = "yyyy-MM-dd"
    private fun dealExportInfo() {
        if (mDeviceBean == null) {
            toast(R.string.健康诊断_请选择设备)
            return
        }
        // A missing start or end is sent as an empty string rather than blocking the export.
        mCurrentVM.requestExportRecord(mDeviceBean!!, mStartTime ?: "", mEndTime ?: "")
    }

    /**
     * Kept as a field so the nested date-picker callbacks can update this same builder and show it
     * again.
     */
    var timeDateSelectDialog: TimeDateSelectDialog.Builder? = null
    fun showSeleteDateDialog() {
        timeDateSelectDialog =
            TimeDateSelectDialog.Builder(this).setBeginTime(mStartTime).setEndTime(mEndTime)
                .setTitle(getString(R.string.日期))
                .setListener(object : TimeDateSelectDialog.OnListener {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    override fun beginTimeClick(dialog: BaseDialog?, beginTime: String?) {
                        // Confirming a date writes it into the range builder and calls show again
                        // to bring the range dialog back; mStartTime is not touched until that
                        // dialog's onConfirm.
                        DateDialog.Builder(mContext, 1900)
                            .setTitle(getString(R.string.公共_开始时间))
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel(getString(R.string.弹窗_取消))
                            .setDate(beginTime)
                            .setListener(object : DateDialog.OnListener {
                                override fun onCancel(dialog: BaseDialog?) {
                                }

                                override fun onConfirm(date: Date?) {
                                    // A null date is formatted from 0 milliseconds instead of
                                    // being skipped.
                                    val beginTime =
                                        TimeUtils.millis2String(date?.time ?: 0, pattern)
                                    timeDateSelectDialog?.setBeginTime(beginTime)
                                    timeDateSelectDialog?.show()
                                }
                            })
                            .show()
                    }

                    override fun endTimeClick(dialog: BaseDialog?, endTime: String?) {
                        DateDialog.Builder(mContext, 1900)
                            .setTitle(getString(R.string.公共_开始时间))
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel(getString(R.string.弹窗_取消))
                            .setDate(endTime)
                            .setListener(object : DateDialog.OnListener {
                                override fun onCancel(dialog: BaseDialog?) {
                                }

                                override fun onConfirm(date: Date?) {
                                    // As with the start picker, only the builder's end value
                                    // changes here.
                                    val endTime = TimeUtils.millis2String(date?.time ?: 0, pattern)
                                    timeDateSelectDialog?.setEndTime(endTime)
                                    timeDateSelectDialog?.show()
                                }
                            })
                            .show()
                    }

                    // The only place where picker edits are committed to the label and the stored
                    // range. No check here makes the start come before the end.
                    override fun onConfirm(dialog: BaseDialog?, startTime: String?, endTime: String?) {
                        tvDate?.text = "$startTime ~ $endTime"
                        mStartTime = startTime
                        mEndTime = endTime
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }
                })
        timeDateSelectDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying a "data" extra updates the device; the extra is parsed from
        // JSON into DeviceBean, and the label shows its name or stays empty.
        if (requestCode == TYPE_SELECT_DEVICE && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("data")) {
                mDeviceBean = JSON.parseObject(data.getStringExtra("data"), DeviceBean::class.java)
                tvDevice?.text = mDeviceBean?.name ?: ""
            }
        }
    }

}
