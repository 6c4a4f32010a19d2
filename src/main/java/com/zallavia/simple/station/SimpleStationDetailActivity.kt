/*
 * Shows one station's detail screen. It reads a station id and type from the launching intent,
 * asks SimpleStationVm for the station info, and renders the reply in the action observer into
 * header text, weather, a status note and key-figure tiles. The status note is a box that can
 * shrink to a small square or grow to fit its text. Its full pixel size is measured once and
 * cached in clStatueWidth and clStatueHeight; the grow animations, startShortNote and the note
 * click handler read those values together with currentStatue, statueShort and isFirstShortStatue.
 * A quick-repair dialog is built on first use and kept in repiarDialog. It sends the chosen or
 * typed problem through the view model and is dismissed when the view model reports success.
 */
package com.zallavia.simple.station

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.ClickUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bound to SimpleStationVm through AppVmActivity and reached as mCurrentVM. initView sets up the
 * views and initData starts loading. Every view below is looked up lazily by id and typed
 * nullable, so a missing view gives null rather than an exception.
 */
class SimpleStationDetailActivity : AppVmActivity<SimpleStationVm>() {

    val mlInforCard: ConstraintLayout? by lazy { findViewById(R.id.cl_station_detail_info) }

    val ivCardBg: ImageFilterView? by lazy { findViewById(R.id.ifv_station_detail_bg) }

    val tvWeatherNote: AppCompatTextView? by lazy { findViewById(R.id.tv_station_detail_weather_note) }

    val tvStationName: AppCompatTextView? by lazy { findViewById(R.id.tv_station_detail_name) }

    val tvStationType: AppCompatTextView? by lazy { findViewById(R.id.tv_station_detail_type) }

    val tvStationdVolume: AppCompatTextView? by lazy { findViewById(R.id.tv_station_detail_volume) }

    val tvStationAddress: AppCompatTextView? by lazy { findViewById(R.id.tv_station_detail_address) }

    val ivWeather: AppCompatImageView? by lazy { findViewById(R.id.iv_station_detail_weather) }

    val ivStationStatue: AppCompatImageView? by lazy { findViewById(R.id.iv_station_statue) }

    val tvStationStatue: AppCompatTextView? by lazy { findViewById(R.id.tv_station_statue) }

