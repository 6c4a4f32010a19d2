/*
 * Runs the station detail screen: a collapsible info card with weather, a status bar, live plant
 * data sections, a power-flow topology view and a pager of five date-range chart fragments.
 * initView builds the fragments, the tab indicator and the click handlers. onResume and several
 * handlers ask MicroGridStationVm for the station, and initObserver receives its answers as named
 * actions on mCurrentVM.action. The ACTION_GET_MIRCO_STATION_INFO action redraws everything in
 * turn: weather icons, permission-dependent buttons, card texts and the status bar, then
 * loadDetail and dealWithTopoView. Fields such as currentStatue, wpermission, mOpenCard,
 * statueShort and isFirstShortStatue carry state from that load to the click handlers and
 * animations, and edit or delete results come back through onActivityResult under
 * CODE_EDIT_STATION.
 */
package com.zallavia.main.ui.station.microgrip

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.XXPermissions
import com.hjq.widget.layout.NewLineSettingBar
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.device.rundata.RunDataActivity
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.station.StationDetailActivity
import com.zallavia.main.ui.station.listener.DateTypeListener
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeUtil
import com.zallavia.main.ui.station.view.topology.TopoMGACView
import com.zallavia.main.ui.station.view.topology.TopoMGDCView
import com.zallavia.main.util.AppUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 微网及直流电站详情页
 */

class MicroGridStationActivity : AppVmActivity<MicroGridStationVm>() {

    /**
     * Request code passed to RouteMrg.toStationCreate from the edit icon; onActivityResult ignores
     * every result that does not carry this code.
     */
    val CODE_EDIT_STATION = 17

    /* 电站类型 */
    var stationType = 0

    /* 电站ID */
    val stationId: Long by lazy { intent.getLongExtra("stationId", 0) }

