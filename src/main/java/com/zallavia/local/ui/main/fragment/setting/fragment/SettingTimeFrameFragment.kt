/*
 * Shows and edits the list of time frames for one setting, chosen by the type and key passed to
 * newInstance. initData reads those arguments, observes the view model's points and actions, and
 * starts an automatic refresh; the refresh listener asks the view model for data, and the points
 * observer fills SettingTimeAdapter with it. Row clicks change a frame's selectIndex, its start or
 * end time, or add or remove rows, and every such edit sets editStatus so device point updates
 * arriving in dealLocalInfo are ignored until the next pull-to-refresh. Saving runs validation,
 * then identity auth, then a confirm dialog before saveTime; the result comes back as
 * setting_success or setting_fail events.
 */
package com.zallavia.local.ui.main.fragment.setting.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.TimeDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.setting.adapter.SettingTimeAdapter
import com.zallavia.local.ui.main.fragment.setting.bean.TimeFrameBean
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.main.fragment.setting.module.SettingTimeVm
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.security.SecurityIdentityAuthUtil
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Editable list of time frames for one setting key.
 */
class SettingTimeFrameFragment : LocalVmFragment<SettingTimeVm>() {

    /**
     * initData reads the same "type" and "key" bundle entries back, so the strings here and there
     * must stay equal.
     */
    companion object {
        fun newInstance(type: String, key: String) : SettingTimeFrameFragment {
            val fragment = SettingTimeFrameFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initView; as a lateinit property, any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SettingTimeAdapter
    var refreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var llContent : LinearLayout? = null
    var tvAdd : TextView? = null
    var tvSave : TextView? = null
    /**
     * Set true by every row or button edit and cleared only in the refresh listener; while true,
     * dealLocalInfo drops point_info events so device data does not replace unsaved edits.
     */
    var editStatus = false

    var type : String? = null
    var key : String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_setting_time
    }

    override fun initView() {
        refreshLayout = mView?.findViewById(R.id.refreshLayout)
        recyclerView = mView?.findViewById(R.id.recyclerView)
        llContent = mView?.findViewById(R.id.llContent)
        tvAdd = mView?.findViewById(R.id.tvAdd)
        tvSave = mView?.findViewById(R.id.tvSave)
        tvAdd?.text = "+" + getString(R.string.设置_添加时段)
        // Passes the last row's index; with an empty list that is -1, which takes the out-of-range
        // branch of dealAddPeriodInfo and inserts at index 0.
        ClickUtil.applySingleDebouncing(tvAdd) {
            editStatus = true
            dealAddPeriodInfo(adapter.itemCount - 1)
        }
        ClickUtil.applySingleDebouncing(tvSave) {
            // A non-empty message from checkSaveInfo stops the save; otherwise identity auth must
            // pass before the confirm dialog shows.
            val errorInfo = mCurrentVM.checkSaveInfo(adapter.data)
            if (!TextUtils.isEmpty(errorInfo)) {
                toast(errorInfo)
            } else {
                SecurityIdentityAuthUtil.requireAuth(mContext, this@SettingTimeFrameFragment, {
                    showSaveConfigDialog()
                })
            }
        }

        adapter = SettingTimeAdapter(mContext)
        adapter.setOnChildClickListener(R.id.tvStartDesc, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(
                recyclerView: RecyclerView,
                childView: View,
                position: Int
            ) {
                editStatus = true
                val timeFrameBean = adapter.getItem(position)
                // Counts rows of type 0 and type 1 in the current data so the limit in
                // effectiveTimeCount can be checked before this row changes type.
                val firstTypeCount = mCurrentVM.getTypeCount(adapter.data, 0)
                val secondTypeCount = mCurrentVM.getTypeCount(adapter.data, 1)
                Log.d("Time_Data", "firstTypeCount: $firstTypeCount;" +
                        "secondTypeCount:${secondTypeCount};有效时段：${mCurrentVM.effectiveTimeCount}")
                // A null limit becomes 0, so the switch is refused. For example, limit 3 with two
                // type-0 rows gives 2 >= 3 false, and the row becomes type 0.
                if (firstTypeCount >= (mCurrentVM.effectiveTimeCount.value ?: 0)) {
                    toast(getTipTimeFrameFull(key, 0))
                    return
                }
                // The row is redrawn with notifyItemChanged so the new selectIndex shows without
                // rebinding the whole list.
                timeFrameBean.selectIndex = 0
                adapter.notifyItemChanged(position)
            }

        })

        adapter.setOnChildClickListener(R.id.tvEndDesc, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(
                recyclerView: RecyclerView,
                childView: View,
                position: Int
            ) {
                editStatus = true
                val timeFrameBean = adapter.getItem(position)
                val firstTypeCount = mCurrentVM.getTypeCount(adapter.data, 0)
                val secondTypeCount = mCurrentVM.getTypeCount(adapter.data, 1)
                Log.d("Time_Data", "firstTypeCount: $firstTypeCount;" +
                        "secondTypeCount:${secondTypeCount};有效时段：${mCurrentVM.effectiveTimeCount}")
                // Same check as the start-desc handler, against the type-1 count; the tip text
                // comes from getTipTimeFrameFull with type 1.
                if (secondTypeCount >= (mCurrentVM.effectiveTimeCount.value ?: 0)) {
                    toast(getTipTimeFrameFull(key, 1))
                    return
                }
                timeFrameBean.selectIndex = 1
                adapter.notifyItemChanged(position)
            }

        })

