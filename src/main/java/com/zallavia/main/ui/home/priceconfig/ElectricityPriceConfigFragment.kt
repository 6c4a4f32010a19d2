/*
 * Hosts three price-configuration child fragments behind a MagicIndicator tab bar: base price,
 * time-of-use price and tiered price, all sharing this fragment's ViewModel instance. initData
 * reads the arguments and requests currency types. When the currency list arrives, it is copied
 * into the shared VM and a price request is sent for user, station or agent. When priceSettingBean
 * arrives, the tabs are built and each child gets canEdit and refreshData. A save runs in steps:
 * an EventBus ACTION_SAVE_START is forwarded into the VM's action LiveData, ACTION_SAVE_END
 * validates and saves or jumps to the failing tab, and ACTION_SAVE_SUCCESS closes the host
 * activity.
 */
package com.zallavia.main.ui.home.priceconfig

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScaleTransitionPagerTitleView
import com.zallavia.main.ui.home.mine.SetUserInfoVm
import com.zallavia.main.ui.home.priceconfig.listener.ModeTitleListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述 ：电价配置
 */
class ElectricityPriceConfigFragment : AppVmFragment<ElectricityPriceConfigVm>() {

    /**
     * Resolved on first access from mView; the safe calls below tolerate a null result here.
     */
    val clContent by lazy { mView?.findViewById<ConstraintLayout>(R.id.clContent) }

    lateinit var mFragContainer: FragmentContainerHelper

    /**
     * The `!!` throws if mView is still null on first access, so this must not be read before the
     * view exists; initView is the first reader.
     */
    val mIndicator by lazy { mView?.findViewById<MagicIndicator>(R.id.mi_elec_config)!! }

    val flContainer by lazy { mView?.findViewById<FrameLayout>(R.id.rl_container)!! }

    // 货币单位等公共设置ViewModel
    val mSetUserInfoVm: SetUserInfoVm by lazy { getVM(SetUserInfoVm::class.java) }

    /**
     * List order fixes the tab index: 0 is base price, 1 is time-of-use and 2 is tiered.
     * switchPages and the checkSaveData result mapping both rely on this order.
     */
    private val fragments: ArrayList<Fragment> = arrayListOf()

    // 基础电价
    val electricityPriceConfigBasePriceFragment by lazy {
        // Each child gets the same mCurrentVM, so edits on any tab land in the one VM that
        // checkSaveData and saveElecConfig later read.
        ElectricityPriceConfigBasePriceFragment.newInstance(
            mCurrentVM
        )
    }

    // 分时电价
    val electricityPriceConfigPeriodConfigFragment by lazy {
        ElectricityPriceConfigPeriodConfigFragment.newInstance(
            mCurrentVM
        )
    }

    // 阶梯电价
    val electricityPriceConfigStepConfigFragment by lazy {
        ElectricityPriceConfigStepConfigFragment.newInstance(
            mCurrentVM
        )
    }

