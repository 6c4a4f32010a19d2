/*
 * Shows one editable page per searched device, reached through a row of name tabs, and submits the
 * settings from all pages in one batch. initView parses the device list passed in the intent, and
 * setIndicator renames the devices, builds an AddDeviceFragment for each one and wires the tab row
 * to the pager. The title bar's right button gathers each fragment's save bean and, after
 * confirmation, asks mCurrentVM to add them. The add result arrives on that view model's action
 * stream. On any failure, positions not named by a failed response are sent to mEngineerVM for
 * deletion, and the first failure's tab is selected with its reason shown.
 */
package com.zallavia.local.ui.collectorconfig

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean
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
 * Needs the intent extras "deviceList", a JSON array of search results, and "configType", where 1,
 * 2 or 3 selects how each page is seeded.
 */
class BatchAddDeviceActivity: AppVmActivity<EngineeringConfigVm>() {
    /**
     * Second view model, used here only to delete devices after a failed batch add; its action
     * stream is observed separately from mCurrentVM's.
     */
    lateinit var mEngineerVM: EngineeringConfigVm
    /**
     * Defaults to 0 when the extra is absent; any value other than 1, 2 or 3 makes setIndicator
     * build no fragments.
     */
    var mConfigType = 0
    val miTag by lazy { findViewById<MagicIndicator?>(R.id.mi_tag) }
    val viewPager by lazy { findViewById<NoScrollViewPager?>(R.id.rlContainer) }
    val tbTitle by lazy { findViewById<TitleBar?>(R.id.tb_batch_add_device) }
    override fun getLayoutId(): Int {
        return R.layout.activity_batch_add_device
    }
    /**
     * One fragment per device in mDeviceList order, so a position here, a tab index and a pager
     * item all refer to the same device.
     */
    var mFragmentList = arrayListOf<AddDeviceFragment>()
    /**
     * Keeps the tab row in step with page changes made in code; every page change here calls
     * handlePageSelected and also sets viewPager.currentItem.
     */
    val fragContainer = FragmentContainerHelper()

    override fun initView() {
        mEngineerVM = getVM(EngineeringConfigVm::class.java)
        // Both extras are read before setIndicator runs, since the JSON and configType together
        // decide which fragments are built.
        val devListData = intent.getStringExtra("deviceList")
        mConfigType = intent.getIntExtra("configType", 0)

        //匿名TypeToken子类，将类型信息传递给fromJson方法
        mDeviceList = GsonUtils.fromJson(devListData, object : TypeToken<ArrayList<DeviceSearchResultListBean.DeviceSearchResultBean?>?>() {}.type)

        // Must run after mConfigType is set, because setIndicator picks the fragment arguments
        // from it.
        setIndicator(mDeviceList)
        initListener()
    }

