/*
 * Shows one microgrid station on a single screen: an info card that expands and collapses, three
 * days of weather, a status badge, grouped metric rows, a live power-flow topology view, and five
 * chart pages picked through a tab indicator. Station data is requested from MicroGridStationVm on
 * resume, pull-to-refresh, scanner return, collector add and station edit. It arrives back through
 * the view model's action LiveData, whose observer fills the card and then calls loadDetail and
 * dealWithTopoView. Click handlers and animations share the fields wpermission, currentStatue,
 * mOpenCard, statueShort and the recorded badge size. initView must run before initData, because
 * initData uses mAgentHomeVm, which initView assigns.
 */
package com.zallavia.main.ui.home.main

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.flyco.roundview.RoundLinearLayout
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.widget.layout.NewLineSettingBar
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.device.rundata.RunDataActivity
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.station.listener.DateTypeListener
import com.zallavia.main.ui.station.microgrip.MicroGridDateFragment
import com.zallavia.main.ui.station.microgrip.MicroGridStationAction
import com.zallavia.main.ui.station.microgrip.MicroGridStationVm
import com.zallavia.main.ui.station.microgrip.MircoGridStationBean
import com.zallavia.main.ui.station.view.topology.TopoMGACView
import com.zallavia.main.ui.station.view.topology.TopoMGDCView
import com.zallavia.main.util.AppUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * mCurrentVM is the MicroGridStationVm supplied by AppVmFragment. Every station request goes
 * through it, and every station result comes back through its action LiveData, observed in
 * initObserver.
 */
@SuppressLint("SetTextI18n", "LogNotTimber")
class SingleMicroStationFragment : AppVmFragment<MicroGridStationVm>() {


    /**
     * True while the info card is expanded. It is set by the open and close clicks, and read by
     * infoCardTinyMode and by the station-name click, which shows a toast only in this state.
     */
    var mOpenCard: Boolean = false
    /**
     * Holds the last state passed to startShortNote, where true means the status badge is
     * collapsed. The status "2" badge click reads it to decide whether to expand or collapse.
     */
    var statueShort: Boolean = false
    /**
     * This field and clStatueWidth hold the badge's expanded size in pixels. They are measured
     * once after recoverNote for status "2", and startShortNote uses them as the end point when it
     * animates between the expanded size and the dp_36 size.
     */
    var clStatueHeight = 0

    var clStatueWidth = 0

    //站详情id
    var mStationId: Long? = null

    //电站类型(6：交流微网站，4：直流微网站)
    var mStationType: Int = 0
    /**
     * Assigned only in dealWithTopoView, to either a TopoMGACView or a TopoMGDCView, and cast back
     * to that type in the same call. Reading it before the first station result arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var topoView: View


    //viewPager adapter
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    //存放fragment
    private val mFragments = ArrayList<Fragment>()

    //此方法是让 magicIndicator 和 ViewPager 联动的辅助类
    val mFragContainer = FragmentContainerHelper()


    /**
     * Request code passed to RouteMrg.toStationCreate by the edit icon. onActivityResultFromHome
     * matches results against it, so the two values must stay equal.
     */
    val CODE_EDIT_STATION = 17

