/*
 * Collects the inputs for a dispersion rate analysis and starts it: a station, a day, and an
 * optional set of devices to leave out. The station and device pickers are separate screens whose
 * results come back through callbacks and fill mSelectStationBean and mSelectDeviceList. The date
 * comes from a dialog and is kept only as the text of tvDate. The start button reads all three and
 * passes them to the view model's createAnalysis. The view model then reports progress, messages
 * and success through its action stream, which this screen turns into a waiting dialog, toasts or
 * navigation to the result screen.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.model.DispersionManagerVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.DispersionRateAnalysisResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.InefficiencyAnalysisDeviceListActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.InefficiencySelectListStationActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.util.ClickUtil

/**
 * Typed on DispersionManagerVm, so mCurrentVM is the model that both runs createAnalysis and emits
 * the actions handled in initAction.
 */
class DispersionRateAnalysisActivity : AppVmActivity<DispersionManagerVm>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_dispersion_rate_analysis
    }

    override fun initView() {
        // Starts the excluded-device counter at zero, matching the empty mSelectDeviceList before
        // any station is chosen.
        tvIgnoredDevice?.hint = "0 ${getString(R.string.台)}"
        initAction()
        initListener()
    }

    private fun initAction() {
        // Actions are told apart by their string names only; any name not listed here is ignored
        // without notice.
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { action ->
            when (action.action) {
                "startWaiting" -> showDialog(action.msg as? String)
                "stopWaiting" -> hideDialog()
                "showToast" -> toast(action.msg as? String)
                "ACTION_CREATE_ANALYSIS_SUCCESS" -> {
                    // Nothing is passed to the result screen, and this screen stays on the back
                    // stack, so returning keeps the station, date and device choices.
                    startActivity(
                        Intent(
                            this@DispersionRateAnalysisActivity,
                            DispersionRateAnalysisResultActivity::class.java
                        )
                    )
                }
            }
        })
    }


    /**
     * Views are looked up lazily on first use, so they must not be read before the layout from
     * getLayoutId has been set.
     */
    val llPlant: RoundLinearLayout by lazy { findViewById(R.id.llPlant) }
    val tvPlant: TextView by lazy { findViewById(R.id.tvPlant) }
    val llDate: RoundLinearLayout by lazy { findViewById(R.id.llDate) }
    val tvDate: TextView by lazy { findViewById(R.id.tvDate) }
    val tvStart: TextView by lazy { findViewById(R.id.tvStart) }
    val llDevice: RoundLinearLayout by lazy { findViewById(R.id.ll_device) }
    val tvIgnoredDevice: TextView by lazy { findViewById(R.id.tv_ignored_device) }


    /**
     * Stays null until the station picker returns a station; the start and device handlers both
     * refuse to run while it or its stationId is null.
     */
    var mSelectStationBean: ListStationBean? = null
    /**
     * Devices the user chose to leave out of the analysis. It is cleared whenever a new station is
     * picked and replaced entirely by the device picker's result.
     */
    var mSelectDeviceList = ArrayList<ListDeviceBean>()

    private fun initListener() {
        ClickUtil.applySingleDebouncing(llPlant) {
            val intent = Intent(this@DispersionRateAnalysisActivity, InefficiencySelectListStationActivity::class.java)
            // The same station list screen serves another analysis, and this flag tells it the
            // request comes from the dispersion flow.
            intent.putExtra("isDispersion", true)
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // A cancelled picker, or one that returns no intent or no "station" extra,
                    // leaves the current selection and labels unchanged.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val bean =
                            data.getSerializableExtra("station") as ListStationBean?
                        if (bean != null) {
                            mSelectStationBean = bean
                            tvPlant.setTextColor(
                                ColorUtils.getColor(
                                    R.color.white100_icontintpic_textcolor_n_f4f7fa_textcolor_d_22282f_mgcolor_d_22282f
                                )
                            )
                            tvPlant.text = bean.stationName
                            // Devices excluded for the previous station may not belong to the new
                            // one, so the list is emptied and the counter is reset to zero in
                            // grey.
                            mSelectDeviceList.clear()
                            if (mSelectDeviceList.size == 0) {
                                tvIgnoredDevice.hint = "0 ${getString(R.string.台)}"
                                tvIgnoredDevice.setTextColor(
                                    ColorUtils.getColor(
                                        R.color.gray51_gray153_f4f7fa_textcolor_d_22282f_mgcolor_d_22282f
                                    )
                                )
                            } else {
                                tvIgnoredDevice.hint = "${mSelectDeviceList.size} ${getString(R.string.台)}"
                                tvIgnoredDevice.setTextColor(
                                    ColorUtils.getColor(
                                        R.color.white100_icontintpic_textcolor_n_f4f7fa_textcolor_d_22282f_mgcolor_d_22282f
                                    )
                                )
                            }
                        }
                    }
                }
            })
        }

        ClickUtil.applySingleDebouncing(llDate) {
            showSeleteDateDialog()
        }

        ClickUtil.applySingleDebouncing(tvStart) {
            // Uses the same check as the device picker, so an analysis is never requested without
            // a station id.
            if (mSelectStationBean == null || mSelectStationBean?.stationId == null) {
                ToastUtils.showShort(R.string.新建工单_请先选择电站)
                return@applySingleDebouncing
            }
            // A date counts as chosen only once the dialog has written it into tvDate, because the
            // date is not stored anywhere else.
            if (TextUtils.isEmpty(tvDate?.text)) {
                ToastUtils.showShort(R.string.健康诊断_请选择日期)
                return@applySingleDebouncing
            }
            // Builds a comma-separated id string. For device ids 7 and 12 the loop gives "7,12,"
            // and the trim below removes the last comma, leaving "7,12". With no devices excluded
            // the string stays empty.
            var strIds = ""
            mSelectDeviceList.forEach { db ->
                strIds += "${db.deviceId},"
            }
            if (strIds.length > 0) {
                strIds = strIds.substring(0, strIds.length - 1)
            }
            mCurrentVM?.createAnalysis(
                context = this@DispersionRateAnalysisActivity,
                lifecycle = lifecycleOwner,
                date = tvDate?.text?.toString() ?: "",
                stationId = mSelectStationBean?.stationId ?: 0L,
                nonDevicesIds = strIds
            )
        }

        ClickUtil.applySingleDebouncing(llDevice) {
            if (mSelectStationBean == null || mSelectStationBean?.stationId == null) {
                ToastUtils.showShort(R.string.新建工单_请先选择电站)
                return@applySingleDebouncing
            }
            val intent = Intent(context, InefficiencyAnalysisDeviceListActivity::class.java)
            // The current exclusions go along as JSON so the picker can show them as already
            // selected, and the whole list comes back the same way.
            intent.putExtra("stationId", mSelectStationBean?.stationId)
            intent.putExtra("selectedList", GsonUtils.toJson(mSelectDeviceList))
            intent.putExtra("isDispersion", true)
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val json =
                            data.getStringExtra("selectedList")
                        if (json != null) {
                            // The returned list replaces the old one rather than being merged into
                            // it, so devices the user unticks are dropped. The count and colour
                            // below are then recomputed from its size.
                            mSelectDeviceList =
                                Gson().fromJson(json, object : TypeToken<ArrayList<ListDeviceBean?>?>() {}.type)
                            if (mSelectDeviceList.size == 0) {
                                tvIgnoredDevice.hint = "0 ${getString(R.string.台)}"
                                tvIgnoredDevice.setTextColor(
                                    ColorUtils.getColor(
                                        R.color.gray51_gray153_f4f7fa_textcolor_d_22282f_mgcolor_d_22282f
                                    )
                                )
                            } else {
                                tvIgnoredDevice.hint = "${mSelectDeviceList.size} ${getString(R.string.台)}"
                                tvIgnoredDevice.setTextColor(
                                    ColorUtils.getColor(
                                        R.color.white100_icontintpic_textcolor_n_f4f7fa_textcolor_d_22282f_mgcolor_d_22282f
                                    )
                                )
                            }
                        }
                    }
                }
            })
        }
    }

    fun showSeleteDateDialog() {
        // Opens the dialog on the date already shown, so reopening it starts from the last choice.
        val defaultTime = tvDate?.text?.toString()
            ?: TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        DateDialog.Builder(this@DispersionRateAnalysisActivity)
            .setTitle(getString(R.string.弹窗_选择日期))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setDate(defaultTime)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : DateDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                    // Month and day are zero-padded, so a choice of month 3 and day 5 becomes "03"
                    // and "05". This keeps the string at a fixed length in yyyy-MM-dd form.
                    val monthFmt = String.format("%02d", month)
                    val dayFmt = String.format("%02d", day)
                    val date = "${year.toString()}-${monthFmt}-${dayFmt}"
                    // 当前时间约束
                    val nowDay = TimeUtils.millis2String(
                        System.currentTimeMillis() - 3600_000 * 24L,
                        "yyyy-MM-dd"
                    )
                    // Plain string comparison works here because both sides use the same
                    // zero-padded year-month-day layout, so text order matches calendar order.
                    if (date.compareTo(nowDay) > 0) {
                        toast(R.string.选择的日期超出有效时间范围)
                        // On a rejected date the dialog stays open and tvDate keeps its old value.
                        return
                    }
                    // The dialog closes and the field updates only for an accepted date.
                    dialog?.dismiss()
                    tvDate?.text = date
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

    override fun initData() {
        if (intent.hasExtra("deviceId")) {
            if (intent.hasExtra("date")) {
            }
        }
    }

}
