/*
 * Shows one customer's profile and lets a permitted user delete the customer, reset their
 * password, or enable or disable them. initData reads the ids and the enabled flag from the
 * launching intent, then starts a refresh that asks UserDetailVm for the details. Every server
 * call goes through the view model. initAction subscribes to its LiveData results to fill the
 * views, show toasts or waiting dialogs, and update the enable button. Each action is confirmed
 * first through showResetDialog, and a successful delete, enable or disable sets RESULT_OK for the
 * caller.
 */
package com.zallavia.main.ui.homeagent.usermanager.detail

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.ui.homeagent.usermanager.detail.module.UserDetailVm
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 用户管理详情
 */
class UserDetailActivity : AppVmActivity<UserDetailVm>() {

    /**
     * Each view is looked up lazily on first access, so none may be read before the layout from
     * getLayoutId is set. They are nullable and used through safe calls.
     */
    val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.refresh_layout)
    }
    val llContent: LinearLayout? by lazy {
        findViewById(R.id.llContent)
    }
    val ivHead: ImageView? by lazy {
        findViewById(R.id.ivHead)
    }
    val tvNickName: TextView? by lazy {
        findViewById(R.id.tvNickName)
    }
    val tvEmail: TextView? by lazy {
        findViewById(R.id.tvEmail)
    }
    val tvMobile: TextView? by lazy {
        findViewById(R.id.tvMobile)
    }
    val tvSex: TextView? by lazy {
        findViewById(R.id.tvSex)
    }
    val tvBirthday: TextView? by lazy {
        findViewById(R.id.tvBirthday)
    }
    val tvCreateTime: TextView? by lazy {
        findViewById(R.id.tvCreateTime)
    }
    val tvCurrency: TextView? by lazy {
        findViewById(R.id.tvCurrency)
    }
    val tvTimeZone: TextView? by lazy {
        findViewById(R.id.tvTimeZone)
    }
    val llOpration: LinearLayout? by lazy {
        findViewById(R.id.llOpration)
    }
    val tvDelete: TextView? by lazy {
        findViewById(R.id.tvDelete)
    }
    val tvReset: TextView? by lazy {
        findViewById(R.id.tvReset)
    }
    val tvEnable: TextView? by lazy {
        findViewById(R.id.tvEnable)
    }

    /**
     * used holds the enabled flag as text. "1" means currently enabled, so the button offers
     * disable; any other value, including null, is treated as disabled.
     */
    var used: String? = null
    /**
     * userId is used only by the detail fetch, while delete, reset and enable/disable are sent
     * with customerId alone.
     */
    var userId: String? = null
    var customerId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_detail
    }

    override fun initView() {
        // A pull-to-refresh, or the autoRefresh in initData, requests the details again with both
        // ids. Loading more is turned off because the screen shows a single record.
        refreshLayout?.let {
            it.setEnableLoadMore(false)
            it.setOnRefreshListener {
                mCurrentVM.getCustomerDetail(lifecycleOwner, mContext, userId, customerId)
            }
        }
        // Each action button opens a confirmation first; only onConfirm calls the view model, and
        // cancelling does nothing.
        ClickUtil.applySingleDebouncing(tvDelete) {
            showResetDialog(
                "${getString(R.string.用户管理_确认删除该用户)}?", object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.deleteCustomer(lifecycleOwner, mContext, customerId)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }

                })
        }
        ClickUtil.applySingleDebouncing(tvReset) {
            showResetDialog(
                "${getString(R.string.用户详情_确认重置登录密码)}?", object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.resetCustomerPassword(lifecycleOwner, mContext, customerId)

                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }

                })
        }
        ClickUtil.applySingleDebouncing(tvEnable) {
            // used is read at tap time, so this branch follows the flag changes made by the
            // activate and inactivate observers without rebinding the listener.
            if ("1" == used) {
                showResetDialog(
                    "${getString(R.string.用户管理_确认禁用该用户)}?", object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            mCurrentVM.inActivateCustomer(lifecycleOwner, mContext, customerId)
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }

                    })
            } else {
                showResetDialog(
                    "${getString(R.string.用户详情_确认启用该用户)}?", object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            mCurrentVM.activateCustomer(lifecycleOwner, mContext, customerId)

                        }

                        override fun onCancel(dialog: BaseDialog?) {

                        }

                    })
            }
        }
        initAction()
    }

    private fun initAction() {
        // The view model reports UI side effects as DeviceAction messages keyed by a string, and
        // unknown keys are ignored. msg is cast with as?, so a non-String msg becomes null.
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> { action ->
            when (action.action) {
                "showToast" -> {
                    toast(action.msg as? String)
                }
                "startWaiting" -> {
                    showDialog(action.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        })
        mCurrentVM.userInfo.observe(this, DataObserver<UserBean> { userInfo ->
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            userInfo?.let { userInfo ->
                if (llContent?.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                    llContent?.visibility = View.VISIBLE
                }
                //有操作权限的用户展示用户操作板块
                if (llOpration?.visibility == View.GONE && userInfo.wpermission == true) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(llOpration)
                    llOpration?.visibility = View.VISIBLE
                }
                // Without a head portrait URL, the placeholder drawable is loaded into the same
                // circle-cropped view.
                if (!TextUtils.isEmpty(userInfo.headPortraitUrl) && ivHead != null) {
                    Glide.with(mContext).asBitmap().circleCrop().load(userInfo.headPortraitUrl)
                        .into(ivHead!!)
                } else {
                    Glide.with(mContext).asBitmap().circleCrop()
                        .load(R.drawable.img_syq_zhanweilan)
                        .into(ivHead!!)
                }
                // Empty or null text fields show "-"; sex is the exception and shows an empty
                // string.
                tvNickName?.text = if (TextUtils.isEmpty(userInfo.customerName)) {
                    "-"
                } else {
                    userInfo.customerName
                }
                tvEmail?.text = if (TextUtils.isEmpty(userInfo.email)) {
                    "-"
                } else {
                    userInfo.email
                }
                tvMobile?.text = if (TextUtils.isEmpty(userInfo.mobile)) {
                    "-"
                } else {
                    userInfo.mobile
                }
                tvSex?.text = if (TextUtils.isEmpty(userInfo.sex)) {
                    ""
                } else {
                    // "1" selects R.string.性别_男, and any other non-empty value selects
                    // R.string.性别_女.
                    getString(if ("1" == userInfo.sex) R.string.性别_男 else R.string.性别_女)
                }
                tvBirthday?.text =
                    if (TextUtils.isEmpty(userInfo.birthday)) "-" else userInfo.birthday
                tvCreateTime?.text =
                    if (TextUtils.isEmpty(userInfo.createTime)) "-" else userInfo.createTime
                tvCurrency?.text =
                    if (TextUtils.isEmpty(userInfo.currencyTypeDesc)) "-" else userInfo.currencyTypeDesc
                // When the lookup yields a bean with a description, it is shown with its offset on
                // a second line. Otherwise the raw timeZone value is shown, or "-".
                val timeZoneBeanByTimeZone =
                    TimeZoneUtil.getTimeZoneBeanByTimeZone(userInfo.timeZone ?: "")
                if (!TextUtils.isEmpty(timeZoneBeanByTimeZone?.desc)) {
                    tvTimeZone?.text =
                        "${timeZoneBeanByTimeZone?.desc}\n${timeZoneBeanByTimeZone?.offset}"

                } else {
                    tvTimeZone?.text =
                        if (TextUtils.isEmpty(userInfo.timeZone)) "-" else userInfo.timeZone
                }
            }
        })
        // A true result closes the screen with RESULT_OK; false or null keeps it open.
        mCurrentVM.deleteResult.observe(this, DataObserver {
            it?.let {
                if (it) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
        mCurrentVM.inActivateResult.observe(this, DataObserver {
            it?.let {
                if (it) {
                    // The local flag flips to "0" so the button label and the next tap's branch
                    // switch without refetching. RESULT_OK is set while the screen stays open, so
                    // the caller still learns of the change.
                    used = "0"
                    refreshEnable(used)
                    setResult(Activity.RESULT_OK)
                }
            }
        })
        mCurrentVM.activateResult.observe(this, DataObserver {
            it?.let {
                if (it) {
                    // Mirrors the disable path, flipping the flag to "1".
                    used = "1"
                    refreshEnable(used)
                    setResult(Activity.RESULT_OK)

                }
            }
        })
        mCurrentVM.resetCustomerResult.observe(this, DataObserver {
            it?.let {
                if (it) {
                    // A successful reset only shows the notice dialog; no activity result is set.
                    showResetSuccessDiSalog()
                }
            }
        })
    }


    override fun initData() {
        // Missing extras become null and are passed as-is to the fetch and the actions.
        // refreshEnable runs before any details arrive, so the label reflects the caller's flag.
        used = intent.getStringExtra("used")
        userId = intent.getStringExtra("userId")
        customerId = intent.getStringExtra("customerId")
        refreshEnable(used)
        // A delay of 0 fires the refresh listener at once, which performs the first detail load.
        refreshLayout?.autoRefresh(0)
    }


    /**
     * Shared confirmation dialog in which the caller's listener alone decides what confirm does.
     */
    private fun showResetDialog(message: String?, listener: MessageDialog.OnListener) {
        MessageDialog.Builder(this)
            .setMessage(message)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(listener)
            .show()
    }

    private fun showResetSuccessDiSalog() {
        // Notice dialog given no cancel text and empty callbacks, so confirming simply closes it.
        MessageDialog.Builder(this)
            .setMessage(R.string.用户详情_密码重置成功新密码为00000000)
            .setConfirm(getString(R.string.我知道了))
            .setCancel(null)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {

                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }


    private fun refreshEnable(used: String?) {
        // The label names the action a tap performs: the disable text when used is "1", the enable
        // text otherwise.
        tvEnable?.text = getString(if ("1" == used) R.string.用户详情_禁用 else R.string.用户详情_启用)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
