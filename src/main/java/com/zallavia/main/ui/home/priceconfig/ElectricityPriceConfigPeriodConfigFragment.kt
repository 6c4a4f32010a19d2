/*
 * Lets the user build time-of-use electricity prices as a list of date ranges in the left menu,
 * each holding daily time slots with a price that appear in the right list and in an
 * ElectricOverView bar. Data comes from the shared ElectricityPriceConfigVm through refreshData,
 * which reads timePriceBean once after the first layout. It leaves through the action observer,
 * which copies the left adapter's ranges into savePriceSettingSetConfigBean.tp and then posts the
 * step-price save action. Each slot edit ends in dealWithOverViewData, which recolors slots by
 * price and feeds both the right adapter and the overview. The checkPeriodCompete and
 * checkLeftMenuCompete calls then show or hide the add controls, and canEdit decides whether those
 * controls appear at all.
 */
package com.zallavia.main.ui.home.priceconfig

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.TimePriceConfigDialog
import com.hjq.demo.ui.dialog.TimePriceDateConfigDialog
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingBean
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean
import com.zallavia.main.ui.home.priceconfig.view.ElectricOverView
import com.zallavia.main.util.ClickUtil
import java.text.SimpleDateFormat
import java.util.ArrayList

class ElectricityPriceConfigPeriodConfigFragment : AppFragment<ElectricityPriceConfigActivity>()  {

    companion object {

        /**
         * The view model is passed by direct field assignment rather than through arguments; when
         * mVm is null, every ?. chain below skips the loading and saving that depend on it.
         */
        fun newInstance(vm: ElectricityPriceConfigVm): ElectricityPriceConfigPeriodConfigFragment {
            val fragment = ElectricityPriceConfigPeriodConfigFragment()
            fragment.mVm = vm
            return fragment
        }
    }

