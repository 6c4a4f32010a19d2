/*
 * Drives the agent home dashboard: once the layout is inflated, it hides sections by privilege and
 * company type, then asks HomeAgentVm for company, announcement, customer, alarm, collector,
 * device and home statistics. Each result comes back through an observer registered in
 * initObserver and is written into the views by a matching refresh method. Pull-to-refresh sends
 * the same batch of requests again. Proportional bars are drawn by setting LinearLayout weights
 * from percentage strings, with equal weights when both counts are zero. Pie charts are rebuilt
 * from PerData lists that leave out zero counts, and only the station result closes the loading
 * dialog and the refresh spinner.
 */
package com.zallavia.main.ui.homeagent.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.daimajia.androidanimations.library.YoYo
import com.flyco.roundview.RoundLinearLayout
import com.github.mikephil.charting.charts.PieChart
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.AppConfig
import com.hjq.demo.widget.anim.AlphaAnimator
import com.igexin.sdk.PushManager
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.homeagent.alarmlist.AlarmListActivity
import com.zallavia.main.ui.homeagent.main.bean.AlarmInfo
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.homeagent.main.bean.CollectorInfo
import com.zallavia.main.ui.homeagent.main.bean.CustomInfo
import com.zallavia.main.ui.homeagent.main.bean.HomeInfoBean
import com.zallavia.main.ui.homeagent.main.bean.InverterInfo
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.homeagent.usermanager.UserManagerActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Typed with HomeAgentVm, so mCurrentVM supplies both the observed data streams and the request
 * methods used below.
 */
class HomeAgentFragment : AppVmFragment<HomeAgentVm>() {
    /**
     * Every view field here is a Kotlin lazy lookup in mView. The first read runs findViewById and
     * caches the result for this fragment instance, and that includes a null if mView is not yet
     * set. These fields must therefore first be read after the layout exists.
     */
    val refreshLayout: SmartRefreshLayout? by lazy { mView?.findViewById(R.id.refreshLayout) }
    val llContent: LinearLayout? by lazy { mView?.findViewById(R.id.llContent) }