    /**
     * Decides whether ACTION_SAVE_END validates before saving. setStationMode sets it to true only
     * for mode 2.
     */
    private var canEdit = true
    var modeTitleListener: ModeTitleListener? = null
    var type = 1// 1：用户，2：电站，3：代理商
    /**
     * Passed to loadCachaData together with type just before every save.
     */
    private var stationMode = 2
    // 电站id
    var stationId: String? = null
    // 代理商id
    var companyId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_electricity_price_config
    }

    /**
     * mFragContainer must exist before the indicator or any observer calls handlePageSelected. The
     * container starts transparent and is faded in only after the staggered adds in initIndicator.
     */
    override fun initView() {
        mFragContainer = FragmentContainerHelper(mIndicator)
        initListener()
        flContainer.alpha = 0f
    }

    private fun initIndicator() {
        val mTitle = mutableListOf(
            resources.getString(R.string.电价配置_基础电价),
            resources.getString(R.string.电价配置_分时电价),
            resources.getString(R.string.电价配置_阶梯电价)
        )
        fragments.add(electricityPriceConfigBasePriceFragment)
        fragments.add(electricityPriceConfigPeriodConfigFragment)
        fragments.add(electricityPriceConfigStepConfigFragment)
        // With adjust mode on and every title weight at 1f, the three titles each take one third
        // of the bar width.
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            //子类负责决定返回的title数量
            override fun getCount(): Int {
                return mTitle.size
            }

            //子类负责生成title，决定title的外观
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTitle[index]
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                // A tap moves the indicator and swaps the visible child; both calls are needed to
                // keep the tab bar and the container in step.
                simplePagerTitleView.setOnClickListener {
                    mFragContainer.handlePageSelected(index)
                    switchPages(index)
                    when (fragments[index]) {
                        is ElectricityPriceConfigBasePriceFragment -> {
                        }

                        is ElectricityPriceConfigPeriodConfigFragment -> {
                        }

                        is ElectricityPriceConfigStepConfigFragment -> {
                        }
                    }
                }
                return simplePagerTitleView
            }

            //负责生成导航器下面的指示器
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth set below (24dp), not at the
                // width of the title text.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(1.2f)
                indicator.lineWidth = UIUtil.dip2px(context, 24.0).toFloat()
                indicator.setColors(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_1478b0
                    )
                )
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int) = 1f // 多少分之一
        }
        mIndicator.navigator = commonNavigator
        mFragContainer.attachMagicIndicator(mIndicator)
        // Adds or shows each child in turn, 50 ms apart, so all three get attached once. It then
        // waits another 50 ms, shows tab 0 and fades the container in. For three fragments this
        // takes about 200 ms before tab 0 is shown.
        lifecycleScope.launch {
            for (index in fragments.indices) {
                switchPages(index)
                delay(50L)
            }
            delay(50L)
            switchPages(0)
            mFragContainer.handlePageSelected(0)

            YoYo.with(AlphaAnimator())
                .duration(300)
                .playOn(flContainer)
            flContainer.alpha = 1f
        }
    }

    /**
     * Argument values override the field defaults; a missing "type" falls back to 1 (user). The
     * currency request started here is what leads to the first price request.
     */
    override fun initData() {
        arguments?.let {
            type = it.getInt("type", 1)
            stationId = it.getString("stationId")
            companyId = it.getString("companyId")
        }
        mSetUserInfoVm.getCurrencyType(this, mContext)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }

                "startWaiting" -> {
                    val msg = it.msg as? String
                    // Delayed by 100 ms. The isShowDialog check stops a second startWaiting from
                    // stacking another dialog.
                    postDelayed({
                        if (!isShowDialog()) {
                            showDialog(msg)
                        }
                    }, 100)
                }

                "stopWaiting" -> {
                    // Uses the same 100 ms delay as startWaiting, so a stop posted right after a
                    // start runs after the show.
                    postDelayed({
                        hideDialog()
                    }, 100)
                }

                "ACTION_GET_COMPANY_PRICE_CONFIG" -> {
                    // 请求代理商电价配置
                    val getCompanyPriceApi = GetCompanyPriceApi()
                    // Hard cast: a msg that is not a String throws ClassCastException, while the
                    // user branch below uses toString().
                    getCompanyPriceApi.companyId = it.msg as String
                    mCurrentVM.getPriceConfig(this, mContext, getCompanyPriceApi)
                }

                "ACTION_GET_USER_PRICE_CONFIG" -> {
                    // 请求用户电价配置
                    val getConsumerPriceApi = GetConsumerPriceApi()
                    getConsumerPriceApi.userId = it.msg.toString()
                    mCurrentVM.getPriceConfig(this, mContext, getConsumerPriceApi)
                }

                "ACTION_GET_PRICE_SUCCESS" -> {
                    LogUtils.d("电价配置数据: $it")
                }

                "ACTION_SAVE_END" -> {
                    LogUtils.d("配置完成")
                    // In read-only mode (stationMode 1 or 3 through setStationMode), validation is
                    // skipped and the cached data is saved directly.
                    if (!canEdit) {
                        mCurrentVM.loadCachaData(type, stationMode)
                        mCurrentVM.saveElecConfig(
                            this,
                            mContext,
                            mCurrentVM.savePriceSettingSetConfigBean,
                            type
                        )
                        return@DataObserver
                    }
                    // Result codes: 1 and 2 send the user to tab 1, 3 and 4 to tab 2, 5 to tab 0,
                    // and 0 saves. Any other value does nothing.
                    val checkResult = mCurrentVM.checkSaveData()
                    when (checkResult) {
                        1 -> {
                            ToastUtils.showShort(getString(R.string.电价配置_分时电价日期必须配至1231))
                            // Both calls are paired in every branch so the visible child and the
                            // indicator show the same tab.
                            switchPages(1)
                            mFragContainer.handlePageSelected(1)
                        }

                        2 -> {
                            ToastUtils.showShort(getString(R.string.电价配置_分时电价所有区间时段必须配至2400))
                            switchPages(1)
                            mFragContainer.handlePageSelected(1)
                        }

                        3 -> {
                            ToastUtils.showShort(getString(R.string.电价配置_阶梯电价所有月份都需配置))
                            switchPages(2)
                            mFragContainer.handlePageSelected(2)
                        }

                        4 -> {
                            ToastUtils.showShort(getString(R.string.电价配置_阶梯电价所有区间必须配至最高阶))
                            switchPages(2)
                            mFragContainer.handlePageSelected(2)
                        }

                        5 -> {
                            ToastUtils.showShort(getString(R.string.电价配置_上网电价不能为0))
                            switchPages(0)
                            mFragContainer.handlePageSelected(0)
                        }

                        0 -> {
                            // 保存电价配置
                            mCurrentVM.loadCachaData(type, stationMode)
                            mCurrentVM.saveElecConfig(
                                this,
                                mContext,
                                mCurrentVM.savePriceSettingSetConfigBean,
                                type
                            )
                        }
                    }
                }

                "ACTION_SAVE_SUCCESS" -> {
                    // 电站电价保存成功后需要返回
                    lifecycleScope.launch {
                        // attachActivity is nullable here; if it is null, nothing happens.
                        attachActivity?.finish()
                    }
                }
            }
        })
        mCurrentVM.priceSettingBean.observe(this, DataObserver {
            // Only the first emission fades the content in. Later emissions find it already
            // VISIBLE and skip the animation.
            if (clContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(clContent)
                clContent?.visibility = View.VISIBLE
            }
            // 初始化顶部指示器
            initIndicator()
            // canEdit is pushed to each child before refreshData, so the refreshed data shows in
            // the right mode. The base fragment takes a property, the other two take a setter.
            for (fragment in fragments) {
                when (fragment) {
                    is ElectricityPriceConfigBasePriceFragment -> {
                        fragment.canEdit = canEdit
                        fragment.refreshData()
                    }

                    is ElectricityPriceConfigPeriodConfigFragment -> {
                        fragment.setCanEdit(canEdit)
                        fragment.refreshData()
                    }

                    is ElectricityPriceConfigStepConfigFragment -> {
                        fragment.setCanEdit(canEdit)
                        fragment.refreshData()
                    }
                }
            }
        })
        mSetUserInfoVm.currencyTypeList.observe(this, DataObserver {
            // The currency list goes into the shared VM before any price request, so the units are
            // there when the price data arrives.
            mCurrentVM.priceUnitList.value = it
            // Maps type to the request: 1 uses the logged-in user id, 2 uses stationId or "", and
            // 3 uses companyId or "". Any other type sends no request.
            when (type) {
                1 -> {
                    // 1 用户/客户
                    val getConsumerPriceApi = GetConsumerPriceApi()
                    getConsumerPriceApi.userId = LocalUserManager.getUserId()
                    mCurrentVM.getPriceConfig(this, mContext, getConsumerPriceApi)
                }
                2 -> {
                    // 2 电站
                    val getStationPriceApi = GetStationPriceApi()
                    getStationPriceApi.stationId = stationId ?: ""
                    mCurrentVM.getPriceConfig(this, mContext, getStationPriceApi)
                }
                3 -> {
                    // 3 代理商
                    val getCompanyPriceApi = GetCompanyPriceApi()
                    getCompanyPriceApi.companyId = companyId ?: ""
                    mCurrentVM.getPriceConfig(this, mContext, getCompanyPriceApi)
                }
            }
        })
        mCurrentVM.modeTitle.observe(this, DataObserver {
            // A null mode is reported as -1 with an empty title, as are unknown values.
            val title = when (it) {
                1 -> getString(R.string.电价配置_用户电价)
                2 -> getString(R.string.电价配置_电价自定义)
                3 -> getString(R.string.电价配置_代理商电价)
                else -> ""
            }
            modeTitleListener?.getModeTitle(it ?: -1, title)
        })
    }

    /**
     * @Description: 切换界面，实现懒加载
     * @param index 索引
     */
    private fun switchPages(index: Int) {
        // Uses the activity's fragment manager, so the children belong to the activity, not to
        // this fragment. index must be within fragments, or the lookup below throws
        // IndexOutOfBoundsException.
        val manager = attachActivity.supportFragmentManager
        val ft = manager.beginTransaction()
        // Hides every other child that is already added; children not added yet are skipped.
        for (i in fragments.indices) {
            if (i != index) {
                val fragment = fragments[i]
                if (fragment.isAdded) {
                    ft.hide(fragment)
                }
            }
        }
        val fragment = fragments[index]
        if (fragment.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(R.id.rl_container, fragment)
        }
        // Allows commits from observers and coroutines after state is saved without throwing, but
        // such a transaction is lost if the activity is restored.
        ft.commitAllowingStateLoss()
    }

    /**
     * Runs on the main thread. Only ACTION_SAVE_START is handled, and it is re-posted into the
     * VM's action LiveData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ElectricityPriceConfigAction) {
        when (event.action) {
            "ACTION_SAVE_START" -> {
                mCurrentVM.action.value =
                    ElectricityPriceConfigAction("ACTION_SAVE_START")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here and unregistration in onDestroy tie the EventBus subscription to the
        // fragment's lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun setCanEdit(canEdit: Boolean) {
        // Only stores the flag; children get it on the next priceSettingBean emission.
        this.canEdit = canEdit
    }

    /**
     * @Description: 设置Fragment中另外使用的mode
     * @param stationMode 模式
     */
    fun setStationModeWithNoAction(stationMode: Int) {
        // Records the mode for the next loadCachaData call without sending any request or changing
        // canEdit.
        this.stationMode = stationMode
    }

    /**
     * @Description: 设置Fragment中的mode，并请求对应的电价配置
     * @param stationMode 模式
     */
    fun setStationMode(stationMode: Int) {
        // The container stays transparent until initIndicator's coroutine fades it back in after
        // new data arrives.
        flContainer.alpha = 0f
        this.stationMode = stationMode
        // Mode 2 is editable; modes 1 and 3 are read-only. Each sends a request only when the
        // matching cached id is positive. For example, a cached station id of 0 in mode 2 sends no
        // request.
        when (stationMode) {
            1 -> {
                setCanEdit(false)
                // 请求用户电价配置
                if (mCurrentVM.cachePriceSettingBean.getUserId() > 0) {
                    val getConsumerPriceApi = GetConsumerPriceApi()
                    getConsumerPriceApi.userId =
                        mCurrentVM.cachePriceSettingBean.getUserId().toString()
                    mCurrentVM.getPriceConfig(this, mContext, getConsumerPriceApi)
                }
            }

            2 -> {
                setCanEdit(true)
                // 请求当前电站电价配置
                if (mCurrentVM.cachePriceSettingBean.getStationId() > 0) {
                    val getStationPriceApi = GetStationPriceApi()
                    getStationPriceApi.stationId =
                        mCurrentVM.cachePriceSettingBean.getStationId().toString()
                    mCurrentVM.getPriceConfig(this, mContext, getStationPriceApi)
                }
            }

            3 -> {
                setCanEdit(false)
                // 请求代理商电价配置
                if (mCurrentVM.cachePriceSettingBean.getCompanyId() > 0) {
                    val getCompanyPriceApi = GetCompanyPriceApi()
                    getCompanyPriceApi.companyId =
                        mCurrentVM.cachePriceSettingBean.getCompanyId().toString()
                    mCurrentVM.getPriceConfig(this, mContext, getCompanyPriceApi)
                }
            }
        }
    }

    /**
     * True only when the cached price setting carries a positive user id.
     */
    fun hasUserId() = (mCurrentVM.cachePriceSettingBean.getUserId() > 0)

    private fun initListener() {

    }

    companion object {
        /**
         * Packs the values that initData reads back. Null ids are allowed and become "" when the
         * station or agent request is built.
         */
        fun newInstance(type: Int, stationId: String?, companyId: String?): ElectricityPriceConfigFragment {
            val fragment = ElectricityPriceConfigFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("stationId", stationId)
            bundle.putString("companyId", companyId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
