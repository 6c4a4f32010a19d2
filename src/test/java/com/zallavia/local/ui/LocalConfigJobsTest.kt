package com.zallavia.local.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.local.ui.plancurve.PlanCurveActivity
import com.zallavia.local.ui.powercontrol.PowerControlActivity
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * On-site configuration (power control, plan curve) from the app's screens, against the device stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LocalConfigJobsTest : DeviceStandIn() {

    @After
    fun signOut() {
        RoleUtil.role = Role.USERROLE
    }

    /** L31: a user sets the power control value; the other rows stay hidden from the user. */
    @Test
    fun l31UserSavesPowerControlValue() {
        loginKc541()
        val a = Robolectric.buildActivity(PowerControlActivity::class.java).setup().get()
        assertEquals("0", await { text(a, R.id.tv_dst_val).takeIf { it.isNotEmpty() } })
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_meterid).visibility)
        a.findViewById<View>(R.id.ll_dst_val).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_input_message).setText("12.5")
        confirm()
        a.onRightClick(a.findViewById(R.id.ll_dst_val))
        confirm()
        assertEquals(12.5, await { device.setting("ammeter_data") }!!.get("dst_val").asDouble, 0.0)
    }

    /** L32: switching the plan curve on saves it and shows the work-day and rest-day entries. */
    @Test
    fun l32PlanCurveSwitchIsSaved() {
        loginKc541()
        val a = Robolectric.buildActivity(PlanCurveActivity::class.java).setup().get()
        await { a.mCurrentPeakCutInfoBean }
        a.sbbEnableStatue.isChecked = true
        assertEquals(1, await { device.setting("PeakCutInfo") }!!.get("enable").asInt)
        assertEquals(View.VISIBLE, a.clWorkDay.visibility)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
}
