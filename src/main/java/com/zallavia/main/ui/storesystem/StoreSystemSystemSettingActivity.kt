/*
 * Shows the store system's settings as one tab per settings table, with a tab strip over a pager
 * of fragments. initData asks the view model for the table list and then subscribes to its action
 * stream. The ACTION_GET_SYSTEM_CONTROL_LIST event hands the list to setIndicator, which rebuilds
 * the titles, fragments, pager adapter and navigator. Tab clicks go through selectIndex,
 * FragmentContainerHelper and the pager together, so the text style, indicator line and visible
 * page stay on the same index.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.hjq.bar.TitleBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.toast.ToastUtils
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.base.LocalVmActivity
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StoreSystemSystemSettingActivity : LocalVmActivity<StoreSystemVm>() {
    /**
     * Bundle key under which onSaveInstanceState stores the current pager position.
     */
    private val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

    private val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
    val miTag: MagicIndicator? by lazy { findViewById(R.id.mi_tag) }
    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rlContainer) }

    val tbTitle: TitleBar? by lazy {
        findViewById(R.id.tb_title)
    }

    /**
     * mFragmentList and mTitleList are filled in parallel by setIndicator, so index i in both
     * refers to the same table, and the navigator adapter reads mTitleList by that position.
     */
    var mFragmentList: ArrayList<AppVmFragment<*>> = ArrayList()
    var mTitleList: ArrayList<String> = ArrayList()

    /**
     * Holds the MagicIndicator's selection state; setIndicator attaches it, and each selection,
     * whether clicked or set in code, also calls handlePageSelected so the indicator matches the
     * pager.
     */
    val fragContainer: FragmentContainerHelper = FragmentContainerHelper()
    /**
     * Holds the adapter most recently built by setIndicator; each new table list replaces it.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    val mData = ArrayList<String>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_sub_device_main
    }

    override fun initView() {
        tbTitle?.setTitle(R.string.系统设置)
        initListener()
    }

    override fun onLeftClick(view: View) {
        finish()
    }

    override fun initData() {
        mCurrentVM?.getSystemControlList(this, this)
        initObserver()
    }

    private fun initObserver() {
        // Each action string selects one reaction, and strings not listed here are ignored.
        mCurrentVM?.action?.observe(
            this,
            //事件观察者
            DataObserver<StoreSystemAction> { result: StoreSystemAction ->
                when (result.action) {
                    "showToast" -> ToastUtils.show(result.msg.toString())
                    "startWaiting" -> showDialog()
                    "stopWaiting" -> hideDialog()
                    "ACTION_GET_SYSTEM_CONTROL_LIST" -> {
                        (result.msg as? ArrayList<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable>)?.let {
                            // The cast checks only that msg is an ArrayList, because generic
                            // element types are erased at runtime; a msg of any other type skips
                            // setIndicator.
                            setIndicator(it)
                        }

                    }
                }
            }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 当前 Activity 被回收时把 Fragment 的下标存入 Bundle 中
        viewPager?.let {
            // Saves the visible page, for example 2 when the third table's tab is shown.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.getCurrentItem())
        }
    }

    private fun switchFragment(fragmentIndex: Int) {
        // -1 means there is no page to select, so neither the pager nor the indicator is touched.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.setCurrentItem(fragmentIndex)
        // The pager and the indicator are both set here so they show the same index.
        fragContainer.handlePageSelected(fragmentIndex)
    }

    private fun initListener() {
    }

    private fun setIndicator(dataList: ArrayList<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable>) {
        // An empty list leaves the previous tabs, fragments and adapter in place.
        if (dataList.size == 0)
            return
        // With a single table the tab strip is hidden, but its page is still built and shown; two
        // or more tables show the strip.
        if (dataList.size <= 1) {
            miTag?.visibility = View.GONE
        } else {
            miTag?.visibility = View.VISIBLE
        }
        // Both lists are cleared first, so a repeated ACTION_GET_SYSTEM_CONTROL_LIST replaces the
        // tabs instead of appending to them.
        mTitleList.clear()
        mFragmentList.clear()
        for (table in dataList) {
            mTitleList.add(table.table_name ?: "")
            // Each fragment receives the table id, or 0 when it is null, and the table's commands
            // as a Gson JSON string. For example, three tables yield three titles and three
            // fragments at positions 0, 1 and 2.
            mFragmentList.add(
                StoreSystemSystemSettingFragment.newInstance(
                    table.table_id ?: 0,
                    GsonUtils.toJson(table.table_list)
                )
            )
        }


        // A fresh adapter is built for each list and filled in mFragmentList order, so pager
        // position i shows the fragment for mTitleList[i].
        var pagerAdapter = FragmentPagerAdapter<Fragment>(this)

        for (fragment in mFragmentList) {
            pagerAdapter.addFragment(fragment)
        }
        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter

        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = mTitleList[index]
                // The starting text color is the selected blue; the selected and normal colors
                // below are the two the view moves between as tabs change.
                titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_40a4d6
                    )
                )
                titleView.setSelectedColor(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_40a4d6
                    )
                )
                titleView.setNormalColor(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_neutral_color_black_909cbe
                    )
                )

                // A click restyles all titles, moves the indicator and switches the page, all to
                // the index captured for this title.
                titleView.setOnClickListener {
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.setCurrentItem(index)
                }
                return titleView
            }


            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                // With MODE_EXACTLY the line is drawn at this fixed width instead of following the
                // title's width.
                indicator.lineWidth = resources.getDimension(R.dimen.dp_30)
                indicator.setColors(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_40a4d6
                    )
                )
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            // Every title returns the same weight, 1.0.
            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1.0f
            }
        }
        // Setting the navigator on miTag creates the title views that selectIndex reads through
        // getPagerTitleView below.
        miTag?.navigator = commonNavigator
        fragContainer.attachMagicIndicator(miTag)
        // Start state: the first tab is selected without animation, the first page is shown and
        // the first title is drawn bold at 16sp.
        fragContainer.handlePageSelected(0, false)
        viewPager?.currentItem = 0
        selectIndex(commonNavigator, 0)
    }

    /**
     * 设置选中tab
     */
    private fun selectIndex(commonNavigator: CommonNavigator, index: Int) {

        // total is the last index, so with no titles the range 0..-1 is empty and nothing is
        // restyled.
        val total = commonNavigator.adapter.count - 1
        for (i in 0..total) {
            val pagerTitleView = commonNavigator.getPagerTitleView(i)
            // Only titles that are TextViews are restyled. The sizes come from dimension resources
            // already in pixels, so COMPLEX_UNIT_PX keeps them from being scaled a second time.
            if (pagerTitleView is TextView) {
                if (i == index) {
                    //选中
                    pagerTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        pagerTitleView.resources.getDimension(R.dimen.sp_16)
                    )
                    pagerTitleView.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    //未选中
                    pagerTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        pagerTitleView.resources.getDimension(R.dimen.sp_14)
                    )
                    pagerTitleView.setTypeface(Typeface.DEFAULT)
                }
            }
        }
    }
}
