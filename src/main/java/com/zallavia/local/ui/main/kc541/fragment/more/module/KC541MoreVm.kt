/*
 * Builds the menu entries for the "more" page and publishes them through infos, which observers
 * read as one list. initData picks entries from the system mode reported by DeviceUtil and drops
 * role-restricted entries when RoleUtil reports a user role. The list is rebuilt from scratch on
 * every call, so calling initData again after the mode or role changes replaces the old entries.
 */
package com.zallavia.local.ui.main.kc541.fragment.more.module

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.main.fragment.more.bean.MoreBean
import com.zallavia.local.ui.main.fragment.more.bean.MoreType
import com.zallavia.local.ui.main.fragment.more.module.MoreAction
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.RoleUtil

class KC541MoreVm : BaseVM() {
    val action = BaseLiveData<MoreAction>()
    /**
     * Holds the menu list built by initData, and each call replaces the whole list. Entries appear
     * in the order they were added.
     */
    val infos = BaseLiveData<List<MoreBean>>()

    /**
     * The result depends only on the mode and the role. For a non-user role, multi mode gives five
     * entries and the other modes give three. For a user role, multi mode gives three entries and
     * the other modes give two.
     */
    fun initData() {
        val mList = mutableListOf<MoreBean>()

        // Power control and planning curve are added first in every branch, so they always lead
        // the list whatever the mode.
        when (DeviceUtil.getSystemMode()) {
            SystemModeType.MULTI_MODE -> {
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_gonglvkongzhi,
                        StringUtils.getString(R.string.功率控制),
                        MoreType.POWER_CONTROL
                    )
                )
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_jihuaquxian,
                        StringUtils.getString(R.string.计划曲线),
                        MoreType.PLANNING_CURVE
                    )
                )
                // Device group control is added only in multi mode, and it is not role-gated.
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_shebeiqunkong,
                        StringUtils.getString(R.string.设备群控),
                        MoreType.DEVICE_GROUP_CONTROL
                    )
                )

                // Only non-user roles get the charge/discharge record and device upgrade entries
                // in this mode, in that order.
                if (!RoleUtil.isUser()) {
                    mList.add(
                        MoreBean(
                            R.drawable.icon_bdq_chongfangdianlilu,
                            StringUtils.getString(R.string.充放电记录),
                            MoreType.CHARGE_DISCHARGE_RECORD
                        )
                    )
                    mList.add(
                        MoreBean(
                            R.drawable.icon_bdq_shebeishengji,
                            StringUtils.getString(R.string.应用_设备升级),
                            MoreType.DEVICE_UPGRADE
                        )
                    )
                }

            }

            // Independent mode gives the same entries as the fallback branch. The only difference
            // from multi mode is that group control and charge/discharge records are left out.
            SystemModeType.INDEPENDENT_MODE -> {
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_gonglvkongzhi,
                        StringUtils.getString(R.string.功率控制),
                        MoreType.POWER_CONTROL
                    )
                )
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_jihuaquxian,
                        StringUtils.getString(R.string.计划曲线),
                        MoreType.PLANNING_CURVE
                    )
                )

                // Device upgrade is the only role-gated entry here.
                if (!RoleUtil.isUser()) {
                    mList.add(
                        MoreBean(
                            R.drawable.icon_bdq_shebeishengji,
                            StringUtils.getString(R.string.应用_设备升级),
                            MoreType.DEVICE_UPGRADE
                        )
                    )
                }
            }

            else -> {
                // Any mode other than the two named ones falls back to the same entries as
                // independent mode.
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_gonglvkongzhi,
                        StringUtils.getString(R.string.功率控制),
                        MoreType.POWER_CONTROL
                    )
                )
                mList.add(
                    MoreBean(
                        R.drawable.icon_bdq_jihuaquxian,
                        StringUtils.getString(R.string.计划曲线),
                        MoreType.PLANNING_CURVE
                    )
                )
                if (!RoleUtil.isUser()) {
                    mList.add(
                        MoreBean(
                            R.drawable.icon_bdq_shebeishengji,
                            StringUtils.getString(R.string.应用_设备升级),
                            MoreType.DEVICE_UPGRADE
                        )
                    )
                }
            }
        }
        // Publishes the finished list once, so observers get a single update per initData call
        // instead of one per entry.
        infos.value = mList

    }
}
