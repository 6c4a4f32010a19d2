/*
 * Shows a device's work mode menu with four rows (work mode, grid extraction, external control and
 * weather mode). Each row's title, current value and visibility come from point data fetched
 * through the view model. initData asks for each point list in turn. The observer answers each
 * "..._point_success" action by requesting that point's value. Each "get_key_point_..._value"
 * action then stores a DeviceYkSettingInfo in a field and fills or hides the matching row. Click
 * handlers read those fields to open detail screens, and the work mode and weather screens send
 * back a chosen mode that updates the row text and the stored value.
 */
package com.zallavia.main.ui.device.workmode

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.hjq.base.BaseActivity
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.util.ClickUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkModeMenuActivity : AppVmActivity<WorkModeVm>() {

    private val clWorkMode by lazy {
        findViewById<ConstraintLayout>(R.id.cl_device_work_mode_mode)
    }
    private val clMore by lazy {
        findViewById<ConstraintLayout>(R.id.cl_device_work_mode_more)
    }
    private val tvWorkTitle by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_work_mode_title)
    }
    private val tvWorkMode by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_work_mode_current_mode)
    }
    val tvGridTitle by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_grid_title)
    }
    val tvGridValue by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_gird_value)
    }
    val tvOutControlTitle by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_out_control_title)
    }
    val tvOutControlValue by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_out_control_value)
    }
    val clGrid by lazy {
        findViewById<ConstraintLayout>(R.id.cl_device_grid)
    }
    val clOutControl by lazy {
        findViewById<ConstraintLayout>(R.id.cl_device_out_control)
    }
    val clWeather by lazy {
        findViewById<ConstraintLayout>(R.id.cl_device_weather_mode)
    }
    val tvWeatherTitle by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_weather_mode_title)
    }
    val tvWeatherValue by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_weather_mode_value)
    }
    /**
     * Device id from the launching intent, 0 when the extra is missing; every view model request
     * gets it as a string, and every child screen gets it as a long.
     */
    val mDeviceId by lazy {
        intent.getLongExtra("deviceId", 0L)
    }
    /**
     * Each of these stays null until its "get_key_point_..._value" action arrives, and the click
     * handlers read them.
     */
    private var mGridExternalValue: DeviceYkSettingInfo? = null
    private var mOutControlValue: DeviceYkSettingInfo? = null
    private var mWeatherValue: DeviceYkSettingInfo? = null
    private var workModeInfo: DeviceYkSettingInfo? = null
    /**
     * Names of all work modes from "get_all_work_mode_name", sent to WorkModeActivity as JSON; it
     * is still empty if that action has not arrived before the click.
     */
    var workNameList = arrayListOf<DeviceYkStatusItemBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_work_mode_menu
    }

    override fun initView() {
        initListener()
    }

    /**
     *
     * 点击监听
     */
    private fun initListener() {
        ClickUtil.applySingleDebouncing(clWorkMode) {
            // 跳转到工作模式界面
            startActivityForResult(
                Intent(this, WorkModeActivity::class.java).apply {
                    // The current mode goes out as a string, null until the work mode value
                    // arrives; the chosen mode comes back as an int extra "mode".
                    putExtra("modeType", workModeInfo?.value)
                    putExtra("deviceId", mDeviceId)
                    putExtra("workNameList", GsonUtils.toJson(workNameList))
                },
                object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (resultCode != RESULT_OK) return
                        // Without a "mode" extra getIntExtra gives 0; type is null only when no
                        // result intent came back, and then no list entry matches.
                        val type = data?.getIntExtra("mode", 0)
                        // Example: a result mode of 2 picks the first workModePointList entry
                        // whose code is 2 and shows its name; if nothing matches, the text stays
                        // as it was.
                        val workMode = mCurrentVM.workModePointList.firstOrNull {
                            type != null && it.code == type
                        }
                        workMode?.let {
                            tvWorkMode?.text = it.name
                        }
                        // Stored so that the next click sends the new mode as modeType.
                        workModeInfo?.value = type.toString()
                    }
                }
            )
        }

        ClickUtil.applySingleDebouncing(clGrid) {
            // Nothing opens until the grid extraction value has been received.
            if (mGridExternalValue == null && mGridExternalValue?.remark == null) return@applySingleDebouncing
            startActivity(
                Intent(this, WorkModeGridActivity::class.java).apply {
                    putExtra("deviceId", mDeviceId)
                    // The remark is also shown as the row title.
                    putExtra("title", mGridExternalValue?.remark)
                }
            )
        }

        ClickUtil.applySingleDebouncing(clOutControl) {
            if (mOutControlValue == null && mOutControlValue?.remark == null) return@applySingleDebouncing
            startActivity(
                Intent(this, WorkModeOutControlActivity::class.java).apply {
                    // This screen gets only the device id.
                    putExtra("deviceId", mDeviceId)
                }
            )
        }

        ClickUtil.applySingleDebouncing(clWeather) {
            if (mWeatherValue == null && mWeatherValue?.remark == null) return@applySingleDebouncing
            startActivityForResult(
                Intent(this, WeatherModeActivity::class.java).apply {
                    // The weather screen gets the current value, its display name and the remark
                    // as title.
                    putExtra("weatherMode", mWeatherValue?.value)
                    putExtra("weatherModeName", mWeatherValue?.name)
                    putExtra("deviceId", mDeviceId)
                    putExtra("title", mWeatherValue?.remark)
                },
                object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (resultCode != RESULT_OK) return
                        // Weather mode comes back as a String, so the search below compares it with each
                        // code converted to a string.
                        val type = data?.getStringExtra("mode")
                        // Example: a result of "3" matches the entry whose code is 3.
                        val weatherMode = mCurrentVM.weatherModeList.firstOrNull {
                            it.code.toString() == type
                        }
                        weatherMode?.let {
                            tvWeatherValue?.text = it.name
                        }
                        // Stored so that the next click passes the new weather mode.
                        mWeatherValue?.value = type.toString()
                    }
                }
            )
        }
    }

    override fun initData() {
        // 依次请求各功能点位，每次间隔 250ms
        lifecycleScope.launch {
            // The requests are spaced 250 ms apart, starting after the first delay; launch returns
            // at once, so initObserver below registers before any request goes out.
            delay(250L)
            // The last argument picks the point; getPointValue later uses the same four keys.
            mCurrentVM.getPointList(this@WorkModeMenuActivity, this@WorkModeMenuActivity, mDeviceId.toString(), "WorkMode")
            delay(250L)
            mCurrentVM.getPointList(this@WorkModeMenuActivity, this@WorkModeMenuActivity, mDeviceId.toString(), "gridExtraction")
            delay(250L)
            mCurrentVM.getPointList(this@WorkModeMenuActivity, this@WorkModeMenuActivity, mDeviceId.toString(), "externalControl")
            delay(250L)
            mCurrentVM.getPointList(this@WorkModeMenuActivity, this@WorkModeMenuActivity, mDeviceId.toString(), "weatherMode")
        }
        initObserver()
    }

    /**
     * 设置观察者数据
     */
    private fun initObserver() {
        // Each reply carries an action string and a msg payload: a list for the mode names and a
        // DeviceYkSettingInfo for each point value.
        mCurrentVM.action.observe(this, DataObserver<WorkModeAction> {
            when(it.action) {
                // 获取到所有工作模式名称
                "get_all_work_mode_name" -> {
                    // A payload that is not an ArrayList leaves an empty list.
                    workNameList = (it.msg as? ArrayList<DeviceYkStatusItemBean>) ?: arrayListOf()
                }
                // 获取到工作模式的点值
                "get_key_point_work_mode_value" -> {
                    val event = it.msg as DeviceYkSettingInfo
                    // A null remark hides the work mode row and leaves workModeInfo null, so its
                    // click sends no modeType.
                    if (event.remark != null) {
                        workModeInfo = event
                        tvWorkMode?.text = event.name
                        tvWorkTitle?.text = event.remark
                    } else {
                        clWorkMode!!.visibility = View.GONE
                    }
                }
                // 获取到设备外部控制的点值
                "get_key_point_external_control_value" -> {
                    val event = it.msg as DeviceYkSettingInfo
                    // Stored before the remark check, so the field is set whether or not the row
                    // shows.
                    mOutControlValue = event
                    if (event.remark != null) {
                        clOutControl?.visibility = View.VISIBLE
                        tvOutControlTitle?.text = event.remark
                        tvOutControlValue?.text = event.name
                    } else {
                        clOutControl?.visibility = View.GONE
                    }
                }
                // 获取到电网取电点位后读取点值
                "action_get_grid_extraction_point_success" -> {
                    // The grid extraction point list arrived; its value comes back as
                    // "get_key_point_grid_extraction_value".
                    mCurrentVM.getPointValue(this, this, mDeviceId.toString(), "gridExtraction")
                }
                "action_get_weather_mode_point_success" -> {
                    // The weather value comes back as "get_key_point_weather_mode_value".
                    mCurrentVM.getPointValue(this, this, mDeviceId.toString(), "weatherMode")
                }
                // 获取到外部控制点位后读取点值
                "action_get_external_control_point_success" -> {
                    // The value comes back as "get_key_point_external_control_value".
                    mCurrentVM.getPointValue(this, this, mDeviceId.toString(), "externalControl")
                }
                // 获取到电网取电的点值
                "get_key_point_grid_extraction_value" -> {
                    val event = it.msg as DeviceYkSettingInfo
                    mGridExternalValue = event
                    // The row shows only when there is a remark; the remark becomes the title and
                    // the name becomes the current value.
                    if (event.remark != null) {
                        clGrid?.visibility = View.VISIBLE
                        tvGridTitle?.text = event.remark
                        tvGridValue?.text = event.name
                    } else {
                        clGrid?.visibility = View.GONE
                    }
                }
                // 获取到工作模式点位后读取点值
                "action_get_work_mode_point_success" -> {
                    // The work mode value comes back as "get_key_point_work_mode_value".
                    mCurrentVM.getPointValue(this, this, mDeviceId.toString(), "WorkMode")
                }
                // 获取到天气模式点值
                "get_key_point_weather_mode_value" -> {
                    val event = it.msg as DeviceYkSettingInfo
                    // Stored either way; the weather result callback later rewrites its value.
                    mWeatherValue = event
                    if (event.remark != null) {
                        clWeather?.visibility = View.VISIBLE
                        tvWeatherTitle?.text = event.remark
                        tvWeatherValue?.text = event.name
                    } else {
                        clWeather?.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun test() {}
}
