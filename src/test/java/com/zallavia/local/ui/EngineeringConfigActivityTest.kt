package com.zallavia.local.ui

import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.local.ui.collectorconfig.AddDeviceConfigBean
import com.zallavia.local.ui.collectorconfig.AddDeviceContentActivity
import com.zallavia.local.ui.collectorconfig.BaseKVBean
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.zallavia.local.ui.collectorconfig.EngineeringConfigActivity
import com.zallavia.local.ui.collectorconfig.EngineeringConfigVm
import com.zallavia.local.ui.collectorconfig.SaveBaseParamBean
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Collector engineering config from its screen: one device-list page per device type the cabinet reports, each
 * listing the devices of its type; a device saved as the add form saves it is listed back, a deleted one leaves; the
 * add entry opens a type's device form.
 */
@RunWith(RobolectricTestRunner::class)
class EngineeringConfigActivityTest : DeviceStandIn() {

    /** The add entry opens a type's device form; its enable switch, shown first, turns the rows below on or off. */
    @Test
    fun onePagePerDeviceTypeAndTheAddFormOpens() {
        val activity = screen(EngineeringConfigActivity::class.java)
        waitFor { activity.mFragmentList.size >= 3 }
        assertEquals(3, activity.mDeviceTypeList.size)
        assertEquals(3, activity.mFragmentList.size)
        tapWord(activity.window.decorView, activity.getString(R.string.add_device))
        CloudTest.pickMenu("BMS")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val form = screen(AddDeviceContentActivity::class.java, shadowOf(activity).nextStartedActivity)
        val rows = form.fragment.llBase!!
        waitFor { rows.childCount > 1 }
        assertTrue(shownWord(form.window.decorView, form.getString(R.string.启用状态))!!.height > 0)
        val enabled = rows.getChildAt(1).isEnabled
        val switch = form.fragment.sbEnable!!
        assertTrue(switch.isShown && switch.width > 0 && switch.height > 0)
        switch.performClick()
        assertEquals(!enabled, rows.getChildAt(1).isEnabled)
        // on a fresh screen the pick opens the BMS form (BMS's page not yet shown): named and saved, it is listed there
        assertEquals("BMS", form.mDeviceTitle)
        tapWord(form.window.decorView, form.getString(R.string.设备名称))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_input_message).text = "BMS 2"
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, form.getString(R.string.弹窗_确定))
        tapWord(form.window.decorView, form.getString(R.string.公共_保存))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, form.getString(R.string.弹窗_确定))
        waitFor { activity.mFragmentList[1].adapter.data.any { it.name == "BMS 2" } }
        assertEquals(listOf("BMS 1", "BMS 2"), activity.mFragmentList[1].adapter.data.map { it.name })
    }

    /** A type's page lists its devices; a saved device is listed back, a deleted one leaves. */
    @Test
    fun devicesOfATypeAreListedAddedAndDeleted() {
        val activity = screen(EngineeringConfigActivity::class.java)
        waitFor { activity.mFragmentList.size >= 3 }
        assertEquals(listOf("PCS", "BMS", "Meter"), activity.mTitleList)
        val pcs = activity.mFragmentList[0]
        waitFor { pcs.isAdded && pcs.adapter.data.isNotEmpty() }
        assertEquals(listOf("PCS 1"), pcs.adapter.data.map { it.name })
        // the add form's save (AddDeviceFragment.save) and the event it posts on success
        val vm = EngineeringConfigVm()
        vm.saveDeviceConfig(activity, activity, AddDeviceConfigBean().apply {
            dev_type = 1
            dev_index = 2
            config = AddDeviceConfigBean.ConfigBean().apply { base_param = SaveBaseParamBean().apply { name = "PCS 2"; dev_index = 2; protocol = 1; addr = 5 } }
        }, true)
        waitFor { vm.action.value?.action == "ACTION_SAVE_DEVICE_CONFIG" }
        assertEquals(0, (vm.action.value!!.msg as DeviceResponseBean).code)
        EventBus.getDefault().post(BaseKVBean().apply { key = 1; value = "savesuccess" })
        waitFor { pcs.adapter.data.size == 2 }
        assertEquals(listOf("PCS 1", "PCS 2"), pcs.adapter.data.map { it.name })
        tapWord(pcs.requireView(), activity.getString(R.string.公共_删除))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.弹窗_确定))
        waitFor { pcs.adapter.data.size == 1 }
        assertEquals(listOf("PCS 2"), pcs.adapter.data.map { it.name })
    }
}
