/*
 * Shows two optional extra-setting rows for a device, each filled from a point value fetched
 * through WorkModeVm. initData requests the point list for "gridExtraction" and then for
 * "externalControl". Each list-success action triggers getPointValue for the same key. Each value
 * action stores a DeviceYkSettingInfo and shows or hides its row depending on whether remark is
 * set. The stored values gate the row clicks, which open the matching sub-screen with the device
 * id.
 */
package com.zallavia.main.ui.device.workmode

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.util.ClickUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
 * @description 更多设置页面
*/
class WorkModeMoreActivity : AppVmActivity<WorkModeVm>() {
    /**
     * Falls back to 0 when the extra is missing. That 0 is then sent as the string "0" in every
     * request and passed on to both sub-screens.
     */
    val mDeviceId: Long by lazy { intent.getLongExtra("deviceId", 0) }
    val tvGridTitle: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_device_grid_title) }
    val tvGridValue: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_device_gird_value) }
    val tvOutControlTitle: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_device_out_control_title) }
    val tvOutControlValue: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_device_out_control_value) }
    val clGrid: ConstraintLayout? by lazy { findViewById<ConstraintLayout>(R.id.cl_device_grid) }
    val clOutControl: ConstraintLayout? by lazy { findViewById<ConstraintLayout>(R.id.cl_device_out_control) }
    /**
     * Both stay null until the matching value action arrives, so tapping a row before then opens
     * nothing.
     */
    private var mGridExternalValue: DeviceYkSettingInfo? = null
    private var mOutControlValue: DeviceYkSettingInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_work_mode_more

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // The grid screen also receives the stored remark as its title, the same text shown in
        // tvGridTitle.
        ClickUtil.applySingleDebouncing(clGrid) {
            if (mGridExternalValue != null || mGridExternalValue?.remark != null) {
                val intent = Intent(this@WorkModeMoreActivity, WorkModeGridActivity::class.java)
                intent.putExtra("deviceId", mDeviceId)
                intent.putExtra("title", mGridExternalValue?.remark)
                startActivity(intent)
            }
        }
        ClickUtil.applySingleDebouncing(clOutControl) {
            // Unlike the grid row, only the device id is passed on here.
            if (mOutControlValue != null || mOutControlValue?.remark != null) {
                val intent = Intent(this@WorkModeMoreActivity, WorkModeOutControlActivity::class.java)
                intent.putExtra("deviceId", mDeviceId)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        // The two list requests run in order, with a 200 ms pause between the return of the first
        // call and the start of the second.
        MainScope().launch {
            mCurrentVM.getPointList(this@WorkModeMoreActivity, this@WorkModeMoreActivity,
                mDeviceId.toString(), "gridExtraction")
            delay(200)
            mCurrentVM.getPointList(this@WorkModeMoreActivity, this@WorkModeMoreActivity,
                mDeviceId.toString(), "externalControl")
        }
        // The follow-up value requests and row updates happen only through this observer, so
        // without it the rows are never filled.
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver<WorkModeAction> { action ->
            when(action.action) {
                "action_get_grid_extraction_point_success" -> {
                    // A successful list fetch for a key chains straight into fetching that key's
                    // value, so each row needs two view-model calls before it can appear.
                    mCurrentVM.getPointValue(this, this,mDeviceId.toString(),"gridExtraction")
                }
                "action_get_external_control_point_success" -> {
                    mCurrentVM.getPointValue(this, this,mDeviceId.toString(),"externalControl")
                }
                "get_key_point_grid_extraction_value" -> {
                    // Unchecked cast: this action must carry a DeviceYkSettingInfo in msg, or a
                    // ClassCastException is thrown.
                    val data: DeviceYkSettingInfo = action.msg as DeviceYkSettingInfo
                    mGridExternalValue = data
                    // A null remark hides the row. Otherwise remark becomes the title and name
                    // becomes the shown value.
                    if (data.remark != null) {
                        clGrid?.visibility = View.VISIBLE
                        tvGridTitle?.text = data.remark
                        tvGridValue?.text = data.name
                    } else {
                        clGrid?.visibility = View.GONE
                    }
                }
                "get_key_point_external_control_value" -> {
                    val data: DeviceYkSettingInfo = action.msg as DeviceYkSettingInfo
                    mOutControlValue = data
                    if (data.remark != null) {
                        clOutControl?.visibility = View.VISIBLE
                        tvOutControlTitle?.text = data.remark
                        tvOutControlValue?.text = data.name
                    } else {
                        clOutControl?.visibility = View.GONE
                    }
                }
            }
        })
    }
}
