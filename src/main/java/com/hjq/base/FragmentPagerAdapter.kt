package com.hjq.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager adapter over a list of fragments; only the shown page is resumed.
 */
open class FragmentPagerAdapter<F : Fragment>(manager: FragmentManager) :
    PagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    constructor(activity: FragmentActivity) : this(activity.supportFragmentManager)
    constructor(fragment: Fragment) : this(fragment.childFragmentManager)

    private val fragments = ArrayList<F>()
    private var lazyMode = true

    override fun getItem(position: Int): F = fragments[position]

    override fun getCount(): Int = fragments.size

    fun addFragment(fragment: F) {
        fragments.add(fragment)
        notifyDataSetChanged()
    }

    fun getFragmentIndex(clazz: Class<*>?): Int {
        if (clazz == null) return -1
        return fragments.indexOfFirst { it.javaClass.name == clazz.name }
    }

    /** Lazy mode (the default): every page is created up front and only the shown one is resumed. */
    fun setLazyMode(lazy: Boolean) {
        lazyMode = lazy
    }

    override fun startUpdate(container: ViewGroup) {
        super.startUpdate(container)
        if (container is ViewPager) container.offscreenPageLimit = if (lazyMode) count else 1
    }
}
