/*
 * Shows the control commands of one sub-device in a list and, after a save, polls the device for
 * that command's result. newInstance packs a JSON command list, the device type and the device
 * index into the arguments. initView parses the list, drops commands whose points are all
 * read-only, and hands the rest to the adapter. When the view model reports a successful save, a
 * timer repeatedly asks for the status of the adapter's operatorCmdId. Polling ends once a status
 * reports completion or the attempts run out, and the waiting dialog is hidden whenever it stops.
 */
package com.zallavia.main.ui.storesystem

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.toast.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StoreSystemSubDeviceSettingFragment : AppVmFragment<StoreSystemVm>() {

    /**
     * Holds the unfiltered commands parsed from the arguments; only the filtered copy from
     * dealWithData reaches the adapter.
     */
    val mData = ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>()
    val mAdapter = StoreSystemSubDeviceSettingAdapter()
    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.rv_list) }
    val refreshLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    var mCheckStatueTimer: Timer? = null
    var mCheckStatueTimerTask: TimerTask? = null
    var mDevType = -1
    var mDevIndex = -1
    /**
     * Counts the status requests left in the current polling run; startTimer resets it to 5.
     */
    var mCurrentTime = 5

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_sub_device_setting
    }

    override fun initView() {

        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)

        // The -1 fallback applies only when there are no arguments; Bundle.getInt returns 0 for a
        // missing key.
        mDevType = arguments?.getInt("devType") ?: -1
        mDevIndex = arguments?.getInt("devIndex") ?: -1

        val jsonStr = arguments?.getString("INTENT_MODULE_LIST")
        try {
            // If parsing throws, the stack trace is printed and mData keeps what it already held,
            // which is empty on the first run, so the adapter shows its empty view.
            val data = GsonUtils.fromJson<ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>>(jsonStr, object :
                TypeToken<ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>>(){}.type)
            mData.clear()
            mData.addAll(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        mAdapter.setDevTypeAndIndex(mDevType, mDevIndex)
        mAdapter.setVm(this, mCurrentVM)

        // The filtered list reaches the adapter half a second after view setup; refreshData can
        // replace it later with a new list.
        rvList?.postDelayed({
            mAdapter.setNewInstance(dealWithData(mData))
        }, 500)

        initListener()
    }

    fun refreshData(list: ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>) {
        mAdapter.setNewInstance(dealWithData(list))
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "ACTION_SAVE_DEVICE_CONTROL_DATA" -> startTimer()
                "ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL" -> {

                }

                "ACTION_GET_DEVICE_CMD_STATUS" -> {
                    // The message is expected to be a list, and only its first element is read as
                    // a CmdStatusBean.
                    val msg = (action.msg as? ArrayList<*>)
                    if (msg?.isNotEmpty() == true) {
                        val model = (msg[0] as CmdStatusBean)
                        // Any cmdstatus other than 1 leaves the timer running, so the next tick
                        // asks again.
                        if (model.cmdstatus == 1) {
                            hideDialog() // 表示状态更新为成功
                            stopTimer()

                            // A code of 0 means success; any other code shows the bean's name, or
                            // a generic failure text when the name is null.
                            if (model.code == 0) {
                                ToastUtils.show(getString(R.string.设置_下发成功提示))
                            } else {
                                ToastUtils.show(model.name ?: getString(R.string.设置失败))
                            }
                        }
                    }
                }
                "ACTION_GET_DEVICE_CMD_STATUS_FAIL" -> {
                }
                "showToast" -> {
                    ToastUtils.show(action.msg.toString())
                }
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        })
    }

    /**
     * Keeps a command only if at least one of its points has edit_attr other than 2. For example,
     * edit_attrs [2, 2] are dropped and [2, 1] are kept. A null or empty point_list leaves
     * allReadonly true, so that command is dropped too.
     */
    fun dealWithData(list: ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>): ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd> {
       return ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>().apply {
           list.forEach { data ->
               var allReadonly = true
               data.point_list?.forEach { pointModel ->
                   if (pointModel.edit_attr != 2){
                       allReadonly = false
                   }
               }

               if (!allReadonly){
                   add(data)
               }
           }
       }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping here keeps the Timer thread from sending requests after the fragment is gone.
        stopTimer()
    }

    private fun startTimer() {
        // Only one polling run at a time: a second save during polling does not restart the
        // countdown.
        if (mCheckStatueTimerTask != null) {
            return
        }

        mCurrentTime = 5

        mCheckStatueTimer = Timer()
        showDialog()

        mCheckStatueTimerTask = object : TimerTask() {
            override fun run() {

                if (mCurrentTime > 0) {
                    mCurrentTime--
                    // 请求
                    ThreadUtils.runOnUiThread {
                        val list =  ArrayList<CheckCmdStatusDataBean>()
                        val port = CheckCmdStatusDataBean()
                        port.cmd_id = mAdapter.operatorCmdId
                        list.add(port)
                        mCurrentVM?.getDeviceCmdStatus(
                            lifecycleOwner, mContext, mDevType, mDevIndex, list
                        )
                    }
                } else {
                    // 更新状态
                    stopTimer()
                    mCheckStatueTimer?.cancel()
                    mCheckStatueTimerTask?.cancel()
                    mCheckStatueTimer = null
                    mCheckStatueTimerTask = null
                    ThreadUtils.runOnUiThread {
                        hideDialog()
                        hideDialog()
                    }
                }
            }
        }

        // With a first run at 3 s and a period of 5 s, requests go out at 3, 8, 13, 18 and 23 s,
        // and the sixth run at 28 s finds the count at 0 and stops.
        mCheckStatueTimer?.schedule(mCheckStatueTimerTask, 3000, 5000)
    }

    /**
     * Clearing both fields lets the next startTimer pass its guard. The dialog is hidden now and
     * again after 3 s.
     */
    fun stopTimer() {
        mCheckStatueTimer?.cancel()

        mCheckStatueTimerTask?.cancel()

        mCheckStatueTimer = null
        mCheckStatueTimerTask = null

        lifecycleScope.launch {
            hideDialog()
            delay(3000)
            hideDialog()
        }
    }

    private fun initListener() {

    }

    companion object {
        /**
         * The argument keys written here must match the ones initView reads.
         */
        fun newInstance(datas: String, devType: Int, devIndex: Int): StoreSystemSubDeviceSettingFragment {

            val fragment = StoreSystemSubDeviceSettingFragment()
            val args = Bundle()
            args.putString("INTENT_MODULE_LIST", datas)
            args.putInt("devType", devType)
            args.putInt("devIndex", devIndex)
            fragment.arguments = args
            return fragment
        }
    }
}
