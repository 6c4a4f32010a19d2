package com.zallavia.main.ui.home.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.station.StationMoreDetailFragment
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.ui.station.listener.DateTypeListener
import java.util.ArrayList

// Excerpt: part of SingleStationHomeFragment. This part shows or hides the home block
// and builds the five detail pages with their pager adapter.
// Members used here, declared in other parts:
//   constructor SingleStationHomeFragment()
//   val viewPager: NoScrollViewPager?
//   fun switchFragment(fragmentIndex: Int)
class SingleStationHomeFragment : AppVmFragment<StationVm>() {
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    private var mStationId: Long? = null
    private var mStationType: Int = 0

    private val mFragments = ArrayList<Fragment>()


    /**
     * Does nothing unless hosted by HomeActivity; true shows the block, false hides it.
     */
    private fun hideBlock(show: Boolean) {
        if (activity is HomeActivity) {
            if (show) {
                (activity as HomeActivity).showBlock()
            } else {
                (activity as HomeActivity).hideBlock()
            }
        }
    }

    fun initFragment() {
        // Runs once: later calls return here, so pages are never added twice and the adapter is
        // never replaced.
        if (mFragments.isNotEmpty())
            return
        // Pages 0..4 correspond to the date types selectable in the detail pages
        val detailFragment0 =
            StationMoreDetailFragment.newInstance(
                mStationId ?: 0,
                mStationType,
                0,
            )
        val detailFragment1 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 1)
        val detailFragment2 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 2)
        val detailFragment3 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 3)
        val detailFragment4 =
            StationMoreDetailFragment.newInstance(mStationId ?: 0, mStationType, 4)
        val dateTypeListener = object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                // The date type is used directly as the pager index, so it must stay within 0..4
                // and match the order pages are added below.
                switchFragment(dateType)
            }
        }
        detailFragment0.apply {
            setListener(dateTypeListener)
        }
        detailFragment1.apply {
            setListener(dateTypeListener)
        }
        detailFragment2.apply {
            setListener(dateTypeListener)
        }
        detailFragment3.apply {
            setListener(dateTypeListener)
        }
        detailFragment4.apply {
            setListener(dateTypeListener)
        }
        // Add order sets the index: the page built with date type N sits at position N.
        mFragments.add(detailFragment0)
        mFragments.add(detailFragment1)
        mFragments.add(detailFragment2)
        mFragments.add(detailFragment3)
        mFragments.add(detailFragment4)
        pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        mFragments.forEach {
            pagerAdapter?.addFragment(it)
        }
        // Call this only after viewPager exists; if it is null, the adapter is never attached,
        // because later calls stop at the guard.
        viewPager?.adapter = pagerAdapter
    }

    companion object {
        @JvmStatic
        fun newInstance(stationId: Long, stationType: Int): SingleStationHomeFragment {
            // Arguments are stored under these keys; whatever reads them must use the same
            // strings.
            val args = Bundle()
            args.putLong("stationId", stationId)
            args.putInt("stationType", stationType)
            val fragment = SingleStationHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
