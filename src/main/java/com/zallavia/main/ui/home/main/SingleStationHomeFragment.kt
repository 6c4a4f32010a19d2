/*
 * Shows one station's home screen: an info card with weather, a status note and controls, a live
 * power-flow topology view, five date-range detail pages, energy-saving figures and an
 * announcement banner. initView reads the arguments, gets the view models and wires every
 * listener. initData starts the overview, home-info, profile and message requests in a staggered
 * coroutine and then registers the observers. The overview result builds the detail pages, sets
 * the work-mode label and is handed to WorkModeOverviewBlock, while loadStationInfo fills the
 * card, status note and topology for the current mStationType. A MotionLayout with start and end
 * states shrinks the card and locks scrolling and refresh, and shared flags such as mOpenCard,
 * mWeatherGone, statueShort and isFirstShortStatue let the posted animations and click handlers
 * agree on the card's state.
 */
package com.zallavia.main.ui.home.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.flyco.roundview.RoundLinearLayout
import com.hjq.bar.TitleBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.hjq.demo.widget.LockableNestedScrollView
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.station.StationOverviewBean
import com.zallavia.main.ui.station.StationVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import android.graphics.RectF
import android.view.Gravity
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.SPUtils
import com.zallavia.main.ui.station.StationMoreInfoBean
import java.util.ArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.content.Intent
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.StationWorkModeListDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.util.AppDialog
import java.io.Serializable
import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.util.Clickable
import android.view.MotionEvent
import com.hjq.base.BaseActivity
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.main.common.ui.ScannerActivity
import com.blankj.utilcode.util.GsonUtils
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.workmode.WorkModeAction
import com.zallavia.main.ui.device.workmode.WorkModeActivity
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.station.StationAction
import com.zallavia.main.ui.station.StationMoreDetailFragment
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hjq.base.util.NumberUtil
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.ui.station.view.topology.TopoMPSView
import com.zallavia.main.ui.station.view.topology.TopoPVLOADView
import com.zallavia.main.ui.station.view.topology.TopoPVView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import android.view.ViewGroup
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.zallavia.main.ui.station.SocDetailDialog
import com.zallavia.main.util.AppUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.zallavia.main.ui.station.listener.DateTypeListener

/**
 * The StationVm is used as mCurrentVM. The other view models are fetched in initView, and mMineVm,
 * mAgentHomeVm and mHomeInfoVm are lateinit, so nothing may touch them before initView has run.
 */
