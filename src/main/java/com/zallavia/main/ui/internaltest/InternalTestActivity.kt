/*
 * Hosts internal test settings. Two setting rows open the local log and server configuration
 * screens through debounced clicks, and a switch mirrors the manufacturer-authority flag kept in
 * AppConfig.
 */
package com.zallavia.main.ui.internaltest

import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.AppConfig
import com.hjq.widget.layout.SettingBar
import com.zallavia.local.ui.locallog.LocalLogActivity
import com.zallavia.main.ui.login.LoginVm
import com.zallavia.main.ui.login.ServerConfigActivity
import com.zallavia.main.util.ClickUtil
import com.kyleduo.switchbutton.SwitchButton

/**
 * @desc：内部测试参数工具类
 */
class InternalTestActivity : AppVmActivity<LoginVm>() {
    val sbLocalLog by lazy { findViewById<SettingBar>(R.id.sb_local_log) }
    val sbtManufacturerAuthority by lazy { findViewById<SwitchButton>(R.id.sbt_manufacturer_authority) }
    val sbServiceConfiguration by lazy { findViewById<SettingBar>(R.id.sb_service_configuration) }

    override fun getLayoutId(): Int {
        return R.layout.activity_internal_test
    }

    override fun initView() {

        ClickUtil.applySingleDebouncing(sbLocalLog) {
            startActivity(LocalLogActivity::class.java)
        }

        ClickUtil.applySingleDebouncing(sbServiceConfiguration) {
            startActivity(ServerConfigActivity::class.java)
        }

        val openManufacturerAuthority = AppConfig.isOpenManufacturerAuthority()
        // The stored flag is applied before the listener is attached, so restoring the switch does
        // not write back to AppConfig; each later toggle saves the new state at once.
        sbtManufacturerAuthority?.isChecked = openManufacturerAuthority
        sbtManufacturerAuthority?.setOnCheckedChangeListener { buttonView, isChecked ->
            AppConfig.setOpenManufacturerAuthority(isChecked)
        }

    }

    override fun initData() {
    }

}