    /**
     * Receives the company name from the companyInfo observer, or an empty string when the name is
     * null.
     */
    private val tvHomeUserName: AppCompatTextView? by lazy {
        mView?.findViewById(
                R.id.tv_home_user_name
        )
    }
    /**
     * Unlike most fields this one is non-null and asserts with !!, so reading it before mView
     * holds the layout throws instead of yielding null. In this file it is read only inside the
     * companyInfo observer.
     */
    val ivHomeRightIcon: ImageView by lazy { mView?.findViewById<ImageView>(R.id.iv_home_right_icon)!! }
    /**
     * Alarm list link; initView underlines it and initData hides it when the alarm privilege is
     * missing.
     */
    private val tvAlarmList: TextView? by lazy { mView?.findViewById(R.id.tvAlarmList) }
    private val tvUserList: TextView? by lazy { mView?.findViewById(R.id.tvUserList) }
    private val tvNormal: TextView? by lazy { mView?.findViewById(R.id.tvNormal) }
    private val tvNormalProgress: TextView? by lazy { mView?.findViewById(R.id.tvNormalProgress) }
    private val tvAbnormal: TextView? by lazy { mView?.findViewById(R.id.tvAbnormal) }
    private val tvAbnormalProgress: TextView? by lazy { mView?.findViewById(R.id.tvAbnormalProgress) }
    private val tvOffline: TextView? by lazy { mView?.findViewById(R.id.tvOffline) }
    private val tvOfflineProgress: TextView? by lazy { mView?.findViewById(R.id.tvOfflineProgress) }
    private val tvNoDevic: TextView? by lazy { mView?.findViewById(R.id.tvNoDevic) }
    private val tvNoDevicProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvNoDevicProgress
        )
    }
    private val tvTotalCount: TextView? by lazy { mView?.findViewById(R.id.tvTotalCount) }
    /**
     * Station status pie chart; refreshStationInfo fills it, and initView gives it an empty
     * no-data text.
     */
    private val piechartStation: PieChart? by lazy { mView?.findViewById(R.id.piechartStation) }
    private val tvPhotovoltaicNumber: TextView? by lazy {
        mView?.findViewById(
                R.id.tvPhotovoltaicNumber
        )
    }
    private val tvEnergyStorageNumber: TextView? by lazy {
        mView?.findViewById(
                R.id.tvEnergyStorageNumber
        )
    }
    private val tvMicrogridNumber: TextView? by lazy {
        mView?.findViewById(
                R.id.tvMicrogridNumber
        )
    }
    private val tvCentralizedNumber: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCentralizedNumber
        )
    }
    /**
     * Increment labels for the station card, each paired with an arrow icon that
     * refreshStationInfo shows only for counts above zero.
     */
    private val tvMonthAdd: TextView? by lazy { mView?.findViewById(R.id.tvMonthAdd) }
    private val ivMonthAdd: ImageView? by lazy { mView?.findViewById(R.id.ivMonthAdd) }
    private val tvLastMonthAdd: TextView? by lazy { mView?.findViewById(R.id.tvLastMonthAdd) }
    private val ivLastMonthAdd: ImageView? by lazy { mView?.findViewById(R.id.ivLastMonthAdd) }
    private val tvYearAdd: TextView? by lazy { mView?.findViewById(R.id.tvYearAdd) }
    private val ivYearAdd: ImageView? by lazy { mView?.findViewById(R.id.ivYearAdd) }
    private val tvInverterCount: TextView? by lazy { mView?.findViewById(R.id.tvInverterCount) }
    private val tvInverterOnline: TextView? by lazy { mView?.findViewById(R.id.tvInverterOnline) }
    private val tvInverterOffline: TextView? by lazy { mView?.findViewById(R.id.tvInverterOffline) }
    private val tvInverterOnlineProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterOnlineProgress
        )
    }
    private val tvInverterOfflineProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterOfflineProgress
        )
    }
    private val tvInverterOnlineProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterOnlineProgressDesc
        )
    }
    private val tvInverterOfflineProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterOfflineProgressDesc
        )
    }
    private val tvInverterNormal: TextView? by lazy { mView?.findViewById(R.id.tvInverterNormal) }
    private val tvInverterAbnormal: TextView? by lazy { mView?.findViewById(R.id.tvInverterAbnormal) }
    private val tvInverterNormalProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterNormalProgress
        )
    }
    private val tvInverterAbnormalProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterAbnormalProgress
        )
    }
    private val tvInverterNormalProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterNormalProgressDesc
        )
    }
    private val tvInverterAbnormalProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvInverterAbnormalProgressDesc
        )
    }
    private val tvInverterMonth: TextView? by lazy { mView?.findViewById(R.id.tvInverterMonth) }
    private val ivInverterMonth: ImageView? by lazy { mView?.findViewById(R.id.ivInverterMonth) }
    private val tvInverterLastMonth: TextView? by lazy { mView?.findViewById(R.id.tvInverterLastMonth) }
    private val ivInverterLastMonth: ImageView? by lazy { mView?.findViewById(R.id.ivInverterLastMonth) }
    private val tvCollectorCount: TextView? by lazy { mView?.findViewById(R.id.tvCollectorCount) }
    private val tvCollectorOnline: TextView? by lazy { mView?.findViewById(R.id.tvCollectorOnline) }
    private val tvCollectorOffline: TextView? by lazy { mView?.findViewById(R.id.tvCollectorOffline) }
    private val tvCollectorOnlineProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorOnlineProgress
        )
    }
    private val tvCollectorOfflineProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorOfflineProgress
        )
    }
    private val tvCollectorOnlineProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorOnlineProgressDesc
        )
    }
    private val tvCollectorOfflineProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorOfflineProgressDesc
        )
    }
    private val tvCollectorNormal: TextView? by lazy { mView?.findViewById(R.id.tvCollectorNormal) }
    private val tvCollectorAbnormal: TextView? by lazy { mView?.findViewById(R.id.tvCollectorAbnormal) }
    private val tvCollectorNormalProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorNormalProgress
        )
    }
    private val tvCollectorAbnormalProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorAbnormalProgress
        )
    }
    private val tvCollectorNormalProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorNormalProgressDesc
        )
    }
    private val tvCollectorAbnormalProgressDesc: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorAbnormalProgressDesc
        )
    }
    private val tvCollectorMonth: TextView? by lazy { mView?.findViewById(R.id.tvCollectorMonth) }
    private val ivCollectorMonth: ImageView? by lazy { mView?.findViewById(R.id.ivCollectorMonth) }
    private val tvCollectorLastMonth: TextView? by lazy {
        mView?.findViewById(
                R.id.tvCollectorLastMonth
        )
    }
    private val ivCollectorLastMonth: ImageView? by lazy {
        mView?.findViewById(
                R.id.ivCollectorLastMonth
        )
    }
    private val tvAlarmTotalCount: TextView? by lazy { mView?.findViewById(R.id.tvAlarmTotalCount) }
    /**
     * Alarm level pie chart, styled in initView and refilled on every refreshAlarmInfo call.
     */
    private val piechartAlarm: PieChart? by lazy { mView?.findViewById(R.id.piechartAlarm) }
    /**
     * Centre count of the alarm pie; refreshAlarmInfo lowers its text size for totals above 10000.
     */
    private val tvAlarmPiechartCount: TextView? by lazy {
        mView?.findViewById(
                R.id.tvAlarmPiechartCount
        )
    }
    private val tvAlarmImportant: TextView? by lazy { mView?.findViewById(R.id.tvAlarmImportant) }
    private val tvAlarmImportantProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvAlarmImportantProgress
        )
    }
    private val tvAlarmSecondary: TextView? by lazy { mView?.findViewById(R.id.tvAlarmSecondary) }
    private val tvAlarmSecondaryProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvAlarmSecondaryProgress
        )
    }
    private val tvAlarmPrompt: TextView? by lazy { mView?.findViewById(R.id.tvAlarmPrompt) }
    private val tvAlarmPromptProgress: TextView? by lazy {
        mView?.findViewById(
                R.id.tvAlarmPromptProgress
        )
    }
    private val tvAlarmTodayAdd: TextView? by lazy { mView?.findViewById(R.id.tvAlarmTodayAdd) }
    private val ivAlarmTodayAdd: ImageView? by lazy { mView?.findViewById(R.id.ivAlarmTodayAdd) }
    private val tvAlarmMonthAdd: TextView? by lazy { mView?.findViewById(R.id.tvAlarmMonthAdd) }
    private val ivAlarmMonthAdd: ImageView? by lazy { mView?.findViewById(R.id.ivAlarmMonthAdd) }
    private val tvAlarmLastMonthAdd: TextView? by lazy { mView?.findViewById(R.id.tvAlarmLastMonthAdd) }
    private val ivAlarmLastMonthAdd: ImageView? by lazy {
        mView?.findViewById(
                R.id.ivAlarmLastMonthAdd
        )
    }
    private val tvUserTodayAdd: TextView? by lazy { mView?.findViewById(R.id.tvUserTodayAdd) }
    private val tvUserMonthAdd: TextView? by lazy { mView?.findViewById(R.id.tvUserMonthAdd) }
    private val ivUserMonthAdd: ImageView? by lazy { mView?.findViewById(R.id.ivUserMonthAdd) }
    private val tvUserLastMonthAdd: TextView? by lazy {
        mView?.findViewById(
                R.id.tvUserLastMonthAdd
        )
    }
    private val ivUserLastMonthAdd: ImageView? by lazy {
        mView?.findViewById(
                R.id.ivUserLastMonthAdd
        )
    }
    /**
     * Announcement banner; refreshAnnouncementInfo makes it visible only while an announcement is
     * present.
     */
    private val llAnnouncement: RoundLinearLayout? by lazy { mView?.findViewById(R.id.llAnnouncement) }
    private val tvAnnouncementTitle: TextView? by lazy {
        mView?.findViewById(
                R.id.tvAnnouncementTitle
        )
    }
    private val tvAnnouncement: TextView? by lazy { mView?.findViewById(R.id.tvAnnouncement) }
    /**
     * Looked up with the fragment's own findViewById rather than mView, and asserted non-null.
     * initView passes it to ImmersionBar as the status bar spacer.
     */
    val vStatue: View by lazy { findViewById<View>(R.id.v_statue)!! }

    /**
     * The five statistics containers are public, and hideOperatorInfo hides all of them together
     * for one company type.
     */
    val llStationStatistics: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_station_statistics)
    }

    val llDeviceStatistics: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_device_statistics)
    }

    val llLoggerStatistics: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_logger_statistics)
    }

    val llAlarmStatistics: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_alarm_statistics)
    }

    val llUserStatistics: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_user_statistics)
    }

    companion object {
        /**
         * Stores the given type in the arguments Bundle under the key "type". Fragment arguments
         * survive recreation, which constructor parameters would not.
         */
        fun newInstance(type: Int): HomeAgentFragment {
            val fragment = HomeAgentFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Runs on every return to this fragment, not only on the first display, so the message check
     * and the login check repeat each time.
     */
    override fun onResume() {
        super.onResume()
        // Copied into a local val so the smart cast to HomeAgentActivity holds for the call.
        val attachActivity = attachActivity
        if (attachActivity is HomeAgentActivity) {
            attachActivity.checkHasMessage()
        }
        // When there is no logged-in user or user id and a context is available, every activity is
        // finished and the login screen is opened. The return then skips the push alias binding
        // below, which needs the user id.
        if (LocalUserManager.getLoginUser() == null || LocalUserManager.getLoginUser().getUserId() == null) {
            if (mContext != null) {
                ActivityManager.getInstance().finishAllActivities()
                startActivity(Intent(mContext, LoginActivity::class.java))
                return
            }
        }
        // Binds the push alias made of "agent_alarm_" plus the user id; for user id 42 that gives
        // agent_alarm_42.
        PushManager.getInstance()
                .bindAlias(context, "agent_alarm_" + LocalUserManager.getLoginUser().getUserId())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_agent
    }

    /**
     * Sets up behaviour that does not depend on fetched data: the status bar spacer, underlined
     * links, pull-to-refresh, chart styling, link clicks and the company-type visibility rule.
     */
    override fun initView() {
        ImmersionBar.setStatusBarView(this, vStatue)
        //下划线
        tvAlarmList?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        tvUserList?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG


        // Only pull-down refresh is used. A pull sends the full set of requests in refreshInfo
        // again, and the stationInfo observer stops the spinner later.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            refreshInfo()
        }

        // An empty no-data text keeps the station chart blank until its data arrives, while the
        // alarm chart receives only the shared styling.
        piechartStation?.setNoDataText("")
        ChartHelper.setPieChart(mContext, piechartStation)

        ChartHelper.setPieChart(mContext, piechartAlarm)

        // Both links open their screens through ClickUtil.applySingleDebouncing; initData may hide
        // either one afterwards if the matching privilege is missing.
        ClickUtil.applySingleDebouncing(tvAlarmList) {
            startActivity(AlarmListActivity::class.java)
        }

        ClickUtil.applySingleDebouncing(tvUserList) {
            startActivity(UserManagerActivity::class.java)
        }

        // Called once the views can be looked up; it hides the statistics sections for company
        // type 2.
        hideOperatorInfo()
    }

    /**
     * Applies privilege-based visibility, starts a version check, then wires the observers and
     * sends the first requests. This order puts the observers in place before any request goes
     * out.
     */
    override fun initData() {

        if (!PrivilegeUtil.hasPriviege(PrivilegeType.alarm)) {
            tvAlarmList?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.userManager)) {
            tvUserList?.visibility = View.GONE
        }
        // The version check is skipped when there is no context or when AppConfig.isZhongXingApp()
        // returns true. Its outcome comes back through the action observer in initObserver.
        if (mContext != null && !AppConfig.isZhongXingApp()) {
            mCurrentVM.checkVersion(this, mContext)
        }
        initObserver()
    }

    /**
     * Registers one observer per data stream of mCurrentVM and routes each value to its refresh
     * method. It then shows the loading dialog and sends the first batch of requests.
     */
    private fun initObserver() {
        mCurrentVM.stationInfo.observe(this, DataObserver {
            // Only this observer stops the refresh spinner and hides the loading dialog. Both
            // therefore stay up until the station stream fires, whatever the other requests do.
            refreshLayout?.finishRefresh()
            hideDialog()
            // On the first station result, while llContent is still GONE, it fades in over 500 ms.
            // Later results find it visible and skip the animation.
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                        .duration(500)
                        .playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            // A null station result still ends the refresh and shows the content, but leaves the
            // previous numbers in place. The observers below also skip nulls, except the
            // announcement one.
            if (it != null) {
                refreshStationInfo(it)
            }
        })
        mCurrentVM.inverterInfo.observe(this, DataObserver {
            if (it != null) {
                refreshInverterInfo(it)
            }
        })
        mCurrentVM.collectorInfo.observe(this, DataObserver {
            if (it != null) {
                refreshCollectorInfo(it)
            }
        })
        mCurrentVM.alarmInfo.observe(this, DataObserver {
            if (it != null) {
                refreshAlarmInfo(it)
            }
        })
        mCurrentVM.customInfo.observe(this, DataObserver {
            if (it != null) {
                refreshCustomInfo(it)
            }
        })
        mCurrentVM.announcementInfo.observe(this, DataObserver {
            // Passes null on as well, so a missing announcement hides the banner instead of
            // leaving old text on screen.
            refreshAnnouncementInfo(it)
        })
        mCurrentVM.companyInfo.observe(this, DataObserver {
            if (it != null) {
                val companyName = it.companyName
                tvHomeUserName?.text = companyName ?: ""
                val logoUrl = it.logoUrl
                // The logo is loaded only when its URL is non-empty and isOpen equals 1. Otherwise
                // the placeholder drawable is shown, and Glide falls back to the same drawable
                // when loading fails.
                if (TextUtils.isEmpty(logoUrl) || it.isOpen != 1) {
                    ivHomeRightIcon.setImageResource(R.drawable.img_syq_zhanweilan)
                } else {
                    GlideApp.with(mContext).load(logoUrl).error(R.drawable.img_syq_zhanweilan).into(
                            ivHomeRightIcon
                    )
                }
            }
        })
        // Only a successful update check whose msg is an UpdateVersion with isNeedUpdate set opens
        // the update dialog. The no-new-version result and any other action are ignored.
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "action_check_update_success" -> {
                    // Uses a type check instead of a cast, so a msg of another type gives null
                    // rather than a ClassCastException.
                    val version =
                        if (it.msg is UpdateVersion) it.msg else null
                    if (version != null && version.isNeedUpdate) {
                        mCurrentVM.showUpdateDialog(mContext, version)
                    }
                }
                "action_check_update_no_new_version" -> {}
                else -> {}
            }
        })
        // Shown before the requests go out and dismissed by the stationInfo observer.
        showDialog()
        refreshInfo()
    }

    /**
     * Sends seven requests on mCurrentVM, each passing this fragment and the context. No result is
     * returned here: each one reaches its matching observer in initObserver, so the sections
     * refresh one by one.
     */
    private fun refreshInfo() {
        mCurrentVM.loadCompanyInfo(this, mContext)
        mCurrentVM.findShowOnHomepageAnnouncement(this, mContext)
        mCurrentVM.getCustomerStatistics(this, mContext)
        mCurrentVM.getAlarmStatistics(this, mContext)
        mCurrentVM.getCollectorStatistics(this, mContext)
        mCurrentVM.getDeviceStatisticsApi(this, mContext)
        mCurrentVM.getHomeInfo(this, mContext)
    }

    /**
     * Shows or hides the announcement banner. On each call with data the click handler is set
     * again and captures the current announcement, so a tap opens the latest one.
     */
    private fun refreshAnnouncementInfo(announcementInfo: AnnouncementInfo?) {
        // The banner title is set on every call, even when the banner is then hidden.
        tvAnnouncementTitle?.text = getString(R.string.消息中心_公告) + ":"
        if (announcementInfo != null) {
            llAnnouncement?.visibility = View.VISIBLE
            tvAnnouncement?.text = "" + announcementInfo.announcementContent
            ClickUtil.applySingleDebouncing(llAnnouncement) {
                // Turns the announcement into a MsgNotiSubItem so MessageDetailActivity receives
                // it as JSON under "msg", together with the isAnnouncement and clearRead flags.
                val subItem = MsgNotiItem.MsgNotiSubItem()
                subItem.notificationTitle = announcementInfo.announcementTitle
                subItem.createTime = announcementInfo.createTime
                subItem.notificationContent = announcementInfo.announcementContent
                // announcementId must be non-null at the time of the tap, because !! throws
                // otherwise.
                subItem.notificationId = announcementInfo.announcementId!!.toLong()
                val intent = Intent(activity, MessageDetailActivity::class.java)
                intent.putExtra("isAnnouncement", true)
                intent.putExtra("msg", GsonUtils.toJson(subItem))
                intent.putExtra("clearRead", true)
                startActivity(intent)
            }
        } else {
            llAnnouncement?.visibility = View.GONE
        }
    }

    /**
     * Fills the customer row; note that tvUserTodayAdd shows customInfo.total. Each arrow icon
     * appears only for a count above zero, with null treated as 0: that = 3 shows the month arrow,
     * while last = 0 hides the last-month arrow.
     */
    private fun refreshCustomInfo(customInfo: CustomInfo) {
        tvUserTodayAdd?.text = customInfo.total.toString()
        tvUserMonthAdd?.text = customInfo.that.toString()
        tvUserLastMonthAdd?.text = customInfo.last.toString()

        ivUserMonthAdd?.visibility = if ((customInfo.that ?: 0) > 0) View.VISIBLE else View.GONE
        ivUserLastMonthAdd?.visibility = if ((customInfo.last ?: 0) > 0) View.VISIBLE else View.GONE
    }

    /**
     * Fills the collector card: the total, two proportional bar pairs with percentage captions
     * (online/offline and active/inStock), and the this-month and last-month install counts. Each
     * pair takes percentages from NumberUtil.getPercentValue and turns them into one-decimal
     * strings with parseDoubleScale. The same strings serve both as captions and as LinearLayout
     * weights.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshCollectorInfo(collectorInfo: CollectorInfo) {
        tvCollectorCount?.text = getString(R.string.总数) + ":  " + collectorInfo.total

        collectorInfo.status?.apply {
            tvCollectorOnline?.text = this.online.toString()
            tvCollectorOffline?.text = this.offline.toString()

            // Null counts become 0 before the split. If the helper returns 75 and 25 for online 3
            // and offline 1, the captions show those values and weights of 75 and 25 give the bars
            // a 3:1 share of the row.
            val onlinePercentValue =
                NumberUtil.getPercentValue(intArrayOf(this.online ?: 0, this.offline ?: 0))
            val onlineValue =
                NumberUtil.parseDoubleScale(onlinePercentValue[0].toString(), 1, false)
            // as? yields null when the bar does not have LinearLayout params, and the safe calls
            // then skip the weight update.
            var onlineLayoutParams =
                tvCollectorOnlineProgress?.layoutParams as? LinearLayout.LayoutParams
            tvCollectorOnlineProgressDesc?.text = "$onlineValue%"
            val offlineValue = NumberUtil.parseDoubleScale(
                    onlinePercentValue[1].toString(),
                    1,
                    false
            )
            var offlineLayoutParams =
                tvCollectorOfflineProgress?.layoutParams as? LinearLayout.LayoutParams
            tvCollectorOfflineProgressDesc?.text = "$offlineValue%"
            // With no collectors both weights are set to 50, so the two bars share the width
            // equally instead of both getting weight 0.
            if ((this.online ?: 0) + (this.offline ?: 0) == 0) {
                onlineLayoutParams?.weight = "50.0".toFloat()
                offlineLayoutParams?.weight = "50.0".toFloat()
            } else {
                onlineLayoutParams?.weight = onlineValue.toFloat()
                offlineLayoutParams?.weight = offlineValue.toFloat()
            }
            // Assigning the params back makes the view request a new layout, which is what makes
            // the changed weights take effect.
            tvCollectorOnlineProgress?.layoutParams = onlineLayoutParams
            tvCollectorOfflineProgress?.layoutParams = offlineLayoutParams


            // The second bar pair compares active against inStock and writes to the Normal and
            // Abnormal views, with the same zero-total rule.
            tvCollectorNormal?.text = this.active.toString()
            tvCollectorAbnormal?.text = this.inStock.toString()
            val percentValue =
                NumberUtil.getPercentValue(intArrayOf(this.active ?: 0, this.inStock ?: 0))
            val normalValue =
                NumberUtil.parseDoubleScale(percentValue[0].toString(), 1, false)
            var normalLayoutParams =
                tvCollectorNormalProgress?.layoutParams as? LinearLayout.LayoutParams
            tvCollectorNormalProgressDesc?.text = "$normalValue%"
            val abNormalValue = NumberUtil.parseDoubleScale(
                percentValue[1].toString(),
                1,
                false
            )
            var abNormalLayoutParams =
                tvCollectorAbnormalProgress?.layoutParams as? LinearLayout.LayoutParams
            tvCollectorAbnormalProgressDesc?.text = "$abNormalValue%"
            if ((this.active ?: 0) + (this.inStock ?: 0) == 0) {
                normalLayoutParams?.weight = "50.0".toFloat()
                abNormalLayoutParams?.weight = "50.0".toFloat()
            } else {
                normalLayoutParams?.weight = normalValue.toFloat()
                abNormalLayoutParams?.weight = abNormalValue.toFloat()
            }
            tvCollectorNormalProgress?.layoutParams = normalLayoutParams
            tvCollectorAbnormalProgress?.layoutParams = abNormalLayoutParams
        }

        // Install counts for this month and last month; each arrow is visible only when its count
        // is above zero.
        collectorInfo.install?.apply {
            tvCollectorMonth?.text = this.thisMonth.toString()
            ivCollectorMonth?.visibility =
                if ((this.thisMonth ?: 0) > 0) View.VISIBLE else View.GONE

            tvCollectorLastMonth?.text = this.lastMonth.toString()
            ivCollectorLastMonth?.visibility =
                if ((this.lastMonth ?: 0) > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Same bar logic as refreshCollectorInfo, applied to the inverter card. Here the online and
     * offline weights are set one bar at a time, each with its own zero-total check, and the
     * second pair compares normal against abnormal.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshInverterInfo(inverterInfo: InverterInfo) {
        tvInverterCount?.text = getString(R.string.总数) + ":  " + inverterInfo.total

        inverterInfo.status?.apply {
            tvInverterOnline?.text = this.online.toString()
            tvInverterOffline?.text = this.offline.toString()

            val onlinePercentValue =
                NumberUtil.getPercentValue(intArrayOf(this.online ?: 0, this.offline ?: 0))
            val onlineValue =
                NumberUtil.parseDoubleScale(onlinePercentValue[0].toString(), 1, false)
            var onlineLayoutParams =
                tvInverterOnlineProgress?.layoutParams as? LinearLayout.LayoutParams
            // parseDoubleScale returns a String here, so + "%" concatenates. The same string is
            // converted to a Float weight just below.
            tvInverterOnlineProgressDesc?.text = onlineValue + "%"
            // When both counts are zero this bar gets weight 50; the offline bar repeats the same
            // test, which gives an even split.
            if ((this.online ?: 0) + (this.offline ?: 0) == 0) {
                onlineLayoutParams?.weight = "50.0".toFloat()
            } else {
                onlineLayoutParams?.weight = onlineValue.toFloat()
            }
            tvInverterOnlineProgress?.layoutParams = onlineLayoutParams

            val offlineValue = NumberUtil.parseDoubleScale(
                onlinePercentValue[1].toString(),
                1,
                false
            )
            var offlineLayoutParams =
                tvInverterOfflineProgress?.layoutParams as? LinearLayout.LayoutParams
            tvInverterOfflineProgressDesc?.text = offlineValue + "%"
            if ((this.online ?: 0) + (this.offline ?: 0) == 0) {
                offlineLayoutParams?.weight = "50.0".toFloat()
            } else {
                offlineLayoutParams?.weight = offlineValue.toFloat()
            }
            tvInverterOfflineProgress?.layoutParams = offlineLayoutParams

            tvInverterNormal?.text = this.normal.toString()
            tvInverterAbnormal?.text = this.abnormal.toString()
            val percentValue =
                NumberUtil.getPercentValue(intArrayOf(this.normal ?: 0, this.abnormal ?: 0))
            val normalValue =
                NumberUtil.parseDoubleScale(percentValue[0].toString(), 1, false)
            var normalLayoutParams =
                tvInverterNormalProgress?.layoutParams as? LinearLayout.LayoutParams
            tvInverterNormalProgressDesc?.text = normalValue + "%"
            val abNormalValue = NumberUtil.parseDoubleScale(
                percentValue[1].toString(),
                1,
                false
            )
            var abNormalLayoutParams =
                tvInverterAbnormalProgress?.layoutParams as? LinearLayout.LayoutParams
            tvInverterAbnormalProgressDesc?.text = abNormalValue + "%"
            if ((this.normal ?: 0) + (this.abnormal ?: 0) == 0) {
                normalLayoutParams?.weight = "50.0".toFloat()
                abNormalLayoutParams?.weight = "50.0".toFloat()
            } else {
                normalLayoutParams?.weight = normalValue.toFloat()
                abNormalLayoutParams?.weight = abNormalValue.toFloat()
            }
            tvInverterNormalProgress?.layoutParams = normalLayoutParams
            tvInverterAbnormalProgress?.layoutParams = abNormalLayoutParams
        }

        // Install row: an arrow shows only when thisMonth or lastMonth is above zero.
        inverterInfo.install?.apply {
            tvInverterMonth?.text = this.thisMonth.toString()
            ivInverterMonth?.visibility =
                if ((this.thisMonth ?: 0) > 0) View.VISIBLE else View.GONE

            tvInverterLastMonth?.text = this.lastMonth.toString()
            ivInverterLastMonth?.visibility =
                if ((this.lastMonth ?: 0) > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds the alarm card: the total, per-level counts with percentages, the level pie chart and
     * the increase row. Levels are matched by code 1, 2 and 3, which map to the important,
     * secondary and prompt rows and to indices 0, 1 and 2 of the percentage array. Any other code
     * is ignored.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshAlarmInfo(alarmInfo: AlarmInfo) {
        val dataList: ArrayList<PerData> = ArrayList()
        tvAlarmTotalCount?.text = getString(R.string.总数) + ":  " + alarmInfo.total
        tvAlarmPiechartCount?.text = alarmInfo.total.toString()
        // The centre count shrinks from 24 to 20 for totals above 10000: a total of 10001 uses the
        // smaller size, while 10000 keeps the larger one.
        if ((alarmInfo.total ?: 0) > 10000) {
            tvAlarmPiechartCount?.textSize = 20f
        } else {
            tvAlarmPiechartCount?.textSize = 24f
        }

        // This first pass only gathers counts for the percentage split. When total is null or not
        // above 0, every level counts as 0 even if nonzero counts are sent.
        var levelCount1 = 0
        var levelCount2 = 0
        var levelCount3 = 0
        alarmInfo.levels?.forEachIndexed { index, levelsBean ->
            when (levelsBean.code) {
                1 -> levelCount1 = if ((alarmInfo.total ?: 0) > 0) (levelsBean.count ?: 0) else 0
                2 -> levelCount2 = if ((alarmInfo.total ?: 0) > 0) (levelsBean.count ?: 0) else 0
                3 -> levelCount3 = if ((alarmInfo.total ?: 0) > 0) (levelsBean.count ?: 0) else 0
            }
        }
        // The array order fixes each index's meaning: 0 is code 1, 1 is code 2 and 2 is code 3. A
        // code missing from levels stays 0 in the split.
        val array = NumberUtil.getPercentValue(
            intArrayOf(
                levelCount1,
                levelCount2,
                levelCount3
            )
        )
        // The second pass writes the count labels and percentage captions and collects a pie slice
        // for each level present.
        alarmInfo.levels?.forEachIndexed { index, levelsBean ->
            when (levelsBean.code) {
                1 -> {
                    tvAlarmImportant?.text = levelsBean.count.toString()
                    tvAlarmImportantProgress?.text =
                        NumberUtil.parseDoubleScale(
                                array[0].toString(),
                                1,
                                false
                        ) + "%"
                    // Only levels with a positive count add a slice, so a zero level leaves no
                    // empty wedge. The slice color comes from a resource: red for code 1, yellow
                    // for code 2 and blue for code 3.
                    if (levelsBean.count ?: 0 > 0) {
                        val color = ContextCompat.getColor(
                                ActivityUtils.getTopActivity(),
                                R.color.kh_sub_color_red_f46262
                        )
                        // Each slice gets the count as a float and as text, its color and
                        // PointUIType.YX_ALARM_INSIDE; the count was checked above 0 just before.
                        val data = PerData(
                            levelsBean.count!!.toFloat(),
                            levelsBean.count.toString(),
                            color,
                            PointUIType.YX_ALARM_INSIDE
                        )
                        dataList.add(data)
                    }
                }
                2 -> {
                    tvAlarmSecondary?.text = levelsBean.count.toString()
                    tvAlarmSecondaryProgress?.text = NumberUtil.parseDoubleScale(
                            array[1].toString(),
                            1,
                            false
                    ) + "%"
                    if (levelsBean.count ?: 0 > 0) {
                        val color = ContextCompat.getColor(
                                ActivityUtils.getTopActivity(),
                                R.color.kh_sub_color_yellow_f4d264
                        )
                        val data = PerData(
                            levelsBean.count!!.toFloat(),
                            levelsBean.count.toString(),
                            color,
                            PointUIType.YX_ALARM_INSIDE
                        )
                        dataList.add(data)
                    }
                }
                3 -> {
                    tvAlarmPrompt?.text = levelsBean.count.toString()
                    tvAlarmPromptProgress?.text = NumberUtil.parseDoubleScale(
                            array[2].toString(),
                            1,
                            false
                    ) + "%"
                    if (levelsBean.count ?: 0 > 0) {
                        val color = ContextCompat.getColor(
                                ActivityUtils.getTopActivity(),
                                R.color.kh_primary_color_blue_40a4d6
                        )
                        val data = PerData(
                            levelsBean.count!!.toFloat(),
                            levelsBean.count.toString(),
                            color,
                            PointUIType.YX_ALARM_INSIDE
                        )
                        dataList.add(data)
                    }
                }
            }
            // Existing values are cleared before the new list is set, so old slices do not carry
            // over.
            if (piechartAlarm?.data != null) {
                piechartAlarm?.clearValues()
            }
            // piechartAlarm!! throws if the chart view was not found.
            ChartHelper.setPieChartData(mContext, piechartAlarm!!, dataList)


            // minWidth is reset to 0 so each label measures at its natural width. Otherwise the
            // minWidth from the previous refresh would stop the maximum from shrinking.
            tvAlarmImportant?.minWidth = 0
            tvAlarmSecondary?.minWidth = 0
            tvAlarmPrompt?.minWidth = 0
            // Align the three count labels to the widest one once laid out
            tvAlarmPrompt?.post {
                // post runs after the pending layout pass, when width holds measured values. With
                // widths of 40, 56 and 48 px, all three labels get minWidth 56. A maximum of 0
                // means nothing has been laid out yet, and the labels are left alone.
                val maxWidth = intArrayOf(
                    tvAlarmImportant?.width ?: 0,
                    tvAlarmSecondary?.width ?: 0,
                    tvAlarmPrompt?.width ?: 0
                ).maxOrNull() ?: 0
                if (maxWidth > 0) {
                    tvAlarmImportant?.minWidth = maxWidth
                    tvAlarmSecondary?.minWidth = maxWidth
                    tvAlarmPrompt?.minWidth = maxWidth
                }
            }

        }

        // Increase row for today, this month (that) and last month; each arrow is shown only for a
        // count above zero.
        alarmInfo.increased?.apply {
            tvAlarmTodayAdd?.text = this.today.toString()
            tvAlarmMonthAdd?.text = this.that.toString()
            tvAlarmLastMonthAdd?.text = this.last.toString()

            ivAlarmTodayAdd?.visibility = if ((this.today ?: 0) > 0) View.VISIBLE else View.GONE
            ivAlarmMonthAdd?.visibility = if ((this.that ?: 0) > 0) View.VISIBLE else View.GONE
            ivAlarmLastMonthAdd?.visibility = if ((this.last ?: 0) > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fills the station card. Unlike the device cards, the percentages here are shown exactly as
     * sent in the Desc fields and are not computed. The pie is built from the four status counts,
     * and the label widths are aligned the same way as in refreshAlarmInfo.
     */
    private fun refreshStationInfo(homeInfoBean: HomeInfoBean) {
        tvTotalCount?.text = homeInfoBean.total.toString()

        homeInfoBean.status?.apply {
            tvNormal?.text = this.normal.toString()
            tvNormalProgress?.text = this.normalDesc + "%"
            tvAbnormal?.text = this.abnormal.toString()
            tvAbnormalProgress?.text = this.abnormalDesc + "%"
            tvOffline?.text = this.offline.toString()
            tvOfflineProgress?.text = this.offlineDesc + "%"
            tvNoDevic?.text = this.noDevice.toString()
            tvNoDevicProgress?.text = this.noDeviceDesc + "%"

            // Clears the previous slices before the chart is given new data.
            if (piechartStation?.data != null) {
                piechartStation?.clearValues()
            }

            // Slices are added in the fixed order normal, abnormal, offline, noDevice, each only
            // when its count is above 0. Counts of 5, 0, 2 and 0 therefore give two slices, 5 with
            // the green resource and 2 with the neutral resource.
            var dataList: ArrayList<PerData> = ArrayList()

            if ((this.normal ?: 0) > 0) {
                val color = ContextCompat.getColor(
                        ActivityUtils.getTopActivity(),
                        R.color.kh_sub_color_green_38dab8
                )
                val data = PerData(
                    this.normal!!.toFloat(),
                    this.normal.toString(),
                    color,
                    PointUIType.YX_ALARM_INSIDE
                )
                dataList.add(data)
            }

            if ((this.abnormal ?: 0) > 0) {
                val color = ContextCompat.getColor(
                        ActivityUtils.getTopActivity(),
                        R.color.kh_sub_color_red_f46262
                )
                val data = PerData(
                    this.abnormal!!.toFloat(),
                    this.abnormal.toString(),
                    color,
                    PointUIType.YX_ALARM_INSIDE
                )
                dataList.add(data)
            }

            if ((this.offline ?: 0) > 0) {
                val color = ContextCompat.getColor(
                        ActivityUtils.getTopActivity(),
                        R.color.kh_neutral_color_black_909cbe
                )
                val data = PerData(
                    this.offline!!.toFloat(),
                    this.offline.toString(),
                    color,
                    PointUIType.YX_ALARM_INSIDE
                )
                dataList.add(data)
            }

            if ((this.noDevice ?: 0) > 0) {
                val color = ContextCompat.getColor(
                        ActivityUtils.getTopActivity(),
                        R.color.kh_primary_color_blue_40a4d6
                )
                val data = PerData(
                    this.noDevice!!.toFloat(),
                    this.noDevice.toString(),
                    color,
                    PointUIType.YX_ALARM_INSIDE
                )
                dataList.add(data)
            }
            // piechartStation!! throws if the view was not found. When all four counts are 0, an
            // empty list is passed.
            ChartHelper.setPieChartData(mContext, piechartStation!!, dataList)

            // Resets the labels to their natural widths before the post below measures them and
            // aligns all four to the widest.
            tvNormal?.minWidth = 0
            tvAbnormal?.minWidth = 0
            tvOffline?.minWidth = 0
            tvNoDevic?.minWidth = 0
            // Align the four count labels to the widest one once laid out
            tvNormal?.post {
                val maxWidth = intArrayOf(
                    tvNormal?.width ?: 0,
                    tvAbnormal?.width ?: 0,
                    tvOffline?.width ?: 0,
                    tvNoDevic?.width ?: 0
                ).maxOrNull() ?: 0
                if (maxWidth > 0) {
                    tvNormal?.minWidth = maxWidth
                    tvAbnormal?.minWidth = maxWidth
                    tvOffline?.minWidth = maxWidth
                    tvNoDevic?.minWidth = maxWidth
                }
            }
        }

        // Station counts by type: pv, es, em and ct go to the photovoltaic, energy storage,
        // microgrid and centralized labels.
        homeInfoBean.type?.apply {
            tvPhotovoltaicNumber?.text = this.pv.toString()
            tvEnergyStorageNumber?.text = this.es.toString()
            tvMicrogridNumber?.text = this.em.toString()
            tvCentralizedNumber?.text = this.ct.toString()
        }

        // Increment row: the arrows for this month, last month and this year show only for counts
        // above zero.
        homeInfoBean.increment?.apply {
            tvMonthAdd?.text = this.thisMonth.toString()
            tvLastMonthAdd?.text = this.lastMonth.toString()
            tvYearAdd?.text = this.thisYear.toString()

            ivMonthAdd?.visibility = if ((this.thisMonth ?: 0) > 0) View.VISIBLE else View.GONE
            ivLastMonthAdd?.visibility = if ((this.lastMonth ?: 0) > 0) View.VISIBLE else View.GONE
            ivYearAdd?.visibility = if ((this.thisYear ?: 0) > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Hides all five statistics sections when the login user's companyType is 2. Nothing here
     * makes them visible again, so every other type relies on the layout's own visibility.
     */
    fun hideOperatorInfo() {
        if (LocalUserManager.getLoginUser().companyType == 2) {
            llStationStatistics?.visibility = View.GONE
            llDeviceStatistics?.visibility = View.GONE
            llLoggerStatistics?.visibility = View.GONE
            llAlarmStatistics?.visibility = View.GONE
            llUserStatistics?.visibility = View.GONE
        }
    }
}
