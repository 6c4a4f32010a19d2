/*
 * Lists devices with a row number, the Wi-Fi name from WifiConnectUtil and a status icon. Status 0
 * gets an icon that rotates. Statuses 1 and 2 each get their own still icon, and any other status
 * hides the icon. One animation object is loaded when the adapter is built and shared by every
 * row.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.adapter

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.bean.DeviceStatusBean
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnectUtil

class DeviceStatusAdapter :
    BaseQuickAdapter<DeviceStatusBean, BaseViewHolder>(R.layout.layout_agent_nerword_configuration_device_connect_item) {

    /**
     * Loaded once with the top activity as its context, so each row in status 0 runs this same
     * object.
     */
    private var operatingAnim: Animation =
        AnimationUtils.loadAnimation(ActivityUtils.getTopActivity(), R.anim.rotate_2s)
    init {
        // A linear interpolator keeps the rotation at one steady speed instead of speeding up and
        // slowing down on each loop.
        operatingAnim.interpolator = LinearInterpolator()
    }
    override fun convert(holder: BaseViewHolder, item: DeviceStatusBean) {
        val wifiNum = WifiConnectUtil.getCollectWifiName(item.device)
        // The row number is the item's index plus one, so the first item reads "1  WIFI:" followed
        // by its name.
        holder.setText(
            R.id.tv_device,
            (getItemPosition(item) + 1).toString() + "  WIFI:" + wifiNum
        )
        val ivResult = holder.getView<ImageView>(R.id.iv_result)
        // Unknown statuses keep this default image, but the else branch below hides the view.
        var resId = R.drawable.icon_jiazai
        ivResult.visibility = View.VISIBLE
        when(item.status){
            0 -> resId = R.drawable.icon_jiazai
            1 -> resId = R.drawable.icon_bdq_zhengchang
            2 -> resId = R.drawable.icon_bdq_yichang
            else -> {
                ivResult.visibility = View.GONE
            }
        }
        ivResult.setImageResource(resId)
        // Rows are recycled, so a row that leaves status 0 must clear the animation it may still
        // carry from an earlier bind.
        if(item.status == 0){
            ivResult.startAnimation(operatingAnim)
        }else{
            ivResult.clearAnimation()
        }
    }
}
