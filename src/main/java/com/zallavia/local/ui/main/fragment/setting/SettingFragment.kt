/*
 * Implements a settings screen: a header with device info, one tab per setting group from the view
 * model, each tab's child fragment shown in a container, and a search dialog that jumps to a
 * chosen point. initView binds the views and fills the header. initData observes mCurrentVM.keys
 * and builds one child fragment per named group, choosing its kind by key, then hands the titles
 * and fragments to initIndicator. initIndicator replaces the fragment list and navigator and
 * selects tab 0. After that, selectTab keeps the indicator, the visible fragment and the title
 * styling in step, while the listeners and dealLocalInfo connect child fragments back to the view
 * model.
 */
package com.zallavia.local.ui.main.fragment.setting

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.setting.fragment.SettingCurvePlanFragment
import com.zallavia.local.ui.main.fragment.setting.fragment.SettingDataFragment
import com.zallavia.local.ui.main.fragment.setting.fragment.SettingTimeFrameFragment
import com.zallavia.local.ui.main.fragment.setting.listener.OnPointChangeListener
import com.zallavia.local.ui.main.fragment.setting.listener.OnTabChangeListener
import com.zallavia.local.ui.main.fragment.setting.module.SettingVm
import com.zallavia.local.ui.morerundata.dialog.MoreRunFilterDialog.Builder
import com.zallavia.local.ui.morerundata.dialog.MoreRunFilterDialog.OnListener
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.security.SecuritySessionUtil
import com.zallavia.main.util.ClickUtil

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
 * 功 能：设置
 */
class SettingFragment : LocalVmFragment<SettingVm>() {

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    /**
     * View references are null until initView looks them up in mView, so every use goes through a
     * safe call and a missing view is skipped instead of throwing.
     */
    var llTitle: LinearLayout? = null
    var tvTitle: TextView? = null
    var ivSearch: ImageView? = null
    var tvSn: TextView? = null
    var tvModel: TextView? = null
    var ivDevice: ImageView? = null
    var miBase: MagicIndicator? = null
    var rlContainer: FrameLayout? = null

    /**
     * Child fragments in tab order; initData adds a name and a fragment in the same pass, so the
     * position in this list equals the tab index.
     */
    val fragments: ArrayList<LocalVmFragment<*>> = arrayListOf()
    /**
     * Drives the indicator's selection and scroll animation directly, since tabs switch by hiding
     * and showing fragments instead of through a ViewPager.
     */
    val fragContainer = FragmentContainerHelper()
    var commonNavigator: CommonNavigator? = null

