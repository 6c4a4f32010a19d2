/*
 * Hosts a sub-device screen whose bottom tabs are built from the module list the view model
 * returns. initView reads devType, devIndex and protocolId from the intent and closes if any of
 * them is missing. initData asks the view model for module info and starts observing its action
 * stream. When the list arrives, the observer adds up to two fragments with their icons, builds
 * the bottom indicator, and then loads the pager. The shared FragmentContainerHelper keeps the
 * pager page and the tab icons in step, and a heartbeat upgrade event that matches this device
 * raises a blocking dialog that leaves the screen.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.toast.ToastUtils
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class StoreSystemSubDeviceMainActivity : LocalVmActivity<StoreSystemVm>() {

    val viewPager by lazy { findViewById<NoScrollViewPager>(R.id.rl_container) }
    val miBottom by lazy { findViewById<MagicIndicator>(R.id.mi_bottom) }
    /**
     * Ties page selection to the bottom MagicIndicator; it is only attached in initIndicator, so
     * selections made before the module list arrives have no indicator to drive.
     */
    val fragContainer = FragmentContainerHelper()
    /**
     * Stays null until loadInterface runs, so onNewIntent does nothing before the module list has
     * been loaded.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    /**
     * Filled by the module-info observer in the same order as the icon lists: the monitor fragment
     * first when module 1 exists, then the settings fragment when module 2 exists.
     */
    val mFragments = ArrayList<Fragment>()

    /**
     * -1 means the extra was not supplied; initView treats a -1 in any of these three fields as a
     * parameter error.
     */
    var mDevType: Int = -1
    var mDevIndex = -1
    var mProtocolId = -1

    override fun getLayoutId(): Int = R.layout.activity_store_system

    override fun initView() {
        mDevType = intent.getIntExtra("devType", -1)
        mDevIndex = intent.getIntExtra("devIndex", -1)
        mProtocolId = intent.getIntExtra("protocolId", -1)
        // If, for example, the intent has no devIndex extra, it is read as -1, so the toast shows
        // and the activity closes.
        if (mDevType == -1 || mDevIndex == -1 || mProtocolId == -1) {
            ToastUtils.show(getString(R.string.参数异常))
            finish()
        }
    }

    private fun loadInterface() {
        val adapter: FragmentPagerAdapter<Fragment> = FragmentPagerAdapter(this)
        for (fragment in mFragments) {
            adapter.addFragment(fragment)
        }
        //设置适配器
        viewPager?.adapter = adapter
        //关联FragmentPagerAdapter
        pagerAdapter = adapter
        // Passes the launching intent through onNewIntent, so a fragmentClass extra can choose the
        // opening tab once the adapter exists.
        onNewIntent(intent)
    }

    override fun initData() {
        // The answer does not come back here; it arrives later as an action that initObserver
        // handles.
        mCurrentVM?.getDeviceModuleInfo(lifecycleOwner, context, mDevType, mDevIndex, mProtocolId)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this) { action ->
                when (action.action) {
                    "ACTION_GET_DEVICE_MODULE_INFO" -> {
                        // The safe cast turns a msg of any other type into null, and a null list
                        // takes the finish branch below.
                        val menuList: ArrayList<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>? = action.msg as? ArrayList<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>
                        val drawableNormal = arrayListOf<Int>()
                        val drawableSelect = arrayListOf<Int>()
                        // A non-empty list that has neither module 1 nor module 2 adds no
                        // fragments and leaves the indicator with zero tabs.
                        if (menuList != null && menuList.size > 0) {
                            val monitor = menuList.find { m -> m.module_id == 1 }
                            val setting = menuList.find { m -> m.module_id == 2 }
                            if (monitor != null) {
                                // The monitor fragment receives the whole menu list as JSON, not
                                // just its own entry.
                                mFragments.add(StoreSystemSubDeviceMainFragment.newInstance(GsonUtils.toJson(menuList), mDevType, mDevIndex, mProtocolId))
                                // The _s icon goes into the normal list and the _n icon into the
                                // select list, each at the same position as the fragment just
                                // added.
                                drawableNormal.add(R.drawable.icon_tyq_control_s)
                                drawableSelect.add(R.drawable.icon_tyq_control_n)
                            }
                            if (setting != null) {
                                mFragments.add(StoreSystemSubDeviceSettingMainFragment.newInstance(mDevType, mDevIndex, mProtocolId))
                                drawableNormal.add(R.drawable.icon_tyq_set_s)
                                drawableSelect.add(R.drawable.icon_tyq_set_n)
                            }
                            //初始化底部指示器
                            initIndicator(drawableNormal, drawableSelect)
                            //加载界面
                            loadInterface()
                        } else {
                            finish()
                        }
                    }
                    "ACTION_GET_DEVICE_MODULE_INFO_" -> {
                        finish()
                    }
                }
            }
    }

    /**
     * 打开这个activity时还会回调
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Skipped until loadInterface has stored the adapter; switchFragment ignores an index of
        // -1.
        pagerAdapter?.let {
            switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<out Fragment>?))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the visible page so that onRestoreInstanceState can select it again.
        viewPager?.let {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Bundle.getInt returns 0 when the key is absent, so the first page is selected in that
        // case.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    fun switchFragment(fragmentIndex: Int) {
        // -1 is the "not found" index, so it leaves the current page unchanged.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        fragContainer.handlePageSelected(fragmentIndex)
    }

    private fun initIndicator(normalList: ArrayList<Int>, selectList: ArrayList<Int>) {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the full width; with getTitleWeight returning 1.0,
        // two tabs each take half.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return normalList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                commonPagerTitleView.setContentView(R.layout.layout_bottom_head_item)
                val titleView = commonPagerTitleView.findViewById<ImageView>(R.id.iv_title)
                // Each tab starts with its normal icon; the listener below swaps in the select
                // icon while that tab is selected.
                titleView.setImageResource(normalList[index])
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        titleView.setImageResource(selectList[index])
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        titleView.setImageResource(normalList[index])
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    }
                }
                commonPagerTitleView.setOnClickListener {
                    // Updates the helper, and through it the indicator, and then moves the pager
                    // to the same index.
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                // A line height of 0 leaves the indicator line without visible height, so the icon
                // swap shows the selection.
                indicator.lineHeight = 0f
                // The 2 / 2 cancels out, so this is just -yOffset; for example, 1dp at a density
                // of 3 gives 3px and a radius of -3.
                indicator.roundRadius = -1 * yOffset * 2 / 2
                // Reads the color through the activity's mContext rather than the adapter's
                // context parameter.
                indicator.setColors(ContextCompat.getColor(mContext, R.color.bg_blue))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }
        }
        miBottom?.setNavigator(commonNavigator)
        // Attaching here is what lets handlePageSelected calls from clicks and switchFragment move
        // the indicator.
        fragContainer.attachMagicIndicator(miBottom)
    }
    override fun dealLocalInfo(event: LocalEventBean){
        super.dealLocalInfo(event)
        val keyEvent = event.keyEvent
        if (keyEvent != null){
            for(btn in keyEvent){
                // Only entries of this type are examined; their data must be a list.
                if(btn.type == "kc541_heartbeat_subdevice_upgrade"){
                    val upgrade_dev_list = btn.data as? List<*>
                    if (upgrade_dev_list != null) {
                        for ((index, data) in upgrade_dev_list.withIndex()) {
                            // List items that are not this child-data type are skipped.
                            val subDeviceData = data as? StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData.StoreSystemSubDeviceListChildrenData
                            if (subDeviceData != null) {
                                // Both the type and the index must match this screen's device
                                // before the upgrade dialog is shown.
                                if (mDevType == subDeviceData.dev_type && mDevIndex == subDeviceData.dev_index) {
                                    showDeviceUpgradDialog()
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private fun showDeviceUpgradDialog() {
        // The dialog cannot be cancelled, so confirm is the only way out: it calls
        // exitLogin(true), then finishes every activity above StoreSystemActivity while keeping
        // StoreSystemActivity itself open.
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(R.string.设备升级中无法查看该设备信息)
            .setCancelable(false)
            .setConfirm(R.string.我知道了)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    exitLogin(true)
                    ActivityUtils.finishToActivity(StoreSystemActivity::class.java, false)
                }
            }).show()
    }

    companion object {
        /**
         * Key for the fragment class read in onNewIntent; the index key below is written and read
         * only through the saved-state bundle.
         */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }
}
