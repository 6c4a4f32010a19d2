/*
 * Shows a storage-system home screen and keeps it current by asking its view model for home-page
 * info, cabinet info, quick settings, the alarm count and system info. Each answer comes back as a
 * string-keyed action that the observer turns into view changes. initView builds the run-data list
 * and the four-page day/month/year/total pager with its title indicator, then attaches debounced
 * click handlers. initData sends the first round of requests and registers the observer. While the
 * fragment is resumed, a Timer repeats those requests. The power and info dialogs edit an entry of
 * mShortSetting in place and send only that entry back through saveShortSetting.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.RadioButtonWithNoteDialog
import com.hjq.toast.ToastUtils
import com.hjq.widget.layout.NestedViewPager
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.main.util.UnitUtils

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import org.greenrobot.eventbus.EventBus

/**
 * Binds to StoreSystemVm through AppVmFragment, which supplies mCurrentVM, mContext and the dialog
 * helpers used below.
 */
class StoreSystemFragment: AppVmFragment<StoreSystemVm>() {
    /**
     * Each lazy lookup runs once. If it is first read before the view exists, it caches null for
     * good, so these must first be touched from initView or later.
     */
    val ivAlarm by lazy {view?.findViewById<AppCompatImageView>(R.id.iv_statue_icon)}
    val viewPager by lazy { view?.findViewById<NestedViewPager>(R.id.vp_container)}

