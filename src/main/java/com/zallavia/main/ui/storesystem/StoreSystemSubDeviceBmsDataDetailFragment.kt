/*
 * Shows the BMS pack groups of one device in a list, starting from a JSON string passed as the
 * "data" argument and later replaced through setData. newInstance must be used so that the
 * argument exists. initView parses the argument with Gson, attaches the adapter and wires the row
 * clicks. setData keeps each group's shown or collapsed state across refreshes, matching groups by
 * title.
 */
package com.zallavia.main.ui.storesystem

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment

/**
 * 单设备详情-BMS数据详情
 */
class StoreSystemSubDeviceBmsDataDetailFragment :
    AppVmFragment<StoreSystemVm>() {
    /**
     * Lazy, so the view is resolved on first use. The first result, null included, is kept for the
     * fragment's life.
     */
    val rvDetail by lazy { mView?.findViewById<RecyclerView>(R.id.rv_bms_data_detail) }
    val mAdapter = StoreSystemSubDeviceBmsDataDetailAdapter()

    companion object {
        fun newInstance(data: String) =
            StoreSystemSubDeviceBmsDataDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("data", data)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_sub_device_bms_data_detail
    }

    override fun initView() {
        val data = arguments?.getString("data")
        var bmsData = arrayListOf<StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData.StoreSystemSubDeviceBmsPackData>()
        bmsData = GsonUtils.fromJson(data, object : TypeToken<ArrayList<StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData.StoreSystemSubDeviceBmsPackData>>() {}.type)
        rvDetail?.layoutManager = LinearLayoutManager(context)
        rvDetail?.adapter = mAdapter
        mAdapter.setNewInstance(bmsData)// 记得初始化时也要加载一下列表
        initListener()
    }

    override fun initData() {

    }

    /**
     * 更新列表
     */
    fun setData(data: ArrayList<StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData.StoreSystemSubDeviceBmsPackData>) {
        // Before the view exists there is no list to update, so the new data is dropped.
        if (rvDetail == null) {
            return
        }

        // 更新数据中的展开状态
        for (i in mAdapter.data.indices) {
            for (j in data.indices) {
                if (mAdapter.data[i].title_name == data[j].title_name) {
                    data[j].isHide = mAdapter.data[i].isHide
                }
            }
        }
        // 更新列表
        mAdapter.setNewInstance(data)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        mAdapter.addChildClickViewIds(R.id.iv_arrow)
        // Tapping a row passes the row's current isHide, so a shown group closes and a collapsed
        // one opens.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            adapter as StoreSystemSubDeviceBmsDataDetailAdapter
            adapter.openOrCloseMoreInfoWithAnimation(position, adapter.data[position].isHide)
        }
    }
}
