package com.zallavia.main.ui.home.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.flyco.roundview.RoundLinearLayout
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.homeagent.main.bean.AnnouncementInfo
import com.zallavia.main.ui.station.StationVm

class SingleStationHomeFragment : AppVmFragment<StationVm>() {
    private var mWorkModeVm: WorkModeVm? = null

    private fun refreshAnnouncementInfo(announcementInfo: AnnouncementInfo?) {
        getTvAnnouncementTitle()?.text = "" + getString(R.string.消息中心_公告)
        announcementInfo?.let {
            getLlAnnouncement()?.visibility = View.VISIBLE
            getTvAnnouncement()?.text = "" + it.announcementContent
            // Debouncing drops quick repeat taps so one tap opens one detail screen; each refresh
            // replaces the listener, so it opens the latest announcement.
            ClickUtils.applySingleDebouncing(getLlAnnouncement() as View?) { _ ->
                val item = MsgNotiItem.MsgNotiSubItem().also { item ->
                    item.notificationTitle = it.announcementTitle
                    item.createTime = it.createTime
                    item.notificationContent = it.announcementContent
                    item.notificationId = it.announcementId!!.toLong()
                }
                // The announcement is repackaged as a message item and sent as JSON, with
                // isAnnouncement marking which kind it is.
                val intent = Intent(activity, MessageDetailActivity::class.java).apply {
                    putExtra("isAnnouncement", true)
                    putExtra("msg", GsonUtils.toJson(item))
                    putExtra("clearRead", true)
                }
                startActivity(intent)
            }
        } ?: kotlin.run {
            // With no announcement the banner is hidden instead of keeping older text.
            getLlAnnouncement()?.visibility = View.GONE

        }
    }

    /**
     * 获取工作模式点表
     */
    fun getWorkModeList(expDeviceId: Long) {
        // Does nothing while mWorkModeVm is null.
        mWorkModeVm?.getPointList(this, this.mContext, expDeviceId.toString(), "WorkMode")
    }

    /**
     * 获取工作模式点值
     */
    private fun getWorkModePointValue(expDeviceId: Long) {
        mWorkModeVm?.getPointValue(this, this.mContext, expDeviceId.toString(), "WorkMode")
    }

    fun jumpNetworkConfiguration(sn: String) {
        val devices: MutableList<String> = ArrayList()
        devices.add(sn)
        val i = Intent(mContext, NetworkConfigurationSelectDevcieActivity::class.java)
        // The cast holds only because devices was created as an ArrayList, which
        // putStringArrayListExtra requires.
        i.putStringArrayListExtra("device", devices as ArrayList<String>)
        startActivity(i)
    }


}
