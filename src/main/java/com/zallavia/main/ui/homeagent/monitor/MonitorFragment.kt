/*
 * Builds a three-page tab screen: a ViewPager holds the station, alarm and followed-device
 * fragments, and a MagicIndicator shows their titles. initView wires the two both ways: a title
 * click moves the pager, and the pager's page listener forwards scroll progress to the indicator.
 * The page order in the adapter and the title order in titles must match, because both are
 * addressed by the same index.
 */
package com.zallavia.main.ui.homeagent.monitor

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.app.AppFragment
import com.zallavia.main.ui.homeagent.monitor.fragment.AlarmFragment
import com.zallavia.main.ui.homeagent.monitor.fragment.FocusonFragment
import com.zallavia.main.ui.homeagent.monitor.fragment.StationFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * The agent's monitor tab: stations, alarms and followed devices, one page each.
 */
class MonitorFragment : AppFragment<AppActivity>() {
    /**
     * Both views are looked up on first use and stay null if the layout lacks the id, which is why
     * every use below goes through a safe call.
     */
    private val miTab: MagicIndicator? by lazy { findViewById(R.id.mi_agent_monitor_tab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_agent_monitor) }

    override fun getLayoutId(): Int = R.layout.fragment_agent_monitor

    override fun initView() {
        val pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        pagerAdapter.addFragment(StationFragment.newInstance())
        pagerAdapter.addFragment(AlarmFragment.newInstance())
        pagerAdapter.addFragment(FocusonFragment.newInstance())
        viewPager?.adapter = pagerAdapter
        // Indexes 0, 1 and 2 here name the fragments added in that same order above.
        val titles = listOf(getString(R.string.电站), getString(R.string.告警_告警), getString(R.string.监控_关注))
        val navigator = CommonNavigator(context)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView =
                ColorTransitionPagerTitleView(context).apply {
                    text = titles[index]
                    // ColorTransitionPagerTitleView blends from normalColor to selectedColor as a
                    // swipe progresses.
                    selectedColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                    normalColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                    // Tapping a title jumps the pager to that page; the page listener then moves
                    // the indicator.
                    setOnClickListener { viewPager?.currentItem = index }
                }

            override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicator(context).apply {
                // MODE_WRAP_CONTENT sizes the underline to the width of the title text instead of
                // the whole tab.
                mode = LinePagerIndicator.MODE_WRAP_CONTENT
                setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6))
            }
        }
        miTab?.navigator = navigator
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Without these forwards the indicator would not follow swipes; `?: Unit` keeps each
            // expression body typed Unit when miTab is null.
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) = miTab?.onPageScrolled(position, offset, offsetPixels) ?: Unit
            override fun onPageSelected(position: Int) = miTab?.onPageSelected(position) ?: Unit
            override fun onPageScrollStateChanged(state: Int) = miTab?.onPageScrollStateChanged(state) ?: Unit
        })
    }

    override fun initData() {}

    companion object {
        fun newInstance() = MonitorFragment()
    }
}
