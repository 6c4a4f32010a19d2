/*
 * Shows a device's data pages as a tab strip over a pager, one page for each recognized module in
 * a JSON list passed in the arguments. initView reads the device identifiers and the module list,
 * then setIndicator builds the child fragments and their titles as two parallel lists, puts the
 * fragments in a pager adapter and feeds the titles to the MagicIndicator navigator.
 * FragmentContainerHelper, selectIndex and the pager are all moved together when a tab is tapped,
 * so the indicator line, the bold title and the visible page stay on the same index. The
 * identifiers must be read before setIndicator runs, because each child fragment receives them
 * when it is created.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.widget.layout.NoScrollViewPager
import java.util.ArrayList
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StoreSystemSubDeviceMainFragment : AppVmFragment<StoreSystemVm>() {

    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        /**
         * Packs the module JSON and three ints under the keys that initView reads back, so these
         * key strings must match there.
         */
        fun newInstance(
            moduleList: String,
            devType: Int,
            devIndex: Int,
            protocolId: Int
        ): StoreSystemSubDeviceMainFragment {
            val fragment = StoreSystemSubDeviceMainFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_MODULE_LIST, moduleList)
            bundle.putInt("devType", devType)
            bundle.putInt("devIndex", devIndex)
            bundle.putInt("protocolId", protocolId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_sub_device_main
    }

    /**
     * The lookup runs on first access and lazy caches the result, null included, so the first
     * access must come after mView is set.
     */
    val miTag: MagicIndicator? by lazy {
        mView?.findViewById(R.id.mi_tag)
    }

    val viewPager: NoScrollViewPager? by lazy {
        mView?.findViewById(R.id.rlContainer)
    }

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    /**
     * Parallel to mTitleList: entry i here is the page whose tab title is entry i there.
     */
    var mFragmentList: ArrayList<AppVmFragment<*>> = ArrayList()
    var mTitleList: ArrayList<String> = ArrayList()
    /**
     * Moves the indicator line only when handlePageSelected is called on it, so every page change
     * must go through it.
     */
    val fragContainer = FragmentContainerHelper()
    var mDevType: Int = -1
    var mDevIndex: Int = -1
    var mProtocolId: Int=-1
     /**
      * Stays null when the arguments hold no list or parsing throws.
      */
     var mModuleList: ArrayList<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>? = null

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        finish()
    }

    override fun initView() {
        // When arguments exist but lack a key, Bundle.getInt returns 0, not -1; -1 is used only
        // when arguments itself is null.
        mDevIndex = arguments?.getInt("devIndex") ?: -1
        mDevType = arguments?.getInt("devType") ?: -1
        mProtocolId = arguments?.getInt("protocolId") ?: -1

        val moduleJson: String = arguments?.getString(INTENT_MODULE_LIST) ?: ""
        // A parse failure is only printed, leaving mModuleList null, so setIndicator gets an empty
        // list and builds no pages.
        try {
             mModuleList = GsonUtils.fromJson(
                moduleJson, object :
                    TypeToken<ArrayList<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>>() {}.type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setIndicator(mModuleList ?: ArrayList())
        // Deferred with post until the pager has layout params; assigning them back applies the
        // dp_14 top margin.
        viewPager?.post {
            viewPager?.layoutParams?.run {
                val params = this as? ViewGroup.MarginLayoutParams
                params?.run {
                    topMargin = resources.getDimension(R.dimen.dp_14).toInt()
                }
                viewPager?.layoutParams = params
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the pager's current page index in the saved state.
        viewPager?.run {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, currentItem)
        }
    }


    override fun initData() {

    }


    /**
     * Ignores -1 and otherwise moves the pager and the indicator to the same index.
     */
    private fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.setCurrentItem(fragmentIndex)
        fragContainer.handlePageSelected(fragmentIndex)
    }

    private fun setIndicator(list: ArrayList<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>) {
        // An empty list returns before anything is cleared, so a previously built pager and strip
        // stay as they were.
        if (list.size == 0) {
            return
        }
        // With one module the strip is hidden, but that single page still shows in the pager.
        if (list.size <= 1) {
            miTag?.visibility = View.GONE
        } else {
            miTag?.visibility = View.VISIBLE
        }
        mTitleList.clear()
        mFragmentList.clear()
        // Only module ids 1 and 3 make pages; others are skipped, so ids [1, 2, 3] give two pages
        // and two titles in list order.
        list.forEach {
            if (it.module_id == 1) {
                mFragmentList.add(
                    StoreSystemSubDeviceDataFragment.newInstance(
                        mDevType,
                        mDevIndex,
                        mProtocolId,
                        it.module_type ?: -1
                    )
                )
                mTitleList.add(it.module_name ?: "")
            }
            if (it.module_id == 3){
                mFragmentList.add(StoreSystemSubDeviceBmsDataFragment.newInstance(mDevType,mDevIndex,mProtocolId))
                mTitleList.add(it.module_name ?: "")
            }
        }
        // A new adapter is built on each call and replaces the pager's previous one.
        val viewPaperAdapter = FragmentPagerAdapter<Fragment>(this)
        mFragmentList.forEach {
            viewPaperAdapter.addFragment(it)
        }
        viewPager?.adapter = viewPaperAdapter
        pagerAdapter = viewPaperAdapter
        val commonNavigator = CommonNavigator(mContext)
        // The navigator reads mTitleList, so the titles must be filled before it is attached.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTitleList[index]
                simplePagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6))
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // A tap restyles the titles, moves the indicator line, then moves the pager to the
                // tapped index.
                simplePagerTitleView.setOnClickListener {
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.run {
                        setCurrentItem(index)
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                // In MODE_EXACTLY the line uses this fixed width rather than the title's width.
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


            // Gives every tab the same weight of 1.
            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1F
            }
        }
        miTag?.navigator = commonNavigator
        fragContainer.attachMagicIndicator(miTag)

        // false makes the first selection jump without animation.
        fragContainer.handlePageSelected(0, false)
        // 默认显示第一个Fragment
        viewPager?.setCurrentItem(0)

        selectIndex(commonNavigator, 0)

    }

    /**
     * Loops over every title: the one at index gets the sp_16 size and bold, all others get sp_14
     * and the default typeface. getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the
     * size from being scaled a second time. Title views that are not TextView are left unchanged.
     */
    private fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        val adapter = commonNavigator.adapter
        val count = adapter.count
        for (i in 0 until count) {
            val view = commonNavigator.getPagerTitleView(i)
            if (view is TextView) {
                if (i == index) {
                    view.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        view.resources.getDimension(R.dimen.sp_16)
                    )
                    view.typeface = Typeface.DEFAULT_BOLD
                } else {
                    view.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        view.resources.getDimension(R.dimen.sp_14)
                    )
                    view.typeface = Typeface.DEFAULT
                }
            }
        }
    }
}