    /* 卡片 */
    val mlInfoCard: ConstraintLayout? by lazy { findViewById(R.id.cl_station_detail_info) }
    /* 卡片背景 */
    val ivCardBg: ImageFilterView? by lazy { findViewById(R.id.ifv_station_detail_bg) }
    /* 天气 */
    val tvWeatherNote: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_weather_note)
    }
    /* 电站名称 */
    val tvStationName: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_name)
    }

    /* 电站更多信息 */
    val clMoreInfo: ConstraintLayout? by lazy {
        findViewById(R.id.cl_station_detail_more_info)
    }
    /* 电站类型 */
    val tvStationType: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_type)
    }
    /* 光伏装机 */
    val tvStationdVolume: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_volume)
    }
    /* 储能装机 */
    val tvStationEsVolume: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_es_volume)
    }
    /* 电站详细地址 */
    val tvStationAddress: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_address)
    }

    /* 面板控制 */
    val clControl: ConstraintLayout? by lazy {
        findViewById(R.id.cl_station_detail_control)
    }
    /* 卡片收起 */
    val ivCardClose: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_close)
    }
    /* 卡片展开 */
    val ivCardOpen: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_more)
    }
    /* 天气图片 */
    val ivWeather: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_weather)
    }

    /**
     * Tomorrow's weather icon; opening the card makes it VISIBLE and closing makes it INVISIBLE,
     * so it keeps its space in the weather row while hidden.
     */
    val ivWeather2: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_weather2)
    }

    /**
     * Icon for the day after tomorrow, toggled together with ivWeather2 by the card open and close
     * handlers.
     */
    val ivWeather3: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_weather3)
    }
    /* 电站状态说明 */
    val tvStationStatus: AppCompatTextView? by lazy {
        findViewById(R.id.tv_station_detail_statue)
    }
    /* 电站状态 */
    val ivStationStatus: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_statue)
    }
    /* 状态 */
    val clStationNote: ConstraintLayout? by lazy {
        findViewById(R.id.cl_station_detail_note)
    }
    /**
     * True while the status bar is shrunk to its small square form; startShortNote sets it and the
     * status "2" click reads it to choose the opposite direction.
     */
    var statueShort = false /* 状态栏伸缩 */
    /**
     * Full width of the status bar, captured once by loadStatusTwo after its delay; with
     * clStatueHeight it is the end size of the startShortNote animations and stays 0 until
     * captured.
     */
    var clStatueWidth = 0 /* 正常状态栏宽度 */
    /**
     * Full height of the status bar, captured in the same step as clStatueWidth and used as the
     * other end of the height animation.
     */
    var clStatueHeight = 0 /* 正常状态栏高度 */

    /* 数量 */
    val clNum: ConstraintLayout? by lazy { findViewById(R.id.cl_num) }
    /**
     * Rows of the device-count section; loadDetail hides each row whose count is null and hides
     * clNum when all three are null.
     */
    val sbInverterNum: NewLineSettingBar? by lazy { findViewById(R.id.sb_inverter_num) }
    val sbPcsNum: NewLineSettingBar? by lazy { findViewById(R.id.sb_pcs_num) }
    val sbCfNum: NewLineSettingBar? by lazy { findViewById(R.id.sb_cf_num) }
    /* 电网 */
    val clGrid: ConstraintLayout? by lazy { findViewById(R.id.cl_grid) }
    /**
     * Grid rows; loadDetail fills them as "value unit" text, except the power factor row, which
     * shows the raw value without a unit.
     */
    val sbGridTotalActivePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_active_power) }
    val sbGridNoneTotalActivePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_none_active_power) }
    val sbGridTotalPower: NewLineSettingBar? by lazy { findViewById(R.id.sb_addup_power) }
    val sbGridPowerVal: NewLineSettingBar? by lazy { findViewById(R.id.sb_power_val) }
    /* 光伏 */
    val clPv: ConstraintLayout? by lazy { findViewById(R.id.cl_pv) }
    /**
     * Photovoltaic rows, filled from pvActivePower, dayPvInput and totalPvInput with their
     * matching unit fields.
     */
    val sbPvTotalActivePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_pv_active_power) }
    val sbPvDayInputPower: NewLineSettingBar? by lazy { findViewById(R.id.sb_pv_day_input_power) }
    val sbPvTotalInputPower: NewLineSettingBar? by lazy { findViewById(R.id.sb_pv_total_input_power) }
    /* 储能 */
    val clPs: ConstraintLayout? by lazy { findViewById(R.id.cl_ps) }
    /**
     * Storage rows; the section clPs is hidden only when all seven storage values, SOC included,
     * are null.
     */
    val sbPsTotalActivePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_total_active_power) }
    val sbPsNoneTotalActivePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_none_total_active_power) }
    val sbPsDayChargePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_day_charge_power) }
    val sbPsDayDischargePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_day_discharge_power) }
    val sbPsTotalChargePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_total_charge_power) }
    val sbPsTotalDischargePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_total_discharge_power) }
    /**
     * SOC row; loadDetail writes the value with a fixed " %" suffix rather than a unit field, e.g.
     * 87.5 becomes "87.5 %".
     */
    val sbPsSoc: NewLineSettingBar? by lazy { findViewById(R.id.sb_ps_soc) }
    /* 负载 */
    val clLoad: ConstraintLayout? by lazy { findViewById(R.id.cl_load) }
    /**
     * Load rows, shown from loadActivePower and totalLoadElectricity.
     */
    val sbLoadActivePower: NewLineSettingBar? by lazy { findViewById(R.id.sb_load_active_power) }
    val sbLoadTotalActivePow: NewLineSettingBar? by lazy { findViewById(R.id.sb_load_total_active_power) }
    /* 更多数据 */
    val tvMoreData: AppCompatTextView? by lazy {
        findViewById(R.id.tv_more_data)
    }
    /* 流图 */

    lateinit var topoView: View

    /**
     * Holder of the topology view; dealWithTopoView empties it and adds a newly built view on each
     * station load.
     */
    val llTopoView: LinearLayout? by lazy { findViewById(R.id.ll_topo_view) }

    /* 切换 日/周/月/年/总*/
    val mIndicator: MagicIndicator? by lazy { findViewById(R.id.mi_date_select) }
    /* 历史告警 */
    val ivStationHistory: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_history)
    }
    /** 设备扫描 **/
    val ivScan: ImageView? by lazy {
        findViewById(R.id.iv_station_detail_qrcode)
    }
    /**
     * Opens the station edit screen; hidden together with its parent column when the loaded
     * station reports no write permission.
     */
    val ivEditStation: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_info)
    }
    /* 关联设备 */
    val ivStationRelate: AppCompatImageView? by lazy {
        findViewById(R.id.iv_station_detail_relate)
    }
    /* FragmentPagerAdapter viewpager*/
    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.fl_chart_container) }
    /* 刷新 */
    val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.srl_station_detail)
    }
    /* 天气 */
    val layoutWeather: LinearLayout? by lazy {
        findViewById(R.id.layout_weather)
    }

    /**
     * Copy button; its handler puts the station name, type and address on the clipboard as three
     * lines.
     */
    val ivCopyInfo: AppCompatImageView? by lazy {
        findViewById(R.id.tv_station_copy)
    }
    /* 切换Fragment */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    /**
     * Holds the five date fragments in tab order day, week, month, year, total, so a list index is
     * also the indicator index and the date index passed to newInstance.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * Keeps the MagicIndicator's selected tab in step with the pager; switchFragment moves both
     * together.
     */
    val mFragContainer = FragmentContainerHelper()
    /**
     * Status code of the last loaded station, "1" to "4"; the status bar click handler branches on
     * it, and the starting "0" matches no branch, so taps before the first load do nothing.
     */
    var currentStatue = "0"               /* 当前状态 */
    /**
     * Whether the info card is expanded; set by the open and close buttons and read by the name
     * tap and by infoCardTinyMode.
     */
    var mOpenCard = false
    /**
     * Write permission of the current user on this station, taken from stationInfo.wpermission on
     * each load; it stays true until the first load and is passed on to the alarm screen.
     */
    var wpermission = true
    /**
     * True until the first status "2" load has measured and shrunk the status bar; while true,
     * loadStatusTwo may run and status bar taps in status "2" are ignored.
     */
    var isFirstShortStatue = true

    override fun getLayoutId(): Int {
        return R.layout.activity_micro_grip_station
    }

    override fun initView() {
        // Only pull-down refresh is used here; load-more is turned off.
        refreshLayout?.setEnableLoadMore(false)
        // Station type from the launch intent, handed to every date fragment; dealWithTopoView
        // later replaces it with 4 or 6 from the loaded data.
        stationType = intent.getIntExtra("stationType", 0)
        /* 添加Fragment */
        val fragmentDay = MicroGridDateFragment.newInstance(
            stationId,
            stationType,
            0
        )
        // The third argument is the date index, 0 for day up to 4 for total, in the same order as
        // the tabs built in initIndication.
        val fragmentWeek = MicroGridDateFragment.newInstance(
            stationId,
            stationType,
            1
        )
        val fragmentMonth = MicroGridDateFragment.newInstance(
            stationId,
            stationType,
            2
        )
        val fragmentYear = MicroGridDateFragment.newInstance(
            stationId,
            stationType,
            3
        )
        val fragmentTotal = MicroGridDateFragment.newInstance(
            stationId,
            stationType,
            4
        )

        /* 日周月年总切换 */
        val listener = object : DateTypeListener {
            // A fragment asks for another tab through this listener, which goes through
            // switchFragment so pager and indicator change together.
            override fun selectDateType(index: Int) {
                switchFragment(index)
            }
        }
        // All five fragments share the one listener object.
        fragmentDay.setListener(listener)
        fragmentWeek.setListener(listener)
        fragmentMonth.setListener(listener)
        fragmentYear.setListener(listener)
        fragmentTotal.setListener(listener)

        mFragments.add(fragmentDay)
        mFragments.add(fragmentWeek)
        mFragments.add(fragmentMonth)
        mFragments.add(fragmentYear)
        mFragments.add(fragmentTotal)
        // The adapter receives the fragments in mFragments order, so pager item n is
        // mFragments[n].
        pagerAdapter = FragmentPagerAdapter(this)
        for (fragment in mFragments) {
            pagerAdapter?.addFragment(fragment)
        }
        // The adapter must be on the pager before onNewIntent below, which reads pagerAdapter to
        // look up a fragment index.
        viewPager?.setAdapter(pagerAdapter)
        // Applies the fragment-class lookup used for later intents to the launch intent;
        // switchFragment returns without change when the lookup yields -1.
        onNewIntent(intent)
        // Builds the tab strip and attaches it to mFragContainer, which handlePageSelected on the
        // next line needs.
        initIndication()
        // Marks the day tab selected without a transition, then switchFragment puts the pager on
        // item 0 as well.
        mFragContainer.handlePageSelected(0, false)
        switchFragment(0)

        initListener()
    }

    private fun initListener() {
        /* 复制 */
        ClickUtils.applySingleDebouncing(ivCopyInfo) {
            // tvStationType and tvStationAddress already hold their own labels from the
            // station-info handler, so only the name gets a prefix; the result reads like "Station
            // : name", then the type line, then the address line.
            val sb = StringBuilder().apply {
                append("${getString(R.string.电站)} : ${tvStationName?.text}")
                append("\n")
                append("${tvStationType?.text}")
                append("\n")
                append("${tvStationAddress?.text}")
            }
            // The StringBuilder is passed as a CharSequence, so its current contents are copied.
            ClipboardUtils.copyText(sb)
            ToastUtils.showShort(getString(R.string.复制成功))
        }

        // Pull-down re-requests the station; the spinner stops when the observer handles
        // stopWaiting or ACTION_GET_MIRCO_STATION_INFO, both of which call finishRefresh.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.getMicroGridStationInfo(this@MicroGridStationActivity, mContext, stationId)
        }
        // Expands the card: the control panel and extra weather icons show at once, while
        // clMoreInfo and the expanded background appear only when the animation's last frame calls
        // openCard(true).
        ClickUtils.applySingleDebouncing(ivCardOpen) {
            mOpenCard = true
            startAnimator(true)
            ivCardOpen?.visibility = View.GONE
            clControl?.visibility = View.VISIBLE
            ivWeather2?.visibility = View.VISIBLE
            ivWeather3?.visibility = View.VISIBLE
        }
        // Collapses the card; clMoreInfo is hidden at once instead of at the end of the animation,
        // because openCard(false) only swaps the background.
        ClickUtils.applySingleDebouncing(ivCardClose) {
            mOpenCard = false
            startAnimator(false)
            clControl?.visibility = View.GONE
            ivCardOpen?.visibility = View.VISIBLE
            clMoreInfo?.visibility = View.GONE
            ivWeather2?.visibility = View.INVISIBLE
            ivWeather3?.visibility = View.INVISIBLE
        }

        /* 更多实时数据 */
        ClickUtils.applySingleDebouncing(tvMoreData) {
            // Opens the run-data screen with runDataType 1000 and this station's id.
            val intent = Intent(this@MicroGridStationActivity, RunDataActivity::class.java)
            intent.apply {
                putExtra("runDataType", 1000)
                putExtra("stationId", stationId)
            }
            startActivity(intent)
        }
        // Opens the alarm list for this station; wPermission forwards the permission from the last
        // load.
        ClickUtils.applySingleDebouncing(ivStationHistory) {
            val intent = Intent(this@MicroGridStationActivity, RealTimeAlarmActivity::class.java)
            intent.apply {
                putExtra("stationId", stationId)
                putExtra("fromStation", true)
                putExtra("wPermission", wpermission)
            }
            startActivity(intent)
        }
        /* 设备扫描 */
        ClickUtils.applySingleDebouncing(ivScan) {
            // Accounts for which LocalUserManager.isSimpleUser() is true get a toast and no scan.
            if (LocalUserManager.isSimpleUser()) {//示例电站不支持扫描
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            toScan()
        }
        // Same guard as scanning; other users open the create screen in the mode selected by the
        // fixed 1, editing this stationId, and the result returns under CODE_EDIT_STATION.
        ClickUtils.applySingleDebouncing(ivEditStation) {
            if (LocalUserManager.isSimpleUser()) {     // 示例账号无此权限
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            RouteMrg.toStationCreate(
                mContext,
                1, // 固定值
                LocalUserManager.getUserId(),
                LocalUserManager.getUser().userName,
                CODE_EDIT_STATION,
                true,
                stationId
            )

        }
        // Opens the device list for this station, using the base class's activity property as the
        // context.
        ClickUtils.applySingleDebouncing(ivStationRelate) {
            val intent = Intent(
                activity,
                DeviceListActivity::class.java
            )
            intent.putExtra("stationId", stationId)
            startActivity(intent)
        }
        /* status */
        ClickUtils.applySingleDebouncing(clStationNote) {
            // Status "1" opens the scanner for permitted, non-sample users; "2" toggles the shrunk
            // bar; "3" opens the alarm list; "4" and any other value do nothing.
            when (currentStatue) {
                "1" -> {//跳转到SN扫描
                    if (LocalUserManager.isSimpleUser()) {//示例电站不支持扫描
                        ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                        return@applySingleDebouncing
                    }
                    if (wpermission) {
                        toScan()
                    }
                }

                "2" -> {//电站展开缩放
                    // Before loadStatusTwo has captured the full size, clStatueWidth and
                    // clStatueHeight are still 0, so a toggle now would animate toward a
                    // zero-sized bar.
                    if (isFirstShortStatue) {
                        return@applySingleDebouncing
                    }
                    // statueShort true means the bar is shrunk, so the tap grows it back;
                    // otherwise it shrinks.
                    if (statueShort) {
                        startShortNote(false)
                    } else {
                        startShortNote(true)
                    }
                }

                "3" -> {//异常跳转到实时告警
                    // Same target and extras as the history icon, so an abnormal station leads
                    // straight to its alarms.
                    val intent =
                        Intent(this@MicroGridStationActivity, RealTimeAlarmActivity::class.java)
                    intent.apply {
                        putExtra("stationId", stationId)
                        putExtra("fromStation", true)
                        putExtra("wPermission", wpermission)
                    }
                    startActivity(intent)
                }

                "4" -> {

                }
            }

        }

        /* 名称放大 */
        ClickUtils.applySingleDebouncing(tvStationName) {
            // Shows the full name as a toast only while the card is expanded, so long names can
            // still be read.
            if (mOpenCard) {
                ToastUtils.showShort(tvStationName?.text.toString())
            }
        }

    }

    /**
     * Only registers the observer; the first data request is made in onResume.
     */
    override fun initData() {
        initObserver()
    }

    /**
     * Requests the station on every resume, so returning from the edit, scanner, alarm or device
     * screens redraws the page with current data.
     */
    override fun onResume() {
        /* 获取电站详情 */
        mCurrentVM.getMicroGridStationInfo(this, this, stationId)
        super.onResume()
    }

    /* 初始化监听 */
    private fun initObserver() {
        // Each event carries an action name and an untyped msg; the msg is cast to the type that
        // action expects.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "showToast" -> {
                    // msg must be a String here, or the cast throws.
                    ToastUtils.showShort(action.msg as String)
                }

                "startWaiting" -> {
                    // Opens the base class's waiting dialog; stopWaiting closes it.
                    showDialog()
                }

                "stopWaiting" -> {
                    // Also ends a pull-down refresh that did not reach the station-info action.
                    refreshLayout?.finishRefresh()
                    hideDialog()
                }

                "ACTION_ADD_COLLECTOR_SUCCESS" -> {  // 添加采集器成功
                    // msg holds the serial number of the added collector; Wi-Fi devices get a
                    // dialog offering network setup, and all others get a plain success notice.
                    val sn = action.msg as String
                    if (mCurrentVM?.isWifiDevice(sn) == true) {
                        MessageDialog.Builder(this@MicroGridStationActivity)
                            .setTitle(getString(R.string.公共_添加成功))
                            .setMessage("${getString(R.string.是否需要网络配置)}?")
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    // Confirming sends that single serial number to the network
                                    // configuration screen.
                                    jumpNetworkConfiguration(sn)
                                }
                            })
                            .show()

                    } else {
                        // Plain notice with the cancel button text cleared and empty handlers, so
                        // either button only closes it.
                        MessageDialog.Builder(this@MicroGridStationActivity)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(getString(R.string.公共_添加成功))
                            .setCancel(null)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                }

                                override fun onCancel(dialog: BaseDialog?) {

                                }
                            })
                            .show()
                    }
                    /* 刷新界面 */
                    mCurrentVM.getMicroGridStationInfo(this, this, stationId)
                }

                "ACTION_GET_MIRCO_STATION_INFO" -> {
                    // A missing or wrongly typed msg gives a null bean, and the screen closes
                    // instead of showing a half-filled page.
                    val bean: MircoGridStationBean? = action.msg as? MircoGridStationBean
                    // The refresh spinner stops before anything else, including the early finish.
                    refreshLayout?.finishRefresh()
                    if (bean == null) {
                        finish()
                        return@DataObserver
                    }
                    /* ****** 天气 ******  */
                    val prefix = SPUtils.getInstance().getString("http_model_url_new", CommonConfig.serviceStatusAddress())
                    // Today, tomorrow and the day after, each at the current clock time; isSameDay
                    // compares only year, month and day, so the hour does not matter.
                    val currentCal = Calendar.getInstance()
                    val tomorrowCal = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
                    val oneCal = Calendar.getInstance().apply { add(Calendar.DATE, 2) }
                    // Entry times must begin with a yyyy-MM-dd date; parse(String) does not reject
                    // text after the date, so "2024-05-01 08:00" still parses to May 1.
                    var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val weathers = bean.weathers

                    // Three or more entries are needed before filtering; with two or fewer, or
                    // none, the weather row is hidden.
                    if (!weathers.isNullOrEmpty() && weathers.size > 2) {
                        /* 只保留今天、明天、后天的天气，解析失败的跳过 */
                        val filtered = weathers.filter { item ->
                            try {
                                // An unparsable time throws, and the catch drops that entry
                                // instead of failing the whole load.
                                val date = sdf.parse(item.time)
                                val cal = Calendar.getInstance().apply { time = date }
                                isSameDay(cal, currentCal) || isSameDay(
                                    cal,
                                    tomorrowCal
                                ) || (isSameDay(cal, oneCal))
                            } catch (e: Exception) {
                                false
                            }
                        }
                        // Example: entries for yesterday, today, tomorrow and the day after filter
                        // down to 3, so the row shows; entries for yesterday, today and tomorrow
                        // filter down to 2, so it is hidden.
                        when (filtered.size) {
                            in 3..Int.MAX_VALUE -> {
                                layoutWeather?.visibility = View.VISIBLE
                                // 分别分配今天到后天的天气信息
                                val options = RequestOptions().disallowHardwareConfig()
                                // Entries reaching here already parsed once in the filter; if a
                                // day appears twice, find keeps the first.
                                val todayWeather = filtered.find {
                                    val cal = Calendar.getInstance()
                                    cal.time = sdf.parse(it.time)
                                    isSameDay(cal, currentCal)
                                }
                                val tomorrowWeather = filtered.find {
                                    val cal = Calendar.getInstance()
                                    cal.time = sdf.parse(it.time)
                                    isSameDay(cal, tomorrowCal)
                                }
                                val thirdDayWeather = filtered.find {
                                    val cal = Calendar.getInstance()
                                    cal.time = sdf.parse(it.time)
                                    isSameDay(cal, oneCal)
                                }
                                // Three filtered entries can still all fall on one day, so each of
                                // the three lookups may come back null and is checked on its own.
                                if (todayWeather != null) {
                                    // The text stays empty if either the temperature or the
                                    // description is missing or "-"; otherwise it reads, e.g.,
                                    // "25℃" on one line and the description on the next.
                                    if (todayWeather.temperature.isNullOrEmpty() || todayWeather.temperature == "-" || todayWeather.weatherDesc.isNullOrEmpty() || todayWeather.weatherDesc == "-") {
                                        tvWeatherNote?.text = ""
                                    } else {
                                        tvWeatherNote?.text = "${todayWeather.temperature}℃\n${todayWeather.weatherDesc}"
                                    }
                                    // A failed load shows the cloudy drawable; ivWeather must
                                    // exist because of the !!.
                                    Glide.with(this)
                                        .applyDefaultRequestOptions(options)
                                        .load("$prefix${todayWeather.imgUrl}")
                                        .error(R.drawable.icon_q_tianqi_duoyun)
                                        .into(ivWeather!!)
                                }
                                // Tomorrow's icon goes into ivWeather2 using the same prefix and
                                // error drawable.
                                if (tomorrowWeather != null) {
                                    Glide.with(this)
                                        .applyDefaultRequestOptions(options)
                                        .load("$prefix${tomorrowWeather.imgUrl}")
                                        .error(R.drawable.icon_q_tianqi_duoyun)
                                        .into(ivWeather2!!)
                                }
                                // The third day's icon goes into ivWeather3.
                                if (thirdDayWeather != null) {
                                    Glide.with(this)
                                        .applyDefaultRequestOptions(options)
                                        .load("$prefix${thirdDayWeather.imgUrl}")
                                        .error(R.drawable.icon_q_tianqi_duoyun)
                                        .into(ivWeather3!!)
                                }

                            }

                            in 1..Int.MAX_VALUE -> {
                                layoutWeather?.visibility = View.GONE
                            }

                            else -> {
                                layoutWeather?.visibility = View.GONE
                            }
                        }
                    } else {
                        // Two or fewer raw entries, including a null or empty list.
                        layoutWeather?.visibility = View.GONE
                    }
                    /* ****** 电站基本信息界面显示 ******  */
                    if (bean.stationInfo?.wpermission == null) {
                        finish()
                        return@DataObserver
                    }
                    wpermission = bean.stationInfo?.wpermission!!
                    // Without write permission the edit and scan icons, their dividers and their
                    // parent columns are hidden.
                    if (wpermission.not()) {//设备非当前用户
                        findViewById<View>(R.id.vl1).visibility = View.GONE
                        findViewById<View>(R.id.iv_station_detail_info).visibility = View.GONE
                        findViewById<View>(R.id.vl2).visibility = View.GONE
                        findViewById<View>(R.id.iv_station_detail_qrcode).visibility = View.GONE
                        // their columns give up their room in the row too (the words follow the icons)
                        (findViewById<View>(R.id.iv_station_detail_info).parent as View).visibility = View.GONE
                        (findViewById<View>(R.id.iv_station_detail_qrcode).parent as View).visibility = View.GONE
                    }
                    //电站名称
                    tvStationName?.text = bean.stationInfo?.stationName
                    //光伏装机
                    tvStationdVolume?.text =
                        "${getString(R.string.光伏装机容量_简写)}: ${bean.stationInfo?.capacity ?: "-"} ${bean.stationInfo?.capacityUnit ?: ""}"
                    //储能装机
                    tvStationEsVolume?.text =
                        "${getString(R.string.储能装机容量_简写)}: ${bean.stationInfo?.esCapacity ?: "-"} ${bean.stationInfo?.esCapacityUnit ?: ""}"
                    //电站详细地址
                    tvStationAddress?.text =
                        "${getString(R.string.电站详情_地址)}: ${bean.stationInfo?.address}"
                    //电站类型
                    tvStationType?.text =
                        "${getString(R.string.电站详情_电站类型)}: ${bean.stationInfo?.stationTypeDesc}"
                    //当前电站状态
                    currentStatue = bean.stationInfo?.stationStatus!!
                    //电站状态
                    when (bean.stationInfo?.stationStatus) {
                        "1" -> {
                            // lifecycleScope dispatches on Dispatchers.Main.immediate, and
                            // loadStatusOne has no suspension point, so from the main-thread
                            // observer this runs at once.
                            lifecycleScope.launch {
                                loadStatusOne(bean)
                            }
                        }

                        "2" -> {//正常

                            // Unlike states 1, 3 and 4, recoverNote is not called here, so a bar
                            // shrunk by an earlier load keeps its shrunk size and statueShort
                            // value.
                            tvStationStatus?.text = getString(R.string.电站状态_正常状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_yunxing_green)
                            clStationNote?.setBackgroundResource(R.drawable.shape_green_corner_8_38dab8)

                            // loadStatusTwo suspends on its delay, so the observer returns first
                            // and the measuring and shrinking happen later on the main thread.
                            lifecycleScope.launch {
                                loadStatusTwo()
                            }
                        }

                        "3" -> {//异常
                            // Restores the bar to its full layout before applying the abnormal
                            // look, undoing any shrinking left from an earlier status "2" load.
                            recoverNote()
                            tvStationStatus?.text = getString(R.string.电站状态_异常状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_yichang_red)
                            clStationNote?.setBackgroundResource(R.drawable.shape_red_corner_8_f46262)

                        }

                        "4" -> {//离线
                            // Offline uses the same full-size reset with gray styling.
                            recoverNote()
                            tvStationStatus?.text = getString(R.string.电站状态_离线状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_zaixian_gray)
                            clStationNote?.setBackgroundResource(R.drawable.shape_gray_corner_8_9296b0)
                        }
                    }

                    // Runs for every status, including codes outside 1 to 4, filling the data
                    // sections and the topology view.
                    lifecycleScope.launch {
                        //电站详情
                        loadAfterStatus(bean)
                    }
                }

            }
        })
    }

    /* 状态为1时的状态栏显示 */
    private fun loadStatusOne(bean: MircoGridStationBean) {
        // Empty state: full-size bar, add icon and white background; the status click handler then
        // sends permitted users to the scanner.
        recoverNote()
        tvStationStatus?.text = getString(R.string.电站状态_空置状态描述)
        ivStationStatus?.setImageResource(R.drawable.icon_xqq_tianjia)
        clStationNote?.setBackgroundResource(R.drawable.shape_white_corner_8)
    }

    /* 记录状态栏原始尺寸后收起状态栏 */
    private suspend fun loadStatusTwo() {
        // Runs its measure-and-shrink once per activity instance; later status "2" loads return
        // here.
        if (!isFirstShortStatue) {
            return
        }
        // Leaves time for the full-size bar with its new text to be laid out, so the width and
        // height read next are its laid-out size.
        delay(500)
        clStationNote?.let {
            // The view's current pixel size becomes the full size that startShortNote grows back
            // to.
            clStatueWidth = it.width
            clStatueHeight = it.height
        }
        // Cleared before shrinking, so taps during or after this animation toggle the bar.
        isFirstShortStatue = false
        // Shrinks the bar and sets statueShort to true.
        startShortNote(true)
    }

    /* 刷新详情和流图 */
    private fun loadAfterStatus(bean: MircoGridStationBean) {
        // Data sections first, then the topology view; both read the same bean.
        loadDetail(bean)
        dealWithTopoView(bean)
    }

    /* 卡片高度动画的每一帧 */
    private fun animateCardOffset(height: Int, value: Float, isOpen: Boolean) {
        // One frame of the card animation: the card height is set to the animated value and the
        // background fades in with alpha equal to the progress, and the final frame at 1F applies
        // openCard.
        val layoutParams = mlInfoCard?.layoutParams
        layoutParams?.height = height
        mlInfoCard?.layoutParams = layoutParams
        ivCardBg?.alpha = value
        if (value >= 1F) {
            openCard(isOpen)
        }
    }

    /* 精简显示卡片 */
    private fun resetInfoCardMode() {
        // Compact card: weather, weather text, open button, background image and control panel are
        // all hidden.
        ivWeather?.visibility = View.GONE
        tvWeatherNote?.visibility = View.GONE
        ivCardOpen?.visibility = View.GONE
        ivCardBg?.visibility = View.GONE
        clControl?.visibility = View.GONE
    }

    /**
     * Puts the status bar back to full layout: MATCH_PARENT width, WRAP_CONTENT height, visible
     * text and the dp_14 icon margin that the grow animation also ends on.
     */
    fun recoverNote() {

        clStationNote?.visibility = View.VISIBLE
        tvStationStatus?.visibility = View.VISIBLE

        val layoutParams = clStationNote?.layoutParams

        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        clStationNote?.layoutParams = layoutParams
        clStationNote?.requestLayout()

        // The status icon's params are cast to ConstraintLayout.LayoutParams, so the icon must sit
        // in a ConstraintLayout.
        val ivStatueLayoutParams = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        ivStatueLayoutParams.marginStart =
            context.resources.getDimension(R.dimen.dp_14).toInt()
        ivStationStatus?.layoutParams = ivStatueLayoutParams
        ivStationStatus?.requestLayout()


    }

    /**
     * isOpen true shrinks the bar to a dp_36 square and hides the text; false grows it back to
     * clStatueWidth by clStatueHeight and shows the text, both over 500 ms.
     */
    fun startShortNote(isOpen: Boolean) {
        // Set before the animation starts, so a tap during the 500 ms already sees the new state
        // and reverses it.
        this.statueShort = isOpen

        // The same LayoutParams objects are changed on every frame and assigned back to their
        // views.
        val layoutParams = clStationNote?.layoutParams
        //设置size的长和高

        val ivStatueLayoutParams = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        // Growing: the text is made visible first, so it appears as the bar widens.
        if (!isOpen) {
            tvStationStatus?.visibility = View.VISIBLE
            val animator = ValueAnimator.ofFloat(0F, 1F)
            animator.duration = 500
            animator.addUpdateListener {
                // Frames arriving without a context or resources are skipped.
                if (context == null || context.resources == null) {
                    return@addUpdateListener
                }
                val value = it.animatedValue as Float
                // Linear growth: if dp_36 resolves to 100 px and the captured height is 300 px,
                // value 0.5 gives 100 + 200 * 0.5 = 200 px.
                val height: Float = context.resources.getDimension(R.dimen.dp_36) +
                        (clStatueHeight - context.resources.getDimension(
                            R.dimen.dp_36
                        )) * value
                // The width follows the same rule; with a captured width of 900 px and dp_36 at
                // 100 px, value 0.25 gives 100 + 800 * 0.25 = 300 px.
                val width = context.resources.getDimension(R.dimen.dp_36) +
                        (clStatueWidth - context.resources.getDimension(
                            R.dimen.dp_36
                        )) * value

                layoutParams?.height = height.toInt()
                layoutParams?.width = width.toInt()
                clStationNote?.layoutParams = layoutParams
                clStationNote?.requestLayout()

                // The icon's start margin moves from dp_8 to dp_14 as the bar grows.
                ivStatueLayoutParams.marginStart = (context.resources.getDimension(R.dimen.dp_8) +
                        ((context.resources.getDimension(
                            R.dimen.dp_14
                        ) - context.resources.getDimension(R.dimen.dp_8)) * value)).toInt()
                ivStationStatus?.layoutParams = ivStatueLayoutParams
                ivStationStatus?.requestLayout()

            }
            animator.start()
        } else {
            // Shrinking: the text disappears at once, so it is not squeezed during the animation.
            tvStationStatus?.visibility = View.GONE
            val animator = ValueAnimator.ofFloat(0F, 1F)
            animator.duration = 500
            animator.addUpdateListener {
                if (context == null || context.resources == null) {
                    return@addUpdateListener
                }
                val value = it.animatedValue as Float
                // The progress is reversed with (1 - value), so the size runs from the captured
                // full size at value 0 down to dp_36 at value 1.
                val height: Float = context.resources.getDimension(R.dimen.dp_36) +
                        (clStatueHeight - context.resources.getDimension(
                            R.dimen.dp_36
                        )) * (1 - value)
                val width = context.resources.getDimension(R.dimen.dp_36) +
                        (clStatueWidth - context.resources.getDimension(
                            R.dimen.dp_36
                        )) * (1 - value)

                layoutParams?.height = height.toInt()
                layoutParams?.width = width.toInt()
                clStationNote?.layoutParams = layoutParams
                clStationNote?.requestLayout()

                // The icon margin returns from dp_14 to dp_8 as the bar shrinks.
                ivStatueLayoutParams.marginStart = (context.resources.getDimension(R.dimen.dp_8) +
                        ((context.resources.getDimension(
                            R.dimen.dp_14
                        ) - context.resources.getDimension(R.dimen.dp_8)) * (1 - value))).toInt()
                ivStationStatus?.layoutParams = ivStatueLayoutParams
                ivStationStatus?.requestLayout()

            }
            animator.start()


        }
    }

    /* 跳转到网络配置 */
    fun jumpNetworkConfiguration(sn: String) {
        // The target screen takes a list under "device"; here it holds only the new collector's
        // serial number.
        val array = ArrayList<String>()
        array.add(sn)
        val intent = Intent(
            this,
            NetworkConfigurationSelectDevcieActivity::class.java
        )
        intent.putStringArrayListExtra("device", array)
        startActivity(intent)
    }

    /* 启动动画 */

    private fun startAnimator(isOpen: Boolean) {
        // Chooses the expanded or collapsed image and starts it fully transparent;
        // animateCardOffset raises its alpha frame by frame.
        ivCardBg?.setImageDrawable(if (isOpen) resources.getDrawable(R.drawable.img_xqq_zhankai) else resources.getDrawable(R.drawable.img_xqq_shouqi))
        ivCardBg?.alpha = 0F
        val animator = ValueAnimator.ofFloat(0F, 1F)
        animator.duration = 500
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            // Opening grows the card from 100dp to 250dp and closing shrinks it from 250dp to
            // 100dp; at value 0.4 an opening card is 100 + 0.4 * 150 = 160dp, converted to pixels.
            val height: Float = if (isOpen) {
                SizeUtils.dp2px(100F) + value * SizeUtils.dp2px(150F)
            } else {
                SizeUtils.dp2px(250F) - value * SizeUtils.dp2px(150F)
            }
            // A coroutine is launched for every frame; on lifecycleScope it runs on the main
            // thread and is cancelled once the activity is destroyed.
            lifecycleScope.launch {
                animateCardOffset(height.toInt(), value, isOpen)
            }

        }

        animator.start()
    }

    /* 展开收起逻辑 */
    fun openCard(isOpen: Boolean) {
        // Opening shows clMoreInfo and sets the expanded card background; closing only sets the
        // collapsed background, since the close handler has already hidden clMoreInfo.
        if (isOpen) {
            clMoreInfo?.visibility = View.VISIBLE
            mlInfoCard?.setBackground(resources.getDrawable(R.drawable.img_xqq_zhankai))
        } else {
            mlInfoCard?.setBackground(resources.getDrawable(R.drawable.img_xqq_shouqi))
        }
    }

    /**
     * true restores the full card, matching its controls to mOpenCard; false hides them through
     * resetInfoCardMode; both run through post, after the card's pending layout.
     */
    fun infoCardTinyMode(isOpen: Boolean) {
        if (isOpen) {
            // 恢复原始状态（对应 tiny 方法中的 GONE 处理）
            mlInfoCard?.post {
                ivWeather?.visibility = View.VISIBLE
                tvWeatherNote?.visibility = View.VISIBLE
                ivCardOpen?.visibility = View.VISIBLE
                ivCardBg?.visibility = View.VISIBLE
                if (!mOpenCard) {
                    ivCardBg?.setImageResource(R.drawable.img_xqq_shouqi)
                    ivCardOpen?.visibility = View.VISIBLE
                    clControl?.visibility = View.GONE
                } else {
                    ivCardBg?.setImageResource(R.drawable.img_xqq_zhankai)
                    ivCardOpen?.visibility = View.GONE
                    clControl?.visibility = View.VISIBLE
                }
            }
        } else {
            // 精简显示
            mlInfoCard?.post {
                lifecycleScope.launch{
                    resetInfoCardMode()
                }
            }
        }
        // Logs the height at call time, before the posted work has run.
        LogUtils.i("MotionLayout =>> infoCardTinyMode: height = ${mlInfoCard?.height}")
    }

    /**
     * Looks up the tab for a fragment class sent in the intent; before initView has created
     * pagerAdapter the let block is skipped.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        pagerAdapter?.let {
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<out Fragment>?))
        }
    }

    /**
     * Saves the pager's current item so onRestoreInstanceState can reselect the same date tab.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    /**
     * getInt returns 0 when the key is missing, which selects the day tab.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * -1 is ignored; other indexes are passed to the pager and the indicator without a range
     * check.
     */
    fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        mFragContainer.handlePageSelected(fragmentIndex)
    }


    /**
     * Titles must stay in the same order as mFragments, because the indicator and pager share
     * indexes.
     */
    private fun initIndication() {
        val titles = arrayListOf(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )
        val commonNavigator = CommonNavigator(this)
        commonNavigator.apply {
            // Adjust mode spreads the five titles across the strip's width instead of scrolling
            // them.
            isAdjustMode = true
            adapter = MicroGridStationIndicatorAdapter(titles, this@MicroGridStationActivity)
        }
        mIndicator?.setNavigator(commonNavigator)
        commonNavigator.titleContainer.apply {
            // Dividers go only between titles, with 15dp padding.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerPadding = SizeUtils.dp2px(15F)
        }
        // The indicator now follows handlePageSelected calls on mFragContainer.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    /* 刷新详细结果 */
    fun loadDetail(mircoBean: MircoGridStationBean) {
        // A section is hidden when all its values are null; within a shown section, each null row
        // is hidden. With plant data, every row and section is first set back to VISIBLE, so one
        // hidden on an earlier load shows again when its value returns.
        val plantInfo = mircoBean.emsPlantInfoOutPut
        val spiCount = plantInfo?.spiCount//spi数量
        val pcsCount = plantInfo?.pcsCount//pcs数量
        val dgCount = plantInfo?.dgCount//柴发数量
        val gridActivePower = plantInfo?.gridActivePower//电网有功功率
        val gridReactivePower = plantInfo?.gridReactivePower//电网无功功率
        val totalGridElectricity = plantInfo?.totalGridElectricity//电网累计从电网获得电量
        val powerFactor = plantInfo?.powerFactor//功率因数
        val pvActivePower = plantInfo?.pvActivePower//光伏总有功功率
        val dayPvInput = plantInfo?.dayPvInput//光伏日累计输入电量
        val totalPvInput = plantInfo?.totalPvInput//光伏累计输入电量
        val storageActivePower = plantInfo?.storageActivePower//储能总有功功率
        val storageReactivePower = plantInfo?.storageReactivePower//储能总无功功率
        val dayCharge = plantInfo?.dayCharge//储能日累计充电电量
        val dayDischarge = plantInfo?.dayDischarge//储能日累计放电电量
        val totalCharge = plantInfo?.totalCharge//储能累计充电电量
        val totalDischarge = plantInfo?.totalDischarge//储能累计放电电量
        val soc = plantInfo?.soc//储能总SOC
        val loadActivePower = plantInfo?.loadActivePower//负载总有功功率
        val totalLoadElectricity = plantInfo?.totalLoadElectricity//负载累计从电网获得电量

        // With no plant data, the grid, photovoltaic, storage and load sections are hidden and the
        // count section is left as it was.
        if (plantInfo != null) {
            listOf<View?>(
                clNum, sbInverterNum, sbPcsNum, sbCfNum,
                clGrid, sbGridTotalActivePower, sbGridNoneTotalActivePower, sbGridTotalPower, sbGridPowerVal,
                clPv, sbPvTotalActivePower, sbPvDayInputPower, sbPvTotalInputPower,
                clPs, sbPsTotalActivePower, sbPsNoneTotalActivePower, sbPsDayChargePower,
                sbPsDayDischargePower, sbPsTotalChargePower, sbPsTotalDischargePower, sbPsSoc,
                clLoad, sbLoadActivePower, sbLoadTotalActivePow
            ).forEach { it?.visibility = View.VISIBLE }
            when {
                // Example: spiCount 3 with pcsCount and dgCount null keeps clNum, shows "3" on the
                // inverter row and hides the other two rows.
                spiCount == null && pcsCount == null && dgCount == null -> clNum?.visibility = View.GONE
                else -> {
                    if (spiCount != null) {//spi数量
                        sbInverterNum?.setRightText(spiCount.toString())
                    } else {
                        sbInverterNum?.visibility = View.GONE
                    }
                    if (pcsCount != null) {//pcs数量
                        sbPcsNum?.setRightText(pcsCount.toString())
                    } else {
                        sbPcsNum?.visibility = View.GONE
                    }
                    if (dgCount != null) {//柴发数量
                        sbCfNum?.setRightText(dgCount.toString())
                    } else {
                        sbCfNum?.visibility = View.GONE
                    }
                }
            }
            when {
                gridActivePower == null
                        && gridReactivePower == null
                        && totalGridElectricity == null && powerFactor == null
                -> clGrid?.visibility = View.GONE

                else -> {
                    if (gridActivePower != null) {//电网有功功率
                        // Rows show the value and its unit field separated by a space, e.g. "12.5
                        // kW".
                        sbGridTotalActivePower?.setRightText("$gridActivePower ${plantInfo.gridActivePowerUnit}")
                    } else {
                        sbGridTotalActivePower?.visibility = View.GONE
                    }
                    if (gridReactivePower != null) {//电网无功功率
                        sbGridNoneTotalActivePower?.setRightText("$gridReactivePower ${plantInfo.gridReactivePowerUnit}")
                    } else {
                        sbGridNoneTotalActivePower?.visibility = View.GONE
                    }
                    if (totalGridElectricity != null) {//电网累计从电网获得电量
                        sbGridTotalPower?.setRightText("$totalGridElectricity ${plantInfo.totalGridElectricityUnit}")
                    } else {
                        sbGridTotalPower?.visibility = View.GONE
                    }
                    if (powerFactor != null) {//功率因数
                        // The power factor is written as received, with no unit.
                        sbGridPowerVal?.setRightText(powerFactor)
                    } else {
                        sbGridPowerVal?.visibility = View.GONE
                    }
                }
            }
            when {
                pvActivePower == null
                        && dayPvInput == null
                        && totalPvInput == null
                -> clPv?.visibility = View.GONE
                else -> {
                    if (pvActivePower != null) {//光伏总有功功率
                        sbPvTotalActivePower?.setRightText("$pvActivePower ${plantInfo.pvActivePowerUnit}")
                    } else {
                        sbPvTotalActivePower?.visibility = View.GONE
                    }
                    if (dayPvInput != null) {//光伏日累计输入电量
                        sbPvDayInputPower?.setRightText("$dayPvInput ${plantInfo.dayPvInputUnit}")
                    } else {
                        sbPvDayInputPower?.visibility = View.GONE
                    }
                    if (totalPvInput != null) {//光伏累计输入电量
                        sbPvTotalInputPower?.setRightText("$totalPvInput ${plantInfo.totalPvInputUnit}")
                    } else {
                        sbPvTotalInputPower?.visibility = View.GONE
                    }
                }
            }
            when {
                // The storage section stays as long as any one of its seven values, SOC included,
                // is present.
                storageActivePower == null
                        && storageReactivePower == null
                        && dayCharge == null
                        && dayDischarge == null
                        && totalCharge == null
                        && totalDischarge == null
                        && soc == null
                -> clPs?.visibility = View.GONE

                else -> {
                    if (storageActivePower != null) {//储能总有功功率
                        sbPsTotalActivePower?.setRightText("$storageActivePower ${plantInfo.storageActivePowerUnit}")
                    } else {
                        sbPsTotalActivePower?.visibility = View.GONE
                    }
                    if (storageReactivePower != null) {//储能总无功功率
                        sbPsNoneTotalActivePower?.setRightText("$storageReactivePower ${plantInfo.storageReactivePowerUnit}")
                    } else {
                        sbPsNoneTotalActivePower?.visibility = View.GONE
                    }
                    if (dayCharge != null) {//储能日累计充电电量
                        sbPsDayChargePower?.setRightText("$dayCharge ${plantInfo.dayChargeUnit}")
                    } else {
                        sbPsDayChargePower?.visibility = View.GONE
                    }
                    if (dayDischarge != null) {//储能日累计放电电量
                        sbPsDayDischargePower?.setRightText("$dayDischarge ${plantInfo.dayDischargeUnit}")
                    } else {
                        sbPsDayDischargePower?.visibility = View.GONE
                    }
                    if (totalCharge != null) {//储能累计充电电量
                        sbPsTotalChargePower?.setRightText("$totalCharge ${plantInfo.totalChargeUnit}")
                    } else {
                        sbPsTotalChargePower?.visibility = View.GONE
                    }
                    if (totalDischarge != null) {//储能累计放电电量
                        sbPsTotalDischargePower?.setRightText("$totalDischarge ${plantInfo.totalDischargeUnit}")
                    } else {
                        sbPsTotalDischargePower?.visibility = View.GONE
                    }
                    if (soc != null) {//储能总SOC
                        // SOC uses a literal percent sign, not a unit field from the data.
                        sbPsSoc?.setRightText("$soc %")
                    } else {
                        sbPsSoc?.visibility = View.GONE
                    }
                }
            }
            when {
                // Example: loadActivePower 4.2 with totalLoadElectricity null keeps clLoad, fills
                // the power row and hides the total row.
                loadActivePower == null && totalLoadElectricity == null -> clLoad?.visibility = View.GONE
                else -> {
                    if (loadActivePower != null) {//负载总有功功率
                        sbLoadActivePower?.setRightText("$loadActivePower ${plantInfo.loadActivePowerUnit}")
                    } else {
                        sbLoadActivePower?.visibility = View.GONE
                    }
                    if (totalLoadElectricity != null) {//负载累计从电网获得电量
                        sbLoadTotalActivePow?.setRightText("$totalLoadElectricity ${plantInfo.totalLoadElectricityUnit}")
                    } else {
                        sbLoadTotalActivePow?.visibility = View.GONE
                    }
                }
            }
        } else {
            // The four sections are hidden together because none of their values exist without
            // plantInfo.
            clPv?.visibility = View.GONE
            clPs?.visibility = View.GONE
            clLoad?.visibility = View.GONE
            clGrid?.visibility = View.GONE
        }
    }

    /* 处理流图 */
    fun dealWithTopoView(mircoBean: MircoGridStationBean?) {
        // Only dcAc equal to 0 selects 4 and the DC view; any other value, including a null bean
        // or missing real-time data, selects 6 and the AC view; this stationType is what
        // onActivityResult compares against.
        stationType = if (mircoBean?.plantRealTimeData?.dcAc == 0) 4 else 6
        if (stationType == 6) {//交流
            // A new view is built on every load; the previous one is dropped from llTopoView
            // below.
            val weak = WeakReference(TopoMGACView(this))
            if (weak.get() != null) {
                topoView = weak.get()!!
            }
        } else {//直流
            val weak = WeakReference(TopoMGDCView(this))
            if (weak.get() != null) {
                topoView = weak.get()!!
            }
            (topoView as TopoMGDCView).setSPITitle1("SPT(kW)")
        }
        // Full width and wrap-content height inside the LinearLayout holder.
        topoView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The old view is removed first, so the holder contains only the view just built.
        llTopoView?.removeAllViews()
        llTopoView?.addView(topoView)

        val plantInfo = mircoBean?.emsPlantInfoOutPut
        // Without plant info the new view stays as constructed, apart from the SPT(kW) title
        // already set on a DC view.
        if (plantInfo == null) return
        // Only the sign and the magnitude of these numbers are used: the sign chooses animation
        // directions and the absolute value is printed.
        val pvActivePower =
            NumberUtil.parseDouble(plantInfo.pvActivePower)//光伏总有功功率
        val storageActivePower =
            NumberUtil.parseDouble(plantInfo.storageActivePower)//储能总有功功率
        val dgActivePower = NumberUtil.parseDouble(plantInfo.dgActivePower)//柴发总有功功率
        val loadActivePower =
            NumberUtil.parseDouble(plantInfo.loadActivePower)//负载总有功功率
        val gridActivePower =
            NumberUtil.parseDouble(plantInfo.gridActivePower)//电网有功功率
        val soc = NumberUtil.parseDouble(plantInfo.soc)//储能总SOC

        /* 单位，为空时不显示括号 */
        val pvActivePowerUnit =
            if (plantInfo.pvActivePowerUnit == null) "" else "(${plantInfo.pvActivePowerUnit})"
        // Each unit is wrapped in parentheses when present, so a "kW" storage unit gives the title
        // "PCS(kW)".
        val storageActivePowerUnit =
            if (plantInfo.storageActivePowerUnit == null) "" else "(${plantInfo.storageActivePowerUnit})"
        val dgActivePowerUnit =
            if (plantInfo.dgActivePowerUnit == null) "" else "(${plantInfo.dgActivePowerUnit})"
        val loadActivePowerUnit =
            if (plantInfo.loadActivePowerUnit == null) "" else "(${plantInfo.loadActivePowerUnit})"
        val gridActivePowerUnit =
            if (plantInfo.gridActivePowerUnit == null) "" else "(${plantInfo.gridActivePowerUnit})"

        // The AC view has separate center points A and B, joined by a line whose direction depends
        // on comparing their outputs below.
        if (stationType == 6) {//交流流图
            val view = topoView as TopoMGACView
            // Zero or negative PV leaves both PV lines still.
            if (pvActivePower > 0) {//pv为正值，代表pv有产出
                view.startPV2SPILineMove(true)
                view.startSPI2CenterAMove(true)
            }
            // Zero storage power starts neither PCS line.
            if (storageActivePower > 0) {//放电
                view.startPCS2BatteryMove(false)
                view.startPCS2CenterAMove(true)
            } else if (storageActivePower < 0) {//充电
                view.startPCS2BatteryMove(true)
                view.startPCS2CenterAMove(false)
            }
            // The diesel and load lines move only for positive values, and in a fixed direction.
            if (dgActivePower > 0)//柴发
            {
                view.startCF2CenterBMove(true)
            }
            if (loadActivePower > 0) {//负载
                view.startFZ2CenterBMove(false)
            }
            // The grid line moves only when sysState is "0"; any other value, null included, just
            // sets the off-grid label.
            if (gridActivePower > 0)//向电网供电
            {
                if (plantInfo.sysState == "0") {//并网

                    view.startCenterB2DGMove(false)
                    view.setDGType1(getString(R.string.流图_并网))
                } else {//离网
                    view.setDGType1(getString(R.string.流图_离网))
                }
            } else if (gridActivePower < 0)//电网供电
            {
                if (plantInfo.sysState == "0") {//并网
                    view.startCenterB2DGMove(true)
                    view.setDGType1(getString(R.string.流图_并网))
                } else {//离网
                    view.setDGType1(getString(R.string.流图_离网))
                }
            } else {//电网输出有功功率为0
                view.setDGType1(getString(R.string.流图_离网))
            }

            /* centerA 与 centerB 之间连线的方向 */
            if (plantInfo.sysState != "0") {//离网
                val centerAOutPut = (storageActivePower + pvActivePower).toFloat()
                val centerBOutPut = (dgActivePower - loadActivePower).toFloat()
                if (centerAOutPut > centerBOutPut) {
                    view.startCenterLineMove(true)
                } else if (centerAOutPut < centerBOutPut) {
                    view.startCenterLineMove(false)
                }
            } else {//并网
                // Grid-tied adds grid power to side B: with grid -20 and the same other values, B
                // = 0 - 20 - 8 = -28.
                val centerAOutPut = (storageActivePower + pvActivePower).toFloat()
                val centerBOutPut =
                    (dgActivePower + gridActivePower - loadActivePower).toFloat()
                if (centerAOutPut > centerBOutPut) {
                    view.startCenterLineMove(true)
                } else if (centerAOutPut < centerBOutPut) {
                    view.startCenterLineMove(false)
                }
            }
            // Values print as absolute numbers with three decimals under Locale.ENGLISH, so -3.5
            // shows as "3.500" with a dot, whatever the device locale; direction is shown only by
            // the animations.
            view.setPVTitle1(getString(R.string.流图_光伏))
            view.setPVValue1("")
            view.setSPITitle1(getString(R.string.SPI) + pvActivePowerUnit)
            view.setSPIValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(pvActivePower)))
            view.setPCSTitle1(getString(R.string.PCS) + storageActivePowerUnit)
            view.setPCSValue1(
                String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    Math.abs(storageActivePower)
                )
            )
            view.setBatteryTitle1(getString(R.string.SOC))
            view.setBatteryValue1("")
            // SOC prints the same way with "%" added, e.g. 87.25 becomes "87.250%".
            view.setBatterySocValue1(
                String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    Math.abs(soc)
                ) + "%"
            )
            view.setCFTitle1(getString(R.string.流图_柴发) + dgActivePowerUnit)
            view.setCFValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(dgActivePower)))
            view.setFZTitle1(getString(R.string.流图_负载) + loadActivePowerUnit)
            view.setFZValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(loadActivePower)))
            view.setDGTitle1(getString(R.string.流图_电网) + gridActivePowerUnit)
            view.setDGValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(gridActivePower)))


            // Battery taps on the AC view go to TopoAcBatteryClickListener.
            view.setOnBatteryClickListener(TopoAcBatteryClickListener())

        } else {//直流流图
            // The DC view has no center point A to B comparison; its center line direction below
            // follows the storage power sign.
            val view = topoView as TopoMGDCView
            if (pvActivePower > 0) {//pv为正值，代表pv有产出
                // With storage also discharging, the PCS-to-point line starts here with false, and
                // the storage block further down makes the same call again.
                if (storageActivePower > 0) {
                    view.startPV2SPILineMove(true)
                    view.startSPI2PointMove(true)
                    view.startPCS2PointfMove(false)
                } else {
                    view.startPV2SPILineMove(true)
                    view.startSPI2PointMove(true)
                }
            }
            if (dgActivePower > 0)//柴发
            {
                view.startCF2CenterBMove(true)
            }
            if (loadActivePower > 0) {//负载
                view.startFZ2CenterBMove(false)
            }
            // A null sysState gives the off-grid label and no grid movement, whatever the grid
            // power.
            if (plantInfo.sysState != null) {
                if (gridActivePower > 0)//向电网供电
                {
                    if (plantInfo.sysState == "0") {//并网

                        view.startCenterB2DGMove(false)
                        view.setDGType1(getString(R.string.流图_并网))
                    } else {//离网
                        view.setDGType1(getString(R.string.流图_离网))
                    }
                } else if (gridActivePower < 0)//电网供电
                {
                    if (plantInfo.sysState == "0") {//并网
                        view.startCenterB2DGMove(true)
                        view.setDGType1(getString(R.string.流图_并网))
                    } else {//离网
                        view.setDGType1(getString(R.string.流图_离网))
                    }
                } else {//电网输出有功功率为0
                    view.setDGType1(getString(R.string.流图_离网))
                }
            } else {
                view.setDGType1(getString(R.string.流图_离网))
            }

            // Any bmsRunState other than 1 or -1 leaves the point-to-battery line still.
            if (plantInfo.bmsRunState == 1) {//直流动画 bmsRunState电池簇运行状态 1 放电 0 待机 -1 充电
                view.startPoint2BatteryMove(false)
            } else if (plantInfo.bmsRunState == -1) {
                view.startPoint2BatteryMove(true)
            }
            // Positive storage moves the PCS and center lines in the true direction and negative
            // storage in the reverse; zero moves none of them.
            if (storageActivePower > 0) {//放电
                view.startPCS2PointfMove(false)
                view.startPCS2CenterAMove(true)
                view.startCenterLineMove(true)
            } else if (storageActivePower < 0) {//充电
                view.startPCS2PointfMove(true)
                view.startCenterLineMove(false)
                view.startPCS2CenterAMove(false)
            }

            view.setPVTitle1(getString(R.string.流图_光伏))
            view.setPVValue1("")
            // Replaces the fixed SPT(kW) title set when the view was built, using the unit from
            // the data: "SPT(kW)" for a kW unit, plain "SPT" when the unit is null.
            view.setSPITitle1("SPT$pvActivePowerUnit")
            view.setSPIValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(pvActivePower)))
            view.setPCSTitle1(getString(R.string.PCS) + storageActivePowerUnit)
            view.setPCSValue1(
                String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    Math.abs(storageActivePower)
                )
            )
            view.setBatteryTitle1(getString(R.string.SOC))
            view.setBatteryValue1("")
            view.setBatterySocValue1(
                String.format(
                    Locale.ENGLISH,
                    "%.3f",
                    Math.abs(soc)
                ) + "%"
            )
            view.setCFTitle1(getString(R.string.流图_柴发) + dgActivePowerUnit)
            view.setCFValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(dgActivePower)))
            view.setFZTitle1(getString(R.string.流图_负载) + loadActivePowerUnit)
            view.setFZValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(loadActivePower)))
            view.setDGTitle1(getString(R.string.流图_电网) + gridActivePowerUnit)
            view.setDGValue1(String.format(Locale.ENGLISH, "%.3f", Math.abs(gridActivePower)))

            // Battery taps on the DC view go to TopoDcBatteryClickListener.
            view.setOnBatteryClickListener(TopoDcBatteryClickListener())
        }
    }

    /* 扫码 */
    private fun toScan() {
        // Requests storage and camera permissions through XXPermissions, then opens
        // ScannerActivity; its result goes to a ScanActivityResultCallback built with this
        // activity.
        XXPermissions.with(this)
            .permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // A partial grant does not open the scanner; both permissions must be granted.
                    if (!all) {
                        return
                    }
                    startActivityForResult(
                        Intent(this@MicroGridStationActivity, ScannerActivity::class.java),
                        ScanActivityResultCallback(this@MicroGridStationActivity)
                    )
                }
            })
    }

    /**
     * Only results under CODE_EDIT_STATION are handled; resultCode 123 carries an edited station,
     * and any other code is checked for the isDelete flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_EDIT_STATION) {
            if (resultCode == 123) {
                // Tells this screen's caller, with RESULT_OK, that the station was changed but not
                // deleted.
                dealActivityResult(false)
                //重新获取stationType
                val newStationType =
                    AppUtils.judgeStationType(data?.getStringExtra("stationType")!!.toInt())
                // stationType here holds 4 or 6 from the last dealWithTopoView call, or the launch
                // value if no load has finished yet; if the type is unchanged the station is
                // requested again.
                if (newStationType == stationType) {//当前类型不变,刷新界面,以下是切换Activity
                    mCurrentVM?.getMicroGridStationInfo(lifecycleOwner, context, stationId)
                } else {
                    // This screen closes and a new one opens for the new type: 7 reopens this
                    // activity and every other code opens StationDetailActivity.
                    finish()
                    if (newStationType == 7) {//微网
                        val intent = Intent(mContext, MicroGridStationActivity::class.java)
                        intent.putExtra("stationId", stationId)
                        intent.putExtra("stationType", newStationType)
                        startActivity(intent)
                    } else {
                        val intent = Intent(mContext, StationDetailActivity::class.java)
                        intent.putExtra("stationId", stationId)
                        intent.putExtra("stationType", newStationType)
                        startActivity(intent)
                    }
                }
            } else {
                // Deletion is reported with isDelete true, and the screen closes because the
                // station is gone.
                if (data?.getBooleanExtra("isDelete", false) == true) {
                    dealActivityResult(true)
                    finish()
                }
            }
        }
    }

    /**
     * The result carries stationId and the isDelete flag so the caller can refresh or drop that
     * station.
     */
    private fun dealActivityResult(isDelete: Boolean) {
        val intent = Intent()
        intent.putExtra("stationId", stationId)
        intent.putExtra("isDelete", isDelete)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Compares calendar dates only: 08:00 and 23:30 on the same date match; both calendars come
     * from Calendar.getInstance(), so they share the default time zone.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Leaving by the system back button clears StationTimeUtil's stored time data.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        StationTimeUtil.removeTimeData()
    }

    /**
     * The title bar's left button clears the same data; other ways of closing, such as finish
     * after an edit, do not.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        StationTimeUtil.removeTimeData()
    }

    /**
     * fragmentClass is the intent key read in onNewIntent, and fragmentIndex is the saved-state
     * key for the current tab.
     */
    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }

}