        adapter.setOnChildClickListener(R.id.tvStartTime, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(
                recyclerView: RecyclerView,
                childView: View,
                position: Int
            ) {
                editStatus = true
                val timeFrameBean = adapter.getItem(position)
                // Type 0 makes the time dialog read and write the start hour and minute.
                showTimeDialog(position, timeFrameBean, 0)
            }

        })

        adapter.setOnChildClickListener(R.id.tvEndTime, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(
                recyclerView: RecyclerView,
                childView: View,
                position: Int
            ) {
                editStatus = true
                val timeFrameBean = adapter.getItem(position)
                // Type 1 makes the time dialog read and write the end hour and minute.
                showTimeDialog(position, timeFrameBean, 1)
            }

        })

        adapter.setOnChildClickListener(R.id.ivDelete, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(
                recyclerView: RecyclerView,
                childView: View,
                position: Int
            ) {
                editStatus = true
                // The row is removed only after the user confirms in the delete dialog.
                showDeleteDialog(position)
            }

        })

        adapter.setOnChildClickListener(R.id.ivAdd, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(
                recyclerView: RecyclerView,
                childView: View,
                position: Int
            ) {
                editStatus = true
                // Passes the clicked row's position, so the new frame is placed next to that row.
                dealAddPeriodInfo(position)
            }
        })
        recyclerView?.setAdapter(adapter)
        refreshLayout?.setEnableLoadMore(false)
        // Pull-to-refresh clears editStatus so point_info events apply again; the data arrives
        // through the points observer, which also ends the refresh.
        refreshLayout?.setOnRefreshListener {
            editStatus = false
            mCurrentVM.refreshStatus = true

            mCurrentVM.requestMoreRunDataFragment(type, key)
        }
    }

    /**
     * Picks the limit message by key group: peak-shave and charge keys choose by type (0 versus
     * any other value), while external-time keys and any other key get the same message for both
     * types.
     */
    private fun getTipTimeFrameFull(key: String?, type: Int) : String {
        if (key == PointUIType.EXTERNAL_TIME_KEY ||
            key == PointUIType.EXTERNAL_TIME_KEY_WEEKDAY ||
            key == PointUIType.EXTERNAL_TIME_KEY_WEEKEND
        ) {
            return getString(R.string.设置_不可增加时段)

        } else  if (key == PointUIType.PEAK_SHAVE_TIME_KEY ||
            key == PointUIType.PEAK_SHAVE_TIME_KEY_WEEKDAY ||
            key == PointUIType.PEAK_SHAVE_TIME_KEY_WEEKEND
        ) {
            return if (type == 0) {
                getString(R.string.设置_峰时时段已达上限)
            } else {
                getString(R.string.设置_谷时时段已达上限)
            }
        } else  if (key == PointUIType.CHARGE_TIME_KEY ||
            key == PointUIType.CHARGE_TIME_KEY_WEEKDAY ||
            key == PointUIType.CHARGE_TIME_KEY_WEEKEND
        ) {
            return if (type == 0) {
                getString(R.string.设置_充电时段已达上限)
            } else {
                getString(R.string.设置_放电时段已达上限)
            }
        } else {
            return getString(R.string.设置_不可增加时段)

        }

    }

    override fun initData() {
       arguments?.run {
           type = this.getString("type")
           key = this.getString("key")
       }
        // Each new list resets refreshStatus, ends the refresh animation after 100 ms and replaces
        // the adapter data.
        mCurrentVM.points.observe(this) {
            mCurrentVM.refreshStatus = false
            refreshLayout?.finishRefresh(100)
            adapter.setData(it)

            // Only runs while the content is GONE, so the fade plays on the first load and not on
            // later updates.
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
        }
        // NOTIFY_ADAPTER is matched but does nothing here; unmatched actions are ignored.
        mCurrentVM.action.observe(this) {action->
            when (action.action) {
                "showToast" -> {
                    toast(action.msg as? String)
                }
                SettingAction.ACTION_SHOW_WAITING -> {
                    showDialog(action.msg as? String, false)
                }
                SettingAction.ACTION_DISMISS_WAITING -> {
                    hideDialog()
                }
                SettingAction.NOTIFY_ADAPTER -> {

                }
            }
        }

        // Fires the refresh listener after 300 ms, which makes the first data request once type
        // and key have been read.
        refreshLayout?.autoRefresh(300)
    }

    private fun showSaveConfigDialog() {
        // Only confirm calls saveTime with the adapter's current list; the outcome arrives later
        // as an event in dealLocalInfo.
        MessageDialog.Builder(mContext)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(R.string.设置_是否下发所有设置)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(com.hjq.demo.R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                mCurrentVM.saveTime(adapter.data)
            }
        }).show()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // refreshLayout is set in initView, so events received before the views are bound are
        // dropped.
        if (refreshLayout == null) return
        event.keyEvent?.run {
            this.forEach { keyEvent ->
                when(keyEvent.type) {
                    "point_info" -> {
                        if (!editStatus) {
                            // The cast yields null for data that is not a MutableList; the view
                            // model gets that null as is.
                            mCurrentVM.dealPointInfo(keyEvent.data as? MutableList<PointBean>)
                        }
                    }
                    "setting_fail" -> {
                        (keyEvent.data as? String)?.run {
                            toast(this)
                        }
                        // The waiting dialog is hidden on failure even when the data is not a
                        // String and no toast is shown.
                        hideDialog()
                    }
                    "setting_success" -> {
                        // After the auth util is notified and the waiting dialog hidden, the
                        // success tip opens 300 ms later.
                        SecurityIdentityAuthUtil.notifyOperation()
                        hideDialog()
                        postDelayed({
                            showTipDialog(
                                getString(R.string.设置_下发成功提示),
                                getString(R.string.我知道了)
                            )
                        }, 300)

                    }
                }
            }
        }
    }

    private fun showTimeDialog(position: Int, timeFrameBean: TimeFrameBean, type : Int) {
        // The picker is pre-filled with the frame's current start or end time, chosen by type.
        val hour = if (type == 0) timeFrameBean.startHour else timeFrameBean.endHour
        val tempMin = if (type == 0) timeFrameBean.startMin else timeFrameBean.endMin
        // The dialog does not close by itself, so an illegal time leaves it open for another
        // choice.
        TimeDialog.Builder(mContext)
            .setTitle(getString(R.string.选择时间))
            .setConfirm(getString(com.hjq.demo.R.string.弹窗_确定))
            .setCancel(getString(com.hjq.demo.R.string.弹窗_取消))
            .setHour(hour)
            .setMinute(tempMin)
            .setIgnoreSecond()
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(com.hjq.demo.R.dimen.dp_48))
            .setListener(object: TimeDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    hour: Int,
                    minute: Int,
                    second: Int
                ) {

                    // Neighbours are null at the list ends, for example position 0 has no previous
                    // frame; checkTimeLegal compares against them.
                    val prevTimeFrame = if (position - 1 >= 0) adapter.getItem(position - 1) else null
                    val nextTimeFrame = if (position + 1 < adapter.itemCount) adapter.getItem(position + 1) else null
                    val errorInfo = mCurrentVM.checkTimeLegal(timeFrameBean, hour, minute, type, prevTimeFrame, nextTimeFrame)
                    // A legal time is written to the frame and the row redrawn before the dialog
                    // closes; otherwise only a toast is shown.
                    if (errorInfo.isNullOrEmpty()) {
                        mCurrentVM.setTimeData(timeFrameBean, hour, minute, type)
                        adapter.notifyItemChanged(position)
                        dialog?.dismiss()
                    } else {
                        ToastUtils.showShort(errorInfo)
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
            .show()
    }

    private fun showDeleteDialog(position : Int) {
        // The position is captured when the dialog opens, and onConfirm removes the row at that
        // index.
        val requestTimeFrame = adapter.getItem(position)
        val title = getString(R.string.删除) + getString(R.string.电价配置_时段)
        val start = "${requestTimeFrame.startHourStr}:${requestTimeFrame.startMinStr} "
        val end = "${requestTimeFrame.endHourStr}:${requestTimeFrame.endMinStr}"
        MessageDialog.Builder(mContext)
            .setMessage(this.getString(R.string.设置_是否删除该时段) + "?")
            .setConfirm(getString(com.hjq.demo.R.string.弹窗_确定))
            .setCancel(getString(com.hjq.demo.R.string.弹窗_取消))
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(com.hjq.demo.R.dimen.dp_48))
            .setListener(object: MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    adapter.removeItem(position)
                    // The whole list is rebound so rows after the removed one show their shifted
                    // positions.
                    adapter.notifyDataSetChanged()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            .show()
    }


    /**
     * The lock is the fragment instance, so two add calls cannot interleave their reads and
     * inserts on the adapter list.
     */
    @Synchronized
    private fun dealAddPeriodInfo(position: Int) {
        // The view model builds the frame from the clicked position and the current list; a null
        // result means nothing is added.
        val addTimeFrame = mCurrentVM.getAddTimeFrame(position, adapter.data) ?: return
        // Only a position inside the list gets the before/after choice by end time.
        if (adapter.data.size > position && position >= 0) {
            // The new frame goes after the clicked row when that row's end time, in minutes of the
            // day, is not past the new end time. Otherwise it goes before the row. For example,
            // row 08:00–10:30 and new end 12:45 gives 630 <= 765, so it inserts at position + 1.
            if (adapter.getItem(position).endHour * 60 + adapter.getItem(position).endMin
                <= addTimeFrame.endHour * 60 + addTimeFrame.endMin
            ) {
                adapter.addItem(position + 1, addTimeFrame)
            } else {
                adapter.addItem(position, addTimeFrame)
            }
            // The whole list is rebound after the insert, since rows after the new one change
            // index.
            adapter.notifyDataSetChanged()
        } else {
            // Reached when position is -1, as from the add button on an empty list, so the frame
            // goes in at index 0.
            adapter.addItem(position + 1, addTimeFrame)
        }
    }

}
