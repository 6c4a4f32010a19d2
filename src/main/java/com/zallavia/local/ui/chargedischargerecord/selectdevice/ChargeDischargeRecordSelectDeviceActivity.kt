/*
 * Lists the devices available for the charge and discharge record export and returns the tapped
 * one to the caller. On start it observes SelectDeviceVm, then asks for the device list with true.
 * Pull-to-refresh asks again with false. The list arrives as a JSON array string; each element is
 * kept as a string and shown through DeviceAdapter. Tapping an item finishes the screen with
 * RESULT_OK and puts the item in the result intent under "data".
 */
package com.zallavia.local.ui.chargedischargerecord.selectdevice

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.local.ui.chargedischargerecord.selectdevice.adapter.DeviceAdapter
import com.zallavia.local.ui.chargedischargerecord.selectdevice.module.SelectDeviceVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

import java.util.ArrayList

/**
 * Desc: 充放电记录导出：选择设备
 */
@Route(path = RouteMrg.LOCAL_CHARGE_DISCHARGE_RECORD_SELECT_DEVICE)
class ChargeDischargeRecordSelectDeviceActivity : AppVmActivity<SelectDeviceVm>() {

    val rvList by lazy {
        findViewById<RecyclerView?>(R.id.rv_device_list)
    }
    val mRefresh by lazy {
        // The SmartRefreshLayout is cast to its RefreshLayout interface; if the view is missing
        // this gives null, and the refresh calls below are skipped.
        findViewById<SmartRefreshLayout?>(R.id.srl_device_list) as RefreshLayout?
    }
    val mAdapter by lazy {
        DeviceAdapter()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_charge_discharge_record_select_device
    }

    override fun initView() {
        rvList?.adapter = mAdapter
        initListener()
    }

    private fun initListener(){
        mRefresh?.setOnRefreshListener {
            mCurrentVM?.getDevice(false)
        }
        mAdapter.setOnItemClickListener { adapter, view, i ->
            val intent = Intent()
            // The caller reads the chosen item from the result intent under the "data" key.
            intent.putExtra("data", mAdapter.getItem(i))
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun initData() {
        // 观察设备列表数据变化
        initObserver()

        // initObserver has already run, so the action and device updates caused by this request
        // are observed.
        mCurrentVM?.getDevice(true)
    }

    private fun initObserver(){
        mCurrentVM?.mAction?.observe(this, DataObserver {

            when (it.action) {
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    // The refresh and load-more animations are ended on stopWaiting, so a
                    // pull-to-refresh spinner stops along with the dialog.
                    mRefresh?.finishRefresh()
                    mRefresh?.finishLoadMore()
                    hideDialog()
                }
                "showToast" ->{
                    ToastUtils.showShort(it.message as? String)
                }
            }
        })
        // 获取设备列表反馈
        mCurrentVM?.mDevices?.observe(this, DataObserver {

            // Example: an array of two objects yields two JSON strings. An empty array sets an
            // empty list, and a null parse leaves the adapter unchanged.
            val jsonArray = JSON.parseArray(it)
            if (jsonArray != null) {
                val itemList: MutableList<String> = ArrayList()
                if (jsonArray.size > 0) {
                    for (i in jsonArray.indices) {
                        itemList.add(jsonArray.getString(i))
                    }
                }
                mAdapter.setNewInstance(itemList)
            }

            // The empty layout is attached once, on the first update, and is shown whenever the
            // list is empty.
            if (!mAdapter.hasEmptyView()) {
                mAdapter.setEmptyView(R.layout.view_empty_or_error)
            }
        })
    }

}
