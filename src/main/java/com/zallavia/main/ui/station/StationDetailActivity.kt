/*
 * Opens a station from its intent extras, asks StationVm for its overview in initData, and redraws
 * the screen in loadStationInfo each time the VM's StationAction reports success. The first
 * overview also builds the five chart pages (day, week, month, year, total) and the topology view
 * chosen by the station type, once. Later overviews only refill the card, the work modes and the
 * topology figures and lines. The chart pages call back through switchFragment and
 * updatePowerAndIncome, and the edit screen returns through onActivityResult. The
 * USER_STATION_GUIDE preference decides whether the first-time guide opens.
 */
package com.zallavia.main.ui.station

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.TitleBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.StationWorkModeListDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.widget.layout.NoScrollViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.station.listener.DateTypeListener
import com.zallavia.main.ui.station.view.topology.TopoMPSView
import com.zallavia.main.ui.station.view.topology.TopoPVLOADView
import com.zallavia.main.ui.station.view.topology.TopoPVView
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.AppUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Detail of one station for users with several stations (home list, station list, agent monitor and
 * station manager): the station card, its power-flow topology and its charts by day to total. The
 * station comes as the "stationId" and "stationType" extras; it shows the same card as the
 * single-station home.
 */
class StationDetailActivity : AppVmActivity<StationVm>() {

    /**
     * Request code for the edit-station screen; onActivityResult ignores every result that doesn't
     * carry it.
     */
    private val CODE_EDIT_STATION = 17

    /**
     * Set from the "stationId" extra (0 when absent) and passed unchanged to the overview request,
     * the alarm and device screens, and every chart page.
     */
    var stationId: Long = 0
    /**
     * Picks the topology: 1 gives TopoPVView, 2 gives TopoMPSView, 5 gives TopoPVLOADView, and any
     * other value gives none. It starts from the "stationType" extra, may be raised from 1 to 5 by
     * an overview, and is reset by the edit screen's result.
     */
    private var mStationType = 1
    /**
     * Copied from each overview (true when the overview has none) and handed to the device list;
     * it stays true until the first overview arrives.
     */
    private var wpermission = true
    /**
     * When true, the next overview also asks the chart page at mFragmentIndex to refresh its power
     * and income, then clears the flag so this happens once.
     */
    var mReload = false

    /**
     * The five chart pages; the list is empty until the first overview, which is how
     * loadStationInfo knows to build pages and topology only once.
     */
    val mFragments = ArrayList<Fragment>()
    var mFragmentIndex = 0
    /**
     * Keeps the tab indicator in step with the page shown, through handlePageSelected in
     * switchFragment.
     */
    val mFragContainer: FragmentContainerHelper? = FragmentContainerHelper()
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    /**
     * Created by loadTopo; it stays null when the station type has no topology, which also stops
     * the guide from going on to its topology step.
     */
    var topoView: View? = null

    /**
     * Refilled from each overview; the work-mode dialog is given this same list, not a copy.
     */
    val workModeList = ArrayList<StationOverviewBean.WorkModesBean>()
    var mSelectWorkMode: StationOverviewBean.WorkModesBean? = null
    var mSelectSingleWorkMode = false
    /**
     * Obtained first thing in initView and used only by getWorkModeList.
     */
    private var mWorkModeVm: WorkModeVm? = null
    /**
     * Holds the last overview passed to loadStationInfo; a null overview never reaches it, because
     * that case closes the screen first.
     */
    private var mStationOverview: StationOverviewBean? = null

