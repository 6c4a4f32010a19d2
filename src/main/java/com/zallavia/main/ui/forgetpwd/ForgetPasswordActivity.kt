/*
 * Shows two password-recovery tabs, phone and email, under a MagicIndicator title strip. The tabs
 * are ForgetPasswordFragment instances built with index 0 and 1. On start, initView points the
 * HTTP layer at the overseas server when the app is configured for it, then builds the fragments
 * and the indicator, and selects tab 0. A title tap updates two things: FragmentContainerHelper,
 * which moves the indicator, and switchPages, which changes the visible fragment. Fragment
 * positions must therefore match title positions. onDestroy applies the overseas server setting
 * again.
 */
package com.zallavia.main.ui.forgetpwd

import android.content.Context
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.hjq.demo.R
import com.hjq.demo.app.AppApplication
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.AppConfig
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.common.ui.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 *    desc   : 忘记密码界面
 */
class ForgetPasswordActivity : AppVmActivity<ForgetPasswordVm>() {

    /**
     * Non-null asserted, so a layout without mi_forget throws on first access.
     */
    val mIndicator by lazy { findViewById<MagicIndicator>(R.id.mi_forget)!! }

    /**
     * Position i holds the fragment for title i; switchPages indexes into this list directly.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * Holds the indicator's selected position; no pager is involved, so selection is driven by
     * hand.
     */
    val mFragContainer = FragmentContainerHelper()

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun initView() {
        //如果在海外版
        initOverseaVersion()
        // Added before initIndicator and switchPages(0), both of which assume these two entries
        // exist in this order.
        mFragments.add(ForgetPasswordFragment.newInstance(0))
        mFragments.add(ForgetPasswordFragment.newInstance(1))
        //indicator 初始化
        initIndicator()
        // false sets the first tab without animating the indicator.
        mFragContainer.handlePageSelected(0, false)
        switchPages(0)
    }

    override fun initData() {

    }

    /**
     * Phone comes before email here, matching the fragment order, so title index equals fragment
     * index.
     */
    private fun initIndicator(){
        val titles = arrayListOf(
            resources.getString(R.string.手机),
            resources.getString(R.string.邮箱)
        )
        val commonNavigator = CommonNavigator(this)
        // Adjust mode lays titles across the full width; because getTitleWeight returns 1 for
        // each, the two titles each get half.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val simplePagerTitleView =
                    ScaleTransitionPagerTitleView(
                        context
                    )
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                simplePagerTitleView.setOnClickListener {
                    // Both calls are needed: the first moves the indicator, the second swaps the
                    // fragment.
                    mFragContainer.handlePageSelected(index)
                    switchPages(index)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // Sets a 24dp line width, converted to pixels for this display.
                indicator.lineWidth = UIUtil.dip2px(context, 24.toDouble()).toFloat()
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1F
            }
        }
        mIndicator.navigator = commonNavigator
        val titleContainer: LinearLayout = commonNavigator.titleContainer
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, so two titles get one
        // splitter, inset by 15dp at its ends.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = UIUtil.dip2px(this, 15.0)
        titleContainer.dividerDrawable =
            resources.getDrawable(R.drawable.line_splitter)
        // Attached after the navigator is set, so handlePageSelected calls reach this indicator.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    /**
     * Hides every other fragment that is already added, then shows the target, adding it to
     * rl_container on its first visit. Fragments are therefore created lazily and kept, so their
     * input survives tab switches. index must be 0 or 1, or the list lookup throws.
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved.
     */
    fun switchPages(index: Int) {
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        for (i in 0 until mFragments.size) {
            if (i != index) {
                if (mFragments[i].isAdded) {
                    transaction.hide(mFragments[i])
                }
            }
        }
        if (mFragments[index].isAdded) {
            transaction.show(mFragments[index])
        } else {
            transaction.add(R.id.rl_container, mFragments[index])
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * 海外版时切换到海外服务器地址
     */
    private fun initOverseaVersion() {
        // Does nothing unless the app is an overseas build.
        if (AppConfig.isOverSeaApp()) {
            val server: String = AppConfig.getOverSeaUrl()
            HttpApiConfig.getInstance().useCusromModel(server)
            AppApplication.resetAppServer(application, server)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and applies the overseas server again, so the HTTP config and
        // app server stay pointed at it once this screen is gone.
        initOverseaVersion()
    }

}
