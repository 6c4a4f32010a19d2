/*
 * Shows a station's past alarms. The page has a header with the station name, date range, a pie
 * chart and per-level counts and percentages, with a paged list below it. initView wires the list,
 * the pull-to-refresh listener and the filter dialog. initData sets a default seven-day range,
 * asks the view model for the station list and starts observing its action stream. The observer
 * drives the rest by reacting to action strings: station success picks a station and requests
 * history, the chart action fills the header, and the alarm actions replace or append rows. Filter
 * state lives in view-model fields that are set just before each getHistoryAlarm call.
 */
package com.zallavia.main.ui.home.alarm

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.charts.PieChart
import com.hjq.bar.TitleBar
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.AlarmFilterDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.text.SimpleDateFormat
import java.util.Calendar

class AlarmHistoryActivity : AppVmActivity<AlarmVm>() {

    /**
     * Starts false; refreshEmptyView flips it on its first call so the skeleton empty view is
     * replaced by view_empty only once.
     */
    var hasEmptyView: Boolean = false
    val tbHistory: TitleBar by lazy { findViewById(R.id.tb_alarm) }
    /**
     * Declared nullable, and refreshEmptyView reaches it only through ?., so a missing v_empty id
     * is simply ignored.
     */
    val vEmpty: View? by lazy { findViewById(R.id.v_empty) }
    val rlAlarmRefresh: SmartRefreshLayout by lazy { findViewById(R.id.rl_alarm_refresh) }

    val rvAlarmList: RecyclerView by lazy { findViewById(R.id.rv_alarm_list) }
    val alarmAdapter by lazy { AlarmAdapter() }
    val ivFilter: AppCompatImageView by lazy { findViewById(R.id.iv_alarm_filter) }

    /**
     * These lateinit header views are assigned only in initHeaderView, so any code that reads them
     * must run after the header has been built.
     */
    lateinit var tvHeaderStation: AppCompatTextView //电站
    lateinit var tvHeaderDate: AppCompatTextView //时间
    lateinit var pieChart: PieChart //饼图
    lateinit var tvTotal: AppCompatTextView // total
    lateinit var ivQuest: AppCompatImageView

    lateinit var filterDialog: AlarmFilterDialog.Builder

    /**
     * Count and percentage labels for the three alarm levels, taken from the header; they stay
     * null until initHeaderView runs.
     */
    var tvAlarmImportant: TextView? = null
    var tvAlarmImportantProgress: TextView? = null
    var tvAlarmSecondary: TextView? = null
    var tvAlarmSecondaryProgress: TextView? = null
    var tvAlarmPrompt: TextView? = null
    var tvAlarmPromptProgress: TextView? = null
    /**
     * Day-only pattern used by initData to format the default start and end dates.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Read from the intent in initView; element 0 is parsed to a Long station id and element 1 is
     * shown as the name, but only when the station list comes back non-empty.
     */
    var fromStationDetail: Array<String>? = null //0 stationId 1 stationName
    /**
     * Starts true, so the filter button refuses to open until a non-empty station list arrives;
     * that also guarantees the header exists before the dialog can write to tvHeaderStation.
     */
    var noStation = true //账号无电站

    override fun getLayoutId(): Int {
        return R.layout.fragment_alarm
    }

