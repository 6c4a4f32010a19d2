/*
 * Edits tiered electricity prices in one of two modes: per-month groups picked from a twelve-row
 * month list, or a single entry covering the whole year. refreshData pulls the setting from the
 * shared view model into mStepConfigData (month mode) or mSetConfigYearData (year mode) and maps
 * groups onto the month rows. dealWithOverViewData then pushes one step list into both the step
 * adapter and the ElectricOverView chart. Add and edit dialogs hand their results to listener
 * classes that receive this fragment. A save request on the view model's action LiveData is
 * answered by converting the local state back into PriceSettingBean.Data. refreshData and
 * initStepMode use the lateinit adapters, so initAdapter must have run first.
 */
package com.zallavia.main.ui.home.priceconfig

import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppFragment
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.StepPriceConfigDialog
import com.hjq.demo.ui.dialog.TimePriceMonthConfigDialog
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingBean
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean
import com.zallavia.main.ui.home.priceconfig.view.ElectricOverView
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *    @desc   :  电价配置设置界面的fragment for 阶梯电价
 */
class ElectricityPriceConfigStepConfigFragment : AppFragment<ElectricityPriceConfigActivity>() {

    companion object {
        /**
         * Hands the shared view model to the fragment by direct assignment rather than through
         * arguments. Every later use goes through mVm?., so a fragment built any other way simply
         * skips the view-model work.
         */
        fun newInstance(vm: ElectricityPriceConfigVm): ElectricityPriceConfigStepConfigFragment {
            val fragment = ElectricityPriceConfigStepConfigFragment()
            fragment.mVm = vm
            return fragment
        }
    }

    var mVm: ElectricityPriceConfigVm? = null

    /**
     * Selects the execution mode. 0 shows the month list and edits the steps of the chosen month
     * group; 1 hides that list and edits the single full-year entry. Set from lpType in
     * refreshData and changed by initStepMode or the mode menu.
     */
    var stepMode: Int = 0

