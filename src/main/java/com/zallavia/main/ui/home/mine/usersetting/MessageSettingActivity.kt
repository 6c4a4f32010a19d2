/*
 * Shows and edits the user's push notification settings: a master push switch, two event-level
 * switches and a start/end time window. initData asks the view model for the current config, and
 * the observer fills the switches and time labels from the returned bean and keeps it as
 * settingBean. Each user edit changes that one shared settingBean in place and sends the whole
 * bean through setPushConfig. The two time pickers keep the start before the end: a start at or
 * after the end pushes the end one hour later, and an end earlier than the start is refused. For
 * users flagged by isSimpleUser, every edit is refused with a toast.
 */
package com.zallavia.main.ui.home.mine.usersetting

import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.TimeDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.ClickUtil
import com.kyleduo.switchbutton.SwitchButton
import java.util.Calendar

class MessageSettingActivity : AppVmActivity<UserSettingVm>() {

    /**
     * Views are looked up lazily on first use and are nullable, so each use goes through a safe
     * call.
     */
    val sbtPush: SwitchButton? by lazy { findViewById(R.id.sbt_push) }

    val sbtLevelImportance: SwitchButton? by lazy { findViewById(R.id.sbt_level_importance) }

    val sbtLevelNormal: SwitchButton? by lazy { findViewById(R.id.sbt_level_normal) }
    val tvTimeStart: AppCompatTextView? by lazy { findViewById(R.id.tv_time_date_start) }
    val tvTimeEnd: AppCompatTextView?  by lazy  { findViewById(R.id.tv_time_date_end)}

