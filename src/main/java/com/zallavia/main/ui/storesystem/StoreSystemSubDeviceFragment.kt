/*
 * Lists child devices parsed from a JSON string passed as the argument "data", and routes taps to
 * other screens. initView parses that JSON into mDataList and gives it to the adapter, and
 * updateData replaces the list later. Tapping a row's status icon opens StoreSystemAlarmActivity
 * for that device. Tapping the row asks StoreSystemVm for module info, and the
 * ACTION_GET_DEVICE_MODULE_INFO reply opens StoreSystemSubDeviceMainActivity.
 */
package com.zallavia.main.ui.storesystem

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StoreSystemSubDeviceFragment : AppVmFragment<StoreSystemVm>() {

    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.rv_list) }
    val srlRefresh by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_refresh) }
    val mAdapter = StoreSystemSubDeviceAdapter()

    var mDataList: ArrayList<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData.StoreSystemSubDeviceListChildrenData>? = null

    /**
     * Type, index and protocol of the last tapped row, kept so the asynchronous module-info reply
     * can put them into the launch intent. A later tap overwrites them, and a missing value is
     * stored as -1.
     */
    var mDeviceType = -1
    var mDeviceIndex = -1
    var mProtocolId = -1



    override fun getLayoutId(): Int = R.layout.fragment_store_system_sub_device


    override fun initView() {

        // Pull-to-refresh and load-more are both off, so the list changes only through the
        // arguments or updateData.
        srlRefresh?.setEnableLoadMore(false)
        srlRefresh?.setEnableRefresh(false)

        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)

        val data = arguments?.getString("data")
        // If parsing throws, the exception is only printed and the adapter never receives data, so
        // the empty view stays.
        try {
            mDataList =
                GsonUtils.fromJson(data, object : TypeToken<ArrayList<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData.StoreSystemSubDeviceListChildrenData>>() {}.type)
            mAdapter.setNewInstance(mDataList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        initListener()

    }


    private fun initListener() {
        // Child clicks are delivered only for ids registered here, so the status icon must be
        // added before its listener can fire.
        mAdapter.addChildClickViewIds(R.id.iv_device_statue_icon)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_device_statue_icon -> {

                    val mData = mAdapter.getItem(position)

                    // alarm 为 0 时不进入告警列表
                    val alarm = mData?.alarm
                    if(alarm == 0){
                        return@setOnItemChildClickListener
                    }

                    // Null fields fall back to 0 or an empty name. The bean is sent as JSON under
                    // fromDevice, with History set to false.
                    val sub = StoreSystemAlarmDeviceNameBean().apply {
                        dev_index = mData.dev_index ?: 0
                        dev_type = mData.dev_type ?: 0
                        name = mData.name ?: ""
                        id = mData.dev_id ?: 0
                    }

                    startActivity(Intent(context, StoreSystemAlarmActivity::class.java).apply {
                        putExtra("History", false)
                        putExtra("fromDevice", GsonUtils.toJson(sub))
                    })
                }
            }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position).let {
                mDeviceType = it.dev_type ?: -1
                mDeviceIndex = it.dev_index ?: -1
                mProtocolId = it.protocol ?: -1

                // The result arrives through the observer set in initData, not as a return value.
                mCurrentVM?.getDeviceModuleInfo(
                    lifecycleOwner,
                    mContext,
                    mDeviceType,
                    mDeviceIndex,
                    mProtocolId
                )
            }

        }
    }


    override fun initData() {
        mCurrentVM?.action?.observe(this, DataObserver { data ->
            when (data.action) {
                "ACTION_GET_DEVICE_MODULE_INFO" -> {
                    (data.msg as? ArrayList<*>)?.let {
                        // An empty module list opens nothing. Otherwise the fields saved on the
                        // row tap identify the device: a tap on a row with dev_type 3 sends
                        // devType 3.
                        if(it.size > 0){
                            Intent(context, StoreSystemSubDeviceMainActivity::class.java).apply {
                                putExtra("devType", mDeviceType)
                                putExtra("devIndex", mDeviceIndex)
                                putExtra("protocolId", mProtocolId)
                                startActivity(this)
                            }
                        }
                    }
                }


                "ACTION_GET_DEVICE_MODULE_INFO_" -> {
                    // 暂时无用这里
                }
            }
        })
    }




    fun updateData(data: ArrayList<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData.StoreSystemSubDeviceListChildrenData>) {
        mDataList = data;
        mAdapter.setNewInstance(mDataList);
    }



    companion object {

        /**
         * data must be the JSON of a list of child-device items, because initView parses it back
         * with the same TypeToken type.
         */
        fun newInstance(data: String): StoreSystemSubDeviceFragment {
            val fragment = StoreSystemSubDeviceFragment()
            val args = Bundle()
            args.putString("data", data)
            fragment.arguments = args
            return fragment
        }
    }

}