    /**
     * Each view is looked up on first access, and the !! fails if the id is absent from the
     * inflated layout, so none of these may be touched before the fragment's view exists.
     */
    val tvStepMode: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_elec_step_mode)!! }
    val rvLeftDateList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_elec_step_config_date_list)!! }
    val rvStepConfigList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_elec_step_config_list)!! }
    val btnStepConfigAdd: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.btn_elec_step_config_add)!! }
    val btnStepConfigReset: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.btn_elec_step_config_reset)!! }
    val ovElect: ElectricOverView by lazy { mView?.findViewById<ElectricOverView>(R.id.ov_elec_step_config)!! }
    val clElecStepConfig: ConstraintLayout by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_elec_step_config)!! }

    val ll_elec_step_mode: LinearLayout by lazy { mView?.findViewById<LinearLayout>(R.id.ll_elec_step_mode)!! }
    val iv_elec_step_mode: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_elec_step_mode)!! }

    val clContainer: ConstraintLayout by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.ll_elec_step_config)!!
    }

    val clConfigTop: ConstraintLayout by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.cl_elec_step_config_top)!!
    }

    lateinit var mLeftMenuAdapter: MonthMenuAdapter//日期菜单（1-12月）
    lateinit var mStepConfigAdapter: StepConfigAdapter//阶梯配置列表

    /**
     * Month-mode configuration: one bean per month group, with start and end as MMdd strings and
     * data holding its steps. refreshData maps each bean onto the months it covers and uses the
     * numeric start as the group id.
     */
    var mStepConfigData: ArrayList<PriceSettingSetConfigBean> = ArrayList()

    var mSetConfigYearData: ArrayList<PriceSettingSetConfigBean> = ArrayList()//存储按年执行阶梯电价数据，只会有一项


    override fun getLayoutId(): Int {
        return R.layout.electricity_price_config_step_config_fragment
    }

    override fun initView() {

        initAdapter()

        initListener()

        // Runs after layout so the container height is known. The list height is that height minus
        // dp_50 and eleven dp_3; for example a 1000px container with dp_50 = 150px and dp_3 = 9px
        // gives 1000 − 150 − 99 = 751px, which is handed to the month adapter.
        clContainer.post {
            // 计算rv高度
            val rvHeight =
                clContainer.height -
                        context?.resources!!.getDimension(R.dimen.dp_50) - context?.resources!!.getDimension(
                    R.dimen.dp_3
                ) * 11
            mLeftMenuAdapter.rvHeight = rvHeight
            mLeftMenuAdapter.notifyDataSetChanged()
        }

        //设置adapter

        val headerView =
            ViewUtils.layoutId2View(R.layout.item_price_price_name)

        // The header shows the price unit, and headerWithEmptyEnable = false keeps it hidden while
        // the empty layout is showing.
        mStepConfigAdapter.addHeaderView(headerView)
        mStepConfigAdapter.headerWithEmptyEnable = false
        mStepConfigAdapter.setEmptyView(R.layout.layout_empty_edit)

        val tvPriceName = headerView.findViewById<AppCompatTextView>(R.id.tv_price_name)
        // The unit label is found by comparing each unit entry's val, as a string, with the
        // setting's unit code. With no match or a blank name the raw code itself is shown, so an
        // unmatched code "X" gives "X/kWh". If the unit list has no value, the header keeps its
        // layout text.
        if (mVm?.priceUnitList?.value != null) {
            val item = mVm?.priceUnitList?.value?.find {
                it.`val`.toString() == mVm?.priceSettingBean?.value?.unit
            }
            if (item == null || TextUtils.isEmpty(item.name)) {
                tvPriceName.text = "${mVm?.priceSettingBean?.value?.unit ?: ""}/kWh"
            } else {
                tvPriceName.text = "${item.name ?: ""}/kWh"
            }

        }

    }

    /**
     * The menu depends on the mode: year mode offers only the single reset entry, while month mode
     * adds a second entry that resets every group. Position 1 can therefore only arrive in month
     * mode.
     */
    private fun reset() {
        val menus: MutableList<String> = ArrayList()
        if (stepMode == 1) {
            menus.add(getString(R.string.电价配置_重置))
        } else {
            menus.add(getString(R.string.电价配置_重置))
            menus.add(getString(R.string.电价配置_重置全部))
        }
        MenuDialog.Builder(requireContext())
            .setList(menus)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(
                    dialog: BaseDialog?,
                    position: Int,
                    data: String
                ) {
                    if (position == 0) {
                        if (stepMode == 1) {
                            //按年执行的重置——只需要替换成当前默认数据即可
                            if (mSetConfigYearData.size == 0) {
                                mSetConfigYearData.add(PriceSettingSetConfigBean().apply {
                                    start = "0101"
                                    end = "1231"
                                    this.data = ArrayList()
                                })
                            }
                            mSetConfigYearData.set(
                                0,
                                PriceSettingSetConfigBean().apply {
                                    start = "0101"
                                    end = "1231"
                                    this.data = ArrayList()
                                })
                            dealWithOverViewData(mSetConfigYearData[0].data!!)
                            btnStepConfigAdd.visibility = View.VISIBLE
                            btnStepConfigReset.visibility = View.GONE
                        } else {
                            //按月执行的重置——只需要清空当前组数据即可
                            var groupId = mLeftMenuAdapter.mCurrentGroup
                            // Clearing the group is delegated to the view model for both the data
                            // list and the month menu. Afterwards no group is selected (-1), the
                            // step list and chart are emptied, and both buttons are hidden through
                            // emptyData(true).
                            mVm?.resetStepPriceDataByGroupId(mStepConfigData, groupId)
                            mVm?.resetMonthMenuDataByGroupId(mLeftMenuAdapter, groupId)
                            mLeftMenuAdapter.mCurrentGroup = -1
                            mStepConfigAdapter.setNewInstance(null)
                            mStepConfigAdapter.notifyDataSetChanged()
                            emptyData(true)
                            ovElect.clearUp()

                        }
                    } else if (position == 1) {
                        // Reset all replaces the group list with a new one and asks the view model
                        // to reset the whole month menu. It then clears the selection, the step
                        // list and the chart.
                        mStepConfigData = ArrayList()
                        mVm?.resetAllMonthMenuData(mLeftMenuAdapter)
                        mLeftMenuAdapter.mCurrentGroup = -1
                        mStepConfigAdapter.setNewInstance(ArrayList())//清空数据传数据集合，而不是null
                        mStepConfigAdapter.notifyDataSetChanged()
                        emptyData(true)
                        ovElect.clearUp()
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    /**
     * Reloads the editor from the view model: it takes the mode from lpType (0 if the setting is
     * absent), applies it, and lets the view model split the setting into stepPriceBean. It then
     * fills either the year entry or the month groups. Any exception inside is caught and only
     * printed, so a failed refresh leaves the screen partly updated.
     */
    fun refreshData() {
        try {
            if (mVm?.priceSettingBean?.value != null) {
                stepMode = mVm?.priceSettingBean?.value?.lpType ?: 0
            }
            initStepMode(stepMode)
            if (mVm?.priceSettingBean?.value != null) {
                val priceSettingSetConfigBean = mVm?.priceSettingBean?.value!!
                mVm?.extractPriceConfig(priceSettingSetConfigBean, false)
            }
            if (stepMode == 1) {
                if (mVm?.priceSettingBean?.value != null) {
                    // In year mode the view model's step list itself becomes mSetConfigYearData,
                    // since a cast does not copy, so changes to it are shared with stepPriceBean.
                    // A step whose innerEnd is empty is the open-ended top step and gets flagged
                    // isHigher.
                    mSetConfigYearData = mVm?.stepPriceBean?.value!! as ArrayList<PriceSettingSetConfigBean>
                    if (mSetConfigYearData != null && mSetConfigYearData.size > 0 && mSetConfigYearData[0].data != null) {
                        mSetConfigYearData[0].data?.forEach {
                            if (it.innerEnd.isEmpty()) {
                                it.isHigher = true
                            }
                        }
                        // The button state and chart update run in lifecycleScope after a 250 ms
                        // delay, so they are cancelled if the fragment's lifecycle ends first.
                        // When the view model reports the year steps as topped out, only reset is
                        // offered; otherwise both add and reset are shown.
                        lifecycleScope.launch {
                            delay(250)
                            if (mSetConfigYearData[0].data?.let { mVm?.checkYearPriceIsHigher(it) } == true) {
                                btnStepConfigAdd.visibility = View.GONE
                                btnStepConfigReset.visibility = View.VISIBLE
                            } else {
                                btnStepConfigAdd.visibility = View.VISIBLE
                                btnStepConfigReset.visibility = View.VISIBLE
                            }
                            dealWithOverViewData(mSetConfigYearData[0].data!!)
                        }
                    } else {
                        // With no stored year steps, a fresh full-year entry with no steps is
                        // created, so only the add button is shown.
                        mSetConfigYearData.clear()
                        mSetConfigYearData.add(PriceSettingSetConfigBean().apply {
                            start = "0101"
                            end = "1231"
                            this.data = ArrayList()
                        })
                        dealWithOverViewData(mSetConfigYearData[0].data!!)
                        btnStepConfigAdd.visibility = View.VISIBLE
                        btnStepConfigReset.visibility = View.GONE
                    }

                }
                mStepConfigAdapter.notifyDataSetChanged()
            } else {

                //按月执行

                //数据填充与处理
                if (mVm?.stepPriceBean?.value != null) {
                    mStepConfigData = mVm?.stepPriceBean?.value!! as ArrayList<PriceSettingSetConfigBean>
                    // Month mode with nothing stored clears the list, menu, selection, step list
                    // and chart the same way reset all does.
                    if (mStepConfigData == null || mStepConfigData.size <= 0) {
                        mStepConfigData = ArrayList()
                        mVm?.resetAllMonthMenuData(mLeftMenuAdapter)
                        mLeftMenuAdapter.mCurrentGroup = -1
                        mStepConfigAdapter.setNewInstance(ArrayList())//清空数据传数据集合，而不是null
                        mStepConfigAdapter.notifyDataSetChanged()
                        emptyData(true)
                        ovElect.clearUp()
                    } else {
                        // For each stored group, the two-digit start and end months come from the
                        // MMdd strings, and the numeric start becomes the group id. Example: start
                        // "0301" and end "0531" give months 03 to 05 the group id 301. If one of
                        // its steps has an empty innerEnd, lastPriceId becomes 301 and those
                        // months are also marked complete; without such a step it stays 999.
                        for (bean in mStepConfigData) {
                            //开始月份
                            val startMonth = bean.start.substring(0, 2)
                            //结束月份
                            val endMonth = bean.end.substring(0, 2)
                            //对末尾元素处理
                            var lastPriceId = 999
                            bean.data?.forEach {
                                if (it.innerEnd.isEmpty()) {
                                    it.isHigher = true
                                    lastPriceId = bean.start.toInt()
                                }
                            }
                            mLeftMenuAdapter.data.forEach { dateGroup ->
                                if (startMonth.toInt() <= dateGroup.month.toInt() && endMonth.toInt() >= dateGroup.month.toInt()) {
                                    dateGroup.groupId =
                                        bean.start.toInt()
                                }
                                if (dateGroup.groupId == lastPriceId) {
                                    dateGroup.isComplete = true
                                }
                            }
                        }

                    }
                }

                // 处理其他UI
                mLeftMenuAdapter.notifyDataSetChanged()
                // The group id of the first menu row (January) becomes the current group and its
                // steps are drawn. The !! requires the view model to return a bean with data for
                // that id.
                mLeftMenuAdapter.mCurrentGroup = mLeftMenuAdapter.data[0].groupId
                dealWithOverViewData(
                    mVm?.getStepDataByGroupId(
                        mStepConfigData,
                        mLeftMenuAdapter.mCurrentGroup
                    )?.data!!
                )
                // Both buttons are hidden when the view model reports every month row empty.
                emptyData(mVm?.checkMonthMenuDataIsAllEmpty(mLeftMenuAdapter)!!)

                // Posted so it runs after the step list has been set; the add button is hidden
                // once the last step is the open-ended top step.
                btnStepConfigAdd.post {
                    if (mStepConfigAdapter.getLastData()?.isHigher!!) {
                        btnStepConfigAdd.visibility = View.GONE
                    } else {
                        btnStepConfigAdd.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * Applies a mode to the views from the current local data, without changing stored values. In
     * month mode it shows the selected group's steps and hides add when the last one is the top
     * step. In year mode it creates the full-year entry when it is missing and treats more than
     * one year entry as a load failure.
     */
    fun initStepMode(stepMode: Int) {
        this.stepMode = stepMode
        when (stepMode) {
            0 -> {
                tvStepMode.text = getString(R.string.电价配置_按月执行)
                rvLeftDateList.visibility = View.VISIBLE
                if (mLeftMenuAdapter.mCurrentGroup == -99) {//未选择月份
                    emptyData(true)
                    dealWithOverViewData(ArrayList())
                } else {
                    emptyData(false)
                    var stepData: ArrayList<PriceSettingSetConfigBean.PriceSettingData>? = null
                    mVm?.let {
                        val bean = it.getStepDataByGroupId(
                            mStepConfigData,
                            mLeftMenuAdapter.mCurrentGroup
                        )
                        if (bean != null) {
                            stepData = bean.data
                        }
                    }
                    // A group with an empty step list still enables the buttons so that a first
                    // step can be added. A group the view model does not return is drawn empty
                    // with both buttons hidden.
                    if (stepData != null) {
                        if (stepData!!.size > 0) {
                            stepData!!.last().let {
                                if (it.isHigher) {
                                    btnStepConfigAdd.visibility = View.GONE
                                } else {
                                    btnStepConfigAdd.visibility = View.VISIBLE
                                }
                            }
                            dealWithOverViewData(stepData!!)
                        } else {
                            dealWithOverViewData(stepData!!)
                            emptyData(false)
                        }
                    } else {
                        dealWithOverViewData(ArrayList())
                        emptyData(true)
                    }

                }

            }
            1 -> {
                tvStepMode.text = getString(R.string.电价配置_按年执行)
                rvLeftDateList.visibility = View.GONE
                // An empty year list gets its single full-year entry here, so add opens the first
                // step. With one entry, add stays visible until some step is flagged isHigher, and
                // reset is hidden while the entry has no steps.
                if (mSetConfigYearData.size == 0) {
                    dealWithOverViewData(ArrayList())
                    btnStepConfigAdd.visibility = View.VISIBLE
                    btnStepConfigReset.visibility = View.GONE
                    mSetConfigYearData.add(PriceSettingSetConfigBean().apply {
                        start = "0101"
                        end = "1231"
                        data = ArrayList()
                    })
                    mStepConfigAdapter.notifyDataSetChanged()
                } else if (mSetConfigYearData.size == 1) {
                    dealWithOverViewData(mSetConfigYearData[0].data!!)
                    emptyData(false)
                    val last =
                        mSetConfigYearData[0].data?.find {
                            it.isHigher
                        }
                    if (last != null) {
                        btnStepConfigAdd.visibility = View.GONE
                    } else {
                        btnStepConfigAdd.visibility = View.VISIBLE
                    }
                    if(mSetConfigYearData[0]?.data?.size==0){
                        btnStepConfigReset.visibility=View.GONE
                    }
                } else {
                    ToastUtils.showShort(getString(R.string.公共_加载失败))
                }
            }
        }
    }

    private fun initAdapter() {
        //初始化左侧月份菜单DateGroup

        mLeftMenuAdapter = MonthMenuAdapter()
        rvLeftDateList.adapter = mLeftMenuAdapter
        rvLeftDateList.layoutManager = LinearLayoutManager(context)

        (1..12).forEach {
            // The month menu always holds twelve rows, "01" to "12" (DecimalFormat("00") pads 3 to
            // "03"). Each row starts with groupId -1, which the click handler and the mode menu
            // treat as having no configuration.
            val format = DecimalFormat("00")
            val month = format.format(it)
            mLeftMenuAdapter.addData(DateGroup().apply {
                groupId = -1
                this.month = month
            })
        }

        // Clicking a month with groupId -1 opens the month-range dialog starting at that month,
        // capped by the month the view model returns for the current groups ("12" without a view
        // model). Its result goes to TimePriceMonthListener, which receives this fragment.
        // Clicking a configured month selects its group, shows its steps, and hides add when that
        // row is marked complete.
        mLeftMenuAdapter.setOnItemClickListener { adapter, view, position ->
            //此处作出两个区分，一是点击新增时段，出现对话框，而是点击之前已经建立好的数据
            var groupId = mLeftMenuAdapter.data[position].groupId
            if (groupId == -1) {
                //新增时段动作
                var setMonth = mLeftMenuAdapter.getItem(position).month
                var maxMonth = mVm?.checkStepTimeNextMonth(mStepConfigData, setMonth) ?: "12"

                TimePriceMonthConfigDialog.Builder(requireContext())
                    .setMaxMonth_2(maxMonth)
                    .setTitle(getString(R.string.电价配置_新增时段))
                    .setBeginMonth(setMonth)
                    .setListener(TimePriceMonthListener(this)).show()
            } else {
                //选择已生成的时段配置
                mLeftMenuAdapter.mCurrentGroup = groupId
                mLeftMenuAdapter.notifyDataSetChanged()
                mVm?.let {
                    val bean = it.getStepDataByGroupId(
                        mStepConfigData,
                        groupId
                    )
                    if (bean != null) {
                        emptyData(false)
                        dealWithOverViewData(bean.data!!)
                        if (mLeftMenuAdapter.data[position].isComplete) {
                            //如果的确已经生成完成
                            btnStepConfigAdd.visibility = View.GONE
                        } else {
                            btnStepConfigAdd.visibility = View.VISIBLE
                        }
                    }

                }


            }
        }


        mStepConfigAdapter = StepConfigAdapter()
        rvStepConfigList.adapter = mStepConfigAdapter
        rvStepConfigList.layoutManager = LinearLayoutManager(context)

        // Taps are ignored while canEdit is false. The dialog gets the neighbouring prices as
        // bounds: the previous step's price as the minimum ("-0.000001" for the first step) and
        // the next step's price as the maximum ("100000.0" for the last). Example: prices 0.5, 0.8
        // and 1.2 with a tap on the middle step give bounds 0.5 and 1.2.
        mStepConfigAdapter.setOnItemClickListener { adapter, view, position ->
            if (!canEdit) return@setOnItemClickListener
            val item = mStepConfigAdapter.getItem(position)
            var maxPrice = "100000.0"
            val minPrice: String
            if (position > 0) {
                minPrice = mStepConfigAdapter.getItem(position - 1).price
            } else {
                minPrice = "-0.000001"
            }
            val size = mStepConfigAdapter.data.size
            if (position < size - 1) {//计算获取最大值
                maxPrice = mStepConfigAdapter.getItem(position + 1).price
            }
            val forceHigher = item.price
            // The step is forced to stay the open-ended top step when it starts at "100000", or
            // when it is the last of four or more steps.
            var forceEditMax =
                (item.innerStart == "100000") || (adapter.data.size >= 4 && position == adapter.data.size - 1)
            // StepPriceConfigListener receives the fragment, the tapped item, its position, and
            // maxPrice wrapped in a Ref.ObjectRef, a mutable single-value holder.
            StepPriceConfigDialog.Builder(requireContext())
                .setTitle(getString(R.string.电价配置_编辑阶梯))
                .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(resources.getDimension(R.dimen.dp_25)))
                .setPrice(forceHigher)
                .setMinPrice(minPrice)
                .setMaxPrice(maxPrice)
                .setStartValue(item.innerStart)
                .setHigher(item.isHigher)
                .setEndValue(item.innerEnd)
                .setForceHigher(forceEditMax)
                .setListener(StepPriceConfigListener(Ref.ObjectRef<String>().apply { element = maxPrice }, this, item, position)).show()

        }
    }


    private fun initListener() {
        //添加新阶梯电价
        ClickUtils.applySingleDebouncing(btnStepConfigAdd) {
            // A new step starts where the last one ends and inherits its isHigher flag. With no
            // steps it starts at "0", and the adapter's list is emptied first.
            val lastData = mStepConfigAdapter.getLastData()
            var startValue: String
            var startIsHigher: Boolean
            if (lastData != null) {
                startValue = lastData.innerEnd
                startIsHigher = lastData.isHigher
            } else {
                mStepConfigAdapter.data.clear()
                mStepConfigAdapter.setList(ArrayList())
                startValue = "0"
                startIsHigher = false
            }
            //需要取到最后一项的价格，目的是用于进行检查
            val minPrice = if (mStepConfigAdapter.data.size > 0) {
                mStepConfigAdapter.data.last().price
            } else {
                "-0.000001"
            }
            var forceHigher = false
            //判断是否已到达4项的上限，左侧指定组是否已经完成设置
            if (mStepConfigAdapter.data.size >= 3) {
                forceHigher = true
                startIsHigher = true
            }
            if (startValue == "100000") {
                forceHigher = true
                startIsHigher = true
            }

            // The new step opens with an empty end value, and StepPriceAddListener receives the
            // fragment to apply the result.
            StepPriceConfigDialog.Builder(requireContext())
                .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(resources.getDimension(R.dimen.dp_25)))
                .setStartValue(startValue)
                .setHigher(startIsHigher)
                .setMinPrice(minPrice)
                .setForceHigher(forceHigher)
                .setEndValue("")
                .setListener(StepPriceAddListener(this)).show()
        }
        ClickUtils.applySingleDebouncing(btnStepConfigReset) {
            reset()
        }
        //执行时间修改逻辑
        ClickUtils.applySingleDebouncing(ll_elec_step_mode) { view ->
            val list = ArrayList<String>()
            list.add(getString(R.string.电价配置_按月执行))
            list.add(getString(R.string.电价配置_按年执行))
            MenuDialog.Builder(requireContext())
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onCancel(dialog: BaseDialog?) {
                    }

                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        // modeChanged becomes true when any month row already belongs to a group.
                        // return@forEach only leaves the current lambda call, so every row is
                        // still visited, which gives the same result.
                        var modeChanged = false
                        mLeftMenuAdapter.data.forEach {
                            if (it.groupId != -1) {//存在已生成数据（检验条件1），“01-12均为-1”（检验条件2）
                                modeChanged = true
                                return@forEach
                            }
                        }
                        // With month groups present, switching only changes the view: both the
                        // month groups and the year entry are kept. The year branch repeats most
                        // of initStepMode(1) without calling it.
                        if (modeChanged) {
                            //询问时间修改是否会导致重置

                            if (position == 0) {//按月
                                stepMode = 0
                                tvStepMode.text = getString(R.string.电价配置_按月执行)
                                rvLeftDateList.visibility = View.VISIBLE
                                if (mLeftMenuAdapter.mCurrentGroup == -1) {//未选择月份
                                    btnStepConfigAdd.visibility = View.GONE
                                    btnStepConfigReset.visibility = View.GONE
                                    ovElect.clearUp()
                                } else {
                                    var stepData: ArrayList<PriceSettingSetConfigBean.PriceSettingData>? =
                                        null

                                    mVm?.let {
                                        val bean = it.getStepDataByGroupId(
                                            mStepConfigData,
                                            mLeftMenuAdapter.mCurrentGroup
                                        )
                                        if (bean != null) {
                                            stepData = bean.data
                                        }
                                    }
                                    if (stepData != null) {
                                        dealWithOverViewData(stepData!!)
                                    } else {
                                        dealWithOverViewData(ArrayList())
                                    }

                                    if ((stepData?.size ?: 0) > 0) {
                                        stepData!!.last().let {
                                            if (it.isHigher) {
                                                btnStepConfigAdd.visibility = View.GONE
                                            } else {
                                                btnStepConfigAdd.visibility = View.VISIBLE
                                            }
                                        }
                                    } else {
                                        btnStepConfigAdd.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                stepMode = 1
                                rvLeftDateList.visibility = View.GONE
                                tvStepMode.text = getString(R.string.电价配置_按年执行)
                                if (mSetConfigYearData.size == 0) {
                                    dealWithOverViewData(ArrayList())
                                    btnStepConfigAdd.visibility = View.VISIBLE
                                    btnStepConfigReset.visibility = View.GONE
                                    mSetConfigYearData.add(PriceSettingSetConfigBean().apply {
                                        start = "0101"
                                        end = "1231"
                                        this.data = ArrayList()
                                    })
                                    mStepConfigAdapter.notifyDataSetChanged()

                                } else if (mSetConfigYearData.size == 1) {
                                    dealWithOverViewData(mSetConfigYearData[0].data!!)
                                    val last =
                                        mSetConfigYearData[0].data?.find {
                                            it.isHigher
                                        }
                                    if (last != null) {
                                        btnStepConfigAdd.visibility = View.GONE
                                    } else {
                                        btnStepConfigAdd.visibility = View.VISIBLE
                                    }
                                } else {
                                    ToastUtils.showShort(getString(R.string.公共_加载失败))
                                }
                            }
                            // Whatever branch ran above, reset ends up visible after a switch with
                            // existing data, and the month list follows the chosen mode.
                            btnStepConfigReset.visibility = View.VISIBLE
                            rvLeftDateList.visibility = if (stepMode == 0) View.VISIBLE else View.GONE
                        } else {
                            //直接进行切换
                            if (position == 0) {//按月
                                initStepMode(0)
                            } else {
                                ToastUtils.showShort("不能为空")
                                //弹框提示，切换会导致重置
                                MessageDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.提示))
                                    .setMessage(resources.getString(R.string.电价配置_修改执行方式警告))
                                    .setListener(object : MessageDialog.OnListener {
                                        override fun onCancel(dialog: BaseDialog?) {
                                        }

                                        override fun onConfirm(dialog: BaseDialog?) {
                                            initStepMode(1)
                                            //删除所有已有阶梯
                                            mStepConfigData.clear()
                                            mLeftMenuAdapter.data.forEach {
                                                it.groupId = -1
                                                it.isComplete = false
                                            }
                                            mStepConfigAdapter.notifyDataSetChanged()
                                            mLeftMenuAdapter.notifyDataSetChanged()
                                            emptyData(true)
                                        }
                                    }).show()
                            }
                        }
                    }
                })
                .addOnShowListener {
                    // The mode icon is shown while the menu is open and replaced by a transparent
                    // color when it closes.
                    iv_elec_step_mode.setImageResource(R.drawable.icon_zhouq_rilix)
                }
                .addOnDismissListener {
                    iv_elec_step_mode.setImageResource(R.color.transparent)
                }
                .show()

        }
    }

    /**
     * Registers the save observer before loading, then applies editability. The posted block runs
     * after these steps and, when there are no month beans, hides reset and leaves add visible
     * only in year mode, overriding the visibility set earlier.
     */
    override fun initData() {
        initObserver()
        refreshData()
        refreshEditUI()
        rvLeftDateList.post {
            if (mStepConfigData.size == 0) {
                if (stepMode == 1) {
                    btnStepConfigReset.visibility = View.GONE
                    btnStepConfigAdd.visibility = View.VISIBLE
                } else {
                    btnStepConfigReset.visibility = View.GONE
                    btnStepConfigAdd.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Colors the steps so that equal prices share a color. Each step looks back for the first
     * earlier step with the same parsed price and reuses its color; otherwise it takes palette
     * entry index modulo palette size. Example: for prices 0.5, 0.8 and 0.5, step 2 gets step 0's
     * color. The list then becomes the adapter's data.
     */
    fun dealWithOverViewData(datas: ArrayList<PriceSettingSetConfigBean.PriceSettingData>) {
        datas.forEachIndexed { index, data ->
            //将同样价格的项颜色值保持一致
            var bool = false
            var highColor = 0
            for (e in 0 until index) {
                if (NumberUtil.parseDouble(datas[e].price) == NumberUtil.parseDouble(data.price)) {
                    highColor = datas[e].color
                    bool = true
                    break
                }
            }
            if (!bool) {//未找到相同颜色
                highColor =
                    ElectricOverView.electricOverView_colorList[index % ElectricOverView.electricOverView_colorList.size]
            }
            data.color = highColor
        }
        mStepConfigAdapter.setNewInstance(datas)
        // The chart gets the steps on the next global layout pass, when its size is known. The
        // listener removes itself after one run, so each call adds exactly one pending chart
        // update.
        ovElect.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                ovElect.setRangeData(
                    datas,
                    false
                )
                mStepConfigAdapter.notifyDataSetChanged()
                //避免重复操作
                ovElect.viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })


    }


    fun emptyData(isEmpty: Boolean) {//true表示控件不可用,false则反之
        if (isEmpty) {
            btnStepConfigAdd.visibility = View.GONE
            btnStepConfigReset.visibility = View.GONE
        } else {
            btnStepConfigAdd.visibility = View.VISIBLE
            btnStepConfigReset.visibility = View.VISIBLE
        }
    }

    /**
     * Answers the view model's save request by rebuilding lp from local state. Year mode yields a
     * single part spanning the year entry's start and end, and month mode yields one part per
     * group bean. In both, each step becomes start, end and price, with end set to "" for the top
     * step. Example: steps 0–200 at 0.5 and a top step from 200 at 0.8 are saved as (0, 200, 0.5)
     * and (200, "", 0.8).
     */
    private fun initObserver() {
        mVm?.action?.observe(this) {
            if (it.action == "ACTION_SAVE_STEP_PRICE_CONFIG") {
                mVm?.savePriceSettingSetConfigBean?.lpType = stepMode

                // lp starts empty, so month mode with no groups saves an empty list. The loop
                // below reassigns the same growing list after each group.
                mVm?.savePriceSettingSetConfigBean?.lp = ArrayList()

                var data = ArrayList<PriceSettingBean.Data>()
                if (stepMode == 1) {
                    var part = PriceSettingBean.Data().apply {
                        this.start = mSetConfigYearData[0].start
                        this.end = mSetConfigYearData[0].end
                        this.data = ArrayList()
                    }
                    mSetConfigYearData[0].data?.forEach { raw ->
                        val dt = PriceSettingBean.Data().apply {
                            this.start = raw.innerStart
                            this.end = raw.innerEnd
                            if (raw.isHigher) this.end = ""
                            this.price = raw.price
                        }
                        part.data?.add(dt)
                    }
                    data.add(part)
                    mVm?.savePriceSettingSetConfigBean?.lp = data
                } else {
                    mStepConfigData.forEach {
                        val part = PriceSettingBean.Data().apply {
                            this.start = it.start
                            this.end = it.end
                            this.data = ArrayList()
                        }
                        it.data?.forEach { raw ->
                            val dt = PriceSettingBean.Data().apply {
                                this.start = raw.innerStart
                                if (raw.isHigher) this.end = ""
                                else this.end = raw.innerEnd
                                this.price = raw.price
                            }
                            part.data?.add(dt)
                        }
                        data.add(part)
                        mVm?.savePriceSettingSetConfigBean?.lp = data
                    }
                }

                // The reply is posted to the same action LiveData; the action-name check above
                // keeps this observer from rebuilding on its own ACTION_SAVE_END.
                mVm?.action?.value =
                    ElectricityPriceConfigAction(
                        "ACTION_SAVE_END",
                        mVm?.savePriceSettingSetConfigBean!!
                    )
            }
        }
    }

    /**
     * 外部设置组完成度
     */
    fun setGroupComplete(groupId: Int, isComplete: Boolean) {
        // Marks every month row of the group. Add stays hidden when the group is complete or the
        // step list already has four entries.
        mLeftMenuAdapter.data.forEach { dateGroup ->
            if (dateGroup.groupId == groupId)
                dateGroup.isComplete = isComplete
        }
        if (isComplete || mStepConfigAdapter.data.size == 4) {
            btnStepConfigAdd.visibility = View.GONE
        } else {
            btnStepConfigAdd.visibility = View.VISIBLE
        }
        mLeftMenuAdapter.notifyDataSetChanged()
    }

    /**
     * Checked by the step click handler and reflected in the views by refreshEditUI.
     */
    private var canEdit: Boolean = true//是否可编辑

    fun setCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
        refreshEditUI()
    }

    /**
     * When editing is off, the config block is removed, and add and reset become INVISIBLE,
     * keeping their space, rather than GONE. The try/catch absorbs failures such as a lazy view
     * being looked up before the view exists.
     */
    private fun refreshEditUI() {
        try {
            clElecStepConfig.visibility = if (canEdit) View.VISIBLE else View.GONE
            rvStepConfigList.isEnabled = canEdit
            ll_elec_step_mode.isEnabled = canEdit
            btnStepConfigReset.visibility = if (canEdit) View.VISIBLE else View.INVISIBLE
            btnStepConfigAdd.visibility = if (canEdit) View.VISIBLE else View.INVISIBLE
            if (canEdit == true)
                iv_elec_step_mode.setImageResource(R.drawable.icon_zhouq_rilix)
            else iv_elec_step_mode.setImageResource(R.color.transparent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
