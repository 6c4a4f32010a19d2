package com.zallavia.main.ui.home.priceconfig

import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The owner's electricity price (H1) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class PriceTest {
    private val server = CloudTest.start()

    @After
    fun stop() = server.stop()

    @Test
    fun savedUserPriceIsTheOneReadBack() {
        val owner = ApplicationLifecycle.getInstance()
        val context = RuntimeEnvironment.getApplication()
        val vm = ElectricityPriceConfigVm()
        val seen = CloudTest.record(vm.action)
        vm.saveElecConfig(owner, context, PriceSettingBean().apply {
            userId = 1
            op = "0.2"
            gp = "0.05"
        }, 1)
        CloudTest.next(seen) { it.action == "ACTION_SAVE_SUCCESS" }
        val prices = CloudTest.record(vm.priceSettingBean)
        vm.getPriceConfig(owner, context, GetConsumerPriceApi().apply { userId = "1" })
        assertEquals("0.2", CloudTest.next(prices) { true }?.op)
    }
}
