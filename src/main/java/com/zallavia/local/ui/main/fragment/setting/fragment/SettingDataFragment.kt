/*
 * Shows one page of protocol points, chosen by the "type" and "key" arguments, and lets the user
 * write new values back to them. The view model loads the list through requestMoreRunDataFragment,
 * and the observers in initData render it. Tapping a row first passes identity auth, then opens
 * the editor that matches the row's uiType. The editStatus and needRefreshData flags work
 * together: a reload asked for while an editor dialog is open is held back, and it runs once that
 * dialog's dismiss listener clears editStatus and calls dealRefreshData. Reloads come from
 * pull-to-refresh, resume, view-model actions, "setting_success" events and loopDataNotify.
 */
package com.zallavia.local.ui.main.fragment.setting.fragment

import android.text.InputType
import android.view.Gravity
import android.view.View
import android.os.Bundle
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateTimeDialog
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.setting.adapter.SettingAdapter
import com.zallavia.local.ui.main.fragment.setting.listener.OnPointChangeListener
import com.zallavia.local.ui.main.fragment.setting.listener.OnTabChangeListener
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.main.fragment.setting.module.SettingDataVm
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityIdentityAuthUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import timber.log.Timber
import java.util.Calendar

/**
 * Create instances through newInstance, because initData reads type and key only from the
 * arguments bundle.
 */
class SettingDataFragment : LocalVmFragment<SettingDataVm>() {
    /** 列表 */
    private var recyclerView: RecyclerView? = null

    /** 适配器 */
    private var adapter: SettingAdapter? = null

    /** 刷新布局 */
    private var refreshLayout: SmartRefreshLayout? = null

    /** 类型 */
    private var type: String? = null
    /**
     * Passed with type to every requestMoreRunDataFragment call. It may be null, while a null type
     * is sent as "".
     */
    private var key: String? = null

    /** 选择的点位 */
    var selecctPoint: PointBean? = null

    /** 是否是编辑状态 */
    private var editStatus = false

    /** 页签切换监听 */
    var tabChangeListener: OnTabChangeListener? = null

    /** 点位变化监听 */
    var pointChangeListener: OnPointChangeListener? = null
    /**
     * Only the date-time picker is kept here, so that opening a new one first dismisses the one
     * still showing.
     */
    private var selectTimeDialog: BaseDialog? = null
    /**
     * Marks a pending reload. The triggers set it, and dealRefreshData clears it only when it
     * actually reloads, so a request made while editing survives until the dialog closes.
     */
    private var needRefreshData = false

