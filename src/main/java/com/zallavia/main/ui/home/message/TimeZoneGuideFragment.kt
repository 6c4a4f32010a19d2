/*
 * Shows a list of station groups so the user can give each one a time zone. The groups arrive as a
 * JSON array in the fragment arguments. initView decodes them into mDataList, and initData hands
 * that list to the adapter, so initView must run first for any rows to appear. Tapping a row sets
 * that row's zone from TimeZoneSelectActivity, and goSetAll writes one chosen zone into every row.
 * Callers read the rows back with getTimeZoneList and check them with checkTimeZoneConfig.
 */
package com.zallavia.main.ui.home.message

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.BaseActivity
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.zallavia.main.ui.home.message.StationTimeZoneBean.StationTimeZoneOutput.StationGroupOffset
import com.zallavia.main.ui.station.TimeZoneSelectActivity

class TimeZoneGuideFragment : AppVmFragment<MessageVm>() {

    /**
     * Resolved from mView on first access, so it must first be read after the layout exists; lazy
     * would keep a null from an early read, and the safe calls below would then do nothing.
     */
    val rvList by lazy { mView?.findViewById<RecyclerView>(R.id.rv_list) }

    var mSelectPosition = -1
    val mDataList = arrayListOf<StationGroupOffset>()

    companion object {
        // The list is passed already serialized to JSON, under the "dataList" key that initView
        // reads.
        fun newInstance(dataList: String): TimeZoneGuideFragment {
            return TimeZoneGuideFragment().apply {
                val bundle = Bundle()
                bundle.putString("dataList", dataList)
                this.arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_time_zone_guide
    }

    override fun initView() {
        // Cleared first so that running initView again replaces the rows instead of appending a
        // second copy.
        mDataList.clear()
        val listStr = arguments?.getString("dataList")
        if (listStr != null) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // StationGroupOffset objects rather than plain maps.
            val mList: ArrayList<StationGroupOffset> =
                GsonUtils.fromJson(listStr, object : TypeToken<ArrayList<StationGroupOffset>>() {}.type)
            mDataList.addAll(mList)
        }
        rvList?.adapter = adapter
        rvList?.layoutManager = LinearLayoutManager(mContext)
        // Shown by the adapter whenever it has no rows, for example when no "dataList" argument
        // was given.
        adapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }


    /**
     * Created on first use in initView and shared by the click listener, goSetAll, getTimeZoneList
     * and checkTimeZoneConfig.
     */
    val adapter by lazy { StationTimeZoneAdapter() }

    private fun initListener() {

        // Pick a time zone for the clicked station group only
        adapter.setOnItemClickListener { adapter, view, position ->
            mSelectPosition = position
            // resultCode is not checked; the row changes only when the returned "timeZone" extra
            // is non-empty, so a cancelled pick leaves it as it was.
            startActivityForResult(Intent(mContext, TimeZoneSelectActivity::class.java),
                object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        val timeZoneStr = data?.getStringExtra("timeZone")
                        if (!timeZoneStr.isNullOrEmpty()) {
                            (adapter.data[position] as StationGroupOffset).timeZone = timeZoneStr
                            // Only the tapped row is redrawn.
                            adapter.notifyItemChanged(position)
                        }
                    }
                })
        }

    }

    /**
     * Applies one chosen zone to every row; a null or empty "timeZone" result changes nothing.
     */
    fun goSetAll() {
        startActivityForResult((Intent(mContext,
            TimeZoneSelectActivity::class.java)),
            BaseActivity.OnActivityCallback { resultCode, data ->
                val timeZoneStr = data?.getStringExtra("timeZone")
                if (!timeZoneStr.isNullOrEmpty() && timeZoneStr != "") {
                    val dataSize = adapter.data.size
                    for (indx in 0 until dataSize) {
                        adapter.data[indx].timeZone = timeZoneStr
                    }
                    // The whole list is refreshed because every row may have changed.
                    adapter.notifyDataSetChanged()
                }
            })
    }


    override fun initData() {
        if (mDataList != null) {
            // Rows appear only here, from the list that initView filled.
            adapter.setNewInstance(mDataList)
        }
    }

    fun getTimeZoneList(): ArrayList<StationGroupOffset> {
        return adapter.data as ArrayList<StationGroupOffset>
    }

    /**
     * Returns false as soon as a row has a null or empty zone: rows "A", "", "B" stop at the
     * second row. An empty list returns true.
     */
    fun checkTimeZoneConfig(): Boolean {
        var isValid = true
        val data = adapter.data
        for (model in data) {
            if (model.timeZone == null || model.timeZone.equals("")) {
                isValid = false
                break
            }
        }
        return isValid
    }
}
