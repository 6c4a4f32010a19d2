/*
 * Shows each MQTT server as address:port with its client ID.
 */
package com.zallavia.local.ui.mqttsetting.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo

/**
 * MQTT 服务器列表：地址、端口、客户端 ID，右侧删除
 */
class MQTTSettingAdapter : BaseQuickAdapter<MqttInfo, BaseViewHolder>(R.layout.item_local_mqtt_setting) {

    override fun convert(holder: BaseViewHolder, item: MqttInfo) {
        // Null parts become empty text: a null address with port 1883 shows ":1883".
        holder.setText(R.id.tvAddress, "${item.address ?: ""}:${item.port ?: ""}")
            .setText(R.id.tvClientId, item.clientId ?: "")
    }
}
