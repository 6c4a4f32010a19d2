/*
 * Lists the alarms for one device and returns the one the user taps to the caller as an activity
 * result. The device id comes from the launching intent, and the activity closes at once if there
 * is none. Pull-to-refresh and load-more both ask AlarmListVm for that device's alarms. The single
 * alarmInfos observer then uses the view model's page to decide whether to replace or append the
 * list. A tap hands that row's AlarmDetail back and finishes.
 */
package com.zallavia.main.ui.homeagent.alarmlist.selectalarm

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.homeagent.alarmlist.module.AlarmListVm
import com.zallavia.main.ui.homeagent.monitor.adapter.AlarmAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SelectAlarmActivity : AppVmActivity<AlarmListVm>() {
    /**
     * Set from the intent in initAction and passed to both the refresh and load-more requests, so
     * it must be set before the first load.
     */
    var deviceId: String? = null
    val srlAlarm by lazy { findViewById<SmartRefreshLayout>(R.id.srlAlarm) }
    val rvAlarmList by lazy { findViewById<RecyclerView>(R.id.rvAlarmList) }
    val adapter by lazy {
        AlarmAdapter().apply {
            // Inside apply, this is the AlarmAdapter, so the listener reads items from the same
            // list the RecyclerView shows.
            setOnItemClickListener(ItemClickListener(this, this@SelectAlarmActivity))
        }
    }

    override fun getLayoutId() = R.layout.activity_selelct_alarm

    override fun initView() {
        rvAlarmList?.adapter = adapter
        srlAlarm?.setOnRefreshListener {
            // Undoes the disable applied after an empty page, so paging can resume after a
            // refresh.
            srlAlarm?.setEnableLoadMore(true)
            mCurrentVM.selectAlarmInfo(this, mContext, true, deviceId = deviceId)
        }
        srlAlarm?.setOnLoadMoreListener {
            mCurrentVM.getAlarm(this, mContext, deviceId = deviceId, isFresh = false)
        }
    }

    private fun initAction() {
        deviceId = intent.getStringExtra("deviceId")
        // isEmpty treats a missing extra (null) and an empty string alike, and both close the
        // screen.
        if (TextUtils.isEmpty(deviceId)) {
            finish()
            return
        }
        mCurrentVM.action.observe(this, DataObserver {

        })

        mCurrentVM.alarmInfos.observe(this, DataObserver { data ->
            srlAlarm?.run {
                finishRefresh()
                finishLoadMore()
                // An empty page stops further load-more; a null list leaves it on, since null ==
                // true is false.
                if (data?.isEmpty() == true)
                    setEnableLoadMore(false)
            }
            // Page 1 replaces the whole list and attaches the empty view only once. Later pages
            // are appended, and a null later page adds nothing.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(data as? MutableList<AlarmDetail>)
                if (!adapter.hasEmptyView())
                    adapter.setEmptyView(R.layout.view_empty_or_error)
            } else {
                data?.let { adapter.addData(it as MutableList<AlarmDetail>) }
            }

        })
        // Fires the refresh listener at once, with no delay, which requests the first page.
        srlAlarm?.autoRefresh(0)
    }

    override fun initData() {
        initAction()
    }

    /**
     * A nested, not inner, class, so it is given the adapter and activity it needs instead of
     * reaching the outer instance.
     */
    class ItemClickListener(private val adapter: AlarmAdapter, private val activity: SelectAlarmActivity) : OnItemClickListener {
        override fun onItemClick(adapterTemp: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val info = adapter.getItem(position)
            val json = Gson().toJson(info)
            val intent = Intent()
            intent.putExtra("data", info)
            // RESULT_OK carries the chosen alarm as a Serializable under "data".
            activity.setResult(android.app.Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