    val miBottom by lazy { view?.findViewById<MagicIndicator>(R.id.mi_store_system) }
    /**
     * Keeps the MagicIndicator's selection and animation in step with the pager. It is attached in
     * initIndicator and fed positions by the page listener and switchFragment.
     */
    val fragContainer = FragmentContainerHelper()
    val fragments = ArrayList<Fragment>()
    /**
     * Holds the adapter built in loadInterface.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    val tvName by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_name) }

    val ivInfo by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_info) }
    val ivPower by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_power) }

    val tvPowerUnit by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_power_unit) }

    val llInfoContent by lazy { view?.findViewById<LinearLayout>(R.id.ll_info_content) }
    val rvRunData by lazy { view?.findViewById<RecyclerView>(R.id.rv_run_data) }
    val tvMoreData by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_more_data) }
    val ivMoreSetting by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_more_setting) }

    val tvPowerPercentValue by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_power_percent_value) }
    val tvPowerValue by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_power_value) }

    val ivStoreMechine1 by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_store_mechine1) }
    val ivStoreMechine by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_store_mechine) }

    val clMultMechine by lazy { view?.findViewById<ConstraintLayout>(R.id.cl_mult_mechine) }
    val tvMultTimesNum by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_mult_times_num) }

    val guideline by lazy { view?.findViewById<Guideline>(R.id.guideline13) }
    val clMechineInfo by lazy { view?.findViewById<ConstraintLayout>(R.id.cl_mechine_info) }

    val storeSystemBatteryView by lazy { view?.findViewById<StoreSystemBatteryView>(R.id.storeSystemBatteryView) }

    /**
     * The latest cabinet info, replaced on every ACTION_GET_CABINET_INFO result.
     */
    var mCabinetInfo: StoreSystemCabinetInfoBean? = null
    /**
     * Null until the first quick-setting list arrives, and until then the power and info buttons
     * do nothing. The click handlers find entries by settings_obj: 1 drives the power dialog and 2
     * drives the info dialog.
     */
    var mShortSetting:ArrayList<StoreSystemShortSettingBean.StoreSystemShortSettingData>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system
    }

    /**
     * Puts the views in their empty state before any data arrives. The list gets its adapter now,
     * so later setNewInstance calls only swap the data.
     */
    override fun initView() {
        // The unit text stays empty until the first cabinet info fills it.
        tvPowerUnit?.setText("")
        llInfoContent?.visibility = View.GONE
        rvRunData?.adapter = mAdapter
        rvRunData?.layoutManager = LinearLayoutManager(context)
        // INVISIBLE keeps the link's space in the layout. The cabinet-info handler makes it
        // visible.
        tvMoreData?.visibility = View.INVISIBLE

        loadInterface()

        initListener()

    }

    /**
     * Asks for confirmation first. Only onConfirm posts the logout event and closes the screen.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage("${getString(R.string.确认退出)}?")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    exitLoginKC541()
                    finish()
                }

            })
            .show()

    }

    /**
     * Posts one ServiceEventBean to the default EventBus. It is tagged with ModelUtil.getModel()
     * and wraps a nested "login_exit" bean, and whichever subscriber listens for it handles the
     * logout.
     */
    private fun exitLoginKC541() {
        EventBus.getDefault().post(
            ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("login_exit")))
        )
    }

    private fun initListener() {
        ClickUtils.applySingleDebouncing(ivMoreSetting){
           startActivity(Intent(context, StoreSystemMoreSettingActivity::class.java))
        }

        ClickUtils.applySingleDebouncing(ivInfo){
            // Without a settings_obj 2 entry the click returns silently and no dialog opens.
            val data = mShortSetting?.firstOrNull { it.settings_obj == 2 } ?: return@applySingleDebouncing
            // Auto-dismiss is off, so rejected input leaves the dialog open with a toast. Only the
            // accepted path dismisses it, right after the save call.
            val builder = RadioButtonWithNoteDialog.Builder(mContext)
                .setTitle("${getString(R.string.电站详情_有功功率)}(kW)")
                .setAutoDismiss(false)
                .setRadioButtonOne(getString(R.string.放电))
                .setRadioButtonTwo(getString(R.string.充电))
                .setInputHint(getString(R.string.电站详情_有功功率))
                .setInput(data.settings_val?:"0")
                .setDigits("0123456789.")
                .showInput(true)
                .setMaxDecimal(1)
                .setListener(object :RadioButtonWithNoteDialog.OnListener{
                    override fun onConfirm(dialog: BaseDialog?, content: String, isRadioButtonOne: Boolean) {
                        if (content.isEmpty()){
                            ToastUtils.show(getString(R.string.公共_不可空))
                            return
                        }
                        // The digit filter allows only digits and dots, and the dialog limits
                        // input to one decimal. That keeps the content close to a plain number
                        // before range checks.
                        val parseDouble = NumberUtil.parseDouble(content)
                        //判断范围
                        if (parseDouble < 0.0 || parseDouble > 9999.9){
                            // Anything outside 0 to 9999.9 is rejected. The toast fills the [xx1]
                            // placeholder with the range, so "10000" parses to 10000.0 and fails
                            // here.
                            ToastUtils.show((getString(R.string.值范围xx1)).replace("[xx1]","0 ~ 9999.9"))
                            return
                        }
                        // Zero is accepted only with the first radio button. With the second it is
                        // refused with a toast.
                        if (parseDouble == 0.0 && !isRadioButtonOne){
                            ToastUtils.show(getString(R.string.充电功率不能为0))
                            return
                        }

                        // The sign stores the direction: the first button saves a positive value
                        // and the second prepends "-". For example, input "5" with the second
                        // button becomes 5.0 and is saved as "-5.0".
                        if (isRadioButtonOne) {
                            data.settings_val = parseDouble.toString()
                        }else{
                            data.settings_val = "-"+parseDouble.toString()
                        }
                        // data is the same object held in mShortSetting, so the list already shows
                        // the new value before saveShortSetting answers. Only this single entry is
                        // sent.
                        val list = ArrayList<StoreSystemShortSettingBean.StoreSystemShortSettingData>()
                        list.add(data)
                        mCurrentVM.saveShortSetting(this@StoreSystemFragment,mContext,list)
                        dialog?.dismiss()

                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }
                })
            // The radio button is preselected after show from the stored sign. "-5.0" checks the
            // second button, while "0" or a missing value checks the first.
            builder.show()
            val parseDouble = NumberUtil.parseDouble(data.settings_val ?: "0")
            if (parseDouble >=0){
                builder.checkRadioButtonOne()
            }else{
                builder.checkRadioButtonTwo()
            }
        }


        ClickUtils.applySingleDebouncing(ivPower){
            // Uses the settings_obj 1 entry. If there is none, no dialog opens.
            val data = mShortSetting?.firstOrNull { it.settings_obj == 1 } ?: return@applySingleDebouncing
            val builder = RadioButtonWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.开关机))
                .setRadioButtonOne( getString(R.string.开机))
                .setRadioButtonTwo(getString(R.string.关机))
                .showInput(false)
                .setListener(object :RadioButtonWithNoteDialog.OnListener{
                    override fun onConfirm(
                        dialog: BaseDialog?,
                        content: String,
                        isRadioButtonOne: Boolean
                    ) {
                        // The power state is stored as "1" for the first button and "0" for the
                        // second.
                        data.settings_val = if (isRadioButtonOne) "1" else "0"
                        val list = ArrayList<StoreSystemShortSettingBean.StoreSystemShortSettingData>()
                        list.add(data)
                        mCurrentVM.saveShortSetting(this@StoreSystemFragment,mContext,list)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                       super.onCancel(dialog)
                       dialog?.dismiss()
                    }

                })
            // Unlike the info dialog, this one is preselected before show. Only a stored value of
            // exactly 1 checks the first button, and any other value checks the second.
            val parseInt = NumberUtil.parseInt(data.settings_val ?: "0")
            if (parseInt == 1){
                builder.checkRadioButtonOne()
            }else{
                builder.checkRadioButtonTwo()
            }
            builder.show()
        }
        // Opens the alarm screen with the "History" extra set to false.
        ClickUtils.applySingleDebouncing(ivAlarm){
            val intent = Intent(context, StoreSystemAlarmActivity::class.java)
            intent.putExtra("History",false)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(tvMoreData){
            val intent = Intent(context, StoreSystemMoreInfoActivity::class.java)
            // "STORE_SYSTEM_SINGLE" is true exactly when DeviceUtil reports no multi-system setup.
            intent.putExtra("STORE_SYSTEM_SINGLE", !DeviceUtil.isMultSystem())
            startActivity(intent)
        }
    }

    /**
     * The first three requests pass false as their last argument, while the polling timer passes
     * true for the same calls. requestSystemInfo is sent only here, not on each poll.
     */
    override fun initData() {

        mCurrentVM.getHomePageInfo(this,mContext,false)
        mCurrentVM.getCabinetInfo(this,mContext,false)
        mCurrentVM.getShortSettingList(this,mContext,false)
        mCurrentVM?.getAlarmCount(this,mContext)
        mCurrentVM?.requestSystemInfo()
        initObserver()
    }

    /**
     * mTimerTask doubles as the "polling active" flag. startTimer returns early while it is
     * non-null, and stopTimer clears it so polling can start again.
     */
    var mTimer:Timer? = null
    /** 定时器延时任务 */
    var mTimerTask: TimerTask? = null

    /**
     * Counts the ticks left before the timer stops itself. It is reset to Int.MAX_VALUE on each
     * start, so at one tick per 3 seconds the countdown runs out only after decades.
     */
    var mCurrentTime = Int.MAX_VALUE
    private fun initObserver() {
        // Dispatches on the action string, and any action not listed is ignored.
        mCurrentVM?.action?.observe(this) {
            when (it.action) {
                "ACTION_GET_ALARM_COUNT" -> {
                    // A message that is not an Int counts as 0, so the alarm icon is hidden unless
                    // the count is positive.
                    if ((it.msg as?Int) ?: 0 > 0) {
                        ivAlarm?.visibility = View.VISIBLE
                    }else{ ivAlarm?.visibility = View.GONE}
                }
                "showToast" -> {
                    it.msg?.toString()?.let { msg ->
                        ToastUtils.show(msg)
                    }
                }

                "stopWaiting" -> hideDialog()

                "startWaiting" -> {
                    val msg = it.msg as String
                    showDialog()
                }
                "ACTION_GET_SHORT_SETTING_LIST" -> {
                    // If the message is not a list, mShortSetting becomes null and both
                    // quick-setting buttons are hidden below.
                    mShortSetting = it.msg as? ArrayList<StoreSystemShortSettingBean.StoreSystemShortSettingData>

                    // Each button is shown only when the entry its click handler needs is present,
                    // so a visible button always opens a dialog.
                    val p = mShortSetting?.firstOrNull { it.settings_obj == 1 }
                    val i = mShortSetting?.firstOrNull { it.settings_obj == 2 }
                    if (p != null){
                        ivPower?.let {
                            it.visibility = View.VISIBLE
                        }

                    }else{
                        ivPower?.visibility = View.GONE
                    }
                    if (i != null){
                        ivInfo?.let {
                            it.visibility = View.VISIBLE
                        }

                    }else{
                        ivInfo?.visibility = View.GONE
                    }
                }
                "ACTION_GET_HOME_PAGE_INFO" -> {
                    // A null or empty list hides the whole info section. Otherwise the list
                    // replaces the adapter's data.
                    val list = it.msg as? ArrayList<Any>
                    if(list != null && list.size > 0) {
                        llInfoContent?.visibility = View.VISIBLE
                        mAdapter.setNewInstance(list)
                    }else{
                        llInfoContent?.visibility = View.GONE
                    }
                }
                "ACTION_GET_SYSTEM_INFO" -> {
                    // The name is written only when the stored device name is non-empty, so a
                    // blank answer keeps whatever was shown before.
                    if (!TextUtils.isEmpty(DeviceUtil.getKC541DeviceName()))
                        tvName?.text = DeviceUtil.getKC541DeviceName()

                }
                "ACTION_GET_CABINET_INFO" -> {
                    // A message of any other type is ignored, and the screen keeps its previous
                    // cabinet state.
                    val cabinetInfo = it.msg as? StoreSystemCabinetInfoBean
                    cabinetInfo?.run {
                        mCabinetInfo = this
                        //储能主机
                        val powerBase = "0"

                        // A missing value falls back to "0" for both the charge level and the
                        // power text.
                        tvPowerPercentValue?.text = this.sys_soc ?: powerBase//电池电量
                        // The minus sign is stripped because the direction is shown in the unit
                        // text instead.
                        tvPowerValue?.text = (this.sys_active_power?:powerBase).replace("-","")//总功率
                        val sys_active_power:Double = NumberUtil.parseDouble(this.sys_active_power?:powerBase)
                        // Magnitudes above 1000 switch the unit to "(MW)" and replace the text
                        // with UnitUtils.transPowerUnit's result, minus stripped. For example,
                        // -1500.0 gets MW with the charge label, while 800.0 stays in kW.
                        val power1 = if (abs(sys_active_power) > 1000.0){
                            tvPowerValue?.text = UnitUtils.transPowerUnit(NumberUtil.parseDouble(sys_active_power.toString()), 1, 2).toString().replace("-","")
                            "(MW)"
                        }else{
                            "(kW)"
                        }
                        // A positive value uses the same label resource as the info dialog's first
                        // button and a negative value uses the second's, matching the sign
                        // convention that dialog saves.
                        if (sys_active_power> 0.0){
                            tvPowerValue?.visibility = View.VISIBLE
                            tvPowerUnit?.text = "${getString(R.string.放电)}${power1}"
                        }else if(sys_active_power < 0.0){
                            tvPowerValue?.visibility = View.VISIBLE
                            tvPowerUnit?.text = "${getString(R.string.充电)}${power1}"
                        }else{
                            // At zero power the number is hidden and the unit shows a run-status
                            // label for codes 0 to 4. Any other code leaves the unit text as it
                            // was.
                            tvPowerValue?.visibility = View.INVISIBLE
                            when (this.sys_run_status) {
                                0 -> tvPowerUnit?.text = getString(R.string.停机)//停机
                                1 -> tvPowerUnit?.text = getString(R.string.待机)//待机
                                2 -> tvPowerUnit?.text = getString(R.string.故障)//故障
                                3 -> tvPowerUnit?.text = getString(R.string.充电)//充电
                                4 -> tvPowerUnit?.text = getString(R.string.放电)//放电
                            }
                        }



                        // A null cabinet count is treated as 0, so the multi-cabinet badge stays
                        // hidden.
                        val deviceCount = this.cabinet_num ?: 0
                        // Only a value of exactly 0 selects the first image, a 0.45 guideline and
                        // the dp_33 end margin. Any other value, including null, selects the other
                        // image, 0.35 and dp_1.
                        if (this.main_control_cabinet_is_exist == 0) {
                            //从机
                            ivStoreMechine1?.visibility = View.VISIBLE
                            ivStoreMechine?.visibility = View.INVISIBLE
                            guideline?.setGuidelinePercent(0.45F)
                            // The params are modified and then assigned back so that the new end
                            // margin is applied to the layout.
                            val layoutParams = clMechineInfo?.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_33)
                            clMechineInfo?.layoutParams = layoutParams
                        } else {
                            //主机
                            ivStoreMechine1?.visibility = View.INVISIBLE
                            ivStoreMechine?.visibility = View.VISIBLE
                            guideline?.setGuidelinePercent(0.35F)
                            val layoutParams = clMechineInfo?.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.dp_1)
                            clMechineInfo?.layoutParams = layoutParams
                        }
                        //多台

                        if (deviceCount > 1) {
                            // The badge shows the cabinet count only when there is more than one
                            // cabinet.
                            clMultMechine?.visibility = View.VISIBLE
                            tvMultTimesNum?.text = deviceCount.toString()
                        } else {
                            clMultMechine?.visibility = View.GONE
                        }

                        storeSystemBatteryView?.apply {
                            visibility = View.VISIBLE
                        }
                        tvMoreData?.apply {
                            visibility = View.VISIBLE
                        }

                        // The charge level is passed to the battery view as an int, parsed from
                        // sys_soc.
                        storeSystemBatteryView?.setPower(NumberUtil.parseInt(this.sys_soc?:powerBase))
                        // Re-applies the flow direction ten times, 1.5 seconds apart, for about 15
                        // seconds, but only while resumed. Each cabinet result starts another such
                        // loop, and with polling every 3 seconds several can run at once, each
                        // applying the power value it captured.
                        lifecycleScope.launch {
                            repeat(10) {
                                if (isResumed) {
                                    // Positive power is output with the flow icon, negative is
                                    // input with the icon, and zero hides the icon.
                                    if (sys_active_power > 0.0) {
                                        //放电
                                        storeSystemBatteryView?.setOutput(true)
                                        storeSystemBatteryView?.setChargeIconViewVisible(true)
                                    } else if (sys_active_power < 0.0) {
                                        storeSystemBatteryView?.setOutput(false)
                                        storeSystemBatteryView?.setChargeIconViewVisible(true)
                                    } else {
                                        storeSystemBatteryView?.setOutput(false)
                                        storeSystemBatteryView?.setChargeIconViewVisible(false)
                                    }
                                }
                                delay(1500)
                            }
                        }


                    }
                }
            }

        }

    }



    /**
     * Created together with the fragment, so it already exists when initView assigns it to the
     * list.
     */
    val mAdapter = StoreSystemBaseInfoAdapter()


    /**
     * Builds the indicator before the pager so the page listener can restyle its titles. The four
     * pages, indices 0 to 3, line up with the four indicator titles.
     */
    private fun loadInterface() {

        initIndicator()

        val adapter = FragmentPagerAdapter<Fragment>(this)
        adapter.addFragment(StoreSystemInfoFragment.newInstance(0))
        adapter.addFragment(StoreSystemInfoFragment.newInstance(1))
        adapter.addFragment(StoreSystemInfoFragment.newInstance(2))
        adapter.addFragment(StoreSystemInfoFragment.newInstance(3))
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // On every page change the titles are restyled and the indicator helper is told which
            // page was selected.
            override fun onPageSelected(position: Int) {
                (miBottom?.navigator as? CommonNavigator)?.let { selectIndex(it, position) }
                fragContainer.handlePageSelected(position)
            }
        })

        // Kept so the adapter stays referenced beyond the local variable.
        pagerAdapter = adapter
    }


    /**
     * Saves the pager's current page under the "fragmentIndex" key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.run {
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, this.currentItem)
        }
    }

    /**
     * 跳转到指定的Fragment
     */
    fun switchFragment(fragmentIndex: Int) {
        // -1 means "no target", so the current page is kept.
        if (fragmentIndex == -1) {
            return
        }
        // The helper is updated directly as well as through the page listener.
        viewPager?.currentItem = fragmentIndex
        fragContainer.handlePageSelected(fragmentIndex)

    }

    //日月年总
    private fun initIndicator() {
        //设置titles
        val indicators = arrayListOf(getString(R.string.菜单_日), getString(R.string.菜单_月), getString(R.string.菜单_年),getString(R.string.菜单_总))
        // Adjust mode spreads the four titles evenly across the width.
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        // Sets the navigator's scroll pivot to 35% of the way across.
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return indicators.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simpleTitleView = SimplePagerTitleView(context)
                simpleTitleView.text = indicators[index]
                simpleTitleView.normalColor =
                    context.resources.getColor(R.color.kh_neutral_color_black_909cbe)
                simpleTitleView.selectedColor =
                    context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                // A tap switches the page; the pager's page listener restyles the titles and moves
                // the indicator.
                simpleTitleView.setOnClickListener {
                    viewPager?.currentItem = index
                }
                return simpleTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // The selection indicator is a CustomWrapPagerIndicator filled white.
                val indicator = CustomWrapPagerIndicator(context)
                indicator.setFillColor(context.resources.getColor(R.color.kh_neutral_color_white_ffffff))
                return indicator
            }
        }
        miBottom?.setNavigator(commonNavigator)

        // Draws the splitter drawable between neighboring titles only, inset 25dp at both ends.
        val mSplitter = ContextCompat.getDrawable(mContext, R.drawable.simple_splitter)
        val titleContainer: LinearLayout = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = UIUtil.dip2px(context, 25.0)
        titleContainer.dividerDrawable = mSplitter

        // Selecting page 0 causes no page-change event, so the initial title styling is applied by
        // hand here.
        fragContainer.attachMagicIndicator(miBottom)
        selectIndex(commonNavigator, 0)

    }



    /**
     * Makes the selected title bold at sp_18 and the others normal at sp_15. Titles that are null
     * or not TextViews are skipped, and COMPLEX_UNIT_PX is used because getDimension already
     * returns pixels.
     */
    private  fun selectIndex(commonNavigator: CommonNavigator,index:Int){
        for(i in 0 until commonNavigator.adapter.count){
            val titleView = commonNavigator.getPagerTitleView(i)
            if (titleView == null || titleView !is TextView)continue
            if (i == index){
                titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    titleView.resources.getDimension(R.dimen.sp_18));
                titleView.typeface = Typeface.DEFAULT_BOLD
            }else{
                titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    titleView.resources.getDimension(R.dimen.sp_15));
                titleView.typeface = Typeface.DEFAULT
            }
        }
    }

    /**
     * Returning while a task exists keeps repeated onResume calls from starting a second timer.
     */
    private fun startTimer() {

        if(mTimerTask != null) {
            return
        }

        mCurrentTime = Int.MAX_VALUE

        mTimer = Timer()
        // TimerTask.run runs on the Timer's own thread, so the view-model calls are posted to the
        // UI thread.
        val task = object : TimerTask() {
            override fun run() {
                if (mCurrentTime > 0) {

                    mCurrentTime --

                    ThreadUtils.runOnUiThread {
                        mCurrentVM.getHomePageInfo(this@StoreSystemFragment, mContext, true)
                        mCurrentVM.getCabinetInfo(this@StoreSystemFragment, mContext, true)
                        mCurrentVM.getShortSettingList(this@StoreSystemFragment, mContext, true)
                        mCurrentVM?.getAlarmCount(this@StoreSystemFragment, mContext)
                    }

                } else {
                    // Once the countdown reaches 0, the task cancels itself and clears both
                    // fields, so a later startTimer can begin again.
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {
                    }
                }
            }
        }
        mTimerTask = task

        // The first poll fires 5000 ms after start, and after that the polls repeat with a fixed
        // 3000 ms delay.
        mTimer?.schedule(task, 5000,3000)
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both fields are cleared and startTimer makes
     * a fresh one next time.
     */
    fun stopTimer() {

        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    /**
     * The timer is also stopped here, covering destruction without a pause.
     */
    override fun onDestroy() {

        super.onDestroy()

        stopTimer()
    }

    /**
     * Polling starts on resume and stops on pause, so it runs only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()

        startTimer()
    }

    override fun onPause() {

        super.onPause()

        stopTimer()
    }

    /**
     * Holds the bundle key used for the saved page index and a plain factory.
     */
    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        fun newInstance(): StoreSystemFragment {
            return StoreSystemFragment()
        }
    }


}