    var mVm: ElectricityPriceConfigVm? = null
    /**
     * Footer cell of the left list, inflated in initView, that acts as the add-date-range button;
     * it is lateinit, so setFootViewHeight or checkLeftMenuCompete called before initView throws.
     */
    lateinit var vLeftRoot: View
    /**
     * Each lazy lookup force-unwraps with !!, so touching it before mView exists or with a missing
     * id throws; only clElecPeriodConfig is nullable.
     */
    private val rvPeriodMenuList: RecyclerView by lazy { mView?.findViewById(R.id.rv_elec_period_config_date_list)!! }
    private val rvPeriodList: RecyclerView by lazy { mView?.findViewById(R.id.rv_elec_period_config_list)!! }
    val btnAdd: AppCompatTextView by lazy { mView?.findViewById(R.id.btn_elec_period_config_add)!! }
    val btnReset: AppCompatTextView by lazy { mView?.findViewById(R.id.btn_elec_period_config_reset)!! }
    val ovElect: ElectricOverView by lazy { mView?.findViewById(R.id.ov_elec_step_config)!! }
    val clElecPeriodConfig: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_elec_period_config) }

    /**
     * Holds the date ranges (PriceSettingSetConfigBean) and tracks the selection in
     * mSelectedPosition, which the slot list, reset and save paths all read.
     */
    val mLeftAdapter: DateMenuAdapter = DateMenuAdapter()
    /**
     * Holds the slots of the selected range; dealWithOverViewData hands it that range's own data
     * list object rather than a new list.
     */
    val mPeriodAdapter: PriceUnitConfigAdapter = PriceUnitConfigAdapter()

    //时段电价数据
    var periodMenuData = ArrayList<PriceSettingSetConfigBean>()
    /**
     * periodMenuData becomes the left adapter's list in refreshData and reset; periodData is only
     * ever cleared and passed as an empty list.
     */
    var periodData = ArrayList<PriceSettingSetConfigBean.PriceSettingData>()

    /**
     * Defaults to true and changes only through setCanEdit; when false, slot taps are ignored and
     * the add and reset controls stay hidden, but tapping a range still selects it.
     */
    private var canEdit = true

    /**
     * Work is posted to vLeftRoot so it runs after the pending layout pass. The fully rounded
     * background is chosen when the list is empty and the footer is the only cell; otherwise
     * bottom-only rounding is used so the footer joins the cells above it. The height is truncated
     * by toInt; for example, an rvHeight of 600 with two ranges arrives here as 200 from
     * checkLeftMenuCompete.
     */
    fun setFootViewHeight(height: Float) {
        vLeftRoot.post {
            if (mLeftAdapter.data.size == 0) {
                vLeftRoot.findViewById<FrameLayout>(R.id.flAddTimeTariffDate).setBackgroundResource(R.drawable.elec_price_shape_gray_all_corner_8)
            } else {
                vLeftRoot.findViewById<FrameLayout>(R.id.flAddTimeTariffDate).setBackgroundResource(R.drawable.elec_price_shape_gray_bottom_corner_8)
            }
            val lp = vLeftRoot.layoutParams
            lp.height = height.toInt()
            vLeftRoot.requestLayout()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_electricity_price_config_period_config
    }

    /**
     * The adapters and footer must exist before initListener runs, because it attaches a debounced
     * click to vLeftRoot.
     */
    override fun initView() {
        rvPeriodMenuList.adapter = mLeftAdapter
        rvPeriodMenuList.layoutManager = LinearLayoutManager(context)
        vLeftRoot =
            LayoutInflater.from(requireContext()).inflate(R.layout.item_electricity_price_config_period_config_footer, rvPeriodMenuList, false)
        mLeftAdapter.addFooterView(vLeftRoot)

        rvPeriodList.adapter = mPeriodAdapter
        rvPeriodList.layoutManager = LinearLayoutManager(context)
        val mHeader = ViewUtils.layoutId2View(R.layout.item_price_price_name)!!
        mPeriodAdapter.addHeaderView(mHeader)
        // With this off, an empty slot list shows only the empty edit layout, without the
        // price-name header above it.
        mPeriodAdapter.headerWithEmptyEnable = false
        mPeriodAdapter.setEmptyView(R.layout.layout_empty_edit)

        val tvPriceName = mHeader.findViewById<AppCompatTextView>(R.id.tv_price_name)
        // The label uses the name of the price unit whose `val` string equals the saved unit code,
        // or the raw code when no match or no name exists, with "/kWh" appended in both cases; if
        // the unit list has no value, the layout's default text stays.
        if (mVm?.priceUnitList?.value != null) {
            val priceDanWei = mVm?.priceUnitList?.value?.find { it.`val`.toString() == mVm?.priceSettingBean?.value?.unit }
            if (priceDanWei==null||TextUtils.isEmpty(priceDanWei.name)){
                tvPriceName.setText((mVm?.priceSettingBean?.value?.unit ?: "")+"/kWh");
            }
            else {
                tvPriceName.setText((priceDanWei.name ?: "")+"/kWh");
            }
        }

        initListener()

        // The list height is only known after layout, so it is read in a posted block, clamped to
        // at least 0 and stored in rvHeight, which checkLeftMenuCompete later divides. When no
        // saved ranges exist, the screen drops to the empty state; the two branches differ only in
        // footer visibility.
        rvPeriodMenuList.post {
            val height = rvPeriodMenuList.height.toFloat()
            val fixHeight = if (height < 0) 0F else height
            mLeftAdapter.rvHeight = fixHeight
            if (mVm?.priceSettingBean==null||mVm?.priceSettingBean?.value==null||mVm?.priceSettingBean?.value?.tp==null||mVm?.priceSettingBean?.value?.tp?.size==0
            ) {

                //初始化数据
                periodMenuData.clear()
                periodData.clear()
                setFootViewHeight(mLeftAdapter.rvHeight)
                mLeftAdapter.setNewInstance(ArrayList())
                mPeriodAdapter.setNewInstance(ArrayList())
                mLeftAdapter.notifyDataSetChanged()
                if (canEdit) {
                    vLeftRoot.visibility = View.VISIBLE
                    ovElect.clearUp()
                    btnReset.visibility = View.INVISIBLE
                    btnAdd.visibility = View.INVISIBLE
                } else {
                    vLeftRoot.visibility = View.INVISIBLE
                    ovElect.clearUp()
                    btnReset.visibility = View.INVISIBLE
                    btnAdd.visibility = View.INVISIBLE
                }

            }
        }
    }

    private fun initListener() {
        // Selecting a range loads its slots into the right list and overview; the `data!!` throws
        // if a range carries null slot data.
        mLeftAdapter.setOnItemClickListener { adapter, view, position ->

            mLeftAdapter.mSelectedPosition = position
            if (adapter.data[position] != null) {
                dealWithOverViewData((adapter.data[position] as PriceSettingSetConfigBean).data!!)
            }
            mLeftAdapter.notifyDataSetChanged()
            checkPeriodCompete()
            if (canEdit){
                btnReset.visibility = View.VISIBLE
            }else{
                btnReset.visibility = View.INVISIBLE
            }
        }
        // The proposed start is the day after the last range's end, computed by prefixing a fixed
        // non-leap year so SimpleDateFormat can do calendar arithmetic and then cutting the year
        // off. For example, last end "0430" becomes "20220430", plus one day gives "20220501", and
        // substring(4) yields "0501"; "0228" becomes "0301".
        ClickUtil.applySingleDebouncing(vLeftRoot) {
            // 新时段从上一时段结束日期的次日开始（MMdd）
            var winterStartDate = "0101"
            if (mLeftAdapter.data != null && mLeftAdapter.data.size > 0) {
                val endDataStrYear = "2022" + mLeftAdapter.data[mLeftAdapter.data.lastIndex].end
                val date = SimpleDateFormat("yyyyMMdd").parse(endDataStrYear)
                val calendar = date.time
                date.time = calendar + 24 * 60 * 60 * 1000
                val nextDate = SimpleDateFormat("yyyyMMdd").format(date)
                winterStartDate = nextDate.substring(4, nextDate.length)
            }
            TimePriceDateConfigDialog.Builder(requireContext())
                .setBeginTime(winterStartDate)
                .setTitle(getString(R.string.电价配置_新增时段))
                .setListener(object : TimePriceDateConfigDialog.OnListener {
                    // The new range starts with an empty slot list and is selected at once, so the
                    // right side shows its empty state and checkPeriodCompete shows btnAdd while
                    // canEdit is true.
                    override fun onConfirm(dialog: BaseDialog?, startTime: String, endTime: String) {
                        dialog?.dismiss()
                        val data = PriceSettingSetConfigBean()
                        data.start = startTime
                        data.end = endTime
                        data.data = ArrayList()
                        mLeftAdapter.addData(data)
                        mLeftAdapter.mSelectedPosition = mLeftAdapter.data.size - 1
                        dealWithOverViewData(mLeftAdapter.getSelectItem()!!.data!!)
                        mLeftAdapter.notifyDataSetChanged()
                        checkLeftMenuCompete()
                        checkPeriodCompete()
                        btnReset.visibility = View.VISIBLE
                    }
                })
                .show()
        }

        mPeriodAdapter.setOnItemClickListener { adapter, view, position ->
            if (!canEdit){
                return@setOnItemClickListener
            }
            // The original times and price are kept so that an edit rejected by the ten-price
            // limit can be rolled back.
            val innerStart = mPeriodAdapter.data[position].innerStart
            val innerEnd = mPeriodAdapter.data[position].innerEnd
            val priceT= mPeriodAdapter.data[position].price
            TimePriceConfigDialog.Builder(requireContext())
                .setBeginTime(innerStart)
                .setTitle(getString(R.string.电价配置_编辑时段))
                .setEndTime(innerEnd)
                .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(resources.getDimension(R.dimen.dp_25)))
                .setPrice(priceT)
                .showHigher(false)
                .setListener(object : TimePriceConfigDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, startTime: String, endTime: String, price: String, higherPrice: Boolean) {
                        //10个不能超过的处理
                        if (ovElect.getTagCount() >= 10){
                            var haveSimilarData :PriceSettingSetConfigBean.PriceSettingData?=mPeriodAdapter.data.find { it.price == price}
                            if (haveSimilarData!=null){
                                if (startTime==innerStart&&endTime==innerEnd){
                                    (mPeriodAdapter.data[position]).price=price
                                }
                                else {
                                    (mPeriodAdapter.data[position]).innerStart=startTime
                                    (mPeriodAdapter.data[position]).innerEnd=endTime
                                    (mPeriodAdapter.data[position]).price=price
                                }
                                var have = false
                                mPeriodAdapter.data.forEachIndexed { index, data ->
                                    if (index != position && data.price == price) {
                                        have = true
                                    }
                                }
                                if (mPeriodAdapter.data.size > 10 && !have) {
                                    ToastUtils.showShort(getString(R.string.电价配置_电价种类不能超过10种))
                                    (mPeriodAdapter.data[position]).innerStart=innerStart
                                    (mPeriodAdapter.data[position]).innerEnd=innerEnd
                                    (mPeriodAdapter.data[position]).price=priceT
                                }
                                else {
                                    // A changed time invalidates every later slot, because each
                                    // slot begins where the previous one ends, so all slots after
                                    // this one are dropped.
                                    if ((startTime!=innerStart||endTime!=innerEnd) && position !=mPeriodAdapter.data.size-1){
                                        mPeriodAdapter.data.subList(position + 1, mPeriodAdapter.data.size).clear()
                                    }
                                    dealWithOverViewData(mPeriodAdapter.data as ArrayList<PriceSettingSetConfigBean.PriceSettingData>)
                                }
                                checkPeriodCompete()
                                return

                            }
                            else {
                                (mPeriodAdapter.data[position]).innerStart=startTime
                                (mPeriodAdapter.data[position]).innerEnd=endTime
                                (mPeriodAdapter.data[position]).price=price

                                var have = false
                                mPeriodAdapter.data.forEachIndexed { index, data ->
                                    if (index != position && data.price == price) {
                                        have = true
                                    }
                                }
                                if (mPeriodAdapter.data.size > 10 && !have) {
                                    ToastUtils.showShort(getString(R.string.电价配置_电价种类不能超过10种))
                                    (mPeriodAdapter.data[position]).innerStart=innerStart
                                    (mPeriodAdapter.data[position]).innerEnd=innerEnd
                                    (mPeriodAdapter.data[position]).price=priceT
                                }
                                else {
                                    if ((startTime!=innerStart||endTime!=innerEnd) && position !=mPeriodAdapter.data.size-1){
                                        mPeriodAdapter.data.subList(position + 1, mPeriodAdapter.data.size).clear()
                                    }
                                    dealWithOverViewData(mPeriodAdapter.data as ArrayList<PriceSettingSetConfigBean.PriceSettingData>)
                                }
                                checkPeriodCompete()
                                return

                            }
                        }

                        //如果时间相同，改变价格，不删除数据
                        if (startTime==innerStart&&endTime==innerEnd){
                            (mPeriodAdapter.data[position]).price=price
                        }
                        //时间不同，原以及后面的清除
                        else {
                            (mPeriodAdapter.data[position]).innerStart=startTime
                            (mPeriodAdapter.data[position]).innerEnd=endTime
                            (mPeriodAdapter.data[position]).price=price
                            if (position !=mPeriodAdapter.data.size-1){
                                mPeriodAdapter.data.subList(position + 1, mPeriodAdapter.data.size).clear()
                            }
                        }
                        // For example, with slots 0000-0800, 0800-1800 and 1800-2400, editing the
                        // second slot to end at 1200 removes the third. The last end is then no
                        // longer "2400", so checkPeriodCompete shows btnAdd again.
                        dealWithOverViewData(mPeriodAdapter.data as ArrayList<PriceSettingSetConfigBean.PriceSettingData>)
                        checkPeriodCompete()
                    }
                })
                .show()
        }
        ClickUtil.applySingleDebouncing(btnAdd) {

            // Slots are kept contiguous by starting a new slot at the last slot's innerEnd, or at
            // "0000" for the first slot.
            val startStr=if (mPeriodAdapter.data.size>0){
                mPeriodAdapter.data[mPeriodAdapter.data.lastIndex].innerEnd
            }
            else {
                "0000"
            }
            TimePriceConfigDialog.Builder(requireContext())
                .setBeginTime(startStr)
               .setTitle(getString(R.string.电价配置_新增时段))
                .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(resources.getDimension(R.dimen.dp_32)))
                .setPrice("")
                .showHigher(false)
                .setListener(object : TimePriceConfigDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, startTime: String, endTime: String, price: String, higherPrice: Boolean) {

                        val data  = PriceSettingSetConfigBean.PriceSettingData()
                        data.innerStart=startTime
                        data.innerEnd=endTime
                        data.price=price
                        // The color here is chosen by index modulo the palette size, and
                        // dealWithOverViewData then recolors the slot by price.
                        data.color=ElectricOverView.electricOverView_colorList[mPeriodAdapter.data.size%ElectricOverView.electricOverView_colorList.size]
                        // At the tag cap, a new slot is accepted only when its price already
                        // exists, so the number of distinct prices shown does not grow.
                        if (ovElect.getTagCount()>=10){
                            var haveSimilarData :PriceSettingSetConfigBean.PriceSettingData?=mPeriodAdapter.data.find { it.price == price}
                            if (haveSimilarData!=null){
                                mPeriodAdapter.addData(data)
                                dealWithOverViewData(mPeriodAdapter.data as ArrayList<PriceSettingSetConfigBean.PriceSettingData>)
                                checkPeriodCompete()
                            }
                            else {
                                ToastUtils.showShort(getString(R.string.电价配置_电价种类不能超过10种))
                            }
                        }
                        else {
                            mPeriodAdapter.addData(data)
                            dealWithOverViewData(mPeriodAdapter.data as ArrayList<PriceSettingSetConfigBean.PriceSettingData>)
                            checkPeriodCompete()
                        }


                    }
                })
                .show()

        }
        ClickUtil.applySingleDebouncing(btnReset) {
            reset()

        }
    }
    /**
     * The observer and first load are set up before refreshEditUI applies the canEdit visibility.
     */
    override fun initData() {
        initObserver()
        refreshEditUI()
    }
    private fun initObserver() {
        refreshData()
        // On ACTION_SAVE_TIME_PRICE_CONFIG, each range becomes a PriceSettingBean.Data with its
        // start and end, and each slot is mapped from innerStart/innerEnd/price to
        // start/end/price; colors are not carried over. Setting the action to
        // ACTION_SAVE_STEP_PRICE_CONFIG afterwards passes the save to the next stage, and this
        // observer ignores that value.
        mVm?.action?.observe(this, DataObserver<ElectricityPriceConfigAction> { action ->
            when (action.action) {
                "ACTION_SAVE_TIME_PRICE_CONFIG" -> {
                    mVm?.savePriceSettingSetConfigBean?.tp = ArrayList<PriceSettingBean.Data>()
                    val periodList = ArrayList<PriceSettingBean.Data>()
                    for ((index, item0) in mLeftAdapter.data.withIndex()) {
                        val item: PriceSettingSetConfigBean = item0
                        val data = PriceSettingBean.Data()
                        data.start = item.start
                        data.end = item.end
                        val tp = ArrayList<PriceSettingBean.Data>()
                        item.data?.forEach {
                            val dataN = PriceSettingBean.Data()
                            dataN.start = it.innerStart
                            dataN.end = it.innerEnd
                            dataN.price = it.price
                            tp.add(dataN)
                        }
                        data.data = tp
                        periodList.add(data)
                    }

                    mVm?.savePriceSettingSetConfigBean?.tp = periodList
                    mVm?.action?.value = ElectricityPriceConfigAction("ACTION_SAVE_STEP_PRICE_CONFIG")
                }
            }
        })
    }
    /**
     * Option 0 drops the selected range and every range after it, then selects the one before;
     * option 1 clears everything. For example, with ranges A, B and C and B selected at index 1,
     * only A is kept and index 0 is selected. With index 0 selected, all ranges go and the empty
     * branch sets the selection to -1.
     */
    private fun reset() {

        val data = ArrayList<String>()

        data.add(getString(R.string.电价配置_重置))
        data.add(getString(R.string.电价配置_重置全部))
        MenuDialog.Builder(requireContext())
            .setList(data)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {

                    when {
                        position == 0 -> {
                            if (mLeftAdapter.data.size == 0) {
                                return
                            }
                            // The items are copied into a new list, so the truncation below works
                            // on that copy before it replaces the adapter's list.
                            periodMenuData = ArrayList(mLeftAdapter.data.map { it as PriceSettingSetConfigBean })
                            if (mLeftAdapter.mSelectedPosition < periodMenuData.size) {
                                periodMenuData.subList(mLeftAdapter.mSelectedPosition, periodMenuData.size).clear()
                            }
                            mLeftAdapter.setNewInstance(periodMenuData)
                            checkLeftMenuCompete()
                            if (periodMenuData.size > 0) {
                                mLeftAdapter.mSelectedPosition = mLeftAdapter.mSelectedPosition - 1
                                mPeriodAdapter.setNewInstance(periodMenuData[mLeftAdapter.mSelectedPosition].data)
                                dealWithOverViewData(mPeriodAdapter.data as ArrayList<PriceSettingSetConfigBean.PriceSettingData>)

                                checkPeriodCompete()
                                btnReset.visibility = View.VISIBLE
                            } else {
                                mLeftAdapter.mSelectedPosition = -1
                                mPeriodAdapter.setNewInstance(ArrayList())
                                ovElect.clearUp()
                                btnReset.visibility = View.INVISIBLE
                                btnAdd.visibility = View.INVISIBLE
                            }
                            mLeftAdapter.notifyDataSetChanged()
                        }
                        // This matches the empty state in initView, but makes the footer visible
                        // without checking canEdit; it is reachable only from btnReset, which
                        // stays hidden in read-only mode.
                        position == 1 -> {
                            periodMenuData.clear()
                            periodData.clear()
                            setFootViewHeight(mLeftAdapter.rvHeight)
                            //初始化数据
                            mLeftAdapter.setNewInstance(ArrayList())
                            mPeriodAdapter.setNewInstance(ArrayList())
                            mLeftAdapter.notifyDataSetChanged()
                            vLeftRoot.visibility = View.VISIBLE
                            ovElect.clearUp()
                            btnReset.visibility = View.INVISIBLE
                            btnAdd.visibility = View.INVISIBLE

                        }
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {}
            })
            .show()

    }

     //初始化界面数据
    fun refreshData() {
        // Only the synchronous part sits inside this try; the posted block and the layout listener
        // run later, outside it.
        try {
            if (mVm?.priceSettingBean?.value != null) {
                mVm?.extractPriceConfig(mVm?.priceSettingBean?.value!!, true)
            }
            // When no saved ranges exist, this posted block puts the screen in the empty state
            // once the list has a height.
            rvPeriodMenuList.post {
                val height = rvPeriodMenuList.height.toFloat()
                val fixHeight = if (height < 0) 0F else height
                mLeftAdapter.rvHeight = fixHeight
                if (mVm?.priceSettingBean==null||mVm?.priceSettingBean?.value==null||mVm?.priceSettingBean?.value?.tp==null||mVm?.priceSettingBean?.value?.tp?.size==0) {

                    //初始化数据
                    periodMenuData.clear()
                    periodData.clear()
                    setFootViewHeight(mLeftAdapter.rvHeight)
                    mLeftAdapter.setNewInstance(ArrayList())
                    mPeriodAdapter.setNewInstance(ArrayList())
                    mLeftAdapter.notifyDataSetChanged()
                    vLeftRoot.visibility = View.VISIBLE
                    ovElect.clearUp()
                    btnReset.visibility = View.INVISIBLE
                    btnAdd.visibility = View.INVISIBLE
                }

            }
            // The listener removes itself at its end, so it fills the lists from timePriceBean
            // exactly once, after the next global layout.
            rvPeriodMenuList.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (mVm?.timePriceBean?.value!=null){
                        var periodList=  mVm?.timePriceBean?.value!!

                        periodMenuData.clear()
                        periodMenuData.addAll(periodList)
                        if (periodMenuData.size > 0) {
                            // If periodMenuData[0].data is null, the right list keeps whatever it
                            // showed before.
                            if (periodMenuData[periodMenuData.lastIndex].end.equals("1231")) {//最后一段时间数据是不是12-31号，是的话代表时间段配置完成，不再显示右下角加号
                                mLeftAdapter.hasAddIcon = false
                                vLeftRoot.visibility = View.GONE
                            } else {
                                mLeftAdapter.hasAddIcon = true
                                vLeftRoot.visibility = View.VISIBLE

                            }
                            mLeftAdapter.setNewInstance(periodMenuData)
                            mLeftAdapter.mSelectedPosition = 0
                            if (periodMenuData[0].data != null) {
                                dealWithOverViewData(periodMenuData[0].data!!)
                            }
                            mLeftAdapter.notifyDataSetChanged()
                            checkLeftMenuCompete()
                            checkPeriodCompete()

                        } else {
                            //初始化数据
                            periodMenuData.clear()
                            periodData.clear()
                            mLeftAdapter.setNewInstance(periodMenuData)
                            mPeriodAdapter.setNewInstance(periodData)
                            mLeftAdapter.notifyDataSetChanged()
                            vLeftRoot.visibility = View.VISIBLE

                        }
                    }
                    else {
                        //初始化数据
                        periodMenuData.clear()
                        periodData.clear()
                        mLeftAdapter.setNewInstance(periodMenuData)
                        mPeriodAdapter.setNewInstance(periodData)
                        mLeftAdapter.notifyDataSetChanged()
                        vLeftRoot.visibility = View.VISIBLE
                    }



            rvPeriodMenuList.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //判断时间段里的数据是否完整
    fun checkPeriodCompete() {
        if (canEdit){
            if (mPeriodAdapter.data.size > 0) {
                if (mPeriodAdapter.data[mPeriodAdapter.data.lastIndex].innerEnd == "2400") {
                    btnAdd.visibility = View.GONE
                } else {
                    btnAdd.visibility = View.VISIBLE
                }
            } else {
                btnAdd.visibility = View.VISIBLE
            }
        }else{
            btnAdd.visibility = View.GONE
        }

    }

    //判断时间段配置是否完整
    fun checkLeftMenuCompete() {
        if (mLeftAdapter.data.size > 0) {
            if (mLeftAdapter.data[mLeftAdapter.data.lastIndex].end.equals("1231")) {
                vLeftRoot.visibility = View.GONE
                mLeftAdapter.hasAddIcon = false
            } else {
                vLeftRoot.visibility = View.VISIBLE
                mLeftAdapter.hasAddIcon = true

                if (mLeftAdapter.data.size < 4) {
                    setFootViewHeight(mLeftAdapter.rvHeight / (mLeftAdapter.data.size + 1))
                } else {
                    setFootViewHeight(mLeftAdapter.rvHeight / 4)
                }
            }
        } else {
            vLeftRoot.visibility = View.VISIBLE
            mLeftAdapter.hasAddIcon = true
            setFootViewHeight(mLeftAdapter.rvHeight)
        }
        mLeftAdapter.notifyDataSetChanged()
        if (!canEdit){
            vLeftRoot.visibility = View.GONE
        }

    }

    /**
     * Colors slots by price and hands the list to the adapter, with overview updates posted so
     * they run after the view is laid out. Prices are parsed with NumberUtil.parseDouble. The
     * highest price gets the palette's last color and the lowest its first; when all prices are
     * equal, the min assignment runs second and wins. For example, with prices 0.3, 0.5, 0.8 and
     * 0.5, 0.8 gets the last color, 0.3 the first, the 0.5 at index 1 takes rangeColor[0], and the
     * 0.5 at index 3 reuses index 1's color.
     */
    fun dealWithOverViewData(datas: ArrayList<PriceSettingSetConfigBean.PriceSettingData>) {
        if (datas.size == 0) {
            mPeriodAdapter.setNewInstance(datas)
            ovElect.post {
                ovElect.setRangeData(datas)
                mPeriodAdapter.notifyDataSetChanged()
            }
            return
        }
        // A single slot always takes the palette's first color.
        if (datas.size == 1) {
            val data = datas[0]
            val dataOverViewColor = ElectricOverView.electricOverView_colorList[0]
            data.color = dataOverViewColor
            mPeriodAdapter.setNewInstance(datas)
            ovElect.post {
                ovElect.setRangeData(datas)
                mPeriodAdapter.notifyDataSetChanged()
            }
            return
        }
        var max = NumberUtil.parseDouble(datas[0].price)
        var min = NumberUtil.parseDouble(datas[0].price)
        datas.forEach {
            if (NumberUtil.parseDouble(it.price) > max) {
                max = NumberUtil.parseDouble(it.price)

            }
            if (NumberUtil.parseDouble(it.price) < min) {
                min = NumberUtil.parseDouble(it.price)
            }
        }

        datas.forEach {
            if (max == NumberUtil.parseDouble(it.price)) {
                val dataOverViewColor = ElectricOverView.electricOverView_colorList[ElectricOverView.electricOverView_colorList.size - 1]
                it.color = dataOverViewColor
            }
            if (min == NumberUtil.parseDouble(it.price)) {
                val dataOverViewColor = ElectricOverView.electricOverView_colorList[0]
                it.color = dataOverViewColor
            }
        }
        // Middle colors are the palette without its first and last entries, converted to Int
        // through their string form; for a palette of N colors, there are N-2 of them.
        val rangeColor = ArrayList<Int>()
        ElectricOverView.electricOverView_colorList.forEachIndexed { index, i ->
            if (index != 0 && index != ElectricOverView.electricOverView_colorList.size - 1) {
                rangeColor.add(Integer.parseInt(i.toString()))
            }
        }
        datas.forEachIndexed { index: Int, data: PriceSettingSetConfigBean.PriceSettingData ->
            if (NumberUtil.parseDouble(data.price) != max && NumberUtil.parseDouble(data.price) != min) {
                //否则就通过相等的找到前面的颜色
                var color = ElectricOverView.electricOverView_colorList[0]
                var haveSame = false
                for (i in 0 until index) {
                    //如果前面有相同的值则就赋值前面的颜色，否则就去rangeColor里找
                    if (NumberUtil.parseDouble(datas[i].price) == NumberUtil.parseDouble(data.price)) {
                        color = datas[i].color
                        haveSame = true
                        break
                    }
                }
                // Each new middle price takes the next unused middle color in order; once they run
                // out, remaining prices fall back to the palette's first color.
                if (rangeColor.size > 0 && !haveSame) {
                    //取下一个未使用的颜色
                    color = rangeColor[0]
                    rangeColor.removeAt(0)
                }
                data.color = color
            }
        }
        mPeriodAdapter.setNewInstance(datas)
        ovElect.post {
            ovElect.setRangeData(datas)
            mPeriodAdapter.notifyDataSetChanged()
        }

    }

    /**
     * 设置是否可编辑
     * @param canEdit
     */
    fun setCanEdit(canEdit: Boolean) {
        // Only refreshEditUI runs again here; the footer and slot taps read the new value the next
        // time they are used.
        this.canEdit = canEdit
        refreshEditUI()
    }

    /**
     * 刷新是否编辑ui
     */
    private fun refreshEditUI() {
        // Visibility is set from canEdit alone, so btnAdd may show on a full day until
        // checkPeriodCompete runs again. Any exception, such as a lazy view looked up before mView
        // exists, is printed rather than thrown.
        try {
            clElecPeriodConfig?.visibility = if(canEdit) View.VISIBLE else View.GONE
            rvPeriodList.isEnabled = canEdit
            btnReset.visibility = if(canEdit) View.VISIBLE else View.INVISIBLE
            btnAdd.visibility = if(canEdit) View.VISIBLE else View.INVISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
