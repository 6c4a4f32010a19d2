/*
 * Shows one work order fetched by id and lets the user close it or reply to it while it awaits
 * confirmation. initData reads the id and starts a refresh. The refresh listener asks
 * RepairOrderDetailVm for the detail. The orderDetail observer then stops the spinner, fades the
 * content in on first load and passes the bean to refreshOrderDetail. That method turns the type,
 * status and level codes into labels and colours and fills the rows, advice, images and chat.
 * Status "2" also reveals the action bar through refreshOprationView, which stores the order type
 * the two buttons read later; their dialogs call the view model, and a true replyResult or
 * resolvedResult ends the screen with RESULT_OK.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.daimajia.androidanimations.library.YoYo
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.activity.ImagePreviewActivity
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter.ImageAdapter
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter.OrderChatAdapter
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.module.RepairOrderDetailVm
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog.RemarksDialog
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The type argument selects the view model exposed as mCurrentVM, through which every request and
 * observation in this class passes.
 */
class RepairOrderDetailActivity : AppVmActivity<RepairOrderDetailVm>() {

    /**
     * Each view is looked up once, on first access, and the result is cached by lazy, so these
     * must only be read after the layout from getLayoutId is in place; callers use ?. on them
     * throughout.
     */
    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }
    val llStationInfo by lazy { findViewById<LinearLayout>(R.id.llStationInfo) }
    val tvLevel by lazy { findViewById<RoundTextView>(R.id.tvLevel) }
    val tvStatus by lazy { findViewById<RoundTextView>(R.id.tvStatus) }
    val tvOrderType by lazy { findViewById<RoundTextView>(R.id.tvOrderType) }
    val tvOrderContent by lazy { findViewById<RoundTextView>(R.id.tvOrderContent) }
    val tvTime by lazy { findViewById<RoundTextView>(R.id.tvTime) }
    val tvStationName by lazy { findViewById<TextView>(R.id.tvStationName) }
    val tvDevice by lazy { findViewById<TextView>(R.id.tvDevice) }
    val tvType by lazy { findViewById<TextView>(R.id.tvType) }
    val tvModel by lazy { findViewById<TextView>(R.id.tvModel) }
    val tvAlarm by lazy { findViewById<TextView>(R.id.tvAlarm) }
    val tvAlarmTime by lazy { findViewById<TextView>(R.id.tvAlarmTime) }
    val tvInitiator by lazy { findViewById<TextView>(R.id.tvInitiator) }
    val tvContactInformation by lazy { findViewById<TextView>(R.id.tvContactInformation) }
    val tvStationAddress by lazy { findViewById<TextView>(R.id.tvStationAddress) }
    val tvAttachment by lazy { findViewById<TextView>(R.id.tvAttachment) }
    val rvAttachment by lazy { findViewById<RecyclerView>(R.id.rvAttachment) }
    val rvChat by lazy { findViewById<RecyclerView>(R.id.rvChat) }
    val tvSuggestion by lazy { findViewById<TextView>(R.id.tvSuggestion) }
    val llSuggestion by lazy { findViewById<LinearLayout>(R.id.llSuggestion) }
    val tvHistory by lazy { findViewById<TextView>(R.id.tvHistory) }
    val llHistory by lazy { findViewById<LinearLayout>(R.id.llHistory) }
    val vPlantAddressLine by lazy { findViewById<View>(R.id.vPlantAddressLine) }
    val llPlantAddress by lazy { findViewById<LinearLayout>(R.id.llPlantAddress) }
    val llOpration by lazy { findViewById<LinearLayout>(R.id.llOpration) }
    val tvResolved by lazy { findViewById<TextView>(R.id.tvResolved) }
    val tvReply by lazy { findViewById<TextView>(R.id.tvReply) }
    val vDevice by lazy { findViewById<View>(R.id.vDevice) }
    val LLType by lazy { findViewById<LinearLayout>(R.id.LLType) }
    val vType by lazy { findViewById<View>(R.id.vType) }
    val llModel by lazy { findViewById<LinearLayout>(R.id.llModel) }
    val vModel by lazy { findViewById<View>(R.id.vModel) }
    val llAlarm by lazy { findViewById<LinearLayout>(R.id.llAlarm) }
    val vAlarm by lazy { findViewById<View>(R.id.vAlarm) }
    val llAlarmTime by lazy { findViewById<LinearLayout>(R.id.llAlarmTime) }

    /**
     * Filled from the "orderId" intent extra in initData and read by the refresh listener; a
     * missing extra leaves it null and it is passed to the request as is.
     */
    var orderId: String? = null

    /**
     * A single adapter instance stays attached to rvChat; refreshChatView swaps its data on every
     * refresh instead of creating a new adapter.
     */
    val chatAdapter by lazy { OrderChatAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_repair_order_detail
    }

    /**
     * Wires the pull-to-refresh request and the two debounced action buttons, then registers the
     * LiveData observers through initAction.
     */
    override fun initView() {
        // Only pull-down refresh is used; the detail is a single record, so paging would have
        // nothing to load.
        refreshLayout?.setEnableLoadMore(false)
        // This listener is the only place the detail request is issued, so both the initial
        // autoRefresh and a manual pull end up here.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.workOrderDetail(this.lifecycleOwner, mContext, orderId)
        }
        rvChat?.adapter = chatAdapter
        // applySingleDebouncing guards against double taps opening two dialogs or sending two
        // confirm requests.
        ClickUtil.applySingleDebouncing(tvResolved) {
            // The prompt depends on orderType, which stays at its default 0 until a status "2"
            // detail has been shown; types 0, 1 and 2 currently produce the same text with a
            // question mark, and any other value gives an empty message.
            showMessageDialog(if (orderType == 0) {
                "${getString(R.string.工单详情_确认关闭工单)}?"
            } else if (orderType == 1) {
                "${getString(R.string.工单详情_确认关闭工单)}?"
            } else if (orderType == 2) {
                "${getString(R.string.工单详情_确认关闭工单)}?"
            } else {
                ""
            }, object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The request uses the most recently delivered detail; if none has arrived
                    // yet, confirming does nothing.
                    mCurrentVM.orderDetail.value?.let {
                        // Closing sends "0" with the task id and no extra content, whatever the
                        // order type.
                        mCurrentVM.requestOrderConfirm(
                            lifecycleOwner,
                            mContext,
                            "0",
                            it.taskId,
                            null,
                        )
                    }
                }
            })
        }
        // The dialog title and the empty-input toast are chosen from the stored orderType: type 0
        // uses the feedback wording, types 1 and 2 the reply wording, and any other value leaves
        // both empty.
        ClickUtil.applySingleDebouncing(tvReply) {
            var msg: String = ""
            var tip: String = ""
            when(orderType) {
                0 -> {
                    msg = getString(R.string.工单详情_反馈)
                    tip = getString(R.string.工单详情_反馈不能为空)
                }
                1, 2 -> {
                    msg = getString(R.string.工单详情_回复)
                    tip = getString(R.string.回复不能为空)
                }
            }
            // The remark dialog is built with auto-dismiss off, so each listener method must
            // dismiss it explicitly.
            showRemarkDialog(msg, object : RemarksDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // Empty input shows the toast and returns before dismissing, so the dialog
                    // stays open for the user to correct it.
                    if (TextUtils.isEmpty(content)) {
                        toast(tip)
                        return
                    }
                    dialog?.dismiss()
                    // Here the branch is chosen by the type of the current bean, not by the stored
                    // orderType field.
                    mCurrentVM.orderDetail.value?.let {
                        when(it.type) {
                            // For type 0 the request sends "1" with the task id and no content;
                            // types 1 and 2 go to requestOrderNotFixed together with the entered
                            // text.
                            0 -> mCurrentVM.requestOrderConfirm(
                                lifecycleOwner,
                                mContext,
                                "1",
                                it.taskId,
                                null,
                            )
                            1, 2 -> mCurrentVM.requestOrderNotFixed(lifecycleOwner, mContext, it, content)
                        }
                    }
                }

                // Needed because auto-dismiss is off; without it the cancel button would leave the
                // dialog on screen.
                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })

        }
        initAction()
    }

    /**
     * Connects the view model's LiveData to the UI; observers are bound to this activity's
     * lifecycle, so they stop delivering once it is destroyed.
     */
    private fun initAction() {
        // Waiting and toast events arrive as string-keyed actions; msg is cast safely, so a
        // non-string payload is passed on as null and unknown action names are ignored.
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> {
            when (it.action) {
                "startWaiting" -> showDialog(it.msg as? String)
                "stopWaiting" -> hideDialog()
                "showToast" -> toast(it.msg as? String)
            }
        })
        // The refresh is finished before the null check, so even a null result stops the spinner.
        mCurrentVM.orderDetail.observe(this, DataObserver {
            refreshLayout?.finishRefresh()
            // llContent starts hidden in the layout; only the first delivery fades it in, and
            // later refreshes skip the animation because it is already visible.
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            it?.let {
                refreshOrderDetail(it)
            }
        })
        // Both results are handled the same way: true reports RESULT_OK to the caller and closes
        // the screen, while false keeps the user here.
        mCurrentVM.replyResult.observe(this, DataObserver {
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mCurrentVM.resolvedResult.observe(this, DataObserver {
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Set only by refreshOprationView, which runs for status "2"; the click handlers above read it
     * to choose their wording.
     */
    private var orderType: Int?= 0

    /**
     * Fills every section from one bean. Each code falls back to the "unknown" label and grey
     * colour when it matches no branch, so an unexpected type, status or level still renders.
     */
    private fun refreshOrderDetail(orderDetailBean: OrderDetailBean) {
        var orderTypeStringRes = R.string.工单_未知
        var orderTypeBgColorId = R.color.kh_neutral_color_black_909cbe
        // Type 1 hides the station block and plant address, and type 2 hides the device detail
        // rows. Nothing here makes them visible again, so a later refresh with another type keeps
        // them hidden.
        when(orderDetailBean.type) {
            0 -> {
                orderTypeStringRes = R.string.工单_维修
                orderTypeBgColorId = R.color.kh_sub_color_red_f46262
            }
            1 -> {
                orderTypeStringRes = R.string.工单_咨询
                orderTypeBgColorId = R.color.kh_topo_color_blue_74c8f0
                llStationInfo?.visibility = View.GONE
                llPlantAddress?.visibility = View.GONE
                vPlantAddressLine?.visibility = View.GONE
            }
            2 -> {
                orderTypeStringRes = R.string.工单_服务
                orderTypeBgColorId = R.color.kh_topo_color_yellow_ffe86d

                vDevice?.visibility = View.GONE
                LLType?.visibility = View.GONE
                vType?.visibility = View.GONE
                llModel?.visibility = View.GONE
                vModel?.visibility = View.GONE
                llAlarm?.visibility = View.GONE
                vAlarm?.visibility = View.GONE
                llAlarmTime?.visibility = View.GONE
            }
        }
        var statusStringRes = R.string.工单_未知
        var statusBgColorId = R.color.kh_neutral_color_black_909cbe
        // Status "2" is the only branch that reveals the action buttons; statuses "1" and "3"
        // leave the action bar as it was.
        when(orderDetailBean.status) {
            "1" -> {
                statusStringRes = R.string.工单_待处理
                statusBgColorId = R.color.kh_neutral_color_black_141e32
            }
            "2" -> {
                statusStringRes = R.string.工单_待确认
                statusBgColorId = R.color.kh_neutral_color_black_909cbe
                refreshOprationView(orderDetailBean)
            }
            "3" -> {
                statusStringRes = R.string.工单_已关闭
                statusBgColorId = R.color.kh_neutral_color_black_909cbe
            }
        }
        var levelStringRes = R.string.工单_未知
        var levelBgColorId = R.color.kh_neutral_color_black_909cbe
        // Level is a string code: "0" maps to general (yellow) and "1" to urgent (red).
        when(orderDetailBean.level) {
            "0" -> {
                levelStringRes = R.string.工单_一般
                levelBgColorId = R.color.kh_sub_color_yellow_f4d264
            }
            "1" -> {
                levelStringRes = R.string.工单_紧急
                levelBgColorId = R.color.kh_sub_color_red_f46262
            }
        }

        refreshChatView(orderDetailBean)

        // A missing creation time falls back to the current time, so the row is never blank; the
        // creator's time zone is appended in parentheses.
        val createTime = orderDetailBean.createTime ?: System.currentTimeMillis()

        tvLevel?.setText(context.getString(levelStringRes))
        tvStatus?.setText(context.getString(statusStringRes))
        tvStatus?.setTextColor(ContextCompat.getColor(context, statusBgColorId))
        tvOrderType?.setText(context.getString(orderTypeStringRes))
        tvOrderContent?.setText(if (TextUtils.isEmpty(orderDetailBean.describe)) "" else orderDetailBean.describe)
        tvTime?.setText("${TimeUtils.millis2String(createTime)}(${orderDetailBean.creatorTimeZone})")
        // RoundTextView draws its background through its delegate, so the colour is set there
        // rather than with setBackgroundColor.
        tvOrderType?.delegate?.backgroundColor =
            (ContextCompat.getColor(context, orderTypeBgColorId))
        tvLevel?.delegate?.backgroundColor =
            (ContextCompat.getColor(context, levelBgColorId))
        tvStationName?.text = if (TextUtils.isEmpty(orderDetailBean.stationName)) "" else orderDetailBean.stationName
        tvDevice?.text = if (TextUtils.isEmpty(orderDetailBean.sn)) "" else orderDetailBean.sn
        tvType?.text = if (TextUtils.isEmpty(orderDetailBean.deviceTypeName)) "" else orderDetailBean.deviceTypeName
        tvModel?.text = if (TextUtils.isEmpty(orderDetailBean.deviceModel)) "" else orderDetailBean.deviceModel
        tvAlarm?.text = if (TextUtils.isEmpty(orderDetailBean.eventName)) "" else orderDetailBean.eventName
        tvAlarmTime?.text = if (TextUtils.isEmpty(orderDetailBean.eventCreateTime)) ""
        else TimeUtils.millis2String(NumberUtil.parseLong(orderDetailBean.eventCreateTime)) + "(${orderDetailBean.stationTimeZone})"
        // The initiator shows the email, then the mobile number if the email is null, else an
        // empty string; the mobile number also appears separately as contact information.
        tvInitiator?.text = orderDetailBean.email ?: orderDetailBean.mobile ?: ""
        tvContactInformation?.text = if (TextUtils.isEmpty(orderDetailBean.mobile)) "" else orderDetailBean.mobile
        tvStationAddress?.text = if (TextUtils.isEmpty(orderDetailBean.address)) "" else orderDetailBean.address
        // The advice rows below the title are cleared first so that each refresh does not append
        // a second copy of them.
        llSuggestion?.let { it.removeViews(1, it.childCount - 1) }
        // Advice is shown only when the list has at least one entry and the order is not still
        // pending ("1"). For example, two advices on a status "3" order show the section, while a
        // null list gives 0 > 0 and hides it.
        if (orderDetailBean.advices?.size ?: 0 > 0 && "1" != orderDetailBean.status) {
            llSuggestion?.visibility = View.VISIBLE
            tvSuggestion?.visibility = View.VISIBLE
            orderDetailBean.advices?.let {
                for (advice in it) {
                    // Entries with an empty cause are skipped, so the section can be visible with
                    // only its title when every cause is empty.
                    if (!TextUtils.isEmpty(advice.cause)) {
                        llSuggestion?.addView(addAdviceView(advice))
                    }
                }
            }
        } else {
            llSuggestion?.visibility = View.GONE
            tvSuggestion?.visibility = View.GONE
        }

        // hasImageData decides visibility for the attachment title and list together, so they
        // always show or hide as a pair.
        mCurrentVM.hasImageData(orderDetailBean.urls).run {
            tvAttachment?.visibility = if (this) {
                View.VISIBLE
            } else {
                View.GONE
            }
            rvAttachment?.visibility = if (this) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // A new adapter is created on each refresh and replaces the old one, so the click
            // listener always previews the current list of URLs.
            val imageAdapter = ImageAdapter()
            // The preview receives a copy of every image plus the tapped position, so it opens on
            // the tapped image and can page through the rest.
            imageAdapter.setOnItemClickListener { adapter, view, position ->
                ImagePreviewActivity.start(
                    this@RepairOrderDetailActivity,
                    imageAdapter.data.toMutableList(),
                    position
                )
            }
            imageAdapter.setNewInstance(orderDetailBean.urls?.toMutableList())
            rvAttachment?.adapter = imageAdapter
        }


        // 历史操作区域不显示
        tvHistory?.visibility = View.GONE
        llHistory?.visibility = View.GONE
    }

    /**
     * The chat list is made visible only when there are messages; with no chat it keeps its
     * current visibility while the adapter still receives the empty or null list.
     */
    private fun refreshChatView(orderDetailBean: OrderDetailBean) {
        if (orderDetailBean.chat != null && !orderDetailBean.chat!!.isEmpty()) {
            rvChat?.visibility = View.VISIBLE
        }
        chatAdapter.setNewInstance(orderDetailBean.chat?.toMutableList())
    }

    /**
     * Reveals the action bar with a fade on first display and sets the button labels for the order
     * type; the stored orderType is what the click handlers read later.
     */
    private fun refreshOprationView(orderDetailBean: OrderDetailBean) {
        if (llOpration?.visibility == View.GONE) {
            YoYo.with(AlphaAnimator())
                .duration(500)
                .playOn(llOpration)
            llOpration?.visibility = View.VISIBLE
        }
        orderType = orderDetailBean.type
        // Type 0 labels the buttons as repaired / not repaired, while types 1 and 2 use resolved /
        // reply; any other type keeps the labels from the layout.
        when(orderDetailBean.type) {
            0 -> {
                tvResolved?.text = getString(R.string.工单详情_已修复)
                tvReply?.text = getString(R.string.工单详情_未修复)
            } 1,2 -> {
                tvResolved?.text = getString(R.string.工单详情_已解决)
                tvReply?.text = getString(R.string.工单详情_回复)
            }
        }
    }

    /**
     * Builds one history row from a comment whose message body is JSON and whose message type
     * selects the text; it returns null when no text results, so a caller must skip null rows.
     */
    private fun addHistoryView(comment: OrderDetailBean.Comment): View? {
        // Passing llSuggestion as parent with attach false only supplies layout params; adding the
        // row is left to the caller.
        val addSuggestionView = layoutInflater.inflate(
            R.layout.layout_order_detail_comment,
            llSuggestion,
            false
        )
        val tvContent = addSuggestionView.findViewById<TextView>(R.id.tvContent)
        val tvTime = addSuggestionView.findViewById<TextView>(R.id.tvTime)

        // A missing comment date falls back to the current time.
        tvTime.text = TimeUtils.millis2String(comment.date ?: System.currentTimeMillis())

        var showAdditional = ""
        // The JSON is parsed only when a message body exists and is non-empty; otherwise
        // showAdditional stays empty and the method returns null.
        if (comment.message != null && !TextUtils.isEmpty(comment.message?.message)) {
            val jsonObject = JSON.parseObject(comment.message?.message)
            when (comment.message?.type) {
                "REPORT" -> {
                    val userName = jsonObject.getString("userName")
                    if (!TextUtils.isEmpty(userName)) {
                        showAdditional = "${getString(R.string.工单详情_工单上报成功指派给)}: ${userName}"
                    }
                }
                "ASSIGNEE" -> {
                    val userName = jsonObject.getString("userName")
                    val message = jsonObject.getString("message")
                    if (!TextUtils.isEmpty(userName)) {
                        showAdditional = "${getString(R.string.工单_指派给)}:${userName}"
                    }
                    if (!TextUtils.isEmpty(message)) {
                        // If userName is empty but message is not, the result starts with a
                        // newline. For example, userName "" and message "ok" give "\n" + the
                        // remark label + ":ok".
                        showAdditional = "$showAdditional\n${getString(R.string.工单_备注)}:${message}"
                    }
                }
                "CREATE" -> {
                    // CREATE reads the user name from the comment message object, not from the
                    // JSON, and always appends the created text, so this type always yields a row.
                    if (!TextUtils.isEmpty(comment.message?.userName)) {
                        showAdditional = "${comment.message?.userName} "
                    }
                    showAdditional += getString(R.string.工单详情_创建工单)
                }
                "CONF_CHANGE" -> {
                    val userName = jsonObject.getString("userName")
                    if (!TextUtils.isEmpty(userName)) {
                        showAdditional = "${getString(R.string.工单详情_工单处理对象变更为)}${userName}"
                    }
                }
                "RESOLVE" -> {
                    // For repair orders ("0") the row lists cause and advice. Otherwise the reply
                    // text has its [xx1] placeholder replaced by the user name, provided one is
                    // present.
                    val orderType = jsonObject.getString("orderType")
                    val cause = jsonObject.getString("cause")
                    val advice = jsonObject.getString("advice")
                    val userName = jsonObject.getString("userName")
                    if (orderType == "0") {
                        showAdditional = "${getString(R.string.选择方案_原因)}:${cause}\n${getString(R.string.工单详情_处理建议)}:${advice}"
                    } else if (!TextUtils.isEmpty("")) {
                        showAdditional = getString(R.string.工单详情_问题已回复待确认)
                            .replace("[xx1]", "")
                    } else if (!TextUtils.isEmpty(userName)) {
                        showAdditional = getString(R.string.工单详情_问题已回复待确认)
                            .replace("[xx1]", "$userName")
                    }
                }
                "CONFIRM" -> {
                    val userName = jsonObject.getString("userName")
                    if (!TextUtils.isEmpty(userName)) {
                        showAdditional =
                            "${getString(R.string.工单详情_问题已解决由)} ${userName}"
                    }
                }
                "UN_RESOLVE" -> {
                    val userName = jsonObject.getString("userName")
                    val message = jsonObject.getString("message")
                    if (!TextUtils.isEmpty(userName)) {
                        showAdditional =
                            "${getString(R.string.工单详情_问题未解决退回到)}: $userName\n${getString(R.string.工单详情_回复)} $message"
                    }
                }
                "AUTO_CONFIRM" -> {
                    // Automatic closure needs no JSON fields and always produces a two-line system
                    // message.
                    showAdditional = "${getString(R.string.系统信息)}\n" +
                            getString(R.string.工单详情_工单超时已自动关闭)
                }
            }
        }
        // Message types not listed above, and listed types whose required fields are empty, fall
        // through to here and produce no row.
        if (TextUtils.isEmpty(showAdditional)) {
            return null
        }
        tvContent?.text = showAdditional
        return addSuggestionView
    }

    /**
     * Builds one advice row with fixed titles, using full-width colons, and the advice's cause and
     * proposal; null values show as empty text.
     */
    private fun addAdviceView(advice: OrderDetailBean.Advice): View {
        val addSuggestionView = layoutInflater.inflate(
            R.layout.layout_order_detail_advice,
            llSuggestion,
            false
        )
        val tvReasonTitle = addSuggestionView.findViewById<TextView>(R.id.tvReasonTitle)
        val tvReason = addSuggestionView.findViewById<TextView>(R.id.tvReason)
        val tvSchemeTitle = addSuggestionView.findViewById<TextView>(R.id.tvSchemeTitle)
        val tvScheme = addSuggestionView.findViewById<TextView>(R.id.tvScheme)

        tvReasonTitle?.text = "${getString(R.string.选择方案_可能的原因)}："
        tvSchemeTitle?.text = "${getString(R.string.工单详情_处理建议)}："
        tvReason?.text = if (TextUtils.isEmpty(advice.cause)) "" else advice.cause
        tvScheme?.text = if (TextUtils.isEmpty(advice.advice)) "" else advice.advice

        return addSuggestionView
    }

    /**
     * Reading the id before autoRefresh matters, because the refresh listener sends whatever
     * orderId holds at that moment.
     */
    override fun initData() {
        orderId = intent.getStringExtra("orderId")
        // autoRefresh shows the spinner and fires the refresh listener, which triggers the first
        // load without a user pull.
        refreshLayout?.autoRefresh(0)
    }

    /**
     * Confirmation dialog sized to the screen width minus the dp_48 dimension; the listener
     * decides what confirming does.
     */
    private fun showMessageDialog(message: String, listener: MessageDialog.OnListener) {
        MessageDialog.Builder(this)
            .setMessage(message)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setWidth(ScreenUtils.getAppScreenWidth() - context.resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(listener)
            .show()
    }

    /**
     * Text-input dialog with auto-dismiss disabled, so the listener can keep it open when the
     * input is invalid.
     */
    private fun showRemarkDialog(message: String, listener: RemarksDialog.OnListener) {
        RemarksDialog.Builder(context)
            .setContent(message)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - context.resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(listener)
            .show()
    }

}