    /**
     * Sets up the title bar, the list and adapter, the refresh listeners, and a filter dialog that
     * writes its choices into the view model and restarts the history query.
     */
    override fun initView() {
        tbHistory.setLeftIcon(R.drawable.icon_tyq_fanhui)
        fromStationDetail = intent.getStringArrayExtra("fromStationDetail")
        tbHistory.setTitle(getString(R.string.历史告警_历史告警))
        findViewById<AppCompatImageView?>(R.id.iv_alarm_history)?.visibility = View.GONE
        rvAlarmList.layoutManager = LinearLayoutManager(this)
        rvAlarmList.adapter = alarmAdapter
        alarmAdapter.apply {
            // The skeleton layout acts as the placeholder during the first load;
            // headerWithEmptyEnable keeps the header visible even when there are no rows.
            setEmptyView(R.layout.item_alarm_skeleton)
            headerWithEmptyEnable = true
            showOrderIcon(false)
        }
        initListener()

        //Filter Dialog 初始化
        filterDialog = AlarmFilterDialog.Builder(mContext, lifecycleOwner)
            .setDateViewShow(true)
            .setHeight((ScreenUtils.getScreenHeight() * 0.9f).toInt())
            .setVm(mCurrentVM)
            .setListener(object : AlarmFilterDialog.OnListener {
                override fun onToScan() {
                    toScan()
                }

                override fun onSelected(
                    dialog: BaseDialog?,
                    stationId: Long,
                    deviceId: Long,
                    sn: String,
                    stationName: String?,
                    startDate: String?,
                    endDate: String?,
                    isReset: Boolean?,
                ) {
                    // A reset clears the level filter to "-1", the same value used when a pie
                    // slice is deselected, and drops currentLight.
                    if (isReset == true) {
                        mCurrentVM.filterEventLevel = "-1"
                        mCurrentVM.currentLight = null
                    }
                    mCurrentVM.filterStationId = stationId
                    mCurrentVM.filterSn = sn
                    mCurrentVM.filterDeviceId = deviceId
                    tvHeaderStation.text = stationName

                    // Demo-account users see no date text, matching ACTION_GET_ALARM_SUCCESS.
                    if (LocalUserManager.isSimpleUser()) { //示例电站不显示时间
                        tvHeaderDate.text = ""
                    } else {
                        tvHeaderDate.text = "$startDate ~ $endDate"
                    }
                    mCurrentVM.filterStartDate = "$startDate"
                    mCurrentVM.filterEndDate = "$endDate"
                    // Load-more is re-enabled because an earlier empty page may have switched it
                    // off.
                    rlAlarmRefresh.setEnableLoadMore(true)
                    // Passing true here is what every fresh query in this screen passes; only
                    // onLoadMore passes false, to fetch the next page.
                    mCurrentVM.getHistoryAlarm(lifecycleOwner, mContext, true)
                }

            })
    }

