/*
 * Takes the result of an activity the station home screen started and, for result code 10011 only,
 * has the fragment's view model add a collector using the returned "result" text.
 */
package com.zallavia.main.ui.home.main

import android.content.Intent
import com.hjq.base.BaseActivity

// 申请权限回传信息处理
class StationHomeApplyPermissionActivityCallback(private val fragment: SingleStationHomeFragment) :
    BaseActivity.OnActivityCallback {

    override fun onActivityResult(resultCode: Int, data: Intent?) {
        when(resultCode) {
            10011 -> {
                // A missing extra leaves hintText null, and toString() then passes the text
                // "null"; a null station id is sent as 0.
                val hintText = data?.getStringExtra("result")

                fragment.mCurrentVM.addCollector(
                    fragment.lifecycleOwner,
                    fragment.mContext,
                    fragment.mStationId ?: 0L,
                    hintText.toString()
                )
            }
        }
    }
}
