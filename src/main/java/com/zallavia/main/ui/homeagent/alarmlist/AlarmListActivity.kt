/*
 * Shows a paged list of alarms under a header with per-level alarm counts, percentages and a pie
 * chart, all fed by AlarmListVm. initView wires pull-to-refresh, load-more and the filter dialog;
 * initData calls initAction, which observes the VM's action, alarmInfos and levelInfos streams and
 * then requests the statistics and the first page. The fields level, stationId and deviceId hold
 * the current filter and are passed on every statistics and list request, so refresh, load-more
 * and a new filter all query the same selection. The VM's page counter decides whether an incoming
 * list replaces the adapter contents or is appended.
 */
package com.zallavia.main.ui.homeagent.alarmlist

import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.daimajia.androidanimations.library.YoYo
import com.github.mikephil.charting.charts.PieChart
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.homeagent.alarmlist.dialog.AlarmListFilterDialog
import com.zallavia.main.ui.homeagent.alarmlist.module.AlarmListVm
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.adapter.AlarmAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.homeagent.monitor.bean.LevelBean
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.ui.station.chart.ChartHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AlarmListActivity : AppVmActivity<AlarmListVm>() {
    val vEmpty by lazy { findViewById<View>(R.id.v_empty) }
    val srlAlarm by lazy { findViewById<SmartRefreshLayout>(R.id.srlAlarm) }
    val rvAlarmList by lazy { findViewById<RecyclerView>(R.id.rvAlarmList) }
    private val llContentHead by lazy { findViewById<View>(R.id.clFilter) }
    private val tvAlarmTotalCount by lazy { findViewById<TextView>(R.id.tvAlarmTotalCount) }
    private val piechartAlarm by lazy { findViewById<PieChart>(R.id.piechartAlarm) }
    private val tvAlarmPiechartCount by lazy { findViewById<TextView>(R.id.tvAlarmPiechartCount) }
    private val tvAlarmImportant by lazy { findViewById<TextView>(R.id.tvAlarmImportant) }
    private val tvAlarmImportantProgress by lazy { findViewById<TextView>(R.id.tvAlarmImportantProgress) }
    private val tvAlarmSecondary by lazy { findViewById<TextView>(R.id.tvAlarmSecondary) }
    private val tvAlarmSecondaryProgress by lazy { findViewById<TextView>(R.id.tvAlarmSecondaryProgress) }
    private val tvAlarmPrompt by lazy { findViewById<TextView>(R.id.tvAlarmPrompt) }
    private val tvAlarmPromptProgress by lazy { findViewById<TextView>(R.id.tvAlarmPromptProgress) }

    /**
     * Only a click on the ivLevel child view acts: it copies the alarm's event name, code,
     * creation time and sn into fresh AlarmDetail and DeviceInfo beans and opens
     * CreateOrderActivity with type 0. Referring to adapter inside its own lazy initializer works
     * because the listener runs only on a click, after initialization has finished.
     */
    val adapter: AlarmAdapter by lazy {
        val alarmAdapter = AlarmAdapter()
        alarmAdapter.addChildClickViewIds(R.id.ivLevel, R.id.llItem)
        alarmAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivLevel -> {
                    // getItem reads the adapter's current data, so the position must be the one
                    // the click supplied.
                    val item = adapter.getItem(position)
                    val bean = AlarmDetail().apply {
                        eventName = item.eventName
                        eventCode = item.eventCode
                        createTime = item.createTime
                    }
                    val deviceInfo = DeviceInfo().apply {
                        sn = item.sn
                    }
                    val intent = Intent(mContext, CreateOrderActivity::class.java)
                    // Both beans go in as Intent extras under the keys alarm and device, which
                    // requires them to be Serializable or Parcelable.
                    intent.putExtra("type", 0)
                    intent.putExtra("alarm", bean)
                    intent.putExtra("device", deviceInfo)
                    startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                        }
                    })
                }
                R.id.llItem -> {

                }
            }
        }
        alarmAdapter
    }

    /**
     * Stays false until the first response arrives, so the skeleton layout is the empty view
     * during the first load; refreshEmptyView switches it to view_empty just once.
     */
    var hasEmptyView = false
    /**
     * A null value means no filter was chosen; the filter dialog sets all three.
     */
    var level: String? = null
    var stationId: String? = null
    var deviceId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm_list
    }

    override fun initView() {
        rvAlarmList?.setAdapter(adapter)
        // Until data arrives, this skeleton layout fills the list whenever the adapter holds no
        // items.
        adapter.setEmptyView(R.layout.item_agent_alarm_list_skeleton)
        srlAlarm?.setOnRefreshListener {
            // Load-more is turned back on here because the alarmInfos observer switches it off
            // once a page comes back empty.
            srlAlarm?.setEnableLoadMore(true)
            // Statistics and the list are requested together, so the header counts and the list
            // use the same filter.
            mCurrentVM.alarmStatistics(this, mContext, level, stationId, deviceId)
            refreshData()
        }
        srlAlarm?.setOnLoadMoreListener {
            // isClear is false here, so the VM is asked for a further page rather than a reset.
            refreshData(false)
        }
        // Built once here and stored in the lateinit filterDialog, so onRightClick must not run
        // before initView or the access throws UninitializedPropertyAccessException.
        filterDialog = AlarmListFilterDialog.Builder(mContext, this)
            .setVm(mCurrentVM)
            .setListener(object : AlarmListFilterDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    level: String,
                    stationId: String,
                    deviceId: String
                ) {
                    // The parameters shadow the fields, hence the explicit qualifier; in the call
                    // below, stationId and deviceId are the parameters, which equal the values
                    // just stored.
                    this@AlarmListActivity.level = level
                    this@AlarmListActivity.stationId = stationId
                    this@AlarmListActivity.deviceId = deviceId
                    srlAlarm?.setEnableLoadMore(true)
                    mCurrentVM.alarmStatistics(
                        lifecycleOwner,
                        mContext,
                        this@AlarmListActivity.level,
                        stationId,
                        deviceId
                    )
                    refreshData()
                }
            })

        // An empty no-data text keeps the chart blank before the first statistics arrive.
        piechartAlarm?.setNoDataText("")
        ChartHelper.setPieChart(mContext, piechartAlarm)
    }

    /**
     * Refresh and filter selection use the default true; only load-more passes false.
     */
    private fun refreshData(isClear: Boolean = true) {
        mCurrentVM.getAlarm(this, mContext, level, stationId, deviceId, isClear)
    }

    private fun initAction() {
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { bean ->
            when (bean.action) {
                "showToast" -> {
                    toast(bean.msg as? String)
                }
                "ACTION_GET_LIST_STATION_FAIL" -> {
                    srlAlarm?.apply {
                        setEnabled(true)
                        this.finishRefresh()
                        this.finishLoadMore()
                    }
                    refreshEmptyView()
                }
            }
        })

        // Every list response stops both spinners; a null or empty list disables load-more.
        mCurrentVM.alarmInfos.observe(this, DataObserver<List<AlarmDetail>> { alarmInfos ->
            srlAlarm?.apply {
                setEnabled(true)
                this.finishRefresh()
                this.finishLoadMore()
                if (alarmInfos.isNullOrEmpty()) {
                    this.setEnableLoadMore(false)
                }
            }
            // Page 1 replaces the data and others append: a refresh returning 20 items followed by
            // a load-more returning 20 leaves 40 rows. On page 1 a null list fails the safe cast,
            // so the adapter keeps its old rows.
            if (mCurrentVM.page == 1) {
                (alarmInfos as? MutableList<AlarmDetail>)?.let { adapter.setNewInstance(it) }
                refreshEmptyView()
            } else {
                alarmInfos?.let { adapter.addData(it as MutableList<AlarmDetail>) }
            }
        })

        mCurrentVM.levelInfos.observe(this, DataObserver<List<LevelBean>> { levelInfos ->
            if (levelInfos == null) {
                // A null statistics value leaves the header and chart unchanged.
                return@DataObserver
            }
            llContentHead?.let {
                // The header fades in only the first time it becomes visible; later updates change
                // its text only.
                if (llContentHead.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator())
                        .duration(500)
                        .playOn(llContentHead)
                    llContentHead?.visibility = View.VISIBLE
                }
            }
            // o1, o2 and o3 hold the counts for level codes "1", "2" and "3"; any other code adds
            // to the total only.
            var total = 0
            var o1 = 0
            var o2 = 0
            var o3 = 0
            val alarms = ArrayList<PerData>()
            levelInfos.forEach {
                // A null count counts as 0, so counts 3, null and 5 give a total of 8.
                total += (it.count ?: 0)
            }
            val countText = "$total${getString(R.string.条)}"
            val builder = SpannableStringBuilder(countText)
            builder.setSpan(
                RelativeSizeSpan(0.5f),
                total.toString().length,
                countText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            // The centre of the pie shows the plain total.
            tvAlarmPiechartCount?.text = total.toString()
            levelInfos.forEach {
                when (it.levelCode) {
                    "1" -> {
                        tvAlarmImportant?.text = it.count.toString()
                        o1 = it.count ?: 0
                        // Only a positive count becomes a slice, so a level with 0 alarms adds
                        // none; the !! cannot fail because the count was just checked to be above
                        // 0.
                        if ((it.count ?: 0) > 0)
                            alarms.add(
                                PerData(
                                    it.count!!.toFloat(),
                                    it.count.toString(),
                                    ContextCompat.getColor(
                                        ActivityUtils.getTopActivity(),
                                        R.color.kh_sub_color_red_f46262
                                    ),
                                    PointUIType.YX_ALARM_INSIDE
                                )
                            )
                    }
                    "2" -> {
                        tvAlarmSecondary?.text = it.count.toString()
                        o2 = it.count ?: 0
                        if ((it.count ?: 0) > 0)
                            alarms.add(
                                PerData(
                                    it.count!!.toFloat(),
                                    it.count.toString(),
                                    ContextCompat.getColor(
                                        ActivityUtils.getTopActivity(),
                                        R.color.kh_sub_color_yellow_f4d264
                                    ),
                                    PointUIType.YX_ALARM_INSIDE
                                )
                            )
                    }
                    "3" -> {
                        tvAlarmPrompt?.text = it.count.toString()
                        o3 = it.count ?: 0
                        if ((it.count ?: 0) > 0)
                            alarms.add(
                                PerData(
                                    it.count!!.toFloat(),
                                    it.count.toString(),
                                    ContextCompat.getColor(
                                        ActivityUtils.getTopActivity(),
                                        R.color.kh_primary_color_blue_40a4d6
                                    ),
                                    PointUIType.YX_ALARM_INSIDE
                                )
                            )
                    }
                }
            }

            // Indices 0, 1 and 2 of the result match o1, o2 and o3; each is formatted with
            // parseDoubleScale at scale 1 and a percent sign is appended.
            val percentValue = NumberUtil.getPercentValue(intArrayOf(o1, o2, o3))
            tvAlarmImportantProgress?.text =
                NumberUtil.parseDoubleScale(percentValue[0].toString(), 1, false) + "%"
            tvAlarmSecondaryProgress?.text =
                NumberUtil.parseDoubleScale(percentValue[1].toString(), 1, false) + "%"
            tvAlarmPromptProgress?.text =
                NumberUtil.parseDoubleScale(percentValue[2].toString(), 1, false) + "%"
            // Old values are cleared first so slices from the previous statistics don't stay on
            // the chart.
            if (piechartAlarm?.data != null) {
                piechartAlarm?.clearValues()
            }
            // The slice list holds levels 1, 2 and 3 in that order, skipping zero counts, each
            // with its own colour resource.
            mCurrentVM.setPieChart(
                mContext,
                piechartAlarm,
                alarms,
                false,
                listener = object : AlarmVm.OnPieSelectListener {
                    override fun onPieSelect(aid: String) {

                    }

                    override fun onPieSelectNoSelect() {

                    }
                })

            // minWidth is reset to 0 so each label can shrink to its new text before being
            // measured; otherwise the last widest width would stay as a floor.
            tvAlarmImportant?.apply {
                minWidth = 0
            }
            tvAlarmSecondary?.apply {
                minWidth = 0
            }
            tvAlarmPrompt?.apply {
                minWidth = 0
            }
            // After layout, give the three count labels the width of the widest one
            tvAlarmImportant?.postDelayed({
                // After the 30 ms delay the labels have been laid out; widths 40, 60 and 52 give
                // all three a minWidth of 60. A width of 0 means nothing was measured yet, so
                // nothing changes.
                var width = Math.max(
                    Math.max(
                        tvAlarmImportant?.width ?: 0,
                        tvAlarmSecondary?.width ?: 0
                    ), tvAlarmPrompt?.width ?: 0
                )
                if (width > 0) {
                    tvAlarmImportant?.minWidth = width
                    tvAlarmSecondary?.minWidth = width
                    tvAlarmPrompt?.minWidth = width
                }
            }, 30)
        })
        // The first requests go out only after all three observers are attached.
        mCurrentVM.alarmStatistics(
            this,
            mContext,
            level,
            stationId,
            deviceId
        )
        refreshData()
        // The refresh layout stays disabled until a list or failure response calls
        // setEnabled(true), so no pull can start during the first load.
        srlAlarm?.isEnabled=false
    }

    private fun refreshEmptyView() {
        if (hasEmptyView.not()) {
            hasEmptyView = true
            adapter.setEmptyView(R.layout.view_empty)
        }
        // vEmpty follows the adapter's data, so a refresh that returns rows hides it again.
        vEmpty?.visibility = if (adapter.data.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun initData() {
        // Observers and the first requests are set up here rather than in initView.
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // The filter dialog opens from the title bar's right action.
        filterDialog.show()
    }

    lateinit var filterDialog: AlarmListFilterDialog.Builder

    override fun onDestroy() {
        super.onDestroy()
    }

}
