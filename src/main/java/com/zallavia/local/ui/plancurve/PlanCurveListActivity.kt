/*
 * Shows the peak-cut time periods for one day type as a list and as coloured bands on an
 * electricity chart, and lets the user add, edit or delete them. Every change goes through the
 * view model, which reports back through string-keyed actions on its action stream. The observer
 * in initObserver is the only place that updates the screen, and a successful save or delete
 * triggers a fresh fetch. That fetch sorts the periods, colours them and feeds the same list to
 * both the adapter and the chart, so list rows and chart bands share colours.
 */
package com.zallavia.local.ui.plancurve

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PlanCurveTimeDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.zallavia.local.ui.plancurve.PeakCutListBean.PeakCutBean
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean.PriceSettingData
import com.zallavia.main.ui.home.priceconfig.view.ElectricOverView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PlanCurveListActivity : LocalVmActivity<PlanCurveVm>() {

    /**
     * rv适配器
     */
    lateinit var mAdapter: PlanCurveListAdapter

    /**
     * 日类型
     */
    var mDateType: Int = 0

    /**
     * 最大的时间段个数
     */
    var mMaxCount: Int = 0

    /**
     * 电价配置控件
     */
    val ovElect by lazy {
        // The lazy views are looked up on first access, which only happens after initView has run,
        // so the layout set by getLayoutId is already in place.
        findViewById<ElectricOverView>(R.id.ov_elec_step_config)
    }

    /**
     * 电价配置区域卡片
     */
    val cvPlanCurve by lazy {
        findViewById<CardView>(R.id.cv_plan_curve)
    }

    /**
     * 规划曲线列表
     */
    val rvList by lazy {
        findViewById<RecyclerView>(R.id.rv_plan_curve_list)
    }

    /**
     * 下拉刷新
     */
    val srlRefresh by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl_refresh)
    }

    /**
     * 添加按钮
     */
    val ivAdd by lazy {
        findViewById<AppCompatTextView>(R.id.tv_add_plan_curve)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_plan_curve_list
    }

    override fun initView() {
        // The day type is read from the "dateType" extra and defaults to 0. It is sent with every
        // fetch and save, so the screen works on one day type only.
        mDateType = intent.getIntExtra("dateType", 0)

        mAdapter = PlanCurveListAdapter()
        rvList?.adapter = mAdapter
        // The empty layout is shown by the adapter whenever its data is empty, for example after a
        // fetch that returns no periods.
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        // Registering the delete icon is what lets the child-click listener in initListener
        // receive its taps.
        mAdapter.addChildClickViewIds(R.id.iv_plan_curve_delete)
        //不开放加载更多
        srlRefresh?.setEnableLoadMore(false)
        // The listeners are attached after the adapter is created because they read mAdapter.data.
        initListener()
    }

    private fun initListener() {
        // Delete asks for confirmation first. The outcome arrives later as "delete_peak_cut" in
        // the observer, not here.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_plan_curve_delete) { //删除选项
                MessageDialog.Builder(mContext)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(getString(R.string.设置_是否删除该时段))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                        }

                        override fun onConfirm(dialog: BaseDialog?) {
                            // The row is read with the position captured at click time. A null
                            // timeId is sent as 0.
                            mCurrentVM?.deletePeakCut(
                                lifecycleOwner,
                                context,
                                mAdapter.data[position].timeId
                                    ?: 0
                            )
                        }
                    }).show()
            }
        }

        // For editing, the dialog receives every period except the tapped one, so the edited
        // period is not compared with its own old range. Each entry is [start as int, end as int,
        // timeId or -1, name or ""].
        mAdapter.setOnItemClickListener { _, _, position ->
            val timeList = arrayListOf<ArrayList<Any?>>()
            //记录除当前项外的时段
            mAdapter.data.forEachIndexed { index, model ->
                if (index != position) {
                    val list = arrayListOf<Any?>()
                    // A missing start or end time is converted as "00:00".
                    list.add(mCurrentVM.transTimeToInt(model.startTime ?: "00:00"))
                    list.add(mCurrentVM.transTimeToInt(model.endTime ?: "00:00"))
                    list.add(model.timeId ?: -1)
                    list.add(model.timeName ?: "")
                    timeList.add(list)
                }
            }

            //编辑
            PlanCurveTimeDialog.Builder(mContext)
                .setTitle(getString(R.string.电价配置_编辑时段))
                .setData(
                    mAdapter.data[position]
                )
                .setCanceledOnTouchOutside(false)
                .setAutoDismiss(false)
                .setTimeGapList(timeList)
                .setListener(object : PlanCurveTimeDialog.OnListener {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }

                    override fun onConfirm(dialog: BaseDialog?, saveBean: PeakCutBean?) {
                        // The final argument is false here and true in the add flow; the rest of
                        // the call matches the add flow.
                        mCurrentVM.savePlanCurveTimeRange(
                            lifecycleOwner,
                            context,
                            saveBean ?: PeakCutBean(),
                            mDateType,
                            false
                        )
                        // Because setAutoDismiss(false) is set, the dialog closes only through
                        // these explicit dismiss calls in both callbacks.
                        dialog?.dismiss()
                    }
                }).show()
        }

        srlRefresh?.setOnRefreshListener {
            // The chart is cleared before refetching. The refresh spinner is stopped by the
            // "stopWaiting" action, not by this listener.
            ovElect?.clearUp()
            mCurrentVM?.getPeakCutList(lifecycleOwner, context, mDateType)
        }

        //增加事件
        ClickUtils.applySingleDebouncing(ivAdd) {
            // Unlike edit, every existing period is passed, since the new one must fit around all
            // of them.
            val timeList = arrayListOf<ArrayList<Any?>>()
            //记录已有时段
            mAdapter.data.forEachIndexed { _, model ->
                val list = arrayListOf<Any?>()
                list.add(mCurrentVM.transTimeToInt(model.startTime ?: "00:00"))
                list.add(mCurrentVM.transTimeToInt(model.endTime ?: "00:00"))
                list.add(model.timeId ?: -1)
                list.add(model.timeName ?: "")
                timeList.add(list)
            }

            PlanCurveTimeDialog.Builder(mContext)
                .setTitle(getString(R.string.电价配置_新增时段))
                .setCanceledOnTouchOutside(false)
                .setAutoDismiss(false)
                .setTimeGapList(timeList)
                .setListener(object : PlanCurveTimeDialog.OnListener {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }

                    override fun onConfirm(dialog: BaseDialog?, saveBean: PeakCutBean?) {

                        mCurrentVM.savePlanCurveTimeRange(
                            lifecycleOwner,
                            context,
                            saveBean ?: PeakCutBean(),
                            mDateType,
                            true
                        )
                        dialog?.dismiss()
                    }
                }).show()
        }

    }

    override fun initData() {
        // The first fetch for mDateType starts here, and the observer is registered right after
        // it.
        mCurrentVM?.getPeakCutList(lifecycleOwner, context, mDateType)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(lifecycleOwner, object : DataObserver<PlanCurveAction> {
            override fun onChanged(data: PlanCurveAction) {
                // Each case checks the type of msg itself, so a payload of the wrong type acts
                // like a null result.
                when (data.action) {
                    "startWaiting" -> {
                        showDialog()
                    }

                    "showToast" -> {
                        val toastMsg = data.msg
                        // A non-String message is passed to the toast as null.
                        ToastUtils.showShort(if (toastMsg is String) toastMsg else null)
                    }

                    "stopWaiting" -> {
                        hideDialog()
                        // "stopWaiting" also ends a pull-to-refresh that is in progress.
                        srlRefresh?.finishRefresh()
                    }

                    "get_peak_cut_list" -> {
                        val result = if (data.msg is PeakCutListBean) data.msg else null
                        ovElect?.clearUp()

                        //无时段折线与点不显示
                        if (result?.list?.isEmpty() ?: true) {
                            ovElect?.visibility = View.GONE
                            cvPlanCurve?.setCardBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.transparent
                                )
                            )
                        } else {
                            ovElect?.visibility = View.VISIBLE
                            cvPlanCurve?.setCardBackgroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.white
                                )
                            )
                        }

                        result?.run {
                            //处理折线图相关
                            dealTimeFrame(result)
                            // A missing max counts as 0.
                            mMaxCount = max ?: 0
                            //限制最大添加的时间个数
                            if (list.size >= mMaxCount) {
                                ivAdd?.visibility = View.GONE
                            } else {
                                ivAdd?.visibility = View.VISIBLE
                            }
                            // For an empty list the button shows only when max is above 0. Max 0
                            // with 0 periods hides it.
                            if (list.size == 0) {
                                if (mMaxCount == 0) {
                                    ivAdd?.visibility = View.GONE
                                } else {
                                    ivAdd?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                    "delete_peak_cut" -> {
                        val result = if (data.msg is DeviceResponseBean) {
                            data.msg
                        } else {
                            null
                        }
                        result?.run {
                            // Code 0 means success. On success the list is refetched, which runs
                            // back through "get_peak_cut_list".
                            if (code == 0) {
                                ToastUtils.showShort(getString(R.string.创建电站_删除成功))
                                mCurrentVM?.getPeakCutList(lifecycleOwner, context, mDateType)
                            } else {
                                ToastUtils.showShort(getString(R.string.删除失败))
                            }
                        }
                    }

                    "save_peak_cut_time_range" -> {
                        val result = if (data.msg is DeviceResponseBean) {
                            data.msg
                        } else {
                            null
                        }
                        result?.run {
                            if (code == 0) {
                                ToastUtils.showShort(getString(R.string.公共_保存成功))
                                mCurrentVM?.getPeakCutList(lifecycleOwner, context, mDateType)
                            } else {
                                ToastUtils.showShort(getString(R.string.保存失败))
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 电价数据相关
     */
    private fun dealTimeFrame(result: PeakCutListBean) {
        val priceList = arrayListOf<PriceSettingData>()

        //列表中的时间段先按照时间排序 13:00之类的
        result.list.takeIf { it.size > 1 }
            ?.sortBy { it.startTime?.replace(":", "")?.toInt() }

        //根据数据分配数据
        result.list.forEachIndexed { index, bean ->
            //按序分配颜色
            val color =
                ElectricOverView.electricOverView_colorList[index % ElectricOverView.electricOverView_colorList.size]
            bean.color = color

            val priceSettingData = PriceSettingData()
            //开始时间
            var validData = false
            // The start is zero-padded to HHmm, so "9:5" becomes "0905". A null start or one
            // without a colon falls back to "0000" and does not count as valid. A value with extra
            // colons leaves innerStart unset.
            if (bean.startTime != null && bean.startTime!!.contains(":")) {
                val startList = bean.startTime!!.split(":")
                if (startList.size == 2) {
                    val hour = String.format("%02d", NumberUtil.parseInt(startList[0]))
                    val minute = String.format("%02d", NumberUtil.parseInt(startList[1]))
                    priceSettingData.innerStart = hour + minute
                    validData = true
                }
            } else {
                priceSettingData.innerStart = "0000"
            }

            //结束时间
            if (bean.endTime != null && bean.endTime!!.contains(":")) {
                // The end time follows the same rules as the start time.
                val endList = bean.endTime!!.split(":")
                if (endList.size == 2) {
                    val hour = String.format("%02d", NumberUtil.parseInt(endList[0]))
                    val minute = String.format("%02d", NumberUtil.parseInt(endList[1]))
                    priceSettingData.innerEnd = hour + minute
                    // A period counts as valid if either its start or its end parsed, not
                    // necessarily both.
                    validData = true
                }
            } else {
                priceSettingData.innerEnd = "0000"
            }

            priceSettingData.color = color
            // The price is fixed at "0" because the top price label is hidden before the bands are
            // drawn.
            priceSettingData.price = "0"

            //有时间才处理数据
            if (validData) {
                // Only periods with a parsed time reach the chart. The adapter still receives
                // every period.
                priceList.add(priceSettingData)
            }
        }
        //设置点的数据
        if (priceList.isNotEmpty()) {
            // post queues the range update on the view's UI thread after the current handler
            // returns, following the clearUp and visibility change made in the observer.
            ovElect?.post {
                ovElect?.hideTopPrice()
                ovElect?.setRangeData(priceList)
            }
        }
        //设置列表数据
        mAdapter.setNewInstance(result.list)
    }

}