    override fun getLayoutId(): Int {
        return R.layout.activity_message_setting
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // Start-time picker. The label holds "HH:mm", so ":00" is added to give the dialog a full
        // time, and an empty label falls back to midnight.
        ClickUtil.applySingleDebouncing(tvTimeStart) {
            if(LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            val timeStart:String = tvTimeStart?.text.toString()
            var currenttime = "00:00:00"
            if(timeStart.isNotEmpty()) {
                currenttime = "$timeStart:00"
            }
            // Auto-dismiss is off, so the dialog stays open until a listener path calls dismiss
            // itself.
            TimeDialog.Builder(this)
                // 标题
                .setTitle(getString(R.string.公共_开始时间))
                // 确定按钮文本
                .setConfirm(getString(R.string.弹窗_确定))
                // 设置取消按钮文本
                .setCancel(getString(R.string.弹窗_取消))
                // 选中时间
                .setTime(currenttime)
                .setAutoDismiss(false)
                .setIgnoreSecond()
                // 设置监听
                .setListener(object : TimeDialog.OnListener {

                    override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                        // Zero-pads to two digits, so hour 7 becomes "07" and hour 12 stays "12";
                        // minutes are padded the same way.
                        var hourTemp = "0$hour"
                        if(hour>=10){
                            hourTemp = "$hour"
                        }
                        var minuteTemp = "0$minute"
                        if(minute>=10){
                            minuteTemp = "$minute"
                        }

                        val timeEnd:String = tvTimeEnd?.text.toString()
                        // With an end time already set, its hour and minute are parsed to check
                        // whether the new start would reach or pass it.
                        if(timeEnd.isNotEmpty()) {
                            val endHourTemp:Int = timeEnd.split(":")[0].toInt()
                            val endMinuteTemp:Int = timeEnd.split(":")[1].toInt()
                            // Equal times count as a clash, so with the end at 08:30 a start of
                            // 08:30 also moves the end.
                            var needReLoad = false
                            if(hour>endHourTemp) {
                                needReLoad = true
                            } else if(hour == endHourTemp) {
                                if(minute>=endMinuteTemp) {
                                    needReLoad = true
                                }
                            }

                            if(needReLoad) {
                                // The new end is the start plus one hour, so 14:20 gives 15:20. A
                                // start in hour 23 is clamped to 23:59 instead, so 23:10 gives
                                // 23:59 and the end never wraps past midnight. Only the hour and
                                // minute are read back, so the calendar date does not matter.
                                val calendar = Calendar.getInstance()
                                calendar.set(Calendar.HOUR_OF_DAY, hour)
                                calendar.set(Calendar.MINUTE, minute)
                                if(hour + 1 >= 24 ) {
                                    calendar.set(Calendar.HOUR_OF_DAY, 23)
                                    calendar.set(Calendar.MINUTE, 59)
                                } else {
                                    calendar.add(Calendar.HOUR_OF_DAY,1)
                                }
                                val tipHour = calendar.get(Calendar.HOUR_OF_DAY)
                                var tipHourStr = "$tipHour"
                                if(tipHour < 10) {
                                    tipHourStr = "0$tipHour"
                                }
                                val tipMinute = calendar.get(Calendar.MINUTE)
                                var tipMinuteStr = "$tipMinute"
                                if(tipMinute < 10) {
                                    tipMinuteStr = "0$tipMinute"
                                }

                                tvTimeEnd?.text = "$tipHourStr:$tipMinuteStr"

                                // The end is stored with ":59" seconds and the start with ":00",
                                // while the labels show only "HH:mm".
                                settingBean.pushETime = "$tipHourStr:$tipMinuteStr:59"
                            }
                        }

                        tvTimeStart?.text = "$hourTemp:$minuteTemp"

                        settingBean.pushSTime = "$hourTemp:$minuteTemp:00"

                        // The config is sent only when an end time also exists; until then the
                        // start is kept only in settingBean.
                        if(tvTimeEnd?.text.toString().length > 0) {
                            mCurrentVM.setPushConfig(lifecycleOwner, context, settingBean)
                        }
                        dialog?.dismiss()
                    }
                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }

        // End-time picker; with no end set, the dialog opens at 23:59:59.
        ClickUtil.applySingleDebouncing(tvTimeEnd) {
            if(LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            var currenttime = "23:59:59"
            val timeEnd:String = tvTimeEnd?.text.toString()
            if(timeEnd.isNotEmpty()) {
                currenttime = "$timeEnd:59"
            }
            TimeDialog.Builder(this)
                // 标题
                .setTitle(getString(R.string.公共_结束时间))
                // 确定按钮文本
                .setConfirm(getString(R.string.弹窗_确定))
                // 设置取消按钮文本
                .setCancel(getString(R.string.弹窗_取消))
                // 选中时间
                .setTime(currenttime)
                .setIgnoreSecond()
                .setAutoDismiss(false)
                // 设置监听
                .setListener(object : TimeDialog.OnListener {
                    override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                        var hourTemp = "0$hour"
                        if(hour>=10){
                            hourTemp = "$hour"
                        }
                        var minuteTemp = "0$minute"
                        if(minute>=10){
                            minuteTemp = "$minute"
                        }

                        // The two values parsed here are the start's hour and minute. An end
                        // earlier than the start, such as 09:10 against a start of 09:15, shows a
                        // toast. The return skips dismiss, so the dialog stays open for another
                        // pick. An end equal to the start is accepted.
                        val timeStart:String = tvTimeStart?.text.toString()
                        if(timeStart.isNotEmpty()) {
                            val endHourTemp:Int = timeStart.split(":")[0].toInt()
                            val endMinuteTemp:Int = timeStart.split(":")[1].toInt()

                            if(hour<endHourTemp) {
                                ToastUtils.showShort(getString(R.string.时间比较_结束时间不应早于开始时间))
                                return
                            } else if(hour == endHourTemp) {
                                if(minute<endMinuteTemp) {
                                    ToastUtils.showShort(getString(R.string.时间比较_结束时间不应早于开始时间))
                                    return
                                }
                            }
                        }

                        tvTimeEnd?.text = "$hourTemp:$minuteTemp"

                        settingBean.pushETime = "$hourTemp:$minuteTemp:59"

                        // The config is sent only once a start time also exists.
                        if(tvTimeStart?.text.toString().length > 0) {
                            mCurrentVM.setPushConfig(lifecycleOwner, context, settingBean)
                        }
                        dialog?.dismiss()
                    }
                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }

        // For simple users the switch is set back to its previous state and nothing is sent.
        sbtPush?.setOnCheckedChangeListener { view, isChecked ->
            if(LocalUserManager.isSimpleUser()) {
                view.isChecked = !isChecked
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@setOnCheckedChangeListener
            }
            // The push flag is stored as 1 for on and 0 for off.
            settingBean.used = if(isChecked) 1 else 0
            mCurrentVM.setPushConfig(this, this, settingBean)
        }

        // Level "1" is added or removed with this switch. If eventLevel is null, the safe call
        // skips the change, but the request is still sent.
        sbtLevelImportance?.setOnCheckedChangeListener { view, isChecked ->
            if(LocalUserManager.isSimpleUser()) {
                view.isChecked = !isChecked
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@setOnCheckedChangeListener
            }
            if(isChecked) {
                settingBean.eventLevel?.add("1")
            } else {
                settingBean.eventLevel?.remove("1")
            }

            mCurrentVM.setPushConfig(this, this, settingBean)
        }

        // Level "2" is handled the same way.
        sbtLevelNormal?.setOnCheckedChangeListener { view, isChecked ->
            if(LocalUserManager.isSimpleUser()) {
                view.isChecked = !isChecked
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@setOnCheckedChangeListener
            }
            if(isChecked) {
                settingBean.eventLevel?.add("2")
            } else {
                settingBean.eventLevel?.remove("2")
            }

            mCurrentVM.setPushConfig(this, this, settingBean)
        }

    }

    /**
     * The config is requested here; its result arrives later through the view model's action data
     * as "push_setting".
     */
    override fun initData() {
        mCurrentVM.getPushConfig(this, this)
        initObserver()
    }

    /**
     * One bean is shared by every handler. It starts empty, is replaced by the loaded config, and
     * is edited in place before each send.
     */
    var settingBean: UserPushBean = UserPushBean()

    private fun initObserver() {
        // Actions are dispatched by their name; names other than these two are ignored.
        mCurrentVM?.action?.observe(this, DataObserver {
            when (it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg.toString())
                }
                "push_setting" -> {


                    // This local bean hides the field of the same name until it is stored at the
                    // end of this branch.
                    val settingBean: UserPushBean = it.msg as UserPushBean
                    // setCheckedNoEvent keeps the listeners from firing while loaded values are
                    // restored, so loading sends nothing back.
                    sbtPush?.setCheckedNoEvent(settingBean.used == 1)
                    // Each level switch is on only if the list contains its code; a null list
                    // turns both off.
                    val imporents = settingBean.eventLevel?.firstOrNull { it == "1"}
                    sbtLevelImportance?.setCheckedNoEvent(imporents != null)

                    val noimporents = settingBean.eventLevel?.firstOrNull { it == "2"}
                    sbtLevelNormal?.setCheckedNoEvent(noimporents != null)

                    // Only a three-part "HH:mm:ss" value is shown, with the seconds cut off, so
                    // "08:30:00" shows as "08:30"; any other shape leaves the label unchanged.
                    val timestart = settingBean.pushSTime?.split(":")
                    if(timestart != null && timestart.size == 3) {
                        tvTimeStart?.text = "${timestart[0]}:${timestart[1]}"
                    }

                    val timeEnd = settingBean.pushETime?.split(":")
                    if(timeEnd != null && timeEnd.size == 3) {
                        tvTimeEnd?.text = "${timeEnd[0]}:${timeEnd[1]}"
                    }
                    // Later edits change this loaded bean, so fields the screen does not show are
                    // sent back as they were loaded.
                    this.settingBean = settingBean
                }
            }
        })
    }
}