    /**
     * Each view is looked up by id on first use, after the layout is set, so every id here must
     * exist in that layout.
     */
    val tbTitle by lazy { findViewById<TitleBar>(R.id.tb_title_for_immersion) }
    val mlInforCard by lazy { findViewById<ConstraintLayout>(R.id.cl_station_detail_info) }
    val mlContainer by lazy { findViewById<MotionLayout>(R.id.ml_station_detail_container) }
    val clStationNote by lazy { findViewById<ConstraintLayout>(R.id.cl_station_detail_note) }
    val clBottom by lazy { findViewById<ConstraintLayout>(R.id.cl_station_detail_bottom_view) }
    val clTopologyQuest by lazy { findViewById<ConstraintLayout>(R.id.cl_station_detail_topology_quest) }
    val vArray by lazy { findViewById<View>(R.id.v_station_detail_swipe) }
    private val viewPager by lazy { findViewById<NoScrollViewPager>(R.id.rl_container) }
    private val mIndicator by lazy { findViewById<MagicIndicator>(R.id.mi_station_detail_bottom) }
    private val clControl by lazy { findViewById<ConstraintLayout>(R.id.cl_station_detail_control) }
    private val tvStationName by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_name) }
    private val tvStationType by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_type) }
    private val tvStationdVolume by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_volume) }
    private val tvStationEsVolume by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_es_volume) }
    private val tvStationAddress by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_address) }
    private val tvStationStatus by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_statue) }
    private val clTopoView by lazy { findViewById<LinearLayout>(R.id.cl_station_detail_topology) }
    private val ivStationHistory by lazy { findViewById<AppCompatImageView>(R.id.iv_station_detail_history) }
    private val ivScan by lazy { findViewById<ImageView>(R.id.iv_station_detail_qrcode) }
    private val ivEditStation by lazy { findViewById<AppCompatImageView>(R.id.iv_station_detail_info) }
    private val ivStationRelate by lazy { findViewById<AppCompatImageView>(R.id.iv_station_detail_relate) }
    private val tvElecUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_elec_unit) }
    private val tvElec by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_elec_value) }
    private val tvProfitUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_profit_unit) }
    private val tvProfit by lazy { findViewById<AppCompatTextView>(R.id.tv_station_detail_profit_value) }
    private val tvStationWorkMode by lazy { findViewById<AppCompatTextView>(R.id.tv_station_work_mode) }
    private val srlFresh by lazy { findViewById<SmartRefreshLayout>(R.id.srl_station_detail_refresh) }
    private val ivCardOpen by lazy { findViewById<AppCompatImageView>(R.id.iv_station_detail_more) }

    /**
     * The layout is the single-station home's, so the lookups above resolve against that screen's
     * ids.
     */
    override fun getLayoutId(): Int = R.layout.fragment_single_station_home

    /**
     * Reads the extras and wires every click before any data arrives. The handlers read stationId,
     * mStationType and workModeList at tap time, so they see values loaded later.
     */
    override fun initView() {
        mWorkModeVm = getVM(WorkModeVm::class.java)
        stationId = intent.getLongExtra("stationId", 0)
        mStationType = intent.getIntExtra("stationType", 1)
        // Both figures show 0.00 until a chart page reports through updatePowerAndIncome.
        tvElec?.text = "0.00"
        tvProfit?.text = "0.00"
        ClickUtils.applySingleDebouncing(vArray) {
            // A tap on the swipe bar moves the card to the other end of its motion; mid-transition
            // neither state matches and the tap is ignored.
            if (mlContainer?.currentState == R.id.start) mlContainer?.transitionToEnd()
            else if (mlContainer?.currentState == R.id.end) mlContainer?.transitionToStart()
        }
        ClickUtils.applySingleDebouncing(ivStationHistory) {
            // The alarm screen gets this station, with both fromStation flags set to true.
            startActivity(Intent(mContext, RealTimeAlarmActivity::class.java).putExtra("stationId", stationId)
                .putExtra("fromStation", true).putExtra("fromStationAnd", true))
        }
        ClickUtils.applySingleDebouncing(ivScan) {
            // Accounts where isSimpleUser is true get a toast instead of the scanner; the edit
            // icon below is guarded the same way.
            if (LocalUserManager.isSimpleUser()) ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            else toScan()
        }
        ClickUtils.applySingleDebouncing(ivEditStation) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                // Opens the station form for this station under the current user's id and name (an
                // empty name when there is no user), passing CODE_EDIT_STATION so the result comes
                // back to onActivityResult.
                RouteMrg.toStationCreate(this, 1, LocalUserManager.getUserId(),
                    LocalUserManager.getUser()?.userName ?: "", CODE_EDIT_STATION, true, stationId)
            }
        }
        ClickUtils.applySingleDebouncing(ivStationRelate) { toDeviceList() }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.tv_station_copy)) {
            // Copies three lines built from the card as shown: the station label with the name,
            // then the type line and the address line, each already carrying its label. For a
            // station named North Roof, the first line reads "<station label> : North Roof".
            ClipboardUtils.copyText("${getString(R.string.电站)} : ${tvStationName?.text}\n${tvStationType?.text}\n${tvStationAddress?.text}")
            ToastUtils.showShort(getString(R.string.复制成功))
        }
        ClickUtils.applySingleDebouncing(ivCardOpen) { openInfoCard(true) }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.iv_station_detail_close)) { openInfoCard(false) }
        ClickUtils.applySingleDebouncing(tvStationWorkMode) {
            // The dialog is handed workModeList itself, so it shows the modes of the latest
            // overview.
            StationWorkModeListDialog.Builder(mContext).setList(workModeList).setListener(WorkModeListListener(this)).show()
        }
        // The energy figures' and the topology's notices, as on the single-station home.
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.iv_question)) {
            AppDialog.showNoticeDialog(mContext, arrayListOf(
                ImageListNoteBean().apply { drawableImage = ContextCompat.getDrawable(mContext, R.drawable.icon_syq_co2); note = getString(R.string.二氧化碳_名词解释) },
                ImageListNoteBean().apply { drawableImage = ContextCompat.getDrawable(mContext, R.drawable.icon_syq_mei); note = getString(R.string.煤炭排放_名词解释) },
                ImageListNoteBean().apply { drawableImage = ContextCompat.getDrawable(mContext, R.drawable.icon_syq_shu); note = getString(R.string.等效植树_名词解释) }))
        }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.iv_topo_quest)) {
            // The notes follow mStationType at tap time, so after a PV station with a meter
            // becomes type 5, they follow type 5. An empty map is passed as the online map, and a
            // null result shows no dialog.
            mCurrentVM?.getTopoNote(mContext, mStationType, onlineMap = HashMap())
                ?.let { AppDialog.showNoticeDialog(mContext, it, ScreenUtils.getScreenWidth(), false, true) }
        }
        // Only pull-down refresh is used; its spinner is stopped by the stopWaiting action, not
        // here.
        srlFresh?.setEnableLoadMore(false)
        srlFresh?.setOnRefreshListener { reloadStation(this) }
    }

    /**
     * Every VM result arrives as a StationAction on this single observer and is dispatched by its
     * action name; names not listed are ignored.
     */
    override fun initData() {
        mCurrentVM?.action?.observe(this, DataObserver<StationAction> {
            when (it.action) {
                "ACTION_GET_STATION_OVERVIEW_SUCCESS" -> {
                    // A msg that isn't a StationOverviewBean becomes null, and loadStationInfo
                    // then closes the screen.
                    val overview = it.msg as? StationOverviewBean
                    loadStationInfo(overview)
                }
                "ACTION_ADD_COLLECTOR_SUCCESS" -> {
                    // This cast requires msg to be the added device's SN as a String; anything
                    // else throws.
                    val deviceSn = it.msg as String
                    // A device the VM judges to be Wi-Fi offers network configuration for that SN;
                    // any other device gets a plain success notice with no cancel button.
                    if (mCurrentVM?.isWifiDevice(deviceSn) == true) {
                        MessageDialog.Builder(mContext).setTitle(getString(R.string.公共_添加成功))
                            .setMessage(getString(R.string.是否需要网络配置))
                            .setListener(JumpNetworkListener(this, deviceSn)).show()
                    } else {
                        MessageDialog.Builder(mContext).setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(getString(R.string.公共_添加成功)).setCancel(null)
                            .setListener(DismissListener()).show()
                    }
                    // The overview is fetched again once either dialog is shown, so the card and
                    // topology take in the new collector.
                    mCurrentVM?.getStationOverview(lifecycleOwner, mContext, stationId)
                }
                "startWaiting" -> showDialog()
                "stopWaiting" -> {
                    // This one action ends both the waiting dialog and any pull-to-refresh in
                    // progress.
                    hideDialog()
                    srlFresh?.finishRefresh()
                }
                "showToast" -> ToastUtils.showShort(it.msg as String)
            }
        })
        // The first load runs after the observer is in place, and its success path builds the
        // pages and the topology.
        mCurrentVM?.getStationOverview(lifecycleOwner, mContext, stationId)
    }

    /** Opens or closes the card's control row, as the single-station home does; closed, the more icon shows. */
    private fun openInfoCard(open: Boolean) {
        // The more icon and the control row always take opposite visibility: open shows the row
        // and hides the icon.
        ivCardOpen?.visibility = if (open) View.GONE else View.VISIBLE
        clControl?.visibility = if (open) View.VISIBLE else View.GONE
    }

    fun loadStationInfo(stationOverview: StationOverviewBean?) {
        // A missing overview closes the screen instead of showing an empty card.
        if (stationOverview == null) {
            finish()
            return
        }
        mStationOverview = stationOverview
        val info = stationOverview.stationInfo
        wpermission = info?.wpermission ?: true
        tvStationName?.text = info?.stationName
        tvStationType?.text = getString(R.string.电站详情_电站类型) + ": " + info?.stationTypeDesc
        // Value and unit are joined with no space, and a missing part is empty: capacity "10.5"
        // with unit "kWp" shows "10.5kWp", and both null show an empty line.
        tvStationdVolume?.text = "${info?.capacity ?: ""}${info?.capacityUnit ?: ""}"
        tvStationEsVolume?.text = "${info?.esCapacity ?: ""}${info?.esCapacityUnit ?: ""}"
        tvStationAddress?.text = getString(R.string.电站详情_地址) + ": " + info?.address
        // Status "2", "3" and "4" have their own descriptions; every other value, null included,
        // falls to the 空置 description.
        tvStationStatus?.text = when (info?.stationStatus) {
            "2" -> getString(R.string.电站状态_正常状态描述)
            "3" -> getString(R.string.电站状态_异常状态描述)
            "4" -> getString(R.string.电站状态_离线状态描述)
            else -> getString(R.string.电站状态_空置状态描述)
        }
        // A PV station with a meter shows the PV and load topology (type 5).
        if (mStationType == 1 && stationOverview.plantRealTimeData?.hadMeter == 1) mStationType = 5
        workModeList.clear()
        // A missing list counts as empty, which hides the work-mode text.
        workModeList.addAll(stationOverview.workModes ?: ArrayList())
        tvStationWorkMode?.visibility = if (workModeList.isEmpty()) View.GONE else View.VISIBLE
        // The text is the work mode when every entry shares one: ["A", "A"] shows "A", while ["A",
        // "B"], an empty list or a single null mode shows the generic work-mode label.
        tvStationWorkMode?.text = workModeList.map { it.workmode }.distinct().singleOrNull() ?: getString(R.string.工作模式)
        // Empty pages mean this is the first overview; pages and topology are built here once and
        // reused afterwards.
        if (mFragments.isEmpty()) {
            initFragment()
            loadTopo()
        }
        // A missing hadPv counts as 1, so the pages are told there is PV.
        val hadPv = stationOverview.plantRealTimeData?.hadPv ?: 1
        for (fragment in mFragments) {
            (fragment as StationMoreDetailFragment).setKnowPv(true)
            fragment.setHadPv(hadPv == 1)
        }
        // Consumes mReload once; when there is no page at mFragmentIndex, the refresh is skipped.
        if (mReload) {
            mReload = false
            (mFragments.getOrNull(mFragmentIndex) as? StationMoreDetailFragment)?.updatePowerAndIncome()
        }
        (topoView as? TopoPVView)?.let {
            val data = stationOverview.plantRealTimeData
            // Figures are shown without their minus sign, while the sign sets the line's
            // direction: gridPower "-1.2" shows 1.2 and runs the right line with false, "1.2" runs
            // it with true, and zero stops it.
            it.setLtText(data?.pvPower?.replace("-", "") ?: "0")
            it.setRtText(data?.gridPower?.replace("-", "") ?: "0")
            // The PV line runs only above zero and always in the same direction.
            if (NumberUtil.parseDouble(data?.pvPower) > 0) it.startLeftLineMove(false) else it.stopLeftLineMove()
            when {
                NumberUtil.parseDouble(data?.gridPower) > 0 -> it.startRightLineMove(true)
                NumberUtil.parseDouble(data?.gridPower) < 0 -> it.startRightLineMove(false)
                else -> it.stopRightLineMove()
            }
        }
        (topoView as? TopoMPSView)?.let {
            val data = stationOverview.plantRealTimeData
            // The layout follows the PV and the generator's road (genType 1 A, 2 B), as on the single-station home.
            val road = data?.genType?.takeIf { data.gen == "1" && (it == "1" || it == "2") }
            when {
                // road is "1" or "2" only when gen is "1"; with gen "1", genType "2" and hadPv 0,
                // this calls switchToSecondRoadNoPvMode(false).
                road != null && data?.hadPv == 0 -> it.switchToSecondRoadNoPvMode(road == "1")
                road != null -> it.switchToSecondRoadMode(road == "1")
                // With no PV and no generator, the no-PV layout is used; no PV with gen "1" but
                // another genType falls to the normal layout.
                data?.hadPv == 0 && data.gen != "1" -> it.switchToNoPVMode()
                else -> it.switchToNormalMode()
            }
            it.PVText = data?.pvPower?.replace("-", "") ?: "0"
            it.setGridText(data?.gridPower?.replace("-", "") ?: "0")
            it.setBatteryText(data?.batteryPower?.replace("-", "") ?: "0")
            it.setLoadText(data?.loadPower?.replace("-", "") ?: "0")
            // The SOC has its minus removed, and an empty or missing value becomes "0"; the other
            // figures replace only a missing value.
            it.setBatterySocText(data?.soc?.replace("-", "")?.ifEmpty { "0" } ?: "0")
            it.setSecondRoadText(data?.genPower?.replace("-", "") ?: "0")
            if (NumberUtil.parseDouble(data?.pvPower) > 0) it.startLeftTopLineMove(false) else it.stopLeftTopLineMove()
            when {
                NumberUtil.parseDouble(data?.gridPower) > 0 -> it.startRightTopLineMove(true)
                NumberUtil.parseDouble(data?.gridPower) < 0 -> it.startRightTopLineMove(false)
                else -> it.stopRightTopLineMove()
            }
            when {
                // Battery direction is the reverse of grid's: positive battery power runs the line
                // with false, negative with true.
                NumberUtil.parseDouble(data?.batteryPower) > 0 -> it.startLeftBottomLineMove(false)
                NumberUtil.parseDouble(data?.batteryPower) < 0 -> it.startLeftBottomLineMove(true)
                else -> it.stopLeftBottomLineMove()
            }
            when {
                NumberUtil.parseDouble(data?.loadPower) > 0 -> it.startRightBottomLineMove(true)
                NumberUtil.parseDouble(data?.loadPower) < 0 -> it.startRightBottomLineMove(false)
                else -> it.stopRightBottomLineMove()
            }
            // The generator figure's minus is removed before parsing, so a negative generator
            // power animates like a positive one, always with false.
            if (NumberUtil.parseDouble(data?.genPower?.replace("-", "")) > 0) it.startSecondRoadLineMove(false) else it.stopSecondRoadLineMove()
        }
        (topoView as? TopoPVLOADView)?.let {
            val data = stationOverview.plantRealTimeData
            it.setPVText(data?.pvPower?.replace("-", "") ?: "0")
            it.setGridText(data?.gridPower?.replace("-", "") ?: "0")
            it.setLoadText(data?.loadPower?.replace("-", "") ?: "0")
            it.setINVValue1(data?.outputPower?.replace("-", "") ?: "0")
            // In this view the PV line runs with true, unlike the other two views.
            if (NumberUtil.parseDouble(data?.pvPower) > 0) it.startLeftTopLineMove(true) else it.stopLeftTopLineMove()
            when {
                NumberUtil.parseDouble(data?.gridPower) > 0 -> it.startDotToGridLineMove(true)
                NumberUtil.parseDouble(data?.gridPower) < 0 -> it.startDotToGridLineMove(false)
                else -> it.stopDotToGridLineMove()
            }
            if (NumberUtil.parseDouble(data?.loadPower) > 0) it.startLoadToDotLineMove(false) else it.stopRightBottomLineMove()
            // The inverter line runs only while outputPower is above zero.
            if (NumberUtil.parseDouble(data?.outputPower) > 0) it.startCenterToDotLineMove(true) else it.stopCenterToDotLineMove()
        }
        // The guide opens by itself only until this user has seen it.
        if (!SPUtils.getInstance().getBoolean("USER_STATION_GUIDE", false)) lifecycleScope.launch { delayInitGuide() }
    }

    /** The station card, its control strip and then the topology, shown once per user unless forced. */
    fun initGuide(forceshow: Boolean = false) {
        // forceshow opens the guide even when this user has already seen it.
        if (SPUtils.getInstance().getBoolean("USER_STATION_GUIDE", false) && !forceshow) return
        // The flag is set before the card is checked, so even a screen without the card counts the
        // guide as seen.
        SPUtils.getInstance().put("USER_STATION_GUIDE", true)
        val card = mlInforCard ?: return
        val top = tbTitle?.height?.toFloat() ?: 0f
        // The highlight is the card moved down by the title bar's height and cut short by the
        // control row's height. A card from 0 to 600 under a 120-high title bar, with a 150-high
        // control row, gives a rect from 120 to 570.
        val rect = RectF(card.left.toFloat(), card.top + top, card.right.toFloat(), card.bottom + top - (clControl?.height ?: 0))
        // The position is fetched again each time the guide draws, and its text sits below the
        // highlight, 15 away.
        val option = HighlightOptions.Builder().isFetchLocationEveryTime(true)
            .setRelativeGuide(RelativeGuide(R.layout.view_guide_station_1, Gravity.BOTTOM, 15)).build()
        showRectGuide("STATION_CARD_INFO", rect, option) { view, controller ->
            view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener { controller?.remove() }
            // Next closes this page and goes on to the topology guide only when a topology view
            // exists; skip just closes.
            view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
                controller?.remove()
                if (topoView != null) lifecycleScope.launch { showTopoGuide(this@StationDetailActivity) }
            }
        }
    }

    /**
     * Takes energy from the first entry and income from the second; a list without exactly two
     * entries leaves both figures as they were.
     */
    fun updatePowerAndIncome(list: ArrayList<StationMoreInfoBean>) {
        if (list.size == 2) {
            tvElecUnit?.text = list[0].unit
            tvElec?.text = list[0].value
            tvProfitUnit?.text = list[1].unit
            tvProfit?.text = list[1].value
        }
    }

    fun getWorkModeList(expDeviceId: Long) {
        // Asks WorkModeVm for the device's WorkMode points, sending the device id as its decimal
        // text.
        mWorkModeVm?.getPointList(this, mContext, expDeviceId.toString(), "WorkMode")
    }

    fun jumpNetworkConfiguration(sn: String?) {
        val i = Intent(mContext, NetworkConfigurationSelectDevcieActivity::class.java)
        // The chosen device reaches the configuration screen as a one-entry "device" list.
        i.putStringArrayListExtra("device", arrayListOf(sn.toString()))
        startActivity(i)
    }

    private fun toDeviceList() {
        // Hands the device list the write permission from the latest overview, which is true
        // before one arrives.
        startActivity(Intent(mContext, DeviceListActivity::class.java).putExtra("stationId", stationId)
            .putExtra("wpermission", wpermission))
    }

    private fun toScan() {
        // The scanner opens only when the camera permission is granted in full; its result goes to
        // StationResultCallback, not to onActivityResult.
        XXPermissions.with(this).permission(Permission.CAMERA).request(object : PermissionCallback() {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) startActivityForResult(Intent(mContext, ScannerActivity::class.java), StationResultCallback(this@StationDetailActivity))
            }
        })
    }

    /**
     * Besides the topology, this sets up the five date tabs and selects the day page.
     */
    private fun loadTopo() {
        val titles = arrayListOf(getString(R.string.菜单_日), getString(R.string.菜单_周), getString(R.string.菜单_月),
            getString(R.string.菜单_年), getString(R.string.菜单_总))
        val navigator = CommonNavigator(mContext)
        // Adjust mode spreads the five tabs across the indicator's width.
        navigator.isAdjustMode = true
        navigator.adapter = StationTitleAdapter(titles, this)
        mIndicator?.navigator = navigator
        mFragContainer?.attachMagicIndicator(mIndicator)
        // Page 0, the day page, is shown first; the title order matches pages 0 to 4 as built in
        // initFragment.
        switchFragment(0)
        // Types 1, 2 and 5 each get their view, with a tap on its centre opening the device list;
        // any other type gets no topology.
        topoView = when (mStationType) {
            1 -> TopoPVView(mContext, null).apply { setOnCenterClickListener(object : TopoPVView.OnCenterClickListener {
                override fun onCenterClick() = toDeviceList()
            }) }
            2 -> TopoMPSView(mContext, null).apply { setOnCenterClickListener(object : TopoMPSView.OnCenterClickListener {
                override fun onCenterClick() = toDeviceList()
            }) }
            5 -> TopoPVLOADView(mContext, null).apply { setOnCenterClickListener(object : TopoPVLOADView.OnCenterClickListener {
                override fun onCenterClick() = toDeviceList()
            }) }
            else -> null
        }
        // The container is emptied first; with no topology it is hidden instead of left empty.
        clTopoView?.removeAllViews()
        topoView?.let {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            clTopoView?.addView(it)
        } ?: run { clTopoView?.visibility = View.GONE }
    }

    /**
     * Builds one page per date type, 0 to 4, each with this station and the type at that moment; a
     * page that selects a date type switches the pager through the shared listener.
     */
    private fun initFragment() {
        val listener = object : DateTypeListener {
            override fun selectDateType(dateType: Int) = switchFragment(dateType)
        }
        for (dateType in 0..4) {
            mFragments.add(StationMoreDetailFragment.newInstance(stationId, mStationType, dateType).apply { setListener(listener) })
        }
        pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        mFragments.forEach { pagerAdapter?.addFragment(it) }
        viewPager?.adapter = pagerAdapter
    }

    fun switchFragment(fragmentIndex: Int) {
        // Out-of-range indexes are ignored: with five pages, 5 or -1 does nothing.
        if (fragmentIndex < 0 || fragmentIndex >= mFragments.size) return
        // The pager and the indicator are moved together so the tab and the page stay matched.
        viewPager?.currentItem = fragmentIndex
        mFragContainer?.handlePageSelected(fragmentIndex)
    }

    fun showNextPage(label: String, view: View, options: HighlightOptions, listener: OnLayoutInflatedListener) {
        // Highlights a view as a rounded rectangle with 12 + 20 as its corner value and 12 around
        // it. alwaysShow lets the page appear again under its label, so the once-only rule rests
        // on USER_STATION_GUIDE, and taps outside the guide don't close it.
        NewbieGuide.with(this).setLabel(label).alwaysShow(true).setShowCounts(1)
            .addGuidePage(GuidePage.newInstance().addHighLightWithOptions(view, HighLight.Shape.ROUND_RECTANGLE, 12 + 20, 12, options)
                .setLayoutRes(R.layout.view_guide_next_and_complete).setOnLayoutInflatedListener(listener)
                .setEverywhereCancelable(false))
            .build().show()
    }

    fun showRectGuide(label: String, rectF: RectF, options: HighlightOptions, listener: OnLayoutInflatedListener) {
        // The same guide as showNextPage, but around a fixed rectangle, which takes no padding
        // argument.
        NewbieGuide.with(this).setShowCounts(1).alwaysShow(true).setLabel(label)
            .addGuidePage(GuidePage.newInstance().addHighLightWithOptions(rectF, HighLight.Shape.ROUND_RECTANGLE, 12 + 20, options)
                .setLayoutRes(R.layout.view_guide_next_and_complete).setOnLayoutInflatedListener(listener)
                .setEverywhereCancelable(false))
            .build().show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the edit screen's result is handled here; the scanner's comes through
        // StationResultCallback.
        if (requestCode != CODE_EDIT_STATION) return
        if (resultCode == 123) {
            // Result code 123 takes the station type from the "stationType" text extra through
            // AppUtils.judgeStationType, then reloads the station.
            mStationType = AppUtils.judgeStationType(NumberUtil.parseInt(data?.getStringExtra("stationType")))
            reloadStation(this)
        } else if (data?.getBooleanExtra("isDelete", false) == true) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