class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    /**
     * Request code handed to RouteMrg.toStationCreate when editing the station;
     * onActivityResultFromHome ignores every result that does not carry this code.
     */
    private val CODE_EDIT_STATION = 17

    /**
     * Filled from the "stationId" argument in initView. Each request and intent below falls back
     * to 0 when it is null, except the status-note alarm jump, which passes it through as a
     * Serializable.
     */
    var mStationId: Long? = null
    /**
     * Each lazy view lookup here runs once, on first access. If mView is still null at that
     * moment, the property caches null and stays null for the rest of the fragment's life, which
     * is why every use goes through a safe call.
     */
    private val viewPager by lazy { mView?.findViewById<NoScrollViewPager>(R.id.rl_container) }
    /**
     * Holds the five StationMoreDetailFragment pages in date-type order 0 to 4. initFragment fills
     * it only while it is empty, and the overview observer casts every entry to
     * StationMoreDetailFragment.
     */
    internal val mFragments = ArrayList<Fragment>()
    var mFragmentIndex = 0

    private var isBottomMove = false
    /**
     * Topology view built by loadTopo for mStationType 1, 2 or 5. While it is null, initGuide
     * treats the control step as the last guide page and the height adjustment in loadTopo fails
     * inside its try block.
     */
    var topoView: View? = null

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null


    /**
     * Keeps the MagicIndicator in step with the pager. initIndication attaches it, and loadTopo
     * and switchFragment move it with handlePageSelected.
     */
    val mFragContainer = FragmentContainerHelper()

    /**
     * Set at the start of loadStationInfo. The battery click listener created in loadTopo reads
     * it, so a tap there is only valid after loadStationInfo has stored an overview.
     */
    lateinit var mStationOverview: StationOverviewBean

    var mReload = false

    /**
     * Picks the layout and topology. It starts from the "stationType" argument. The overview
     * observer and loadStationInfo turn 1 into 5 when hadMeter is 1, and an edit result may
     * replace it. Types 1, 2 and 5 get a topology view. Type 3 hides the topology, the indicator
     * and the bottom pages.
     */
    private var mStationType: Int = 1

    /**
     * Info card whose height is animated by startAnimator and infoCardTinyMode between the dp_50,
     * dp_100 and dp_225 dimensions.
     */
    val mlInforCard by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_info) }
    private val mIndicator by lazy { mView?.findViewById<MagicIndicator>(R.id.mi_station_detail_bottom) }
    /**
     * MotionLayout with the states start and end. Its transition listener in initListener and the
     * swipe handle in listenerScreenSlide switch between them.
     */
    val mlContainer by lazy { mView?.findViewById<MotionLayout>(R.id.ml_station_detail_container) }
    private val clMoreInfo by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_more_info) }
    private val ivCardBg by lazy { mView?.findViewById<AppCompatImageView>(R.id.ifv_station_detail_bg) }
    private val ivWeather by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather) }
    private val ivWeather2 by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather2) }
    private val ivWeather3 by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_weather3) }
    private val tvWeatherNote by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_weather_note)
    }

    private val ivCardClose by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_close) }
    private val ivCardOpen by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_more) }
    private val clControl by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_control) }

    private val tvStationName by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_name) }
    private val tvStationType by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_type) }
    private val tvStationdVolume by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_volume) }
    private val tvStationEsVolume by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_es_volume) }
    private val tvStationAddress by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_address) }
    private val clTopoView by lazy { mView?.findViewById<LinearLayout>(R.id.cl_station_detail_topology) }
    private val tvStationStatus by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_statue) }
    private val ivStationStatus by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_statue) }
    /**
     * Status note. Its click action depends on currentStatue, and in status "2" startShortNote
     * animates its size down to a dp_36 square and back.
     */
    val clStationNote by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_note) }
    val clBottom by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_bottom_view) }


    private val ivStationHistory by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_history) }
    private val ivScan by lazy { mView?.findViewById<ImageView>(R.id.iv_station_detail_qrcode) }
    private val ivEditStation by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_info) }
    private val ivStationRelate by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_relate) }

    private val ivArray by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_more_array_up) }
    /**
     * Swipe handle. listenerScreenSlide routes its touches to a gesture detector that moves
     * mlContainer between start and end.
     */
    val vArray by lazy { mView?.findViewById<View>(R.id.v_station_detail_swipe) }
    private val svContent by lazy { mView?.findViewById<LockableNestedScrollView>(R.id.sv_station_detail_container) }

    private val clOverView by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_overview) }
    private val ivElecIcon by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_elec) }
    private val tvElecUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_elec_unit) }
    private val tvElec by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_elec_value) }
    private val tvProfitUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_profit_unit) }
    private val tvProfit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_profit_value) }

    private val srlFresh by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_station_detail_refresh) }
    private val ivTopoQuest by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_topo_quest) }

    private val tvStationWorkMode by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_work_mode) }

    private val tvHomeEnergyCo2 by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_co2) }
    private val tvHomeEnergyCo2Unit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_co2_unit) }
    private val tvHomeEnergyCoal by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_coal) }
    private val tvHomeEnergyCoalUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_coal_unit) }
    private val tvHomeEnergyTree by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_tree) }
    private val tvHomeEnergyTreeUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_tree_unit) }

    private val llAnnouncement by lazy { mView?.findViewById<RoundLinearLayout>(R.id.llAnnouncement) }
    private val tvAnnouncementTitle by lazy { mView?.findViewById<TextView>(R.id.tvAnnouncementTitle) }
    private val tvAnnouncement by lazy { mView?.findViewById<TextView>(R.id.tvAnnouncement) }
    private val ivQuestion by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_question) }
    val tbTitle by lazy { mView?.findViewById<TitleBar>(R.id.tb_title_for_immersion) }
    val clHomeEnergy by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_home_energy) }
    val clTopologyQuest by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_topology_quest) }
    /**
     * Found through the fragment's own findViewById rather than mView. It is shown or hidden by
     * loadStationInfo and by the MotionLayout completion callbacks.
     */
    private val layoutWeather by lazy { findViewById<View>(R.id.layout_weather) }

    /**
     * Full width and height of the status note, measured once in the status "2" branch of
     * loadStationInfo. startShortNote interpolates between these and dp_36, so they must be
     * measured before the note is first resized.
     */
    private var clStatueHeight = 0
    private var clStatueWidth = 0
    /**
     * True while the status note is shrunk to its small square. startShortNote sets it, and the
     * note click reads it to decide which way to toggle.
     */
    private var statueShort = false

    /**
     * Work mode picked for a single device. Both WorkModeVm observer branches read it to find the
     * device id and current value.
     */
    var mSelectWorkMode: StationOverviewBean.WorkModesBean? = null
    /**
     * Work-mode names from the "get_all_work_mode_name" action. They are passed as JSON to
     * WorkModeActivity.
     */
    private var mWorkNameList = ArrayList<DeviceYkStatusItemBean>()

    lateinit var mHomeInfoVm: HomeVm
    lateinit var mMineVm: MineVm
    private var mWorkModeVm: WorkModeVm? = null
    /**
     * Result of the message check, kept until the upgrade-task dot arrives so the two can be OR-ed
     * into one dot on HomeActivity.
     */
    private var mMsgDotShow = false

    /**
     * Notes shown by the topology question dialog. Each loadStationInfo pass rebuilds them from
     * getTopoNote, using the flow flags it gathered.
     */
    private var topoQuestionList = ArrayList<ImageListNoteBean>()

    lateinit var mAgentHomeVm: HomeAgentVm

    /**
     * True when the weather row was hidden for lack of three matching days. The start-state
     * completion callback checks it so that collapsing and expanding the container does not bring
     * the hidden row back.
     */
    private var mWeatherGone: Boolean = false
    /**
     * Whether the info card is expanded. openInfoCard sets it. infoCardTinyMode reads it to pick
     * target heights, and the station-name click shows a toast only while it is true.
     */
    private var mOpenCard: Boolean = false

    private val ivCopyInfo by lazy { findViewById<View>(R.id.tv_station_copy) }

    /**
     * Write permission from the overview, true until the first overview arrives. When false,
     * loadStationInfo hides the edit and scan controls and the status-"1" note click shows a
     * no-permission toast. The value is also forwarded to DeviceListActivity.
     */
    private var wpermission = true

    /**
     * Station status code from the overview. loadStationInfo may replace "1" with "99" when
     * collectors exist, and the note click switches on this value.
     */
    private var currentStatue = "0"

    /**
     * True until the first automatic shrink in status "2" has run. While true, note clicks in
     * status "2" do nothing. Once false, later loads with status "2" skip the measurement and the
     * automatic shrink.
     */
    private var isFirstShortStatue = true

    /**
     * batchAllSet from the overview, passed to the work-mode dialog as its batch mode.
     */
    private var workModebatchSet = false

    /**
     * Work modes from the overview. They decide whether tvStationWorkMode is visible and what it
     * says, fill the dialog, and supply the device ids sent to WorkModeActivity when there is more
     * than one mode.
     */
    val workModeList = ArrayList<StationOverviewBean.WorkModesBean>()

    companion object {

        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        // Packs the station id and type into the arguments that initView reads back under the same
        // keys.
        fun newInstance(stationId: Long, stationType: Int): SingleStationHomeFragment {
            val homeFragment = SingleStationHomeFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putInt("stationType", stationType)
            homeFragment.arguments = bundle
            return homeFragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_single_station_home
    }

    /**
     * The view models are obtained before anything else because the listeners and the guide wired
     * here call into them.
     */
    override fun initView() {
        mWorkModeVm = getVM(WorkModeVm::class.java)
        mMineVm = getVM(MineVm::class.java)
        mAgentHomeVm = getVM(HomeAgentVm::class.java)
        mHomeInfoVm = getVM(HomeVm::class.java)
        // Bundle.getLong returns 0 for a missing key, so mStationId is null only when the fragment
        // has no arguments at all.
        mStationId = arguments?.getLong("stationId")
        // Likewise getInt yields 0 for a missing key. The fallback to 1 therefore applies only
        // when arguments is null, and a bundle without "stationType" gives type 0.
        mStationType = arguments?.getInt("stationType") ?: 1
        ivCardBg?.scaleType = ImageView.ScaleType.FIT_XY
        // Types other than 3 start with empty units and "0.00" values until updatePowerAndIncome
        // supplies real ones. Type 3 drops the topology and the date pages from the start.
        if (mStationType != 3) {
            tvElecUnit?.setText("")
            tvElec?.setText("0.00")
            tvProfitUnit?.setText("")
            tvProfit?.setText("0.00")
        } else {
            clTopoView?.setVisibility(View.GONE)
            mIndicator?.setVisibility(View.GONE)
            clBottom?.setVisibility(View.GONE)
        }
        initListener()
        listenerScreenSlide()
    }

    /**
     * Shows the step-by-step station guide once per install, or again when forceshow is true. The
     * SPUtils flag is written before the guide starts, so leaving the guide halfway still counts
     * as shown. When the guide is skipped or already seen, hideBlock(false) and the announcement
     * lookup run straight away.
     */
    internal fun initGuide(forceshow: Boolean = false) {
        if(SPUtils.getInstance().getBoolean("USER_STATION_GUIDE",false) && !forceshow){
            hideBlock(false)
            mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner,mContext)
        }else{
            SPUtils.getInstance().put("USER_STATION_GUIDE",true)
            openInfoCard(true)
            lifecycleScope.launch {
                // Wait for the info card to open before measuring it
                delay(550)
                // Left and top are relative to the card's parent, so the rectangle is shifted down
                // by the title bar height and its bottom is cut by clControl's height, which
                // leaves the controls out. Example: card top 0, bottom 600, title bar 100,
                // controls 150 give a highlight from 100 to 550. Each !! aborts the coroutine if a
                // view is missing.
                val highLightRectF = RectF(
                    mlInforCard?.left?.toFloat()!!,
                    mlInforCard?.top?.toFloat()!!+tbTitle?.height?.toFloat()!!,
                    mlInforCard?.right?.toFloat()!!,
                    mlInforCard?.bottom?.toFloat()!!+tbTitle?.height?.toFloat()!!-clControl?.height!!
                )
                val option = HighlightOptions.Builder().isFetchLocationEveryTime(true)
                    .setRelativeGuide(
                        RelativeGuide(
                            R.layout.view_guide_station_1,
                            Gravity.BOTTOM,
                            15
                        )
                    )
                    .build()

                showRectGuide("STATION_CARD_INFO", highLightRectF, option){ view, controller ->
                    view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener {
                        // Skipping at the first step ends the guide the same way a previously seen
                        // guide does: the block is hidden and the homepage announcement is
                        // fetched.
                        controller?.remove()
                        hideBlock(false)
                        mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner,mContext)

                    }
                    view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
                        controller?.remove()
                        // The second rectangle keeps the card's horizontal span but covers only
                        // clControl's vertical span, shifted by the same title bar height.
                        val highLightRectF = RectF(
                            mlInforCard?.left?.toFloat()!!,
                            clControl?.top?.toFloat()!!+tbTitle?.height?.toFloat()!!,
                            mlInforCard?.right?.toFloat()!!,
                            clControl?.bottom?.toFloat()!!+tbTitle?.height?.toFloat()!!
                        )
                        val option = HighlightOptions.Builder().isFetchLocationEveryTime(true)
                            .setRelativeGuide(
                                RelativeGuide(
                                    R.layout.view_guide_station_2,
                                    Gravity.BOTTOM,
                                    15
                                )
                            )
                            .build()
                        showRectGuide("STATION_CARD_CONTROL", highLightRectF,option){  view, controller ->
                            if (topoView == null) {
                                // No topology step follows, so this step ends the guide
                                val next = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                                // On this final step skip is hidden and next becomes a finish
                                // button that only removes the guide and closes the card.
                                view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.visibility = View.GONE
                                next?.text = getString(R.string.公共_完成)
                                next?.setOnClickListener {
                                    controller?.remove()
                                    openInfoCard(false)
                                }
                            } else {
                                // Skip from the control step closes the card, lifts the block and
                                // loads the announcement, matching the skip on the first step.
                                view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener {
                                    controller?.remove()
                                    openInfoCard(false)
                                    hideBlock(false)
                                    mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner,mContext)

                                }
                                // Next from the control step closes the card before handing over
                                // to showTopoGuide in a new coroutine.
                                view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
                                    controller?.remove()
                                    openInfoCard(false)

                                    lifecycleScope.launch {
                                       showTopoGuide(this@SingleStationHomeFragment)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Acts only when the list has exactly two entries: index 0 is shown as energy and index 1 as
     * profit. Any other size leaves the current values, such as the initial "0.00" placeholders,
     * unchanged.
     */
    fun updatePowerAndIncome( list: ArrayList<StationMoreInfoBean>) {

        if (list.size == 2) {
            val energy = list.get(0)
            tvElecUnit?.setText(energy.unit)
            tvElec?.setText(energy.value)
            val profit = list.get(1)
            tvProfitUnit?.setText(profit.unit)
            tvProfit?.setText(profit.value)
        }

    }

    private fun initListener() {
        // Copies three lines built from whatever the name, type and address views show at that
        // moment, so the copied text matches the card after loadStationInfo has filled it.
        ClickUtils.applySingleDebouncing(ivCopyInfo) {
            ClipboardUtils.copyText("${getString(R.string.电站)} : ${tvStationName?.text}\n" +
                    "${tvStationType?.text}\n" +
                    "${tvStationAddress?.text}")
            ToastUtils.showShort(getString(R.string.复制成功))
        }

        ClickUtils.applySingleDebouncing(ivCardOpen) {
            openInfoCard(true)
        }

        ClickUtils.applySingleDebouncing(ivCardClose) {
            openInfoCard(false)
        }

        ClickUtils.applySingleDebouncing(tvProfitUnit) {
            showProfitUnitExplainDialog()
        }

        ClickUtils.applySingleDebouncing(vArray){
            if (mlContainer?.currentState==R.id.start){
                mlContainer?.transitionToEnd()
            }else if (mlContainer?.currentState==R.id.end){
                mlContainer?.transitionToStart()
            }
        }

    // 为 MotionLayout 添加 TransitionListener
        mlContainer?.setTransitionListener(object : MotionLayout.TransitionListener {
            // Each transition begins by scrolling the content back to the top.
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                svContent?.smoothScrollTo(0,0)
            }

            // clOverView's height falls linearly from the dp_120 dimension to zero as progress
            // goes from 0 to 1. If dp_120 is 360 px, progress 0.5 gives 180 px. At progress 1 the
            // value is 0, which is replaced by 1 px.
            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                // 获取 clOverView 的布局参数
                val layoutParams = clOverView?.layoutParams
                // 计算新的高度值，确保新高度重不能为零
                var newHeight =
                    mContext.resources.getDimension(R.dimen.dp_120) -
                            mContext.resources.getDimension(R.dimen.dp_120) * progress
                // 设置新的高度值
                layoutParams?.height = if (newHeight.toInt() == 0) 1 else newHeight.toInt()
                // 将新的布局参数应用到 clOverView
                clOverView?.layoutParams = layoutParams
            }

            // isBottomMove = true runs for every completed transition, but only the start and end
            // branches set it back to false. Any other state id leaves it true.
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                isBottomMove = true
                // Reaching start restores the full card through a posted infoCardTinyMode(true).
                // Weather reappears unless loadStationInfo marked it gone. Scrolling and
                // pull-to-refresh are re-enabled.
                if (currentId == R.id.start) {
                    mlContainer?.post {
                        infoCardTinyMode(true)
                        if (!mWeatherGone){
                            layoutWeather?.visibility=View.VISIBLE
                        }
                    }

                    isBottomMove = false
                    ivArray?.setImageResource(R.drawable.icon_zhouq_rilis)


                    svContent?.smoothScrollTo(0,0)
                    svContent?.setScrollingEnabled(true)

                    srlFresh?.setEnabled(true)
                } else if (currentId == R.id.end) {
                    mlContainer?.post {
                        infoCardTinyMode(false)
                        layoutWeather?.visibility=View.GONE
                    }

                    ivArray?.setImageResource(R.drawable.icon_zhouq_rilix)
                    isBottomMove = false
                    svContent?.smoothScrollTo(0,0)
                    svContent?.setScrollingEnabled(false)
                    srlFresh?.setEnabled(false)
                }

            }

            override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {

            }
        })

        /**历史记录*/
        ClickUtils.applySingleDebouncing(ivStationHistory) {
            // Opens the alarm history for this station; a null station id is sent as 0.
            val intent = Intent(mContext, RealTimeAlarmActivity::class.java)
            intent.putExtra("stationId", mStationId ?: 0L)
            intent.putExtra("fromStation", true)
            intent.putExtra("fromStationAnd", true)
            startActivity(intent)
        }

        /**速查*/
        ClickUtils.applySingleDebouncing(ivScan) {
            // Scanning is refused with a toast when LocalUserManager.isSimpleUser() is true;
            // otherwise the permission flow in toScan runs.
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                toScan()
            }
        }

        /**编辑电站*/
        ClickUtils.applySingleDebouncing(ivEditStation) {
            // Editing is refused for the same kind of user. Otherwise RouteMrg.toStationCreate
            // opens the edit screen with mode 1, the current user and the station id.
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                // The result comes back under CODE_EDIT_STATION.
                RouteMrg.toStationCreate(
                    mContext, 1, LocalUserManager.getUserId(),
                    LocalUserManager.getUser()?.userName ?: "", CODE_EDIT_STATION, true,
                    mStationId ?: 0L
                )
            }
        }

        /**关联设备*/
        ClickUtils.applySingleDebouncing(ivStationRelate) {
            // Lists the station's devices and passes wpermission so that the list can apply the
            // same write permission.
            val intent = Intent(activity, DeviceListActivity::class.java)
            intent.putExtra("stationId", mStationId ?: 0L)
            intent.putExtra("wpermission", wpermission)
            startActivity(intent)
        }

        // 根据当前状态处理点击
        ClickUtils.applySingleDebouncing(clStationNote) {
            // "1" starts a scan when the user may write, "2" toggles between the short and full
            // note once the first automatic shrink is done, "3" opens the alarm list, and "99" and
            // "4" do nothing.
            when (currentStatue) {
                "1" -> {
                    if (LocalUserManager.isSimpleUser()) {
                        ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    } else {
                        if (wpermission) {
                            toScan()
                        } else {
                            ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        }
                    }
                }

                "2" -> {
                    if (isFirstShortStatue){
                        return@applySingleDebouncing
                    }
                    if (statueShort) {
                        startShortNote(false)
                    } else {
                        startShortNote(true)
                    }
                }

                "3" -> {
                    val intent = Intent(mContext, RealTimeAlarmActivity::class.java)
                    // Unlike the history button, this passes the nullable id as a Serializable, so
                    // a null id is sent as null rather than 0.
                    intent.putExtra("stationId", mStationId as Serializable?)
                    intent.putExtra("fromStation", true)
                    intent.putExtra("fromStationAnd", true)
                    startActivity(intent)
                }

                "99", "4" -> {
                }
            }
        }

        srlFresh?.setEnableLoadMore(false)
        // 当下拉刷新的时候会回调这个方法
        srlFresh?.setOnRefreshListener {
            // Pull-to-refresh reloads in a coroutine. StationVm's "stopWaiting" action later calls
            // finishRefresh to end the spinner.
            lifecycleScope.launch {
                reloadStationHome()
            }
        }

        // Shows the notes collected by the last loadStationInfo pass in a dialog that is as wide
        // as the screen.
        ClickUtils.applySingleDebouncing(ivTopoQuest) {
            AppDialog.showNoticeDialog(mContext, topoQuestionList, ScreenUtils.getScreenWidth(), false, true)
        }

        ClickUtils.applySingleDebouncing(tvStationWorkMode) {
            // The dialog lists the overview's work modes in batch mode when batchAllSet was true,
            // and reports choices back through WorkModeListListener.
            StationWorkModeListDialog.Builder(mContext)
                    .setList(workModeList)
                    .setBatchMode(workModebatchSet)
                    .setListener(WorkModeListListener(this@SingleStationHomeFragment))
                    .show()
        }

        ClickUtils.applySingleDebouncing(ivQuestion) {
            // Builds three icon-and-text notes, one each for the CO2, coal and tree figures, and
            // shows them in one notice dialog.
            val imageListNoteBean = arrayListOf<ImageListNoteBean>()

            val noteBean = ImageListNoteBean()
            noteBean.drawableImage = ContextCompat.getDrawable(mContext, R.drawable.icon_syq_co2)
            noteBean.note=getString(R.string.二氧化碳_名词解释)
            imageListNoteBean.add(noteBean)

            val noteBean1= ImageListNoteBean()
            noteBean1.drawableImage = ContextCompat.getDrawable(mContext,R.drawable.icon_syq_mei)
            noteBean1.note=getString(R.string.煤炭排放_名词解释)
            imageListNoteBean.add(noteBean1)

            val noteBean2= ImageListNoteBean()
            noteBean2.drawableImage = ContextCompat.getDrawable(mContext,R.drawable.icon_syq_shu)
            noteBean2.note=getString(R.string.等效植树_名词解释)
            imageListNoteBean.add(noteBean2)

            AppDialog.showNoticeDialog(mContext, imageListNoteBean)
        }

        ClickUtils.applySingleDebouncing(tvStationName) {
            // The full station name appears as a toast only while the card is expanded.
            if (mOpenCard) {
                ToastUtils.showShort(tvStationName?.text.toString())
            }
        }


    }

    /**
     * The explanation text has a "[xx1]" placeholder. It is replaced by the price-strategy string,
     * which is tinted and made clickable, and the click opens the station's electricity price
     * settings.
     */
    private fun showProfitUnitExplainDialog() {
        val c = this.mContext
        val builder = ScrollMessageDialog.Builder(c)
                .setMessage("")
                .setCancel(null)
                .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
                .setListener(object : ScrollMessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                    }
                })
                .setAnimStyle(AnimAction.ANIM_SCALE)

        val string = getString(R.string.收益_名词解释)
        // The span range is taken from the first "[" in the raw text plus the length of the
        // replacement, so the text must contain "[xx1]" with no earlier "[". Example: in
        // "ab[xx1]c" with a four-character replacement, the span runs from 2 to 6 in the replaced
        // text.
        val startIndex = string.indexOf("[")
        val endIndex = startIndex + getString(R.string.电价策略).length
        val content = getString(R.string.收益_名词解释).replace("[xx1]", getString(R.string.电价策略)) + " "
        val spannableString = SpannableString(content)

        // The link opens the price configuration with type 2 and the station id as text, then
        // dismisses the dialog.
        val clickable =
                Clickable(View.OnClickListener {
                    //跳转配置
                    RouteMrg.toElectricityPriceConfigForStation(this.activity!!, 2, this.mStationId.toString())
                    builder.dismiss()
                })
        // SPAN_EXCLUSIVE_INCLUSIVE means characters inserted right after the link would join the
        // span; the same range gets the blue colour span next.
        spannableString.setSpan(clickable, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(this.mContext, R.color.kh_primary_color_blue_40a4d6))
        spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        //设置内容
        val messageView = builder.messageView1
        messageView?.gravity = 2
        messageView?.text = spannableString
        //实现显示链接可点击，否则不可以有效点击
        messageView?.movementMethod = LinkMovementMethod.getInstance()
        //设置点击高亮，不想显示，直接将高亮设置为透明色即可
        messageView?.highlightColor = ContextCompat.getColor(this.mContext, R.color.transparent)

        messageView?.textSize = 16f
        builder.show()
    }

    /**
     * The work is posted to ivCardOpen so it runs on the UI thread after pending layout. mOpenCard
     * is updated before startAnimator, so anything reading the flag during the animation already
     * sees the new state.
     */
    private fun openInfoCard(open: Boolean) {
        ivCardOpen?.post {
            if (open) {
                mOpenCard = true
                startAnimator(true)
                ivCardOpen?.visibility = View.GONE
                clControl?.visibility = View.VISIBLE
                ivWeather2?.visibility = View.VISIBLE
                ivWeather3?.visibility = View.VISIBLE
            } else {
                mOpenCard = false
                startAnimator(false)

                clControl?.visibility = View.GONE
                ivCardOpen?.visibility = View.VISIBLE
                // Closing hides clMoreInfo at once. Opening shows it only when startAnimator
                // reaches its end and calls openCard(true).
                clMoreInfo?.visibility = View.GONE
                ivWeather2?.visibility = View.INVISIBLE
                ivWeather3?.visibility = View.INVISIBLE
            }
        }
    }

    //信息卡修改大小
    fun infoCardTinyMode(isOpen: Boolean) {
        if (isOpen) {
            mlInforCard?.post {
                ivWeather?.visibility = View.VISIBLE
                tvWeatherNote?.visibility = View.VISIBLE
                ivCardOpen?.visibility = View.VISIBLE
                ivCardBg?.visibility = View.VISIBLE

                if (!this.mOpenCard) {
                    ivCardOpen?.visibility = View.VISIBLE
                    clControl?.visibility = View.GONE
                    ivWeather2?.visibility = View.INVISIBLE
                    ivWeather3?.visibility = View.INVISIBLE

                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.duration = 200
                    animator.addUpdateListener {
                        val currentValue = it.animatedValue as Float
                        val currentHeight = resources.getDimension(R.dimen.dp_50)
                        val maxHeight = resources.getDimension(R.dimen.dp_100)
                        // Height grows from dp_50 to dp_100. If these are 150 and 300 px, an
                        // animated value of 0.5 gives 225 px.
                        val result = currentValue * (maxHeight - currentHeight) + currentHeight
                        val layoutParams = mlInforCard?.layoutParams
                        layoutParams?.height = result.toInt()
                        mlInforCard?.layoutParams = layoutParams
                    }
                    animator.start()
                } else {
                    ivWeather2?.visibility = View.VISIBLE
                    ivWeather3?.visibility = View.VISIBLE
                    ivCardOpen?.visibility = View.GONE
                    clControl?.visibility = View.VISIBLE
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.duration = 200
                    animator.addUpdateListener {
                        val currentValue = it.animatedValue as Float
                        val currentHeight = mContext.resources.getDimension(R.dimen.dp_50)
                        val maxHeight = mContext.resources.getDimension(R.dimen.dp_225)
                        val result = currentValue * (maxHeight - currentHeight) + currentHeight
                        val layoutParams = mlInforCard?.layoutParams
                        layoutParams?.height = result.toInt()
                        mlInforCard?.layoutParams = layoutParams
                    }
                    animator.start()
                }
                // openCard runs at the start of the restore animation rather than at its end, so
                // the background and clMoreInfo match mOpenCard while the card grows.
                openCard(mOpenCard)
            }
        } else {
            mlInforCard?.post {
                ivWeather?.visibility = View.GONE
                ivWeather2?.visibility = View.GONE
                ivWeather3?.visibility = View.GONE
                tvWeatherNote?.visibility = View.GONE
                ivCardOpen?.visibility = View.GONE
                ivCardBg?.visibility = View.GONE
                clControl?.visibility = View.GONE

                // The posted block and each animation frame return early once the context or its
                // resources are gone, so no view is touched after the fragment has lost its
                // context.
                if (mContext == null || mContext.resources == null) return@post

                // The tiny card uses its own background, which openCard replaces on the way back.
                mlInforCard?.background = ContextCompat.getDrawable(mContext, R.drawable.img_bdq_tupian3)
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 200
                animator.addUpdateListener {
                    if (mContext == null || mContext.resources == null) {
                        return@addUpdateListener
                    }

                    val currentValue = it.animatedValue as Float
                    val intermediateHeight: Float
                    val currentHeight: Float
                    if (mOpenCard) {
                        intermediateHeight = mContext.resources.getDimension(R.dimen.dp_50) - mContext.resources.getDimension(R.dimen.dp_100)
                        currentHeight = mContext.resources.getDimension(R.dimen.dp_100)
                    } else {
                        intermediateHeight = mContext.resources.getDimension(R.dimen.dp_50) - mContext.resources.getDimension(R.dimen.dp_225)
                        currentHeight = mContext.resources.getDimension(R.dimen.dp_225)
                    }
                    // intermediateHeight is negative, so the height falls from the start size to
                    // dp_50. Example: start 675 px, dp_50 150 px, animated value 0.5 gives 0.5 ×
                    // (−525) + 675 = 412 px.
                    val result = currentValue * intermediateHeight + currentHeight
                    val layoutParams = mlInforCard?.layoutParams
                    layoutParams?.height = result.toInt()
                    mlInforCard?.layoutParams = layoutParams
                }
                animator.start()
            }
        }
    }

    /**
     * isOpen true shrinks the note from its measured size to a dp_36 square and moves the icon
     * margin from dp_14 to dp_8 over 500 ms; false does the reverse and shows the text first.
     * clStatueWidth and clStatueHeight must already be measured, and ivStationStatus must exist,
     * because the cast below does not accept null.
     */
    fun startShortNote(isOpen: Boolean) {
        statueShort = isOpen
        val params = clStationNote?.layoutParams
        val params1 = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        if (!isOpen) {
            tvStationStatus?.visibility = View.VISIBLE
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 500
            animator.addUpdateListener { animation ->
                if (null != mContext && null != mContext.resources) {
                    val currentValue = animation.animatedValue as Float
                    val currentHeight =
                        (clStatueHeight - mContext.resources.getDimension(R.dimen.dp_36)) * currentValue + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    // Growing: with a width of 900 px and dp_36 at 108 px, the value 0.25 gives
                    // (900 − 108) × 0.25 + 108 = 306 px.
                    val currentWidth =
                        (clStatueWidth - mContext.resources.getDimension(R.dimen.dp_36)) * currentValue + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    params?.height = currentHeight.toInt()
                    params?.width = currentWidth.toInt()
                    clStationNote?.layoutParams = params
                    clStationNote?.requestLayout()
                    params1.marginStart =
                        ((mContext.resources.getDimension(R.dimen.dp_14) - mContext.resources.getDimension(
                            R.dimen.dp_8
                        )) * currentValue + mContext.resources.getDimension(
                            R.dimen.dp_8
                        )).toInt()
                    ivStationStatus?.layoutParams = params1
                    ivStationStatus?.requestLayout()


                }
            }
            animator.start()
        } else {

            tvStationStatus?.visibility = View.GONE
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 500
            animator.addUpdateListener { animation ->
                val currentValue = animation.animatedValue as Float
                if (null != mContext && null != mContext.resources) {
                    val currentHeight =
                        (clStatueHeight - mContext.resources.getDimension(R.dimen.dp_36)) * (1 - currentValue) + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    // Shrinking uses 1 − value. The same numbers at 0.25 give 792 × 0.75 + 108 =
                    // 702 px, so the note starts full-sized and ends at dp_36.
                    val currentWidth =
                        (clStatueWidth - mContext.resources.getDimension(R.dimen.dp_36)) * (1 - currentValue) + mContext.resources.getDimension(
                            R.dimen.dp_36
                        )
                    params?.height = currentHeight.toInt()
                    params?.width = currentWidth.toInt()
                    clStationNote?.layoutParams = params
                    clStationNote?.requestLayout()
                    params1.marginStart =
                        ((mContext.resources.getDimension(R.dimen.dp_14) - mContext.resources.getDimension(
                            R.dimen.dp_8
                        )) * (1 - currentValue) + mContext.resources.getDimension(
                            R.dimen.dp_8
                        )).toInt()
                    ivStationStatus?.layoutParams = params1
                    ivStationStatus?.requestLayout()

                }
            }
            animator.start()

        }
    }

    /**
     * Turns vertical drags on the swipe handle into MotionLayout transitions. The touch listener
     * feeds every event to the detector and returns true, which consumes the whole gesture.
     */
    private fun listenerScreenSlide() {
        val detector1 = android.view.GestureDetector(
            mContext,
            object : android.view.GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // GestureDetector reports distanceY as the previous y minus the current y, so
                    // a positive value means the finger moved up. An upward drag from start goes
                    // to end, and a downward drag from end goes back to start.
                    if (distanceY > 0) {
                        if (mlContainer?.currentState == R.id.start) {
                            mlContainer?.transitionToEnd()
                        } else if (mlContainer?.currentState != R.id.end) {

                        }
                    }
                    if (distanceY < 0) {
                        if (mlContainer?.currentState != R.id.start) {
                            if (mlContainer?.currentState == R.id.end) {
                                mlContainer?.transitionToStart()
                            }
                        }
                    }
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return true
                }
            }
        )
        mlContainer?.isClickable = true

        vArray?.setOnTouchListener { v, event ->
            detector1.onTouchEvent(event)
            true
        }

    }

    /**
     * Swaps the card image for the target state and animates the height over 500 ms. Opening goes
     * from dp_100 up by dp_125 and closing goes from dp_225 down by dp_125. Example: opening at
     * value 0.4 gives dp_100 plus 0.4 × dp_125.
     */
    private fun startAnimator(isOpen: Boolean) {

        ivCardBg?.setImageDrawable(
            if (!isOpen) {
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_shouqi)
            } else {
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_zhankai)
            }
        )
        ivCardBg?.alpha = 0f

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Float


            if (null != mContext && null != mContext.resources) {
                val currentHeight = if (isOpen) {
                    mContext.resources.getDimension(R.dimen.dp_100) + mContext.resources.getDimension( R.dimen.dp_125) * currentValue
                } else {
                    mContext.resources.getDimension(R.dimen.dp_225) - mContext.resources.getDimension( R.dimen.dp_125) * currentValue
                }
                val params = mlInforCard?.layoutParams
                params?.height = currentHeight.toInt()
                mlInforCard?.layoutParams = params
                mlInforCard?.requestLayout()
                // The last frame of a ValueAnimator delivers exactly the end value 1f, so openCard
                // is applied once, when the height animation has finished.
                if (currentValue == 1f) {
                    openCard(isOpen)
                }
            }


        }
        animator.start()
    }

    /**
     * When storage and camera are both already granted it requests them directly. Otherwise a
     * rationale dialog comes first, and only its confirm button leads to the request.
     */
    private fun toScan() {
        if (XXPermissions.isGranted(
                mContext,
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
        ) {
            applyPermission()
        } else {
            showCameraPermissionTipDialog()
        }
    }

    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()
                }
            })
            .show()
    }

    /**
     * ScannerActivity opens only when every requested permission is granted. Its result goes to
     * StationHomeApplyPermissionActivityCallback.
     */
    private fun applyPermission() {
        XXPermissions.with(this@SingleStationHomeFragment)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        startActivityForResult(Intent(mContext, ScannerActivity::class.java),
                            StationHomeApplyPermissionActivityCallback(this@SingleStationHomeFragment)
                        )
                    }
                }
            }
            )
    }

    /**
     * The delays stagger the four requests. lifecycleScope runs on the immediate main dispatcher,
     * so the overview request is issued before the first delay suspends and before initObserver
     * registers the observers.
     */
    override fun initData() {
        lifecycleScope.launch {
            mCurrentVM?.getStationOverview(lifecycleOwner, mContext, mStationId ?: 0)
            delay(80)
            mHomeInfoVm.getHomeInfo(lifecycleOwner, mContext)
            delay(200)
            mMineVm.loadPersonInfo(lifecycleOwner)
            delay(200)
            mMineVm.hasMessage(lifecycleOwner)
        }
        initObserver()
    }

    /**
     * Opening also shows clMoreInfo. Closing only swaps the background, and openInfoCard hides
     * clMoreInfo itself.
     */
    private fun openCard(isOpen: Boolean) {
        if (isOpen) {
            clMoreInfo?.visibility = View.VISIBLE
            mlInforCard?.background =
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_zhankai)
        } else {
            mlInforCard?.background =
                ContextCompat.getDrawable(mContext, R.drawable.img_xqq_shouqi)
        }
    }

    /**
     * Registers every observer for this fragment's lifecycle. The overview success branch drives
     * the detail pages, the work-mode label and WorkModeOverviewBlock, and the other branches
     * handle dialogs, refresh, toasts, the message dot, the announcement and the energy figures.
     */
    private fun initObserver() {
        mCurrentVM?.apply {
            action.observe(
                this@SingleStationHomeFragment,
                DataObserver<StationAction> {
                    when (it.action) {
                        "ACTION_GET_STATION_OVERVIEW_SUCCESS" -> {
                            val overviewBean = (it.msg as? StationOverviewBean)
                            // Only type 1 is promoted: hadMeter 1 gives 5, and any other value or
                            // missing real-time data keeps 1.
                            if (mStationType == 1) {
                                mStationType = overviewBean?.plantRealTimeData?.let {
                                    // 电表
                                    val hadMeter = it.hadMeter
                                    if (hadMeter != null && hadMeter == 1) {
                                        5
                                    } else {
                                        1
                                    }
                                } ?: 1
                            }
                            // initFragment runs after the promotion so the pages are created with
                            // the final type. Because it builds pages only once, later type
                            // changes do not reach pages that already exist.
                            initFragment()
                            // Type 3 keeps hadPv at 1. Other types take hadPv from the real-time
                            // data, default 1, and choose the energy icon from it.
                            var hadPv = 1
                            if (mStationType == 3) {
                                clTopoView?.visibility = View.GONE
                                mIndicator?.visibility = View.GONE
                                clBottom?.visibility = View.GONE
                            } else {
                                hadPv = overviewBean?.plantRealTimeData?.hadPv ?: 1
                                if (hadPv == 1) {
                                    ivElecIcon?.setImageResource(R.drawable.icon_xqq_fadiangonglva)
                                } else {
                                    ivElecIcon?.setImageResource(R.drawable.icon_xqq_cfdian)
                                }
                            }
                            // Every page is told that the PV state is now known and whether PV
                            // exists.
                            for (fragment in mFragments) {
                                (fragment as StationMoreDetailFragment).setKnowPv(true)
                                fragment.setHadPv(hadPv == 1)
                            }
                            //工作模式
                            workModeList.clear()
                            workModeList.addAll(overviewBean?.workModes ?: ArrayList())
                            if (workModeList.isEmpty()) {
                                tvStationWorkMode?.visibility = View.GONE
                            } else {
                                tvStationWorkMode?.visibility = View.VISIBLE
                            }
                            // With one mode its name is shown. With several, the shared name is
                            // shown if all are equal, otherwise the generic work-mode title.
                            // Example: names A and A show A; names A and B show the title.
                            if (workModeList.size == 1) {
                                tvStationWorkMode?.text = workModeList[0].workmode
                            } else if(workModeList.size >0) {
                                var workStr = workModeList[0].workmode
                                var hasDiff = false
                                for (i in 1 until workModeList.size) {
                                    if (workStr != workModeList[i].workmode) {
                                        hasDiff = true
                                        break
                                    }
                                }
                                if (hasDiff) {
                                    tvStationWorkMode?.text = getString(R.string.工作模式)
                                } else {
                                    tvStationWorkMode?.text = workStr
                                }
                            }
                            workModebatchSet = overviewBean?.batchAllSet ?: false

                            // WorkModeOverviewBlock receives the overview and the hadPv value
                            // worked out above.
                            lifecycleScope.launch(
                                block = WorkModeOverviewBlock(
                                    this@SingleStationHomeFragment,
                                    overviewBean,
                                    hadPv
                                )
                            )
                        }

                        "ACTION_ADD_COLLECTOR_SUCCESS" -> {
                            // After a collector is added, a WiFi device gets a dialog offering
                            // network configuration through JumpNetworkConfigListener and any
                            // other device gets a plain notice. In both cases the overview is
                            // reloaded.
                            val deviceSn = (it.msg as String)
                            if (mCurrentVM?.isWifiDevice(deviceSn) == true) {
                                MessageDialog.Builder(mContext)
                                    .setTitle(getString(R.string.公共_添加成功))
                                    .setMessage(getString(R.string.是否需要网络配置))
                                    .setListener(JumpNetworkConfigListener(this@SingleStationHomeFragment, deviceSn))
                                    .show()
                            } else {
                                MessageDialog.Builder(mContext)
                                    .setTitle(getString(R.string.公共_温馨提示))
                                    .setMessage(getString(R.string.公共_添加成功))
                                    .setCancel(null)
                                    .setListener(DismissListener())
                                    .show()
                            }
                            mCurrentVM?.getStationOverview(
                                lifecycleOwner, mContext, mStationId ?: 0
                            )
                        }

                        "startWaiting" -> {
                            showDialog()
                        }

                        "stopWaiting" -> {
                            hideDialog()
                            // Ends the pull-to-refresh started in initListener.
                            srlFresh?.finishRefresh()
                        }

                        "showToast" -> {
                            ToastUtils.showShort(it.msg as String)
                        }
                    }
                })
        }
        mWorkModeVm?.apply {
            action.observe(this@SingleStationHomeFragment, DataObserver<WorkModeAction> {
                when (it.action) {
                    "startWaiting" -> {
                        showDialog()
                    }

                    "stopWaiting" -> {
                        hideDialog()
                    }
                    "get_all_work_mode_name"->{
                        // With more than one work mode, WorkModeActivity opens in batch form with
                        // modeType "-1" and the device ids joined by commas, for example 11 and 12
                        // become "11,12". Otherwise the selected mode's device and value are sent.
                        mWorkNameList.clear()
                        mWorkNameList.addAll((it.msg as? ArrayList<DeviceYkStatusItemBean>) ?: ArrayList())
                        if(workModeList.size >1){
                            var deivceIds = ""
                            for (item in workModeList) {
                                deivceIds = deivceIds + item.deviceId + ","
                            }
                            if (deivceIds.length > 0) {
                                deivceIds = deivceIds.substring(0, deivceIds.length - 1)
                            }
                            val intent1 = Intent(context, WorkModeActivity::class.java)
                            intent1.putExtra("modeType", "-1")
                            intent1.putExtra("deviceIds", deivceIds)
                            intent1.putExtra("workNameList",GsonUtils.toJson(mWorkNameList))
                            startActivity(intent1)
                        }else if (mSelectWorkMode != null) {
                            val deviceId: Long = mSelectWorkMode?.deviceId ?: 0
                            val workMode: Int = mSelectWorkMode?.workvalue ?: 0
                            val intent1 = Intent(context, WorkModeActivity::class.java)
                            intent1.putExtra("modeType", workMode.toString())
                            intent1.putExtra("deviceId", deviceId)
                            intent1.putExtra("workNameList",GsonUtils.toJson(mWorkNameList))
                            startActivity(intent1)
                        }
                    }
                    "action_get_work_mode_point_success"->{
                        // Once the point list is loaded, the point value is requested for the
                        // selected device. getWorkModeList starts this chain.
                        if (mSelectWorkMode != null) {
                            val deviceId: Long = mSelectWorkMode?.deviceId ?: 0
                            getWorkModePointValue(deviceId)
                        }
                    }
                }
            })
        }
        //将消息红点使用公共的 MineVm 接口
        mMineVm.action.observe(this@SingleStationHomeFragment, DataObserver<MineAction> {
            // The message check result is stored and the upgrade-task dot is requested next.
            // Success shows the dot when either is true; failure falls back to the message result
            // alone.
            when (it?.action) {
                MineAction.ACTION_HAS_MESSAGE_SUCCESS -> {
                    mMsgDotShow = it.msg as Boolean
                    mMineVm.getUpgradeTaskRedDot(
                        lifecycleOwner, mContext
                    )
                }

                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS -> {
                    val upgradeTaskDotShow = it.msg as Boolean
                    (activity as? HomeActivity)?.showMessageDot(upgradeTaskDotShow ||mMsgDotShow)
                }

                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE -> {
                    (activity as? HomeActivity)?.showMessageDot(mMsgDotShow)
                }
            }
        })
        mAgentHomeVm.action.observe(this, DataObserver<HomeAgentAction> {
            when (it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }
            }
        })

        // A null announcement hides the banner; anything else shows it.
        mAgentHomeVm.announcementInfo.observe(this, DataObserver<AnnouncementInfo> {
            refreshAnnouncementInfo(it)
        })
        mHomeInfoVm.action.observe(this, DataObserver<HomeAction> {
            when(it.action){
                "ACTION_GET_HOME_INFO_SUCCESS" -> {
                    // A null msg becomes an empty list, which the safe cast turns into null, so
                    // the figures are left unchanged.
                    val data = (it.msg ?: arrayListOf<HomeInfoBean>()) as? HomeInfoBean
                    if (data != null) {
                        var energy = data.energy
                        tvHomeEnergyCo2?.text = energy?.co2
                        tvHomeEnergyCo2Unit?.text = energy?.co2Unit
                        tvHomeEnergyCoal?.text = energy?.coal
                        tvHomeEnergyCoalUnit?.text = energy?.coalUnit
                        tvHomeEnergyTree?.text = energy?.tree
                        tvHomeEnergyTreeUnit?.text = energy?.treeUnit
                    }
                }
                else->{}
            }
        })
    }

    /**
     * Sets the fixed title on every call. A null announcement hides the banner. Otherwise the
     * banner shows the content, and its click opens MessageDetailActivity with the announcement
     * packed as a MsgNotiSubItem in JSON. announcementId must not be null when the banner is
     * tapped.
     */
    private fun refreshAnnouncementInfo(announcementInfo: AnnouncementInfo?) {
        tvAnnouncementTitle?.text = "" + getString(R.string.消息中心_公告)
        announcementInfo?.let {
            llAnnouncement?.visibility = View.VISIBLE
            tvAnnouncement?.text = "" + it.announcementContent
            ClickUtils.applySingleDebouncing(llAnnouncement) { _ ->
                val item = MsgNotiItem.MsgNotiSubItem().also { item ->
                    item.notificationTitle = it.announcementTitle
                    item.createTime = it.createTime
                    item.notificationContent = it.announcementContent
                    item.notificationId = it.announcementId!!.toLong()
                }
                val intent = Intent(activity, MessageDetailActivity::class.java).apply {
                    putExtra("isAnnouncement", true)
                    putExtra("msg", GsonUtils.toJson(item))
                    putExtra("clearRead", true)
                }
                startActivity(intent)
            }
        } ?: kotlin.run {
            llAnnouncement?.visibility = View.GONE

        }
    }

    /**
     * 获取工作模式点表
     */
    fun getWorkModeList(expDeviceId: Long) {
        // Asks WorkModeVm for the "WorkMode" point list. Its "action_get_work_mode_point_success"
        // action then fetches the point value for mSelectWorkMode.
        mWorkModeVm?.getPointList(this, this.mContext, expDeviceId.toString(), "WorkMode")
    }

    /**
     * 获取工作模式点值
     */
    private fun getWorkModePointValue(expDeviceId: Long) {
        // Same point name as getWorkModeList. It is called only from the point-list success
        // branch.
        mWorkModeVm?.getPointValue(this, this.mContext, expDeviceId.toString(), "WorkMode")
    }

    /**
     * Opens device network configuration with a one-item list holding the new collector's serial
     * number.
     */
    fun jumpNetworkConfiguration(sn: String) {
        val devices: MutableList<String> = ArrayList()
        devices.add(sn)
        val i = Intent(mContext, NetworkConfigurationSelectDevcieActivity::class.java)
        i.putStringArrayListExtra("device", devices as ArrayList<String>)
        startActivity(i)
    }

    /**
     * Fills the card, weather, status note and topology from one overview. A null overview or a
     * missing wpermission finishes the screen. For demo users the status is forced to "2" before
     * anything else reads it.
     */
    fun loadStationInfo(stationOverview: StationOverviewBean?) {
        if (stationOverview == null) {
            finish()
            return
        }
        mStationOverview = stationOverview

        if (LocalUserManager.isSimpleUser()){
            dealExampleData(stationOverview)
        }

        ///天气图标域名
        var imgUrl: String? =
            SPUtils.getInstance().getString("http_model_url_new", CommonConfig.serviceStatusAddress())
        ///天气
        var weatherList = stationOverview.weathers
        // Weather needs more than two entries. Entries are then kept only when their local date is
        // today, tomorrow or the day after, and at least three must match. Example: entries for
        // yesterday, today and tomorrow leave two matches, so the weather row is hidden.
        if (weatherList != null && weatherList.size > 2) {
            ///今天
            val today = Calendar.getInstance()
            ///明天
            val tomorrow = Calendar.getInstance()
            tomorrow.add(Calendar.DATE, 1)
            ///后天
            val afterday = Calendar.getInstance()
            afterday.add(Calendar.DATE, 2)

            // 创建新的列表，只包含今天、明天和后天的天气信息
            val filteredWeatherList = mutableListOf<StationOverviewBean.WeathersBean>()

            // DateFormat.parse reads from the start of the string and may ignore trailing text, so
            // a time value with a clock part after the date still parses.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // 遍历天气列表，只添加今天、明天和后天的天气信息
            for (weather in weatherList) {
                // Entries whose time cannot be parsed are silently left out.
                try {
                    val date = dateFormat.parse(weather.time)
                    val calendar = Calendar.getInstance()
                    calendar.time = date

                    // 检查是否为今天、明天或后天
                    if ((isSameDay(calendar, today)) || (isSameDay(calendar, tomorrow)) || (isSameDay(
                            calendar,
                            afterday
                        ))
                    ) {
                        filteredWeatherList.add(weather)
                    }
                } catch (e: Exception) {
                    // 忽略解析错误的日期
                }
            }

            // 如果过滤后的列表包含至少3天的数据，才显示天气卡片
            if (filteredWeatherList.size >= 3) {
                // Duplicate entries for one day each count toward the three. The row can then be
                // shown with one of the three days missing, in which case that day's icon is not
                // loaded.
                layoutWeather?.visibility = View.VISIBLE
                mWeatherGone = false
                // Hardware bitmaps are turned off for these weather icon loads.
                val options1 = RequestOptions().disallowHardwareConfig()
                // 从过滤后的列表中查找对应日期的天气数据
                val todayWeather =
                    filteredWeatherList.firstOrNull {
                        // These parses cannot fail, because only entries that already parsed in
                        // the filter loop are in the list.
                        val cal = Calendar.getInstance()
                        cal.time = dateFormat.parse(it.time)
                        isSameDay(
                            cal,
                            today
                        )
                    }
                val tomorrowWeather =
                    filteredWeatherList.firstOrNull {
                        val cal = Calendar.getInstance()
                        cal.time = dateFormat.parse(it.time)
                        isSameDay(
                            cal,
                            tomorrow
                        )
                    }
                val afterdayWeather =
                    filteredWeatherList.firstOrNull {
                        val cal = Calendar.getInstance()
                        cal.time = dateFormat.parse(it.time)
                        isSameDay(
                            cal,
                            afterday
                        )
                    }

                // 显示今天天气
                todayWeather?.let {
                    // A missing temperature or description, or either one equal to "-", clears the
                    // note. Otherwise it shows the temperature with a Celsius sign and the
                    // description on a second line.
                    val temperature = it.temperature
                    val weatherDesc = it.weatherDesc
                    if (temperature.isNullOrEmpty() || temperature == "-" || weatherDesc.isNullOrEmpty() || weatherDesc == "-") {
                        tvWeatherNote?.text = ""
                    } else {
                        tvWeatherNote?.text =
                            it.temperature + "\u2103" + "\n" + it.weatherDesc
                    }
                    // Icon URLs are the stored prefix plus each entry's relative path, with a
                    // fallback drawable on error. The !! requires the icon views to exist.
                    Glide.with(this).applyDefaultRequestOptions(options1)
                        .load(imgUrl + it.imgUrl).error(R.drawable.icon_q_tianqi_duoyun)
                        .into(ivWeather!!)
                }

                // 显示明天天气
                tomorrowWeather?.let {
                    Glide.with(this).applyDefaultRequestOptions(options1)
                        .load(imgUrl + it.imgUrl).error(R.drawable.icon_q_tianqi_duoyun)
                        .into(ivWeather2!!)
                }

                // 显示后天天气
                afterdayWeather?.let {
                    Glide.with(this).applyDefaultRequestOptions(options1)
                        .load(imgUrl + it.imgUrl).error(R.drawable.icon_q_tianqi_duoyun)
                        .into(ivWeather3!!)
                }
            } else {
                // 数据不足3天，不显示天气卡片
                layoutWeather?.visibility = View.GONE
                mWeatherGone = true
            }
        } else {
            // 缺少天气数据，不显示天气卡片
            layoutWeather?.visibility = View.GONE
            mWeatherGone = true
        }

        if (stationOverview?.stationInfo?.wpermission == null) {
            finish()
            return
        }
        wpermission = stationOverview?.stationInfo?.wpermission!!
        if (!wpermission) {
            // Without write permission, the edit and scan icons, their separators and their parent
            // columns are all removed. These views must exist because of the !!.
            findViewById<View>(R.id.vl1)!!.visibility = View.GONE
            findViewById<View>(R.id.iv_station_detail_info)!!.visibility = View.GONE
            findViewById<View>(R.id.vl2)!!.visibility = View.GONE
            findViewById<View>(R.id.iv_station_detail_qrcode)!!.visibility = View.GONE
            // their columns give up their room in the row too (the words follow the icons)
            (findViewById<View>(R.id.iv_station_detail_info)!!.parent as View).visibility = View.GONE
            (findViewById<View>(R.id.iv_station_detail_qrcode)!!.parent as View).visibility = View.GONE
        }
        ///电站名称
        tvStationName?.text = stationOverview?.stationInfo?.stationName
        // The station name is also saved under "stationName" in SPUtils.
        var spUtils = SPUtils.getInstance()
        spUtils.put("stationName", stationOverview?.stationInfo?.stationName)
        ///装机容量
        var mHadPV = 0
        // Type 2 always shows storage capacity and shows PV capacity only when hadPv is 1. Types 1
        // and 5 hide storage and leave PV as it is. Every other type hides both. Both texts are
        // set even when their views are hidden.
        if (mStationType == 2) {
            mHadPV = stationOverview.plantRealTimeData?.hadPv ?: 0
            if (mHadPV == 1) {
                tvStationdVolume?.visibility = View.VISIBLE
                tvStationEsVolume?.visibility = View.VISIBLE
            } else {
                tvStationdVolume?.visibility = View.GONE
                tvStationEsVolume?.visibility = View.VISIBLE
            }
        } else if (mStationType == 1 || mStationType == 5) {
            tvStationEsVolume?.visibility = View.GONE
        } else {
            tvStationdVolume?.visibility = View.GONE
            tvStationEsVolume?.visibility = View.GONE
        }
        tvStationdVolume?.let {
            it.text =
                getString(R.string.光伏装机容量_简写) + ": " + (stationOverview?.stationInfo?.capacity
                    ?: "-") + " " + (stationOverview?.stationInfo?.capacityUnit
                    ?: "")
        }
        tvStationEsVolume?.let {
            it.text =
                (getString(R.string.储能装机容量_简写) + ": " + (stationOverview?.stationInfo?.esCapacity
                    ?: "-") + " " + (stationOverview?.stationInfo?.esCapacityUnit
                    ?: ""))
        }
        ///电站地址
        tvStationAddress?.let {
            it.text =
                getString(R.string.电站详情_地址) + ": " + stationOverview?.stationInfo?.address
        }
        ///电站类型
        tvStationType?.let {
            it.text =
                getString(R.string.电站详情_电站类型) + ": " + stationOverview?.stationInfo?.stationTypeDesc
        }
        ///当前状态
        currentStatue = stationOverview?.stationInfo?.stationStatus!!
        //电站状态（1：空置状态，2：正常状态，3：异常状态，4：离线状态）
        when (stationOverview?.stationInfo?.stationStatus) {
            "1" -> { // 空


                // Status "1": the note is first restored to full size. After 150 ms, a station
                // with collectors is switched to "99", whose click does nothing; a station without
                // collectors gets the add-device prompt, whose click starts a scan.
                lifecycleScope.launch {
                    recoverNote()
                    delay(150)
                    ///是否有采集器
                    var mCollectorNum = stationOverview?.stationInfo?.collectorNum
                    if (mCollectorNum != null && mCollectorNum > 0) {
                        currentStatue = "99"
                        tvStationStatus?.text =
                            getString(R.string.电站状态_空置状态有采集器描述)
                        ivStationStatus?.setImageResource(R.drawable.icon_xqq_wushebei)
                        clStationNote?.setBackgroundResource(R.drawable.shape_white_corner_8)

                    }else {
                        tvStationStatus?.text = getString(R.string.电站状态_空置状态描述)
                        ivStationStatus?.setImageResource(R.drawable.icon_xqq_tianjia)
                        clStationNote?.setBackgroundResource(R.drawable.shape_white_corner_8)
                    }
                }


            }

            "2" -> { // 正常
                // Status "2" sets its text first, so the measurement taken 100 ms later reflects
                // this text. On the first load, the note shrinks automatically after five more
                // seconds, and only then are manual toggles allowed.
                tvStationStatus?.text =
                    getString(R.string.电站状态_正常状态描述)
                ivStationStatus?.setImageResource(R.drawable.icon_xqq_yunxing_green)
                clStationNote?.setBackgroundResource(R.drawable.shape_green_corner_8_38dab8)


                lifecycleScope.launch {
                    if (!isFirstShortStatue){
                        return@launch
                    }
                    delay(100)
                    clStatueWidth = clStationNote?.width!!
                    clStatueHeight = clStationNote?.height!!
                    clStationNote?.visibility = View.VISIBLE
                    tvStationStatus?.visibility = View.VISIBLE

                    ///延迟5秒后缩小
                    delay(5000)
                    startShortNote(true)
                    isFirstShortStatue = false
                }


            }

            "3" -> { // 异常
                // Status "3" restores the full note, which may still be shrunk from an earlier
                // "2", before applying the alarm look.
                recoverNote()
                tvStationStatus?.text =
                    getString(R.string.电站状态_异常状态描述)
                ivStationStatus?.setImageResource(R.drawable.icon_xqq_yichang_red)
                clStationNote?.setBackgroundResource(R.drawable.shape_red_corner_8_f46262)

            }

            "4" -> { // 离线
                // Status "4" restores the full note in the same way, with the offline look.
                recoverNote()


                tvStationStatus?.text =
                    getString(R.string.电站状态_离线状态描述)
                ivStationStatus?.setImageResource(R.drawable.icon_xqq_zaixian_gray)
                clStationNote?.setBackgroundResource(R.drawable.shape_gray_corner_8_9296b0)


            }
        }
/// 1:普通光伏  2:两路MPPT（光伏+电池+市电+负载）  5：光储一体机

        // 获取电站拓扑图
        if (mStationType == 1) {
            // hadMeter -- 0 隐藏电表 1 显示电表, 两种类型电站
             mStationType = if (stationOverview?.plantRealTimeData?.hadMeter == 1) {
                // 光伏 + 电表
                5
            } else {
                // 光伏
                1
            }
        }
        // Type 1 is promoted to 5 here too, before loadTopo creates the matching view. The
        // coroutine then fills that view 400 ms later, and its casts depend on topoView having
        // been built for the same mStationType.
        loadTopo()
        lifecycleScope.launch {
            var allModels: HashMap<String, Int> = HashMap()
            delay(400)

            // allModels records 1 for each part with a flow and 0 when idle; for type 2 the
            // battery entry holds the integer SOC instead. getTopoNote turns these flags into the
            // notes for the question dialog.
            when (mStationType) {
                1 -> { // 普通光伏
                    var topoPVView = topoView as TopoPVView
                    // Displayed values have minus signs removed, while the sign of the raw value
                    // sets the flow direction. Example: gridPower "-1.5" is shown as 1.5 and,
                    // being below 0, starts the right line in the false direction. The !! requires
                    // pvPower and gridPower to be present.
                    var pv = stationOverview?.plantRealTimeData?.pvPower!!
                    var pv2 = pv.replace("-", "")
                    var grid = stationOverview?.plantRealTimeData?.gridPower!!
                    var grid2 = grid.replace("-", "")
                    topoPVView.setLtText(pv2)
                    topoPVView.setRtText(grid2)
                    topoPVView.setPvTitle(getString(R.string.流图_光伏) + "(" + (stationOverview?.plantRealTimeData?.pvPowerUnit ?: "kW") + ")")
                    topoPVView.setGridTitle(getString(R.string.流图_电网) + "(" + (stationOverview?.plantRealTimeData?.gridPowerUnit ?: "kW") + ")")
                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        topoPVView.startLeftLineMove(false)
                        allModels.put("pv", 1)
                    } else {
                        allModels.put("pv", 0)
                        // 光伏 == 0
                        topoPVView.stopLeftLineMove()
                    }
                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        allModels.put("grid", 1)
                        topoPVView.startRightLineMove(true)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        allModels.put("grid", 1)
                        topoPVView.startRightLineMove(false)
                    } else {
                        // 电网 == 0
                        allModels.put("grid", 0)
                        topoPVView.stopRightLineMove()
                    }
                    // The type 1 notes are rebuilt from the PV and grid flags gathered above.
                    topoQuestionList?.clear()
                    topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 1, onlineMap = allModels))
                }

                2 -> { // 两路mppt
                    var topoMpsView = topoView as TopoMPSView
                    var pv = stationOverview?.plantRealTimeData?.pvPower!!
                    var pv2 = pv.replace("-", "")
                    var grid = stationOverview?.plantRealTimeData?.gridPower!!
                    var grid2 = grid.replace("-", "")
                    var batt = stationOverview?.plantRealTimeData?.batteryPower!!
                    var batt2 = batt.replace("-", "")
                    var load = stationOverview?.plantRealTimeData?.loadPower!!
                    var load2 = load.replace("-", "")
                    var soc = stationOverview?.plantRealTimeData?.soc!!
                    var soc2 = soc.replace("-", "")
                    ///发电机
                    var gen = stationOverview?.plantRealTimeData?.gen ?: "0"
                    // A missing gen flag counts as no generator, and missing generator power is
                    // shown and tested as "0".
                    var genType = stationOverview?.plantRealTimeData?.genType ?: null
                    var gen_power = stationOverview?.plantRealTimeData?.genPower
                    var gen_power2 = gen_power?.replace("-", "") ?: "0"
                    var gen_unit = stationOverview?.plantRealTimeData?.genUnit
                    ///soc为空时按0显示
                    if (soc2.isEmpty()) {
                        // After the minus sign is removed, an SOC of "-" becomes empty and is
                        // shown as "0".
                        soc2 = "0"
                    }

                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        allModels.put("pv", 1)
                    } else {
                        allModels.put("pv", 0)
                    }

                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        allModels.put("grid", 1)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        allModels.put("grid", 1)
                    } else {
                        // 电网 == 0
                        allModels.put("grid", 0)
                    }

                    // A battery flowing either way stores its SOC as an integer, for example
                    // "87.6" becomes 87; an idle battery stores 0.
                    if (NumberUtil.parseDouble(batt) > 0) {
                        // 电池 > 0
                        allModels.put("battery", NumberUtil.parseDouble(soc).toInt())
                    } else if (NumberUtil.parseDouble(batt) < 0) {
                        // 电池 < 0
                        allModels.put("battery", NumberUtil.parseDouble(soc).toInt())
                    } else {
                        // 电池 == 0
                        allModels.put("battery", 0)
                    }

                    if (NumberUtil.parseDouble(load) > 0) {
                        // 负载 > 0
                        allModels.put("load", 1)
                    } else if (NumberUtil.parseDouble(load) < 0) {
                        // 负载 < 0
                        allModels.put("load", 1)
                    } else {
                        // 负载 == 0
                        allModels.put("load", 0)
                    }

                    if (NumberUtil.parseDouble(gen_power2) > 0) {
                        // 发电 > 0
                        allModels.put("gen", 1)
                    } else {
                        allModels.put("gen", 0)
                    }

                    // With a generator, genType "1" and "2" pick the A or B second-road layout and
                    // inveterType 0 or 1, and the no-PV variants are used when hadPv is 0. A null
                    // or unknown genType uses the normal layout.
                    if (gen == "1") { // 有发电机
                        ///genType  1:A路发电机 2:B路发电机
                        var hasPV = stationOverview?.plantRealTimeData?.hadPv
                        if (hasPV == 0) { // 没光伏
                            if (genType == null) {
                                topoMpsView.switchToNormalMode()
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, onlineMap = allModels))
                            } else if (genType == "1") {
                                topoMpsView.switchToSecondRoadNoPvMode(true)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, inveterType = 0, hasPv = false, onlineMap = allModels))
                            } else if (genType == "2") {
                                topoMpsView.switchToSecondRoadNoPvMode(false)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, inveterType = 1, hasPv = false, onlineMap = allModels))
                            } else {
                                topoMpsView.switchToNormalMode()
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, onlineMap = allModels))
                            }
                        } else {
                            // With PV present, every branch but the last rebuilds the notes.
                            if (genType == null) { // 无值
                                topoMpsView.switchToNormalMode()
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, onlineMap = allModels))
                            } else if (genType == "1") {  // 有值,A路,有光伏
                                topoMpsView.switchToSecondRoadMode(true)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, inveterType = 0, onlineMap = allModels))
                            } else if (genType == "2") { // 有值,B路,有光伏
                                topoMpsView.switchToSecondRoadMode(false)
                                topoQuestionList?.clear()
                                topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, inveterType = 1, onlineMap = allModels))
                            } else {
                                // This unknown-genType case switches to the normal layout without
                                // rebuilding topoQuestionList, so the notes from the previous pass
                                // remain.
                                topoMpsView.switchToNormalMode()
                            }
                        }
                    } else {
                        ///无A\B路发电机
                        var hasPV = stationOverview?.plantRealTimeData?.hadPv
                        // hadPv 0 selects the no-PV layout and notes with hasPv false. Any
                        // other value, null included, gets the normal layout.
                        if (hasPV == 0) {
                            // Without a generator, notes and layout depend only on hadPv.
                            topoQuestionList?.clear()
                            topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, hasPv = false, onlineMap = allModels))
                            topoMpsView.switchToNoPVMode()
                        } else {
                            topoQuestionList?.clear()
                            topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 2, onlineMap = allModels))
                            topoMpsView.switchToNormalMode()
                        }
                    }

                    // Texts and titles are set after the layout switch, and every title falls back
                    // to "kW" when its unit is missing.
                    topoMpsView.PVText = pv2
                    topoMpsView.setGridText(grid2)
                    topoMpsView.setBatteryText(batt2)
                    topoMpsView.setLoadText(load2)
                    topoMpsView.setBatterySocText(soc2)
                    topoMpsView.setSecondRoadText(gen_power2)

                    topoMpsView.setPvTitle(getString(R.string.流图_光伏) + "(" + (stationOverview?.plantRealTimeData?.pvPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setGridTitle(getString(R.string.流图_电网) + "(" + (stationOverview?.plantRealTimeData?.gridPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setBatteryTitle(getString(R.string.流图_电池) + "(" + (stationOverview?.plantRealTimeData?.batteryPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setLoadTitle(getString(R.string.流图_负载) + "(" + (stationOverview?.plantRealTimeData?.loadPowerUnit
                        ?: "kW") + ")")
                    topoMpsView.setSRTitle(getString(R.string.发电机) + "(" + (gen_unit ?: "kW") + ")")
                    // Line directions follow the signs. PV and the generator only flow one way.
                    // The grid, battery and load lines reverse with the sign and stop at zero.
                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        topoMpsView.startLeftTopLineMove(false)
                    } else {
                        // 光伏 == 0
                        topoMpsView.stopLeftTopLineMove()
                    }

                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        topoMpsView.startRightTopLineMove(true)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        topoMpsView.startRightTopLineMove(false)
                    } else {
                        // 电网 == 0
                        topoMpsView.stopRightTopLineMove()
                    }
                    // 蓄电池与负载的流动方向根据功率正负值显示
                    if (NumberUtil.parseDouble(batt) > 0) {
                        // 电池 > 0
                        topoMpsView.startLeftBottomLineMove(false)
                    } else if (NumberUtil.parseDouble(batt) < 0) {
                        // 电池 < 0
                        topoMpsView.startLeftBottomLineMove(true)
                    } else {
                        // 电池 == 0
                        topoMpsView.stopLeftBottomLineMove()
                    }

                    if (NumberUtil.parseDouble(load) > 0) {
                        // 负载 > 0
                        topoMpsView.startRightBottomLineMove(true)
                    } else if (NumberUtil.parseDouble(load) < 0) {
                        // 负载 < 0
                        topoMpsView.startRightBottomLineMove(false)
                    } else {
                        // 负载 == 0
                        topoMpsView.stopRightBottomLineMove()
                    }
                    // The generator line uses the power with its minus sign removed, so a negative
                    // generator power also animates.
                    if (NumberUtil.parseDouble(gen_power2) > 0) {
                        // 发电机 > 0
                        topoMpsView.startSecondRoadLineMove(false)
                    } else {
                        // 发电机 == 0
                        topoMpsView.stopSecondRoadLineMove()
                    }
                }

                // Type 5 adds inverter output to PV, grid and load. Each display value has its
                // minus sign removed, and all four raw values must be present.
                5 -> { // 光储
                    var topoPVLOADView = topoView as TopoPVLOADView
                    var pv = stationOverview?.plantRealTimeData?.pvPower!!
                    var pv2 = pv.replace("-", "")
                    var grid = stationOverview?.plantRealTimeData?.gridPower!!
                    var grid2 = grid.replace("-", "")
                    var load = stationOverview?.plantRealTimeData?.loadPower!!
                    var load2 = load.replace("-", "")
                    var output = stationOverview?.plantRealTimeData?.outputPower!!
                    var output2 = output.replace("-", "")
                    topoPVLOADView.setINVValue1(output2)
                    topoPVLOADView.setPVText(pv2)
                    topoPVLOADView.setGridText(grid2)
                    topoPVLOADView.setLoadText(load2)

                    topoPVLOADView.setPvTitle(getString(R.string.流图_光伏) + "(" + (stationOverview?.plantRealTimeData?.pvPowerUnit
                        ?: "kW") + ")")
                    topoPVLOADView.setGridTitle1(getString(R.string.流图_电网) + "(" + (stationOverview?.plantRealTimeData?.gridPowerUnit
                        ?: "kW") + ")")
                    topoPVLOADView.setLoadTitle1(getString(R.string.流图_负载) + "(" + (stationOverview?.plantRealTimeData?.loadPowerUnit
                        ?: "kW") + ")")
                    topoPVLOADView.setINVTitle1(getString(R.string.设备自检_逆变器) + "(" + (stationOverview?.plantRealTimeData?.outputPowerUnit
                        ?: "kW") + ")")
                    if (NumberUtil.parseDouble(pv) > 0) {
                        // 光伏 > 0
                        allModels.put("pv", 1)
                        topoPVLOADView.startLeftTopLineMove(true)
                    } else {
                        allModels.put("pv", 0)
                        // 光伏 == 0
                        topoPVLOADView.stopLeftTopLineMove()
                    }

                    if (NumberUtil.parseDouble(grid) > 0) {
                        // 电网 > 0
                        allModels.put("grid", 1)
                        topoPVLOADView.startDotToGridLineMove(true)
                    } else if (NumberUtil.parseDouble(stationOverview?.plantRealTimeData?.gridPower!!) < 0) {
                        // 电网 < 0
                        allModels.put("grid", 1)
                        topoPVLOADView.startDotToGridLineMove(false)
                    } else {
                        // 电网 == 0
                        allModels.put("grid", 0)
                        topoPVLOADView.stopDotToGridLineMove()
                    }
                    // A positive load animates the load line. A negative or zero load stops the
                    // right-bottom line, though the load flag is 1 for a negative value.
                    if (NumberUtil.parseDouble(load) > 0) {
                        // 负载 > 0
                        allModels.put("load", 1)
                        topoPVLOADView.startLoadToDotLineMove(false)
                    } else if (NumberUtil.parseDouble(load) < 0) {
                        // 负载 < 0
                        allModels.put("load", 1)
                        topoPVLOADView.stopRightBottomLineMove()
                    } else {
                        // 负载 == 0
                        allModels.put("load", 0)
                        topoPVLOADView.stopRightBottomLineMove()
                    }
                    // Inverter output moves the centre line only when it is positive. The type 5
                    // notes are then rebuilt from all four flags.
                    if (NumberUtil.parseDouble(output) > 0) {
                        // 逆变器 > 0
                        allModels.put("inv", 1)
                        topoPVLOADView.startCenterToDotLineMove(true)
                    } else {
                        allModels.put("inv", 0)
                        // 逆变器 == 0
                        topoPVLOADView.stopCenterToDotLineMove()
                    }
                    topoQuestionList?.clear()
                    topoQuestionList?.addAll(mCurrentVM.getTopoNote(mContext, 5, onlineMap = allModels))
                }

                else -> {
                    // 不支持显示问号
                    ivTopoQuest?.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Returns the status note to full width, wrapped height and a dp_14 icon margin, with its text
     * visible, undoing any shrink from startShortNote.
     */
    fun recoverNote() {
        clStationNote?.visibility = View.VISIBLE
        val lp = clStationNote?.layoutParams
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        clStationNote?.layoutParams = lp
        clStationNote?.requestLayout()
        val params = ivStationStatus?.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = mContext.resources.getDimension(R.dimen.dp_14).toInt()
        ivStationStatus?.layoutParams = params
        ivStationStatus?.requestLayout()
        tvStationStatus?.visibility = View.VISIBLE
    }

    /**
     * Each call resets the indicator and pager to page 0 and builds a new topology view for
     * mStationType, replacing the container's children. Tapping the centre of any view opens the
     * device list.
     */
    fun loadTopo() {
        initIndication()
        mFragContainer.handlePageSelected(0, false)
        switchFragment(0)
        when (mStationType) {
            1 -> {
                topoView = TopoPVView(mContext, null)
                topoView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                clTopoView?.removeAllViews()
                clTopoView?.addView(topoView)
                (topoView!! as TopoPVView).setOnCenterClickListener(object : TopoPVView.OnCenterClickListener {
                    override fun onCenterClick() {
                        startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                            putExtra("stationId", mStationId ?: 0L)
                            putExtra("wpermission", wpermission)
                        })
                    }
                })
            }
            2 -> {
                topoView = TopoMPSView(mContext, null)
                topoView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                clTopoView?.removeAllViews()
                clTopoView?.addView(topoView)
                (topoView!! as TopoMPSView).setOnCenterClickListener(object : TopoMPSView.OnCenterClickListener {
                    override fun onCenterClick() {
                        startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                            putExtra("stationId", mStationId ?: 0L)
                            putExtra("wpermission", wpermission)
                        })
                    }
                })

                (topoView!! as TopoMPSView).setOnBatteryClickListener {
                    // The battery tap shows SocDetailDialog with the station SOC (default "0") and
                    // the per-device list. An empty list shows a no-device toast instead.
                    val listBean = mStationOverview.plantRealTimeData?.soclist as ArrayList<StationOverviewBean.PlantRealTimeDataBean.SocBean>
                    if (listBean.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.代理商首页_无设备))
                        return@setOnBatteryClickListener
                    }
                    SocDetailDialog.Builder(mContext).setSocValue((mStationOverview.plantRealTimeData?.soc
                        ?: "0")).setList(listBean).show()
                }
            }
            5 -> {
                topoView = TopoPVLOADView(mContext, null)
                topoView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                clTopoView?.removeAllViews()
                clTopoView?.addView(topoView)
                (topoView!! as TopoPVLOADView).setOnCenterClickListener(object : TopoPVLOADView.OnCenterClickListener {
                    override fun onCenterClick() {
                        startActivity(Intent(activity, DeviceListActivity::class.java).apply {
                            putExtra("stationId", mStationId ?: 0L)
                            putExtra("wpermission", wpermission)
                        })
                    }
                })
            }
            else -> {
                // Types without a topology view hide the container.
                clTopoView?.visibility = View.GONE
            }
        }
        lifecycleScope.launch {
            delay(200)
            try {
                // After 200 ms the container height becomes the topology view's measured height
                // plus 24 dp. Example: 600 px measured at density 3 gives 600 + 72 = 672 px. A
                // null topoView throws inside the try block and leaves the height unchanged.
                clTopoView?.layoutParams = clTopoView?.layoutParams?.apply {
                    height = topoView!!.measuredHeight + SizeUtils.dp2px(24f)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Five tab titles, one per detail page. Adjust mode lets the tabs share the indicator's width,
     * and the middle dividers get 15 dp of padding before the container helper is attached.
     */
    private fun initIndication() {
        val titles = arrayListOf<String>(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.isAdjustMode = true
        val adapter = StationHomeIndicationNavigatorAdapter(titles, this)
        commonNavigator.adapter = adapter

        mIndicator?.navigator = commonNavigator

        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = SizeUtils.dp2px(15f.toFloat())
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    /**
     * Demo stations always show status "2", whatever the server sends.
     */
    private fun dealExampleData(stationOverview: StationOverviewBean?) {
        stationOverview?.stationInfo?.setStationStatus("2")
    }

    /**
     * Stores the pager's current page under "fragmentIndex".
     */
    override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        viewPager?.let { outState.putInt("fragmentIndex", it.currentItem) }
    }

    /**
     * Moves both the pager and the indicator to the given page. The shared date-type listener and
     * loadTopo use it.
     */
    internal fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex < 0 && fragmentIndex < mFragments.size) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        mFragContainer.handlePageSelected(fragmentIndex)
    }

    /**
     * Handles results from the edit screen started with CODE_EDIT_STATION; every other request
     * code is ignored.
     */
    fun onActivityResultFromHome(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_EDIT_STATION) {
            when (resultCode) {
                // Result 123 must carry "stationType" as a numeric string, since the !! and toInt
                // fail otherwise.
                123 -> {
                    val newStationType = data?.getStringExtra("stationType")!!.toInt()
                    val judgeStationType = AppUtils.judgeStationType(newStationType)
                    // When AppUtils.judgeStationType returns 7, the host activity is finished and
                    // HomeActivity is started again instead of reloading here.
                    if (judgeStationType == 7) {
                        val activity = getAttachActivity()
                        activity?.let {
                            ActivityUtils.finishActivity(it)
                            ActivityUtils.startActivity(it, HomeActivity::class.java)
                        }
                    } else {
                        // Otherwise the overview is requested again and mStationType takes the
                        // judged type.
                        mReload = true
                        mCurrentVM?.getStationOverview(lifecycleOwner, mContext, mStationId ?: 0)
                        mStationType = judgeStationType
                    }
                }
                else -> {
                    data?.getBooleanExtra("isDelete", false)
                }
            }
        }
    }

    /**
     * Builds a one-page guide that highlights a view with a rounded rectangle and the shared
     * next-and-complete layout. The guide is always shown, and taps outside the highlight do not
     * dismiss it; the inflated-layout listener wires its buttons.
     */
    internal fun showNextPage(label: String, view: View, options: HighlightOptions, listener: OnLayoutInflatedListener) {
        NewbieGuide.with(this)
            .setLabel(label)
            .alwaysShow(true)
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        view,
                        HighLight.Shape.ROUND_RECTANGLE,
                        12 + 20,
                        12,
                        options
                    )
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }

    /**
     * Same guide page as showNextPage, but highlights a given rectangle, so callers can frame part
     * of a view as initGuide does.
     */
    internal fun showRectGuide(label: String, rectF: RectF, options: HighlightOptions, listener: OnLayoutInflatedListener) {
        NewbieGuide.with(this)
            .setShowCounts(1)
            .alwaysShow(true)
            .setLabel(label)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        rectF,
                        HighLight.Shape.ROUND_RECTANGLE,
                        12 + 20,
                        options
                    )
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }

    /**
     * Only the calendar date counts, so 23:59 and 00:01 of the same day match.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        //从两个日 历中分别取出年、月、日，只有同时满足相等这三个条件，才返回TRUE
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * The flag name is reversed: true shows HomeActivity's block and false hides it. The call does
     * nothing when the host is not HomeActivity.
     */
    fun hideBlock(show: Boolean) {
        if (activity is HomeActivity) {
            if (show) {
                (activity as HomeActivity).showBlock()
            } else {
                (activity as HomeActivity).hideBlock()
            }
        }
    }

    /**
     * Runs only once, while mFragments is empty. It creates pages 0 to 4 for this station and
     * type, gives them one shared listener, and attaches the adapter last.
     */
    fun initFragment() {
        if (mFragments.isNotEmpty())
            return
        // Pages 0..4 correspond to the date types selectable in the detail pages
        val detailFragment0 =
            StationMoreDetailFragment.newInstance(
                mStationId ?: 0,
                mStationType,
                0,
            )
        val detailFragment1 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 1)
        val detailFragment2 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 2)
        val detailFragment3 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 3)
        val detailFragment4 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 4)
        // Choosing a date type on any page switches the pager to the page with that index, so
        // dateType must be between 0 and 4.
        val dateTypeListener = object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }
        }
        detailFragment0.apply {
            setListener(dateTypeListener)
        }
        detailFragment1.apply {
            setListener(dateTypeListener)
        }
        detailFragment2.apply {
            setListener(dateTypeListener)
        }
        detailFragment3.apply {
            setListener(dateTypeListener)
        }
        detailFragment4.apply {
            setListener(dateTypeListener)
        }
        // The order of insertion sets each page's index, matching the date type passed to
        // newInstance.
        mFragments.add(detailFragment0)
        mFragments.add(detailFragment1)
        mFragments.add(detailFragment2)
        mFragments.add(detailFragment3)
        mFragments.add(detailFragment4)
        // The adapter is built from this fragment, so its child pages belong to this fragment.
        pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        mFragments.forEach {
            pagerAdapter?.addFragment(it)
        }
        viewPager?.adapter = pagerAdapter
    }
}