    /**
     * Value and unit pairs for the key figures. Each value view gets the raw string from the key
     * data. Its unit view gets a label with a "(unit)" suffix only when a unit is present; both
     * are filled in the action_station_info branch.
     */
    val tvIncomeValue: AppCompatTextView? by lazy { findViewById(R.id.tv_home_income_value) }
    val tvIncomeUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_home_income_unit) }
    val tvPowerValue: AppCompatTextView? by lazy { findViewById(R.id.tv_home_power_value) }
    val tvPowerUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_home_power_unit) }
    val tvTotalPowerValue: AppCompatTextView? by lazy { findViewById(R.id.tv_station_total_power_value) }
    val tvTotalPowerUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_station_total_power_unit) }
    val tvTotalIncomeValue: AppCompatTextView? by lazy { findViewById(R.id.tv_station_total_income_value) }
    val tvTotalIncomeUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_station_total_income_unit) }
    val tvTodayUseValue: AppCompatTextView? by lazy { findViewById(R.id.tv_station_today_use_value) }
    val tvTodayUseUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_station_today_use_unit) }
    val tvSocValue: AppCompatTextView? by lazy { findViewById(R.id.tv_station_soc_value) }
    val tvSocUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_station_soc_unit) }
    val tvQuickRepair: AppCompatTextView? by lazy { findViewById(R.id.tv_station_quick_repair) }

    /**
     * These two tiles are visible only for station types other than 1, 3 and 5; see initView.
     */
    val cl_station_today_use: ConstraintLayout? by lazy { findViewById(R.id.cl_station_today_use) }

    val cl_station_soc: ConstraintLayout? by lazy { findViewById(R.id.cl_station_soc) }

    /**
     * Full pixel size of the status note when it fits its text, measured once from tvStationStatue
     * plus the dp_36 dimension. 0 means not measured yet. Every size animation interpolates
     * between dp_36 and these values.
     */
    var clStatueHeight = 0
    var clStatueWidth = 0

    /**
     * Problem text sent with a quick repair when no free text is used. It is set to the first list
     * entry in initView and replaced when any list item but the last is picked.
     */
    var mProblem = ""
    /**
     * Station type from the intent, default 1. It decides whether the today-use and SOC tiles
     * show.
     */
    var stationType = 1

    /**
     * Cached quick-repair dialog builder. It is created on the first showRepairDialog call, reused
     * after that, and dismissed on the success action.
     */
    var repiarDialog: BaseDialog.Builder<*>? = null

    val clStationNote: ConstraintLayout? by lazy { findViewById(R.id.cl_station_detail_note) }

    /**
     * Status string from the last station info. It stays "0" until data arrives, and no click
     * branch matches "0", so taps on the note do nothing before then.
     */
    var currentStatue = "0"
    /**
     * True while the note is collapsed to the small square. startShortNote sets it, and the note
     * click handler reads it to pick the opposite animation.
     */
    var statueShort = false
    /**
     * Blocks the note toggle until the status "2" grow animation has been started; only that
     * branch clears it.
     */
    var isFirstShortStatue = true


    /**
     * Read from the intent on first use, 0 when the extra is absent. The same id goes into the
     * info request and every quick-repair request.
     */
    val stationId: Long by lazy {
        intent.getLongExtra("stationId", 0)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_simple_station_detail
    }

    override fun initView() {
        // Defaults to 1 when no type is passed, which takes the branch that hides the two extra
        // tiles.
        stationType = intent.getIntExtra("stationType", 1)
        // The default problem is the first entry of the repair list built in showRepairDialog, so
        // confirming without picking an item still sends a problem text.
        mProblem = getString(R.string.关怀问题_电站异常)
        // Example: type 2 or 4 shows both tiles. Types 1, 3 and 5 set them GONE, so they take no
        // space.
        if (stationType != 1 && stationType != 5 && stationType != 3) {
            cl_station_today_use?.visibility = View.VISIBLE
            cl_station_soc?.visibility = View.VISIBLE
        } else {
            cl_station_today_use?.visibility = View.GONE
            cl_station_soc?.visibility = View.GONE
        }
        initListener()
        // When isHideOrderMode() is true the quick repair entry is removed, and showRepairDialog
        // cannot be reached from this screen.
        if (LocalUserManager.isHideOrderMode()) {//是否隐藏工单

            tvQuickRepair?.visibility = View.GONE
        } else {

            tvQuickRepair?.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        // When isSimpleUser() is true only a toast appears; otherwise the repair dialog opens.
        ClickUtil.applySingleDebouncing(tvQuickRepair) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                showRepairDialog()
            }
        }
        // ClickUtils debouncing counts rapid repeated taps within its interval as one.
        ClickUtils.applySingleDebouncing(clStationNote) {

            // Only status "2" responds. The other branches are empty, so tapping the note in those
            // states changes nothing.
            when (currentStatue) {

                "1" -> {}
                "2" -> {
                    if (isFirstShortStatue)
                        return@applySingleDebouncing
                    // statueShort true means collapsed, so the tap expands; otherwise it
                    // collapses. Example: the first allowed tap sees statueShort false and calls
                    // startShortNote(true), which shrinks the box.
                    if (statueShort) {
                        startShortNote(false)
                    } else {
                        startShortNote(true)
                    }
                }

                "3" -> {}

                "4" -> {}

            }

        }
    }

    override fun initData() {
        // Starts the station info request, then registers the observer that renders its reply and
        // handles the other view-model actions.
        mCurrentVM.getStationInfo(lifecycleOwner, this, stationId)
        initObserver()
    }


    private fun dealWithExampleData(data: SimpleStationBean?) {

        // For users where isSimpleUser() is true, this forces the station status to "2" before
        // rendering. Those stations therefore always take the status "2" branch with its animation
        // and toggle. A null bean or null station info is left as it is.
        if (data != null) {
            val stationInfo = data?.getStationInfo()
            if (stationInfo != null) {
                stationInfo?.setStationStatus("2")
            }
        }
    }

    private fun initObserver() {
        // Dispatches on the action name; names not listed here are ignored.
        mCurrentVM.action.observe(this, DataObserver<SimpleStationAction> {
            when (it.action) {

                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }

                "action_station_info" -> {

                    // A msg that is not a SimpleStationBean becomes null, and the whole rendering
                    // block below is skipped.
                    var stationBean: SimpleStationBean? =
                        it.msg as? SimpleStationBean

                    // This runs before rendering so that the overridden status is what
                    // currentStatue and the when below see.
                    if (LocalUserManager.isSimpleUser()) {
                        dealWithExampleData(stationBean)
                    }
                    if (stationBean != null) {

                        val weathers = stationBean.getWeathers()
                        // Weather is optional. With a null or empty list, the weather text and
                        // icon keep whatever they showed before.
                        if (weathers != null && weathers.isNotEmpty()) {

                            // The base address for the weather icon comes from the stored
                            // preference key and falls back to CommonConfig.serviceStatusAddress()
                            // when the key is unset. Only the first weather entry is used.
                            val httpUrl = SPUtils.getInstance()
                                .getString(
                                    "http_model_url_new",
                                    CommonConfig.serviceStatusAddress()
                                )

                            val weatherBean = stationBean!!.getWeathers()!![0]
                            tvWeatherNote?.text =
                                "${weatherBean?.getWeatherDesc()} ${weatherBean?.getTemperature()}℃"

                            // The icon URL is the base address with imgUrl appended directly, with
                            // no separator added. A failed load shows the fallback drawable.
                            Glide.with(this)
                                .load(httpUrl + weatherBean?.imgUrl)
                                .error(R.drawable.icon_q_tianqi_duoyun)
                                .into(ivWeather!!)


                        }


                        // Wraps the capacity unit in parentheses for the label, or adds nothing
                        // when the unit is null. Example: unit "kW" and capacity "10" give the
                        // label followed by "(kW): 10".
                        val unit: String =
                            if (stationBean?.getStationInfo()
                                    ?.getCapacityUnit() != null
                            ) "(" + stationBean?.getStationInfo()
                                ?.getCapacityUnit() + ")" else ""

                        tvStationName?.text = stationBean?.getStationInfo()?.getStationName()
                        tvStationdVolume?.text =
                            getString(R.string.电站详情_装机容量) + unit + ": " + stationBean?.getStationInfo()?.getCapacity()
                        tvStationAddress?.text =
                            getString(R.string.电站详情_地址) + ": " + stationBean?.getStationInfo()?.getAddress()
                        tvStationType?.text =
                            getString(R.string.电站详情_电站类型) + ": " + stationBean?.getStationInfo()?.getStationTypeDesc()

                        // Stored for the note click handler, before the status branches run, so
                        // later taps act on the newest status.
                        currentStatue = stationBean?.getStationInfo()?.getStationStatus()!!

                        // Each status sets its own text, icon and background. "1" and "2" also run
                        // the grow animation; "3" and "4" only restore the full note layout.
                        when (stationBean?.getStationInfo()?.getStationStatus()) {
                            "1" -> {
                                // recoverNote resets the box to full width, wrapped height and the
                                // wide icon margin, so the measurement below reads the text in its
                                // full layout.
                                recoverNote()
                                tvStationStatue?.text = getString(R.string.电站状态_空置状态描述)
                                ivStationStatue?.setImageResource(R.drawable.icon_xqq_tianjia)
                                clStationNote?.setBackgroundResource(R.drawable.shape_white_corner_8)
                                // lifecycleScope cancels this coroutine when the activity is
                                // destroyed. The 50 ms delay and the post move the size reading
                                // behind the layout pass queued by the text and image changes.
                                lifecycleScope.launch {
                                    delay(50)
                                    tvStationStatue!!.post {
                                        // The views are nullable lazy lookups, so the block stops
                                        // if any is missing instead of animating half the layout.
                                        if (tvStationStatue == null || clStationNote == null || ivStationStatue == null) return@post


                                        var layoutParams: ViewGroup.LayoutParams? = clStationNote?.layoutParams
                                        tvStationStatue!!.visibility = View.VISIBLE
                                        // The full size is measured only once. Later status
                                        // updates reuse the cached values even when the new text
                                        // has a different length.
                                        if (clStatueWidth == 0) {

                                            // Example: a text view 200 px wide and 40 px tall,
                                            // with dp_36 resolving to 100 px, caches 300 by 140
                                            // px.
                                            clStatueWidth = tvStationStatue!!.width + context.resources.getDimension(R.dimen.dp_36).toInt()
                                            clStatueHeight = tvStationStatue!!.height + context.resources.getDimension(R.dimen.dp_36).toInt()

                                        }

                                        // The box is set to the collapsed square with the narrow
                                        // icon margin first, so the animation below grows from
                                        // that state and not from the current size.
                                        layoutParams?.width = context.resources.getDimension(R.dimen.dp_36).toInt()
                                        layoutParams?.height = context.resources.getDimension(R.dimen.dp_36).toInt()
                                        clStationNote?.layoutParams = layoutParams
                                        clStationNote?.requestLayout()
                                        var layoutParams1 = (ivStationStatue?.layoutParams as ConstraintLayout.LayoutParams)
                                        layoutParams1.marginStart = context.resources.getDimension(R.dimen.dp_8).toInt()
                                        ivStationStatue?.layoutParams = layoutParams1
                                        ivStationStatue?.requestLayout()



                                        // Over 500 ms the width and height move linearly from
                                        // dp_36 to the cached full size, and the icon margin moves
                                        // from dp_8 to dp_14. With the numbers above, percent 0.5
                                        // gives 100 + 0.5 × 200 = 200 px wide and 100 + 0.5 × 40 =
                                        // 120 px tall.
                                        ValueAnimator.ofFloat(0f, 1f).apply {
                                            duration = 500
                                            addUpdateListener { va ->

                                                if (context == null || context.resources == null) return@addUpdateListener
                                                val percent = va.animatedValue as Float

                                                val currentProgress =
                                                    context.resources.getDimension(R.dimen.dp_36) + percent * (clStatueHeight - context.resources.getDimension(
                                                        R.dimen.dp_36
                                                    ))
                                                val currentWidth =
                                                    context.resources.getDimension(R.dimen.dp_36) + percent * (clStatueWidth - context.resources.getDimension(
                                                        R.dimen.dp_36
                                                    ))
                                                // The same LayoutParams object is changed on every
                                                // frame; assigning it back and calling requestLayout
                                                // makes the new size take effect.
                                                layoutParams?.height = currentProgress.toInt()
                                                layoutParams?.width = currentWidth.toInt()
                                                clStationNote?.layoutParams = layoutParams
                                                clStationNote?.requestLayout()


                                                // The icon params are read again each frame before
                                                // marginStart is changed, so the margin follows the
                                                // same percent as the box.
                                                layoutParams1 = (ivStationStatue?.layoutParams as ConstraintLayout.LayoutParams)
                                                val currentMargin =
                                                    context.resources.getDimension(R.dimen.dp_8) + percent * (context.resources.getDimension(
                                                        R.dimen.dp_14
                                                    ) - context.resources.getDimension(R.dimen.dp_8))
                                                layoutParams1.marginStart = currentMargin.toInt()
                                                ivStationStatue?.layoutParams = layoutParams1
                                                ivStationStatue?.requestLayout()


                                            }
                                        }.start()
                                    }
                                }
                            }

                            "2" -> {

                                // Status "2" does not call recoverNote, so the box jumps straight
                                // to the collapsed square below. It is the only status after which
                                // the note tap toggles.
                                tvStationStatue?.text = getString(R.string.关怀_正常描述)
                                ivStationStatue?.setImageResource(R.drawable.icon_xqq_yunxing_green)
                                clStationNote?.setBackgroundResource(R.drawable.shape_green_corner_8_38dab8)
                                lifecycleScope.launch {
                                    delay(50)
                                    tvStationStatue!!.post {
                                        if (tvStationStatue == null || clStationNote == null || ivStationStatue == null) return@post


                                        var layoutParams: ViewGroup.LayoutParams? = clStationNote?.layoutParams
                                        tvStationStatue!!.visibility = View.VISIBLE
                                        // The measuring and grow animation match status "1", and
                                        // the cached size may come from an earlier status "1"
                                        // render.
                                        if (clStatueWidth == 0) {

                                            clStatueWidth = tvStationStatue!!.width + context.resources.getDimension(R.dimen.dp_36).toInt()
                                            clStatueHeight = tvStationStatue!!.height + context.resources.getDimension(R.dimen.dp_36).toInt()

                                        }

                                        layoutParams?.width = context.resources.getDimension(R.dimen.dp_36).toInt()
                                        layoutParams?.height = context.resources.getDimension(R.dimen.dp_36).toInt()
                                        clStationNote?.layoutParams = layoutParams
                                        clStationNote?.requestLayout()
                                        var layoutParams1 = (ivStationStatue?.layoutParams as ConstraintLayout.LayoutParams)
                                        layoutParams1.marginStart = context.resources.getDimension(R.dimen.dp_8).toInt()
                                        ivStationStatue?.layoutParams = layoutParams1
                                        ivStationStatue?.requestLayout()


                                        ValueAnimator.ofFloat(0f, 1f).apply {
                                            duration = 500
                                            addUpdateListener { va ->

                                                if (context == null || context.resources == null) return@addUpdateListener

                                                val percent = va.animatedValue as Float

                                                val currentProgress =
                                                    context.resources.getDimension(R.dimen.dp_36) + percent * (clStatueHeight - context.resources.getDimension(
                                                        R.dimen.dp_36
                                                    ))
                                                val currentWidth =
                                                    context.resources.getDimension(R.dimen.dp_36) + percent * (clStatueWidth - context.resources.getDimension(
                                                        R.dimen.dp_36
                                                    ))
                                                layoutParams?.height = currentProgress.toInt()
                                                layoutParams?.width = currentWidth.toInt()
                                                clStationNote?.layoutParams = layoutParams
                                                clStationNote?.requestLayout()


                                                layoutParams1 = (ivStationStatue?.layoutParams as ConstraintLayout.LayoutParams)
                                                val currentMargin =
                                                    context.resources.getDimension(R.dimen.dp_8) + percent * (context.resources.getDimension(
                                                        R.dimen.dp_14
                                                    ) - context.resources.getDimension(R.dimen.dp_8))
                                                layoutParams1.marginStart = currentMargin.toInt()
                                                ivStationStatue?.layoutParams = layoutParams1
                                                ivStationStatue?.requestLayout()

                                            }
                                        }.start()
                                        // This is set once the animation has started, not when it
                                        // ends, so a tap during those 500 ms can already start a
                                        // toggle animation.
                                        isFirstShortStatue = false
                                    }
                                }

                            }

                            "3" -> {
                                // Statuses "3" and "4" restore the full layout without animation,
                                // and the note tap does nothing for them.
                                recoverNote()
                                tvStationStatue?.text = getString(R.string.关怀_异常描述)
                                ivStationStatue?.setImageResource(R.drawable.icon_xqq_yichang_red)
                                clStationNote?.setBackgroundResource(R.drawable.shape_red_corner_8_f46262)
                            }

                            "4" -> {
                                recoverNote()
                                tvStationStatue?.text = getString(R.string.关怀_离线描述)
                                ivStationStatue?.setImageResource(R.drawable.icon_xqq_zaixian_gray)
                                clStationNote?.setBackgroundResource(R.drawable.shape_gray_corner_8_9296b0)
                            }
                        }


                        // Each value is shown as given, and the unit labels below append "(unit)"
                        // only when a unit exists.
                        tvIncomeValue?.text = stationBean?.getKeyData()?.getTodayRevenue()

                        if (stationBean?.getKeyData()?.getTodayRevenueUnit() == null) {
                            tvIncomeUnit?.text = getString(R.string.关怀_今日收益)
                        } else {
                            tvIncomeUnit?.text =
                                getString(R.string.关怀_今日收益) + "(" + stationBean?.getKeyData()
                                    ?.getTodayRevenueUnit() + ")"
                        }

                        tvPowerValue?.text = stationBean?.getKeyData()?.getDayElec()

                        // Example: a day unit of "kWh" gives the label followed by "(kWh)"; a null
                        // unit leaves the bare label.
                        if (stationBean?.getKeyData()?.getDayElecUnit() == null) {
                            tvPowerUnit?.text = getString(R.string.关怀_今日发电)
                        } else {
                            tvPowerUnit?.text =
                                getString(R.string.关怀_今日发电) + "(" + stationBean?.getKeyData()
                                    ?.getDayElecUnit() + ")"
                        }
                        tvTotalPowerValue?.text = stationBean?.getKeyData()?.getTotalElec()

                        if (stationBean?.getKeyData()?.getTotalElecUnit() == null) {
                            tvTotalPowerUnit?.text = getString(R.string.关怀_累计发电)
                        } else {
                            tvTotalPowerUnit?.text =
                                getString(R.string.关怀_累计发电) + "(" + stationBean?.getKeyData()
                                    ?.getTotalElecUnit() + ")"
                        }

                        tvTotalIncomeValue?.text = stationBean?.getKeyData()?.getTotalRevenue()

                        if (stationBean?.getKeyData()?.getTotalRevenueUnit() == null) {
                            tvTotalIncomeUnit?.text = getString(R.string.关怀_累计收益)
                        } else {
                            tvTotalIncomeUnit?.text =
                                getString(R.string.关怀_累计收益) + "(" + stationBean?.getKeyData()
                                    ?.getTotalRevenueUnit() + ")"
                        }

                        // These two tiles are filled for every station type, including the types
                        // for which initView hid them.
                        tvTodayUseValue?.text = stationBean?.getKeyData()?.getDayConsum()

                        if (stationBean?.getKeyData()?.getDayConsumUnit() == null) {
                            tvTodayUseUnit?.text = getString(R.string.关怀_今日用电)
                        } else {
                            tvTodayUseUnit?.text =
                                getString(R.string.关怀_今日用电) + "(" + stationBean?.getKeyData()
                                    ?.getDayConsumUnit() + ")"
                        }
                        tvSocValue?.text = stationBean?.getKeyData()?.getSoc()

                        // SOC always uses a fixed percent unit; no unit is read from the data.
                        tvSocUnit?.text = getString(R.string.关怀_SOC) + "(%)"

                    }
                }

                "action_quick_repair_success" -> {
                    // The dialog stays open after confirm and is closed only here, when the view
                    // model reports success.
                    ToastUtils.showShort(it.msg as String)
                    if (repiarDialog != null && repiarDialog != null) {

                        repiarDialog!!.dismiss()
                    }
                }
            }
        })

    }


    /**
     * 恢复状态提示的完整布局
     */
    fun recoverNote() {
        // Undoes any collapse: the note goes back to full width and wrapped height with the text
        // visible. It does not change statueShort or the cached size.
        clStationNote?.visibility = View.VISIBLE
        tvStationStatue?.visibility = View.VISIBLE
        var layoutParams = clStationNote?.layoutParams
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        clStationNote?.layoutParams = layoutParams
        clStationNote?.requestLayout()

        // The cast requires ivStationStatue to be present and placed inside a ConstraintLayout; a
        // null view or another params type throws.
        var layoutParams1 = (ivStationStatue?.layoutParams as ConstraintLayout.LayoutParams)
        layoutParams1.marginStart = context.resources.getDimension(R.dimen.dp_14).toInt()
        ivStationStatue?.layoutParams = layoutParams1
        ivStationStatue?.requestLayout()
    }
    /**
     * 控制文字显示或关闭动画
     */
    fun startShortNote(isOpen: Boolean) {
        // statueShort records the target state. isOpen true means collapse and runs the else
        // branch; false means expand.
        statueShort = isOpen
        var layoutParams = clStationNote?.layoutParams
        // Both params objects are captured once and changed on every frame of whichever animator
        // runs.
        var layoutParams1 = (ivStationStatue?.layoutParams as ConstraintLayout.LayoutParams)
        // Expand: the text is made visible first, then the box grows from dp_36 to the cached size
        // and the margin grows from dp_8 to dp_14.
        if (!isOpen) {//显示文字动画

            tvStationStatue?.visibility = View.VISIBLE

            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                addUpdateListener { va ->

                    if (context == null || context.resources == null) return@addUpdateListener
                    val percent = va.animatedValue as Float

                    val currentProgress =
                        context.resources.getDimension(R.dimen.dp_36) + percent * (clStatueHeight - context.resources.getDimension(
                            R.dimen.dp_36
                        ))
                    val currentWidth =
                        context.resources.getDimension(R.dimen.dp_36) + percent * (clStatueWidth - context.resources.getDimension(
                            R.dimen.dp_36
                        ))
                    layoutParams?.height = currentProgress.toInt()
                    layoutParams?.width = currentWidth.toInt()
                    clStationNote?.layoutParams = layoutParams
                    clStationNote?.requestLayout()


                    val currentMargin =
                        context.resources.getDimension(R.dimen.dp_8) + percent * (context.resources.getDimension(
                            R.dimen.dp_14
                        ) - context.resources.getDimension(R.dimen.dp_8))
                    layoutParams1.marginStart = currentMargin.toInt()
                    ivStationStatue?.layoutParams = layoutParams1
                    ivStationStatue?.requestLayout()


                }
            }.start()



        } else {//关闭动画

            // Collapse: the text hides at once, and (1 - percent) runs the same formulas
            // backwards. Example: with a cached width of 300 px and dp_36 as 100 px, percent 0.25
            // gives 100 + 0.75 × 200 = 250 px.
            tvStationStatue?.visibility = View.GONE

            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                addUpdateListener { va ->

                    if (context == null || context.resources == null) return@addUpdateListener
                    val percent = va.animatedValue as Float
                    val currentProgress =
                        context.resources.getDimension(R.dimen.dp_36) + (1 - percent) * (clStatueHeight - context.resources.getDimension(
                            R.dimen.dp_36
                        ))
                    val currentWidth =
                        context.resources.getDimension(R.dimen.dp_36) + (1 - percent) * (clStatueWidth - context.resources.getDimension(
                            R.dimen.dp_36
                        ))
                    layoutParams?.height = currentProgress.toInt()
                    layoutParams?.width = currentWidth.toInt()
                    clStationNote?.layoutParams = layoutParams
                    clStationNote?.requestLayout()


                    val currentMargin =
                        context.resources.getDimension(R.dimen.dp_8) + (1 - percent) * (context.resources.getDimension(
                            R.dimen.dp_14
                        ) - context.resources.getDimension(R.dimen.dp_8))
                    layoutParams1.marginStart = currentMargin.toInt()
                    ivStationStatue?.layoutParams = layoutParams1
                    ivStationStatue?.requestLayout()


                }
            }.start()
        }
    }


    /**
     * Builds the dialog once and shows it. Later calls skip the build and only show the cached
     * dialog.
     */
    private fun showRepairDialog() {
        // The confirm and item listeners made on the first call capture this variable. They live
        // as long as the cached dialog, so that first call's variable keeps the choice across
        // later showings.
        var useContent = false
        if (repiarDialog == null) {
            repiarDialog = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
                .setContentView(R.layout.quick_repair_dialog)
                .setWidth(
                    (ScreenUtils.getAppScreenWidth()
                            - context.resources.getDimension(R.dimen.dp_48)).toInt()
                )
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setOnClickListener(R.id.tv_ui_cancel, BaseDialog.OnClickListener<AppCompatTextView> { dialog, _ ->
                    dialog?.dismiss()
                })
                .setOnClickListener(R.id.tv_ui_confirm, BaseDialog.OnClickListener<AppCompatTextView> { dialog, _ ->

                    if (useContent) {
                        var et_repair_content: ClearEditText? =
                            repiarDialog?.findViewById(R.id.et_repair_content)
                        // Empty text keeps the dialog open with a toast and sends nothing.
                        if (et_repair_content?.text.toString().length == 0) {
                            ToastUtils.showShort(getString(R.string.关怀问题_请输入问题描述))
                            return@OnClickListener
                        }

                        // Sends the typed text as the problem; the dialog is not dismissed here.
                        mCurrentVM?.quickRepiar(
                            lifecycleOwner,
                            mContext,
                            stationId,
                            et_repair_content?.text.toString()
                        )
                    } else {
                        // Otherwise sends mProblem: the last picked item that is not the last
                        // entry, or the first entry by default.
                        mCurrentVM?.quickRepiar(lifecycleOwner, mContext, stationId, mProblem)
                    }

                })

            // These views are looked up through the builder after setContentView, so they come
            // from the dialog's content.
            val rv_repair_type: RecyclerView? = repiarDialog?.findViewById(R.id.rv_repair_type)
            var tv_repair_model = repiarDialog?.findViewById<AppCompatTextView>(R.id.tv_repair_model)
            var et_repair_content: ClearEditText? =
                repiarDialog?.findViewById(R.id.et_repair_content)
            // Seven problem entries. Picking the last one switches to free text input.
            var data = ArrayList<String>()
            data.add(getString(R.string.关怀问题_电站异常))
            data.add(getString(R.string.关怀问题_电站离线))
            data.add(getString(R.string.关怀问题_发电量异常))
            data.add(getString(R.string.关怀问题_收益数据异常))
            data.add(getString(R.string.关怀问题_其他数据异常))
            data.add(getString(R.string.关怀问题_设备异常))
            data.add(getString(R.string.关怀问题_其他))

            // Shows the first entry as the preselected problem, which matches the default mProblem
            // from initView.
            tv_repair_model?.text = data[0]

            rv_repair_type?.layoutManager = LinearLayoutManager(mContext)
            val adapter = RepaireSelectAdapter()
            adapter.setNewInstance(data)
            rv_repair_type?.adapter = adapter
            // Example: picking index 6, the last of seven, shows the text box and sets useContent.
            // Picking index 2 hides the box and makes that entry mProblem. Either way the list
            // closes.
            adapter.setOnItemClickListener { _, _, position ->
                tv_repair_model?.text = data[position]
                if (position == data.size - 1) {

                    et_repair_content?.visibility = View.VISIBLE
                    useContent = true
                } else {
                    useContent = false
                    et_repair_content?.visibility = View.GONE
                    mProblem = data[position]
                }

                rv_repair_type?.visibility = View.GONE
            }

            // Tapping the selected label toggles the problem list open or closed.
            ClickUtils.applySingleDebouncing(tv_repair_model) {
                if (rv_repair_type != null && rv_repair_type.visibility == View.VISIBLE) {
                    rv_repair_type.visibility = View.GONE
                } else {
                    rv_repair_type?.visibility = View.VISIBLE
                }
            }
        }

        // Runs on every call, whether the dialog was just built or reused.
        repiarDialog?.show()
    }
}
