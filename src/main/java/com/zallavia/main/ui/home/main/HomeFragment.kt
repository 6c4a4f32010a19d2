/*
 * Builds the home screen: a paged overview of power, energy and revenue, up to three stations,
 * environmental-benefit figures, an announcement banner and step-by-step highlight guides.
 * initView finds the views, creates the two extra view models and wires the adapters and click
 * handlers, and initData subscribes to their LiveData actions. Each onResume waits 300 ms and then
 * asks for user info, home info and the unread-message flag. The results come back as actions: a
 * home-info success feeds setHomeInfo, and the message flag and upgrade red dot arrive one after
 * the other and are combined into the activity's message dot. Between onResume and onPause the
 * fragment is registered on EventBus, and a home-info success event there scrolls to the energy
 * block and highlights it.
 */
package com.zallavia.main.ui.home.main

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.igexin.sdk.PushManager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.MsgNotiItem.MsgNotiSubItem
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.ui.home.main.bean.HomeInfoBean.OverViewBean
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.home.mine.SetUserInfoActivity
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.homeagent.stationmanager.addstationtype.REQUESTCODE_ADD_STATION
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.ui.station.StationDetailActivity
import com.zallavia.main.ui.station.StationListActivity
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.AppUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.relex.circleindicator.CircleIndicator3
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    desc   : 首页
 */
class HomeFragment : AppVmFragment<HomeVm>() {

    /** 父Activity */
    lateinit var act: HomeActivity

