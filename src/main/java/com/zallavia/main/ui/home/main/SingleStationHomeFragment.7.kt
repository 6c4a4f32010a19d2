package com.zallavia.main.ui.home.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.device.workmode.WorkModeAction
import com.zallavia.main.ui.device.workmode.WorkModeActivity
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.station.StationAction
import com.zallavia.main.ui.station.StationMoreDetailFragment
import com.zallavia.main.ui.station.StationOverviewBean
import com.zallavia.main.ui.station.StationVm
import java.util.ArrayList
import kotlinx.coroutines.launch

class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    companion object {
        fun newInstance(stationId: Long, stationType: Int): SingleStationHomeFragment {
            val fragment = SingleStationHomeFragment()
            val bundle = Bundle()
            // These argument keys are the names the fragment's arguments are stored under, so any
            // reader of them must use the same strings.
            bundle.putLong("stationId", stationId)
            bundle.putInt("stationType", stationType)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var mMineVm: MineVm

    /**
     * A null station id is sent as 0 in the requests below.
     */
    private var mStationId: Long? = 0

    val mFragments = arrayListOf<Fragment>()
    private var mStationType: Int = 0
    private var mWorkModeVm: WorkModeVm? = null
    private var mMsgDotShow =false
    private var mSelectWorkMode: StationOverviewBean.WorkModesBean? = null
    private val workModeList=ArrayList<StationOverviewBean.WorkModesBean>()
    private var workModebatchSet = false
    private var mWorkNameList=ArrayList<DeviceYkStatusItemBean>()

    private fun initObserver() {
        mCurrentVM?.apply {
            action.observe(
                this@SingleStationHomeFragment,
                DataObserver<StationAction> {
                    when (it.action) {
                        "ACTION_GET_STATION_OVERVIEW_SUCCESS" -> {
                            val overviewBean = (it.msg as? StationOverviewBean)
                            // Only a type-1 station is re-checked: with a meter flag of exactly 1
                            // it becomes type 5, and otherwise, or with no real-time data, it
                            // stays 1. Once it is 5, later overview results skip this check.
                            if (mStationType == 1) {
                                mStationType = overviewBean?.plantRealTimeData?.let {
                                    // 电表
                                    val hadMeter = it.hadMeter
                                    if (hadMeter != null && hadMeter == 1) {
                                        5
                                    } else {
                                        1
                                    }
                                } ?: 1
                            }
                            initFragment()
                            var hadPv = 1
                            // Type 3 hides the topology, indicator and bottom panel and keeps
                            // hadPv at 1. Other types default hadPv to 1 when the server omits it.
                            if (mStationType == 3) {
                                clTopoView?.visibility = View.GONE
                                mIndicator?.visibility = View.GONE
                                clBottom?.visibility = View.GONE
                            } else {
                                hadPv = overviewBean?.plantRealTimeData?.hadPv ?: 1
                                if (hadPv == 1) {
                                    ivElecIcon?.setImageResource(R.drawable.icon_xqq_fadiangonglva)
                                } else {
                                    ivElecIcon?.setImageResource(R.drawable.icon_xqq_cfdian)
                                }
                            }
                            // Hard cast, so every entry in mFragments must be a
                            // StationMoreDetailFragment or this throws ClassCastException.
                            for (fragment in mFragments) {
                                (fragment as StationMoreDetailFragment).knowPv = true
                                fragment.hadPv = hadPv == 1
                            }
                            //工作模式
                            workModeList.clear()
                            workModeList.addAll(overviewBean?.workModes ?: ArrayList())
                            if (workModeList.isEmpty()) {
                                tvStationWorkMode?.visibility = View.GONE
                            } else {
                                tvStationWorkMode?.visibility = View.VISIBLE
                            }
                            // One mode shows its own name. Several modes show their shared name
                            // only if all names match, e.g. ["A","A"] shows "A" while ["A","B"]
                            // shows the generic work-mode label.
                            if (workModeList.size == 1) {
                                tvStationWorkMode?.text = workModeList[0].workmode
                            } else if(workModeList.size >0) {
                                var workStr = workModeList[0].workmode
                                var hasDiff = false
                                for (i in 1 until workModeList.size) {
                                    if (workStr != workModeList[i].workmode) {
                                        hasDiff = true
                                        break
                                    }
                                }
                                if (hasDiff) {
                                    tvStationWorkMode?.text = getString(R.string.工作模式)
                                } else {
                                    tvStationWorkMode?.text = workStr
                                }
                            }
                            // A missing batchAllSet counts as false.
                            workModebatchSet = overviewBean?.batchAllSet ?: false

                            lifecycleScope.launch(
                                block = WorkModeOverviewBlock(
                                    this@SingleStationHomeFragment,
                                    overviewBean,
                                    hadPv
                                )
                            )
                        }

                        "ACTION_ADD_COLLECTOR_SUCCESS" -> {
                            // msg must be a String here, otherwise the cast throws.
                            val deviceSn = (it.msg as String)
                            if (mCurrentVM?.isWifiDevice(deviceSn) == true) {
                                MessageDialog.Builder(mContext)
                                    .setTitle(getString(R.string.公共_添加成功))
                                    .setMessage(getString(R.string.是否需要网络配置))
                                    .setListener(AddCollectorListener(this@SingleStationHomeFragment, deviceSn))
                                    .show()
                            } else {
                                MessageDialog.Builder(mContext)
                                    .setTitle(getString(R.string.公共_温馨提示))
                                    .setMessage(getString(R.string.公共_添加成功))
                                    .setCancel(null)
                                    .setListener(CollectorNoticeListener())
                                    .show()
                            }
                            // The overview is reloaded after any successful add, whichever dialog
                            // was shown. A null station id is sent as 0.
                            mCurrentVM?.getStationOverview(
                                lifecycleOwner, mContext, mStationId ?: 0
                            )
                        }

                        "startWaiting" -> {
                            showDialog()
                        }

                        "stopWaiting" -> {
                            hideDialog()
                            // stopWaiting also ends the pull-to-refresh animation, so a
                            // refresh-triggered load stops spinning.
                            srlFresh?.finishRefresh()
                        }

                        "showToast" -> {
                            ToastUtils.showShort(it.msg as String)
                        }
                    }
                })
        }
        mWorkModeVm?.apply {
            action.observe(this@SingleStationHomeFragment, DataObserver<WorkModeAction> {
                when (it.action) {
                    "startWaiting" -> {
                        showDialog()
                    }

                    "stopWaiting" -> {
                        hideDialog()
                    }
                    "get_all_work_mode_name"->{
                        mWorkNameList.clear()
                        // If msg is null or not an ArrayList, the cached name list is left empty.
                        mWorkNameList.addAll((it.msg as? ArrayList<DeviceYkStatusItemBean>) ?: ArrayList())
                        // Several modes open the batch screen with modeType "-1" and all device
                        // ids joined by commas, e.g. ids 11 and 12 give "11,12".
                        if(workModeList.size >1){
                            var deivceIds = ""
                            for (item in workModeList) {
                                deivceIds = deivceIds + item.deviceId + ","
                            }
                            if (deivceIds.length > 0) {
                                // Drops the trailing comma left by the loop.
                                deivceIds = deivceIds.substring(0, deivceIds.length - 1)
                            }
                            val intent1 = Intent(context, WorkModeActivity::class.java)
                            intent1.putExtra("modeType", "-1")
                            intent1.putExtra("deviceIds", deivceIds)
                            intent1.putExtra("workNameList",GsonUtils.toJson(mWorkNameList))
                            startActivity(intent1)
                        }else if (mSelectWorkMode != null) {
                            val deviceId: Long = mSelectWorkMode?.deviceId ?: 0
                            val workMode: Int = mSelectWorkMode?.workvalue ?: 0
                            val intent1 = Intent(context, WorkModeActivity::class.java)
                            intent1.putExtra("modeType", workMode.toString())
                            intent1.putExtra("deviceId", deviceId)
                            intent1.putExtra("workNameList",GsonUtils.toJson(mWorkNameList))
                            startActivity(intent1)
                        }
                    }
                    "action_get_work_mode_point_success"->{
                        // The point-value request is only made when a mode has been selected.
                        if (mSelectWorkMode != null) {
                            val deviceId: Long = mSelectWorkMode?.deviceId ?: 0
                            getWorkModePointValue(deviceId)
                        }
                    }
                }
            })
        }
        //将消息红点使用公共的 MineVm 接口
        mMineVm.action.observe(this@SingleStationHomeFragment, DataObserver<MineAction> {
            when (it?.action) {
                MineAction.ACTION_HAS_MESSAGE_SUCCESS -> {
                    // The message flag is stored first because the upgrade-dot reply combines with
                    // it. The dot shows if either is true.
                    mMsgDotShow = it.msg as Boolean
                    mMineVm.getUpgradeTaskRedDot(
                        lifecycleOwner, mContext
                    )
                }

                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS -> {
                    val upgradeTaskDotShow = it.msg as Boolean
                    (activity as? HomeActivity)?.showMessageDot(upgradeTaskDotShow ||mMsgDotShow)
                }

                // If the upgrade-dot request fails, only the message flag decides the dot.
                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE -> {
                    (activity as? HomeActivity)?.showMessageDot(mMsgDotShow)
                }
            }
        })
        mAgentHomeVm.action.observe(this, DataObserver<HomeAgentAction> {
            when (it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }
            }
        })

        mAgentHomeVm.announcementInfo.observe(this, DataObserver<AnnouncementInfo> {
            refreshAnnouncementInfo(it)
        })
        mHomeInfoVm.action.observe(this, DataObserver<HomeAction> {
            when(it.action){
                "ACTION_GET_HOME_INFO_SUCCESS" -> {
                    // A null msg becomes an empty list, which the safe cast turns into null, so
                    // the energy texts are only updated when msg is a HomeInfoBean.
                    val data = (it.msg ?: arrayListOf<HomeInfoBean>()) as? HomeInfoBean
                    if (data != null) {
                        var energy = data.energy
                        tvHomeEnergyCo2?.text = energy?.co2
                        tvHomeEnergyCo2Unit?.text = energy?.co2Unit
                        tvHomeEnergyCoal?.text = energy?.coal
                        tvHomeEnergyCoalUnit?.text = energy?.coalUnit
                        tvHomeEnergyTree?.text = energy?.tree
                        tvHomeEnergyTreeUnit?.text = energy?.treeUnit
                    }
                }
                else->{}
            }
        })
    }
}
