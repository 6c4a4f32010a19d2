/*
 * Main screen that shows three fragments in a non-swiping view pager under a MagicIndicator bottom
 * tab bar, with FragmentContainerHelper keeping the selected tab in step with the pager. Tab
 * clicks, new intents that name a fragment class, and restored instance state all go through
 * switchFragment, which moves the pager and marks the tab. Back must be pressed twice: the task is
 * then sent to the background, and all activities are finished 300 ms later.
 */
package com.zallavia.simple

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.DoubleClickHelper
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.simple.home.SimpleHomeFragment
import com.zallavia.simple.home.SimpleHomeVm
import com.zallavia.simple.mine.SimpleMineFragment
import com.zallavia.simple.station.SimpleStationListFragment
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class SimpleMainActivity : AppVmActivity<SimpleHomeVm>() {

    /**
     * Looked up lazily on first access; null if the layout lacks the view, in which case every
     * pager step is skipped.
     */
    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rl_container) }
    val miBottom: MagicIndicator? by lazy { findViewById(R.id.mi_bottom) }

    /**
     * The order here sets the tab indexes (home 0, station 1, mine 2), and titles, normalList and
     * selectList must follow the same order.
     */
    val fragments = ArrayList<Fragment>()
    val fragContainer = FragmentContainerHelper()
    var exitDialog: BaseDialog? = null

    /**
     * Kept so onNewIntent can map a fragment class to its page. It stays null until initIndicator
     * sets it, so any earlier onNewIntent call does nothing.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    override fun getLayoutId(): Int = R.layout.activity_simple_main

    override fun initView() {
        titleBar?.getLeftView()?.visibility = View.GONE
        initIndicator()

        // Marks tab 0 without animation before the pager is moved to the current tab, which the
        // intent may have chosen.
        val currentIndex = viewPager?.currentItem ?: 0
        fragContainer.handlePageSelected(0, false)
        switchFragment(currentIndex)
    }

    private fun initIndicator() {
        fragments.add(SimpleHomeFragment.newInstance())

        fragments.add(SimpleStationListFragment.newInstance())
        fragments.add(SimpleMineFragment.newInstance())

        val pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        for (fragment: Fragment in fragments) {
            pagerAdapter.addFragment(fragment)
        }
        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter
        // Runs only after the adapter is set, so a fragment class named in the launching intent
        // picks the starting page before the tab bar is built.
        onNewIntent(intent)

        // The else branch is never reached, because only indexes 0 to 2 are generated.
        val titles = MutableList(3) { index ->
            when (index) {
                0 -> getString(R.string.首页)
                1 -> getString(R.string.电站)
                2 -> getString(R.string.我的)
                else -> getString(R.string.首页)
            }
        }

        val normalList = ArrayList<Int>()
        normalList.add(R.drawable.icon_tyq_home_s)
        normalList.add(R.drawable.icon_tyq_dianzhan_s)
        normalList.add(R.drawable.icon_tyq_me_s)


        // selectList icons are shown for the selected tab, and normalList icons for deselected
        // tabs and for the first drawing.
        val selectList = ArrayList<Int>()
        selectList.add(R.drawable.icon_tyq_home_n)
        selectList.add(R.drawable.icon_tyq_dianzhan_n)
        selectList.add(R.drawable.icon_tyq_mei_n)

        val commonNavigator = CommonNavigator(this)
        // Adjust mode shares the bar's width by title weight, and every weight is 1.0, so each of
        // the three tabs gets a third.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val commonPagerTitleView = CommonPagerTitleView(context)

                commonPagerTitleView.setContentView(R.layout.layout_bottom_head_item)
                val ivTitle = commonPagerTitleView.findViewById<ImageView>(R.id.iv_title)
                val tvTitle = commonPagerTitleView.findViewById<TextView>(R.id.tv_title)
                commonPagerTitleView.findViewById<View>(R.id.vPoint)
                commonPagerTitleView.onPagerTitleChangeListener = object :
                    CommonPagerTitleView.OnPagerTitleChangeListener {

                    override fun onSelected(index: Int, totalCount: Int) {
                        ivTitle.setImageResource(selectList[index])
                        tvTitle.setTextColor(
                            ContextCompat.getColor(mContext, R.color.blue)
                        )
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        ivTitle.setImageResource(normalList[index])
                        tvTitle.setTextColor(
                            ContextCompat.getColor(mContext, R.color.kh_neutral_color_black_3c445e)
                        )
                    }

                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: kotlin.Float,
                        leftToRight: Boolean
                    ) {
                        // Shrinks the leaving icon from 1.1 at leavePercent 0 to 0.8 at 1; halfway
                        // gives 0.95.
                        ivTitle.scaleX = 1.1f + leavePercent * (-0.3f)
                        ivTitle.scaleY = 1.1f + leavePercent * (-0.3f)
                    }

                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: kotlin.Float,
                        leftToRight: Boolean
                    ) {
                        // The reverse of onLeave: the entering icon grows from 0.8 to 1.1, so at
                        // 0.5 both icons are at 0.95.
                        ivTitle.scaleX = 0.8f + enterPercent * 0.3f
                        ivTitle.scaleY = 0.8f + enterPercent * 0.3f
                    }
                }

                ivTitle.setImageResource(normalList[index])
                tvTitle.setText(titles[index])

                commonPagerTitleView.setOnClickListener(View.OnClickListener {
                    // Marks the tab with animation. switchFragment then calls handlePageSelected
                    // again with the same index.
                    fragContainer.handlePageSelected(index)
                    switchFragment(index)
                })
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val lineWidth = UIUtil.dip2px(context, 1.0).toFloat()
                val borderWidth = 2f
                indicator.lineHeight = 0f
                // This works out to -lineWidth: 1 dp at a density of 3 gives 3 px, so (0 - 3 * 2)
                // / 2 = -3. With lineHeight 0, the line takes no height.
                indicator.roundRadius = (0 - lineWidth * borderWidth) / borderWidth
                indicator.setColors(ContextCompat.getColor(mContext, R.color.bg_blue))

                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }
        }



        miBottom?.navigator = commonNavigator
        // Attached only after the navigator is set, so that handlePageSelected calls reach the
        // bar.
        fragContainer.attachMagicIndicator(miBottom)
    }

    override fun initData() {}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        pagerAdapter?.let {
            // Reads the fragment class extra and switches to its page. If the index is -1,
            // switchFragment leaves the current page as it is.
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<out Fragment>?))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // 保存当前 Fragment 索引位置
        viewPager?.let {
            // The saved page index is read back in onRestoreInstanceState.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // 恢复当前 Fragment 索引位置
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    private fun switchFragment(fragmentIndex: Int) {

        // -1 is the only value ignored here; any other index moves the pager and marks the tab.
        if (fragmentIndex == -1) {
            return
        }

        viewPager?.currentItem = fragmentIndex
        fragContainer.handlePageSelected(fragmentIndex)
    }

    override fun onBackPressed() {
        // A first press only shows a toast. A second press counts only if DoubleClickHelper sees
        // it as a double click.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            // 显示提示
            toast(R.string.再按一次退出)
            return
        }
        moveTaskToBack(false)
        // The task goes to the background first, and finishing every activity is delayed by 300
        // ms.
        postDelayed({ ActivityManager.getInstance().finishAllActivities() }, 300)
    }

    companion object {
        /**
         * Intent extra that holds the Class of the fragment to show.
         */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Bundle key that holds the pager index across recreation.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }
}