    companion object {
        /**
         * The bundle keys "type" and "key" must match the ones read in initData, and key may be
         * null.
         */
        fun newInstance(type: String, key: String?): SettingDataFragment {
            val fragment = SettingDataFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_local_setting_normal
    }

    override fun initView() {
        refreshLayout = mView?.findViewById(R.id.refreshLayout)
        recyclerView = mView?.findViewById(R.id.recyclerView)
        // A switch row's toggle goes through requireAuth before the view model applies it. The
        // safe cast gives null for rows that are not YKPointBean, and that null is passed on
        // unchanged.
        adapter = SettingAdapter(mContext).apply {
            listener = object : SettingAdapter.OnCheckedChangeListener {
                override fun onCheckedChanged(position: Int, result: Boolean) {
                    val bean = this@SettingDataFragment.adapter?.getItem(position) as? YKPointBean
                    SecurityIdentityAuthUtil.requireAuth(mContext, this@SettingDataFragment, {
                        mCurrentVM.dealSwitchInfo(bean, result)
                    })
                }
            }
        }

        // Row taps for every uiType except the switch, which the checked-change listener above
        // handles.
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                val bean = adapter?.getItem(position)
                /*
                 * 不需要控制的点位
                 */
                if (ProtocolUtil.isNoShowControlPoint(bean?.address ?: -1)) {
                    return
                }

                SecurityIdentityAuthUtil.requireAuth(mContext, this@SettingDataFragment, {
                    // Set before the dispatch: it is true only for the uiTypes whose branch opens
                    // a dialog here, and each of those dialogs resets it on dismiss. The
                    // byte-switch and block branches leave the page instead, so they leave it
                    // false and reloads keep running.
                    editStatus = bean?.uiType in listOf(
                        PointUIType.UI_TYPE_NO_VALUE,
                        PointUIType.UI_TYPE_DATE_TIME,
                        PointUIType.UI_TYPE_LIST,
                        PointUIType.UI_TYPE_EDIT,
                        PointUIType.UI_TYPE_NO_VALUE_WRITE
                    )
                    when (bean?.uiType) {
                        PointUIType.UI_TYPE_SWITCH -> {
                            /* 开关状态使用其他代码实现 */
                        }

                        PointUIType.UI_TYPE_NO_VALUE -> {
                            /*
                                需要弹出备注弹窗
                             */
                            showRemarkDialog(bean as? YKPointBean)
                        }

                        // Needs a YKBlockBean; for any other row the safe cast gives null, and
                        // showSelectTimeDialog then does nothing.
                        PointUIType.UI_TYPE_DATE_TIME -> {
                            /*
                                日期时间
                             */
                            showSelectTimeDialog(bean as? YKBlockBean)
                        }

                        PointUIType.UI_TYPE_BYTE_MORE -> {
                            /*
                                字节开关
                             */
                            dealByteSwitch(bean as? YKPointBean)
                        }
                        /*
                            列表
                         */
                        PointUIType.UI_TYPE_LIST -> {
                            showListDialog(bean as? YKPointBean)
                        }
                        /*
                            输入框
                         */
                        PointUIType.UI_TYPE_EDIT -> {
                            showEditDialog(bean as? YKPointBean)
                        }
                        /*
                            输入框(无需显示历史值)
                         */
                        PointUIType.UI_TYPE_NO_VALUE_WRITE -> {
                            showEditDialog(bean as? YKPointBean)
                        }

                        /*
                            多地址数据类型
                         */
                        PointUIType.UI_TYPE_BLOCK -> {
                            // Only block beans are routed; other beans with this uiType are
                            // ignored.
                            if (bean is YKBlockBean) {
                                RouteMrg.toLocalMorePoint(bean)
                            }
                        }
                        else -> {}
                    }
                })
            }
        })
        recyclerView?.adapter = adapter


        /** 关闭加载更多 */
        refreshLayout?.setEnableLoadMore(false)
        // This listener is the only caller that passes true as the third argument; the autoRefresh
        // in initData also goes through it.
        refreshLayout?.setOnRefreshListener { refreshLayout ->
            mCurrentVM.requestMoreRunDataFragment(type ?: "", key, true)
        }
    }

    /**
     * Runs on every activity resume, unlike onFragmentResume, which skips its first call.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        Timber.tag("Test").d("准备更新列表:onActivityResume：SettingDataFragment：$key")
        refreshChangeData()
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        // The first fragment resume is skipped because autoRefresh in initData already starts the
        // first load.
        if (!first) {
            Timber.tag("Test").d("准备更新列表:onActivityResume:SettingDataFragment")
            refreshChangeData()
        }
    }

    /**
     * 刷新变化的值
     * 界面恢复的时候主动触发刷新前更新一下数据
     */
    private fun refreshChangeData() {
        // The 300 ms delay is posted on the list view, so nothing is scheduled if initView has not
        // yet set recyclerView.
        recyclerView?.let {
            it.postDelayed({
                // Raising the flag before calling dealRefreshData means that, if an editor is
                // open, the reload still happens later from the dialog's dismiss listener.
                needRefreshData = true
                dealRefreshData()
            }, 300)
        }
    }

    /**
     * 跳转字节开关
     */
    private fun dealByteSwitch(point: YKPointBean?) {
        if (point == null) {
            return
        }
        /*
        没有解析成功的无法跳转
         */
        if (point.userDefined1.isNullOrEmpty() || !point.userDefined1!!.contains("title") || !point.userDefined1!!.contains(
                "start"
            ) || !point.userDefined1!!.contains("length")
        ) {
            toast(R.string.协议_协议点位配置错误)
            return
        }

        // A config without ";" passes straight to the route with no length check.
        if (point.userDefined1?.contains(";") == true) {
            var startIndex = 0
            var length = 0
            var title: String = ""
            // Each segment's value is the text after its first "=". For "title=A;start=0;length=8"
            // this gives title "A", startIndex 0 and length 8. The when checks title= before
            // start= and length=, so a segment that contains several of these keys is read as the
            // first one that matches.
            val split = point.userDefined1!!.split(";")
            split.forEach {
                when {
                    it.contains("title=") -> {
                        title = it.substring(it.indexOf("=") + 1)
                    }

                    it.contains("start=") -> {
                        val start = it.substring(it.indexOf("=") + 1)
                        startIndex = NumberUtil.parseInt(start)
                    }

                    it.contains("length=") -> {
                        val len = it.substring(it.indexOf("=") + 1)
                        length = NumberUtil.parseInt(len)
                    }

                    else -> {}
                }
            }
            // A 16-bit register can hold at most 16 bit flags: length=17 on TYPE_UNSIGN_16 shows
            // the config-error toast, while length=16 goes on to the route.
            if ((point.regType == RegType.TYPE_UNSIGN_16 || point.regType == RegType.TYPE_SIGNED_16) && length > 16) {
                toast(R.string.协议_协议点位配置错误)
                return
            }
        }
        RouteMrg.toByteSwitch(point)
    }

    override fun initData() {
        // Must run before any load, since every request uses type and key.
        arguments?.let {
            type = it.getString("type")
            key = it.getString("key")
        }
        // Each new list ends the refresh animation and replaces the adapter data. The list fades
        // in only while it is still GONE, so this happens once.
        mCurrentVM.points.observe(this) {
            refreshLayout?.finishRefresh(100)
            adapter?.setData(it)
            /** 首次加载显示动画 */
            if (recyclerView?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(recyclerView)
                recyclerView?.visibility = View.VISIBLE
            }
            recyclerView?.let { rv ->
                if (selecctPoint != null) {
                    // The 500 ms delay lets the new data lay out first. selecctPoint is read again
                    // inside the runnable, because a scroll in between may already have cleared
                    // it.
                    rv.postDelayed({
                        selecctPoint?.let { startSmoothScroll(it) }
                    }, 500)
                }
            }
        }

        mCurrentVM.action.observe(this) {
            when (it.action) {
                SettingAction.ACTION_SHOW_WAITING -> {
                    // The message is shown only if msg is a String; otherwise null is passed.
                    showDialog(it.msg as? String, true)
                }

                SettingAction.ACTION_DISMISS_WAITING -> {
                    hideDialog()
                }

                SettingAction.NOTIFY_ADAPTER -> {
                    /*
                        立即更新适配器
                     */
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
                /*
                    刷新界面数据
                 */
                SettingAction.NOTIFY_DATA -> {
                    // Listeners are told about the change first; the reload itself still waits if
                    // an editor is open.
                    needRefreshData = true
                    pointChangeListener?.pointChange()
                    dealRefreshData()
                }

                else -> {

                }
            }
        }

        // Copied once here, so tabChangeListener must be assigned on the fragment before initData
        // runs; a later assignment does not reach the view model.
        mCurrentVM.tabChangeListener = tabChangeListener
        // Starts the first load through the refresh listener, after a 100 ms delay.
        refreshLayout?.autoRefresh(100)
    }

    /**
     * 刷新最新数据
     */
    private fun dealRefreshData() {
        // Returns without clearing needRefreshData, so the dismiss listener's call can still
        // perform the held-back reload.
        if (editStatus) {
            Timber.tag("Test").d("等待编辑完成:")
            return
        }
        if (needRefreshData) {
            needRefreshData = false
            /*
                更新列表中最新的数据
                 */
            mCurrentVM.requestMoreRunDataFragment(type ?: "", key)
        }
    }

    /**
     * Events that arrive before initView has bound refreshLayout are dropped.
     */
    override fun dealLocalInfo(event: LocalEventBean) {

        if (refreshLayout == null) {
            return
        }

        val keyEvents = event.keyEvent
        keyEvents?.forEach {
            when (it.type) {
                /*
                    设置成功
                 */
                "setting_success" -> {
                    // The reload is delayed 100 ms on the UI thread and goes through
                    // dealRefreshData, so it also waits for any open editor.
                    SecurityIdentityAuthUtil.notifyOperation()
                    ThreadUtils.runOnUiThreadDelayed({
                        needRefreshData = true
                        dealRefreshData()
                    }, 100L)
                    Timber.tag("Test").d("设置成功地址:" + it.data)
                    hideDialog()
                    // If a dialog is still showing after hideDialog, the success tip for this
                    // event is skipped.
                    if (isShowDialog()) {
                        return@forEach
                    }
                    // The event data is parsed as a double and then truncated, so "12" or "12.0"
                    // both match address 12. Resetting currentAddress to 0 lets only the first
                    // matching success show the tip.
                    if (mCurrentVM.currentAddress == NumberUtil.parseDouble(it.data as? String)
                            .toInt()
                    ) {
                        mCurrentVM.currentAddress = 0
                        /* 防止出现两次弹窗 */
                        showTipDialog(
                            this.getString(R.string.设置_下发成功提示),
                            this.getString(R.string.我知道了)
                        )
                    }
                }

                "setting_fail" -> {
                    // Only a String payload is toasted; the waiting dialog is hidden in every
                    // case.
                    if (it.data is String) {
                        toast(it.data)
                    }
                    hideDialog()
                }

                "temporary_queue" -> {
                    /*
                        刷新列表中点位的内容
                     */
                    recyclerView?.adapter?.notifyDataSetChanged()
                }

                "point_info" -> {
                    /*
                        点位
                     */
                    mCurrentVM.dealPointInfo(it.data as? MutableList<PointBean>)
                }
            }
        }

    }

    /**
     * 日期时间
     */
    private fun showSelectTimeDialog(bean: YKBlockBean?) {
        // A logged-in account first gets a choice between one-key time sync and manual entry;
        // otherwise the picker opens directly.
        bean?.let {
            if (SecurityAccountState.isLogin()) {
                showTimeSyncMenu(bean)
            } else {
                showDateTimePicker(bean)
            }
        }
    }

    private fun showTimeSyncMenu(bean: YKBlockBean) {
        val list = mutableListOf<String>()
        list.add(getString(R.string.一键对时))
        list.add(getString(R.string.手动设置))
        MenuDialog.Builder(mContext)
            .setGravity(Gravity.BOTTOM)
            .setWidth(ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(48f))
            .setList(list)
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    editStatus = false
                    dealRefreshData()
                }
            })
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    if (position == 0) {
                        // Calendar.MONTH starts at zero, hence the +1: March reads 2 and is sent
                        // as 3. Every field comes from the device's current local time.
                        val calendar = Calendar.getInstance();
                        mCurrentVM.setTimeData(
                            bean,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            calendar.get(Calendar.SECOND)
                        )
                    } else {
                        // Any other position opens the manual picker.
                        showDateTimePicker(bean)
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })

            .show()
    }

    private fun showDateTimePicker(bean: YKBlockBean) {
        // Starts at the current time unless the bean has a value, which is parsed with TimeUtils'
        // default pattern.
        var time = System.currentTimeMillis()
        if (bean.value != null) {
            time = TimeUtils.string2Millis(bean.value.toString()).toLong()
        }
        // Closes a picker that may still be open before a new one replaces the field.
        selectTimeDialog?.dismiss()
        selectTimeDialog = DateTimeDialog.Builder(mContext, 2000, showDay = false)
            .setGravity(Gravity.BOTTOM)
            .setWidth(ScreenUtils.getAppScreenWidth())
            .setTitle(bean.title ?: getString(R.string.弹窗_选择日期))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setDate(TimeUtils.millis2String(time))
            .setWidth(ScreenUtils.getAppScreenWidth())
            .setShowHourVisible(true)
            .setShowMinuteVisible(true)
            .setShowSecondVisible(true)
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    editStatus = false
                    dealRefreshData()
                }
            })
            .setListener(object : DateTimeDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    year: Int,
                    month: Int,
                    day: Int,
                    hour: Int,
                    minute: Int,
                    second: Int
                ) {
                    // The picked fields are passed to setTimeData unchanged.
                    mCurrentVM.setTimeData(bean, year, month, day, hour, minute, second)
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .create()
        selectTimeDialog?.show()
    }

    /**
     * 需要输入备注备注弹窗
     */
    private fun showRemarkDialog(point: YKPointBean?) {
        // Confirming writes the first non-empty key of listItem. If listItem is empty, "1" is
        // written. For keys "" then "5", the loop stops at "5". If every key is empty, the last
        // empty key is written.
        point?.let {
            MessageDialog.Builder(mContext)
                .setMessage(point.title + "?")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .addOnDismissListener(object : BaseDialog.OnDismissListener {
                    override fun onDismiss(dialog: BaseDialog?) {
                        editStatus = false
                        dealRefreshData()
                    }
                })
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        var value = "1"
                        for ((k, v) in point.listItem) {
                            value = k
                            if (k.isNotEmpty()) {
                                break;
                            }
                        }

                        mCurrentVM.setValueData(point, value)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }

                })
                .show()
        }
    }

    /**
     * 展示列表弹窗
     */
    private fun showListDialog(point: YKPointBean?) {
        point?.let {
            // The two lists are filled in the same pass, so a menu position picks the key at the
            // same index. For entries "0"->"Off" and "1"->"On", choosing "On" (position 1) writes
            // "1".
            val listValue = arrayListOf<String>()
            val listShow = arrayListOf<String>()
            for ((k, v) in it.listItem) {
                listValue.add(k)
                listShow.add(v)
            }
            MenuDialog.Builder(mContext)
                .setList(listShow)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .addOnDismissListener(object : BaseDialog.OnDismissListener {
                    override fun onDismiss(dialog: BaseDialog?) {
                        editStatus = false
                        dealRefreshData()
                    }
                })
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        position: Int,
                        data: String
                    ) {
                        val listKey = listValue[position]
                        mCurrentVM.setValueData(point, listKey)
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }

                })
                .show()
        }
    }

    /**
     * 设置输入弹窗
     */
    private fun showEditDialog(point: YKPointBean?) {
        // For NO_VALUE_WRITE rows the box opens empty instead of showing the current value.
        var initValue = point?.value
        if (point != null && PointUIType.UI_TYPE_NO_VALUE_WRITE == point.uiType) {
            initValue = ""
        }
        point?.let {
            // Auto-dismiss is off, so an input rejected by checkInput leaves the dialog open with
            // a toast. The dialog closes only after a valid write or on cancel, which is why both
            // callbacks dismiss it themselves.
            InputDialog.Builder(mContext)
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        val invalidPrompt =
                            mCurrentVM.checkInput(point, content)
                        if (invalidPrompt.isNullOrEmpty()) {
                            mCurrentVM.setValueData(point, content)
                            dialog?.dismiss()
                        } else {
                            toast(invalidPrompt)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                })
                .setTitle(point.title + "")
                .setContent(initValue)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .addOnDismissListener(object : BaseDialog.OnDismissListener {
                    override fun onDismiss(dialog: BaseDialog?) {
                        editStatus = false
                        dealRefreshData()
                    }
                })
                .apply {
                    // Integer and float registers get the same numeric keyboard, which allows a
                    // sign and a decimal point. Strings get plain text, and other types keep the
                    // dialog's default.
                    when (point.regType) {
                        RegType.TYPE_STRING -> {
                            setInputType(InputType.TYPE_CLASS_TEXT)
                        }

                        RegType.TYPE_SIGNED_8,
                        RegType.TYPE_SIGNED_16,
                        RegType.TYPE_SIGNED_32,
                        RegType.TYPE_UNSIGN_8,
                        RegType.TYPE_UNSIGN_16,
                        RegType.TYPE_UNSIGN_32 -> {
                            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        }

                        RegType.TYPE_FLOAT_16, RegType.TYPE_FLOAT_32 -> {
                            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        }

                        else -> {
                        }
                    }
                }
                .show()
        }
    }

    /**
     * Saves the target and tries to scroll now. If the list is still empty, the points observer
     * retries 500 ms after data arrives, because selecctPoint stays set.
     */
    fun setSelecctPoint1(pointBean: PointBean) {
        this.selecctPoint = pointBean
        startSmoothScroll(pointBean)
    }

    /**
     * 跳转到需要处理的点位
     * @param point PointBean
     */
    private fun startSmoothScroll(point: PointBean) {
        // With no rows there is nothing to scroll to; selecctPoint is kept, so a later data load
        // can retry.
        if (recyclerView == null || (adapter?.count ?: 0) <= 0)
            return
        val list = adapter?.getData()
        if (list.isNullOrEmpty()) {
            return
        }
        // Items are matched by address and function code, not by object identity.
        list.forEachIndexed { index, it ->
            if (point.address == it.address && point.funCode == it.funCode) {
                // The adapter gets the target point, and notifyItemChanged below rebinds that row
                // so it can use it.
                adapter?.selecctPoint = point
                /* 滚动后目标项对齐到顶部 */
                val linearSmoothScroller = object : LinearSmoothScroller(recyclerView!!.context) {
                    // SNAP_TO_START aligns the target row with the top of the list instead of the
                    // nearest edge.
                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }
                }
                linearSmoothScroller.setTargetPosition(index)
                recyclerView?.layoutManager?.startSmoothScroll(linearSmoothScroller)
                adapter?.notifyItemChanged(index) /* 刷新指定项 */
                // Cleared after a match, so a later data update does not scroll again; if no row
                // matches, it stays set.
                selecctPoint = null
            }
        }
    }

    /**
     * Reloads on each loop tick, but only when CollectDataUtil reports its temporary queue empty;
     * otherwise that tick is skipped.
     */
    override fun loopDataNotify() {
        super.loopDataNotify()
        if (CollectDataUtil.isTemporaryQueueEmpty()) {
            mCurrentVM.requestMoreRunDataFragment(type ?: "", key)

        }
    }
}