    /**
     * Dispatches on the action string sent by AlarmVm; each branch that ends a request stops the
     * refresh and load-more spinners so the layout does not stay busy.
     */
    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { mAction ->
            when (mAction.action) {
                "showToast" -> {
                    ToastUtils.showShort(mAction.msg as? String)
                }
                "ACTION_STOP_REFRESH" -> {
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                }
                "ACTION_GET_STATION_LIST_SUCCESS" -> {
                    // The header has to exist before tvHeaderStation is written below.
                    initHeaderView()
                    mStationList = mAction.msg as ArrayList<PlantBean>
                    if (mStationList.size > 0) {
                        noStation = false
                        // A station passed in through the intent takes priority over the first
                        // station in the list.
                        if (fromStationDetail != null) {
                            tvHeaderStation.text = fromStationDetail!![1]
                            mCurrentVM.filterStationId = fromStationDetail!![0].toLong()
                            rlAlarmRefresh.setEnableLoadMore(true)
                            mCurrentVM.getHistoryAlarm(
                                this@AlarmHistoryActivity,
                                mContext,
                                true
                            )
                        } else {
                            tvHeaderStation.text = mStationList[0].stationName
                            mCurrentVM.filterStationId = mStationList[0].stationId
                            rlAlarmRefresh.setEnableLoadMore(true)
                            mCurrentVM.getHistoryAlarm(
                                this@AlarmHistoryActivity,
                                mContext,
                                true
                            )
                            fromStationDetail = null
                        }
                    } else { //无电站
                        // With no stations, both refresh and load-more are disabled, and noStation
                        // keeps the filter dialog blocked.
                        noStation = true
                        rlAlarmRefresh.setEnableRefresh(false)
                        rlAlarmRefresh.setEnableLoadMore(false)
                    }
                }
                "ACTION_GET_STATION_LIST_FAIL" -> {
                    // Re-enables the layout that initData disabled before the first response.
                    rlAlarmRefresh.isEnabled = true
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                    refreshEmptyView()
                }
                "ACTION_SET_ALARM_CHART" -> {
                    // Builds the header first, since the pie chart and labels below live in it.
                    initHeaderView()
                    val map: HashMap<String, Any> = mAction.msg as HashMap<String, Any>
                    val mPieChartDatas: ArrayList<PerData> = map["perList"] as ArrayList<PerData>
                    val mAlarmLevelDatas: ArrayList<AlarmLevelBean> =
                        map["levelList"] as ArrayList<AlarmLevelBean>
                    val mTotal: Int = map["total"] as Int
                    // Tapping a slice filters the list by that level's code; deselecting restores
                    // "-1". Both restart the query with load-more re-enabled.
                    mCurrentVM.setPieChart(
                        mContext,
                        pieChart,
                        mPieChartDatas,
                        object : AlarmVm.OnPieSelectListener {
                            override fun onPieSelect(level: AlarmLevelBean) {
                                mCurrentVM.filterEventLevel = "${level.eventLevelCode}"
                                rlAlarmRefresh.setEnableLoadMore(true)
                                mCurrentVM.getHistoryAlarm(
                                    lifecycleOwner,
                                    mContext,
                                    true,
                                    true
                                )
                            }

                            override fun onPieSelectNoSelect() {
                                mCurrentVM.filterEventLevel = "-1"
                                rlAlarmRefresh.setEnableLoadMore(true)
                                mCurrentVM.getHistoryAlarm(
                                    lifecycleOwner,
                                    mContext,
                                    true,
                                    true
                                )
                            }
                        })
                    var total = 0
                    for (i in mAlarmLevelDatas.indices) {
                        total += mAlarmLevelDatas[i].count.toInt()
                    }
                    // The header shows the total sent in the map, not a sum of the level counts.
                    tvTotal.text = "${mTotal}"

                    // Level codes 1, 2 and 3 map to important, secondary and prompt; a level
                    // missing from the list stays at 0.
                    var important = 0
                    var secondary = 0
                    var prompt = 0
                    for (i in mAlarmLevelDatas.indices) {
                        when (mAlarmLevelDatas[i].eventLevelCode) {
                            1 -> {
                                important = mAlarmLevelDatas[i].count.toInt()
                            }
                            2 -> {
                                secondary = mAlarmLevelDatas[i].count.toInt()
                            }
                            3 -> {
                                prompt = mAlarmLevelDatas[i].count.toInt()
                            }
                        }
                    }
                    // The percentages come back in the same order as the input array, so indices
                    // 0, 1 and 2 match codes 1, 2 and 3 below.
                    val percentValue = NumberUtil.getPercentValue(intArrayOf(important, secondary, prompt))
                    // Only levels present in the list get their labels updated; labels for absent
                    // levels keep their previous text.
                    for (alarm in mAlarmLevelDatas) {
                        when (alarm.eventLevelCode) {
                            1 -> {
                                val num = NumberUtil.parseDoubleScale("${percentValue[0]}", 1, false)
                                tvAlarmImportant?.text = "${alarm.count}"
                                tvAlarmImportantProgress?.text = "$num%"
                            }
                            2 -> {
                                val num = NumberUtil.parseDoubleScale("${percentValue[1]}", 1, false)
                                tvAlarmSecondary?.text = "${alarm.count}"
                                tvAlarmSecondaryProgress?.text = "$num%"
                            }
                            3 -> {
                                val num = NumberUtil.parseDoubleScale("${percentValue[2]}", 1, false)
                                tvAlarmPrompt?.text = "${alarm.count}"
                                tvAlarmPromptProgress?.text = "$num%"
                            }
                        }
                    }
                    // minWidth is reset to 0 first so each label can shrink to fit its new text
                    // before being measured.
                    tvAlarmImportant?.minWidth = 0
                    tvAlarmSecondary?.minWidth = 0
                    tvAlarmPrompt?.minWidth = 0
                    // After a 30 ms delay, once layout has run, the widest of the three labels
                    // sets minWidth for all of them so the columns line up. For example, widths
                    // 40, 52 and 36 all become 52; if every width is still 0, nothing changes.
                    tvAlarmImportant?.postDelayed({
                        val maxWidth = intArrayOf(
                            tvAlarmImportant?.width ?: 0,
                            tvAlarmSecondary?.width ?: 0,
                            tvAlarmPrompt?.width ?: 0
                        ).maxOrNull() ?: 0
                        if (maxWidth > 0) {
                            tvAlarmImportant?.minWidth = maxWidth
                            tvAlarmSecondary?.minWidth = maxWidth
                            tvAlarmPrompt?.minWidth = maxWidth
                        }
                    }, 30L)
                }
                "ACTION_GET_ALARM_SUCCESS" -> {
                    // A first page or refreshed page replaces all rows; an empty page turns off
                    // load-more.
                    initHeaderView()
                    val mAlarmDatas: ArrayList<AlarmBean> =
                        mAction.msg as ArrayList<AlarmBean>
                    if (mAlarmDatas.isEmpty()) {
                        rlAlarmRefresh.setEnableLoadMore(false)
                    }
                    rlAlarmRefresh.isEnabled = true
                    rlAlarmRefresh.finishRefresh()
                    alarmAdapter.setList(mAlarmDatas)
                    // For demo-account users this branch returns before refreshEmptyView, so the
                    // empty-view swap does not happen on this path.
                    if (LocalUserManager.isSimpleUser()) {
                        tvHeaderDate.text = ""
                        return@DataObserver
                    }
                    tvHeaderDate.text =
                        "${mCurrentVM.filterStartDate} ~ ${mCurrentVM.filterEndDate}"
                    refreshEmptyView()
                }
                "ACTION_GET_ALARM_SUCCESS_ADD" -> { //分页
                    // Appends a further page; an empty page marks the end by disabling load-more.
                    val mAlarmDatas: ArrayList<AlarmBean> =
                        mAction.msg as ArrayList<AlarmBean>
                    if (mAlarmDatas.isEmpty()) {
                        rlAlarmRefresh.setEnableLoadMore(false)
                    }
                    rlAlarmRefresh.isEnabled = true
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                    alarmAdapter.addData(mAlarmDatas)
                    refreshEmptyView()
                }
                "ACTION_GET_ALARM_FAIL" -> {
                    rlAlarmRefresh.isEnabled = true
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                    refreshEmptyView()
                }
            }
        })
    }

    /**
     * The first call swaps in the view_empty layout; every call then shows vEmpty only when the
     * adapter holds no rows.
     */
    private fun refreshEmptyView() {
        if (!hasEmptyView) {
            hasEmptyView = true
            alarmAdapter.setEmptyView(R.layout.view_empty)
        }
        vEmpty?.visibility = if (alarmAdapter.data.isEmpty()) View.VISIBLE else View.GONE
    }


    /**
     * Registers the pull-down and load-more handlers, item clicks and the debounced filter button.
     */
    private fun initListener() {
        rlAlarmRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) { //下拉刷新
                rlAlarmRefresh.setEnableLoadMore(true)
                // If no stations have loaded yet, a pull-down retries the station list instead of
                // the history query.
                if (mStationList.isEmpty()) {
                    mCurrentVM.getStationList(this@AlarmHistoryActivity, mContext)
                } else {
                    mCurrentVM.getHistoryAlarm(lifecycleOwner, mContext, true)
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) { //上提加载刷新
                // Load-more only requests a page when rows already exist; otherwise it finishes at
                // once so the spinner stops.
                if (alarmAdapter.data.size > 0) {
                    mCurrentVM.getHistoryAlarm(lifecycleOwner, mContext, false, true)
                } else {
                    rlAlarmRefresh.finishLoadMore()
                }
            }
        })

        // Opens the detail screen with the row serialized to JSON, its eventId as a string and the
        // isHistory flag set.
        alarmAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, AlarmDetailActivity::class.java).putExtra("isHistory", true)
                .putExtra("alarmData", GsonUtils.toJson(alarmAdapter.data[position]))
                .putExtra("alarmId", "${alarmAdapter.data[position].eventId}"))
        }

        // Demo-account users and accounts without stations get a toast; otherwise the dialog opens
        // preset to the current date range.
        ClickUtil.applySingleDebouncing(ivFilter) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            if (noStation) {
                ToastUtils.showShort(getString(R.string.历史告警_无电站))
            } else {
                filterDialog.setStartDateAndEndDate(
                    mCurrentVM.filterStartDate, mCurrentVM.filterEndDate
                ).show()
            }
        }
    }

    /**
     * Subtracting 6 days and then adding 6 gives a start six days back and an end of today. For
     * example, on the 10th of a month the range runs from the 4th to the 10th.
     */
    override fun initData() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -6)
        mCurrentVM.filterStartDate = sdf.format(calendar.time)
        calendar.add(Calendar.DATE, 6)
        mCurrentVM.filterEndDate = sdf.format(calendar.time)
        mCurrentVM.getStationList(this, mContext)
        // The layout stays disabled until the first station or alarm response re-enables it.
        rlAlarmRefresh?.isEnabled = false
        initObserver()
    }

    /**
     * Asks for camera permission and stops unless every permission was granted; it then opens the
     * scanner and sends a valid scanned serial number into the filter dialog.
     */
    private fun toScan() {
        XXPermissions.with(mContext).permission(Permission.CAMERA)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        return
                    }
                    startActivityForResult(
                        Intent(this@AlarmHistoryActivity.mContext, ScannerActivity::class.java),
                        object : BaseActivity.OnActivityCallback {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                // scanner result code
                                if (resultCode == 10011) {
                                    val snStr = data?.getStringExtra("result") ?: ""
                                    // A string that fails isLetterDigit shows a toast and never
                                    // reaches the dialog.
                                    if (!mCurrentVM.isLetterDigit(snStr)) {
                                        toast(R.string.设备串号为20位不符合规范)
                                        return
                                    }
                                    filterDialog.setScanResult(snStr)
                                }
                            }
                        })
                }

            })
    }

    /**
     * Stays empty until a station list arrives; onRefresh uses its emptiness to choose between
     * reloading stations and reloading alarms.
     */
    private var mStationList = ArrayList<PlantBean>()

    /**
     * 初始化头部
     */
    private fun initHeaderView() {
        // The header is built only once; later calls return early, so the lateinit fields keep
        // pointing at the first header's views.
        if (alarmAdapter.hasHeaderLayout()) return
        // The view model inflates the header against rvAlarmList; the views below are looked up
        // inside it.
        val vHeaderView: View = mCurrentVM.dealAlarmHeaderView(this, rvAlarmList)
        tvHeaderStation =
            vHeaderView.findViewById(R.id.tv_alarm_station) //电站
        tvHeaderDate = vHeaderView.findViewById(R.id.tv_alarm_date) //时间
        pieChart = vHeaderView.findViewById(R.id.piechart) //饼图
        tvTotal = vHeaderView.findViewById(R.id.tv_total) // total
        ivQuest = vHeaderView.findViewById(R.id.iv_alarm_question)
        tvAlarmImportant = vHeaderView.findViewById(R.id.tvAlarmImportant)
        tvAlarmImportantProgress = vHeaderView.findViewById(R.id.tvAlarmImportantProgress)
        tvAlarmSecondary = vHeaderView.findViewById(R.id.tvAlarmSecondary)
        tvAlarmSecondaryProgress = vHeaderView.findViewById(R.id.tvAlarmSecondaryProgress)
        tvAlarmPrompt = vHeaderView.findViewById(R.id.tvAlarmPrompt)
        tvAlarmPromptProgress = vHeaderView.findViewById(R.id.tvAlarmPromptProgress)
        tvHeaderStation.visibility = View.VISIBLE
        tvHeaderDate.visibility = View.VISIBLE
        // An empty no-data text keeps the chart blank until real data is set.
        pieChart.setNoDataText("")
        alarmAdapter.addHeaderView(vHeaderView)
        // The question icon shows a debounced notice that explains the important, secondary and
        // prompt levels.
        ClickUtils.applySingleDebouncing(ivQuest) {
            AppDialog.showNoticeDialog(mContext,
                "${getString(R.string.告警_重要)} : ${getString(R.string.重要告警_名词解释)}\n\n" +
                        "${getString(R.string.告警_次要)} : ${getString(R.string.次要告警_名词解释)}\n\n" +
                        "${getString(R.string.告警_提示)} : ${getString(R.string.提示告警_名词解释)}",
                object : ScrollMessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
        }

        //初始化饼图
        val testDatas: ArrayList<PerData> = ArrayList()
        // Draws the chart with an empty data set and no-op listeners so it is configured before
        // ACTION_SET_ALARM_CHART provides the real slices.
        mCurrentVM.setPieChart(mContext, pieChart, testDatas,
            object : AlarmVm.OnPieSelectListener {
                override fun onPieSelect(level: AlarmLevelBean) {
                }

                override fun onPieSelectNoSelect() {
                }
            })
    }
}
