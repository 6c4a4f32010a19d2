/*
 * Shows one device's remote settings as tabs, with one DeviceRemoteFragment per CommonListEntity
 * that the view model delivers. initView reads the device id and serial from the intent, and
 * initData asks the view model for settings by the user's role. The view model's string actions,
 * handled in initObserver, build the tabs and the search list or update pages in place. Editing is
 * gated by checkUserOperationPermission: a password check, then a controlling check, then a device
 * lock, and only then continueSet on the page that asked. A five-minute timer withdraws the
 * permission, and onDestroy unlocks the device.
 */
package com.zallavia.main.ui.device.control

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.demo.ui.dialog.RemoteControlFilterDialog
import com.hjq.demo.ui.dialog.RemoteSearchBean
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.bean.CommonListEntity
import java.util.ArrayList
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

/**
 * description：设备远程设置
 */
class DeviceRemoteActivity : AppVmActivity<DeviceRemoteVm>() {
    /**
     * INTENT_KEY_IN_FRAGMENT_INDEX holds the pager position in saved state.
     * INTENT_KEY_IN_FRAGMENT_CLASS names the fragment class that onNewIntent looks up.
     */
    companion object {
        // 当前页的索引 Key
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        // Fragment class 的 Key
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
    }

    /**
     * Read from the intent, with 0 when it is absent. It is passed to every view model call, and
     * lock, unlock and the controlling check get its string form.
     */
    var deviceId: Long = 0
    /**
     * Set by checkUserOperationPermission, so that after the lock succeeds continueSet resumes on
     * the page and position that asked.
     */
    var fragPos: Int = 0
    var mCurrentFragment: DeviceRemoteFragment? = null
    var mSearchDialog: RemoteControlFilterDialog.Builder? = null
    override fun getLayoutId(): Int = R.layout.activity_device_remote


    private var pagerAdapter: FragmentPagerAdapter<DeviceRemoteFragment>? = null
    /**
     * Becomes true only after the password and controlling checks both pass. The timer's onFinish
     * and the ACTION_CHECK_CONTROLLING_FAIL action set it back to false.
     */
    var userOperationPermission: Boolean = false

    val miTag by lazy<MagicIndicator?> { findViewById(R.id.mi_tag) }
    val viewError by lazy<RelativeLayout?> { findViewById(R.id.view_error) }
    val ivSearch by lazy<AppCompatImageView?> { findViewById(R.id.iv_filter) }

    /**
     * Compared against the serial list returned by the controlling check to decide whether the
     * device is already locked.
     */
    var mDeviceSn: String = ""


    /**
     * onNewIntent runs here before any tabs exist, so pagerAdapter is still null and no page
     * switch happens.
     */
    override fun initView() {
        initSearchDialog()
        deviceId = intent.getLongExtra("deviceId", 0)
        mDeviceSn = intent.getStringExtra("deviceSn").toString()
        onNewIntent(intent)
        initListener()
    }

    /**
     * Screen height minus the pager's height, with 0 used before the pager is found. Example: a
     * 2000 px screen and a 1600 px pager give 400.
     */
    fun getTopOffset(): Int {
        return ScreenUtils.getScreenHeight() - (viewPager?.height ?: 0)
    }

    private fun initListener() {
        // Debounced, so rapid taps open the search dialog only once.
        ClickUtils.applySingleDebouncing(ivSearch) {
            mSearchDialog?.show()
        }
    }

    override fun initData() {
        showDialog()
        // Customers and other roles load settings through different view model calls. The wait
        // dialog shown above is hidden by a later stopWaiting action.
        if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) {
            mCurrentVM.getSettingInfo(this, this, deviceId)
        } else {
            mCurrentVM.getSettingInfoForEmployee(this, this, deviceId)
        }

