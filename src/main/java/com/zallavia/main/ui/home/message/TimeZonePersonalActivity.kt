/*
 * Shows and edits the signed-in customer's personal time zone, then offers to apply it to
 * stations. initData asks MessageVm for the stored zone. The VM answers through action events,
 * which initObserver turns into the label text and mSelectTimeZone. A zone picked in the selector
 * comes back through onActivityResult, which updates the label and saves it at once. Next requires
 * a selected zone. Confirming the dialog asks the VM to copy that zone to stations, and the screen
 * finishes on success. Declining opens TimeZoneGuideActivity for per-group setup and closes this
 * screen.
 */
package com.zallavia.main.ui.home.message

import android.app.Activity
import android.content.Intent

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.other.RouteMrg
import com.hjq.base.util.TimeZoneUtil
import com.hjq.base.util.TimeZoneUtil.TimeZoneBean
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog

class TimeZonePersonalActivity : AppVmActivity<MessageVm>() {

    val tvTimeZoneValue by lazy { findViewById<AppCompatTextView>(R.id.tv_personal_time_zone_value) }
    val clContainer by lazy { findViewById<ConstraintLayout>(R.id.clContainer) }
    val tvNext by lazy { findViewById<AppCompatTextView>(R.id.tv_next) }
    val tvTimezoneNote by lazy { findViewById<AppCompatTextView>(R.id.tv_timezone_note) }

    /**
     * Null means no zone is set; Next refuses to continue and shows a toast while it stays null.
     */
    var mSelectTimeZone: TimeZoneBean? = null
    /**
     * Passed to RouteMrg.toSelectTimeZone and matched again in onActivityResult to recognise the
     * selector's result.
     */
    var REQUEST_TIME_ZONE_SELECT_CODE = 21


    override fun getLayoutId(): Int {
        return R.layout.activity_time_zone_personal
    }

    var mCustomerId = ""

    override fun initView() {
        // Becomes an empty string when the extra is missing, and that value is still sent with
        // every VM request.
        mCustomerId = intent.getStringExtra("customerId") ?: ""
        // Two full-width spaces are put in front so the note's first line is indented.
        tvTimezoneNote?.text = "　　${getString(R.string.个人时区提示)}"
        initListener()
    }

    private fun initListener() {

        // Debounced so repeated taps do not open several selectors.
        ClickUtils.applySingleDebouncing(clContainer) {
            RouteMrg.toSelectTimeZone(this@TimeZonePersonalActivity, REQUEST_TIME_ZONE_SELECT_CODE)
        }

        ClickUtils.applySingleDebouncing(tvNext) {

            if (mSelectTimeZone != null) {
                MessageDialog.Builder(this@TimeZonePersonalActivity)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(getString(R.string.个人时区应用提示))
                    .setCancel(getString(R.string.否))
                    .setConfirm(getString(R.string.是))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // The outcome comes back as
                            // "action_save_user_time_zone_to_station_success", which shows a toast
                            // and closes the screen.
                            mCurrentVM.saveUserTimezoneToStation(this@TimeZonePersonalActivity,
                                mContext,
                                mCustomerId)
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            // Declining hands the same customer id to the guide screen and closes
                            // this one.
                            val intent =
                                Intent(this@TimeZonePersonalActivity, TimeZoneGuideActivity::class.java)
                            intent.putExtra("customerId", mCustomerId)
                            startActivity(intent)
                            finish()
                        }
                    }).show()

            } else {
                ToastUtils.showShort(getString(R.string.请先设置个人时区))
            }
        }

    }

    override fun initData() {
        // The request is sent before the observer registers; its reply is handled by the action
        // events below.
        mCurrentVM.getUserTimezone(this, mContext, mCustomerId)
        initObserver()
    }

    private fun initObserver() {
        // Each event is matched by its action string; any action not listed here is ignored.
        mCurrentVM.action.observe(this, DataObserver { t ->

            when (t.action) {

                "showToast" -> {
                    // Non-string messages become null after the safe cast.
                    val msg = t.msg as? String
                    ToastUtils.showShort(msg)
                }

                "startWaiting" -> {
                    showDialog()
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                "action_save_user_time_zone_success" -> {

                }

                "action_get_user_time_zone_success" -> {
                    // A message that is not a UserTimeZoneBean becomes null and leaves the label
                    // showing the pending text.
                    val userTimeZoneBean = t?.msg as? UserTimeZoneBean
                    if (userTimeZoneBean != null) {
                        val timeZone = userTimeZoneBean.timeZone
                        val timeZoneBeanByTimeZone =
                            TimeZoneUtil.getTimeZoneBeanByTimeZone(timeZone ?: "")
                        if (timeZoneBeanByTimeZone != null) {
                            // Shows description and offset on one line here, while a fresh pick in
                            // onActivityResult puts them on two lines.
                            tvTimeZoneValue?.text = "${timeZoneBeanByTimeZone.desc} ${timeZoneBeanByTimeZone.offset}"
                            mSelectTimeZone = timeZoneBeanByTimeZone
                        } else {
                            mSelectTimeZone = null
                            tvTimeZoneValue?.text = getString(R.string.待设置)

                        }
                    } else {
                        mSelectTimeZone = null
                        tvTimeZoneValue?.text = getString(R.string.待设置)
                    }
                }

                "action_get_user_time_zone_fail" -> {
                    mSelectTimeZone = null
                    tvTimeZoneValue?.text = getString(R.string.待设置)
                }

                "action_save_user_time_zone_to_station_success" -> {
                    ToastUtils.showShort(getString(R.string.公共_保存成功))
                    // Closing happens only after the station save reports success.
                    finish()
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code counts; a cancelled pick keeps the earlier
        // selection.
        if (requestCode == REQUEST_TIME_ZONE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                val timeZone = data!!.getStringExtra("timeZone")
                val timeOffset = data!!.getStringExtra("timeOffset")
                val timeDesc = data!!.getStringExtra("timeDesc")
                // A new bean is built from the extras, and a missing extra becomes an empty
                // string.
                mSelectTimeZone = TimeZoneBean()
                mSelectTimeZone?.timezone = timeZone ?: ""
                mSelectTimeZone?.desc = timeDesc ?: ""
                mSelectTimeZone?.offset = timeOffset ?: ""
                tvTimeZoneValue?.text = "${mSelectTimeZone?.desc}\n${mSelectTimeZone?.offset}"
                val timezone = mSelectTimeZone?.timezone
                // The personal zone is saved as soon as it is picked, separately from Next; the
                // success action for this save has no effect on this screen.
                mCurrentVM.saveUserTimezone(
                    this,
                    mContext,
                    mCustomerId,
                    timezone ?: "")

            }
        }
    }
}