    /**
     * Each view lookup is lazy and forced non-null with !!, so it must first be read once mView
     * exists (initView or later); reading it earlier, or with an id missing from fragment_home,
     * throws a NullPointerException.
     */
    private val tvHomeUserName: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_user_name)!! }
    private val ivHomeRightIcon: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_home_right_icon)!! }

    /**
     * Overview pager; initHomePage gives it infoAdapter and pads its inner RecyclerView, and the
     * refresh, onResume and guide paths reset it to page 0.
     */
    private val homeInfoVp: ViewPager2 by lazy { mView?.findViewById<ViewPager2>(R.id.vp_home_info_pager)!! }

    private val homeInfoIndicator: CircleIndicator3 by lazy { mView?.findViewById<CircleIndicator3>(R.id.cv_home_info_indicator)!! }

    val rvStation: RecyclerView by lazy { mView?.findViewById<RecyclerView>(R.id.rv_home_station)!! }

    private val tvStationError: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_station_error_note)!! }

    private val ivStationMore: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_home_station_right_more)!! }

    /**
     * Receives the empty view and footer in initView and at most three stations per setHomeInfo
     * call.
     */
    val stationAdapter: HomeStationAdapter by lazy { HomeStationAdapter() }

    private val tvHomeEnergyCo2: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_co2)!! }

    private val tvHomeEnergyCo2Unit: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_co2_unit)!! }

    private val tvHomeEnergyCoal: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_coal)!! }

    private val tvHomeEnergyCoalUnit: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_coal_unit)!! }

    private val tvHomeEnergyTree: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_tree)!! }

    private val tvHomeEnergyTreeUnit: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_home_energy_tree_unit)!! }

    private val srlhome: SmartRefreshLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_home)!! }

    val clHomeEnergy: ConstraintLayout by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_home_energy)!! }

    val nsvHome: NestedScrollView by lazy { mView?.findViewById<NestedScrollView>(R.id.nsv_home)!! }

    /**
     * Resolved through the fragment's own findViewById and handed to ImmersionBar in initView as
     * the status-bar placeholder.
     */
    val vStatue: View by lazy { findViewById(R.id.v_statue) }

    /** 电站列表空视图 */
    lateinit var stationEmptyView: View

    /** 电站页脚布局 */
    lateinit var stationListFooterView: View

    /** 创建电站逻辑添加布局 */
    lateinit var ivAddStation: AppCompatImageView
    lateinit var ivEmptyAdd: AppCompatImageView
    /**
     * The tappable area of the empty view that opens station creation; ivAddStation in the footer
     * opens the same flow.
     */
    lateinit var clEmptyAdd: ConstraintLayout

    /** 用户vm */
    lateinit var mMineVm: MineVm
    /**
     * Holds the unread-message result until the upgrade red-dot result arrives, because the dot
     * shown is the OR of both.
     */
    var mMsgDotShow = false

    /** 代理商 */
    lateinit var mAgentHomeVm: HomeAgentVm
    /**
     * These lookups stay nullable and are used with ?., so a missing id skips the banner update
     * instead of throwing.
     */
    private val llAnnouncement : RoundLinearLayout? by lazy {mView?.findViewById(R.id.llAnnouncement)}
    private val tvAnnouncementTitle : TextView? by lazy {mView?.findViewById(R.id.tvAnnouncementTitle)}
    private val tvAnnouncement : TextView? by lazy {mView?.findViewById(R.id.tvAnnouncement)}
    private val ivQuestion : AppCompatImageView? by lazy {mView?.findViewById(R.id.iv_question)}

    /** 是否首次加载 */
    private var isFirstLoad = false

    companion object {
        /**
         * Stores the given int under the "type" argument key before the fragment is attached.
         */
        fun newInstance(type: Int): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initHomePage, which initView runs before any observer can call setHomeInfo.
     */
    lateinit var infoAdapter: HomeInfoAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Order matters here: act must be cast first (a host other than HomeActivity throws
     * ClassCastException), and the empty and footer views must exist before their children are
     * looked up and before initListener attaches clicks to clEmptyAdd and ivAddStation.
     */
    override fun initView() {
        /** 初始化父Activity */
        act = activity as HomeActivity
        // Loading dialog up from the start; the "stopWaiting" action or a user-info failure hides
        // it.
        showDialog()

        mMineVm = getVM(MineVm::class.java)
        mAgentHomeVm = getVM(HomeAgentVm::class.java)

        initHomePage()

        rvStation.adapter = stationAdapter

        rvStationLayoutManager = LinearLayoutManager(requireContext())
        rvStation.layoutManager = rvStationLayoutManager

        // Throws if the fragment is not attached, because the view model needs the activity to
        // inflate the view.
        stationEmptyView = attachActivity?.let { mCurrentVM.getStationEmptyView(it) }!!
        /** 首页页面添加空视图 */
        stationAdapter.setEmptyView(stationEmptyView)

        stationListFooterView = attachActivity?.let { mCurrentVM.getStationFooterView(it) }!!
        /*** 首页电站展示footer */
        stationAdapter.addFooterView(stationListFooterView)
        ivAddStation = stationListFooterView.findViewById(R.id.iv_home_list_add_station)
        ivEmptyAdd = stationEmptyView.findViewById(R.id.iv_station_list_empty_add)
        clEmptyAdd = stationEmptyView.findViewById(R.id.iv_add_content)

        /** 绑定监听 */
        initListener()

        //沉浸式
        ImmersionBar.setStatusBarView(this, vStatue)

        // Only pull-down refresh is used; the home list never pages.
        srlhome.setEnableLoadMore(false)

        // Kept invisible until data arrives so an empty state does not flash; setHomeInfo shows it
        // only for a present but empty station list.
        stationEmptyView.visibility = View.INVISIBLE

        // Circle-cropped placeholder avatar until ACTION_LOAD_USER_INFO_SUCCESS supplies the
        // user's image.
        GlideApp.with(mContext)
            .load(R.drawable.img_syq_zhanweilan)
            .circleCrop()
            .error(R.drawable.img_syq_zhanweilan)
            .into(ivHomeRightIcon)

        tvHomeUserName.setOnClickListener {
        }
    }

    /**
     * Builds a HomeInfoBean of three zeroed overview pages (today, this month, total) and shows it
     * through setHomeInfo.
     */
    private fun setEmptyData() {
        val instanceTime = Calendar.getInstance()
        val year = instanceTime.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so month index 2 becomes 3; nothing is zero-padded, so day
        // 5 of that month gives a date ending in "-3-5".
        val month = instanceTime.get(Calendar.MONTH) + 1
        val day = instanceTime.get(Calendar.DATE)
        val homeInfoBean = HomeInfoBean()
        val overviewList = ArrayList<OverViewBean>()
        val overviewBeanToday = OverViewBean()
        overviewBeanToday.activePower = "0.0"
        overviewBeanToday.activePowerUnit = getString(R.string.首页_发电功率) + "(kW)"
        overviewBeanToday.elec = "0.0"
        overviewBeanToday.elecUnit = getString(R.string.首页_发电量) + "(kWh)"
        overviewBeanToday.revenue = "0.0"
        overviewBeanToday.revenueUnit = getString(R.string.首页_收益) + "(¥)"
        overviewBeanToday.title = getString(R.string.首页_今日)
        overviewBeanToday.date = year.toString() + "-" + month + "-" + day
        val overviewBeanMonth = OverViewBean()
        overviewBeanMonth.activePower = "0.0"
        overviewBeanMonth.activePowerUnit = getString(R.string.首页_发电功率) + "(kW)"
        overviewBeanMonth.elec = "0.0"
        overviewBeanMonth.elecUnit = getString(R.string.首页_发电量) + "(kWh)"
        overviewBeanMonth.revenue = "0.0"
        overviewBeanMonth.revenueUnit = getString(R.string.首页_收益) + "(¥)"
        overviewBeanMonth.title = getString(R.string.首页_本月)
        overviewBeanMonth.date = year.toString() + "-" + month
        val overviewBeanTotal = OverViewBean()
        overviewBeanTotal.activePower = "0.0"
        overviewBeanTotal.activePowerUnit = getString(R.string.首页_发电功率) + "(kW)"
        overviewBeanTotal.elec = "0.0"
        overviewBeanTotal.elecUnit = getString(R.string.首页_发电量) + "(kWh)"
        overviewBeanTotal.revenue = "0.0"
        overviewBeanTotal.revenueUnit = getString(R.string.首页_收益) + "(¥)"
        overviewBeanTotal.title = getString(R.string.首页_累计)
        overviewBeanTotal.date = ""
        overviewList.add(overviewBeanToday)
        overviewList.add(overviewBeanMonth)
        overviewList.add(overviewBeanTotal)

        homeInfoBean.overview = overviewList

        setHomeInfo(homeInfoBean)
    }

    var testPb = false
    private fun initListener() {
        // Routes by the type that AppUtils.judgeStationType derives from the parsed stationType
        // string: type 7 opens the micro-grid detail, any other type the normal detail, and both
        // intents carry stationId and stationType.
        stationAdapter.setOnItemClickListener { adapter, view, position ->
            val data = stationAdapter.getItem(position)
            /** 电站类型 */
            val stationType = AppUtils.judgeStationType(NumberUtil.parseInt(stationAdapter.data[position].stationType))

            val stationId = data.stationId?.toLong()
            if (stationType == 7) {
                //微网电站详情
                val intent = Intent(mContext, MicroGridStationActivity::class.java)
                intent.putExtra("stationId", stationId)
                intent.putExtra("stationType", stationType)
                startActivity(intent)
            } else {
                //普通电站
                val intent = Intent(mContext, StationDetailActivity::class.java)
                intent.putExtra("stationId", stationId)
                intent.putExtra("stationType", stationType)
                startActivity(intent)
            }
        }

        // applySingleDebouncing drops repeated quick taps, so one burst of taps starts one
        // activity.
        ClickUtils.applySingleDebouncing(ivStationMore) {
            startActivity(Intent(mContext, StationListActivity::class.java))
        }

        ClickUtils.applySingleDebouncing(tvStationError) {
            //进入异常电站页面
            val intent = Intent(mContext, StationListActivity::class.java)
            // The flag asks StationListActivity to open on abnormal stations.
            intent.putExtra("fromError", true)
            startActivity(intent)
        }

        //添加电站逻辑
        ClickUtils.applySingleDebouncing(clEmptyAdd) {
            // Sample users only get a toast; others need a user id, a user and a userName, and if
            // any is null the tap silently does nothing.
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                if (LocalUserManager.getUserId() != null && LocalUserManager.getUser() != null &&
                    LocalUserManager.getUser()?.userName != null
                ) {
                    // Passes 1 and REQUESTCODE_ADD_STATION to the route helper along with the
                    // user's id and name.
                    RouteMrg.toStationCreate(
                        mContext, 1, LocalUserManager.getUserId()!!,
                        LocalUserManager.getUser()!!.userName, REQUESTCODE_ADD_STATION
                    )
                }
            }
        }

        ClickUtils.applySingleDebouncing(ivAddStation) {
            // Same rules as the empty-view add button, so both entry points behave alike.
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                if (LocalUserManager.getUserId() != null && LocalUserManager.getUser() != null &&
                    LocalUserManager.getUser()?.userName != null
                ) {
                    RouteMrg.toStationCreate(
                        mContext, 1, LocalUserManager.getUserId()!!,
                        LocalUserManager.getUser()!!.userName, REQUESTCODE_ADD_STATION
                    )
                }
            }
        }

        ClickUtils.applySingleDebouncing(ivHomeRightIcon) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                val intent = Intent(mContext, SetUserInfoActivity::class.java)
                // mUser is the default User() until user info loads, so an early tap sends an
                // empty profile as JSON.
                intent.putExtra("user", GsonUtils.toJson(mUser))
                startActivity(intent)
            }
        }
        // Resets the pager to the first page before reloading; the spinner stops only when a
        // home-info success or failure action calls finishRefresh.
        srlhome.setOnRefreshListener {
            homeInfoVp.currentItem = 0
            lifecycleScope.launch { refreshHomeData() }
        }

        // The three notes follow the order of the energy rows: CO2, coal, then trees.
        ClickUtils.applySingleDebouncing(ivQuestion) {
            val arrayList = ArrayList<ImageListNoteBean>()
            val bean = ImageListNoteBean()
            bean.drawableImage =
                ContextCompat.getDrawable(mContext, R.drawable.icon_syq_co2)
            bean.note = getString(R.string.二氧化碳_名词解释)
            val bean1 = ImageListNoteBean()
            bean1.drawableImage =
                ContextCompat.getDrawable(mContext, R.drawable.icon_syq_mei)
            bean1.note = getString(R.string.煤炭排放_名词解释)
            val bean2 = ImageListNoteBean()
            bean2.drawableImage =
                ContextCompat.getDrawable(mContext, R.drawable.icon_syq_shu)
            bean2.note = getString(R.string.等效植树_名词解释)
            arrayList.add(bean)
            arrayList.add(bean1)
            arrayList.add(bean2)
            AppDialog.showNoticeDialog(mContext, arrayList)
        }
    }

    /**
     * Registers the observers only; the requests themselves start from onResume.
     */
    override fun initData() {
        initObserver()
    }

    /**
     * 数据监听
     */
    private fun initObserver() {
        // Dispatches on the action string; unknown strings are ignored.
        mCurrentVM.action.observe(this, DataObserver { action: HomeAction ->
            when (action.action) {
                "stopWaiting" -> {
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog(true)
                }
                "ACTION_GET_HOME_INFO_SUCCESS" -> {
                    (action.msg as? HomeInfoBean)?.let {
                        // finishRefresh runs only when the payload really is a HomeInfoBean,
                        // otherwise the refresh spinner keeps running.
                        setHomeInfo(it)
                        srlhome.finishRefresh()
                    }
                    // Launched on every success action, even when the payload was not a
                    // HomeInfoBean.
                    lifecycleScope.launch { loadHomeAfterSuccess(this@HomeFragment) }
                }
                "ACTION_GET_HOME_INFO_FAIL" -> {
                    srlhome.finishRefresh()
                    // The activity's indicator is hidden on failure, and the spinner is stopped as
                    // well.
                    act.hideIndicator()
                }

                "showToast" -> {
                    // Casts the payload to String, so a payload of another type throws
                    // ClassCastException.
                    ToastUtils.showShort(action.msg as String)
                }
            }
        })

        mMineVm.action.observe(this, DataObserver { action: MineAction? ->
            when (action?.action) {
                MineAction.ACTION_LOAD_USER_INFO_FAILURE -> {
                    hideDialog()
                }
                MineAction.ACTION_LOAD_USER_INFO_SUCCESS -> {
                    // The cast makes action.msg usable as a User in the lines below.
                    mUser = (action.msg as User)
                    //个人信息显示
                    tvHomeUserName.text = action.msg.userName
                    // A remote avatar loads without circleCrop; only the placeholder is
                    // circle-cropped.
                    if (action.msg.headerImgUrl != null) {
                        GlideApp.with(mContext)
                            .load(action.msg.headerImgUrl)
                            .error(R.drawable.img_syq_zhanweilan)
                            .into(ivHomeRightIcon)
                    } else {
                        GlideApp.with(mContext)
                            .load(R.drawable.img_syq_zhanweilan)
                            .circleCrop()
                            .error(R.drawable.img_syq_zhanweilan)
                            .into(ivHomeRightIcon)
                    }
                }
                // 是否有新消息
                MineAction.ACTION_HAS_MESSAGE_SUCCESS -> {
                    // Stores the message flag and then asks for the upgrade dot, so the two
                    // results always arrive in this order. With no messages (false) and a pending
                    // upgrade (true) the dot shows; if the upgrade call fails, the failure branch
                    // falls back to mMsgDotShow alone.
                    mMsgDotShow = action.msg as Boolean
                    // 查询点都是否有升级点
                    mMineVm.getUpgradeTaskRedDot(lifecycleOwner, mContext)
                }
                // 是否有新的任务升级
                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS -> {
                    var hasNewTask = action.msg as Boolean
                    hasNewTask = mMsgDotShow || hasNewTask
                    (activity as HomeActivity).showMessageDot(hasNewTask)
                }
                // 获取任务升级红点接口失败
                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE -> {
                    (activity as HomeActivity).showMessageDot(mMsgDotShow)
                }
                else -> {}
            }
        })

        // The agent view model only forwards toast messages here.
        mAgentHomeVm.action.observe(this, DataObserver {
            when (it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }
            }
        })
        // Each announcement value, null included, goes to refreshAnnouncementInfo.
        mAgentHomeVm.announcementInfo.observe(this, DataObserver {
            refreshAnnouncementInfo(it)
        })
    }
    /**
     * A null announcement hides the banner completely (GONE); a non-null one shows it and rebinds
     * the click, so a tap always opens the most recently observed announcement.
     */
    private fun refreshAnnouncementInfo(announcementInfo: AnnouncementInfo?){
        tvAnnouncementTitle?.text = ""+ getString(R.string.消息中心_公告)
        if (announcementInfo != null) {
            llAnnouncement?.visibility = View.VISIBLE
            tvAnnouncement?.text = ""+ announcementInfo.announcementContent
            ClickUtils.applySingleDebouncing(llAnnouncement) {
                val msgNotiSubItem = MsgNotiSubItem()
                msgNotiSubItem.notificationTitle = announcementInfo.announcementTitle
                msgNotiSubItem.createTime = announcementInfo.createTime
                msgNotiSubItem.notificationContent = announcementInfo.announcementContent
                // announcementId is forced non-null when the banner is tapped, not when the
                // announcement is shown.
                msgNotiSubItem.notificationId = announcementInfo.announcementId!!.toLong()
                //进入公告页面
                val intent = Intent(activity, MessageDetailActivity::class.java)
                // Opens the detail screen in announcement mode with the item as JSON and asks it
                // to clear the read state.
                intent.putExtra("isAnnouncement", true)
                intent.putExtra("msg", GsonUtils.toJson(msgNotiSubItem))
                intent.putExtra("clearRead", true)
                startActivity(intent)
            }
        } else {
            llAnnouncement?.visibility = View.GONE
        }
    }

    //处理下游商给示例电站传过来的数据
    private fun dealWithExampleData(home: HomeInfoBean) {
        // For sample users it sets the abnormal count to 0 (only when a count is present) and sets
        // every station's status to 2, so setHomeInfo shows no error label.
        if (home.stationInfo?.stationStatus?.abnormal != null) {
            home.stationInfo?.stationStatus?.abnormal = 0
        }
        home.stationInfo?.stationList?.let {
            for (data in it) {
                data.stationStatus = 2
            }
        }
    }

    /**
     * Changes the pages, list and labels in place. The empty view appears only when the station
     * list is present and empty; a null list keeps it invisible.
     */
    private fun setHomeInfo(home: HomeInfoBean) {
        if (LocalUserManager.isSimpleUser()) {
            dealWithExampleData(home)
        }
        //首页功能刷新
        infoAdapter.setData(home.overview)

        //电站信息刷新
        if (home.stationInfo?.stationList != null) {
            if (home.stationInfo?.stationList!!.size <= 0) {
                stationEmptyView.visibility = View.VISIBLE
            } else {
                stationEmptyView.visibility = View.INVISIBLE
            }
        } else {
            stationEmptyView.visibility = View.INVISIBLE
        }

        if (home.stationInfo?.stationStatus?.abnormal!! > 0) {
            // Joins the label and the count with two spaces, so 4 abnormal stations show the
            // abnormal label, two spaces, then 4.
            tvStationError.text =
                getString(R.string.筛选_异常) + "  " + home.stationInfo?.stationStatus?.abnormal
            tvStationError.visibility = View.VISIBLE
        } else {
            tvStationError.visibility = View.GONE
        }
        //环保收益刷新
        tvHomeEnergyCo2.text = home.energy?.co2
        tvHomeEnergyCo2Unit.text = home.energy?.co2Unit
        tvHomeEnergyCoal.text = home.energy?.coal
        tvHomeEnergyCoalUnit.text = home.energy?.coalUnit
        tvHomeEnergyTree.text = home.energy?.tree
        tvHomeEnergyTreeUnit.text = home.energy?.treeUnit

        // Rebinds the indicator after the adapter changes so its dot count matches the pages.
        homeInfoIndicator.setViewPager(homeInfoVp)
        //切换数据
        if (home.stationInfo?.stationList != null && home.stationInfo?.stationList!!.size == 0) {
            // The "more" arrow is hidden only for a present empty list; a null list leaves it
            // visible.
            ivStationMore.visibility = View.GONE
        } else {
            ivStationMore.visibility = View.VISIBLE
        }

        // Shows at most three stations: 5 stations give subList(0, 3), 2 give subList(0, 2), and 0
        // give an empty list, so the empty view appears. A missing stationInfo or stationList is
        // treated as an empty list.
        stationAdapter.setNewInstance(
            (home.stationInfo?.stationList ?: mutableListOf()).let {
                it.subList(0, if (it.size <= 3) it.size else 3)
            }
        )
    }

    fun initHomePage() {
        infoAdapter = HomeInfoAdapter(mContext)

        // Keeps up to 3 pages on each side created, so the three overview pages are not rebuilt
        // while swiping.
        homeInfoVp.offscreenPageLimit = 3
        // Depends on ViewPager2's first child being its internal RecyclerView; side padding with
        // clipToPadding off lets the neighbouring pages peek in at the edges.
        val recyclerView = homeInfoVp.getChildAt(0) as RecyclerView
        val padding = recyclerView.context.resources.getDimension(R.dimen.dp_15).toInt()
        recyclerView.setPadding(padding, 0, padding, 0)
        recyclerView.clipToPadding = false
        homeInfoVp.adapter = infoAdapter
    }

    lateinit var rvStationLayoutManager: LinearLayoutManager
    /**
     * Replaced on each user-info success and sent as JSON when the avatar is tapped.
     */
    var mUser: User = User()
    override fun onResume() {
        super.onResume()
        // Every return to the screen starts on the first overview page.
        homeInfoVp.currentItem = 0
        lifecycleScope.launch {
            // isFirstLoad is false only before the first resume, so just that first resume shows
            // the loading dialog.
            if (!isFirstLoad) {
                isFirstLoad = true
                showDialog()
            }

            // Runs in lifecycleScope, so the three requests are dropped if the fragment is
            // destroyed within the 300 ms.
            delay(300)
            mMineVm.loadPersonInfo(lifecycleOwner)
            (mCurrentVM).getHomeInfo(lifecycleOwner, mContext)
            //消息
            mMineVm.hasMessage(lifecycleOwner)
        }

        // Registering here and unregistering in onPause means onEvent only fires while the
        // fragment is resumed; the isRegistered check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // With a logged-in customer id, the push alias is "customer_alarm_" plus that id; without
        // one, every activity is finished and the login screen is opened.
        if (LocalUserManager.getLoginUser() != null && LocalUserManager.getLoginUser()
                ?.customerId != null
        ) {
            PushManager.getInstance().bindAlias(
                context,
                "customer_alarm_" + LocalUserManager.getLoginUser()
                    ?.customerId
            )
        }
        else {
            ActivityManager.getInstance().finishAllActivities()
            startActivity(LoginActivity::class.java)
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread because it scrolls and reads view positions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomeAction) {
        if (event.action == "ACTION_GET_HOME_INFO_SUCCESS") {
            //如果nsvhome滑动后,则将nsv处理，展示全部数据
            nsvHome.smoothScrollTo(0, clHomeEnergy.top)
            lifecycleScope.launch {
                delay(300)
                // Converts the block to window coordinates: top minus scrollY plus the status bar
                // height, so top 900, scrollY 600 and a 72 px bar give 372.
                val rectF = RectF(
                    clHomeEnergy.left.toFloat(),
                    clHomeEnergy.top.toFloat() - nsvHome.scrollY + ImmersionBar.getStatusBarHeight(this@HomeFragment),
                    clHomeEnergy.right.toFloat(),
                    clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + ImmersionBar.getStatusBarHeight(this@HomeFragment)
                )
                val newBuilder1 = HighlightOptions.Builder()
                    .isFetchLocationEveryTime(true)
                    .setRelativeGuide(RelativeGuide(R.layout.view_guide_home_2, Gravity.BOTTOM, 15))
                // Skip closes the guide; next closes it and continues with onEnergyGuideNext.
                showRectGuide("User_Energy", rectF, newBuilder1.build()) { view, controller ->
                    val tvNext = view.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                    val tvSkip = view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                    // 跳过引导
                    tvSkip.setOnClickListener { controller.remove() }
                    // 下一步，第四页
                    tvNext.setOnClickListener {
                        controller.remove()
                        lifecycleScope.launch { onEnergyGuideNext(this@HomeFragment) }
                    }
                }
            }
        }
    }

    /*
     * 首页相关引导
     */
    internal fun initGuide() {
        // 先定位到第一个viewpage
        homeInfoVp.currentItem = 0
        // 定位到顶部
        nsvHome.smoothScrollTo(0, 0)
        // Re-reads the highlight position each time, so the pager's position is measured after the
        // scroll to the top.
        val builder = HighlightOptions.Builder()
            .isFetchLocationEveryTime(true)
            .setRelativeGuide(RelativeGuide(R.layout.view_guide_home_1, Gravity.BOTTOM, 15))
        // When the guide layout is inflated, the activity switches to tab 0. Skip closes the guide
        // and restores the activity indicator; next closes it, scrolls to the energy block and
        // continues with initGuideNext.
        showNextPage("User_Home", homeInfoVp, builder.build())
        { view: View, controller: Controller ->
            act.switchFragment(0)
            val tvSkip = view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
            val tvNext = view.findViewById<AppCompatTextView>(R.id.tv_guide_next)
            // 跳过引导
            tvSkip.setOnClickListener {
                controller.remove()
                act.showIndicator()
            }
            // 点击下一步，首页第二页
            tvNext.setOnClickListener {
                controller.remove()
                nsvHome.smoothScrollTo(0, clHomeEnergy.top)
                lifecycleScope.launch { initGuideNext(this@HomeFragment) }
            }
        }
    }

    /**
     * 生成唯一的newbieGuide 的CurrentIndex(第一步--首页页面)
     */
    private fun showNextPage(
        label: String,
        highView: View,
        options: HighlightOptions,
        listener: OnLayoutInflatedListener
    ) {
        // alwaysShow(true) makes the guide appear on each call whatever count is recorded under
        // the label. The view is highlighted as a rounded rectangle with corner radius 32 and
        // padding 12. Because the guide cannot be cancelled by tapping outside, only the skip and
        // next buttons of view_guide_next_and_complete can close it.
        NewbieGuide.with(this)
            .setLabel(label)
            .alwaysShow(true)
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        highView,
                        HighLight.Shape.ROUND_RECTANGLE,
                        32,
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
     * 生成唯一的newbieGuide 的CurrentIndex
     */
    internal fun showRectGuide(
        label: String,
        highLightRectF: RectF?,
        options: HighlightOptions,
        listener: OnLayoutInflatedListener
    ) {
        // Same guide as showNextPage, but it highlights a fixed rectangle with corner radius 32
        // instead of a view, so the caller must supply window coordinates.
        NewbieGuide.with(this)
            .alwaysShow(true)
            .setShowCounts(1)
            .setLabel(label)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        highLightRectF,
                        HighLight.Shape.ROUND_RECTANGLE,
                        32,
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
     * 隐藏用户消息规则
     */
    internal fun hideBlock() {
        //设置为透明，透出页面内容
        if (act != null && act is HomeActivity) {
            // Asks the activity to hide its block, then requests the homepage announcement, which
            // comes back through the announcementInfo observer to refreshAnnouncementInfo.
            act.hideBlock()
        }
        //获取代理商公告
        mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner, mContext)
    }
}
