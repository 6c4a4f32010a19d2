/*
 * Shows a list of run data for one sub-device that refreshes on a timer. newInstance packs the
 * device type, index, protocol id and module type into the arguments, and initView reads them
 * back. initData starts polling and subscribes to the view model's actions. Each tick requests
 * StoreSystemVm.getDeviceRunData, and the ACTION_GET_DEVICE_RUN_DATA reply fills the adapter.
 * Polling stops on pause or destroy and restarts on resume.
 */
package com.zallavia.main.ui.storesystem

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.toast.ToastUtils
import java.util.Timer
import java.util.TimerTask

class StoreSystemSubDeviceDataFragment : AppVmFragment<StoreSystemVm>() {

    /**
     * mTimerTask also serves as the running flag: startTimer does nothing while it is non-null,
     * and both stop paths reset it to null so polling can start again.
     */
    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.rv_list) }
    val mAdapter = StoreSystemSubDeviceDataAdapter()

    var mDevType = -1
    var mDevIndex = -1
    var mProtocolId = -1
    var mModuleType = -1
    /**
     * Remaining poll ticks: reset to Int.MAX_VALUE on each start and decremented once per tick, so
     * the stop branch is reached only after that many ticks.
     */
    var mCurrentTime = Int.MAX_VALUE


    override fun getLayoutId(): Int = R.layout.fragment_store_system_sub_device_data


    override fun initView() {

        mDevType = arguments?.getInt("devType") ?: -1
        mDevIndex = arguments?.getInt("devIndex") ?: -1
        mProtocolId = arguments?.getInt("protocolId") ?: -1
        mModuleType = arguments?.getInt("moduleType") ?: -1

        // -1 appears only when the arguments bundle is null, since Bundle.getInt returns 0 for an
        // absent key. The check only shows a toast, and setup carries on.
        if (mDevType == -1 || mDevIndex == -1 || mProtocolId == -1) {
            ToastUtils.show(getString(R.string.参数异常))
        }

        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)

    }


    override fun initData() {
        startTimer()
        initObserver()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this, DataObserver { data ->
            when (data.action) {
                "ACTION_GET_DEVICE_RUN_DATA" -> {
                    (data.msg as? ArrayList<*>).takeIf { it.isNullOrEmpty().not() }?.let {
                        mAdapter.setNewInstance(it as MutableList<Any?>?)
                        rvList?.setBackgroundResource(R.drawable.shape_white_corner_8)
                    } ?: run {
                        rvList?.background = null
                    }
                }
            }
        })
    }


    private fun startTimer() {
        // initData and onResume both call this, so the guard keeps a single timer running.
        if (mTimerTask != null) return
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                if (mCurrentTime > 0) {
                    mCurrentTime--

                    ThreadUtils.runOnUiThread {
                        mCurrentVM?.getDeviceRunData(
                            this@StoreSystemSubDeviceDataFragment,
                            mContext,
                            mDevType,
                            mDevIndex,
                            mProtocolId,
                            mModuleType
                        )

                    }
                } else {
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null

                    ThreadUtils.runOnUiThread {
                    }

                }
            }
        }

        // The first request fires at once (delay 0), then one every 5000 ms, for example at 0 s, 5
        // s and 10 s.
        mTimer?.schedule(mTimerTask, 0, 5000)
    }

    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }


    companion object {

        fun newInstance(devType: Int, devIndex: Int, protocol: Int, moduleType: Int): StoreSystemSubDeviceDataFragment {
            val fragment = StoreSystemSubDeviceDataFragment()
            val args = Bundle()
            args.putInt("devType", devType)
            args.putInt("devIndex", devIndex)
            args.putInt("protocolId", protocol)
            args.putInt("moduleType", moduleType)
            fragment.arguments = args
            return fragment
        }

    }


}
