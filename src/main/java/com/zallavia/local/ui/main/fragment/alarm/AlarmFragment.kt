/*
 * Shows the alarm points held by AlarmVm as a list that can be filtered, with a pie chart and
 * count and percentage labels for important and common alarms. initView binds the views, the
 * adapter and pull-to-refresh. initData then reads the exit-button argument, observes the view
 * model's keys, alarmCount and action LiveData, and starts an automatic refresh. Each keys
 * emission rebuilds the list through refreshData with the current filterLevel, and selecting a pie
 * slice replaces that filter. Point updates arrive through dealLocalInfo and loop notifications,
 * resumes schedule a delayed re-request, and the exit button confirms through a dialog before
 * leaving sub-device mode, leaving slave-machine mode or posting a login-exit event.
 */
package com.zallavia.local.ui.main.fragment.alarm

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.YoYo
import com.github.mikephil.charting.charts.PieChart
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.LocalMainActivity
import com.zallavia.local.ui.main.fragment.alarm.adapter.AlarmAdapter
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.password.SendPermissionPassword
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 *    Desc    : 告警Fragment
 */
class AlarmFragment : LocalVmFragment<AlarmVm>() {

    /**
     * Request code passed to RouteMrg.toAlarmDetail when a list item is opened.
     */
    val REQUESE_CODE_ALARM_DETAIL = 0x0011
    var refreshLayout: SmartRefreshLayout? = null
    var vlPiechart: ConstraintLayout? = null
    var vEmpty: View? = null
    var llContent: LinearLayout? = null
    var recyclerView: RecyclerView? = null
    var tvTitle: TextView? = null
    var tvExit: TextView? = null
    var pieChart: PieChart? = null
    var rlImportant: ConstraintLayout? = null
    var rlCommon: ConstraintLayout? = null
    var tvImportant: TextView? = null
    var tvImportantProgress: TextView? = null
    var tvCommon: TextView? = null
    var tvCommonProgress: TextView? = null
    var tvTotalCount: TextView? = null
    lateinit var adapter: AlarmAdapter
    /**
     * Alarm level the list is filtered by; empty means no filter. A pie slice selection sets it,
     * and every later keys emission reuses it, so the filter survives refreshes.
     */
    var filterLevel = ""
    /**
     * Built on the first call to showExitDialog and reused on every later call.
     */
    var exitDialog: BaseDialog? = null

