/*
 * Shows a list of StoreSystemMoreInfoBean items received as a JSON string under the "datas"
 * argument, which newInstance sets. initView parses that string with Gson into mDataList and hands
 * it to the adapter. When there is no parsed list it falls back to an empty one so the empty view
 * shows. updateData later replaces the list directly.
 */
package com.zallavia.main.ui.storesystem

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StoreSystemMoreInfoFragment : AppVmFragment<StoreSystemVm>() {
    var mDataList: ArrayList<StoreSystemMoreInfoBean>? = null
    var mAdapter = StoreSystemMoreInfoAdapter()

    /**
     * lazy keeps the first lookup, so reading these before mView exists would cache null.
     */
    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.rv_list) }
    val srlRefresh by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.srl_refresh) }
    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_more_info
    }

    override fun initView() {
        // Pull-to-refresh and load-more are both off, so the list changes only through updateData.
        srlRefresh?.setEnableLoadMore(false)
        srlRefresh?.setEnableRefresh(false)

        val json = arguments?.getString("datas")
        // A parse exception is printed and leaves mDataList null, which leads to the empty list
        // below.
        try {
            val parseData = object : TypeToken<ArrayList<StoreSystemMoreInfoBean>>() {}.type
            mDataList = GsonUtils.fromJson(json, parseData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)

        if (mDataList != null)
            mAdapter.setNewInstance(mDataList)
        else
            mAdapter.setNewInstance(arrayListOf())

    }

    fun updateData(datas: ArrayList<StoreSystemMoreInfoBean>) {
        mDataList = datas
        mAdapter.setNewInstance(mDataList)
    }

    override fun initData() {

    }

    companion object {
        fun newInstance(datas: String): StoreSystemMoreInfoFragment {
            val args = Bundle()
            val fragment = StoreSystemMoreInfoFragment()
            args.putString("datas", datas)
            fragment.arguments = args
            return fragment
        }
    }
}
