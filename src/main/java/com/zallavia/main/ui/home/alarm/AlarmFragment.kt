/*
 * Shows the alarm list screen with a header pie chart of alarm counts by level, pull-to-refresh,
 * paging, a filter dialog and an optional offline-device banner. initView reads the launch
 * arguments and seeds the AlarmVm filters; initData starts the first load and subscribes to the
 * VM's action stream. Every later UI change is driven by named actions in initObserver. The
 * header, pie chart and filter dialog are built lazily on the first "ACTION_SET_ALARM_CHART"
 * action, so the header's lateinit views and filterDialog exist only after that action arrives.
 * Filter, pie-slice and refresh events all write filter fields on the VM and then call
 * getAlarmList.
 */
package com.zallavia.main.ui.home.alarm

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.charts.PieChart
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.AlarmFilterDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.hjq.permissions.XXPermissions
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.Clickable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class AlarmFragment : AppVmFragment<AlarmVm>() {
    /**
     * Each lazy view lookup uses !!, so touching these before the fragment's view (mView) exists
     * throws instead of returning null.
     */
    val tbTitle: MyTitleBar by lazy { mView?.findViewById(R.id.tb_alarm)!! }
    val vEmpty: View? by lazy { mView?.findViewById(R.id.v_empty) }
    val rlAlarmRefresh: SmartRefreshLayout by lazy { mView?.findViewById(R.id.rl_alarm_refresh)!! }
    val rvAlarmList: RecyclerView by lazy { mView?.findViewById(R.id.rv_alarm_list)!! }
    val alarmAdapter: AlarmAdapter by lazy { AlarmAdapter() }
    val ivHistory: AppCompatImageView by lazy { mView?.findViewById(R.id.iv_alarm_history)!! }
    val ivFilter: AppCompatImageView by lazy { mView?.findViewById(R.id.iv_alarm_filter)!! }
    val clOfflineTitle: View by lazy { mView?.findViewById(R.id.cl_alarm_offline_title)!! }
    val tvOfflineNote: AppCompatTextView by lazy { mView?.findViewById(R.id.tv_alarm_offline)!! }

    lateinit var tvTotal: AppCompatTextView
    var tvAlarmImportant: TextView? = null
    var tvAlarmImportantProgress: TextView? = null
    var tvAlarmSecondary: TextView? = null
    var tvAlarmSecondaryProgress: TextView? = null
    var tvAlarmPrompt: TextView? = null
    var tvAlarmPromptProgress: TextView? = null
    lateinit var pieChart: PieChart
    lateinit var ivQuest: AppCompatImageView
    lateinit var filterDialog: AlarmFilterDialog.Builder
    /**
     * Becomes true on the first refreshEmptyView call, so the skeleton placeholder is swapped for
     * the real empty layout exactly once.
     */
    var hasEmptyView = false

    //从电站进入时默认筛选本电站
    var fromStationId: Long = -1
    var sn: String = ""
    var fromStation = false

    /**
     * When true, initData also requests the partial-offline count that drives the offline banner.
     */
    var fromStationAnd = false
    /**
     * Forwarded unchanged to DeviceListActivity when the offline banner link is tapped.
     */
    var wpermission = false

    var fromPush = false

    companion object {
        /**
         * Packs the flags into arguments under fixed keys that initView reads back; the keys must
         * match exactly, including the "stationId" and "wPermission" spellings that differ from
         * the parameter names.
         */
        fun newInstance(
            fromStation: Boolean = false,
            fromStationId: Long = 0,
            sn: String = "",
            fromStationAnd: Boolean = false,
            wpermission: Boolean = false
        ): AlarmFragment {
            return AlarmFragment().apply {
                this.arguments = Bundle().apply {
                    putBoolean("fromStation", fromStation)
                    putLong("stationId", fromStationId)
                    putString("sn", sn)
                    putBoolean("fromStationAnd", fromStationAnd)
                    putBoolean("wPermission", wpermission)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_alarm
    }

    override fun initView() {
        // Arguments must be read here, before any list request, because the station and serial
        // filters are copied into the VM right below.
        fromStation = arguments?.getBoolean("fromStation") ?: false
        fromStationId = arguments?.getLong("stationId") ?: -1
        fromStationAnd = arguments?.getBoolean("fromStationAnd") ?: false
        wpermission = arguments?.getBoolean("wPermission") ?: false
        sn = arguments?.getString("sn") ?: ""
        // Station-scoped mode fixes the filter to that station, hides the history and filter icons
        // so the scope cannot be changed, and turns the left title icon into a back button that
        // closes the host activity.
        if (fromStation) {
            mCurrentVM.filterStationId = fromStationId
            mCurrentVM.filterSn = sn
            ivHistory.visibility = View.GONE
            ivFilter.visibility = View.GONE
            tbTitle.setLeftIcon(R.drawable.icon_tyq_fanhui)

            tbTitle.setOnTitleBarListener(object :OnTitleBarListener{
                override fun onLeftClick(view: View?) {
                    attachActivity?.finish()
                }

                override fun onTitleClick(view: View?) {

                }

                override fun onRightClick(view: View?) {

                }

            })
        } else {
            // Outside station mode the left icon is set to a transparent colour resource, so no
            // back arrow shows.
            tbTitle.setLeftIcon(R.color.transparent)
        }
        rvAlarmList.layoutManager = LinearLayoutManager(requireContext())
        rvAlarmList.adapter = alarmAdapter
        // The skeleton layout shows while the first request is pending; refreshEmptyView replaces
        // it after the first response.
        alarmAdapter.setEmptyView(R.layout.item_alarm_skeleton)
        alarmAdapter.showOrderIcon(true)
        // Both click paths serialise the tapped AlarmBean to JSON with Gson; the position indexes
        // adapter.data directly, as passed by the adapter's child-click listener.
        alarmAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_alarm_operate -> {
                    // When LocalUserManager.isSimpleUser() is true, order creation is blocked with
                    // a toast; otherwise CreateOrderActivity opens with type 0 and the alarm JSON.
                    if (LocalUserManager.isSimpleUser()) {
                        ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    } else {
                        val intent = Intent(requireContext(), CreateOrderActivity::class.java)
                        intent.putExtra("alarmData", GsonUtils.toJson(alarmAdapter.data[position]))
                        intent.putExtra("type", 0)
                        startActivity(intent)
                    }
                }
                R.id.cl_alarm_item -> {
                    // The detail screen gets both the full alarm JSON and its eventId as a string.
                    startActivity(Intent(requireContext(), AlarmDetailActivity::class.java)
                        .putExtra("alarmData", GsonUtils.toJson(alarmAdapter.data[position]))
                        .putExtra("alarmId", "${alarmAdapter.data[position].eventId}"))
                }
                else -> {}
            }
        }
        initListener()
    }

    //创建头部View
    private fun initHeadView() {
        // The guard makes this run once per adapter; later chart actions reuse the same header and
        // views and only refresh their contents.
        if (!alarmAdapter.hasHeaderLayout()) {
            val headView = attachActivity?.let {
                mCurrentVM.dealAlarmHeaderView(
                    it,
                    rvAlarmList
                )
            }
            // If attachActivity is null, headView is null and this !! throws, so the method relies
            // on the fragment being attached when the chart action arrives.
            alarmAdapter.addHeaderView(headView!!)
            // Keeps the header visible even when the list is empty, so the chart stays on screen
            // with zero alarms.
            alarmAdapter.headerWithEmptyEnable = true
            pieChart = headView?.findViewById(R.id.piechart)!!
            tvTotal = headView?.findViewById(R.id.tv_total)!!
            ivQuest = headView?.findViewById(R.id.iv_alarm_question)!!
            tvAlarmImportant = headView?.findViewById(R.id.tvAlarmImportant)
            tvAlarmImportantProgress = headView?.findViewById(R.id.tvAlarmImportantProgress)
            tvAlarmSecondary = headView?.findViewById(R.id.tvAlarmSecondary)
            tvAlarmSecondaryProgress = headView?.findViewById(R.id.tvAlarmSecondaryProgress)
            tvAlarmPrompt = headView?.findViewById(R.id.tvAlarmPrompt)
            tvAlarmPromptProgress = headView?.findViewById(R.id.tvAlarmPromptProgress)
            // The filter dialog is created only here, which is why the filter icon shows a retry
            // toast until the first chart action has arrived. Its height is 80% of the screen,
            // e.g. 1600 px × 0.8 = 1280 px.
            filterDialog = AlarmFilterDialog.Builder(requireContext(), lifecycleOwner)
                .setHeight((ScreenUtils.getScreenHeight() * 0.8f).toInt())
                .setVm(mCurrentVM)
                .setListener(object : AlarmFilterDialog.OnListener {
                    override fun onToScan() {
                        applyScanPermission()
                    }

                    override fun onSelected(
                        dialog: BaseDialog?,
                        stationId: Long,
                        deviceId: Long,
                        sn: String,
                        stationName: String?,
                        startDate: String?,
                        endDate: String?,
                        isReset: Boolean?
                    ) {
                        // A reset also clears the level filter to "-1" and the pie selection
                        // (currentLight), so the chart and list both go back to all levels;
                        // station, device and serial always come from the dialog.
                        if (isReset == true) {
                            mCurrentVM.filterEventLevel = "-1"
                            mCurrentVM.currentLight = null
                        }
                        mCurrentVM.filterStationId = stationId
                        mCurrentVM.filterSn = sn
                        mCurrentVM.filterDeviceId = deviceId
                        // The third argument true is used by every path that should restart the
                        // list from its first page after filters change.
                        mCurrentVM.getAlarmList(lifecycleOwner, mContext, true)
                    }
                })
            // An empty no-data text avoids the chart's default message flashing before real slices
            // are set.
            pieChart.setNoDataText("")
            val perList = ArrayList<PerData>()
            // Primes the chart with an empty slice list and no selection listener; the chart
            // action later calls setPieChart again with real data and a listener.
            mCurrentVM.setPieChart(mContext, pieChart, perList, null)
            ClickUtils.applySingleDebouncing(ivQuest) {
                // Builds one message from three label and explanation pairs, each pair joined by "
                // : " and pairs separated by a blank line.
                val tipsStr =
                    getString(R.string.告警_重要) + " : " + getString(R.string.重要告警_名词解释) + "\n\n" + getString(
                        R.string.告警_次要
                    ) + " : " + getString(
                        R.string.次要告警_名词解释
                    ) + "\n\n" + getString(R.string.告警_提示) + " : " + getString(R.string.提示告警_名词解释)
                AppDialog.showNoticeDialog(mContext, tipsStr, object : ScrollMessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
            }
        }
    }

    override fun onLeftClick(view: View) {
        // The back action finishes the host only when it is a RealTimeAlarmActivity; in other
        // hosts the tap does nothing here.
        if (activity is RealTimeAlarmActivity) {
            activity?.finish()
        }
    }

    private fun initListener() {
        rlAlarmRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // A pull-to-refresh reloads from the first page with the current VM filters.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentVM.getAlarmList(lifecycleOwner, mContext, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Paging needs at least one loaded row; with an empty list the load-more spinner
                // is stopped at once and no request is sent.
                if (alarmAdapter.data.size > 0) {
                    mCurrentVM.getAlarmList(lifecycleOwner, mContext, false, true)
                } else {
                    rlAlarmRefresh.finishLoadMore()
                }
            }

        })
        ClickUtils.applySingleDebouncing(ivHistory) {
            startActivity(Intent(requireContext(), AlarmHistoryActivity::class.java))
        }
        // Debounced so rapid taps open at most one dialog.
        ClickUtils.applySingleDebouncing(ivFilter) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                if (this::filterDialog.isInitialized) {
                    filterDialog.show()
                } else {
                    toast(R.string.网络提示_请稍后重试)
                }
            }
        }
    }


    private fun toScan() {
        XXPermissions.with(this)
            .permission(Manifest.permission.CAMERA)
            .request(object : PermissionCallback() {

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // The scanner opens only when every requested permission, here just CAMERA,
                    // was granted; a partial grant does nothing.
                    if (all) {
                        startActivityForResult(
                            Intent(
                                activity,
                                ScannerActivity::class.java
                            ), ScanResultCallback(this@AlarmFragment)
                        )
                    }
                }
            })
    }

    override fun initData() {
        // isFromChart = false marks this as the initial load rather than one triggered by a pie
        // selection.
        mCurrentVM.getAlarmList(this, mContext, true, isFromChart = false)

        if (fromStationAnd) {
            mCurrentVM.getPartialOfflineNum(this, mContext, fromStationId)
        }

        // Pull-to-refresh stays disabled until the first success or failure action re-enables it,
        // so a second request cannot start while the first is in flight.
        rlAlarmRefresh.setEnabled(false)
        initObserver()
    }

    private fun initObserver() {
        // Actions are dispatched by string name; an unknown name is ignored by the final else
        // branch.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
                "showToast" -> toast(action.msg as? String)
                "ACTION_GET_ALARM_SUCCESS" -> {
                    rlAlarmRefresh.setEnabled(true)
                    rlAlarmRefresh.finishRefresh()
                    val data = action.msg as? ArrayList<AlarmBean>
                    // data?.isEmpty() != false is true both for an empty list and for a null or
                    // wrongly typed msg, so paging is disabled in either case.
                    if (data?.isEmpty() != false) {
                        rlAlarmRefresh.setEnableLoadMore(false)
                    } else {
                        rlAlarmRefresh.setEnableLoadMore(true)
                    }
                    // setList replaces all rows, matching a request made with the first-page flag.
                    alarmAdapter.setList(data)
                    refreshEmptyView()
                }

                "ACTION_GET_ALARM_SUCCESS_ADD" -> {
                    rlAlarmRefresh.setEnabled(true)
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                    val data = action.msg as? ArrayList<AlarmBean>
                    // An empty or null page means the end was reached, so load-more is turned off;
                    // a non-empty page leaves it as it was.
                    if (data?.isEmpty() != false) {
                        rlAlarmRefresh.setEnableLoadMore(false)
                    }
                    // Pages are appended, so a duplicate row sent by the server shows twice.
                    data?.let { alarmAdapter.addData(it) }
                    refreshEmptyView()
                }

                "ACTION_GET_ALARM_FAIL" -> {
                    // On failure both spinners stop and the empty view is recomputed from whatever
                    // rows are already in the adapter.
                    rlAlarmRefresh.setEnabled(true)
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                    refreshEmptyView()
                }

                "ACTION_SET_ALARM_CHART" -> {
                    // Must run before the lines below, because pieChart, tvTotal and the level
                    // text views are assigned inside initHeadView.
                    initHeadView()
                    // These casts are unchecked; a missing key or a different type throws here
                    // rather than being skipped.
                    val dataMap = action.msg as HashMap<*, *>
                    val perList = dataMap["perList"] as ArrayList<PerData>
                    val levelList = dataMap["levelList"] as ArrayList<AlarmLevelBean>
                    val total = dataMap["total"] as Int
                    mCurrentVM.setPieChart(mContext, pieChart, perList,
                        object : AlarmVm.OnPieSelectListener {
                            // Selecting a slice filters by its level code and restarts from page
                            // one; load-more is re-enabled because an earlier empty page may have
                            // disabled it.
                            override fun onPieSelect(alarmLevelBean: AlarmLevelBean) {
                                mCurrentVM.filterEventLevel =
                                    alarmLevelBean.eventLevelCode.toString()
                                rlAlarmRefresh.setEnableLoadMore(true)
                                mCurrentVM.getAlarmList(lifecycleOwner, mContext, true, true)
                            }

                            // Deselecting restores the all-levels value "-1".
                            override fun onPieSelectNoSelect() {
                                mCurrentVM.filterEventLevel = "-1"
                                rlAlarmRefresh.setEnableLoadMore(true)
                                mCurrentVM.getAlarmList(lifecycleOwner, mContext, true, true)
                            }

                        })
                    val sum = levelList.sumOf { it.count.toInt() }
                    // The total label shows the map's "total" value as sent, not a sum of the
                    // level counts.
                    tvTotal.text = total.toString()
                    var importantCount = 0
                    var secondaryCount = 0
                    var promptCount = 0
                    // Level codes 1, 2 and 3 map to important, secondary and prompt; other codes
                    // are ignored, and if a code repeats, the last entry wins.
                    levelList.forEach {
                        when (it.eventLevelCode) {
                            1 -> importantCount = it.count.toInt()
                            2 -> secondaryCount = it.count.toInt()
                            3 -> promptCount = it.count.toInt()
                        }
                    }
                    // Percentages are computed from the three counts in that fixed order, so
                    // indexes 0, 1 and 2 below belong to codes 1, 2 and 3.
                    val percentValue = NumberUtil.getPercentValue(
                        intArrayOf(
                            importantCount,
                            secondaryCount,
                            promptCount
                        )
                    )
                    levelList.forEach {
                        when (it.eventLevelCode) {
                            1 -> {
                                // The percentage is formatted with scale 1 and a % sign appended,
                                // e.g. a value of 33.3 is shown as "33.3%".
                                val value = NumberUtil.parseDoubleScale(
                                    percentValue[0].toString(),
                                    1,
                                    false
                                )
                                tvAlarmImportant?.text = it.count.toString()
                                tvAlarmImportantProgress?.text = "$value%"
                            }

                            2 -> {
                                val value = NumberUtil.parseDoubleScale(
                                    percentValue[1].toString(),
                                    1,
                                    false
                                )

                                tvAlarmSecondary?.text = it.count.toString()
                                tvAlarmSecondaryProgress?.text = "$value%"
                            }

                            3 -> {
                                val value = NumberUtil.parseDoubleScale(
                                    percentValue[2].toString(),
                                    1,
                                    false
                                )

                                tvAlarmPrompt?.text = it.count.toString()
                                tvAlarmPromptProgress?.text = "$value%"
                            }

                            else -> {}
                        }
                    }

                    // Clearing minWidth first lets each label shrink to its new text before
                    // measuring; without it an earlier wider minimum would stick.
                    tvAlarmImportant?.minWidth = 0
                    tvAlarmSecondary?.minWidth = 0
                    tvAlarmPrompt?.minWidth = 0
                    // After 30 ms, the widest of the three labels sets the minWidth of all three
                    // so the columns line up, e.g. widths 40, 56 and 48 px give all three a 56 px
                    // minimum. Zero widths, as before layout, leave the minimums cleared.
                    tvAlarmImportant?.postDelayed({
                        val maxWidth =
                            intArrayOf(
                                tvAlarmImportant?.width ?: 0,
                                tvAlarmSecondary?.width ?: 0,
                                tvAlarmPrompt?.width ?: 0,
                            ).maxOrNull() ?: 0
                        if (maxWidth > 0) {
                            tvAlarmImportant?.minWidth = maxWidth
                            tvAlarmSecondary?.minWidth = maxWidth
                            tvAlarmPrompt?.minWidth = maxWidth
                        }
                    }, 30)

                    // The chart action also ends any running refresh or load-more animation.
                    rlAlarmRefresh.finishRefresh()
                    rlAlarmRefresh.finishLoadMore()
                    refreshEmptyView()
                }

                "ACTION_GET_OFFLINE_NUM" -> {
                    val data = action.msg as? Int
                    if (data != null) {
                        // A count of 0 hides the banner and returns early so no text is built.
                        if (data == 0) {
                            clOfflineTitle.visibility = View.GONE
                            return@DataObserver
                        }
                        clOfflineTitle.visibility = View.VISIBLE
                        val fullStr = getString(R.string.设备离线_名词解释)
                        // The [xx1] placeholder is replaced first, so the [xx2] index found next
                        // is measured in the text that is finally displayed.
                        var atString = fullStr.replace("[xx1]", "$data")

                        val tipAction = getString(R.string.设备运行情况)
                        val jumpStartIndex = atString.indexOf("[xx2]", 0, false)
                        atString = atString.replace("[xx2]", tipAction)

                        // The span covers exactly the inserted link text, e.g. if [xx2] starts at
                        // index 22 and the link text is 6 characters long, both spans cover 22 to
                        // 28.
                        val jumpLength = tipAction.length
                        var ss = SpannableString(atString)
                        ss.setSpan(
                            Clickable { view ->
                                val intent = Intent(
                                    activity,
                                    DeviceListActivity::class.java
                                )
                                // The device list opens on this station with fixOffline set to
                                // true, passing along the write-permission flag.
                                intent.putExtra("stationId", fromStationId)
                                intent.putExtra("wpermission", wpermission)
                                intent.putExtra("fixOffline", true)
                                startActivity(intent)

                            },
                            jumpStartIndex,
                            jumpLength + jumpStartIndex,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                        //设置颜色
                        ss.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(mContext,
                                R.color.kh_primary_color_blue_40a4d6)),
                            jumpStartIndex,
                                //需要设置的字符长度
                            jumpLength + jumpStartIndex,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        tvOfflineNote.text = ss
                        // LinkMovementMethod is what routes taps to the clickable span; without it
                        // the text is styled but not tappable.
                        tvOfflineNote.movementMethod = LinkMovementMethod.getInstance()   //开始响应点击事件
                        tvOfflineNote.highlightColor =
                            ContextCompat.getColor(mContext, R.color.transparent)//设置点击后的颜色为透明

                    } else {
                        clOfflineTitle.visibility = View.GONE
                    }
                }

                "ACTION_SHOW_OFFLINE_TITLE" -> {
                    // A null or non-Boolean msg hides the banner, the same as false.
                    val data = action.msg as? Boolean
                    if (data == true) {
                        clOfflineTitle.visibility = View.VISIBLE
                    } else {
                        clOfflineTitle.visibility = View.GONE
                    }
                }

                else -> {}
            }
        })
    }

    /**
     * On first call the skeleton placeholder is replaced by view_empty, so the loading skeleton
     * only shows before the first response. After that, only the vEmpty view's visibility is
     * updated, based on whether the adapter currently has rows.
     */
    private fun refreshEmptyView() {
        if (!hasEmptyView) {
            hasEmptyView = true
            alarmAdapter.setEmptyView(R.layout.view_empty)
        }
        vEmpty?.visibility = if (alarmAdapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()

    }


    /**
     * Called from the filter dialog's scan request and hands off to toScan, which asks for the
     * camera permission first.
     */
    private fun applyScanPermission() {
        toScan()
    }
}