    companion object {

        private const val KEY_SHOW_EXIT = "show_exit"

        /**
         * @param isShowExit 是否显示退出
         */
        fun newInstance(isShowExit: Boolean = false): AlarmFragment {
            // Stores the flag in the arguments under KEY_SHOW_EXIT so initData can read it; for
            // example, newInstance(true) makes tvExit visible.
            val fragment = AlarmFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_SHOW_EXIT, isShowExit)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_local_alarm

    override fun initView() {
        // Gives the header a top margin equal to the status bar height so the header sits below
        // the status bar.
        mView?.findViewById<LinearLayout>(R.id.llHead)?.let {
            BarUtils.addMarginTopEqualStatusBarHeight(it)
        }
        refreshLayout = mView?.findViewById(R.id.refreshLayout)
        vlPiechart = mView?.findViewById(R.id.vlPiechart)
        recyclerView = mView?.findViewById(R.id.recyclerView)
        tvTitle = mView?.findViewById(R.id.tvTitle)
        tvExit = mView?.findViewById(R.id.tvExit)
        pieChart = mView?.findViewById(R.id.piechartAlarm)
        rlImportant = mView?.findViewById(R.id.rlImportant)
        rlCommon = mView?.findViewById(R.id.rlCommon)
        tvImportant = mView?.findViewById(R.id.tvImportant)
        tvImportantProgress = mView?.findViewById(R.id.tvImportantProgress)
        tvCommon = mView?.findViewById(R.id.tvCommon)
        tvCommonProgress = mView?.findViewById(R.id.tvCommonProgress)
        tvTotalCount = mView?.findViewById(R.id.tvTotalCount)
        vEmpty = mView?.findViewById(R.id.vEmpty)
        llContent = mView?.findViewById(R.id.llContent)
        // The adapter is lateinit, so initView must run before refreshData or the action observer
        // touches it.
        adapter = AlarmAdapter(mContext).apply {
            setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                    RouteMrg.toAlarmDetail(REQUESE_CODE_ALARM_DETAIL, getItem(position))
                }
            })
        }
        recyclerView?.adapter = adapter
        // Only pull-to-refresh is used, and it requests data with fromRefresh set to true.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.requestAlarmData(fromRefresh = true)
        }

        // Debounced so quick repeated taps do not trigger the dialog several times.
        ClickUtil.applySingleDebouncing(tvExit) {
            showExitDialog()
        }
        // An empty no-data text keeps a chart with no data blank.
        pieChart?.noDataText = ""
        ChartHelper.setPieChart(mContext, pieChart)
    }

    override fun initData() {

        val isShowExit = getBoolean(KEY_SHOW_EXIT)
        // The exit button is visible only when the fragment was created with isShowExit set to
        // true.
        tvExit?.visibility = if (isShowExit) View.VISIBLE else View.GONE

        mCurrentVM.keys.observe(this) {
            // Every keys emission ends the refresh indicator after 100 ms, whether or not it
            // carries data.
            refreshLayout?.finishRefresh(100)
            if (it.isNotEmpty()) {
                vEmpty?.visibility = View.GONE
                // The fade-in runs only when the content goes from hidden to shown. An empty list
                // shows vEmpty but leaves llContent as it is.
                if (llContent?.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                    llContent?.visibility = View.VISIBLE
                }
            } else {
                vEmpty?.visibility = View.VISIBLE
            }
            // Re-applies the current filter so new data respects the selected slice.
            refreshData(filterLevel)
        }

        mCurrentVM.alarmCount.observe(this) {
            // percentValue follows the order of the array passed in: index 0 is important and
            // index 1 is common. Each value is formatted by parseDoubleScale with scale 1 and gets
            // a percent sign.
            val percentValue = NumberUtil.getPercentValue(intArrayOf(it.importantCount, it.commonCount))
            tvImportant?.text = "${it.importantCount}"
            tvCommon?.text = "${it.commonCount}"
            tvImportantProgress?.text =
                NumberUtil.parseDoubleScale(percentValue[0].toString(), 1, false) + "%"
            tvCommonProgress?.text =
                NumberUtil.parseDoubleScale(percentValue[1].toString(), 1, false) + "%"
            tvTotalCount?.text = it.totalCount.toString()

            // The chart area is hidden when totalCount is 0.
            vlPiechart?.visibility = if (it.totalCount > 0) View.VISIBLE else View.GONE
            pieChart?.data?.let { pieData ->
                pieChart?.clearValues()
            }

            // The chart is rebuilt on every count emission. Its listener sets filterLevel and
            // re-filters the list at once.
            mCurrentVM.setPieChart(mContext, pieChart, it.charts, false, object : AlarmVm.OnPieSelectListener {
                override fun onPieSelect(level: String) {
                    // 按选中的告警级别筛选列表
                    filterLevel = level
                    refreshData(filterLevel)
                }
            })

            // Min widths are reset first so the measured widths reflect the new text. The post
            // waits for layout before measuring, then gives both views the larger width so the two
            // columns line up; for example, widths 40 and 56 make both minimums 56.
            tvImportant?.minWidth = 0
            tvCommon?.minWidth = 0
            tvImportant?.post {
                val maxWidth = intArrayOf(tvImportant?.width ?: 0, tvCommon?.width ?: 0).maxOrNull()
                // Skipped while neither view has a measured width yet.
                if (maxWidth ?: 0 > 0) {
                    tvImportant?.minWidth = maxWidth!!
                    tvCommon?.minWidth = maxWidth!!
                }
            }
        }

        mCurrentVM.action.observe(this) {
            // Only NOTIFY_ADAPTER is handled here. It redraws the current rows without replacing
            // the list.
            if (it.action == MonitorAction.NOTIFY_ADAPTER) {
                adapter.notifyDataSetChanged()
            }
        }

        // After 300 ms this triggers the refresh listener, which loads the first data.
        refreshLayout?.autoRefresh(300)
    }

    /**
     * 刷新数据
     * @param filterLevel 告警级别
     */
    fun refreshData(filterLevel: String) {
        // Filters from the view model's full list rather than the adapter's, so changing the
        // filter never loses items. Nothing happens while keys has no value.
        val datas = mCurrentVM.keys.value
        if (datas != null) {
            val newDatas: MutableList<PointBean> = ArrayList()
            for (bean in datas) {
                if (TextUtils.isEmpty(filterLevel)) {
                    newDatas.add(bean)
                } else {
                    // With a filter set, only YXPointBean entries whose group equals the level are
                    // kept; any other PointBean type is dropped.
                    if (bean is YXPointBean && filterLevel == bean.group) {
                        newDatas.add(bean)
                    }
                }
            }
            // Replaces the adapter's data with a new list on every call.
            adapter.data = newDatas
        }
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Ignores events that arrive before initView has bound the views.
        if (refreshLayout == null) {
            return
        }
        val keyEvent = event.keyEvent
        if (keyEvent != null) {
            for (bean in keyEvent) {
                // Only "point_info" entries are forwarded. The cast is a safe cast, so data of
                // another type reaches dealPointInfo as null.
                if ("point_info" == bean.type) {
                    val beans = bean.data as? MutableList<PointBean>
                    mCurrentVM.dealPointInfo(beans)
                }
            }
        }
    }

    override fun onActivityResume() {
        super.onActivityResume()
        Timber.tag("Test").d("准备更新列表:onActivityResume:AlarmFragment")
        refreshChangeData()
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        // The first resume is skipped because the autoRefresh in initData already covers the
        // initial load.
        if (!first) {
            Timber.tag("Test").d("准备更新列表:onFragmentResume:AlarmFragment")
            refreshChangeData()
        }
    }

    private fun refreshChangeData() {
        // Posted on recyclerView with a 300 ms delay (100 * 3), so nothing is requested while
        // recyclerView is null.
        recyclerView?.postDelayed({
            mCurrentVM.requestAlarmData(false)
        }, 100 * 3L)
    }

    fun refreshAlarm(sendQueue: Boolean = true) {
        mCurrentVM?.refreshKeys(true)
    }

    /**
     * 退出登录
     */
    private fun showExitDialog() {
        // Returns early so a second tap does not show the dialog again while it is open.
        if (exitDialog?.isShowing == true) {
            return
        }
        if (exitDialog == null) {
            // The dialog cannot be dismissed by back or an outside touch, and its width is the
            // screen width minus 48dp.
            exitDialog = MessageDialog.Builder(mContext)
                .setTitle(R.string.公共_温馨提示)
                .setMessage(getString(R.string.确认退出) + "?")
                .setConfirm(R.string.弹窗_确定)
                .setCancel(R.string.弹窗_取消)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Runs before the finish calls so the protocol state or the exit event is
                        // in place while the screens close.
                        exitLocalLogin()
                        finish()
                        ActivityUtils.finishActivity(LocalMainActivity::class.java)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                }).create()
        }
        exitDialog?.show()
    }

    /**
     * 退出登录
     */
    private fun exitLocalLogin() {
        // The branches are checked in order: the sub-device flag wins over the slave-machine flag,
        // and only when neither is set is a login-exit event posted. Each branch clears its flag
        // first, then re-parses the saved main protocol content.
        if (SubDeviceUtil.enterSubDevice) {
            SubDeviceUtil.enterSubDevice = false
            val mainProtocolContent = SubDeviceUtil.mainProtocolContent
            if (mainProtocolContent != null) {
                //解析协议
                ProtocolUtil.saveProtocolInfo(mainProtocolContent)
                val bean = ProtocolUtil.getProtocolBlockPointAll()
                // Polling and the permission password start only when the parsed protocol yields
                // points. Null content or an empty point list just clears the flag.
                if (bean.isNotEmpty()) {
                    //采集数据 启动轮询
                    CollectDataUtil.addPollQueueData(bean.toMutableList())
                    //发送许可密码
                    SendPermissionPassword.startSendPermissionPassword()
                }
            }
            return
        } else if (SubDeviceUtil.enterSlaveMachine) {
            SubDeviceUtil.enterSlaveMachine = false
            // Same steps as the sub-device branch, using the saved main-frame protocol content.
            val mainMachineProtocolContent = SubDeviceUtil.mainFrameProtocolContent
            if (mainMachineProtocolContent != null) {
                //解析协议
                ProtocolUtil.saveProtocolInfo(mainMachineProtocolContent)
                val bean = ProtocolUtil.getProtocolBlockPointAll()
                if (bean.isNotEmpty()) {
                    //采集数据 启动轮询
                    CollectDataUtil.addPollQueueData(bean.toMutableList())
                    //发送许可密码
                    SendPermissionPassword.startSendPermissionPassword()
                }
            }
            return
        } else {
            // Posts a ServiceEventBean for the current model that holds a single nested
            // "login_exit" entry.
            EventBus.getDefault().post(
                ServiceEventBean(
                    ModelUtil.getModel(), arrayOf(ServiceEventBean("login_exit"))
                )
            )
            return
        }
    }

    override fun loopDataNotify() {
        super.loopDataNotify()
        // 临时队列为空时才请求告警数据
        if (CollectDataUtil.isTemporaryQueueEmpty()) {
            mCurrentVM.requestAlarmData()
        }
    }
}
