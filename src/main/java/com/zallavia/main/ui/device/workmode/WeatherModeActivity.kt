/*
 * Shows and changes a device's weather mode. Codes "0", "1" and "2" map to the disable, storm and
 * economy names loaded from the view model, and only "2" shows the fragment container and its
 * note. Startup reads the mode, display name and device id from the intent, draws the matching
 * layout, then requests the mode's point list. The observer chains the replies: the list supplies
 * the three names and triggers a request for the current value, whose reply redraws the screen and
 * sets the result. Tapping the block opens a selection dialog, then a confirmation that saves and
 * returns the new mode.
 */
package com.zallavia.main.ui.device.workmode

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.ui.device.workmode.widget.WeatherModeDialog
import com.zallavia.main.util.ClickUtil

class WeatherModeActivity : AppVmActivity<WorkModeVm>() {
    private val tbTitle by lazy { findViewById<MyTitleBar>(R.id.tb_weather_mode_title) }
    private val tvModeTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_weather_mode_title) }
    private val tvModeValue by lazy {  findViewById<AppCompatTextView>(R.id.tv_weather_mode_value) }
    private val rlContainer by lazy {  findViewById<FrameLayout>(R.id.rl_container) }
    private val clWeatherMode by lazy {  findViewById<ConstraintLayout>(R.id.cl_weather_mode_block) }
    private val tvWeatherModeNote by lazy {  findViewById<FrameLayout>(R.id.tv_weather_mode_note) }
    private val tvNoteSub by lazy {  findViewById<AppCompatTextView>(R.id.tv_weather_mode_note_sub) }
    private val ivQues by lazy { findViewById<AppCompatImageView>(R.id.iv_quest_icon) }
    /**
     * Device id from the launching intent, 0 when the extra is absent; it is passed as a string to
     * every view model call and to the fragment.
     */
    private val mDeviceId by lazy {  intent.getLongExtra("deviceId", 0L) }
    /**
     * Created on first access, so the fragment is only built when economy mode is first shown.
     */
    private val frgment by lazy { ModePeakFragment.newInstance(mDeviceId.toString()) }
    override fun getLayoutId(): Int {
        return  R.layout.activity_weather_mode
    }
    /**
     * Set once the fragment is in rl_container and checked at all three attach sites, so switching
     * back to economy mode later does not call replaceFragment again.
     */
    private var fgInitAlready = false
    private var weatherMode = "0"
    /**
     * Mode last applied to the screen; updated on confirmation and on each point-value reply, and
     * written as the "mode" result extra on confirm.
     */
    private var modeType = "0"
    private var nameList = arrayListOf<String>()
    val mTitle by lazy { intent.getStringExtra("title") }
    /**
     * Display names for codes 1, 2 and 0, filled only from the point-list reply; they stay empty
     * until it arrives or if a code is missing from the list.
     */
    var stormName = ""
    var economyName = ""
    var disableName = ""
    override fun initView() {

        // Missing extras fall back to mode "0" and an empty name, so a launch without them shows
        // the disabled layout.
        weatherMode = intent.getStringExtra("weatherMode")?:"0"
        val weatherModeName = intent.getStringExtra("weatherModeName")?:""
        nameList = intent.getStringArrayListExtra("nameList")?: arrayListOf()
        modeType = weatherMode
        tbTitle?.title = mTitle
        // 禁用模式和风暴模式隐藏，经济模式显示
        if(weatherMode == "0"){
            // Only economy mode shows the container and note; every other branch hides both.
            rlContainer?.isGone = true
            tvWeatherModeNote?.isGone = true
        }else if(weatherMode == "2"){
            rlContainer?.isGone = false
            tvWeatherModeNote?.isVisible = true
            // Attaching is posted to the block's queue so it runs after layout, and the flag is
            // checked inside the posted block in case another path already attached the fragment.
            clWeatherMode?.post {
                if(!fgInitAlready){
                    replaceFragment(R.id.rl_container, frgment)
                    fgInitAlready = true
                }
            }
        }else if(weatherMode == "1"){
            rlContainer?.isGone = true
            tvWeatherModeNote?.isGone = true
        }else if(weatherMode == "0"){
            rlContainer?.isGone = true
            tvWeatherModeNote?.isGone = true

        }else {
            rlContainer?.isGone = true
            tvWeatherModeNote?.isGone = true
        }
        tvModeValue?.text = weatherModeName

        // Starts the load chain: its reply arrives in the observer as
        // action_get_weather_mode_point_success.
        mCurrentVM.getPointList(this, this, mDeviceId.toString(), "weatherMode")
        initListener()
        // 经济模式说明提示
        tvModeTitle?.post {
            // The span indents only the first line by 16sp converted to pixels, with 0 for later
            // lines; at a scaled density of 3 that is 48 px. It covers the text from 0 to its
            // length.
            val note =
                SpannableString(getString(R.string.经济模式提示))
            val span =
                LeadingMarginSpan.Standard(SizeUtils.sp2px(16f), 0)
            note.setSpan(
                span,
                0,
                note.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvNoteSub?.text = note
        }

    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(clWeatherMode){

            // Tapping before the point list has loaded does nothing, since the dialog titles come
            // from that list.
            if(mCurrentVM.weatherModeList.size == 0){
                return@applySingleDebouncing
            }
            // 弹窗选择
            WeatherModeDialog.Builder(this)
                .setAutoDismiss(false)
                .setStormTitle(stormName)
                .setEconomyTitle(economyName)
                .setDisableTitle(disableName)
                .setListener(object:WeatherModeDialog.OnListener{
                    // Selecting a type only shows a confirmation; nothing changes until onConfirm.
                    // A type other than 0, 1 or 2 keeps the disable description as its message but
                    // is still passed on as the mode.
                    override fun onSelected(menuDialog: BaseDialog?, type: String) {
                        var noteString = getString(R.string.天气模式禁止描述)
                        var mode = "0"
                        when(type){
                            "0" -> {
                                noteString = getString(R.string.天气模式禁止描述)
                            }
                            "1" -> {
                                noteString = getString(R.string.风暴模式描述)
                            }
                            "2" -> {
                                noteString = getString(R.string.经济模式描述)
                            }
                        }
                        mode = type
                        // The message dialog is the screen width minus dp_48; for a 1080 px screen
                        // where dp_48 resolves to 144 px it is 936 px wide.
                        MessageDialog.Builder(this@WeatherModeActivity)
                            .setTitle(R.string.公共_温馨提示)
                            .setMessage(noteString)
                            .setWidth(ScreenUtils. getAppScreenWidth()- resources.getDimensionPixelOffset(R.dimen.dp_48))
                            .setListener(object : MessageDialog.OnListener{
                                // Redraws the block for the chosen type, attaches the fragment on
                                // the first switch to economy mode, then saves and reports the
                                // value.
                                override fun onConfirm(dialog: BaseDialog?) {
                                    when(type){
                                        "0" -> {
                                            rlContainer?.isGone = true
                                            tvWeatherModeNote?.isGone = true
                                            tvModeValue?.text = disableName
                                            noteString = getString(R.string.天气模式禁止描述)
                                        }
                                        "1" -> {
                                            rlContainer?.isGone = true
                                            tvWeatherModeNote?.isGone = true
                                            tvModeValue?.text = stormName
                                            noteString = getString(R.string.风暴模式描述)
                                        }
                                        "2" -> {
                                            rlContainer?.isGone = false
                                            tvWeatherModeNote?.isVisible = true
                                            tvModeValue?.text = economyName
                                            noteString = getString(R.string.经济模式描述)
                                            if(!fgInitAlready){
                                                replaceFragment(R.id.rl_container, frgment)
                                                fgInitAlready = true
                                            }
                                        }
                                    }
                                    modeType = mode
                                    // The type string is saved as this device's weatherMode point
                                    // value.
                                    mCurrentVM.savePointValue(getLifecycleOwner(), mContext, mDeviceId.toString(), "weatherMode", mode)
                                    val intent = Intent().apply {
                                        putExtra("mode", modeType)
                                    }
                                    // The result is set but the activity stays open; the caller
                                    // gets whichever result was set last when it finishes.
                                    setResult(RESULT_OK, intent)

                                    // The selection dialog was built with auto-dismiss off, so it
                                    // closes only here; on cancel it stays open for another
                                    // choice.
                                    menuDialog?.dismiss()
                                }

                                override fun onCancel(dialog: BaseDialog?) {
                                }

                            })
                            .show()
                    }

                })
                .show()

        }
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Each action name from the view model is handled here; the waiting actions show and hide
        // the loading dialog.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "showToast" -> {
                    ToastUtils.showShort(action.msg.toString())
                }
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "action_get_weather_mode_point_success" -> {
                    //获取鼓励funtioncode成功后，更新软开关当前value
                    mCurrentVM.weatherModeList.find { "${it.code}" == "1" }?.let {
                        // Codes are compared after string interpolation, so numeric and string
                        // codes both match; a null name becomes empty.
                        stormName = it.name?:""
                    }
                    mCurrentVM.weatherModeList.find { "${it.code}" == "2" }?.let {
                        economyName = it.name?:""
                    }
                    mCurrentVM.weatherModeList.find { "${it.code}" == "0" }?.let {
                        disableName = it.name?:""
                    }

                    // Requested only after the names are set, so the value reply can show the
                    // right label.
                    mCurrentVM.getPointValue(this,this,mDeviceId.toString(), "weatherMode")
                }
                "get_key_point_weather_mode_value" -> {
                    val value = action.msg as DeviceYkSettingInfo
                    value.let {
                        // A reply with a null remark or value is ignored, leaving the screen and
                        // result unchanged.
                        if(it.remark == null)return@DataObserver
                        val pointValue = it.value ?: return@DataObserver

                        // Values 0, 1 and 2 select the matching layout; any other value is shown
                        // as raw text with the disabled layout and modeType reset to 0.
                        when(pointValue){
                            "0" ->{
                                modeType = "0"
                                tvModeValue?.text = disableName
                                rlContainer?.isGone = true
                                tvWeatherModeNote?.isGone = true
                            }
                            "1" ->{
                                modeType = "1"
                                rlContainer?.isGone = true
                                tvWeatherModeNote?.isGone = true
                                tvModeValue?.text = stormName
                            }
                            "2" ->{
                                modeType = "2"
                                rlContainer?.isGone = false
                                tvWeatherModeNote?.isVisible = true
                                tvModeValue?.text = economyName
                                if(!fgInitAlready){
                                    replaceFragment(R.id.rl_container, frgment)
                                    fgInitAlready = true
                                }
                            }
                            else -> {
                                modeType = "0"
                                tvModeValue?.text = pointValue
                                rlContainer?.isGone = true
                                tvWeatherModeNote?.isGone = true
                            }
                        }
                        // Unlike onConfirm, this result carries the raw point value, so an unknown
                        // value such as 5 is returned as 5 even though modeType becomes 0.
                        val intent = Intent().apply {
                            putExtra("mode", pointValue)
                        }
                        setResult(RESULT_OK, intent)

                    }
                }
            }
        })
    }
}
