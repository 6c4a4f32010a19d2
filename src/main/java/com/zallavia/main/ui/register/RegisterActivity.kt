/*
 * Shows a registration screen with two RegisterContainerFragment pages, built with indices 0 and
 * 1, under a two-tab MagicIndicator bar. A tab click moves the indicator through
 * FragmentContainerHelper and swaps the page in switchPages. The pnNumber field is shared state:
 * either page writes it through its listener, and switchPages hands it to the page being shown, so
 * a value from one page reaches the other. When AppConfig marks an overseas build,
 * initOverseaVersion points the HTTP configuration and the application server at the overseas URL.
 */
package com.zallavia.main.ui.register

import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.demo.other.RouteMrg
import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar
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

@Route(path = RouteMrg.MAIN_REGISTER)
class RegisterActivity : AppVmActivity<RegisterVm>() {
    /**
     * Resolved lazily on first use in initIndicator, after the layout has been set.
     */
    val mIndicator: MagicIndicator by lazy { findViewById(R.id.mi_register) }
    private val mFragments = ArrayList<Fragment>()
    val mFragContainer = FragmentContainerHelper()
    /**
     * Holds the last value either page reported. It starts empty and is passed to the shown page
     * on every switch.
     */
    var pnNumber = ""


    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Applies the overseas server configuration again as the screen is torn down, the same
        // call made at the start of initView.
        initOverseaVersion()
    }

    override fun initView() {
        initOverseaVersion()
        ImmersionBar.setStatusBarView(this, findViewById(R.id.v_statue))
        val phoneFragment = RegisterContainerFragment.newInstance(0)
        val emailFragment = RegisterContainerFragment.newInstance(1)

        // Both listeners write the same field, so whichever page reported last decides what the
        // next shown page receives.
        phoneFragment.setRegisterInfoListener(object : RegisterInfoListener {
            override fun getPnNumber(pnNumberResult: String) {
                pnNumber = pnNumberResult
            }
        })
        emailFragment.setRegisterInfoListener(object : RegisterInfoListener {
            override fun getPnNumber(pnNumberResult: String) {
                pnNumber = pnNumberResult

            }
        })
        // List order must match tab order: index 0 is the first tab and the phone page, and index
        // 1 is the second tab.
        mFragments.add(phoneFragment)
        mFragments.add(emailFragment)

        // initIndicator attaches the indicator to mFragContainer, which must happen before
        // handlePageSelected selects the first tab without animation. switchPages(0) then adds the
        // first page.
        initIndicator()
        mFragContainer.handlePageSelected(0, false)

        switchPages(0)
    }

    private fun initIndicator() {
        val tabList: ArrayList<String> = arrayListOf(
            resources.getString(R.string.手机),
            resources.getString(R.string.邮箱)
        )
        val context: Context = this@RegisterActivity
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // This is always 2 here, one per tab string.
                return tabList?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView =
                    ScaleTransitionPagerTitleView(context)
                commonPagerTitleView.text = tabList[index]
                commonPagerTitleView.textSize = 18f
                commonPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
                commonPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                // Updates the indicator first, then swaps the page for the same index.
                commonPagerTitleView.setOnClickListener {
                    mFragContainer.handlePageSelected(index)
                    switchPages(index)
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator =
                    LinePagerIndicator(context)
                linePagerIndicator.mode =
                    LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.startInterpolator =
                    AccelerateInterpolator()
                linePagerIndicator.endInterpolator =
                    DecelerateInterpolator(1.2f)
                // A fixed 24dp line, converted to pixels, sits under the selected title.
                linePagerIndicator.setLineWidth(
                    UIUtil.dip2px(
                        context,
                        24.toDouble()
                    ).toFloat()
                )
                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))

                return linePagerIndicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                // Equal weights in adjust mode split the bar width evenly between the two tabs.
                return 1.0f // 设置标题权重
            }
        }
        mIndicator.navigator = commonNavigator
        // The title container is read after the navigator is set on mIndicator, because
        // CommonNavigator builds it when attached.
        val titleContainer: LinearLayout = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding =
            UIUtil.dip2px(context, 15.0)
        titleContainer.dividerDrawable =
            resources.getDrawable(R.drawable.line_splitter)
        // Attaching lets handlePageSelected drive the indicator's selection and its animation.
        mFragContainer.attachMagicIndicator(mIndicator)

    }


    /**
     * A page is added to rl_container only the first time it is selected, then hidden and shown
     * afterwards, so each keeps its state. For example, starting on 0 and tapping tab 1 hides the
     * phone page, adds the email page and gives it the current pnNumber. The index must be 0 or 1,
     * or the list lookup throws.
     */
    fun switchPages(index: Int) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // 遍历隐藏后得到正确的缓存界面样式，然后再显示当前需要显示的界面
        for (i in 0 until mFragments.size) {
            if (i != index) {
                val fragment = mFragments[i]
                if (fragment.isAdded) {
                    ft.hide(fragment)
                }
            }
        }
        val fragment = mFragments[index]

        if (fragment.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(R.id.rl_container, fragment)
        }
        // The number is handed over on every switch, whether the page is new or already added.
        if (fragment is RegisterContainerFragment) {
            fragment.setPnNumber(pnNumber)
        }

        // commitAllowingStateLoss avoids an exception when a switch happens after state was saved,
        // but the change may then be lost on restore.
        ft.commitAllowingStateLoss()
    }

    private fun initOverseaVersion() {
        // Does nothing unless the app is flagged as overseas. The HTTP config and the application
        // both get the same URL.
        if (AppConfig.isOverSeaApp) {
            val serverUrl = AppConfig.getOverSeaUrl()
            HttpApiConfig.getInstance().useCusromModel(serverUrl)
            AppApplication.resetAppServer(application, serverUrl)
        }
    }
}
