/*
 * Shows a station's devices on three pages, inverters, loggers and others, in a ViewPager with a
 * MagicIndicator tab strip above it. initView reads the station id and two flags from the
 * launching intent and builds the fragments in that fixed order. It then sets up the tabs and
 * pager and applies any fragment class the intent names. Tab clicks, toLogger, new intents and
 * restored state all end in switchFragment, which moves the pager and the indicator together. For
 * the customer role, initData starts a newbie guide over the title area, and its Next button hands
 * off to the inverter fragment's own guide.
 */
package com.zallavia.main.ui.device

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.inverter.InverterListFragment
import com.zallavia.main.ui.device.logger.LoggerListFragment
import com.zallavia.main.ui.device.other.OtherListFragment
import com.zallavia.main.util.ClickUtil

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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 设备页面
 */
class DeviceListActivity : AppVmActivity<DeviceVm>() {


    /**
     * These views are resolved on first access, so they must not be read before the layout is
     * inflated. The !! throws if the id is absent from the layout.
     */
    val mIndicator by lazy {
        findViewById<MagicIndicator>(R.id.mi_device)!!
    }

    val vStatue by lazy {
        findViewById<View>(R.id.v_statue)!!
    }

    val vBack by lazy {
        findViewById<AppCompatImageView>(R.id.iv_device_list_back)!!
    }

    val viewPager by lazy {
        findViewById<NoScrollViewPager>(R.id.rl_container)!!
    }

    /**
     * This stays null until initView has added all three fragments, so onNewIntent does nothing
     * before then.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null


    /**
     * Index 0 is the inverter list, index 1 the logger list and index 2 the other devices. switchFragment callers,
     * toLogger and the guide all rely on this order.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * Nothing in this class binds the indicator to the pager, so every page change has to go
     * through this helper to move the tab underline.
     */
    val mFragContainer = FragmentContainerHelper()
    /**
     * The intent extras are stored here and passed into the fragment factories. When an extra is
     * missing they default to 0, false and true.
     */
    var stationId = 0L
    var fixOffline = false
    var wpermission = true

    override fun getLayoutId(): Int {
        return R.layout.activity_device_list
    }

    override fun initView() {
        // The extras must be read before the fragments are created, because newInstance captures
        // their values.
        fixOffline = intent.getBooleanExtra("fixOffline",false)
        stationId = intent.getLongExtra("stationId",0)
        wpermission = intent.getBooleanExtra("wpermission",true)
        mFragments.add(InverterListFragment.newInstance(stationId,fixOffline))
        mFragments.add(LoggerListFragment.newInstance(stationId,wpermission))
        mFragments.add(OtherListFragment.newInstance(stationId))
        initIndicator()
        val build = FragmentPagerAdapter<Fragment>(this)
        build.addFragment(mFragments[0])
        build.addFragment(mFragments[1])
        build.addFragment(mFragments[2])
        viewPager?.adapter = build
        pagerAdapter = build
        // Reusing onNewIntent sends the launching intent's fragment selection down the same path
        // as later intents. This call must come after pagerAdapter is assigned.
        onNewIntent(intent)
        //需要动态设置状态栏
        ImmersionBar.setStatusBarView(this, vStatue)
        // Debounced so that a quick double tap does not trigger finish() twice.
        ClickUtil.applySingleDebouncing(vBack) {
            finish()
        }
    }

