/*
 * Decides the next step after a cache-clear result. A String in result.data counts as success and
 * schedules util.checkBatteryInfo on the UI thread 30 000 ms later. Any other result is a failure,
 * handled by errorCount below.
 */
package com.zallavia.local.ui.deviceaddress.util

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

class ClearDcdcCacheResultListener( private val errorCount: Int,private val util: DCACUtil) :
    AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        var dataString: String? = null
        result?.data?.let {
            if (it is String) {
                dataString = it
            }
        }
        
        if(dataString != null){
            Timber.tag("DCAC").d("重置dcdc;地址:$dataString")
            
            //30秒后校验电池信息
            ThreadUtils.runOnUiThreadDelayed({
                util.checkBatteryInfo()
            },1000L*30)
            return
        }
        
        // A count of 0 or more reports a communication error at once. Only a negative count
        // resends the clear, and each resend moves the count one step toward zero.
        if(errorCount>=0){
            util.listener.saveBatteryInfo(false,StringUtils.getString(R.string.通信异常))
        }else{
            util.sendClearDcdcCache(errorCount+1)
        }
    }
}