    /**
     * Built on the first search and reused afterwards; its point list changes only when
     * pointListener pushes a new one.
     */
    var searchDialog: Builder? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_setting
    }

    override fun initView() {
        llTitle = mView?.findViewById(R.id.llTitle)
        tvTitle = mView?.findViewById(R.id.tvTitle)
        ivSearch = mView?.findViewById(R.id.ivSearch)
        tvSn = mView?.findViewById(R.id.tvSn)
        tvModel = mView?.findViewById(R.id.tvModel)
        ivDevice = mView?.findViewById(R.id.ivDevice)
        miBase = mView?.findViewById(R.id.miBase)
        rlContainer = mView?.findViewById(R.id.rlContainer)

        // Fills the header as soon as its views are bound, before any setting data arrives.
        refreshHeadInfo()

        //适配全面屏
        llTitle?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }

        // Debounced, so a quick double tap does not open the dialog twice.
        ClickUtil.applySingleDebouncing(ivSearch) {
            showSearchDialog()
        }
    }

    /**
     * Shows a toast and no dialog when the view model has no points. Otherwise it opens the dialog
     * at 85% of screen height, for example 1700 px on a 2000 px screen.
     */
    private fun showSearchDialog() {
        val points = mCurrentVM.getSettingPoints()
        if (points == null || points.isEmpty()) {
            toast(R.string.内容为空)
            return
        }
        if (searchDialog == null) {
            // The points passed here are the ones present at the first open; later opens reuse
            // this builder with whatever list it holds by then.
            searchDialog = Builder(mContext, lifecycleOwner).setHeight((ScreenUtils.getScreenHeight() * 0.85f).toInt())
                .setGravity(Gravity.BOTTOM).setListener(object : OnListener {
                    override fun onSelected(dialog: BaseDialog, point: PointBean) {
                        dealFilterSelectPoint(point)
                    }
                }).setPoints(points)
        }
        searchDialog?.show()
    }

    /**
     * Maps a searched point to its tab through the view model and ignores it if the index is
     * negative or has no fragment. Only a SettingDataFragment is asked to highlight and scroll to
     * the point.
     */
    private fun dealFilterSelectPoint(point: PointBean) {
        val index = mCurrentVM.getTabIndex(point)
        if (index < 0) {
            return
        }
        if (fragments.size > index) {
            selectTab(index)//切换到组合选择中的页签
            if (fragments[index] is SettingDataFragment) {
                (fragments[index] as? SettingDataFragment)?.setSelecctPoint1(point)//高亮选项并滚到指定位置
            }
        }
    }

    /**
     * Public so the header can be refreshed again when device info changes; the device image is
     * shown or removed according to ProtocolUtil.showDeviceImg().
     */
    fun refreshHeadInfo() {
        tvSn?.text = ProtocolUtil.getSn()
        tvModel?.text = ProtocolUtil.getModel()
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        if (ProtocolUtil.showDeviceImg()) {
            ivDevice?.visibility = View.VISIBLE
        } else {
            ivDevice?.visibility = View.GONE
        }
    }

    /**
     * The observer is registered before requesting data so the reply is received. An empty key
     * list leaves the current tabs untouched, and a key with a null or empty name produces no tab
     * and no fragment.
     */
    override fun initData() {
        mCurrentVM.keys.observe(this) {
            if (it.isNotEmpty()) {
                val names = ArrayList<String>()
                val groupFrahments = ArrayList<LocalVmFragment<*>>()
                it.forEach {
                    if (it.name != null && it.name!!.isNotEmpty()) {
                        var fragment: LocalVmFragment<*>? = null
                        when (it.key) {
                            // The curve key gets a curve-plan page sized by the time count
                            // PointUIType derives from that key.
                            PointUIType.CURVE_TIME_KEY -> fragment = SettingCurvePlanFragment.newInstance(
                                PointUIType.YK_SETTING,
                                it.key!!,
                                PointUIType.getTimeCount(it.key!!)
                            )

                            // All external, peak-shave and charge time keys, including weekday and
                            // weekend variants, share the time-frame page.
                            PointUIType.EXTERNAL_TIME_KEY, PointUIType.EXTERNAL_TIME_KEY_WEEKDAY, PointUIType.EXTERNAL_TIME_KEY_WEEKEND,
                            PointUIType.PEAK_SHAVE_TIME_KEY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY, PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND,
                            PointUIType.CHARGE_TIME_KEY, PointUIType.CHARGE_TIME_KEY_WEEKDAY, PointUIType.CHARGE_TIME_KEY_WEEKEND ->
                                fragment = SettingTimeFrameFragment.newInstance(
                                    PointUIType.YK_SETTING,
                                    it.key!!
                                )

                            else ->
                                fragment = SettingDataFragment.newInstance(PointUIType.YK_SETTING, it.key).apply {
                                    tabChangeListener = tabListener//参数有依赖时需要在数据回来后刷数据，同时保存当前页签控制
                                    pointChangeListener = pointListener
                                }
                        }
                        names.add(it.name!!)
                        if (fragment != null) {
                            groupFrahments.add(fragment)
                        }
                    }
                }
                // Rebuilds every tab on each non-empty emission, not only on the first.
                initIndicator(names, groupFrahments)
            }
        }
        // The response arrives through keys, which the observer above turns into tabs.
        mCurrentVM.requestSettingData()
    }

    /**
     * Old fragments are removed from the child fragment manager before the list is replaced, and
     * the new set starts on tab 0.
     */
    private fun initIndicator(title: List<String>, newFragments: List<LocalVmFragment<*>>) {
        // Only added fragments need removal, because switchPages adds a fragment to the manager
        // the first time its tab is selected.
        if (fragments.isNotEmpty()) {
            for (local in fragments) {
                if (local.isAdded) {
                    FragmentUtils.remove(local)
                }
            }
        }
        fragments.clear()
        fragments.addAll(newFragments)
        // A new navigator is made on every rebuild so its adapter captures the new title list.
        commonNavigator = CommonNavigator(mContext)

        commonNavigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = title.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = title[index]
                simplePagerTitleView.setTextColor(ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6))
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)

                // Refreshes the security session on any tab tap before switching.
                simplePagerTitleView.setOnClickListener {
                    SecuritySessionUtil.refresh()
                    selectTab(index)
                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                resources.getDimension(R.dimen.dp_45)
                // Both the line height and the corner radius are 3 dp converted to pixels.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = resources.getDimension(R.dimen.dp_30)//宽度
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6))
                // MODE_EXACTLY makes the line use lineWidth instead of the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            // Equal weights give every title the same share of the indicator width.
            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }
        }
        miBase?.navigator = commonNavigator
        fragContainer.attachMagicIndicator(miBase)
        // Every rebuild starts on tab 0; this requires at least one fragment in the list.
        selectTab(0)
    }

    /**
     * Requires initIndicator to have run, since commonNavigator is dereferenced with !!, and
     * requires the index to lie within fragments.
     */
    internal fun selectTab(index: Int) {
        fragContainer.handlePageSelected(index, false)
        switchPages(index)
        selectIndex(commonNavigator!!, index)
    }

    /**
     * Restyles every title: the selected one gets 16sp bold and the rest 14sp regular. For
     * example, with 3 tabs and index 1, only title 1 is bold. Titles that are not TextViews are
     * left as they are.
     */
    private fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        val max: Int = commonNavigator.adapter.count - 1
        if (max >= 0) {
            for (i in 0..max) {
                val view: IPagerTitleView = commonNavigator.getPagerTitleView(i)
                val textview: TextView? = view as? TextView
                if (textview != null) {
                    if (i == index) {
                        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textview.resources.getDimension(R.dimen.sp_16))
                        textview.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textview.resources.getDimension(R.dimen.sp_14))
                        textview.setTypeface(Typeface.DEFAULT)
                    }
                }
                if (i == max) {
                    break
                }
            }
        }
    }

    private fun hideFragment(fragments: ArrayList<LocalVmFragment<*>>) {
        for (local in fragments) {
            FragmentUtils.hide(local)
        }
    }

    /**
     * Hides every other fragment first. The chosen one is shown if it was already added; otherwise
     * it is added into rlContainer with its index as the tag, e.g. "2".
     */
    private fun switchPages(checkedId: Int) {
        val max: Int = fragments.size
        for (i in 0 until max) {
            if (i != checkedId) {
                FragmentUtils.hide(fragments[i])
            }
        }
        val fragment: LocalVmFragment<*> = fragments[checkedId]
        if (fragment.isAdded) {
            FragmentUtils.show(fragment)
        } else {
            FragmentUtils.add(childFragmentManager, fragment, R.id.rlContainer, "" + checkedId)
        }
    }


    /**
     * Given to each SettingDataFragment. A tab change re-requests all setting data, and if new
     * keys are posted, the observer in initData rebuilds the tabs.
     */
    val tabListener = object : OnTabChangeListener {
        override fun tabChange(type: String, key: String?) {
            mCurrentVM.requestSettingData()
        }
    }

    /**
     * Updates the search dialog only while it is showing and the new list is non-empty; otherwise
     * it keeps its previous points.
     */
    val pointListener = object : OnPointChangeListener {
        override fun pointChange() {
            val points = mCurrentVM.getSettingPoints()
            if (searchDialog != null && searchDialog!!.isShowing) {
                if (points != null && !points.isEmpty()) {
                    searchDialog?.setPoints(points)
                }
            }
        }
    }

    /**
     * Passes the event to the view model first, then to every child fragment in tab order, hidden
     * ones included.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        if (mCurrentVM != null) {
            mCurrentVM.dealLocalInfo(event)
            for (fragment in fragments) {
                fragment.dealLocalInfo(event)
            }
        }
    }

}
