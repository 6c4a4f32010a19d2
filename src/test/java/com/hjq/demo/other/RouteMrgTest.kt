/*
 * Checks that RouteMrg paths start their activities: one from the application, and one for a
 * result from the top activity, with the given request code.
 */
package com.hjq.demo.other

import android.app.Activity
import com.zallavia.local.ui.chargedischargerecord.selectdevice.ChargeDischargeRecordSelectDeviceActivity
import com.zallavia.local.ui.wifimain.WifiMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteMrgTest {

    /** The route table arouter-compiler wrote reaches ARouter: a path starts its @Route activity. */
    @Test
    fun routeStartsItsActivity() {
        RouteMrg.toWifiMain()
        // This pops the intent that the application's shadow recorded for the route just taken.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WifiMainActivity::class.java.name, started.component?.className)

        // from the top activity, for its result
        val top = Robolectric.buildActivity(Activity::class.java).setup().get()
        RouteMrg.toChargeDischargeRecordSelectDevice(7)
        // The for-result start is recorded on the activity built just above, so it must exist
        // before the route call.
        val forResult = shadowOf(top).nextStartedActivityForResult
        assertEquals(ChargeDischargeRecordSelectDeviceActivity::class.java.name, forResult.intent.component?.className)
        assertEquals(7, forResult.requestCode)
    }
}
