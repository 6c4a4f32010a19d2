/*
 * Screen that only hosts an AlarmFragment inside fl_alarm and builds it from intent extras. The
 * lazy properties read their extras on first access, which happens in initView when the fragment
 * is created. A missing stationId becomes -1, a missing sn becomes empty, and the missing flags
 * become false.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.BaseVM

class RealTimeAlarmActivity : AppVmActivity<BaseVM>() {
    val stationId by lazy { intent.getLongExtra("stationId", -1) }
    var sn: String = ""
    val fromStation by lazy { intent.getBooleanExtra("fromStation", false) } //是否从电站详情中进入
    val fromPush by lazy { intent.getBooleanExtra("fromPush", false) } //是否从推送跳转过来
    val fromStationAnd by lazy { intent.getBooleanExtra("fromStationAnd", false) }
    val wPermission by lazy { intent.getBooleanExtra("wPermission", false) }


    override fun getLayoutId(): Int {
        return R.layout.activity_real_time_alarm

    }

    override fun initView() {
        sn = intent.getStringExtra("sn") ?: ""
        // Argument order must match newInstance: fromStation, stationId, sn, fromStationAnd,
        // wPermission.
        val alarmFragment = AlarmFragment.newInstance(fromStation, stationId,sn, fromStationAnd,wPermission)
        replaceFragment(R.id.fl_alarm, alarmFragment)
    }

    override fun initData() {

    }
}
