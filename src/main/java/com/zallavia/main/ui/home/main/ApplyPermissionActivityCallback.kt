/*
 * Handles an activity result: only result code 10011 reads the "result" string extra and asks the
 * fragment's view model to add a collector to the current station.
 */
package com.zallavia.main.ui.home.main

import android.content.Intent

import com.hjq.base.BaseActivity

class ApplyPermissionActivityCallback(private val fragment: SingleMicroStationFragment) : BaseActivity.OnActivityCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == 10011) {
            // 接收返回的结果并添加采集器
            val result = data?.getStringExtra("result")
            // A null station id is sent as 0, and a missing extra is passed on through toString.
            fragment.mCurrentVM.addCollector(fragment.getLifecycleOwner(), fragment.mContext, fragment.mStationId ?: 0, result.toString())
        }
    }
}
