/*
 * Add-user screen with two tabs, phone and email, each backed by its own AddUserFragment. initView
 * builds a MagicIndicator navigator and starts on index 0. Every tab click then runs the same
 * three steps: restyle the titles in selectIndex, move the indicator through
 * FragmentContainerHelper, and show the matching fragment in switchPages. A fragment is added the
 * first time it is shown and only hidden or shown after that, so each tab keeps its input. A
 * company chosen in another activity comes back through onActivityResult and is passed to both
 * fragments.
 */
package com.zallavia.main.ui.homeagent.usermanager.adduser

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.homeagent.usermanager.adduser.fragment.AddUserFragment
import com.zallavia.main.ui.homeagent.usermanager.adduser.module.AddUserVm

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class AddUserActivity : AppVmActivity<AddUserVm>() {
    val mIndicator: MagicIndicator by lazy { findViewById(R.id.mi_register) }
    private val mFragments = ArrayList<Fragment>()
    /**
     * The helper only moves and animates the indicator, while the fragment transactions are done
     * by hand in switchPages.
     */
    val mFragContainer = FragmentContainerHelper()//主动管理fragment切换,必须使用add+hide/

    /**
     * Lazy, so mFragments and onActivityResult always reach the same instance.
     */
    val phoneFragment: AddUserFragment by lazy {
        AddUserFragment.newInstance(AddUserFragment.TYPE_PHONE)
    }
    val emailFragment: AddUserFragment by lazy {
        AddUserFragment.newInstance(AddUserFragment.TYPE_EMAIL)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_add_user
    }

    override fun initView() {
        // 状态栏占位视图适配状态栏高度
        ImmersionBar.setStatusBarView(this, *arrayOf<View>(findViewById(R.id.v_statue)))
        // The list order must match the titles in initIndicator: index 0 is phone and index 1 is
        // email.
        mFragments.add(phoneFragment)
        mFragments.add(emailFragment)
        initIndicator()
        // Must run after initIndicator, because it reads the navigator that initIndicator sets on
        // mIndicator.
        selectIndex(mIndicator.navigator as CommonNavigator, 0)
        // Passing false skips the smooth scroll, so the indicator starts on the first tab without
        // animating.
        mFragContainer.handlePageSelected(0, false)
        switchPages(0)
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that carries companyId is handled, whatever its requestCode or resultCode.
        if (data?.hasExtra("companyId") == true) {
            val companyId = data.getStringExtra("companyId")
            val companyName = data.getStringExtra("companyName")
            // A null companyName becomes an empty string before it is passed on.
            phoneFragment.setSelectCompany(companyId, companyName?:"")
            // Both fragments get the company, so it stays in place when the user switches tabs.
            emailFragment.setSelectCompany(companyId, companyName?:"")
        }
    }

    //初始化顶部菜单
    private fun initIndicator() {
        val titles = arrayListOf(
            resources.getString(R.string.手机),
            resources.getString(R.string.邮箱)
        )
        val navigator = CommonNavigator(this)
        // With adjustMode on and every title weight at 1, the two titles split the bar width
        // evenly.
        navigator.adjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                // Matches the unselected size that selectIndex sets. Selecting a tab raises it to
                // 18.
                simplePagerTitleView.textSize = 15f
                // The click repeats the steps initView runs for index 0, this time with a smooth
                // indicator scroll.
                simplePagerTitleView.setOnClickListener {
                    selectIndex(navigator, index)
                    mFragContainer.handlePageSelected(index)
                    switchPages(index)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 24dp instead of sizing it
                // to the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 24.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 5.0).toFloat()
                indicator.setColors(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_1478b0
                    )
                )
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }
        }
        mIndicator.navigator = navigator
        val titleContainer = navigator.titleContainer
        // SHOW_DIVIDER_MIDDLE draws a divider only between the two titles, not at the ends.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = UIUtil.dip2px(this, 15.0)
        titleContainer.dividerDrawable = resources.getDrawable(R.drawable.line_splitter)
        // Without this attach, handlePageSelected would have no indicator to move.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    //左右切换fragment
    private fun switchPages(index: Int) {
        // Every other added fragment is hidden, and the target is shown, or added to rl_container
        // on first use. For example, the first switch to index 1 hides phone and adds email.
        // Fragments that were never added are left alone.
        val beginTransaction = supportFragmentManager.beginTransaction()
        for (i in 0 until mFragments.size) {
            if (i != index) {
                val fragment = mFragments.get(i)
                if (fragment.isAdded) {
                    beginTransaction.hide(fragment)
                }
            }
        }
        val fragment = mFragments.get(index)
        if (fragment.isAdded) {
            beginTransaction.show(fragment)
        } else {
            beginTransaction.add(R.id.rl_container, fragment)
        }
        // This commit still goes through after the activity state has been saved, but the change
        // may then be lost when the activity is restored.
        beginTransaction.commitAllowingStateLoss()
    }

    private fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        // ColorTransitionPagerTitleView is a TextView, so each title passes the check. The
        // selected title gets 18sp bold and the others go back to 15sp regular.
        for (i in 0 until commonNavigator.adapter.count) {
            val pagerTitleView = commonNavigator.getPagerTitleView(i)
            if (pagerTitleView is TextView) {
                if (i == index)
                    //选中字体大小
                    pagerTitleView.apply {
                        textSize = 18f
                        typeface = Typeface.DEFAULT_BOLD
                    }
                else {
                    //未选中字体大小
                    pagerTitleView.apply {
                        textSize = 15f
                        typeface = Typeface.DEFAULT
                    }
                }
            }
        }

    }


}
