package com.zallavia.main.ui.station

import com.zallavia.main.CloudTest
import com.zallavia.stub.cloud.CloudServer
import org.junit.After
import org.junit.Before

/** The station tests' setup: the cloud stand-in as the app's server, signed in as the owner, stopped after each test. */
abstract class StationCloudTest {
    protected lateinit var server: CloudServer

    @Before
    fun startCloud() {
        server = CloudTest.start()
    }

    @After
    fun stopCloud() = server.stop()

    /** Waits for the check while the main looper's clock follows real time, so the screens' delayed steps run. */
    fun waitFor(check: () -> Boolean) = CloudTest.waitFor(condition = check)
}
