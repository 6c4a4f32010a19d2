/*
 * Checks a scanned SN with the fragment's view model and hands a valid one to the filter dialog;
 * an invalid one shows a toast.
 */
package com.zallavia.main.ui.home.alarm

import android.content.Intent
import com.hjq.base.BaseActivity
import com.hjq.demo.R

/**
 * Takes the scanner's result (code 10011) into the alarm filter's SN field.
 */
class ScanResultCallback(private val fragment: AlarmFragment) : BaseActivity.OnActivityCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == 10011) {
            // A missing extra becomes an empty string, which still goes through the check.
            val snStr = data?.getStringExtra("result") ?: ""
            if (!fragment.mCurrentVM.isLetterDigit(snStr)) {
                fragment.toast(R.string.设备串号为20位不符合规范)
                return
            }
            fragment.filterDialog.setScanResult(snStr)
        }
    }
}
