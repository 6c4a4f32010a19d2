/*
 * Checks the write path from screen to device: a control_queue write posted on EventBus reaches
 * the created LocalService, which sends it to a local HTTP server standing in for the device's
 * fdbg.cgi. The test then reads the captured request body and the setting_success event the
 * service posts back.
 */
package com.zallavia.local.util

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.SPUtils
import com.sun.net.httpserver.HttpServer
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.main.CloudTest
import com.zallavia.main.common.HttpApiConfig
import java.net.InetSocketAddress
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** 界面发给 LocalService 的写命令进入控制队列，以正确的帧经 /fdbg.cgi 发往设备，写应答后上报 setting_success */
@RunWith(RobolectricTestRunner::class)
class CollectWriteQueueTest {
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address when the
     * root URL is set.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    private val events = ArrayList<LocalEventBean>()
    /**
     * Only the controller is built here; the service's onCreate runs later, at create, after the
     * settings it reads are in place.
     */
    private val service = Robolectric.buildService(LocalService::class.java)

    @Subscribe
    fun onEvent(event: LocalEventBean) {
        // Each LocalEventBean can carry several key events, and a null list adds nothing.
        events.addAll(event.keyEvent.orEmpty())
    }

    @After
    fun stop() {
        // Stopping the server and the service before clearing the root URL and the device settings
        // means nothing keeps running against stale settings.
        server.stop(0)
        service.destroy()
        EventBus.getDefault().unregister(this)
        SPUtils.getInstance().remove(HttpApiConfig.KEY_LOCAL_ROOT)
        ModelUtil.setModel("")
        DeviceUtil.inverterDevice = null
    }

    @Test
    fun queuedWriteGoesOutAsTheRightFrame() {
        var body = ""
        // The handler keeps the last request body and answers every request with the same fixed
        // frame wrapped in JSON.
        server.createContext("/fdbg.cgi") { exchange ->
            body = exchange.requestBody.readBytes().decodeToString()
            val reply = """{"data":"010600C80005C837"}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, "http://localhost:${server.address.port}")
        ModelUtil.setModel("wifi_model")
        // addr "1" and comm_type "0" appear as the numeric addr and comm_type fields of the
        // request body checked below.
        DeviceUtil.inverterDevice = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0" }
        // Registration comes before the post so the setting_success event cannot arrive unseen.
        EventBus.getDefault().register(this)

        service.create()
        // The outer event names the model, and the inner one names the control queue carrying the
        // write command.
        EventBus.getDefault().post(ServiceEventBean("wifi_model", ServiceEventBean("control_queue", Instruct.newWriteCmd(1, 200, 5))))

        CloudTest.waitUntil { events.any { it.type == "setting_success" } }
        val json = JSON.parseObject(body)
        assertEquals("010600C80005C837", json.getString("data"))
        assertEquals(1, json.getIntValue("addr"))
        assertEquals(0, json.getIntValue("comm_type"))
        // The success event's data is "200", the second argument given to newWriteCmd.
        assertEquals("200", events.first { it.type == "setting_success" }.data)
    }
}