    /**
     * Back does not call super, so leaving only happens through the dialog's confirm button;
     * auto-dismiss is off, so each button dismisses the dialog itself.
     */
    override fun onBackPressed() {
        MessageDialog.Builder(mContext)
            .setAutoDismiss(false)
            .setTitle("${getString(R.string.公共_温馨提示)}")
            .setMessage("${getString(R.string.退出添加设备)}?")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    finish()
                    dialog?.dismiss()
                }
                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).show()
    }

    private fun initListener() {
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(view: View?) {
                // Same exit confirmation as onBackPressed, for the title bar's left button.
                MessageDialog.Builder(mContext)
                    .setAutoDismiss(false)
                    .setTitle("${getString(R.string.公共_温馨提示)}")
                    .setMessage("${getString(R.string.退出添加设备)}?")
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            finish()
                            dialog?.dismiss()
                        }
                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    }).show()
            }

            override fun onTitleClick(view: View?) {}
            override fun onRightClick(view: View?) {
                val list: ArrayList<AddDeviceConfigBean> = ArrayList<AddDeviceConfigBean>()
                for (fragment in mFragmentList) {
                    // If any fragment returns null from getSaveBean, the whole click returns
                    // before the dialog, so nothing is submitted unless every page yields a bean.
                    val saveBean = fragment.getSaveBean() ?: return
                    list.add(saveBean)
                }

                // Confirming only sends the request; its outcome is handled by the
                // ACTION_DEVICE_SEARCH_ADD branch in initObserver.
                MessageDialog.Builder(mContext)
                    .setTitle("${getString(R.string.公共_温馨提示)}")
                    .setConfirm(getString(R.string.弹窗_确定)) // 确定按钮文本
                    .setCancel(getString(R.string.弹窗_取消)) // 取消按钮文本
                    .setMessage("${getString(R.string.健康诊断_确认保存设置)}?") // 消息
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // The list holds one bean per page, in fragment order.
                            mCurrentVM.searchAddrAddDevice(lifecycleOwner, mContext, list)
                        }
                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                        }
                    })
                    .show()
            }
        })
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Handles the add result plus the waiting and toast events from mCurrentVM.
        mCurrentVM.action.observe(lifecycleOwner, DataObserver {
            when(it.action){
                "ACTION_DEVICE_SEARCH_ADD"->{
                    // msg is expected to be a list of DeviceBatchSaveResponseBean; a null msg, a
                    // non-list msg and an empty list are all treated as full success.
                    val beanList = (it.msg) as? ArrayList<*>
                    if (beanList.isNullOrEmpty()) {
                        ToastUtils.showShort(getString(R.string.公共_添加成功))
                        finish()
                        return@DataObserver
                    } else {
                        val NotSuccessDeviceList = arrayListOf<DeviceBatchSaveResponseBean>()
                        for (i in beanList) {
                            val responseBean  = i as DeviceBatchSaveResponseBean
                            // A code of 0 marks a device that was added; every other code is kept
                            // as a failure.
                            if (responseBean.code==0) continue
                            NotSuccessDeviceList.add(responseBean)
                        }
                        if (NotSuccessDeviceList.isEmpty()) {
                            ToastUtils.showShort(getString(R.string.公共_添加成功))
                            finish()
                            return@DataObserver
                        }
                        val successIdList = arrayListOf<Int>()
                        // Holds the ids of the failed responses, which are read as fragment
                        // positions; a null id counts as position 0.
                        for (devBean in NotSuccessDeviceList) successIdList.add(devBean.id?:0)
                        val deletePosList = arrayListOf<Int>()
                        // Collects every position that no failed response names. Example: three
                        // devices and one failure with id 1 give positions 0 and 2.
                        for (index in 0 until mDeviceList.size) if (!successIdList.contains(index)) deletePosList.add(index)

                        val list = arrayListOf<DeleteDeviceBean>()
                        // The fragment at each collected position supplies dev_index and dev_type
                        // for a DeleteDeviceBean; a null dev_index reaches parseInt as the text
                        // "null", and a null dev_type becomes 0.
                        for (id in deletePosList) {
                            val saveBean = DeleteDeviceBean()
                            val fragmentBean = mFragmentList[id].getSaveBean()
                            val dev_index = fragmentBean?.dev_index
                            val dev_type = fragmentBean?.dev_type
                            saveBean.dev_index = NumberUtil.parseInt(dev_index.toString())
                            saveBean.dev_type = dev_type ?: 0
                            list.add(saveBean)
                            Log.i("TAG-TAG", "删除的设备index:$dev_index , type:$dev_type")
                        }
                        // Deletion goes out as one request; its waiting dialog is closed by the
                        // mEngineerVM observer below.
                        mEngineerVM.deleteDevice(lifecycleOwner, mContext, list)

                        // Only the first failure decides the message and the tab shown, even when
                        // several devices failed.
                        val errorStatue = NotSuccessDeviceList[0]
                        // Codes 6 and 7 give the same message; any other unlisted code falls back
                        // to the generic save-failure text.
                        val errorStr = when (errorStatue.code) {
                            2->{ getString(R.string.名称已被占用)}
                            3->{ getString(R.string.设备数量已达上限)}
                            4->{ getString(R.string.权限不允许)}
                            5->{ getString(R.string.设备编号已被占用)}
                            6->{ getString(R.string.通讯协议不能为空)}
                            7->{ getString(R.string.通讯协议不能为空)}
                            else->{ getString(R.string.保存失败) }
                        }
                        ToastUtils.showShort(errorStr)
                        // The navigator cast or the mFragmentList lookup can throw; the exception
                        // is only printed, so the switchFragment call below still runs.
                        try {
                            val commonNavigator = miTag?.navigator as CommonNavigator
                            selectIndex(commonNavigator,errorStatue.id?:0)
                            mCurrentFragment=mFragmentList[errorStatue.id?:0]
                        }catch (exc:Exception) {
                            exc.printStackTrace()
                        }
                        switchFragment(errorStatue.id?:0)
                    }
                }
                "showToast"->{
                    ToastUtils.showShort(it.msg as? String)
                }
                "startWaiting"->{
                    showDialog()
                }
                "stopWaiting"->{
                    hideDialog()
                }
            }
        })
        //工程配置的vm里面事件
        (mEngineerVM.action).observe(lifecycleOwner, DataObserver {
            // ACTION_DELETE_DEVICE only closes the waiting dialog; the activity stays open on the
            // failed device's page.
            when(it.action){
                "ACTION_DELETE_DEVICE"->{
                    hideDialog()
                }
                "showToast"->{
                    ToastUtils.showShort(it.msg as? String)
                }
                "startWaiting"->{
                    showDialog()
                }
                "stopWaiting"->{
                    hideDialog()
                }
            }
        })

    }

    private var pagerAdapter: FragmentPagerAdapter<AddDeviceFragment>?=null

    /**
     * Stores the visible pager item so that onRestoreInstanceState can reopen that tab.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let { outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复 tab 索引位置
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(fragmentIndex: Int) {
        // An index of -1 is ignored, so a lookup that finds no page leaves the current page
        // unchanged.
        if (fragmentIndex == -1) return
        viewPager?.currentItem = fragmentIndex
        fragContainer.handlePageSelected(fragmentIndex)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Acts only after setIndicator has created the adapter; the adapter turns the fragment
        // class stored under INTENT_KEY_IN_FRAGMENT_CLASS into a page index.
        pagerAdapter?.let { switchFragment(it.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as? Class<*>)) }
    }

    companion object {
        /**
         * Bundle key for the saved pager position; the class key below is read in onNewIntent.
         */
        private val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
        private val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
    }

    var mCurrentFragment: AddDeviceFragment? = null
    /**
     * Replaced in initView by the parsed intent list; setIndicator rewrites each bean's devName in
     * place.
     */
    var mDeviceList = arrayListOf<DeviceSearchResultListBean.DeviceSearchResultBean>()
    /**
     * Rebuilds the fragments, the pager adapter and the tab navigator from dt, then selects the
     * first page.
     */
    private fun setIndicator(dt: ArrayList<DeviceSearchResultListBean.DeviceSearchResultBean>) {
        //初始化【搜索结果消息】滚动页面
        val dataList = arrayListOf<String>()
        mFragmentList.clear()
        dt.forEach {
            // A null devName becomes the text "null" here and is numbered like any other name.
            dataList.add(it.devName.toString())
        }

        // 同名设备按出现次序追加序号
        val map = mutableMapOf<String, Int>()
        val result = mutableListOf<String>()
        // Every name gets an occurrence number starting at 1, even a name that appears only once.
        // Example: Meter, Meter, Pump become Meter1, Meter2, Pump1.
        for (str in dataList) {
            val count = map.getOrElse(str) { 0 }
            map[str] = count + 1
            result.add(if (count == 0) "${str}1" else "$str${count + 1}")
        }

        dt.forEachIndexed { index, bean ->
            bean.devName = result[index]
            // Type 1 seeds the page with the IP. Type 2 uses the address, default "0", and the
            // port number, default 1. Type 3 uses the IP and devindex parsed from text, default
            // "-1". Types 1 and 2 also pass the one-based position as index.
            if(mConfigType == 1){
                mFragmentList.add(
                    AddDeviceFragment.newInstance(bean.devType, 0, -1,
                        bean.devName, mConfigType, bean.iP?:"", index =index+1)
                )
            }else if(mConfigType == 2){
                mFragmentList.add(
                    AddDeviceFragment.newInstance(bean.devType, 0, -1,
                        bean.devName, mConfigType, bean.address?.toString() ?:"0",
                        index =index+1, comPort = (bean.portNum?:1).toString())
                )
            }else if(mConfigType == 3){
                mFragmentList.add(
                    AddDeviceFragment.newInstance(bean.devType, 0, -1,
                        bean.devName, mConfigType, bean.iP?:"", NumberUtil.parseInt(bean.devindex?:"-1"))
                )
            }
        }

        // Fragments are added in list order, so adapter positions match mFragmentList.
        val adapter = FragmentPagerAdapter<AddDeviceFragment>(this)
        for (i in mFragmentList) {
            adapter.addFragment(i)
        }
        viewPager?.adapter = adapter
        adapter.setLazyMode(true)
        pagerAdapter = adapter

        val navigator = CommonNavigator(mContext)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count comes from the device list, not from mFragmentList.
                return dt.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                // Uses the renamed devName set above, so the tab titles carry the occurrence
                // numbers.
                titleView.text = dt[index].devName
                titleView.setTextColor(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                titleView.selectedColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                titleView.normalColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // A tap updates the title styling, the indicator, the pager and mCurrentFragment
                // together.
                titleView.setOnClickListener {
                    selectIndex(navigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                    mCurrentFragment = mFragmentList[index]
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth =  resources.getDimension(R.dimen.dp_30)
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                // With MODE_EXACTLY the underline is drawn at the fixed dp_30 lineWidth rather
                // than at the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1f
            }
        }
        miTag?.navigator = navigator
        fragContainer.attachMagicIndicator(miTag)

        //切换到第0个viewPager
        fragContainer.handlePageSelected(0, false)
        // Starts on the first device; mCurrentFragment is set only when at least one fragment was
        // built.
        viewPager?.currentItem = 0
        selectIndex(navigator, 0)
        if (mFragmentList.size > 0) mCurrentFragment=mFragmentList[0]
    }

    /**
     * Restyles every title: the one at index gets sp_16 bold text and all others get sp_14 regular
     * text. Titles that are not TextViews are skipped. An empty adapter gives count -1, so the
     * loop does nothing. An index outside the range leaves every title regular.
     */
    fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        val count: Int = commonNavigator.adapter.count - 1
        for (i in 0..count) {
            val view = commonNavigator.getPagerTitleView(i)
            if (view is TextView) {
                if (i == index) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.sp_16))
                    view.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.sp_14))
                    view.setTypeface(Typeface.DEFAULT)
                }
            }
        }
    }
}
