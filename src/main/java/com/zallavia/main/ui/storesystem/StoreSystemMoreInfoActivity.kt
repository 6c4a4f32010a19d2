/*
 * Shows a store system's run information as tabbed pages of titled groups of name/value rows.
 * initData requests data from the view model and starts a timer that requests it again every 5
 * seconds. Each result arrives through the action observer and is turned by dealWithMultipleData
 * (a general tab plus one tab per cabinet) or dealWithSingleData (one tab) into a list of groups,
 * with mTitleList filled alongside. The first result builds the fragments, pager adapter and
 * MagicIndicator tab bar; hasLoad then makes later results update the existing fragments by
 * position. FragmentContainerHelper keeps the indicator in step with the pager, and the timer is
 * cancelled in onDestroy.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.base.LocalVmActivity
import java.util.Timer
import java.util.TimerTask
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StoreSystemMoreInfoActivity : LocalVmActivity<StoreSystemVm>() {

    companion object {
        /**
         * Read in onNewIntent to pick the page whose fragment class the caller passed.
         */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Saves the current page index across instance state save and restore.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }

    val miTag by lazy { findViewById<MagicIndicator>(R.id.mi_tag) }

    val viewPager by lazy { findViewById<NoScrollViewPager>(R.id.rlContainer) }

    /**
     * Comes from the STORE_SYSTEM_SINGLE extra; it picks the request and response shape and hides
     * the tab bar when set.
     */
    var isSingle = false

    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    /**
     * Stays false until setIndicator has built the tabs; the observer then switches from building
     * pages to updating them.
     */
    var hasLoad = false

    /** ViewPager 适配器 */
    private var pagerAdapter: FragmentPagerAdapter<StoreSystemMoreInfoFragment>? = null

    var mFragmentList: ArrayList<StoreSystemMoreInfoFragment> = arrayListOf()
    var mTitleList: ArrayList<String> = arrayListOf()

    //标签导航
    val fragContainer = FragmentContainerHelper()

    //剩余刷新次数
    var mCurrentTime = 0x7FFFFFFF

    override fun getLayoutId(): Int {
        return R.layout.activity_store_system_more_info
    }

    override fun initView() {
        isSingle = intent.getBooleanExtra("STORE_SYSTEM_SINGLE", false)
        // Applies any fragment class passed in the intent, but only once pagerAdapter exists,
        // which happens in setIndicator after the first result.
        onNewIntent(intent)
        initListener()
    }

    override fun initData() {
        // The first request passes true as the last argument, while timer refreshes pass false.
        mCurrentVM?.getSystemRunInfo(lifecycleOwner, context, isSingle, true)
        startTimer()
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this, object : DataObserver<StoreSystemAction> {
            override fun onChanged(value: StoreSystemAction) {
                when (value.action) {
                    "ACTION_GET_SYSTEM_RUN_INFO" -> {
                        // Any other payload type gives null, so the apply block is skipped and
                        // nothing changes.
                        var resultBean = if (value.msg is StoreSystemRunInfoBean) {
                            value.msg as StoreSystemRunInfoBean
                        } else {
                            null
                        }
                        resultBean?.apply {
                            // Rebuilds mTitleList as a side effect, before the groups are used.
                            var resultList = dealWithMultipleData(this)
                            if (!hasLoad) {
                                setIndicator(resultList)
                            } else {
                                // Tabs and fragments are built only on the first result. Later
                                // refreshes update them in place by position; a fragment with no
                                // matching group in a refresh keeps its previous data.
                                mFragmentList.forEachIndexed { index, item ->
                                    resultList.getOrNull(index)?.let { item.updateData(it) }
                                }
                            }
                        }
                    }
                    "ACTION_GET_SYSTEM_RUN_INFO_SINGLE" -> {
                        var resultBeans = if (value.msg is ArrayList<*>) {
                            // Only the list type is checked here; the element type is taken on
                            // trust by the unchecked cast.
                            value.msg as ArrayList<StoreSystemRunInfoSingleBean>?
                        } else {
                            null
                        }
                        resultBeans?.apply {
                            var resultList = dealWithSingleData(this)
                            if (!hasLoad) {
                                setIndicator(resultList)
                            } else {
                                // dealWithSingleData always returns exactly one group and
                                // setIndicator built one fragment from it, so index 0 lines up.
                                mFragmentList.forEachIndexed { index, item ->
                                    item.updateData(resultList[index])
                                }
                            }
                        }
                    }
                    "showToast" -> {
                        ToastUtils.showShort(value.msg.toString())
                    }
                    "startWaiting" -> {
                        showDialog()
                    }
                    "stopWaiting" -> {
                        hideDialog()
                    }
                    else -> {
                        // Unknown actions are ignored by leaving onChanged.
                        return
                    }
                }

            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // switchFragment ignores an index of -1.
        pagerAdapter?.let { it ->
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<*>?))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // viewPager is found lazily, so this also works before any data has loaded.
        viewPager?.let { it ->
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt gives 0 when the key is absent, which selects the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(fragmentIndex: Int) {
        // -1 means no matching page, so the current selection is kept.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        // Moves the tab indicator so it stays in step with the pager.
        fragContainer.handlePageSelected(fragmentIndex)
    }

    /**
     * 设置指示器
     */
    private fun setIndicator(dt: ArrayList<ArrayList<StoreSystemMoreInfoBean>>) {
        // Cleared first so that a rebuild does not keep the previous fragments; each group is
        // handed to its fragment as JSON.
        mFragmentList.clear()
        dt.forEach { list ->
            mFragmentList.add(StoreSystemMoreInfoFragment.newInstance(GsonUtils.toJson(list)))
        }
        // Fragments are added in group order, so tab i, page i and mFragmentList[i] all refer to
        // the same group.
        pagerAdapter = FragmentPagerAdapter<StoreSystemMoreInfoFragment>(this).apply {
            mFragmentList.forEach { fragment ->
                addFragment(fragment)
            }
        }
        viewPager?.adapter = pagerAdapter

        var commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // mTitleList holds one title per group, in the same order the dealWith methods add
                // the groups.
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTitleList[index]
                simplePagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                )
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // Clicking a tab restyles the titles, moves the indicator and switches the page,
                // in that order.
                simplePagerTitleView.setOnClickListener {
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // A 3dp line with 3dp rounded ends; MODE_EXACTLY makes the line use the fixed
                // dp_30 width rather than the title width.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = resources.getDimension(R.dimen.dp_30)
                indicator.colors =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }
        }
        miTag?.setNavigator(commonNavigator)
        fragContainer.attachMagicIndicator(miTag)
        // false selects tab 0 without an animation on first display.
        fragContainer.handlePageSelected(0, false)

        viewPager?.currentItem = 0
        selectIndex(commonNavigator, 0)
        // From here on, results update the fragments instead of rebuilding them.
        hasLoad = true
        if (isSingle) {
            // Single mode has only one tab, so the bar is hidden.
            miTag?.visibility = View.GONE
        }
    }

    private fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        // d is the last tab index; with 3 tabs and index 1, tab 1 gets sp_16 bold and tabs 0 and 2
        // get sp_14 regular.
        val d = commonNavigator.getAdapter().getCount() - 1
        for (i in 0..d) {
            var iTextSize = R.dimen.sp_14
            var iTypeface = Typeface.DEFAULT
            if (i == index) {
                iTextSize = R.dimen.sp_16
                iTypeface = Typeface.DEFAULT_BOLD
            }
            var pagerTitleView = commonNavigator.getPagerTitleView(i)
            // Only TextView-based titles such as ColorTransitionPagerTitleView can be restyled.
            if (pagerTitleView is TextView) {
                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the sp value from
                // being scaled twice.
                pagerTitleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    pagerTitleView.resources.getDimension(iTextSize)
                )
                pagerTitleView.setTypeface(iTypeface)
            }
            if (i == d) return
        }
    }

    /**
     * 处理多串数据
     */
    fun dealWithMultipleData(data: StoreSystemRunInfoBean): ArrayList<ArrayList<StoreSystemMoreInfoBean>> {
        // Group 0 is always general info, even when generalInfo is null and the group is empty,
        // and one group follows per cabinet; with 2 cabinets this gives 3 groups and titles
        // [system info, cabinet 1, cabinet 2].
        var resultList = arrayListOf<ArrayList<StoreSystemMoreInfoBean>>()
        mTitleList.clear()
        mTitleList.add(getString(R.string.系统信息))
        // 全局状态 generalInfo
        var generalInfoArray = arrayListOf<StoreSystemMoreInfoBean>()
        data.generalInfo?.forEach { generalInfo ->
            var arrayBean = StoreSystemMoreInfoBean().apply {
                title = generalInfo.title
            }
            val storeSystemDataArray = arrayListOf<StoreSystemMoreInfoBean.StoreSystemData>()
            //界面排序
            generalInfo.data?.apply {
                // Sorts the response's own list in place by index, so rows appear in display
                // order.
                if (size > 1) {
                    sortBy { it.index }
                }
            }
            generalInfo.data?.forEach { element ->
                val storeSystemData = StoreSystemMoreInfoBean.StoreSystemData()
                // Null names or values become empty strings, so every row still shows.
                storeSystemData.title = element.name ?: ""
                storeSystemData.content = element.value ?: ""
                storeSystemDataArray.add(storeSystemData)
            }
            arrayBean.storeSystemDataList = storeSystemDataArray
            generalInfoArray.add(arrayBean)
        }
        resultList.add(generalInfoArray)
        // 机柜n信息 deviceInfo
        data.deviceInfo?.forEach { deviceInfo ->
            //每个机柜配置一个FRAGMENT
            var cabinetInfoArray = arrayListOf<StoreSystemMoreInfoBean>()
            // A null cabinet name still adds an empty title, which keeps titles and groups the
            // same length.
            mTitleList.add(deviceInfo.cabinetName ?: "")
            deviceInfo.cabinetInfo?.forEach { cabinetInfo ->
                var arrayBean = StoreSystemMoreInfoBean().apply {
                    title = cabinetInfo.title
                }
                val storeSystemDataArray = arrayListOf<StoreSystemMoreInfoBean.StoreSystemData>()
                //界面排序
                cabinetInfo.data?.apply {
                    if (size > 1) {
                        sortBy { it.index }
                    }
                }
                cabinetInfo.data?.forEach { element ->
                    val storeSystemData = StoreSystemMoreInfoBean.StoreSystemData()
                    storeSystemData.title = element.name ?: ""
                    storeSystemData.content = element.value ?: ""
                    storeSystemDataArray.add(storeSystemData)
                }
                arrayBean.storeSystemDataList = storeSystemDataArray
                cabinetInfoArray.add(arrayBean)
            }
            resultList.add(cabinetInfoArray)
        }
        return resultList
    }

    /**
     * 处理单串数据
     */
    fun dealWithSingleData(data: ArrayList<StoreSystemRunInfoSingleBean>): ArrayList<ArrayList<StoreSystemMoreInfoBean>> {
        // Every entry goes into a single group under the one system info title.
        var resultList = arrayListOf<ArrayList<StoreSystemMoreInfoBean>>()
        mTitleList.clear()
        mTitleList.add(getString(R.string.系统信息))
        var infoArray = arrayListOf<StoreSystemMoreInfoBean>()
        data.forEach { deviceInfo ->
            var arrayBean = StoreSystemMoreInfoBean().apply {
                title = deviceInfo.title
            }
            val storeSystemDataArray = arrayListOf<StoreSystemMoreInfoBean.StoreSystemData>()
            //界面排序
            deviceInfo.data?.apply {
                if (size > 1) {
                    sortBy { it.index }
                }
            }
            deviceInfo.data?.forEach { eChildBean ->
                val storeSystemData = StoreSystemMoreInfoBean.StoreSystemData()
                storeSystemData.title = eChildBean.name ?: ""
                storeSystemData.content = eChildBean.value ?: ""
                storeSystemDataArray.add(storeSystemData)
            }
            arrayBean.storeSystemDataList = storeSystemDataArray
            infoArray.add(arrayBean)
        }
        resultList.add(infoArray)

        return resultList
    }

    //每5秒去请求一次
    private fun startTimer() {
        // A running task means a timer already exists, so a second one is not started.
        if (mTimerTask != null) {
            return
        }
        // Resets the countdown so a restarted timer gets the full count again.
        mCurrentTime = 0x7FFFFFFF
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            // Runs on the Timer's background thread, so the request is posted to the UI thread.
            override fun run() {
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    ThreadUtils.runOnUiThread {
                        mCurrentVM?.getSystemRunInfo(lifecycleOwner, context, isSingle, false)
                    }
                } else {
                    // When the countdown reaches zero, the timer is cancelled and cleared, and
                    // startTimer can create a new one.
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {
                    }
                }
            }
        }
        // The first refresh comes 5 seconds after start, and the rest follow every 5 seconds.
        mTimer?.schedule(mTimerTask, 5000, 5000)
    }

    /**
     * Clearing both fields also lets startTimer's guard create a new timer later.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the background thread so it makes no more requests after the activity is gone.
        stopTimer()
    }


    private fun initListener() {

    }
}