        initObserver()
    }

    /**
     * Same role split as initData, with the trailing true flag and without showing the wait
     * dialog.
     */
    fun refreshData() {
        if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) {
            mCurrentVM.getSettingInfo(this, this, deviceId, true)
        } else {
            mCurrentVM.getSettingInfoForEmployee(this, this, deviceId, true)
        }
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, { data ->
            if (data == null) {
                return@observe
            }
            when (data.action) {
                "showToast" -> {
                    // Only a String message is shown. Any other payload passes null to the toast.
                    ToastUtils.showShort(if (data.msg is String) data.msg else null)
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                "startWaiting" -> {
                    showDialog()
                }

                "ACTION_CHECK_PASSWORD_SUCCESS" -> {
                    // A correct password leads on to the check of whether the device is already
                    // being controlled.
                    mCurrentVM.checkDeviceControlling(this, this, deviceId.toString())
                }

                "ACTION_CHECK_CONTROLLING_SUCCESS" -> {
                    // A payload that is not a list counts as "not controlling", and so does a list
                    // without mDeviceSn. Both go on to lock the device.
                    val list = data.msg as? ArrayList<String>
                    var isControlling: String? = null
                    list?.let {
                        isControlling = it.find { it == mDeviceSn }
                    }
                    if (isControlling != null) {
                        ToastUtils.showShort(context.getString(R.string.设备设置_设备已锁定))
                    } else {
                        // Lock the device, grant permission and replay the pending action on the
                        // page recorded by checkUserOperationPermission.
                        mCurrentVM.lockDevice(this, this, deviceId.toString())
                        userOperationPermission = true
                        mCurrentFragment?.continueSet(fragPos)
                    }
                }

                "ACTION_CHECK_CONTROLLING_FAIL" -> {
                    userOperationPermission = false
                    mCurrentFragment?.stopRefresh()
                }

                "ACTION_GET_REMOTE_DATA_REFRESH_SUCCESS" -> {
                    viewError?.visibility = View.GONE

                    val bean = (data.msg as ArrayList<CommonListEntity>)
                    mCurrentVM.i18nPrevention(bean)
                    // mCurrentDataList is not replaced here, so the size comes from the last full
                    // load. Example: 3 pages and 3 refreshed entities means each fragment gets
                    // setData by index. 4 entities rebuild every tab instead.
                    if (bean.size == mCurrentDataList.size) {
                        bean.forEachIndexed { index, any ->
                            mFragmentList[index].setData(any)
                        }
                    } else {
                        setIndicator(bean)
                    }

                    mFragmentList.forEach { fragment ->
                        fragment.stopRefresh()
                    }
                }

                "ACTION_GET_REMOTE_DATA_SUCCESS" -> {
                    val bean = (data.msg as ArrayList<CommonListEntity>)
                    // An empty result leaves the error view and the search icon as they were.
                    if (bean.size > 0) {
                        viewError?.visibility = View.GONE
                        mCurrentVM.i18nPrevention(bean)
                        mCurrentDataList = bean
                        setIndicator(bean)
                        mFragmentList.forEach { fragment ->
                            fragment.stopRefresh()
                        }
                        setSearchData(bean)
                        ivSearch?.visibility = View.VISIBLE
                    }
                }

                "ACTION_GET_REMOTE_DATA_FAIL" -> {
                    mFragmentList.forEach { fragment ->
                        fragment.stopRefresh()
                    }
                }
            }
        })
    }

    fun stopRefresh() {
        mCurrentFragment?.let {
            it.stopRefresh()
        }
    }

    /**
     * Records the caller even when it returns false, so that a later password success continues on
     * that page. Example: page 2 asking with no permission opens the password dialog and returns
     * false.
     */
    fun checkUserOperationPermission(fragment: DeviceRemoteFragment, fragPos: Int): Boolean {
        this.fragPos = fragPos
        this.mCurrentFragment = fragment
        return if (userOperationPermission) {
            true
        } else {
            showInputPasswordDialog()
            false
        }
    }

    /**
     * 显示输入密码弹窗
     */
    private fun showInputPasswordDialog() {
        // The cancel handler does nothing, so permission stays false and the caller is not told.
        PasswordInputDialog.Builder(this)
            .setTitle(getString(R.string.设备设置_登录密码))
            .setHint(getString(R.string.网络配置_请输入密码))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    mCurrentVM.checkUserPassword(this@DeviceRemoteActivity, this@DeviceRemoteActivity, content)
                    // The timer starts as soon as the password is confirmed, not when it is
                    // accepted. The five-minute window is therefore counted from confirmation.
                    startCountDown()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    /**
     * 输入密码后开始倒计时
     */
    private val timer: CountDownTimer = object : CountDownTimer(5 * 60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        // Fires 5 * 60 * 1000 = 300000 ms after start. The 1000 ms ticks do nothing.
        override fun onFinish() {
            userOperationPermission = false
        }
    }

    /**
     * Returns the same timer instance the activity starts and cancels.
     */
    fun getTimer(): CountDownTimer {
        return timer
    }

    private fun startCountDown() {
        timer.start()
    }

    private fun stopCountDown() {
        timer.cancel()
    }

    override fun onDestroy() {
        // The device is unlocked before the timer is cancelled and the base class is destroyed.
        mCurrentVM.unlockDevice(this, this, deviceId.toString())
        stopCountDown()
        super.onDestroy()
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Maps the fragment class from the intent to a pager index through the current adapter. An
        // index of -1 is dropped by switchFragment.
        pagerAdapter?.let { switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<DeviceRemoteFragment>?)) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 当前页的索引保存下来
        viewPager?.let {
            // Saved only when the pager exists. onRestoreInstanceState reads it back, with 0 when
            // it is missing.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    private fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex == -1) {
            //如果出现-1的话，说明恢复出错了
            return
        }
        // The pager and the indicator helper are moved together, so the tab highlight matches the
        // visible page.
        viewPager?.let {
            it.setCurrentItem(fragmentIndex)
        }
        fragContainer.handlePageSelected(fragmentIndex)
    }

    val viewPager by lazy<NoScrollViewPager?> { findViewById(R.id.rlContainer) }
    /**
     * mFragmentList and mTitleList are rebuilt together in setIndicator and stay parallel by
     * index.
     */
    var mFragmentList: ArrayList<DeviceRemoteFragment> = arrayListOf()
    var mTitleList: ArrayList<String> = arrayListOf()
    val fragContainer: FragmentContainerHelper = FragmentContainerHelper()
    /**
     * Holds the entities from the last full load. The refresh branch compares against its size.
     */
    var mCurrentDataList: ArrayList<CommonListEntity> = arrayListOf()

    private fun initSearchDialog() {
        // The dialog is three quarters of the screen height, for example 1500 px on a 2000 px
        // screen.
        mSearchDialog = RemoteControlFilterDialog.Builder(context)
            .setHeight(ScreenUtils.getScreenHeight() * 3 / 4)
            .setListener(object : RemoteControlFilterDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, property: String) {
                    // Every page is searched. When several pages match, each switch runs in index
                    // order, so the last matching page stays selected.
                    mFragmentList.forEachIndexed { index, fragment ->
                        val pos = fragment.searchData(property)
                        if (pos != -1) {
                            lifecycleScope.launch {
                                // 切换到包含搜索结果的页
                                fragContainer.handlePageSelected(index)
                                viewPager?.currentItem = index
                                mCurrentFragment = fragment
                                mSearchDialog?.dismiss()
                            }
                        } else {
                            mSearchDialog?.dismiss()
                        }
                    }
                }
            })
    }

    var mRemoteSearchList: ArrayList<RemoteSearchBean> = arrayListOf()
    /**
     * Flattens all entities into one search list: first each entity's setData items, named by
     * itemName, then its mutiYKData, named by remark. Null names and properties become "".
     * Example: 2 setData entries and 1 mutiYKData entry give 3 search entries.
     */
    fun setSearchData(list: ArrayList<CommonListEntity>) {
        mRemoteSearchList.clear()
        for (item in list) {
            for (itemData in item.setData!!) {
                mRemoteSearchList.add(
                    RemoteSearchBean().apply {
                        itemName = itemData.itemName ?: ""
                        property = itemData.property ?: ""
                    }
                )
            }
            for (mutiData in item.mutiYKData!!) {
                mRemoteSearchList.add(
                    RemoteSearchBean().apply {
                        itemName = mutiData.remark ?: ""
                        property = mutiData.property ?: ""
                    }
                )
            }
        }
        mSearchDialog?.setList(mRemoteSearchList)
    }

    /**
     * Discards all earlier fragments and titles. Each fragment is created from deviceId, null and
     * the entity serialized to JSON with Gson.
     */
    private fun setIndicator(dt: ArrayList<CommonListEntity>) {
        mTitleList.clear()
        mFragmentList.clear()
        dt.forEach {
            mTitleList.add(it.title)

            mFragmentList.add(
                DeviceRemoteFragment.newInstance(
                    deviceId,
                    null,
                    GsonUtils.toJson(it)
                )
            )
        }

        // A new adapter is created for every rebuild, and onNewIntent later resolves fragment
        // classes through this one.
        val pagerAdapter = FragmentPagerAdapter<DeviceRemoteFragment>(this).apply {
            for (fragment in mFragmentList) addFragment(fragment)
        }
        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter


        val commonNavigator = CommonNavigator(mContext)
        // getCount and getTitleView read mTitleList at call time, so the tabs follow the lists
        // filled above.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = ColorTransitionPagerTitleView(context)
                commonPagerTitleView.text = this@DeviceRemoteActivity.mTitleList[index]
                commonPagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                )
                commonPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                commonPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                commonPagerTitleView.setOnClickListener { view ->
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                    mCurrentFragment = mFragmentList[index]
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth =
                    this@DeviceRemoteActivity.resources.getDimension(R.dimen.dp_30)
                indicator.colors =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            // All tabs get equal weight, so they share the indicator's width evenly.
            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }
        }
        miTag?.navigator = commonNavigator
        fragContainer.attachMagicIndicator(miTag)

        // Back to the first page without animation. With an empty list mCurrentFragment keeps its
        // earlier value.
        fragContainer.handlePageSelected(0, false)
        viewPager?.currentItem = 0
        selectIndex(commonNavigator, 0)

        if (mFragmentList.size > 0) {
            mCurrentFragment = mFragmentList[0]
        }
    }

    /**
     * The selected title gets 16 sp bold text and the others 14 sp regular. Title views that are
     * not TextViews are left unchanged.
     */
    internal fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        for (i in 0..commonNavigator.adapter.count - 1) {
            val title = commonNavigator.getPagerTitleView(i)
            if (title is TextView) {
                if (i == index) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.resources.getDimension(R.dimen.sp_16))
                    title.typeface = Typeface.DEFAULT_BOLD
                } else {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.resources.getDimension(R.dimen.sp_14))
                    title.typeface = Typeface.DEFAULT
                }
            }
        }
    }

}
