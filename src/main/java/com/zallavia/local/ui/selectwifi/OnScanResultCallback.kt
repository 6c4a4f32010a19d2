/*
 * Activity-result callback for the scan page. It forwards the result extra to onResult only when
 * the result code is CommonConfig.RESULT_CODE_FOR_SCAN and the string is non-empty.
 */
package com.zallavia.local.ui.selectwifi

import android.content.Intent
import android.text.TextUtils
import com.hjq.base.BaseActivity
import com.zallavia.main.common.CommonConfig

/**
 * 扫码页返回：取到扫描内容时交给 onResult
 */
class OnScanResultCallback(private val onResult: (String) -> Unit) : BaseActivity.OnActivityCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode != CommonConfig.RESULT_CODE_FOR_SCAN) {
            return
        }
        val code = data?.getStringExtra("result")
        if (!TextUtils.isEmpty(code)) {
            // The non-null assertion holds because TextUtils.isEmpty already rejected null.
            onResult(code!!)
        }
    }
}