    /**
     * Like the view properties below it, this is resolved lazily from mView on first read, and
     * lazy keeps that first result for the fragment's lifetime. None of these may be read before
     * mView exists, or they stay null.
     */
    val mlInfoCard by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_info) }

    val ivCardBg by lazy { mView?.findViewById<ImageFilterView>(R.id.ifv_station_detail_bg) }

    val tvWeatherNote by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_weather_note) }

    val tvStationName by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_name) }

    val clMoreInfo by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_more_info) }

    val tvStationType by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_type) }

    val tvStationdVolume by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_volume) }

    val tvStationEsVolume by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_es_volume) }

    val tvStationAddress by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_address) }

    val clControl by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_control) }

    val ivCardClose by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_close) }

    val ivCardOpen by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_more) }

    val ivWeather by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather) }

    val ivWeather2 by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather2) }

    val ivWeather3 by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather3) }

    val tvStationStatus by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_statue) }

    val ivStationStatus by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_statue) }

    val clStationNote by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_note) }

    val clNum by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_num) }

    val sbInverterNum by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_inverter_num) }

    val sbPcsNum by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_pcs_num) }

    val sbCfNum by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_cf_num) }

    val clGrid by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_grid) }

    val sbGridTotalActivePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_active_power) }

    val sbGridNoneTotalActivePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_none_active_power) }

    val sbGridTotalPower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_addup_power) }

    val sbGridPowerVal by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_power_val) }

    val clPv by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_pv) }

    val sbPvTotalActivePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_pv_active_power) }

    val sbPvDayInputPower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_pv_day_input_power) }

    val sbPvTotalInputPower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_pv_total_input_power) }

    val clPs by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_ps) }

    val sbPsTotalActivePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_total_active_power) }

    val sbPsNoneTotalActivePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_none_total_active_power) }

    val sbPsDayChargePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_day_charge_power) }

    val sbPsDayDischargePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_day_discharge_power) }

    val sbPsTotalChargePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_total_charge_power) }

    val sbPsTotalDischargePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_total_discharge_power) }

    val sbPsSoc by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_ps_soc) }

    val clLoad by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_load) }

    val sbLoadActivePower by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_load_active_power) }

    val sbLoadTotalActivePow by lazy { mView?.findViewById<NewLineSettingBar>(R.id.sb_load_total_active_power) }

    val tvMoreData by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_more_data) }

    /**
     * Container that dealWithTopoView empties and refills with a freshly built topology view on
     * every station result.
     */
    val llTopoView by lazy { mView?.findViewById<LinearLayout>(R.id.ll_topo_view) }

    val mIndicator by lazy { mView?.findViewById<MagicIndicator>(R.id.mi_date_select) }

    val ivStationHistory by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_history) }

    val ivScan by lazy { mView?.findViewById<ImageView>(R.id.iv_station_detail_qrcode) }

    val ivEditStation by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_info) }

    val ivStationRelate by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_relate) }

    /**
     * Hosts the five MicroGridDateFragment pages. The pages change only through switchFragment, so
     * the indicator and the pager stay in step.
     */
    val viewPager by lazy { mView?.findViewById<NoScrollViewPager>(R.id.fl_chart_container) }


    /**
     * Pull-to-refresh container. Load-more is switched off in initView, and the refresh spinner is
     * stopped by the observer on both "stopWaiting" and the station-info action.
     */
    val refreshLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_mircogrid) }


    //消息中心-公告相关
    private val llAnnouncement by lazy { mView?.findViewById<RoundLinearLayout>(R.id.llAnnouncement) }
    private val tvAnnouncementTitle by lazy { mView?.findViewById<TextView>(R.id.tvAnnouncementTitle) }
    private val tvAnnouncement by lazy { mView?.findViewById<TextView>(R.id.tvAnnouncement) }

    //天气显示view
    val layoutWeather: View? by lazy { findViewById<View>(R.id.layout_weather) }
    /**
     * Unlike the properties above, this one and layoutWeather resolve through the fragment's own
     * findViewById helper rather than through mView.
     */
    val ivCopyInfo: View? by lazy { findViewById<View>(R.id.tv_station_copy) }


    /**
     * The agent home view model, used here only to fetch and observe the homepage announcement. It
     * is assigned in initView and used in initData.
     */
    lateinit var mAgentHomeVm: HomeAgentVm


    //当前电站状态 2：正常 3：异常 4：离线
    var currentStatue = "0"

    //判断权限
    var wpermission: Boolean = true

    /**
     * Stays true until the first automatic collapse of the status "2" badge has measured the badge
     * size. Until then, clicks on the badge are ignored, so startShortNote never animates toward a
     * size of zero.
     */
    var isFirstShortStatue: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_single_micro_station
    }

    /**
     * Reads the station id and type from arguments and builds the five chart pages in index order
     * 0 to 4. It then binds the pages to the ViewPager, builds the indicator, selects page 0 and
     * installs the click listeners. The indicator has to exist before handlePageSelected and
     * switchFragment are called, because those calls drive it.
     */
    override fun initView() {
        mAgentHomeVm = getVM<HomeAgentVm>(HomeAgentVm::class.java)
        refreshLayout?.setEnableLoadMore(false)
        // Bundle.getLong returns 0 when the key is absent, so this is null only when the fragment
        // has no arguments at all. Every later use falls back to 0 in that case.
        mStationId = arguments?.getLong("stationId")
        mStationType = arguments?.getInt("stationType") ?: 0

        // Each page gets the same station id and type, and its own index as the date mode. Index i
        // must line up with the i-th indicator title built in initIndication.
        val fragment1 = MicroGridDateFragment.newInstance(
            mStationId ?: 0, mStationType,
            0
        )
        val fragment2 = MicroGridDateFragment.newInstance(
            mStationId ?: 0, mStationType,
            1
        )
        val fragment3 = MicroGridDateFragment.newInstance(
            mStationId ?: 0, mStationType,
            2
        )
        val fragment4 = MicroGridDateFragment.newInstance(
            mStationId ?: 0, mStationType,
            3
        )
        val fragment5 = MicroGridDateFragment.newInstance(
            mStationId ?: 0, mStationType,
            4
        )
        // A page can ask for a different date mode through this listener, and the request is
        // routed to switchFragment so the pager and the indicator change together. A dateType of
        // -1 is ignored there.
        fragment1.setListener(object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }

        })
        fragment2.setListener(object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }

        })
        fragment3.setListener(object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }

        })
        fragment4.setListener(object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }

        })
        fragment5.setListener(object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }

        })

        // Insertion order sets each page's position in the adapter, and so matches the dateType
        // index passed to newInstance.
        mFragments.add(fragment1)
        mFragments.add(fragment2)
        mFragments.add(fragment3)
        mFragments.add(fragment4)
        mFragments.add(fragment5)

        // The local adapter is filled first and then kept in the pagerAdapter field, which only
        // holds the reference.
        val pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        for (fragment in mFragments) {
            pagerAdapter.addFragment(fragment)
        }
        viewPager?.setAdapter(pagerAdapter)
        this.pagerAdapter = pagerAdapter

        initIndication()
        // Marks tab 0 as selected without the change animation before the first real selection.
        // switchFragment(0) then sets the pager and indicator with the normal animated selection.
        mFragContainer.handlePageSelected(0, false)
        switchFragment(0)
        initListener()
    }


    /**
     * Wires every click on the card, the badge and the toolbar icons. Each one goes through
     * ClickUtils.applySingleDebouncing, so rapid repeated taps open a screen or start an animation
     * only once. Actions that change the station are blocked with a toast for
     * LocalUserManager.isSimpleUser accounts.
     */
    private fun initListener() {
        // Copies three lines: the station-name label and name, then the type text and the address
        // text exactly as the card currently shows them, prefixes included.
        ClickUtils.applySingleDebouncing(ivCopyInfo) {
            ClipboardUtils.copyText(
                getString(R.string.电站) + " : " + tvStationName?.text +
                        "\n" + tvStationType?.text + "\n" + tvStationAddress?.text
            )
            ToastUtils.showShort(getString(R.string.复制成功))
        }
        // A pull triggers the same station request as onResume. The spinner is ended by the
        // observer rather than here, because the request completes asynchronously.
        refreshLayout?.setOnRefreshListener {
            lifecycleScope.launch {
                mCurrentVM.getMicroGridStationInfo(
                    this@SingleMicroStationFragment,
                    mContext!!,
                    mStationId ?: 0
                )
            }
        }

        // Expanding sets mOpenCard first, so infoCardTinyMode sees the new state if it runs during
        // the animation. clMoreInfo is not shown here; openCard shows it once the height animation
        // reaches its end.
        ClickUtils.applySingleDebouncing(ivCardOpen) {
            mOpenCard = true
            startAnimator(true)
            ivCardOpen?.visibility = View.GONE
            clControl?.visibility = View.VISIBLE
            ivWeather2?.visibility = View.VISIBLE
            ivWeather3?.visibility = View.VISIBLE
        }

        // Collapsing hides clMoreInfo at once instead of at the end, so the extra rows never
        // overflow the shrinking card. The two extra weather icons become INVISIBLE rather than
        // GONE, so the weather row keeps its layout.
        ClickUtils.applySingleDebouncing(ivCardClose) {
            mOpenCard = false
            startAnimator(false)
            clControl?.visibility = View.GONE
            ivCardOpen?.visibility = View.VISIBLE
            clMoreInfo?.visibility = View.GONE
            ivWeather2?.visibility = View.INVISIBLE
            ivWeather3?.visibility = View.INVISIBLE
        }

        // Opens the run-data screen for this station with runDataType 1000.
        ClickUtils.applySingleDebouncing(tvMoreData) {
            startActivity(Intent(mContext, RunDataActivity::class.java).apply {
                putExtra(
                    "runDataType",
                    1000
                )
                putExtra("stationId", mStationId ?: 0)
            })
        }
        // Opens the alarm list for this station. It passes the current wpermission value, which
        // stays at its default true until the first station result sets it.
        ClickUtils.applySingleDebouncing(ivStationHistory) {
            val intent = Intent(mContext, RealTimeAlarmActivity::class.java)
            intent.putExtra("stationId", mStationId ?: 0)
            intent.putExtra("fromStation", true)
            intent.putExtra("wPermission", wpermission)
            this.startActivity(intent)
        }
        // 弹出扫描框
        ClickUtils.applySingleDebouncing(ivScan) {
            // Scanning is refused for simple users before any permission check happens.
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            toScan()
        }

        ClickUtils.applySingleDebouncing(ivEditStation) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }

            // Opens the station editor in edit mode for the current user and this station, with
            // CODE_EDIT_STATION as the request code. The result is expected to come back through
            // onActivityResultFromHome.
            RouteMrg.toStationCreate(
                mContext,
                1,
                LocalUserManager.getUserId(),
                LocalUserManager.getUser().userName,
                CODE_EDIT_STATION, true, mStationId ?: 0L
            )
        }

        ClickUtils.applySingleDebouncing(ivStationRelate) {
            startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                putExtra("stationId", mStationId ?: 0)
            })
        }

        // What the badge does depends on currentStatue, the last status received. "1" starts the
        // scanner, but only for users who are not simple and have write permission. "2" toggles
        // between the collapsed and expanded badge. "3" opens the alarm list. "4", and the initial
        // "0", do nothing.
        ClickUtils.applySingleDebouncing(clStationNote) {
            when (currentStatue) {
                "1" -> {
                    if (LocalUserManager.isSimpleUser()) {
                        ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                        return@applySingleDebouncing
                    }
                    if (wpermission) {
                        toScan()
                    }
                }
                "2" -> {
                    // Ignored until the first automatic collapse has recorded clStatueHeight and
                    // clStatueWidth. After that, each tap flips statueShort through
                    // startShortNote.
                    if (isFirstShortStatue) return@applySingleDebouncing
                    if (statueShort) {
                        startShortNote(false)
                    } else {
                        startShortNote(true)
                    }
                }
                "3" -> {
                    val intent = Intent(mContext, RealTimeAlarmActivity::class.java)
                    intent.putExtra("stationId", mStationId ?: 0)
                    intent.putExtra("fromStation", true)
                    intent.putExtra("wPermission", wpermission)
                    this.startActivity(intent)
                }
            }
        }

        // The name may be cut off on the card, so in the expanded state a tap shows it in full as
        // a toast.
        ClickUtils.applySingleDebouncing(tvStationName) {
            if (mOpenCard) {
                ToastUtils.showShort(tvStationName?.text.toString())
            }
        }

    }

    /**
     * Starts the announcement request and then registers the observers. The observer for the
     * announcement result is attached within the same main-thread call, so the result cannot be
     * missed.
     */
    override fun initData() {

        mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner, mContext!!)
        initObserver()
    }

    override fun onResume() {
        // Info is refetched every time the fragment resumes. This refreshes it after returning
        // from the edit, alarm, device and scanner screens. super.onResume() first runs initView
        // on the first resume, which sets mStationId.
        super.onResume()
        mCurrentVM.getMicroGridStationInfo(this, mContext!!, mStationId ?: 0)
    }


    /**
     * Handles every action posted by MicroGridStationVm and the announcement result. The
     * station-info branch is the main consumer: it fills weather, permissions, card text and
     * status, then hands the bean to loadDetail and dealWithTopoView.
     */
    @SuppressLint("SetTextI18n")
    private fun initObserver() {

        // Dispatches on the action string. Actions not listed here are ignored.
        mCurrentVM.action.observe(this, DataObserver<MicroGridStationAction> { action ->
            when (action.action) {
                "stopWaiting" -> {
                    // Ends both the blocking dialog and any refresh in progress, so a
                    // pull-to-refresh spinner never stays open once the request finishes.
                    hideDialog()
                    refreshLayout?.finishRefresh()
                }
                "startWaiting" -> {
                    showDialog()
                }
                //获取微电网信息
                "ACTION_GET_MIRCO_STATION_INFO" -> {
                    refreshLayout?.finishRefresh()
                    //加载页面

                    val detailBean = action.msg as? MircoGridStationBean ?: run {
                        // A result that is not a MircoGridStationBean closes the screen, and
                        // nothing else in this branch runs.
                        finish()
                        return@DataObserver
                    }
                    // Weather icon paths are relative. They are prefixed with the host saved under
                    // AppConfig.HTTP_MODEL_URL_NEW, or with CommonConfig.serviceStatusAddress()
                    // when nothing is saved.
                    val shared = SPUtils.getInstance()
                    val host = shared.getString(
                        AppConfig.HTTP_MODEL_URL_NEW,
                        CommonConfig.serviceStatusAddress()
                    )

                    val weatherBeanList = detailBean.weathers
                    // Weather is shown only when more than two entries arrive. With a null list or
                    // up to two entries, the whole weather block is hidden.
                    if (weatherBeanList != null && weatherBeanList.size > 2) {
                        val todayCal = Calendar.getInstance()
                        val tomorrowCal = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
                        val dayAfterCal = Calendar.getInstance().apply { add(Calendar.DATE, 2) }

                        // Only the date part of each entry's time is parsed, in the default
                        // locale. An entry is kept when its calendar day matches today, tomorrow
                        // or the day after, judged by isSameDay in the default time zone.
                        val sdf = SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.getDefault()
                        )

                        // 过滤出三天的天气数据
                        val filteredWeatherList =
                            weatherBeanList.filter { weatherBean: MircoGridStationBean.WeatherBean ->
                                try {
                                    // An unparseable or null time throws, and the catch drops that
                                    // entry instead of failing the whole list.
                                    val date = sdf.parse(weatherBean.time)
                                    val cal = Calendar.getInstance().apply { time = date }
                                    isSameDay(cal, todayCal) || isSameDay(cal, tomorrowCal) || isSameDay(
                                        cal,
                                        dayAfterCal
                                    )
                                } catch (e: Exception) {
                                    false
                                }
                            }
                        // The check counts entries, not distinct days. For example, two entries
                        // for today plus one for tomorrow pass with size 3, but dayAfterWeather
                        // then stays null and ivWeather3 is left as it was.
                        if (filteredWeatherList.size >= 3) {
                            layoutWeather?.visibility = View.VISIBLE

                            // Disallowing the hardware bitmap config keeps the decoded icons as
                            // ordinary software bitmaps.
                            val dayOptions = RequestOptions().disallowHardwareConfig()

                            // 分别获取今天、明天、后天的天气
                            val todayWeather = filteredWeatherList.firstOrNull { weatherBean ->
                                val cal = Calendar.getInstance().apply {
                                    time = sdf.parse(weatherBean.time)
                                }
                                isSameDay(cal, todayCal)
                            }
                            val tomorrowWeather =
                                filteredWeatherList.firstOrNull { weatherBean ->
                                    val cal = Calendar.getInstance().apply {
                                        time = sdf.parse(weatherBean.time)
                                    }
                                    isSameDay(cal, tomorrowCal)
                                }
                            val dayAfterWeather =
                                filteredWeatherList.firstOrNull { weatherBean ->
                                    val cal = Calendar.getInstance().apply {
                                        time = sdf.parse(weatherBean.time)
                                    }
                                    isSameDay(cal, dayAfterCal)
                                }

                            // 更新天气显示
                            todayWeather?.let {
                                // The text shows temperature and description only when both are
                                // non-empty and not "-". For example, "23" and a description give
                                // "23℃" followed by a newline and the description; otherwise the
                                // note is cleared.
                                val temperature = it.temperature
                                val weatherDesc = it.weatherDesc
                                if (!temperature.isNullOrEmpty() && temperature != "-" &&
                                    !weatherDesc.isNullOrEmpty() && weatherDesc != "-"
                                ) {
                                    tvWeatherNote?.text =
                                        it.temperature.toString() + "℃" + "\n" + it.weatherDesc
                                } else {
                                    tvWeatherNote?.text = ""
                                }
                                // A failed load, including a null imgUrl that concatenates into a
                                // bad path, shows the icon_q_tianqi_duoyun drawable. Tomorrow and
                                // the day after are loaded the same way into ivWeather2 and
                                // ivWeather3.
                                Glide.with(this@SingleMicroStationFragment)
                                    .applyDefaultRequestOptions(dayOptions)
                                    .load(host + it.imgUrl)
                                    .error(R.drawable.icon_q_tianqi_duoyun)
                                    .into(ivWeather!!)
                            }

                            tomorrowWeather?.let {
                                Glide.with(this@SingleMicroStationFragment)
                                    .applyDefaultRequestOptions(dayOptions)
                                    .load(host + it.imgUrl)
                                    .error(R.drawable.icon_q_tianqi_duoyun)
                                    .into(ivWeather2!!)
                            }

                            dayAfterWeather?.let {
                                Glide.with(this@SingleMicroStationFragment)
                                    .applyDefaultRequestOptions(dayOptions)
                                    .load(host + it.imgUrl)
                                    .error(R.drawable.icon_q_tianqi_duoyun)
                                    .into(ivWeather3!!)
                            }
                        } else {
                            layoutWeather?.visibility = View.GONE
                        }
                    } else {
                        layoutWeather?.visibility = View.GONE
                    }

                    // A station without a wpermission value closes the screen before any card text
                    // is written.
                    if (detailBean.stationInfo?.wpermission == null) {
                        finish()
                        return@DataObserver
                    }
                    wpermission = detailBean.stationInfo?.wpermission!!
                    // Without write permission, the edit and QR-code icons, their dividers vl1 and
                    // vl2, and the icons' parent views are hidden. Nothing here sets them back to
                    // VISIBLE when permission is later true.
                    if (!wpermission) {
                        findViewById<View>(R.id.vl1)!!.visibility = View.GONE
                        findViewById<View>(R.id.iv_station_detail_info)!!.visibility =
                            View.GONE
                        findViewById<View>(R.id.vl2)!!.visibility = View.GONE
                        findViewById<View>(R.id.iv_station_detail_qrcode)!!.visibility =
                            View.GONE
                        // their columns give up their room in the row too (the words follow the icons)
                        (findViewById<View>(R.id.iv_station_detail_info)!!.parent as View).visibility = View.GONE
                        (findViewById<View>(R.id.iv_station_detail_qrcode)!!.parent as View).visibility = View.GONE
                    }
                    tvStationName?.text = detailBean.stationInfo?.stationName

                    // Missing capacity shows "-" and a missing unit shows nothing. For example,
                    // capacity "10" with unit "kWp" gives the label, ": ", then "10 kWp".
                    tvStationdVolume?.let {
                        it.text =
                            getString(R.string.光伏装机容量_简写) + ": " + (detailBean.stationInfo?.capacity
                                ?: "-") + " " + (detailBean.stationInfo?.capacityUnit ?: "")
                    }



                    tvStationEsVolume?.let {
                        it.text =
                            getString(R.string.储能装机容量_简写) + ": " + (detailBean.stationInfo?.esCapacity
                                ?: "-") + " " + (detailBean.stationInfo?.esCapacityUnit ?: "")
                    }


                    tvStationAddress?.let {
                        it.text =
                            getString(R.string.电站详情_地址) + ": " + detailBean.stationInfo?.address
                    }
                    tvStationType?.let {
                        it.text =
                            getString(R.string.电站详情_电站类型) + ": " + detailBean.stationInfo?.stationTypeDesc
                    }
                    // The status is copied into currentStatue before the badge branches, so the
                    // badge click handler always acts on the latest status.
                    currentStatue = detailBean.stationInfo?.stationStatus!!
                    // 更新电站状态和图片资源
                    when (detailBean.stationInfo?.stationStatus) {
                        "1" -> {
                            tvStationStatus?.text = getString(R.string.电站状态_空置状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_tianjia)
                            clStationNote?.setBackgroundResource(R.drawable.shape_white_corner_8)
                            // Status "1" only restores the full-width badge. The change runs
                            // through lifecycleScope, so it is dropped if the lifecycle is already
                            // destroyed.
                            lifecycleScope.launch {
                                recoverNote()
                            }
                        }

                        "2" -> {
                            tvStationStatus?.text = getString(R.string.电站状态_正常状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_yunxing_green)
                            clStationNote?.setBackgroundResource(R.drawable.shape_green_corner_8_38dab8)
                            lifecycleScope.launch {
                                // 记录展开尺寸后收缩状态栏
                                recoverNote()
                                // The size is read in post, after the layout pass that recoverNote
                                // requested, so it captures the expanded badge. Measuring before
                                // that would record the collapsed size on a repeat refresh. Only
                                // then is the badge collapsed and isFirstShortStatue cleared.
                                clStationNote?.post {
                                    clStatueHeight = clStationNote?.height ?: 0
                                    clStatueWidth = clStationNote?.width ?: 0
                                    startShortNote(true)
                                    isFirstShortStatue = false
                                }
                            }
                        }

                        "3" -> {
                            // Statuses "3" and "4" undo any earlier collapse before setting the
                            // red or gray badge.
                            recoverNote()
                            tvStationStatus?.text = getString(R.string.电站状态_异常状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_yichang_red)
                            clStationNote?.setBackgroundResource(R.drawable.shape_red_corner_8_f46262)
                        }

                        "4" -> {
                            recoverNote()
                            tvStationStatus?.text = getString(R.string.电站状态_离线状态描述)
                            ivStationStatus?.setImageResource(R.drawable.icon_xqq_zaixian_gray)
                            clStationNote?.setBackgroundResource(R.drawable.shape_gray_corner_8_9296b0)
                        }
                    }

                    // Both run after the card text is set. Neither depends on the other's output.
                    lifecycleScope.launch {
                        loadDetail(detailBean)
                        dealWithTopoView(detailBean)
                    }
                }
                "ACTION_ADD_COLLECTOR_SUCCESS" -> {

                    // For this action the message is the serial number of the collector that was
                    // just added.
                    val sn = action.msg as String
                    // Wi-Fi collectors get a dialog offering network configuration, and confirming
                    // opens the configuration screen for that one serial. Others get a plain
                    // notice with no cancel button.
                    if (mCurrentVM?.isWifiDevice(sn) == true) {

                        MessageDialog.Builder(mContext!!)
                            .setTitle(getString(R.string.公共_添加成功))
                            .setMessage(getString(R.string.是否需要网络配置) + "?")
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    jumpNetworkConfiguration(sn)
                                }
                            })
                            .show()
                    } else {
                        MessageDialog.Builder(mContext!!)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(getString(R.string.公共_添加成功))
                            .setCancel(null)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                }
                            })
                            .show()
                    }
                    // The station is fetched again in both cases, so the new device shows up in
                    // the counts and the topology.
                    mCurrentVM.getMicroGridStationInfo(
                        this@SingleMicroStationFragment,
                        mContext!!,
                        mStationId ?: 0
                    )
                }

                "showToast" -> {
                    // The message is expected to be a String; anything else fails the cast.
                    ToastUtils.showShort(action.msg as String)
                }
            }
        })

        // A null announcement hides the banner, as handled in refreshAnnouncementInfo.
        mAgentHomeVm.announcementInfo.observe(
            this@SingleMicroStationFragment,
            DataObserver(::refreshAnnouncementInfo)
        )

    }

    /**
     * Stores the current chart page index under INTENT_KEY_IN_FRAGMENT_INDEX. No code here reads
     * it back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.getCurrentItem())
        }

    }

    /**
     * 切换Fragment
     */
    fun switchFragment(fragmentIndex: Int) {
        // -1 means no selection and leaves both controls unchanged. Any other index moves the
        // pager and the indicator together.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        mFragContainer.handlePageSelected(fragmentIndex)
    }


    /**
     * 初始化导航器和导航器文本
     */
    private fun initIndication() {
        // Five titles, in the same order as the page indices 0 to 4 created in initView.
        val mTitleTextList = arrayListOf(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )
        val commonNavigator = CommonNavigator(mContext)
        // Adjust mode makes the titles share the indicator's width instead of scrolling.
        commonNavigator.isAdjustMode = true
        val commonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = mTitleTextList.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = mTitleTextList[index]
                // A title click goes through switchFragment rather than setting the pager
                // directly, so the helper's selection state stays in step.
                titleView.setOnClickListener { switchFragment(index) }
                return titleView
            }

            // Returning null draws no underline; the selected state shows only through the title
            // views.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }


        commonNavigator.adapter = commonNavigatorAdapter
        mIndicator?.navigator = commonNavigator
        val titleContainer: LinearLayout = commonNavigator.titleContainer
        // Dividers are shown only between titles, with 15 dp of padding converted to pixels.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = SizeUtils.dp2px(15f)

        // Attaching the helper lets handlePageSelected drive the indicator's selection and
        // animation.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    /**
     * Fills the count, grid, PV, storage and load groups from emsPlantInfoOutPut. A group is
     * hidden when all of its values are null, and a single row is hidden when only its own value
     * is null. Values are shown as received followed by a space and the matching unit field.
     */
    fun loadDetail(mircoBean: MircoGridStationBean) {

        val emsPlantInfoOutPutBean = mircoBean.emsPlantInfoOutPut
        //逆变器
        val spiCount = emsPlantInfoOutPutBean?.spiCount
        //储能pcs数量
        val pcsCount = emsPlantInfoOutPutBean?.pcsCount
        //柴发数量
        val dgCount = emsPlantInfoOutPutBean?.dgCount

        //电网有功功率
        val activePower: String? = emsPlantInfoOutPutBean?.gridActivePower

        //电网无功功率
        val reactivePower: String? =
            emsPlantInfoOutPutBean?.gridReactivePower

        //系统总电网电量
        val totalPower: String? =
            emsPlantInfoOutPutBean?.totalGridElectricity

        //功率因数-并网点
        val powerFactor: String? =
            emsPlantInfoOutPutBean?.powerFactor

        //光伏总有功功率
        val pvActivePower: String? =
            emsPlantInfoOutPutBean?.pvActivePower

        //当日光伏总发电量
        val dayPvIntput: String? =
            emsPlantInfoOutPutBean?.dayPvInput

        //光伏累计发电量
        val totalPvInput: String? =
            emsPlantInfoOutPutBean?.totalPvInput

        //储能总有功功率
        val storageActivePower: String? =
            emsPlantInfoOutPutBean?.storageActivePower

        //储能总无功功率
        val storageReactivePower: String? =
            emsPlantInfoOutPutBean?.storageReactivePower

        //累计充电量(日)
        val dayCharge: String? = emsPlantInfoOutPutBean?.dayCharge

        //累计放电量(日)
        val dayDisCharge: String? = emsPlantInfoOutPutBean?.dayDischarge

        //累计充电量(总)
        val totalCharge: String? = emsPlantInfoOutPutBean?.totalCharge

        //累计放电量(总)
        val totalDisCharge: String? = emsPlantInfoOutPutBean?.totalDischarge
        //soc
        val soc: String? = emsPlantInfoOutPutBean?.soc

        //负载功率
        val loadActivePower: String? = emsPlantInfoOutPutBean?.loadActivePower

        //系统负载总用电量
        val totalLoadElectricity: String? =
            emsPlantInfoOutPutBean?.totalLoadElectricity

        // With no output block, the four data groups are hidden and clNum is left as it was.
        if (emsPlantInfoOutPutBean == null) {
            clPv?.visibility = View.GONE
            clPs?.visibility = View.GONE
            clLoad?.visibility = View.GONE
            clGrid?.visibility = View.GONE
            return
        }
        // Every group and row is made visible first, because the views are reused on each refresh.
        // Without this, a row hidden by an earlier null would stay hidden after its value returns.
        listOf<View?>(
            clNum, sbInverterNum, sbPcsNum, sbCfNum,
            clGrid, sbGridTotalActivePower, sbGridNoneTotalActivePower, sbGridTotalPower, sbGridPowerVal,
            clPv, sbPvTotalActivePower, sbPvDayInputPower, sbPvTotalInputPower,
            clPs, sbPsTotalActivePower, sbPsNoneTotalActivePower, sbPsDayChargePower,
            sbPsDayDischargePower, sbPsTotalChargePower, sbPsTotalDischargePower, sbPsSoc,
            clLoad, sbLoadActivePower, sbLoadTotalActivePow
        ).forEach { it?.visibility = View.VISIBLE }
        //数量
        if (spiCount == null && pcsCount == null && dgCount == null) {
            // No count values at all hides the whole count group. Otherwise each missing count
            // hides only its own row.
            clNum?.visibility = View.GONE
        } else { //数量数据填充
            if (spiCount != null) {
                // Counts are shown with no unit. Prefixing with "" turns the number into text.
                sbInverterNum?.setRightText("" + spiCount)
            } else {
                sbInverterNum?.visibility = View.GONE
            }

            if (pcsCount != null) {
                sbPcsNum?.setRightText("" + pcsCount)
            } else {
                sbPcsNum?.visibility = View.GONE
            }

            if (dgCount != null) {
                sbCfNum?.setRightText("" + dgCount)
            } else {
                sbCfNum?.visibility = View.GONE
            }
        }

        //电网
        if (activePower == null && reactivePower == null && totalPower == null && powerFactor == null) {
            clGrid?.visibility = View.GONE
        } else { //电力数据填充
            if (activePower != null) {
                // Grid rows: active and reactive power and the total carry their own unit fields.
                // The power factor is shown bare.
                sbGridTotalActivePower?.setRightText(
                    "" + activePower + " " + emsPlantInfoOutPutBean?.gridActivePowerUnit
                )
            } else {
                sbGridTotalActivePower?.visibility = View.GONE
            }
            if (reactivePower != null) {
                sbGridNoneTotalActivePower?.setRightText(
                    reactivePower + " " + emsPlantInfoOutPutBean?.gridReactivePowerUnit
                )
            } else {
                sbGridNoneTotalActivePower?.visibility = View.GONE
            }
            if (totalPower != null) {
                sbGridTotalPower?.setRightText(
                    totalPower + " " + emsPlantInfoOutPutBean?.totalGridElectricityUnit
                )
            } else {
                sbGridTotalPower?.visibility = View.GONE
            }
            if (powerFactor != null) {
                sbGridPowerVal?.setRightText("" + powerFactor)
            } else {
                sbGridPowerVal?.visibility = View.GONE
            }
        }
        //光伏
        if (pvActivePower == null && dayPvIntput == null && totalPvInput == null) {
            clPv?.visibility = View.GONE
        } else {
            //光伏数据填充
            if (pvActivePower != null) {
                sbPvTotalActivePower?.setRightText(
                    pvActivePower + " " + emsPlantInfoOutPutBean?.pvActivePowerUnit
                )
            } else {
                sbPvTotalActivePower?.visibility = View.GONE
            }
            if (dayPvIntput != null) {
                sbPvDayInputPower?.setRightText(
                    dayPvIntput + " " + emsPlantInfoOutPutBean?.dayPvInputUnit
                )
            } else {
                sbPvDayInputPower?.visibility = View.GONE
            }
            if (totalPvInput != null) {
                sbPvTotalInputPower?.setRightText(
                    totalPvInput + " " + emsPlantInfoOutPutBean?.totalPvInputUnit
                )
            } else {
                sbPvTotalInputPower?.visibility = View.GONE
            }
        }
        //储能
        if (storageActivePower == null && storageReactivePower == null && dayCharge == null && dayDisCharge == null && totalCharge == null && totalDisCharge == null && soc == null) {
            // The storage group is hidden only when all seven storage values are null.
            clPs?.visibility = View.GONE
        } else {
            //储能数据填充
            if (storageActivePower != null) {
                sbPsTotalActivePower?.setRightText(
                    storageActivePower + " " + emsPlantInfoOutPutBean?.storageActivePowerUnit
                )
            } else {
                sbPsTotalActivePower?.visibility = View.GONE
            }
            if (storageReactivePower != null) {
                sbPsNoneTotalActivePower?.setRightText(
                    storageReactivePower + " " + emsPlantInfoOutPutBean?.storageReactivePowerUnit
                )
            } else {
                sbPsNoneTotalActivePower?.visibility = View.GONE
            }
            if (dayCharge != null) {
                sbPsDayChargePower?.setRightText(
                    dayCharge + " " + emsPlantInfoOutPutBean?.dayChargeUnit
                )
            } else {
                sbPsDayChargePower?.visibility = View.GONE
            }
            if (dayDisCharge != null) {
                sbPsDayDischargePower?.setRightText(
                    dayDisCharge + " " + emsPlantInfoOutPutBean?.dayDischargeUnit
                )
            } else {
                sbPsDayDischargePower?.visibility = View.GONE
            }
            if (totalCharge != null) {
                sbPsTotalChargePower?.setRightText(
                    totalCharge + " " + emsPlantInfoOutPutBean?.totalChargeUnit
                )
            } else {
                sbPsTotalChargePower?.visibility = View.GONE
            }
            if (totalDisCharge != null) {
                sbPsTotalDischargePower?.setRightText(
                    totalDisCharge + " " + emsPlantInfoOutPutBean?.totalDischargeUnit
                )
            } else {
                sbPsTotalDischargePower?.visibility = View.GONE
            }
            if (soc != null) {
                // SOC uses a fixed " %" suffix rather than a unit field. For example, "85" is
                // shown as "85 %".
                sbPsSoc?.setRightText("" + soc + " %")
            } else {
                sbPsSoc?.visibility = View.GONE
            }
        }
        //负载
        if (loadActivePower == null && totalLoadElectricity == null) {
            clLoad?.visibility = View.GONE
        } else {
            //负载数据填充
            if (loadActivePower != null) {
                sbLoadActivePower?.setRightText(
                    loadActivePower + " " + emsPlantInfoOutPutBean?.loadActivePowerUnit
                )
            } else {
                sbLoadActivePower?.visibility = View.GONE
            }
            if (totalLoadElectricity != null) {
                sbLoadTotalActivePow?.setRightText(
                    totalLoadElectricity + " " + emsPlantInfoOutPutBean?.totalLoadElectricityUnit
                )
            } else {
                sbLoadTotalActivePow?.visibility = View.GONE
            }
        }


    }


    /**
     * Called from the host screen with the result of the station editor. Only CODE_EDIT_STATION is
     * handled.
     */
    fun onActivityResultFromHome(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CODE_EDIT_STATION -> {
                // 123 is the result code this method treats as a successful edit. The edited
                // station type arrives as a string extra and is parsed to Int before
                // AppUtils.judgeStationType maps it.
                if (resultCode == 123) {
                    val stationType = AppUtils.judgeStationType(data?.getStringExtra("stationType")!!.toInt())
                    // If the edited station is still of type 7, 4 or 6, it stays on this screen
                    // and is reloaded. Any other type finishes the host activity and opens
                    // HomeActivity instead.
                    if (stationType == 7 || stationType == 4 || stationType == 6) {
                        mCurrentVM?.getMicroGridStationInfo(lifecycleOwner, mContext!!, mStationId ?: 0)
                    } else {
                        if (attachActivity != null) {
                            ActivityUtils.finishActivity(attachActivity!!)
                            ActivityUtils.startActivity(attachActivity!!, HomeActivity::class.java)
                        }

                    }

                } else {

                    data?.getBooleanExtra("isDelete", false)
                }
            }
        }
    }


    /**
     * Chooses the AC or DC topology view from plantRealTimeData.dcAc: 0 selects the DC view, and
     * any other value, including null, selects the AC view. It replaces the contents of
     * llTopoView, then starts flow animations and writes titles and values from the parsed active
     * powers. The signs of those powers and sysState decide which lines move, and in which
     * direction.
     */
    fun dealWithTopoView(mircoBean: MircoGridStationBean?) {
        // mStationType is overwritten here from the live data, so the value passed in through
        // arguments no longer matters after the first result.
        if (mircoBean?.plantRealTimeData?.dcAc == 0) {
            //直流微网
            mStationType = 4
        } else {
            mStationType = 6
        }
        if (mStationType == 6) {

            // The new view is held strongly by topoView as soon as it is assigned, so the get()
            // call right after construction returns it.
            val reference = WeakReference(TopoMGACView(mContext))
            reference.get()?.let {
                topoView = it
            }

        } else {
            val reference = WeakReference(TopoMGDCView(mContext))
            reference.get()?.let {
                topoView = it
            }
            (topoView as TopoMGDCView).setSPITitle1("SPT(kW)")

        }
        // The view fills the container's width and sets its own height.
        topoView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Removing the old children first leaves exactly one topology view in the container after
        // every refresh.
        llTopoView?.removeAllViews()
        llTopoView?.addView(topoView)

        //生成数据流图
        val getEmsPlantInfoOutPut = mircoBean?.emsPlantInfoOutPut ?: return

        // Each power value is parsed with NumberUtil.parseDouble. The signs are used below: a
        // positive PS and a negative PS start opposite line directions, and a value of exactly 0
        // starts no movement on that line.
        val PV = NumberUtil.parseDouble(getEmsPlantInfoOutPut.pvActivePower)
        val PS = NumberUtil.parseDouble(getEmsPlantInfoOutPut.storageActivePower)
        val CF = NumberUtil.parseDouble(getEmsPlantInfoOutPut.dgActivePower)
        val FZ = NumberUtil.parseDouble(getEmsPlantInfoOutPut.loadActivePower)
        val DW = NumberUtil.parseDouble(getEmsPlantInfoOutPut.gridActivePower)
        val SOC = NumberUtil.parseDouble(getEmsPlantInfoOutPut.soc)

        // A unit is wrapped in parentheses for the titles. For example, "kW" becomes "(kW)", and a
        // null unit adds nothing.
        val unitPV =
            if (getEmsPlantInfoOutPut.pvActivePowerUnit == null) "" else "(" + getEmsPlantInfoOutPut.pvActivePowerUnit + ")"
        val unitPS =
            if (getEmsPlantInfoOutPut.storageActivePowerUnit == null) "" else "(" + getEmsPlantInfoOutPut.storageActivePowerUnit + ")"
        val unitCF =
            if (getEmsPlantInfoOutPut.dgActivePowerUnit == null) "" else "(" + getEmsPlantInfoOutPut.dgActivePowerUnit + ")"
        val unitFZ =
            if (getEmsPlantInfoOutPut.loadActivePowerUnit == null) "" else "(" + getEmsPlantInfoOutPut.loadActivePowerUnit + ")"
        val unitDW =
            if (getEmsPlantInfoOutPut.gridActivePowerUnit == null) "" else "(" + getEmsPlantInfoOutPut.gridActivePowerUnit + ")"

        when (mStationType == 6) {
            true -> {
                val topoACView = topoView as TopoMGACView
                // In the AC view, PV above 0 animates the two lines leading from PV toward centre
                // A. CF above 0 and FZ above 0 each animate their own line to centre B, with FZ
                // moving in the opposite direction flag.
                if (PV > 0) {
                    topoACView.startPV2SPILineMove(true)
                    topoACView.startSPI2CenterAMove(true)
                }
                // The sign of PS flips both storage lines. A positive PS runs PCS-to-battery with
                // false and PCS-to-centre with true; a negative PS swaps both flags.
                if (PS > 0) {
                    topoACView.startPCS2BatteryMove(false)
                    topoACView.startPCS2CenterAMove(true)
                } else if (PS < 0) {
                    topoACView.startPCS2BatteryMove(true)
                    topoACView.startPCS2CenterAMove(false)
                }
                if (CF > 0) {
                    topoACView.startCF2CenterBMove(true)
                }

                if (FZ > 0) {
                    topoACView.startFZ2CenterBMove(false)
                }
                // Only when sysState is "0" does grid power animate its line, and only then does
                // the label use R.string.流图_并网. A non-zero sysState, or DW of 0, sets the
                // R.string.流图_离网 label with no grid movement.
                if (DW > 0) {//电网有功功率>0,电网-中心B点
                    if (getEmsPlantInfoOutPut.sysState == "0") {
                        topoACView.startCenterB2DGMove(false)
                        topoACView.setDGType1(getString(R.string.流图_并网))

                    } else {
                        topoACView.setDGType1(getString(R.string.流图_离网))
                    }
                } else if (DW < 0) {//电网有功功率<0,中心B点-电网
                    if (getEmsPlantInfoOutPut.sysState == "0") {
                        topoACView.startCenterB2DGMove(true)
                        topoACView.setDGType1(getString(R.string.流图_并网))
                    } else {
                        topoACView.setDGType1(getString(R.string.流图_离网))
                    }
                } else {
                    topoACView.setDGType1(getString(R.string.流图_离网))
                }
                // The centre line compares side A (PV + PS) with side B. Grid power joins side B
                // only when sysState is "0". For example, with PV 5, PS -2, CF 0, FZ 4, DW 3 and
                // sysState "0", side A is 3 and side B is -1, so the line moves with true; equal
                // sides start no movement. A null sysState is not "0", so it takes the path
                // without grid power.
                if (getEmsPlantInfoOutPut.sysState != "0") {//sysState != 0 时不计入电网功率
                    val centerValue = (PV + PS).toFloat()
                    val centerBValue = (CF - FZ).toFloat()
                    when (centerValue > centerBValue) {
                        true -> {
                            topoACView.startCenterLineMove(true)
                        }

                        false -> if (centerValue < centerBValue) {
                            topoACView.startCenterLineMove(false)
                        }
                    }
                } else {
                    val centerValue = (PV + PS).toFloat()
                    val centerBValue = (CF + DW - FZ).toFloat()
                    when (centerValue > centerBValue) {
                        true -> {
                            topoACView.startCenterLineMove(true)
                        }

                        false -> if (centerValue < centerBValue) {
                            topoACView.startCenterLineMove(false)
                        }
                    }

                }

                val pvTitle = getString(R.string.流图_光伏)
                topoACView.setPVTitle1(pvTitle)
                topoACView.setPVValue1("")

                val spiTitle = getString(R.string.SPI) + unitPV
                topoACView.setSPITitle1(spiTitle)
                val spiValue = abs(PV)
                // Values are shown as magnitudes with three decimals, and Locale.ENGLISH keeps the
                // decimal point a dot in every locale. For example, PV -2.5 is shown as "2.500".
                val format = String.format(Locale.ENGLISH, "%.3f", spiValue)
                topoACView.setSPIValue1("" + format)


                val pcsTitle = getString(R.string.PCS) + unitPS
                topoACView.setPCSTitle1(pcsTitle)
                val pcsValue = abs(PS)
                val format1 = String.format(Locale.ENGLISH, "%.3f", pcsValue)
                topoACView.setPCSValue1("" + format1)


                val batteryTitle = getString(R.string.SOC)
                topoACView.setBatteryTitle1(batteryTitle)
                topoACView.setBatteryValue1("")
                val batterySoc = abs(SOC)
                val format2 = String.format(Locale.ENGLISH, "%.3f", batterySoc)
                topoACView.setBatterySocValue1("" + format2 + "%")


                val cfTitle = getString(R.string.流图_柴发) + unitCF
                topoACView.setCFTitle1(cfTitle)
                val cfValue = abs(CF)
                val format3 = String.format(Locale.ENGLISH, "%.3f", cfValue)
                topoACView.setCFValue1("" + format3)


                val fzTitle = getString(R.string.流图_负载) + unitFZ
                topoACView.setFZTitle1(fzTitle)
                val fzValue = abs(FZ)
                val format4 = String.format(Locale.ENGLISH, "%.3f", fzValue)
                topoACView.setFZValue1("" + format4)


                val dgTitle = getString(R.string.流图_电网) + unitDW
                topoACView.setDGTitle1(dgTitle)
                val dgValue = abs(DW)
                val format5 = String.format(Locale.ENGLISH, "%.3f", dgValue)
                topoACView.setDGValue1("" + format5)

            }

            false -> {
                // The DC view ties the PV animations to PV above 0, drives the battery arrow from
                // bmsRunState rather than from PS, and drives the centre line from the sign of PS
                // alone.
                val topoDCView = topoView as TopoMGDCView
                //PV、PS
                if (PV > 0) {
                    // When PS is also above 0, the PCS-to-point line starts as well; the PS block
                    // further down starts it again with the same flag.
                    if (PS > 0) {
                        topoDCView.startPV2SPILineMove(true)
                        topoDCView.startSPI2PointMove(true)
                        topoDCView.startPCS2PointfMove(false)
                    } else {
                        topoDCView.startPV2SPILineMove(true)
                        topoDCView.startSPI2PointMove(true)
                    }
                }

                //CF
                if (CF > 0) {
                    topoDCView.startCF2CenterBMove(true)
                }
                //FZ
                if (FZ > 0) {
                    topoDCView.startFZ2CenterBMove(false)
                }
                //DW
                when (getEmsPlantInfoOutPut.sysState != null) {
                    // A non-null sysState uses the same grid rules as the AC view. A null sysState
                    // only sets the R.string.流图_离网 label.
                    true -> if (DW > 0) {//电网有功功率>0,电网-中心B点
                        if (getEmsPlantInfoOutPut.sysState == "0") {
                            topoDCView.startCenterB2DGMove(false)
                            topoDCView.setDGType1(getString(R.string.流图_并网))
                        } else {
                            topoDCView.setDGType1(getString(R.string.流图_离网))
                        }
                    } else if (DW < 0) {//电网有功功率<0,中心B点-电网
                        if (getEmsPlantInfoOutPut.sysState == "0") {
                            topoDCView.startCenterB2DGMove(true)
                            topoDCView.setDGType1(getString(R.string.流图_并网))
                        } else {
                            topoDCView.setDGType1(getString(R.string.流图_离网))
                        }
                    } else {
                        topoDCView.setDGType1(getString(R.string.流图_离网))
                    }

                    false -> topoDCView.setDGType1(getString(R.string.流图_离网))
                }
                //根据电池运行状态设置箭头方向
                if (mircoBean.emsPlantInfoOutPut?.bmsRunState == 1) {
                    // bmsRunState 1 runs the point-to-battery line with false, and -1 runs it with
                    // true. Any other value leaves that line unanimated.
                    topoDCView.startPoint2BatteryMove(false)
                } else if (mircoBean.emsPlantInfoOutPut?.bmsRunState == -1) {
                    topoDCView.startPoint2BatteryMove(true)

                }
                // A positive PS runs the centre line with true, and a negative PS runs it with
                // false. When PS is exactly 0, no storage or centre line moves.
                when (PS > 0) {
                    true -> {
                        topoDCView.startPCS2PointfMove(false)
                        topoDCView.startPCS2CenterAMove(true)
                        topoDCView.startCenterLineMove(true)
                    }

                    false -> if (PS < 0) {
                        topoDCView.startPCS2PointfMove(true)
                        topoDCView.startCenterLineMove(false)
                        topoDCView.startPCS2CenterAMove(false)
                    }
                }

                val pvTitle = getString(R.string.流图_光伏)
                topoDCView.setPVTitle1(pvTitle)
                topoDCView.setPVValue1("")

                // The DC view uses the literal "SPT" plus the PV unit, where the AC view uses the
                // R.string.SPI resource.
                val spiTitle = "SPT" + unitPV
                topoDCView.setSPITitle1(spiTitle)
                val spiValue = abs(PV)
                val format = String.format(Locale.ENGLISH, "%.3f", spiValue)
                topoDCView.setSPIValue1("" + format)


                val pcsTitle = getString(R.string.PCS) + unitPS
                topoDCView.setPCSTitle1(pcsTitle)
                val pcsValue = abs(PS)
                val format1 = String.format(Locale.ENGLISH, "%.3f", pcsValue)
                topoDCView.setPCSValue1("" + format1)


                val batteryTitle = getString(R.string.SOC)
                topoDCView.setBatteryTitle1(batteryTitle)
                topoDCView.setBatteryValue1("")
                val batterySoc = abs(SOC)
                val format2 = String.format(Locale.ENGLISH, "%.3f", batterySoc)
                topoDCView.setBatterySocValue1("" + format2 + "%")


                val cfTitle = getString(R.string.流图_柴发) + unitCF
                topoDCView.setCFTitle1(cfTitle)
                val cfValue = abs(CF)
                val format3 = String.format(Locale.ENGLISH, "%.3f", cfValue)
                topoDCView.setCFValue1("" + format3)


                val fzTitle = getString(R.string.流图_负载) + unitFZ
                topoDCView.setFZTitle1(fzTitle)
                val fzValue = abs(FZ)
                val format4 = String.format(Locale.ENGLISH, "%.3f", fzValue)
                topoDCView.setFZValue1("" + format4)


                val dgTitle = getString(R.string.流图_电网) + unitDW
                topoDCView.setDGTitle1(dgTitle)
                val dgValue = abs(DW)
                val format5 = String.format(Locale.ENGLISH, "%.3f", dgValue)
                topoDCView.setDGValue1("" + format5)

            }


        }


    }

    /**
     * When storage and camera permissions are both already granted, it goes straight to
     * applyPermission. Otherwise it first shows the explanation dialog, and applyPermission runs
     * only if the user confirms.
     */
    private fun toScan() {
        if (XXPermissions.isGranted(
                mContext!!, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA
            )
        ) {
            applyPermission()
        } else {
            showCameraPermissionTipDialog()
        }
    }

    /**
     * Confirming requests the permissions. Cancelling closes the dialog without scanning.
     */
    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext!!)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景)).setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消)).setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()
                }
            }).show()


    }

    /**
     * Requests storage and camera through XXPermissions and opens ScannerActivity only when all
     * are granted. When the scanner returns, the station is fetched again whatever the result
     * code, so any device added by scanning appears.
     */
    private fun applyPermission() {
        XXPermissions.with(this).permission(
            Permission.WRITE_EXTERNAL_STORAGE,
            Permission.CAMERA
        ).request(object : PermissionCallback() {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // With a partial grant, all is false and the scanner is not opened.
                if (all) {
                    startActivityForResult(
                        Intent(
                            mContext,
                            ScannerActivity::class.java
                        ), object : BaseActivity.OnActivityCallback {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                mCurrentVM.getMicroGridStationInfo(
                                    this@SingleMicroStationFragment,
                                    mContext!!,
                                    mStationId ?: 0
                                )
                            }
                        }
                    )
                }
            }
        })
    }

    /**
     * Wraps the single serial in a list, because the configuration screen takes its devices as a
     * string list extra under "device".
     */
    fun jumpNetworkConfiguration(sn: String) {
        val devices = ArrayList<String>()
        devices.add(sn)
        val intent = Intent(mContext, NetworkConfigurationSelectDevcieActivity::class.java)
        intent.putStringArrayListExtra("device", devices)
        startActivity(intent)
    }

    /**
     * Animates the info card's height over 500 ms, from 100 dp to 250 dp when opening and back
     * when closing, while fading in the matching background image from alpha 0. When the animation
     * ends, openCard switches the card background and, when opening, reveals clMoreInfo.
     */
    private fun startAnimator(b: Boolean) {
        ivCardBg?.setImageDrawable(
            if (!b) {
                ContextCompat.getDrawable(mContext!!, R.drawable.img_xqq_shouqi)

            } else {
                ContextCompat.getDrawable(mContext!!, R.drawable.img_xqq_zhankai)
            }
        )
        // The new image starts fully transparent and reaches full opacity together with the
        // height.
        ivCardBg?.alpha = 0F

        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            // At animatedValue 0.5, both directions give 175 dp: 100 + 150 × 0.5 when opening, and
            // 250 − 150 × 0.5 when closing, converted to pixels before toInt.
            val newHeight: Int = (if (b) {
                SizeUtils.dp2px(100f) + SizeUtils.dp2px(150f) * animatedValue
            } else {
                SizeUtils.dp2px(250f) - SizeUtils.dp2px(150f) * animatedValue
            }).toInt()
            // lifecycleScope runs on the main thread and is cancelled when the lifecycle is
            // destroyed, so frames arriving after destroy no longer touch the card.
            lifecycleScope.launch {
                // 按动画进度调整卡片高度和背景透明度
                mlInfoCard?.layoutParams?.let { params ->
                    params.height = newHeight
                    mlInfoCard?.layoutParams = params
                }
                ivCardBg?.alpha = animatedValue
                // The final frame reports exactly 1, so openCard runs once per animation.
                if (animatedValue >= 1f) {
                    openCard(b)
                }
            }
        }
        valueAnimator.start()
    }


    /**
     * The parameter shadows the field of the same name; only the argument decides the background.
     * Expanding also makes clMoreInfo visible, which the close click hid.
     */
    fun openCard(mOpenCard: Boolean) {
        if (!mOpenCard) {
            mlInfoCard?.background = ContextCompat.getDrawable(mContext!!, R.drawable.img_xqq_shouqi)
        } else {
            clMoreInfo?.visibility = View.VISIBLE
            mlInfoCard?.background = ContextCompat.getDrawable(mContext!!, R.drawable.img_xqq_zhankai)
        }
    }

    /**
     * Switches the card between a compact mode and its normal mode. Both paths are posted to run
     * after the current layout pass. In normal mode, the background image and controls follow
     * mOpenCard.
     */
    fun infoCardTinyMode(isSwitchDate: Boolean) {
        if (isSwitchDate) {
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
            mlInfoCard?.post {
                lifecycleScope.launch {
                    ivWeather?.visibility = View.GONE
                    tvWeatherNote?.visibility = View.GONE
                    ivCardOpen?.visibility = View.GONE
                    ivCardBg?.visibility = View.GONE
                    clControl?.visibility = View.GONE
                }
            }
        }
        // Logs the card height at call time, before either posted block has run.
        LogUtils.i("MotionLayout =>> infoCardTinyMode: height = ${mlInfoCard?.height}")
    }

    /**
     * Compares year, month and day of month, so two times on the same calendar date match whatever
     * their hours. Each Calendar uses its own time zone; here both come from Calendar.getInstance.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
    }



    /**
     * The banner title is set on every call. A non-null announcement shows the banner, and a tap
     * opens MessageDetailActivity with the announcement converted to a MsgNotiSubItem, serialized
     * to JSON with Gson and flagged as an announcement to clear as read.
     */
    private fun refreshAnnouncementInfo(announcementInfo: AnnouncementInfo?) {
        tvAnnouncementTitle?.text = ""+getString(R.string.消息中心_公告)
        if (announcementInfo != null) {
            llAnnouncement?.visibility = View.VISIBLE
            tvAnnouncement?.text = ""+ announcementInfo.announcementContent
            // The click handler is installed again on every non-null result and captures the
            // announcement from that call.
            ClickUtils.applySingleDebouncing(llAnnouncement) {
                var item = MsgNotiItem.MsgNotiSubItem()
                item.notificationTitle = announcementInfo.announcementTitle
                item.createTime = announcementInfo.createTime;
                item.notificationContent = announcementInfo.announcementContent;
                item.notificationId = announcementInfo.announcementId!!.toLong();
                startActivity(Intent(activity, MessageDetailActivity::class.java).apply {
                    putExtra("isAnnouncement", true)
                    putExtra("msg", GsonUtils.toJson(item))
                    putExtra("clearRead", true)
                })

            }
        } else {
            llAnnouncement?.visibility = View.GONE
        }

    }

    /**
     * Restores the badge to full width with content-sized height, shows its text again and sets
     * the status icon's start margin to dp_14. This is the expanded layout that startShortNote
     * measures and animates from.
     */
    fun recoverNote() {
        clStationNote?.visibility = View.VISIBLE
        tvStationStatus?.visibility = View.VISIBLE
        val params: ViewGroup.LayoutParams? = clStationNote?.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        clStationNote?.setLayoutParams(params)
        clStationNote?.requestLayout()

        // The icon is assumed to sit inside a ConstraintLayout, so its params can be cast
        // directly.
        val marginParams = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        marginParams.marginStart = mContext!!.resources.getDimension(R.dimen.dp_14).toInt()
        ivStationStatus?.setLayoutParams(marginParams)
        ivStationStatus?.requestLayout()
    }

    /**
     * Animates the status badge over 500 ms between its recorded expanded size and a dp_36 square,
     * and moves the icon's start margin between dp_14 and dp_8. true collapses and hides the text
     * first; false shows the text and grows back. statueShort is updated before the animation
     * starts, so a quick second tap reverses it.
     */
    fun startShortNote(b: Boolean) {
        statueShort = b
        val params: ViewGroup.LayoutParams? = clStationNote?.layoutParams
        val ivParams = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams

        if (!b) {
            tvStationStatus?.visibility = View.VISIBLE

            val valueAnimator = ValueAnimator.ofFloat(
                0f, 1.0f
            )
            valueAnimator.duration = 500
            valueAnimator.addUpdateListener {
                // Frames arriving after the fragment has lost its context are skipped, so the
                // animator can finish without touching resources.
                if (mContext == null || mContext!!.resources == null) return@addUpdateListener
                val animatedValue = it.animatedValue as Float

                // For example, if dp_36 resolves to 36 px and the recorded height is 100 px, then
                // at animatedValue 0.25 the expanding height is (100 − 36) × 0.25 + 36 = 52 px.
                // The width follows the same formula with clStatueWidth.
                val height =
                    (clStatueHeight - mContext!!.resources.getDimension(R.dimen.dp_36)) * animatedValue + mContext!!.resources.getDimension(
                        R.dimen.dp_36
                    )

                val width =
                    (clStatueWidth - mContext!!.resources.getDimension(R.dimen.dp_36)) * animatedValue + mContext!!.resources.getDimension(
                        R.dimen.dp_36
                    )


                params?.height = height.toInt()
                params?.width = width.toInt()


                clStationNote?.setLayoutParams(params)
                clStationNote?.requestLayout()


                // The margin rises from dp_8 at the start to dp_14 at the end, in step with the
                // badge size.
                ivParams.marginStart =
                    ((mContext!!.resources.getDimension(R.dimen.dp_14) - mContext!!.resources.getDimension(
                        R.dimen.dp_8
                    )) * animatedValue + mContext!!.resources.getDimension(R.dimen.dp_8)).toInt()

                ivStationStatus?.setLayoutParams(ivParams)
                ivStationStatus?.requestLayout()
            }
            valueAnimator.start()
        } else {

            //收缩
            tvStationStatus?.visibility = View.GONE

            val valueAnimator = ValueAnimator.ofFloat(
                0f, 1.0f
            )


            valueAnimator.duration = 500
            valueAnimator.addUpdateListener {
                if (mContext == null || mContext!!.resources == null) return@addUpdateListener
                val animatedValue = it.animatedValue as Float

                // Collapsing runs the same formula with (1 − animatedValue). Using the example
                // above, 0.25 gives 64 × 0.75 + 36 = 84 px, and the badge ends at exactly dp_36.
                val height = (clStatueHeight - mContext!!.resources.getDimension(R.dimen.dp_36)) * (1
                        - animatedValue) + mContext!!.resources.getDimension(R.dimen.dp_36)
                val width = (clStatueWidth - mContext!!.resources.getDimension(R.dimen.dp_36)) * (1
                        - animatedValue) + mContext!!.resources.getDimension(R.dimen.dp_36)


                params?.height = height.toInt()
                params?.width = width.toInt()


                clStationNote?.setLayoutParams(params)
                clStationNote?.requestLayout()

                ivParams.marginStart =
                    ((mContext!!.resources.getDimension(R.dimen.dp_14) - mContext!!.resources.getDimension(
                        R.dimen.dp_8
                    )) * (1 - animatedValue) + mContext!!.resources.getDimension(R.dimen.dp_8)).toInt()

                ivStationStatus?.setLayoutParams(ivParams)
                ivStationStatus?.requestLayout()
            }
            valueAnimator.start()
        }

    }


    /**
     * Keys used when saving state, and the factory that builds the argument bundle read in
     * initView.
     */
    companion object {
        /** 传递界面索引标签 */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        /** 传递 Fragment 类标签 */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"

        /**
         * The keys "stationId" and "stationType" must match the ones read in initView. stationType
         * is replaced from live data once dealWithTopoView runs.
         */
        fun newInstance(
            stationId: Long,
            stationType: Int
        ): SingleMicroStationFragment {
            val newFragment =
                SingleMicroStationFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putInt("stationType", stationType)
            newFragment.arguments = bundle
            return newFragment
        }
    }

}
