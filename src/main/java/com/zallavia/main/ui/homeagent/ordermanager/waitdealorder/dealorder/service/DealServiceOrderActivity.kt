/*
 * Shows one work order loaded through RepairOrderDetailVm and offers report, assign and handle
 * actions on it. initData reads orderId from the intent, builds the assignment dialog and starts
 * an immediate refresh. The refresh listener set in initView requests the detail, and the
 * orderDetail observer ends the refresh, reveals the panels and fills every view through
 * refreshOrderDetail. The action handlers read the latest orderDetail value, so they do nothing
 * until a load has delivered a bean. A true reportResult, assignResult or schemeResult, or
 * RESULT_OK from the scheme screen, sets RESULT_OK on this screen and finishes it, while the
 * action LiveData drives the waiting dialog and toasts.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.daimajia.androidanimations.library.YoYo
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter.ImageAdapter
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter.OrderChatAdapter
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.module.RepairOrderDetailVm
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.selectscheme.SelectSchemeActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.selectscheme.adapter.SelectSchemeAdapter
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service.adapter.OrderHistoryAdapter
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog.AssignmentDialog
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog.RemarksDialog
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DealServiceOrderActivity : AppVmActivity<RepairOrderDetailVm>() {

    /**
     * Each view is looked up lazily and typed nullable, so every access goes through ?. and an id
     * missing from the layout skips that view instead of crashing.
     */
    val refreshLayout by lazy { findViewById<SmartRefreshLayout?>(R.id.refresh_layout) } // 刷新布局
    val llOpration by lazy { findViewById<LinearLayout?>(R.id.llOpration) }
    val llContent by lazy { findViewById<LinearLayout?>(R.id.llContent) }
    val llStationInfo by lazy { findViewById<LinearLayout?>(R.id.llStationInfo) }
    val tvLevel by lazy { findViewById<RoundTextView?>(R.id.tvLevel) }
    val tvStatus by lazy { findViewById<RoundTextView?>(R.id.tvStatus) }
    val tvOrderType by lazy { findViewById<RoundTextView?>(R.id.tvOrderType) }
    val tvOrderContent by lazy { findViewById<RoundTextView?>(R.id.tvOrderContent) }
    val tvTime by lazy { findViewById<RoundTextView?>(R.id.tvTime) }
    val tvStationName by lazy { findViewById<TextView?>(R.id.tvStationName) }
    val tvDevice by lazy { findViewById<TextView?>(R.id.tvDevice) }
    val tvType by lazy { findViewById<TextView?>(R.id.tvType) }
    val tvModel by lazy { findViewById<TextView?>(R.id.tvModel) }
    val tvAlarm by lazy { findViewById<TextView?>(R.id.tvAlarm) }
    val tvAlarmTime by lazy { findViewById<TextView?>(R.id.tvAlarmTime) }
    val llType by lazy { findViewById<LinearLayout?>(R.id.llType) }
    val vType by lazy { findViewById<View?>(R.id.vType) }
    val llModel by lazy { findViewById<LinearLayout?>(R.id.llModel) }
    val vModel by lazy { findViewById<View?>(R.id.vModel) }
    val llAlarm by lazy { findViewById<LinearLayout?>(R.id.llAlarm) }
    val vAlarm by lazy { findViewById<View?>(R.id.vAlarm) }
    val llAlarmTime by lazy { findViewById<LinearLayout?>(R.id.llAlarmTime) }
    val tvInitiator by lazy { findViewById<TextView?>(R.id.tvInitiator) }
    val tvContactInformation by lazy { findViewById<TextView?>(R.id.tvContactInformation) }
    val tvStationAddress by lazy { findViewById<TextView?>(R.id.tvStationAddress) }
    val rvChat by lazy { findViewById<RecyclerView?>(R.id.rvChat) }
    val tvAttachment by lazy { findViewById<TextView?>(R.id.tvAttachment) }
    val rvAttachment by lazy { findViewById<RecyclerView?>(R.id.rvAttachment) }
    val tvSuggestion by lazy { findViewById<TextView?>(R.id.tvSuggestion) }
    val rvSuggestion by lazy { findViewById<RecyclerView?>(R.id.rvSuggestion) }
    val tvHistory by lazy { findViewById<TextView?>(R.id.tvHistory) }
    val rvHistory by lazy { findViewById<RecyclerView?>(R.id.rvHistory) }
    val tvReport by lazy { findViewById<RoundTextView?>(R.id.tvReport) }
    val tvAssignment by lazy { findViewById<RoundTextView?>(R.id.tvAssignment) }
    val tvDeal by lazy { findViewById<RoundTextView?>(R.id.tvDeal) }
    val llStationAddress by lazy { findViewById<LinearLayout?>(R.id.ll_station_address) }
    val vStationLine by lazy { findViewById<View?>(R.id.v_line) }

    val chatAdapter by lazy { OrderChatAdapter() }
    /**
     * The scheme selection adapter is reused with its selection control hidden, so the order's
     * advices are listed read-only.
     */
    val suggestionAdapter by lazy {
        SelectSchemeAdapter().apply {
            setHideSelect(true)
        }
    }
    val historyAdapter by lazy { OrderHistoryAdapter() }
    /**
     * The click listener is attached once, when the adapter is first created on its first access
     * in initView.
     */
    val imageAdapter by lazy {
        ImageAdapter().apply {
            setOnItemClickListener(ImageItemClickListener(this@DealServiceOrderActivity))
        }
    }
    /**
     * Set from the "orderId" intent extra in initData and passed unchanged to every
     * workOrderDetail request; it stays null if the extra is absent.
     */
    var orderId: String? = null
    /**
     * Built once in initData; while it is still null, tapping tvAssignment does nothing.
     */
    private var assignmentDialog: AssignmentDialog.Builder? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_deal_service_order
    }

    override fun initView() {
        // Only a single detail is loaded, so load-more is off; a pull re-requests the same order,
        // and the orderDetail observer is what ends the refresh.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.workOrderDetail(lifecycleOwner, mContext, orderId)
        }

        // Adapters are attached before any data exists; refreshOrderDetail later swaps in lists
        // with setNewInstance.
        rvChat?.adapter = chatAdapter
        rvAttachment?.adapter = imageAdapter
        rvSuggestion?.adapter = suggestionAdapter
        rvHistory?.adapter = historyAdapter

        // A logged-in user whose companyId is exactly 1 never sees the report button, because
        // nothing else here makes it visible again.
        if (LocalUserManager.getLoginUser().companyId == 1L) {
            // 公司ID为1时不显示上报
            tvReport?.visibility = View.GONE
        }

        //上报
        ClickUtil.applySingleDebouncing(tvReport) { showReportDialog() }

        //指派
        ClickUtil.applySingleDebouncing(tvAssignment) { assignmentDialog?.show() }

        //处理
        ClickUtil.applySingleDebouncing(tvDeal) {
            // Reads the last loaded bean: with no bean yet, or a bean whose type is null, the tap
            // is ignored.
            val orderDetailBean = mCurrentVM.orderDetail.value ?: return@applySingleDebouncing
            // Type 0 goes to scheme selection and types 1 and 2 open the reply dialog; any other
            // type value does nothing.
            when (orderDetailBean.type ?: return@applySingleDebouncing) {
                0 -> {
                    val intent = Intent(mContext, SelectSchemeActivity::class.java)
                    // The id sent is the loaded bean's id, not the orderId field from the intent.
                    intent.putExtra("orderId", orderDetailBean.id)
                    // A successful scheme selection sets RESULT_OK and closes this screen.
                    startActivityForResult(intent) { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }

                // These are the same two types for which refreshOrderDetail relabels tvDeal as
                // reply.
                1, 2 -> {
                    showReplyDialog(orderDetailBean)
                }
            }

        }
        initAction()
    }

    /**
     * All observers use this activity as owner, so they only deliver while it is active and are
     * dropped when it is destroyed.
     */
    private fun initAction() {
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> { t ->
            when (t.action) {
                "startWaiting" -> {
                    // The message is cast with as?, so a message that is not a String reaches
                    // showDialog and toast as null.
                    showDialog(t.msg as? String)
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                "showToast" -> {
                    toast(t.msg as? String)
                }
            }
        })

        // The observer finishes the refresh before anything else, so the spinner stops even when
        // the bean is null.
        mCurrentVM.orderDetail.observe(
            this,
            DataObserver<OrderDetailBean?> { orderDetailBean ->
                refreshLayout?.finishRefresh()
                // The fade-in runs only while a panel is GONE; once it is shown, later refreshes
                // update the content without animating it again.
                if (llContent?.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                    llContent?.visibility = View.VISIBLE
                }
                if(llOpration?.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(llOpration)
                    llOpration?.visibility = View.VISIBLE
                }
                // A null bean stops here after the panels are shown, leaving whatever the views
                // last displayed.
                orderDetailBean ?: return@DataObserver
                refreshOrderDetail(orderDetailBean)
            })

        // A true report result is the only value acted on here; false or null leaves the screen
        // open.
        mCurrentVM.reportResult.observe(this, DataObserver<Boolean> { t ->
            if (t == true) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        //指派结果
        mCurrentVM.assignResult.observe(this, DataObserver<Boolean> { t ->
            if (t == true) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        //建议
        mCurrentVM.schemeResult.observe(this, DataObserver<Boolean> { t ->
            if (t == true) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Maps the bean's level, type and status codes to label and color resources, which default to
     * "unknown" gray, and then writes every text field and list.
     */
    private fun refreshOrderDetail(orderDetailBean: OrderDetailBean) {
        //级别
        var levelStr = R.string.工单_未知
        var levelCor = R.color.kh_neutral_color_black_909cbe
        // Level is a string code: "1" gives urgent in red, "0" gives general in yellow, and
        // anything else, including null, stays unknown gray.
        when(orderDetailBean.level) {
            "1" -> {
                levelStr = R.string.工单_紧急
                levelCor = R.color.kh_sub_color_red_f46262
            }
            "0" -> {
                levelStr = R.string.工单_一般
                levelCor = R.color.kh_sub_color_yellow_f4d264
            }
        }

        //工单类型
        var orderTypeStr = R.string.工单_未知
        var orderTypeCor = R.color.kh_neutral_color_black_909cbe
        // Only this when hides rows, and nothing here shows them again, so rows hidden for a type
        // 1 or 2 order stay hidden across refreshes.
        when(orderDetailBean.type) {
            0 -> {
                orderTypeStr = R.string.工单_维修
                orderTypeCor = R.color.kh_sub_color_red_f46262
            }
            1 -> {
                orderTypeStr = R.string.工单_咨询
                orderTypeCor = R.color.kh_topo_color_blue_74c8f0
                llStationInfo?.visibility = View.GONE
                llStationAddress?.visibility = View.GONE
                vStationLine?.visibility = View.GONE
                // The handle button's text changes to reply, matching the click handler that opens
                // the reply dialog for this type.
                tvDeal?.text = getString(R.string.回复)
            }
            2 -> {
                orderTypeStr = R.string.工单_服务
                orderTypeCor = R.color.kh_topo_color_yellow_ffe86d
                // A service order hides the device type, model, alarm and alarm-time rows along
                // with their divider views.
                llType?.visibility = View.GONE
                vType?.visibility = View.GONE
                llModel?.visibility = View.GONE
                vModel?.visibility = View.GONE
                llAlarm?.visibility = View.GONE
                vAlarm?.visibility = View.GONE
                llAlarmTime?.visibility = View.GONE
                tvDeal?.text = getString(R.string.回复)
            }
        }

        //工单状态
        var orderStatusString = R.string.工单_未知
        var orderStatusColor = R.color.kh_neutral_color_black_909cbe
        // Status is a string code: "1" is pending in dark text, "2" and "3" use gray, and any
        // other value shows unknown.
        when(orderDetailBean.status) {
            "1" -> {
                orderStatusString = R.string.工单_待处理
                orderStatusColor = R.color.kh_neutral_color_black_141e32
            }
            "2" -> {
                orderStatusString = R.string.工单_待确认
                orderStatusColor = R.color.kh_neutral_color_black_909cbe
            }
            "3" -> {
                orderStatusString = R.string.工单_已关闭
                orderStatusColor = R.color.kh_neutral_color_black_909cbe
            }
        }

        //chat
        val chatList = orderDetailBean.chat
        // The chat list is only ever made visible here and never hidden, so an empty list keeps
        // whatever visibility the list already had.
        if(!chatList.isNullOrEmpty()) {
            rvChat?.visibility = View.VISIBLE
        }
        // A null chat list is passed through as null, so the adapter gets no list rather than an
        // empty one.
        chatAdapter.setNewInstance(chatList?.toMutableList())


        // A missing createTime shows the current time instead of leaving the field blank.
        val showTime = orderDetailBean.createTime ?: System.currentTimeMillis()

        tvLevel?.text = context.getString(levelStr)

        tvStatus?.text = context.getString(orderStatusString)
        tvStatus?.setTextColor(ContextCompat.getColor(context, orderStatusColor))

        tvOrderType?.text = context.getString(orderTypeStr)
        // The TextUtils.isEmpty guards turn a null field into an empty string, so the view never
        // keeps text left over from an earlier bind.
        tvOrderContent?.text = if(TextUtils.isEmpty(orderDetailBean.describe)) "" else orderDetailBean.describe
        tvTime?.text = TimeUtils.millis2String(showTime)

        // Type and level are shown as colored backgrounds through the RoundTextView delegate,
        // while status only changes the text color.
        tvOrderType?.getDelegate()?.setBackgroundColor(ContextCompat.getColor(context, orderTypeCor))
        tvLevel?.getDelegate()?.setBackgroundColor(ContextCompat.getColor(context, levelCor))


        tvStationName?.text = if(TextUtils.isEmpty(orderDetailBean.stationName)) "" else orderDetailBean.stationName
        tvDevice?.text = if(TextUtils.isEmpty(orderDetailBean.sn)) "" else orderDetailBean.sn
        tvType?.text = if(TextUtils.isEmpty(orderDetailBean.deviceTypeName)) "" else orderDetailBean.deviceTypeName
        tvModel?.text = if(TextUtils.isEmpty(orderDetailBean.deviceModel)) "" else orderDetailBean.deviceModel

        tvAlarm?.text = if(TextUtils.isEmpty(orderDetailBean.eventName)) "" else orderDetailBean.eventName
        // eventCreateTime arrives as a string of milliseconds; it is parsed with
        // NumberUtil.parseLong and formatted by TimeUtils in its default pattern, and an empty
        // value leaves the field blank.
        tvAlarmTime?.text = if(TextUtils.isEmpty(orderDetailBean.eventCreateTime)) "" else TimeUtils.millis2String(
            NumberUtil.parseLong(
                orderDetailBean.eventCreateTime
            )
        )

        // Email is preferred and mobile is the fallback: with an empty email and mobile "123", the
        // initiator shows "123" and the contact field shows the same value.
        val initiatorInformation = when {
            !TextUtils.isEmpty(orderDetailBean.email) -> {
                orderDetailBean.email
            }

            !TextUtils.isEmpty(orderDetailBean.mobile) -> {
                orderDetailBean.mobile
            }

            else -> {
                ""
            }
        }

        tvInitiator?.text = initiatorInformation
        tvContactInformation?.text = if(TextUtils.isEmpty(orderDetailBean.mobile)) "" else orderDetailBean.mobile
        tvStationAddress?.text = if(TextUtils.isEmpty(orderDetailBean.address)) "" else orderDetailBean.address

        val advices = orderDetailBean.advices
        // The suggestion header is hidden when there are no advices and is never shown again here,
        // although the adapter still receives the list.
        if(advices.isNullOrEmpty()) {
            tvSuggestion?.visibility = View.GONE
        }
        suggestionAdapter.setNewInstance(advices?.toMutableList())

        // The view model decides whether the urls hold images; that one check sets the visibility
        // of both the attachment label and the list.
        val hasImage = mCurrentVM.hasImageData(orderDetailBean.urls)
        tvAttachment?.visibility = if(hasImage) View.VISIBLE else View.GONE
        rvAttachment?.visibility = if(hasImage) View.VISIBLE else View.GONE
        imageAdapter.setNewInstance(orderDetailBean.urls?.toMutableList())

        // The type is passed as text, so a null type reaches the adapter as the string "null".
        historyAdapter.setType1(orderDetailBean.type.toString())
        historyAdapter.setNewInstance(orderDetailBean.comment?.toMutableList())
    }

    override fun initData() {
        // The detail request needs this id; it is read here, before the refresh that issues the
        // first request.
        orderId = intent.getStringExtra("orderId")

        assignmentDialog = AssignmentDialog.Builder(this, lifecycleOwner)
            .setVm(mCurrentVM)
            .setWidth(ScreenUtils.getAppScreenWidth())
            .setListener(object :AssignmentDialog.OnListener {
                // A missing bean or an empty taskId drops the selection; the isEmpty check has
                // already ruled out null, so the !! below does not throw.
                override fun onSelected(dialog: BaseDialog?, assignId: String?, remarks: String?) {
                    val orderDetailBean = mCurrentVM.orderDetail.value ?: return
                    if(TextUtils.isEmpty(orderDetailBean.taskId)) return
                    mCurrentVM.requestAssign(
                        lifecycleOwner,
                        mContext,
                        orderDetailBean.taskId!!,
                        assignId,
                        remarks
                    )
                }
            })

        // A zero delay starts the refresh at once, and that fires the refresh listener's detail
        // request.
        refreshLayout?.autoRefresh(0)
    }

    private fun showReportDialog() {
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.工单详情_确认上报工单) + "?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    // Confirming a report repeats the assignment's guard, because both requests
                    // are keyed by taskId rather than the order id.
                    val orderDetailBean = mCurrentVM.orderDetail.value ?: return
                    if(TextUtils.isEmpty(orderDetailBean.taskId)) return
                    mCurrentVM.requestReport(lifecycleOwner, mContext, orderDetailBean.taskId!!)
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }


    /**
     * 回复
     */
    private fun showReplyDialog(orderDetailBean: OrderDetailBean) {
        // Auto-dismiss is off, so a confirm with empty text keeps the dialog open with a toast,
        // and each button has to dismiss the dialog itself.
        RemarksDialog.Builder(context)
            .setContent(R.string.回复)
            .setEmojiEnable(false)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : RemarksDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    if(TextUtils.isEmpty(content)) {
                        toast(R.string.回复不能为空)
                        return
                    }
                    // The whole bean is sent along with the reply text, and the dialog is
                    // dismissed only after the request has been issued.
                    mCurrentVM.requestOrderReply(lifecycleOwner, mContext, orderDetailBean, content)
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
            .show()
    }
}
