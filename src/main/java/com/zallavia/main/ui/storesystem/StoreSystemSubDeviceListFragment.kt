/*
 * Shows a device screen as tabs built from a menu list fetched through the view model, with one
 * StoreSystemSubDeviceFragment per entry and a MagicIndicator title bar kept in step with a
 * NoScrollViewPager through FragmentContainerHelper. initData requests the list, starts a
 * five-second polling timer and subscribes to view model actions. The first non-empty
 * ACTION_GET_BASE_MENU_LIST result builds the tabs; later results push each entry's children into
 * the existing page at the same position. Polling runs between onResume and onPause, and the left
 * button confirms, posts a login-exit event on EventBus and closes the screen.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.toast.ToastUtils
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.util.ModelUtil
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class StoreSystemSubDeviceListFragment : AppVmFragment<StoreSystemVm>() {

    companion object {

        /**
         * Bundle key under which onSaveInstanceState stores the pager's current page index.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"

        fun newInstance(): StoreSystemSubDeviceListFragment {
            return StoreSystemSubDeviceListFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_store_system_sub_device_main

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    /**
     * Each view is looked up from mView on first access and then cached; every use goes through ?.
     * so a null view turns the call into a no-op.
     */
    val miTag by lazy { mView?.findViewById<MagicIndicator>(R.id.mi_tag) }
    val viewPager by lazy { mView?.findViewById<NoScrollViewPager>(R.id.rlContainer) }
    var mFragmentList = arrayListOf<AppVmFragment<*>>()
    var mTitleList = arrayListOf<String>()
    val fragContainer = FragmentContainerHelper()
    /**
     * Stays false until setIndicator has built the tabs; after that, results only refresh existing
     * pages, so the number of tabs is fixed by the first non-empty list.
     */
    var hasLoad = false
    val viewError by lazy { mView?.findViewById<RelativeLayout>(R.id.view_error) }

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.确认退出) + "?")
            .setListener(object :
                MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The exit event is posted before finish() closes the screen.
                    exitLoginKC541()
                    finish()
                }
            })
            .show()
    }

    /**
     * Wraps a single "login_exit" ServiceEventBean in an outer bean built from
     * ModelUtil.getModel() and posts it on the default EventBus.
     */
    private fun exitLoginKC541() {
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(), arrayOf(
                    ServiceEventBean("login_exit")
                )
            )
        )
    }


    override fun initView() {
        setTitle(getString(R.string.设备))
        // The error view starts visible and is hidden only once a non-empty list arrives in
        // initObserver.
        viewError?.visibility = View.VISIBLE
    }

    override fun initData() {
        // The first request passes true as an extra argument, which the polling requests in
        // startTimer leave out.
        mCurrentVM?.getBaseMenuList(this, mContext, true)
        startTimer()
        initObserver()
    }

    override fun onResume() {
        super.onResume()
        // startTimer returns at once while a task exists, so this call after initData does not
        // create a second timer.
        startTimer()
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the fragment is paused and restarts in onResume.
        stopTimer()
    }

    private fun initObserver() {
        // Dispatches on the action string; unknown actions are ignored.
        mCurrentVM?.action?.observe(this, DataObserver { action ->
            when (action.action) {

                "showToast" -> {
                    ToastUtils.show(action.msg.toString())
                }

                "startWaiting" -> {
                    showDialog()
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                "ACTION_GET_BASE_MENU_LIST" -> {
                    (action.msg as? ArrayList<*>).let { dt->
                        if (!dt.isNullOrEmpty()){
                            // Only the first non-empty list builds tabs and fragments.
                            if (!hasLoad){
                                setIndicator(dt as ArrayList<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData>)
                            }else{
                                // Entries are matched to pages by position: entry i updates
                                // fragment i and extra entries are ignored. With 3 pages and a
                                // 2-entry list, pages 0 and 1 are updated, dt[2] throws, the
                                // exception is caught and page 2 keeps its old data.
                                var pos = 0
                                mFragmentList.forEach {
                                    try {
                                        val obj = dt[pos]
                                        if (obj!=null){
                                            (it as StoreSystemSubDeviceFragment).updateData((obj as
                                                    StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData).children?:arrayListOf())
                                        }
                                    }catch (e :Exception){
                                        e.printStackTrace()
                                    }
                                    pos++
                                }
                            }
                            // Any non-empty list hides the error view, including refreshes.
                            viewError?.visibility = View.GONE
                        }else{
                            // An empty list or a msg that is not an ArrayList shows the error view
                            // while existing tabs stay in place.
                            viewError?.visibility = View.VISIBLE
                        }
                    }

                }

            }

        })

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX,it.currentItem)
        }
    }

    /**
     * -1 means no page and is ignored; otherwise the pager and the indicator are both moved to the
     * index.
     */
    private fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        fragContainer.handlePageSelected(fragmentIndex)
    }

    /**
     * Titles and fragments are appended together, so index i of mTitleList names page i of the
     * pager.
     */
    private fun setIndicator(dt:ArrayList<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData>) {
        mTitleList.clear()
        mFragmentList.clear()

        // With zero or one entry there is nothing to switch between, so the title bar is hidden.
        if (dt.size<=1){
            miTag?.visibility = View.GONE
        }else{
            miTag?.visibility = View.VISIBLE
        }
        dt.forEach {
            // Null entries get neither a title nor a page.
            if (it==null){

            }else{
                mTitleList.add(it.name?:"")
                // The entry's children are serialized to JSON with Gson and handed to the page's
                // factory.
                mFragmentList.add(StoreSystemSubDeviceFragment.newInstance(GsonUtils.toJson(it.children)))
            }
        }

        // The adapter is built only after mFragmentList is filled, so it receives every page.
        val adapter = FragmentPagerAdapter<Fragment>(this)
        mFragmentList.forEach { fragment ->
            adapter.addFragment(fragment)
        }
        viewPager?.adapter = adapter
        pagerAdapter = adapter

        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // Reads mTitleList when called, so the navigator reflects the titles present at
                // that moment.
                return mTitleList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val clipPagerTitleView = ColorTransitionPagerTitleView(context)

                clipPagerTitleView.text = mTitleList[index]
                clipPagerTitleView.setTextColor(ContextCompat.getColor(context!!,R.color.kh_primary_color_blue_40a4d6))
                clipPagerTitleView.setSelectedColor(ContextCompat.getColor(context!!,R.color.kh_primary_color_blue_40a4d6))
                clipPagerTitleView.setNormalColor(ContextCompat.getColor(context!!,R.color.kh_neutral_color_black_909cbe))
                // A tap restyles the titles, moves the indicator and switches the pager, the same
                // three steps setIndicator runs for page 0.
                clipPagerTitleView.setOnClickListener {
                    commonNavigator?.let {
                        selectIndex(it,index)
                    }

                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                // The underline has a fixed width of dp_30 in MODE_EXACTLY, with a 3dp height and
                // a 3dp corner radius.
                indicator.lineWidth = resources.getDimension(R.dimen.dp_30)
                indicator.setColors(ContextCompat.getColor(context!!,R.color.kh_primary_color_blue_40a4d6))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                // Every title gets weight 1, so the titles share the bar equally.
                return 1f
            }
        }


        miTag?.navigator = commonNavigator
        // The helper is attached after the navigator is set; handlePageSelected(0, false) selects
        // the first tab without animation.
        fragContainer.attachMagicIndicator(miTag)
        fragContainer.handlePageSelected(0, false)
        viewPager?.currentItem = 0
        selectIndex(commonNavigator,0)
        hasLoad = true
    }

    /**
     * Shows the selected title in bold at sp_16 and the others in normal weight at sp_14;
     * getDimension returns pixels, hence COMPLEX_UNIT_PX. Titles not yet created or not TextViews
     * are skipped.
     */
    private fun selectIndex(commonNavigator: CommonNavigator,index: Int) {
        val count = commonNavigator.adapter.count
        for (i in 0..count - 1) {
            val pagerTitleView: IPagerTitleView =
                commonNavigator.getPagerTitleView(i) ?: continue
            val tv: TextView =
                (if (pagerTitleView is TextView) pagerTitleView else null)
                    ?: continue
            if (i == index) {
                tv.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    tv.getResources().getDimension(R.dimen.sp_16)
                )
                tv.setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                tv.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    tv.getResources().getDimension(R.dimen.sp_14)
                )
                tv.setTypeface(Typeface.DEFAULT)
            }
        }
    }

    /**
     * A non-null task means polling is active; startTimer uses this as its guard.
     */
    var mTimerTask: TimerTask? = null
    var mTimer: Timer? = null
    //每次请求数据的周期
    private val mPeriod = 5 * 1000L
    //默认无限次循环
    var mCurrentTime = Integer.MAX_VALUE

    private fun startTimer() {
        if (mTimerTask != null) return
        // The countdown starts at Integer.MAX_VALUE; at one tick per 5000 ms it would take about
        // 340 years to reach zero.
        mCurrentTime = Integer.MAX_VALUE
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                // run executes on the Timer's background thread, so the view model request is
                // posted to the UI thread.
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    ThreadUtils.runOnUiThread {
                        mCurrentVM?.getBaseMenuList(this@StoreSystemSubDeviceListFragment, mContext)
                    }
                } else {
                    // When the countdown reaches zero, the timer clears itself the same way
                    // stopTimer does.
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {
                    }
                }
            }
        }
        // The first tick comes after 5000 ms and then every 5000 ms; the immediate load comes from
        // initData.
        mTimer?.schedule(mTimerTask, mPeriod, mPeriod)
    }

    /**
     * Both fields are nulled because a cancelled java.util.Timer cannot be scheduled again, so the
     * next startTimer must create a new one.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stopping here also ends polling if the fragment is destroyed without a pause first.
        stopTimer()
    }
}
