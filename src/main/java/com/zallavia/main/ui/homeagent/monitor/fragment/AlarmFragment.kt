/*
 * Shows a paged list of alarms with pull-to-refresh and load-more, above a header that holds a pie
 * chart and the counts and percentages for levels "1", "2" and "3". initView wires the views, the
 * list adapter, the refresh listeners and the filter dialog. initData registers observers on the
 * view model's action, alarmInfos and levelInfos streams, then asks for the statistics and the
 * first page. The filter values in level, stationId and deviceId are passed to every statistics
 * and list request, so a new selection changes both the header and the list. The refresh layout
 * stays disabled until the first list result or failure turns it back on.
 */
package com.zallavia.main.ui.homeagent.monitor.fragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.daimajia.androidanimations.library.YoYo
import com.github.mikephil.charting.charts.PieChart
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm.OnPieSelectListener
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.homeagent.monitor.adapter.AlarmAdapterNew
import com.zallavia.main.ui.homeagent.monitor.bean.AlarmBean
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.homeagent.monitor.dialog.AlarmFilterDialog
import com.zallavia.main.ui.homeagent.monitor.module.AlarmVm
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AlarmFragment : AppVmFragment<AlarmVm>() {

    /**
     * Each view is found in mView on first access and then cached by lazy, so it must not be read
     * before mView exists, or a null stays cached.
     */
    val vEmpty: View? by lazy { mView?.findViewById(R.id.v_empty) }
    val srlAlarm: SmartRefreshLayout? by lazy { mView?.findViewById(R.id.srlAlarm) }
    val rvAlarmList: RecyclerView? by lazy { mView?.findViewById(R.id.rvAlarmList) }
    private val clHeader: View? by lazy { mView?.findViewById(R.id.clFilter) }
    private val tvAlarmTotalCount: TextView? by lazy { mView?.findViewById(R.id.tvAlarmTotalCount) }
    private val piechartAlarm: PieChart? by lazy { mView?.findViewById(R.id.piechartAlarm) }
    private val tvAlarmPiechartCount: TextView? by lazy { mView?.findViewById(R.id.tvAlarmPiechartCount) }
    private val tvAlarmImportant: TextView? by lazy { mView?.findViewById(R.id.tvAlarmImportant) }
    private val tvAlarmImportantProgress: TextView? by lazy { mView?.findViewById(R.id.tvAlarmImportantProgress) }
    private val tvAlarmSecondary: TextView? by lazy { mView?.findViewById(R.id.tvAlarmSecondary) }
    private val tvAlarmSecondaryProgress: TextView? by lazy { mView?.findViewById(R.id.tvAlarmSecondaryProgress) }
    private val tvAlarmPrompt: TextView? by lazy { mView?.findViewById(R.id.tvAlarmPrompt) }
    private val tvAlarmPromptProgress: TextView? by lazy { mView?.findViewById(R.id.tvAlarmPromptProgress) }
    private val tbTitle: MyTitleBar? by lazy { mView?.findViewById(R.id.tb_alarm_bar) }
    private val clContent: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_content) }
    val ivFilter: ImageView? by lazy { mView?.findViewById(R.id.ivFilter) }
    /**
     * Tapping the level icon of a row opens CreateOrderActivity with type 0, an AlarmDetail copied
     * from the row (event name, code, create time) and a DeviceInfo holding only the row's sn; the
     * result callback ignores what comes back.
     */
    val adapter: AlarmAdapterNew by lazy {
        AlarmAdapterNew().apply {
            addChildClickViewIds(R.id.ivLevel, R.id.llItem)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.ivLevel -> {
                        val item = adapter.getItem(position)
                        val alarmDetail = AlarmDetail().apply {
                            this.eventName = item.eventName
                            this.eventCode = item.eventCode
                            this.createTime = item.createTime
                        }
                        val deviceInfo = DeviceInfo().apply { this.sn = item.sn }
                        startActivityForResult(
                            Intent(
                                mContext,
                                CreateOrderActivity::class.java
                            ).apply {
                                putExtra("type", 0)
                                putExtra("alarm", alarmDetail)
                                putExtra("device", deviceInfo)
                            }, BaseActivity.OnActivityCallback { _, _ -> }
                        )
                    }

                    R.id.llItem -> {

                    }
                }
            }
        }
    }

    /**
     * Assigned in initView; the filter icon's click handler reads it, so the dialog must be built
     * before that icon can be tapped.
     */
    lateinit var filterDialog: AlarmFilterDialog.Builder
    /**
     * The three filter values start as null (no filter) and are only replaced from the dialog's
     * onSelected.
     */
    var level: String? = null
    var stationId: String? = null
    var deviceId: String? = null
    /**
     * Becomes true the first time refreshEmptyView swaps the skeleton placeholder for the real
     * empty layout, so that swap happens only once.
     */
    var hasEmptyView = false
    var fromPush = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_monitor_alarm
    }

    override fun initView() {
        // A missing argument (fragment not created through newInstance) counts as not opened from
        // a push.
        fromPush = arguments?.getBoolean("fromPush") ?: false
        if (fromPush) {
            clContent?.background = context?.resources?.getDrawable(R.drawable.bg_qian)
            tbTitle?.visibility = View.VISIBLE
        } else {
            tbTitle?.visibility = View.GONE
        }

        // Debounced so that rapid taps do not open the filter dialog several times.
        ClickUtil.applySingleDebouncing(ivFilter) {
            this.filterDialog.show()
        }
        rvAlarmList?.adapter = adapter
        // The skeleton layout stands in as the empty view until the first page arrives and
        // refreshEmptyView replaces it.
        adapter.setEmptyView(R.layout.item_agent_alarm_list_skeleton)
        // Pull-to-refresh reloads both the statistics and page one; load-more is turned back on
        // because an earlier empty page may have switched it off.
        srlAlarm?.setOnRefreshListener {
            srlAlarm?.setEnableLoadMore(true)
            mCurrentVM.alarmStatistics(this, mContext, level, stationId, deviceId)
            refreshData()
        }
        // Load-more asks for the next page (isFresh false); the page counter lives in the view
        // model, and the list observer checks it to decide whether to replace or append.
        srlAlarm?.setOnLoadMoreListener {
            refreshData(false)
        }
        // The dialog shares this fragment's view model; onSelected stores the chosen level,
        // station and device, then reloads the header statistics and the list from page one.
        filterDialog = AlarmFilterDialog.Builder(requireContext(), lifecycleOwner)
            .setVm(mCurrentVM)
            .setListener(object : AlarmFilterDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    selectedLevel: String,
                    selectedStationId: String,
                    selectedDeviceId: String
                ) {
                    srlAlarm?.setEnableLoadMore(true)
                    level = selectedLevel
                    stationId = selectedStationId
                    deviceId = selectedDeviceId

                    mCurrentVM.alarmStatistics(lifecycleOwner, mContext, level, stationId, deviceId)
                    refreshData()
                }
            })

        piechartAlarm?.apply {
            // An empty no-data text keeps the chart blank instead of showing a message before the
            // first statistics arrive.
            setNoDataText("")
        }
        ChartHelper.setPieChart(mContext, piechartAlarm)
    }

    /**
     * The title bar's back button finishes the host activity; the bar is only visible when the
     * fragment was opened from a push.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        activity?.finish()
    }

    /**
     * With isFresh true this re-enables load-more and asks for the first page; with false it asks
     * the view model for the following page.
     */
    private fun refreshData(isFresh: Boolean = true) {
        if (isFresh) {
            srlAlarm?.setEnableLoadMore(true)
        }
        mCurrentVM.getAlarm(this, mContext, level, stationId, deviceId, isFresh)
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // On the failure action, the refresh and load-more spinners are stopped and the layout is
        // re-enabled so the user can retry, then the empty view is updated.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "ACTION_GET_LIST_STATION_FAIL" -> {
                    srlAlarm?.apply {
                        isEnabled = true
                        finishRefresh()
                        finishLoadMore()
                    }
                    refreshEmptyView()
                }

                "showToast" -> {
                    toast(action.msg as? String?)
                }
            }
        })
        // Every list result ends both spinners; an empty result switches off load-more, which
        // marks the end of the data.
        mCurrentVM.alarmInfos.observe(this, DataObserver {
            srlAlarm?.apply {
                isEnabled = true
                finishRefresh()
                finishLoadMore()
                if (it?.isEmpty() == true) {
                    srlAlarm?.setEnableLoadMore(false)
                }
            }
            // On page 1 the adapter's data is replaced and the empty view is updated. On later
            // pages items are appended. For example, a first page with zero items leaves the
            // adapter empty, shows vEmpty and disables load-more.
            if (mCurrentVM.page == 1) {
                (it as? MutableList<AlarmBean>)?.let { alarmBeans -> adapter.setNewInstance(alarmBeans) }
                refreshEmptyView()
            } else {
                it?.let { alarmBeans -> adapter.addData(alarmBeans as MutableList<AlarmBean>) }
            }
        })
        mCurrentVM.levelInfos.observe(this, DataObserver {
            // A null statistics result is ignored, so the header keeps its previous values.
            if (it == null) return@DataObserver
            // The header fades in over 500 ms only the first time data arrives, while it is still
            // GONE.
            if (clHeader?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(clHeader)
                clHeader?.visibility = View.VISIBLE
            }
            val rings = ArrayList<PerData>()
            // Null counts add 0; for counts 3, null and 5 the total is 8.
            val totalCount = it.sumOf { level -> level.count ?: 0 }
            val totalCountStr = "$totalCount${getString(R.string.条)}"
            SpannableStringBuilder(totalCountStr).setSpan(
                RelativeSizeSpan(0.5f),
                totalCount.toString().length,
                totalCountStr.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The centre of the chart shows the bare total without the unit.
            tvAlarmPiechartCount?.text = totalCount.toString()

            // The first pass collects the counts for levels "1", "2" and "3". Other codes are
            // ignored, a repeated code keeps the last count, and a missing level stays 0.
            var first = 0
            var secondary = 0
            var third = 0
            it.forEach { levelData ->
                when (levelData.levelCode) {
                    "1" -> {
                        first = levelData.count ?: 0
                    }

                    "2" -> {
                        secondary = levelData.count ?: 0
                    }

                    "3" -> {
                        third = levelData.count ?: 0
                    }
                }
            }
            // Percentages are computed from the three counts in the fixed order of levels 1, 2, 3,
            // so indexes 0, 1 and 2 below match those levels.
            val percentages = NumberUtil.getPercentValue(intArrayOf(first, secondary, third))
            // The second pass fills each level's count and percentage labels. It adds a red,
            // yellow or blue ring only for a level whose count is above 0, so zero-count levels
            // get no slice. Ring order follows the order of the incoming list. A level missing
            // from the list keeps its previous label text.
            it.forEach { levelData ->
                when (levelData.levelCode) {
                    "1" -> {
                        val progress =
                            NumberUtil.parseDoubleScale(percentages[0].toString(), 1, false)
                        tvAlarmImportant?.text = levelData.count.toString()
                        tvAlarmImportantProgress?.text = "$progress%"
                        if (levelData.count ?: 0 > 0) {
                            rings.add(
                                PerData(
                                    levelData.count!!.toFloat(),
                                    "${levelData.count}",
                                    ContextCompat.getColor(
                                        ActivityUtils.getTopActivity(),
                                        R.color.kh_sub_color_red_f46262
                                    ),
                                    PointUIType.getYX_ALARM_INSIDE()
                                )
                            )
                        }
                    }

                    "2" -> {
                        val progress =
                            NumberUtil.parseDoubleScale(percentages[1].toString(), 1, false)
                        tvAlarmSecondary?.text = levelData.count.toString()
                        tvAlarmSecondaryProgress?.text = "$progress%"
                        if (levelData.count ?: 0 > 0) {
                            rings.add(
                                PerData(
                                    levelData.count!!.toFloat(),
                                    "${levelData.count}",
                                    ContextCompat.getColor(
                                        ActivityUtils.getTopActivity(),
                                        R.color.kh_sub_color_yellow_f4d264
                                    ),
                                    PointUIType.getYX_ALARM_INSIDE()
                                )
                            )
                        }
                    }

                    "3" -> {
                        val progress =
                            NumberUtil.parseDoubleScale(percentages[2].toString(), 1, false)
                        tvAlarmPrompt?.text = levelData.count.toString()
                        tvAlarmPromptProgress?.text = "$progress%"
                        if (levelData.count ?: 0 > 0) {
                            rings.add(
                                PerData(
                                    levelData.count!!.toFloat(),
                                    "${levelData.count}",
                                    ContextCompat.getColor(
                                        ActivityUtils.getTopActivity(),
                                        R.color.kh_primary_color_blue_40a4d6
                                    ),
                                    PointUIType.getYX_ALARM_INSIDE()
                                )
                            )
                        }
                    }
                }
            }

            // Old chart values are cleared first so that a reload does not add to the previous
            // slices.
            if (piechartAlarm?.data != null) {
                piechartAlarm?.clearValues()
            }
            mCurrentVM.setPieChart(mContext, piechartAlarm, rings, false, object : OnPieSelectListener {

            })

            // The minimum widths are reset to 0 so each label can shrink to its new text before
            // being measured. Without this, the previous maximum would keep all three labels wide.
            tvAlarmImportant?.minWidth = 0
            tvAlarmSecondary?.minWidth = 0
            tvAlarmPrompt?.minWidth = 0
            // Align the three count labels to the widest one once they are laid out
            tvAlarmImportant?.postDelayed({
                // After a 30 ms delay, by which point the labels should be laid out, the widest of
                // the three widths becomes every label's minimum. If all three still measure 0,
                // nothing changes.
                val max = intArrayOf(
                    tvAlarmImportant?.width ?: 0,
                    tvAlarmSecondary?.width ?: 0,
                    tvAlarmPrompt?.width ?: 0
                ).maxOrNull() ?: 0
                if (max > 0) {
                    tvAlarmImportant?.minWidth = max
                    tvAlarmSecondary?.minWidth = max
                    tvAlarmPrompt?.minWidth = max
                }
            }, 30)
        })
        // The first statistics and list requests go out right after the observers are registered,
        // and pulling is blocked until the list observer or the failure action enables the layout
        // again.
        mCurrentVM.alarmStatistics(this, mContext, level, stationId, deviceId)

        refreshData()
        srlAlarm?.isEnabled = false
    }


    /**
     * The first call without fromHead swaps the skeleton for view_empty; every call here uses the
     * default of false. vEmpty is then shown whenever the adapter holds no items.
     */
    private fun refreshEmptyView(fromHead: Boolean = false) {
        if (!hasEmptyView && !fromHead) {
            hasEmptyView = true
            adapter.setEmptyView(R.layout.view_empty)
        }
        vEmpty?.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Stores fromPush in the arguments, where initView reads it to choose the background and
         * show the title bar.
         */
        fun newInstance(fromPush : Boolean = false): AlarmFragment {
            val args = Bundle()
            args.putBoolean("fromPush", fromPush)
            val fragment = AlarmFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
