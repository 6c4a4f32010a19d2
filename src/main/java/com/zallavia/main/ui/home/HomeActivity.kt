/*
 * Hosts the signed-in home screen: a bottom tab bar drives a non-swiping pager whose first page
 * depends on how many stations the user has and on the station type. initView reads the launch
 * extras and user role, and initData starts the view-model requests and registers the single
 * observer that reacts to every result. Each onResume asks for home info again, and the first
 * success or failure builds the pager once through loadInterface. AppConfig.isSingleStation is the
 * shared state here: it picks the first page, the tab background and whether activity results are
 * forwarded, and when a fresh result flips it the activity is relaunched.
 */
package com.zallavia.main.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.DoubleClickHelper
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.ui.main.fragment.monitor.MonitorFragment
import com.zallavia.local.ui.main.fragment.setting.SettingFragment
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.home.alarm.AlarmFragment
import com.zallavia.main.ui.home.main.HomeFragment
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.home.main.SingleMicroStationFragment
import com.zallavia.main.ui.home.main.SingleStationHomeFragment
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.ui.home.mine.MineFragment
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.AppUtils

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * @Description 首页
 */
class HomeActivity : AppVmActivity<HomeVm>() {

    /**
     * Each view below is looked up lazily on first access, so it must not be read before the
     * layout from getLayoutId is set.
     */
    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rl_container) }
    val miBottom: MagicIndicator? by lazy { findViewById(R.id.mi_bottom) }
    val fragments = ArrayList<Fragment>()
    val fragContainer = FragmentContainerHelper()
    val vDot: View? by lazy { findViewById(R.id.v_msg_dot) }
    val vBlock: View? by lazy { findViewById(R.id.v_shadow2) }
    val roundFrameLayout: FrameLayout? by lazy { findViewById(R.id.roundFrameLayout) }

    /**
     * Makes sure the loading dialog is shown only on the first resume of this instance.
     */
    private var isFirstLoad = false
    /**
     * Set once loadInterface has run, so later home-info results never rebuild the pager or add
     * more tabs in this instance.
     */
    var isLoadInterface = false
    /**
     * Default role, replaced in initView by the stored user's type before any fragment gets it.
     */
    var mUserRole = 1
    /**
     * Taken from the "startAlarm" extra; when true, loadInterface opens on page 1, which is the
     * alarm page.
     */
    var startAlarm = false

    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }

    override fun getLayoutId() = R.layout.activity_home

    fun showMessageDot(show: Boolean) {
        vDot?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // showDialog runs only here, while the home-info request fires on every resume; the
        // observer's success or fail branch hides the dialog again.
        if (!isFirstLoad) {
            isFirstLoad = true
            showDialog()
        }
        // 每次回来重新获取信息，首页需要展示最新的站点信息
        mCurrentVM?.getHomeInfo(getLifecycleOwner(), getContext())
    }

    override fun initView() {
        startAlarm = intent.getBooleanExtra("startAlarm", false)
        mUserRole = LocalUserManager.getmRole().getUserType()
        vDot?.visibility = View.GONE
        vBlock?.visibility = View.GONE
    }

    fun refreshHome() {
        mCurrentVM?.getHomeInfo(getLifecycleOwner(), getContext())
    }

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    /**
     * Runs once per activity, triggered by the first home-info result, success or failure. Page 0
     * is chosen as follows: a single station whose judged type is 7 gets
     * SingleMicroStationFragment, any other single station gets SingleStationHomeFragment, and
     * everyone else gets HomeFragment with the role. Alarm and mine pages always follow at indexes
     * 1 and 2.
     */
    private fun loadInterface(stationId: Long, stationType: String?) {
        if (isLoadInterface) return
        isLoadInterface = true
        // The tab bar is built before the adapter exists, so fragContainer is already attached
        // when pages are selected below.
        initIndicator()
        // 首次打开电站引导
        val userStationGuide = SPUtils.getInstance().getBoolean("USER_STATION_GUIDE", false)
        val homeGuide = SPUtils.getInstance().getBoolean("HomeGuide", true)
        //如果已经有homeGuide则不加载阻塞掩层,先加载，后面再根据情况销毁
        showBlock()
        val adapter = FragmentPagerAdapter<Fragment>(this)
        if (AppConfig.isSingleStation) {
            // NumberUtil.parseInt turns the station type string into the number
            // AppUtils.judgeStationType classifies; a result of 7 skips the guide check entirely.
            if (AppUtils.judgeStationType(NumberUtil.parseInt(stationType)) == 7) {
                hideBlock()
                adapter.addFragment(
                    SingleMicroStationFragment.newInstance(
                        stationId,
                        AppUtils.judgeStationType(NumberUtil.parseInt(stationType))
                    )
                )
            } else {
                if (userStationGuide) { //电站已引导
                    hideBlock()
                }
                adapter.addFragment(
                    SingleStationHomeFragment.newInstance(
                        stationId,
                        AppUtils.judgeStationType(NumberUtil.parseInt(stationType))
                    )
                )
            }
        } else {
            if (!homeGuide) { //首页已引导
                hideBlock()
            }
            adapter.addFragment(HomeFragment.newInstance(mUserRole))
        }
        adapter.addFragment(AlarmFragment.newInstance())
        adapter.addFragment(MineFragment.newInstance(mUserRole))
        viewPager?.adapter = adapter
        pagerAdapter = adapter

        // 初始化首页 fragment 选项卡
        onNewIntent(intent)

        // fragContainer is moved without animation so the tab highlight matches the page before
        // the user sees it.
        if (startAlarm) {
            fragContainer.handlePageSelected(1, false)
            viewPager?.currentItem = 1
        } else {
            fragContainer.handlePageSelected(0, false)
            viewPager?.currentItem = 0
        }
    }

    /**
     * Clears the overlay that sits above the page while a guide may still be loading.
     */
    fun hideBlock() {
        //这个页面存在是为了加载页面的时候挡住btn防止引导步骤错乱
        vBlock?.visibility = View.GONE
    }

    fun showBlock() {
        vBlock?.visibility = View.GONE
        //20秒后自动关闭阻挡层
        postDelayed({
            hideBlock()
        }, 20 * 1000)
    }

    /**
     * Order matters: initObserver must register before any of these view-model calls posts a
     * result, or that action would be missed.
     */
    override fun initData() {
        //判断用户是否签署过用户协议
        mCurrentVM.userAgreementCheck(this, this)
        // 获取用户的配置信息
        mCurrentVM.getUserConfig(getLifecycleOwner(), getContext())
        initObserver()

        if (vBlock != null) {
            // An empty click listener makes the overlay clickable, so taps on it are consumed and
            // never reach the buttons underneath.
            vBlock!!.setOnClickListener { }
        }

        mCurrentVM.getTimeZone(getLifecycleOwner())
        // 中兴版本不需要检查升级
        if (mContext != null && !AppConfig.isZhongXingApp) {
            mCurrentVM.checkVersion(this, mContext)
        }
    }

    /**
     * 配置切换页面
     */
    fun changePagerAdapter() {
        // Rebuilds the pages by finishing this instance and starting a fresh HomeActivity, since
        // loadInterface cannot run twice on one instance.
        ActivityUtils.finishActivity(this)
        ActivityUtils.startActivity(this, HomeActivity::class.java)
    }

    /**
     * 注册订阅者
     */
    private fun initObserver() {
        // One observer handles every action string the view model posts; an action it does not
        // list is ignored.
        mCurrentVM.action.observe(this, DataObserver { data ->
            when (data.action) {
                "ACTION_GET_HOME_INFO_FAIL" -> {
                    hideDialog()
                    // On failure the user is treated as multi-station, so loadInterface falls back
                    // to HomeFragment, with station 0 and type "701" passed in.
                    AppConfig.isSingleStation = false
                    loadInterface(0, "701")
                }
                "ACTION_GET_HOME_INFO_SUCCESS" -> {
                    hideDialog()
                    var list: List<HomeInfoBean.StationInfo.StationData?>? = null
                    if (data.msg is HomeInfoBean) {
                        list =
                            data.msg.stationInfo?.stationList
                    }
                    // Example: a list with one station whose id is "123" and type is "702" gives
                    // single-station true, stationId 123 and stationType "702"; a null or empty
                    // list gives false, 0 and "701".
                    val isSingleStation = list != null && list.size == 1
                    // If the flag changes from the stored value the activity relaunches, but the
                    // rest of this branch still runs on the finishing instance.
                    if (AppConfig.isSingleStation != isSingleStation) {
                        AppConfig.isSingleStation = (list != null) && list.size == 1
                        changePagerAdapter()
                    }
                    // 当前角色是否为单电站用户
                    AppConfig.isSingleStation = if ((list != null) && !list.isEmpty()) list.size == 1 else false
                    // 单电站用户获取电站类型
                    var stationType = "701"

                    // 默认电站 的电站ID
                    var stationId: Long = 0
                    if ((list != null) && list.size > 0) {
                        // Only the first station is used; a null entry or null id falls back to
                        // "0", which parses to 0.
                        stationId = NumberUtil.parseLong(list[0]?.stationId ?: "0")
                    }
                    if ((list != null) && list.size > 0) list[0]?.stationType?.let { stationType = it }

                    // On later resumes this returns at once because of isLoadInterface, so only
                    // the flag and background below are refreshed.
                    loadInterface(stationId, stationType)
                    if (AppConfig.isSingleStation) {
                        // 设置圆角区域白色背景
                        roundFrameLayout?.setBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                R.color.white
                            )
                        )
                    }
                }
                "stopWaiting" -> hideDialog()
                "startWaiting" -> showDialog()
                "action_user_agreement_check_success" -> {
                    // A msg of false means the agreement was never signed; any other value,
                    // including null, shows no dialog.
                    if (data.msg == false) {
                        // 没签署过 调用弹窗接口
                        mCurrentVM.showAnnouncementDialog(mContext)
                    }
                }
                "action_user_agreement_agree" -> mCurrentVM.userAgreementAgree(this, this)
                "action_user_agreement_disagree" -> mCurrentVM.userAgreementCancel(
                    this,
                    this
                )
                "action_check_update_success" -> {
                    // A safe cast, so a msg that is not an UpdateVersion gives null and no update
                    // dialog appears.
                    val versionInfo = data.msg as? UpdateVersion
                    if (versionInfo?.isNeedUpdate == true) { // 有新版本
                        mCurrentVM.showUpdateDialog(mContext, versionInfo)
                    }
                }
                "action_check_update_no_new_version" -> {}
                "action_user_agreement_cancel_success" -> {
                    // Declining the agreement signs the user out: local user data is cleared,
                    // every activity except the newest is finished, and login is opened before
                    // this one closes.
                    LocalUserManager.exitLogin(this) // 清除用户信息
                    ActivityUtils.finishAllActivitiesExceptNewest(true)
                    startActivity(Intent(getContext(), LoginActivity::class.java))
                    finish()
                }
            }
        })
    }

    override fun onBackPressed() {
        // The first press only shows a toast; a second press caught by DoubleClickHelper as a
        // double click goes on to exit.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.再按一次退出)
            return
        }

        // 移动应用到后台，不可见
        moveTaskToBack(false)
        postDelayed({
            ActivityManager.getInstance().finishAllActivities()
        }, 300)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Does nothing until loadInterface has set pagerAdapter; the class read under the
        // fragmentClass key is mapped to a page index by the adapter.
        pagerAdapter?.let { switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<out Fragment>?)) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current page so onRestoreInstanceState can select it again.
        viewPager?.let { outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is missing, so that case selects the first page.
        savedInstanceState.let { switchFragment(it.getInt(INTENT_KEY_IN_FRAGMENT_INDEX)) }
    }

    /**
     * Moves the pager and the tab highlight together so they stay in step; an index of -1 means no
     * match and leaves both unchanged.
     */
    fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.setCurrentItem(fragmentIndex)
        fragContainer.handlePageSelected(fragmentIndex)
    }

    private fun initIndicator() {
        // These three fragments are only added to the fragments list; the pager pages come from
        // the adapter built in loadInterface.
        fragments.add(MonitorFragment.newInstance())
        fragments.add(com.zallavia.local.ui.main.fragment.alarm.AlarmFragment.newInstance())
        fragments.add(SettingFragment.newInstance())

        // The title, normal icon and selected icon lists are matched by index, so each needs
        // exactly one entry per tab; getCount uses titleList.size.
        val titleList: MutableList<String> = ArrayList()
        titleList.add(getString(R.string.监控))
        titleList.add(getString(R.string.告警_告警))
        titleList.add(getString(R.string.设置))
        val normalList: MutableList<Int> = ArrayList()
        normalList.add(R.drawable.icon_tyq_home_s)
        normalList.add(R.drawable.icon_tyq_alarm_s)
        normalList.add(R.drawable.icon_tyq_me_s)
        val selectList: MutableList<Int> = ArrayList()
        selectList.add(R.drawable.icon_tyq_home_n)
        selectList.add(R.drawable.icon_tyq_alarm_n)
        selectList.add(R.drawable.icon_tyq_mei_n)

        val commonNavigator = CommonNavigator(this).apply {
            // Adjust mode spreads the tabs over the full width of the bar, each with the equal
            // weight from getTitleWeight.
            isAdjustMode = true

            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int = titleList.size

                override fun getTitleView(
                    context: Context,
                    index: Int,
                ): IPagerTitleView = CommonPagerTitleView(context).apply {
                    setContentView(R.layout.layout_bottom_head_item)
                    val ivTitle = findViewById<ImageView>(R.id.iv_title)
                    val tvTitle = findViewById<TextView>(R.id.tv_title)
                    // Every tab starts with its normal icon; onSelected and onDeselected swap the
                    // icon and text color from then on.
                    ivTitle.setImageResource(normalList[index])
                    tvTitle.text = titleList[index]

                    // 设置标题切换回调监听器
                    onPagerTitleChangeListener =
                        object :
                            CommonPagerTitleView.OnPagerTitleChangeListener {
                            override fun onSelected(
                                index: Int,
                                totalCount: Int,
                            ) {
                                ivTitle.setImageResource(selectList[index])
                                tvTitle.setTextColor(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.blue
                                    )
                                )
                                // 为了确保在视觉上的连贯性，需要单电站下调整窗口背景防止出现圆角部分缺失
                                if (AppConfig.isSingleStation) {
                                    // For a single station, tab 0 gets a plain white background
                                    // and the other tabs get the half-top rounded shape, matching
                                    // the white set after a successful load.
                                    if (index == 0) {
                                        roundFrameLayout?.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext,
                                                R.color.white
                                            )
                                        )
                                    } else {
                                        roundFrameLayout?.setBackgroundResource(R.drawable.shape_white_corner_24_half_top)
                                    }
                                }
                            }

                            override fun onDeselected(
                                index: Int,
                                totalCount: Int,
                            ) {
                                ivTitle.setImageResource(normalList[index])
                                tvTitle.setTextColor(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.kh_neutral_color_black_3c445e
                                    )
                                )
                            }

                            override fun onEnter(
                                index: Int,
                                totalCount: Int,
                                enterPercent: Float,
                                leftToRight: Boolean,
                            ) {
                            }

                            override fun onLeave(
                                index: Int,
                                totalCount: Int,
                                leavePercent: Float,
                                leftToRight: Boolean,
                            ) {
                            }
                        }
                    // A tap moves the tab highlight and the pager together, which is the only way
                    // pages change, since the pager does not swipe.
                    setOnClickListener {
                        fragContainer.handlePageSelected(index)
                        viewPager?.currentItem = index
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicator(context).apply {
                    // With navigatorHeight at 0 and a 1 dp border, lineHeight is negative and the
                    // radius is half of it; the line height itself is set to 0 below.
                    val navigatorHeight = 0
                    val borderWidth = UIUtil.dip2px(context, 1.0)
                    val lineHeight = (navigatorHeight - 2 * borderWidth).toFloat()
                    val roundRadius = lineHeight / 2
                    setLineHeight(0f)
                    setRoundRadius(roundRadius)
                    setColors(ContextCompat.getColor(mContext, R.color.bg_blue))
                }

                override fun getTitleWeight(
                    context: Context,
                    index: Int,
                ): Float = 1.0f
                // 标题权重，默认1.0f
            }
        }

        miBottom?.navigator = commonNavigator
        fragContainer.attachMagicIndicator(miBottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 单电站时将结果转发给首页碎片
        if (AppConfig.isSingleStation) {
            // Forwarded only to the single-station home fragments found in the fragment manager;
            // other fragments receive nothing from here.
            var fragments = getSupportFragmentManager().fragments
            for (fragment in fragments) {
                when (fragment) {
                    is SingleStationHomeFragment -> {
                        fragment.onActivityResultFromHome(requestCode, resultCode, data)
                    }

                    is SingleMicroStationFragment -> {
                        fragment.onActivityResultFromHome(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    fun hideIndicator() {}

    fun showIndicator() {}
}
