/*
 * Gives each Robolectric test its own CloudServer. Before every test, login starts the server,
 * points the app at its url(), signs in with the Store's agent account and sets the local role to
 * agent. After every test, stop shuts the server down and puts the role back to customer and the
 * privileges to null, so no test inherits this agent state.
 */
package com.zallavia.main.ui.homeagent

import com.hjq.demo.app.AppApplication
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.PrivilegeUtil
import com.zallavia.stub.cloud.CloudServer
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Signs in as the agent on the cloud stand-in, set as the app's server. */
@RunWith(RobolectricTestRunner::class)
abstract class AgentCloudTest {
    protected lateinit var server: CloudServer
    val context get() = RuntimeEnvironment.getApplication()
    val owner get() = ApplicationLifecycle.getInstance()

    fun waitFor(check: () -> Boolean) = CloudTest.waitUntil(check)

    @Before
    fun login() {
        server = CloudServer.start(0)
        // The server has to be running before its url() is handed to the app, and the app has to
        // be reset before the sign-in request goes out.
        AppApplication.resetAppServer(context, server.url())
        CloudTest.signIn(Store.AGENT, Store.AGENT_PASSWORD)
        // what the app's login keeps for an employee account
        LocalUserManager.setmRole(LocalUserManager.ROLE.AGENT)
    }

    @After
    fun stop() {
        server.stop()
        LocalUserManager.setmRole(LocalUserManager.ROLE.CUSTOMER)
        PrivilegeUtil.setPrivileges(null)
    }
}
