/*
 * Receives a screen result and, only for result code 10011, passes the "result" string extra to
 * addCollector for the current station; other codes do nothing.
 */
package com.zallavia.main.ui.station

import android.content.Intent

import com.hjq.base.BaseActivity

class StationResultCallback(private val activity: StationDetailActivity) : BaseActivity.OnActivityCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == 10011) {
            val sn = data?.getStringExtra("result")
            activity.mCurrentVM.addCollector(
                activity.lifecycleOwner,
                activity.context,
                activity.stationId,
                sn.toString()
            )
        }
    }
}
