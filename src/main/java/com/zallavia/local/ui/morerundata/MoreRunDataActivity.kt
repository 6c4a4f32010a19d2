/*
 * Shows a device's run data split into tabs, one per group that the view model reports, with a
 * bottom-sheet filter for jumping straight to a point. In initData an observer on getKeys removes
 * every fragment in the manager, builds one MoreRunDataFragment per group and passes the titles
 * and fragments to initIndicator. initIndicator wires a CommonNavigator into miBase and
 * fragContainer and then opens the first tab. Tab selection runs through selectTab, which moves
 * the indicator, hides or shows fragments and restyles the titles. The shared fragments list also
 * receives every local event, and onStart/onStop start and stop the view model's tab refresh.
 */
package com.zallavia.local.ui.morerundata

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.morerundata.dialog.MoreRunFilterDialog
import com.zallavia.local.ui.morerundata.fragment.MoreRunDataFragment
import com.zallavia.local.ui.morerundata.module.MoreRunDataVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import timber.log.Timber

@Route(path = RouteMrg.LOCAL_MORE_RUN_DATA)
class MoreRunDataActivity : LocalVmActivity<MoreRunDataVm>() {

    /**
     * Built on the first filter open that finds points, then reused on later opens.
     */
    var searchDialog: MoreRunFilterDialog.Builder? = null
    /**
     * Created in initIndicator; selectTab dereferences it with !!, so no tab can be selected
     * before the first non-empty key list arrives.
     */
    var commonNavigator: CommonNavigator? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_more_run_data
    }

    val tvSn: TextView? by lazy { findViewById(R.id.tvSn) }
    val tvModel: TextView? by lazy { findViewById(R.id.tvModel) }
    val ivDevice: ImageView? by lazy { findViewById(R.id.ivDevice) }

    val miBase: MagicIndicator? by lazy { findViewById(R.id.miBase) }
    val rlContainer: FrameLayout? by lazy { findViewById(R.id.rlContainer) }


    override fun initView() {

        tvSn?.text = ProtocolUtil.getSn()
        // The empty-string concatenation turns whatever getModel returns into text.
        tvModel?.text = "" + ProtocolUtil.getModel()
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())


        getTitleBar()?.getRightView()?.setBackgroundResource(R.drawable.transparent_color_selector)
        val showDeviceImg = ProtocolUtil.showDeviceImg()
        if (showDeviceImg) {
            ivDevice?.visibility = View.VISIBLE
        } else {
            ivDevice?.visibility = View.GONE
        }
    }

    /**
     * 初始化指示器
     *
     * @param title          指示器标题
     * @param groupFragments 展示数据的控件
     */
    private fun initIndicator(
        title: MutableList<String>,
        groupFragments: MutableList<LocalVmFragment<*>>
    ) {

        // Replaces the shared list in place, so switchPages, dealLocalInfo and
        // dealFilterSelectPoint see the new tabs through the same object.
        fragments.clear()
        fragments.addAll(groupFragments)

        //设置指示器导航
        commonNavigator = CommonNavigator(mContext)
        commonNavigator?.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return title.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.setText(title[index])
                simplePagerTitleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_40a4d6
                    )
                )
                simplePagerTitleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                        R.dimen.sp_14
                    )
                )
                simplePagerTitleView.setTypeface(Typeface.DEFAULT)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(
                    context,
                    R.color.kh_primary_color_blue_40a4d6
                )
                simplePagerTitleView.normalColor = ContextCompat.getColor(
                    context,
                    R.color.kh_neutral_color_black_909cbe
                )


                // Clicks bypass the indicator's own handling and go through selectTab, so the
                // fragment switch and the title restyle stay in step.
                simplePagerTitleView.setOnClickListener { selectTab(index) }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)

                indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat())
                indicator.setRoundRadius(UIUtil.dip2px(context, 3.0).toFloat())
                // In MODE_EXACTLY the line uses this fixed dp_30 width rather than the title's
                // width.
                indicator.setLineWidth(resources.getDimension(R.dimen.dp_30))
                indicator.setColors(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_40a4d6
                    )
                )
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1.0f
            }
        })
        miBase?.setNavigator(commonNavigator)


        // Lets handlePageSelected in selectTab move the indicator line without a ViewPager.
        fragContainer.attachMagicIndicator(miBase)


        // With no fragments, no tab is selected and switchPages is never asked for index 0.
        if (fragments.isNullOrEmpty().not()) {
            selectTab(0)
        }
    }

    /**
     * Index must be below fragments.size. switchPages indexes the list directly.
     */
    fun selectTab(i: Int) {
        // The false argument moves the indicator without a smooth scroll.
        fragContainer.handlePageSelected(i, false)
        switchPages(i)

        selectIndex(commonNavigator!!, i)
    }

    /**
     * Enlarges and bolds the chosen title and resets the rest to the sp_14 regular style from
     * getTitleView. With 3 tabs count is 2, so the loop visits 0, 1 and 2 and returns at 2. An
     * empty adapter gives -1 and the loop is skipped.
     */
    private fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        val count = commonNavigator.adapter.count - 1
        if (count >= 0) {
            var i = 0
            while (true) {
                // Titles are ColorTransitionPagerTitleView, which is a TextView. The safe cast
                // only skips a missing view.
                val titleAt = commonNavigator.getPagerTitleView(i) as? TextView
                if (titleAt != null) {
                    if (i == index) {
                        titleAt.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            titleAt.resources.getDimension(R.dimen.sp_16)
                        )
                        titleAt.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        titleAt.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            titleAt.resources.getDimension(R.dimen.sp_14)
                        )
                        titleAt.setTypeface(Typeface.DEFAULT)
                    }
                }
                if (i == count) {
                    return
                }
                i++
            }
        }
    }

    private fun switchPages(index: Int) {
        // 切换Fragment
        val firstFragment: LocalVmFragment<*> = fragments[index]
        val transaction = supportFragmentManager.beginTransaction()
        // Other fragments are hidden, not removed, so their state survives a tab switch. Fragments
        // that were never added are left alone.
        for (i in 0 until fragments.size) {
            if (i != index) {
                val fragment: LocalVmFragment<*> = fragments[i]
                if (fragment.isAdded) {
                    transaction.hide(fragment)
                }
            }
        }
        if (firstFragment.isAdded) {
            transaction.show(firstFragment)
        } else {
            // Each fragment is added to rlContainer only the first time its tab opens.
            transaction.add(R.id.rlContainer, firstFragment)
        }
        transaction.commitAllowingStateLoss()
    }


    override fun initData() {

        // Every emission rebuilds all tabs from scratch, so a repeated key list still recreates
        // its fragments.
        mCurrentVM.getKeys().observe(this) {

            //销毁所有Fragment
            destroyFragment()

            if (it.isNullOrEmpty().not()) {

                val uiTabStr: MutableList<String> = mutableListOf()
                val fragments: MutableList<LocalVmFragment<*>> = mutableListOf()
                it.forEach { yGroup ->
                    val moreRunDataFragment =
                            MoreRunDataFragment.newInstance(PointUIType.YC_RUN, yGroup.key)
                    moreRunDataFragment.moreRunPointListener = MoreRunPointListenerImpl(this)
                    fragments.add(moreRunDataFragment)
                    // Each group must carry a name. The !! throws otherwise.
                    uiTabStr.add(yGroup.name!!)
                }

                initIndicator(uiTabStr, fragments)
            }

        }

        //数据请求
        mCurrentVM.requestMoreRunData()
    }


    /**
     * With nothing saved, a recreated activity gets no restored fragments, and its tabs come only
     * from the keys observer.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用super，不保存状态
    }

    override fun onStart() {
        super.onStart()

        // Paired with stopTabChange in onStop, so the refresh runs only while the activity is
        // visible.
        mCurrentVM.refreshTabChange()
    }

    override fun onStop() {
        super.onStop()

        mCurrentVM.stopTabChange()

    }


    val fragments: ArrayList<LocalVmFragment<*>> = ArrayList()
    val fragContainer = FragmentContainerHelper()

    /**
     * Forwards to every tab, including hidden ones and ones not yet added.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        fragments.forEach {
            it.dealLocalInfo(event)
        }
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)

        showSearchDialog()
    }


    private fun showSearchDialog() {

        val points = mCurrentVM.getMoreRunPoints()
        // No points means no dialog is built or shown, only a toast.
        if (points.isNullOrEmpty()) {
            toast(R.string.内容为空)

            return
        }

        if (searchDialog == null) {
            // Height is 85% of the screen, for example 2000 px gives 1700 px. setPoints runs only
            // here, so later opens show the list captured on the first build.
            searchDialog = MoreRunFilterDialog.Builder(this, lifecycleOwner)
                .setHeight((ScreenUtils.getScreenHeight() * 0.85f).toInt())
                .setGravity(Gravity.BOTTOM)
                .setListener(object : MoreRunFilterDialog.OnListener {
                    override fun onSelected(dialog: BaseDialog, pointBean: PointBean) {
                        dealFilterSelectPoint(pointBean)
                    }
                })
                .setPoints(points)
        }

        searchDialog?.show()

    }

    private fun dealFilterSelectPoint(pointBean: PointBean) {
        // Negative means no tab holds the point.
        val selectTabIndex = mCurrentVM.getTabIndex(pointBean)
        if (selectTabIndex<0){
            //没有找到对应tab
            Timber.tag("Test").d("处理选择点位，没有找到tab:")
            return
        }
        Timber.tag("Test").d("处理选择点位，选择tab:$selectTabIndex")

        // Guards against an index from the view model beyond the tabs currently built.
        if (fragments.size>selectTabIndex){
            selectTab(selectTabIndex)

            // The tab switch is committed asynchronously, so the 100 ms delay lets the fragment be
            // shown or added before its point is set.
            postDelayed({
                val fragmentOfselectedTab=fragments[selectTabIndex]
                (fragmentOfselectedTab as? MoreRunDataFragment)?.apply {
                    selecctPoint = pointBean
                }
            },100)

        }
    }

    /**
     * Removes every fragment held by the activity's fragment manager, not only the tab fragments,
     * each in its own transaction.
     */
    private fun destroyFragment() {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentList: List<Fragment> = fragmentManager.fragments
        for (i in fragmentList.indices) {
            fragmentManager.beginTransaction().remove(fragmentList[i]).commitAllowingStateLoss()
        }
    }

}
