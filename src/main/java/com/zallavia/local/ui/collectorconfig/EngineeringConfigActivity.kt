/*
 * Loads the device types from the view model, then builds one EngineeringConfigFragment per type
 * inside a pager that cannot be swiped, with a MagicIndicator tab strip that mirrors it. initData
 * asks for all types and starts observing the view model's actions, and the
 * "ACTION_ALL_DEVICE_TYPE" action rebuilds the title, menu and fragment lists and the pager
 * adapter in setIndicator. Tab clicks, the add-device menu and the EventBus save event each move
 * the pager, the FragmentContainerHelper and the bold title styling together. Each of them also
 * records the choice in mCurrentFragment and mIndex.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.util.device.DeviceUtil

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = RouteMrg.LOCAL_ENGINEERING_CONFIG)
class EngineeringConfigActivity: LocalVmActivity<EngineeringConfigVm>() {

    companion object {
        /**
         * onSaveInstanceState stores the pager's current item under this key, and
         * onRestoreInstanceState reads it back.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX: String = "fragmentIndex"
        /**
         * onNewIntent reads this key through getSerializable and casts the result to Class<*>? to
         * look up which fragment page to show.
         */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS: String = "fragmentClass"
    }

    val miTag by lazy { findViewById<MagicIndicator>(R.id.mi_tag) }

    val ivAddDevice by lazy { findViewById<AppCompatImageView>(R.id.tv_add_device) }

    val viewPager by lazy { findViewById<NoScrollViewPager>(R.id.rlContainer) }

    /**
     * Cleared and refilled every time an "ACTION_ALL_DEVICE_TYPE" action arrives, so it only holds
     * the latest list.
     */
    var mDeviceTypeList = ArrayList<EngineerDeviceType>()

    /**
     * Set by tab clicks, by menu selection and to the first fragment in setIndicator. It is
     * refreshed after a menu pick and after each BaseKVBean event.
     */
    var mCurrentFragment: EngineeringConfigFragment? = null
    private var pagerAdapter: FragmentPagerAdapter<EngineeringConfigFragment>? = null

    var deviceId = 0L

    /**
     * -1 means no tab has been picked yet. Only tab clicks and menu selection set this, so the
     * save-success reselection in onMessageEvent is skipped until the user picks a tab.
     */
    var mIndex = -1

    /**
     * Stays parallel to mTitleList: entry i in both comes from the same device type, so tab i and
     * page i line up.
     */
    var mFragmentList = arrayListOf<EngineeringConfigFragment>()
    val fragContainer = FragmentContainerHelper()

    var mTitleList = arrayListOf<String>()
    /**
     * Built from the same types as mTitleList, but in multi-system mode it can be shorter because
     * some types are left out.
     */
    var mMenuTitleList = arrayListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_engineering_config
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // Debounced, so quick repeated taps open a single menu dialog.
        ClickUtils.applySingleDebouncing(
            ivAddDevice,{
                // Nothing is shown before the types have loaded, or when filtering removed every
                // menu entry.
                if(mMenuTitleList.isEmpty()){
                    return@applySingleDebouncing
                }
                MenuDialog.Builder(mContext)
                    .setList(mMenuTitleList)
                    .setListener(object : MenuDialog.OnListener<String> {
                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                        }

                        override fun onSelected(
                            dialog: BaseDialog?,
                            position: Int,
                            data: String
                        ) {
                            // Matches the picked description against each fragment's mTitle. If
                            // two types share a description, every match is applied in turn, so
                            // the last one wins.
                            mFragmentList.forEachIndexed { index, mvpFragment ->
                                if(mvpFragment.mTitle == data){
                                    fragContainer.handlePageSelected(index)
                                    viewPager?.setCurrentItem(index, false)
                                    mCurrentFragment = mvpFragment
                                    // The cast throws when miTag or its navigator is missing. The
                                    // catch swallows that so the pager switch and mIndex update
                                    // still happen.
                                    try {
                                        selectIndex(miTag?.navigator as CommonNavigator, index)
                                    } catch (e: java.lang.Exception) {
                                    }
                                    mIndex = index
                                }
                            }
                            // Runs even when no title matched, and then it refreshes whichever
                            // fragment was already current.
                            mCurrentFragment?.refresh(true)
                        }
                    })
                    .show()
            }
        )

    }

    override fun initData() {
        mCurrentVM.getAllType(this, this)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { action ->
            if (action == null) return@DataObserver
            when(action.action){
                "ACTION_ALL_DEVICE_TYPE" -> {
                    // The as? cast checks only for ArrayList, not its element type. Any other msg
                    // gives null, which empties mDeviceTypeList but leaves the existing tabs in
                    // place.
                    val dt = action.msg as? ArrayList<EngineerDeviceType>
                    mDeviceTypeList.clear()
                    mDeviceTypeList.addAll(dt?: arrayListOf())
                    dt?.let { setIndicator(it) }
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog()
                }
                "showToast" -> {
                    ToastUtils.showShort(action.msg as? String)
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 当前界面被系统回收时保持 Fragment 索引
        viewPager?.let {
            // Nothing is saved when the pager view is missing.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    /**
     * If no index was saved, getInt returns 0 and the first page is selected.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复 Fragment 索引位置
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * 切换 Fragment
     */
    private fun switchFragment(fragmentIndex: Int) {
        // -1 is treated as "no target" and ignored.
        if (fragmentIndex == -1) return
        // This scrolls smoothly and updates the indicator, but it leaves mCurrentFragment, mIndex
        // and the bold title styling unchanged.
        viewPager?.setCurrentItem(fragmentIndex)
        fragContainer.handlePageSelected(fragmentIndex)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only acts once setIndicator has created the adapter, that is, after the first type list
        // has arrived.
        pagerAdapter?.let {
            // 显示指定的 Fragment
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<*>?))
        }
    }

    private fun setIndicator(
        dt: ArrayList<EngineerDeviceType>
    ) {

        mTitleList.clear()
        mMenuTitleList.clear()
        mFragmentList.clear()

        // In multi-system mode, dev_type 1, 2, 5, 6 and 9 are kept out of the menu but still get a
        // tab and a fragment. For example, types 1, 3 and 5 give three tabs but a menu with only
        // type 3.
        dt.forEach {
            if(DeviceUtil.isMultSystem()) {
                if(
                    it.dev_type != 1 &&
                    it.dev_type != 2 &&
                    it.dev_type != 5 &&
                    it.dev_type != 6 &&
                    it.dev_type != 9
                ) mMenuTitleList.add(it.description)
            }else{
                mMenuTitleList.add(it.description)
            }
            mTitleList.add(it.description)
            mFragmentList.add(
                EngineeringConfigFragment.newInstance(
                    it.dev_type, it.description
                )
            )
        }

        // A new adapter is built on every call and replaces the previous one in both the pager and
        // the pagerAdapter field.
        val adapter = FragmentPagerAdapter<EngineeringConfigFragment>(this)
        mFragmentList.forEach {
            adapter.addFragment(it)
        }
        viewPager?.setAdapter(adapter)
        this@EngineeringConfigActivity.pagerAdapter = adapter

        // Despite its name this is the navigator. The tab click handlers pass it to selectIndex.
        val mMagicIndicatorAdapter = CommonNavigator(mContext)
        //需要调节自动填充
        mMagicIndicatorAdapter.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(
                    context
                )
                colorTransitionPagerTitleView.text = mTitleList[index]
                colorTransitionPagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // A tab click updates the styling, the helper, the pager (with a smooth scroll)
                // and the current fragment. Unlike a menu pick, it does not call refresh.
                colorTransitionPagerTitleView.setOnClickListener { view: View? ->
                    selectIndex(mMagicIndicatorAdapter, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.setCurrentItem(index)
                    mCurrentFragment =
                        mFragmentList[index]
                    mIndex = index
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // The line is 3dp tall with 3dp rounded ends.
                linePagerIndicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                linePagerIndicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                linePagerIndicator.lineWidth =
                    this@EngineeringConfigActivity.resources.getDimension(R.dimen.dp_30)
                linePagerIndicator.setColors(ContextCompat.getColor(
                    context,
                    R.color.kh_primary_color_blue_1478b0
                ))
                // MODE_EXACTLY draws the line at lineWidth, the 30dp dimension set above, instead
                // of the title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                return linePagerIndicator
            }

            //设置0 wrap_content  >0 固定值只能有一个大于0
            override fun getTitleWeight(context: Context?, index: Int): Float {
                // Every title gets weight 1, so the titles share the strip's width evenly.
                return 1f
            }
        })

        miTag?.setNavigator(mMagicIndicatorAdapter)
        fragContainer.attachMagicIndicator(miTag)
        // Selects page 0 without animation. With an empty type list this still runs, while the
        // loop in selectIndex does nothing.
        fragContainer.handlePageSelected(0, false)
        viewPager?.setCurrentItem(0)
        selectIndex(mMagicIndicatorAdapter, 0)
        // Guards against an empty type list, which would leave mCurrentFragment unchanged.
        if (mFragmentList.size > 0) {
            mCurrentFragment = mFragmentList[0]
        }

    }

    /**
     * Makes the title at index bold at 16sp and resets every other title to normal 14sp. An index
     * outside the range leaves all titles at the normal style.
     */
    fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        // tab栏选中变大特殊效果
        for (i in 0..commonNavigator.adapter.count - 1) {
            val pagerTitleView: IPagerTitleView? = commonNavigator.getPagerTitleView(i)
            // Titles that have not been created yet return null and are skipped.
            if (pagerTitleView != null && pagerTitleView is TextView) {
                if (i == index) {
                    pagerTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        pagerTitleView.resources.getDimension(R.dimen.sp_16)
                    )
                    pagerTitleView.typeface = Typeface.DEFAULT_BOLD
                } else {
                    pagerTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        pagerTitleView.resources.getDimension(R.dimen.sp_14)
                    )
                    pagerTitleView.typeface = Typeface.DEFAULT
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, and the work is then moved into a coroutine tied
     * to the activity's lifecycle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseKVBean) {
        lifecycleScope.launch {
            // Waits 200 ms before refreshing. The coroutine is cancelled if the activity is
            // destroyed first.
            delay(200)
            // Every event refreshes the current fragment, even one with a null value that returns
            // on the next line.
            mCurrentFragment?.refresh(false)
            event.value?:return@launch
            when(event.value){
                "savesuccess" -> {
                    ToastUtils.showShort(getString(R.string.公共_保存成功))
                    // Reselects the tab the user last picked so the pager, helper and styling
                    // agree after the save. This is skipped while mIndex is still -1.
                    if(mIndex != -1){
                        fragContainer.handlePageSelected(mIndex)
                        viewPager?.setCurrentItem(mIndex, false)
                        try {
                            selectIndex(miTag?.navigator as CommonNavigator, mIndex)
                        } catch (ignored: java.lang.Exception) {
                        }
                    }
                }
            }
        }

    }
}
