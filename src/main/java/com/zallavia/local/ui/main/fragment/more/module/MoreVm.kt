/*
 * Builds the list of More menu entries that infos publishes. Each entry is chosen from protocol
 * capabilities, sub-device or slave-machine mode, and the current security login. initData must be
 * called to fill infos. Entries are appended in a fixed order, and each add helper appends one
 * MoreBean with its icon, localized title and MoreType.
 */
package com.zallavia.local.ui.main.fragment.more.module

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.main.fragment.more.bean.MoreBean
import com.zallavia.local.ui.main.fragment.more.bean.MoreType
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityRole
import com.zallavia.local.util.security.SecurityVersionState

class MoreVm : BaseVM() {
    val action = BaseLiveData<MoreAction>()
    val infos = BaseLiveData<List<MoreBean>>()
    fun initData(){
        val containSelfInspection = ProtocolUtil.containSelfInspection()
        val containDCDC = ProtocolUtil.containDCDC()
        val containFaultRecord = ProtocolUtil.containFaultRecord()
        // Upgrade starts enabled only when the protocol allows it and no sub-device is entered.
        // The two checks after this can only switch it off, never back on.
        var showUpgrade = ProtocolUtil.showDeviceUpgrade()&&!SubDeviceUtil.enterSubDevice
        if(SubDeviceUtil.enterSlaveMachine){
            showUpgrade = false
        }
        if (SecurityAccountState.isLogin && SecurityAccountState.role == SecurityRole.USER) {
            // 用户权限不显示设备升级
            showUpgrade = false
        }
        // The order of the checks below is the order of the tiles. For example, with
        // self-inspection and DCDC supported and nobody logged in, the list is [self-inspection,
        // DCDC].
        val list = arrayListOf<MoreBean>()
        if ( containSelfInspection ) addSelfInspection(list)
        if ( showUpgrade ) addDeviceUpgrade(list)
        if ( containFaultRecord ) addFaultFiltering(list)
        if ( containDCDC ) addDevideDCDC(list)
        // Because && binds tighter than ||, user management shows for a logged-in SUPER_ADMIN or
        // SYSTEM_ADMIN, or whenever canShowSecuritySwitch() returns true, even without a login.
        if ( SecurityAccountState.isLogin && SecurityAccountState.role.let { it == SecurityRole.SUPER_ADMIN || it == SecurityRole.SYSTEM_ADMIN } ||
            SecurityVersionState.canShowSecuritySwitch()) {
            addUserManagement(list)
        }
        // Change password and security reset depend only on being logged in, whatever the role.
        if ( SecurityAccountState.isLogin ) addChangePassword(list)
        if ( SecurityAccountState.isLogin ) addFactoryReset(list)
        // Publishes the finished list in one assignment rather than item by item.
        infos.value = list
    }

    // 增加设备自检
    private fun addSelfInspection(list: java.util.ArrayList<MoreBean>){
        list.add(MoreBean(R.drawable.icon_bdq_shebeizijian, StringUtils.getString(R.string.应用_设备自检),MoreType.SELF_INSPECTION))
    }
    // 增加设备升级
    private fun addDeviceUpgrade(list: java.util.ArrayList<MoreBean>){
        list.add(MoreBean(R.drawable.icon_bdq_shebeishengji, StringUtils.getString(R.string.应用_设备升级),MoreType.DEVICE_UPGRADE))
    }
    // 增加故障录波
    private fun addFaultFiltering(list: java.util.ArrayList<MoreBean>){
        list.add(MoreBean(R.drawable.icon_bdq_guzhanglvbo, StringUtils.getString(R.string.应用_故障录波),MoreType.FAULT_FILTERING))
    }
    // 增加模拟地址配置
    private fun addDevideDCDC(list: java.util.ArrayList<MoreBean>){
        list.add(MoreBean(R.drawable.icon_bdq_mokuaipeizhi, StringUtils.getString(R.string.应用_模拟地址配置),MoreType.DEVIDE_DCDC))
    }
    // 添加用户管理
    private fun addUserManagement(list: ArrayList<MoreBean>) {
        list.add(MoreBean(R.drawable.icon_tyq_mei_n, StringUtils.getString(R.string.用户管理), MoreType.USER_MANAGEMENT))
    }
    // 添加修改密码
    private fun addChangePassword(list: ArrayList<MoreBean>) {
        list.add(MoreBean(R.drawable.icon_ghbq_xiugaimima, StringUtils.getString(R.string.修改密码), MoreType.CHANGE_PASSWORD))
    }
    // 增加安全复位
    private fun addFactoryReset(list: ArrayList<MoreBean>) {
        list.add(MoreBean(R.drawable.icon_bdq_xitongshezhi, StringUtils.getString(R.string.安全复位), MoreType.FACTORY_RESET))
    }
}