    override fun initData() {
        // Only customers see the guide; other roles get no onboarding here.
        if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) {
            initGuide()
        }
    }

    companion object {

        /**
         * Key under which an intent may name the Fragment class to open.
         */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Bundle key under which the current pager position is saved and later restored.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The class lookup result goes straight to switchFragment. Its -1 check covers a page that
        // cannot be found.
        pagerAdapter?.let {
            // 跳转到指定的 Fragment
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<Fragment>?))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 保存当前 Fragment 索引位置
        viewPager?.let {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    /**
     * Bundle.getInt returns 0 when the key is missing, so a bundle without an index lands on the
     * inverter page.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复当前 Fragment 索引位置
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }
    /**
     * 切换 Fragment
     */
    private fun switchFragment(fragmentIndex:Int) {
        // -1 means not found. Any other value is used as-is, so callers must pass a valid index, 0,
        // 1 or 2.
        if (fragmentIndex == -1) {
            return
        }
        // 跳转到第X个 Fragment
        viewPager?.currentItem = fragmentIndex
        // The indicator follows the pager only through this call. It does not restyle the titles,
        // which only tab clicks and initIndicator do through selectIndex.
        mFragContainer.handlePageSelected(fragmentIndex)
    }


    //****************************************************************************************
    //
    //  新手引导
    //
    //****************************************************************************************

    /**
     *    desc   : 新手引导
     */
    private fun initGuide() {
        // The launch is tied to the activity lifecycle. The 250 ms wait gives layout a chance to
        // run, because before layout the view bounds read below are all 0.
        lifecycleScope.launch {
            delay(250)
            // The rect runs from the back icon's left edge plus dp_24 to the indicator's right and
            // bottom edges, in parent-relative pixels. For example, with the back icon left at 16
            // px and dp_24 at 72 px, the highlight starts at x = 88.
            val highLightRectF = RectF(vBack.left + context.resources.getDimension(R.dimen.dp_24),
                vBack.top.toFloat(),
                mIndicator.right.toFloat(),
                mIndicator.bottom.toFloat())
            // With fetch-every-time on, the highlight position is recomputed on each show.
            // RelativeGuide places view_guide_device_1 below the highlight with an offset of 15.
            val highlightOptions = HighlightOptions.Builder()
                .isFetchLocationEveryTime(true)
                .setRelativeGuide(RelativeGuide(R.layout.view_guide_device_1, Gravity.BOTTOM, 15))
                .build()
            // Skip only closes the guide. Next closes it and continues in the inverter fragment,
            // passing the pager's top as the vertical offset for its highlights.
            showRectGuide("DEVICE_LIST_TITLE", highLightRectF, highlightOptions) { view, controller ->
                val skip = view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                skip?.setOnClickListener{
                    controller?.remove()
                }
                val next = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                next?.setOnClickListener{
                    controller?.remove()
                    // The as? cast makes the guide a no-op if index 0 ever holds a different
                    // fragment type.
                    val fragment = mFragments[0]
                    (fragment as? InverterListFragment)?.startGuide(viewPager.top.toFloat())
                }
            }
        }


    }

    /**
     * Jumps to the logger page and asks LoggerListFragment to run its guide, passing the pager's
     * top as the offset.
     */
    fun toLogger(){
        // The indicator jumps to 1 without animation first. switchFragment then repeats the call
        // with the default animation, which has no distance left to travel.
        mFragContainer.handlePageSelected(1, false)
        switchFragment(1)
        val fragment2 = mFragments[1]
        (fragment2 as? LoggerListFragment)?.needGuide(true,viewPager.top.toFloat())
    }

    /**
     * 初始化指示器
     */
    private fun initIndicator() {
        // 初始化指示器
        val dataBeans = ArrayList<String>()
        // Title order must match mFragments: the index a tab is clicked at is used directly as the
        // fragment and page index.
        dataBeans.add(resources.getString(R.string.设备))
        dataBeans.add(resources.getString(R.string.采集器))
        dataBeans.add(resources.getString(R.string.其他))

        val commonNavigator = CommonNavigator(this)
        // In adjust mode the titles share the strip width by weight, and each weight is 1, so the
        // three tabs get equal width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1.0f
            }

            override fun getCount(): Int {
                return dataBeans.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorText = ColorTransitionPagerTitleView(context)
                colorText.text = dataBeans[index]
                colorText.maxLines = 1
                colorText.textSize = 17f
                colorText.setNormalColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe))
                colorText.setSelectedColor(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))

                // A click moves the indicator, restyles the titles and reloads data only when the
                // inverter tab is chosen, then switches the page.
                colorText.setOnClickListener {
                    mFragContainer.handlePageSelected(index)
                    selectIndex(commonNavigator,index)
                    // 区分 FragmentPagerItem 跳转
                    val fragment = mFragments[index]
                    (fragment as? InverterListFragment)?.refreshData()
                    // 跳转到第X个 Fragment
                    switchFragment(index)

                }
                return colorText
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 24 dp lineWidth, whatever the
                // title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineWidth = UIUtil.dip2px(context, 24.0).toFloat()

                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                return linePagerIndicator
            }

        }


        mIndicator.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        // Dividers appear only between titles, with 15 dp vertical padding, and none at the ends.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = UIUtil.dip2px(this, 15.0)
        titleContainer.dividerDrawable = resources.getDrawable(R.drawable.line_splitter)

        // Once the indicator is attached, the first title is styled as selected to match page 0.
        mFragContainer.attachMagicIndicator(mIndicator)
        //初始化指示器文字选中效果
        selectIndex(commonNavigator, 0)
    }

    /**
     * The selected title gets 18 sp bold and every other title 15 sp regular, which overrides the
     * 17 set in getTitleView. For example, index 1 gives 15, 18, 15. Titles that are not TextViews
     * are skipped.
     */
    private fun selectIndex(commonNavigator:CommonNavigator,index:Int) {
        val size = commonNavigator.adapter.count
        for (i in 0 until size) {
            val pagerTitleView = commonNavigator.getPagerTitleView(i)
            if (pagerTitleView is TextView) {
                if (i == index) {
                    pagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                    pagerTitleView.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    pagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                    pagerTitleView.setTypeface(Typeface.DEFAULT)
                }
            }
        }
    }

    /**
     * 显示页面
     *
     * @param highView                 目标view
     * @param onLayoutInflatedListener 布局回调
     * @param highlightOptions         高亮配置
     */
    private fun showNextPage(
        label: String,
        highView: View,
        highlightOptions: HighlightOptions,
        onLayoutInflatedListener: OnLayoutInflatedListener,
    ) {
        // Highlights a live View, which the library measures itself, as a rounded rectangle with
        // radius 32 and padding 12. setShowCounts(1) with the label limits it to one showing per
        // label, and tapping outside does not dismiss it.
        NewbieGuide.with(this).setLabel(label)
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(highView,
                        HighLight.Shape.ROUND_RECTANGLE,
                        32,
                        12,
                        highlightOptions)
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(onLayoutInflatedListener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }


    /**
     * 显示页面
     *
     * @param highLightRectF 目标rect
     * @param options        高亮配置
     * @param listener       布局回调
     */
    private fun showRectGuide(
        label: String, highLightRectF: RectF,
        options: HighlightOptions,
        listener: OnLayoutInflatedListener
    ) {
        // Same one-time, non-cancelable guide as showNextPage, but the highlight is a
        // caller-computed rect with radius 32 and no padding argument.
        NewbieGuide.with(this).setShowCounts(1).setLabel(label)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(highLightRectF, HighLight.Shape.ROUND_RECTANGLE, 32, options)
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }
}
