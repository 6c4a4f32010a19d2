/*
 * Lets the user choose how a station is created: bound to an owner (OwnerBind) or self-added
 * (SelfAdd). It then opens station creation through RouteMrg.toStationCreate with
 * REQUESTCODE_ADD_STATION. initView picks the mode from privilege and company type, and initData
 * skips straight to creation when the launching intent already names a user; either skip finishes
 * this screen. The type menu and owner picker write type and the selected-user fields, which the
 * Continue button reads. A RESULT_OK from creation is passed back to this screen's caller and the
 * screen closes.
 */
package com.zallavia.main.ui.homeagent.stationmanager.addstationtype

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.demo.widget.anim.AlphaTranslationOutAnimator
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.homeagent.agentmanager.module.AgentManagerVm
import com.zallavia.main.ui.homeagent.usermanager.selectuser.SelectUserActivity
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil

/**
 * These values are sent to station creation and equal the type menu position plus one.
 */
const val OwnerBind = 1
const val SelfAdd = 2
/**
 * The same request code is used for every launch of station creation and is checked in
 * onActivityResult.
 */
const val REQUESTCODE_ADD_STATION = 1001

class AddStationTypeActivity : AppVmActivity<AgentManagerVm>() {

    val rlType: RelativeLayout? by lazy {
        findViewById(R.id.rlType)
    }
    val tvType: TextView? by lazy {
        findViewById(R.id.tvType)
    }
    val ivTypeMore: ImageView? by lazy {
        findViewById(R.id.ivTypeMore)
    }
    val rlOwner: RelativeLayout? by lazy {
        findViewById(R.id.rlOwner)
    }
    val tvOwner: TextView? by lazy {
        findViewById(R.id.tvOwner)
    }
    val tvContinue: TextView? by lazy {
        findViewById(R.id.tv_continue)
    }
    /**
     * Starts as owner binding and is changed by the type menu, by initView and by initData.
     */
    var type: Int = OwnerBind
    /**
     * The three selected-user fields are set only from the SelectUserActivity result; Continue
     * refuses OwnerBind while the id is empty.
     */
    var selectUserId: String? = null
    var selectUserName: String? = null
    var selectUserCompanyId: String? = null

    //无业主模式，特定用户才能创建的电站
    var mModeNoUser: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_add_station_type

    override fun initView() {
        // Users with the user-management privilege default to owner binding and keep the owner row
        // visible.
        if (PrivilegeUtil.hasPriviege(PrivilegeType.userManager)) {
            tvType?.text = getString(R.string.创建电站_关联业主)
            mModeNoUser = false
        } else {
            // Without that privilege, company type 1 goes straight to self-build creation and this
            // screen finishes. Other company types get an empty type label, and in both cases the
            // owner row is hidden.
            if (LocalUserManager.getLoginUser().companyType == 1) {
                tvType?.text = getString(R.string.创建电站_自建电站)
                type = SelfAdd
                mModeNoUser = true
                RouteMrg.toStationCreate(
                    mContext as Activity,
                    type,
                    selectUserId,
                    selectUserName,
                    REQUESTCODE_ADD_STATION,
                    companyId = null
                )
                finish()
            } else {
                tvType?.text = ""
            }

            rlOwner?.visibility = View.GONE
        }

        initListener()
        initAction()
    }

    private fun initListener() {
        // The menu offers owner binding unless in no-user mode, plus self-build only for company
        // type 1.
        ClickUtil.applySingleDebouncing(rlType) {
            val list = ArrayList<String>()
            if (!mModeNoUser)
                list.add(getString(R.string.创建电站_关联业主))
            if (LocalUserManager.getLoginUser().companyType == 1) {
                list.add(getString(R.string.创建电站_自建电站))
            }
            showAreaDialog(list, object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dialog?.dismiss()
                    if (data.isNotEmpty()) {
                        tvType?.text =
                            data
                    }
                    // Position maps to type directly: position 0 gives 1 (OwnerBind) and position
                    // 1 gives 2 (SelfAdd).
                    type = position + 1

                    when (position) {
                        0 -> {//关联业主
                            // The fade-in runs only when the row is hidden, so picking the same
                            // option again does not replay it.
                            if (rlOwner?.visibility == View.GONE) {
                                YoYo.with(AlphaAnimator()).duration(500).playOn(rlOwner)
                                rlOwner?.visibility = View.VISIBLE
                            }
                        }
                        1 -> {//自建电站
                            if (rlOwner?.visibility == View.VISIBLE) {
                                YoYo.with(AlphaTranslationOutAnimator())
                                    .duration(500)
                                    .withListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(p0: Animator?) {
                                        }

                                        override fun onAnimationEnd(p0: Animator?) {
                                            // The row is marked gone only once the out animation
                                            // finishes, so the animation can play on a visible
                                            // view.
                                            rlOwner?.visibility = View.GONE
                                        }

                                        override fun onAnimationCancel(p0: Animator?) {
                                        }

                                        override fun onAnimationRepeat(p0: Animator?) {
                                        }

                                    })
                                    .playOn(rlOwner)
                            }

                        }
                    }

                }
            })
        }
        ClickUtil.applySingleDebouncing(rlOwner) {
            startActivityForResult(
                SelectUserActivity::class.java
            ) { resultCode, data ->
                if (resultCode == RESULT_OK) {
                    // The chosen owner's id, name and company id come back as intent extras and
                    // are kept for Continue.
                    selectUserId = data?.getStringExtra("userId")
                    selectUserName = data?.getStringExtra("userName")
                    selectUserCompanyId = data?.getStringExtra("companyId")
                    tvOwner?.text = selectUserName
                }
            }
        }
        ClickUtil.applySingleDebouncing(tvContinue) {
            // Only OwnerBind requires a chosen owner; SelfAdd proceeds with whatever selectUserId
            // holds, possibly null.
            when (type) {
                OwnerBind -> {
                    if (TextUtils.isEmpty(selectUserId)) {
                        toast(getString(R.string.创建电站_请选择业主))
                        return@applySingleDebouncing
                    }
                }
            }
            // The selected owner's company id is forwarded only for owner binding; self-build
            // sends null.
            RouteMrg.toStationCreate(
                mContext as Activity,
                type,
                selectUserId,
                selectUserName,
                REQUESTCODE_ADD_STATION,
                companyId = if (type == OwnerBind) {
                    selectUserCompanyId
                } else {
                    null
                }
            )
        }
    }

    override fun initData() {
        // When the launching intent carries both a userId and a userName, creation opens at once
        // as SelfAdd with that user and company id, and this screen finishes.
        var userId = intent.getStringExtra("userId")
        var userName = intent.getStringExtra("userName")
        var companyId = intent.getStringExtra("companyId")
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
            type = SelfAdd
            RouteMrg.toStationCreate(
                mContext as Activity,
                type,
                userId,
                userName,
                REQUESTCODE_ADD_STATION,
                companyId = companyId
            )
            finish()
        }

        // Users outside company type 1 cannot change the type: the arrow is hidden and the row is
        // made unclickable.
        if (LocalUserManager.getLoginUser().companyType != 1) {
            ivTypeMore?.visibility = View.GONE
            rlType?.isClickable = false
        }
    }

    private fun showAreaDialog(codes: List<String>, listener: MenuDialog.OnListener<String>) {
        // 屏幕宽度减去 48dp
        val width: Int = ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(48f)
        // The dialog sits at the bottom and is the screen width minus 48dp wide, e.g. 1080px at 3x
        // density gives 1080 - 144 = 936px.
        MenuDialog.Builder(mContext)
            .setList(codes)
            .setWidth(width)
            .setListener(listener)
            .setGravity(Gravity.BOTTOM)
            .setAnimStyle(AnimAction.ANIM_BOTTOM)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful creation result closes this screen and reports RESULT_OK upward; a
        // cancelled creation leaves the screen open for another choice.
        if (requestCode == REQUESTCODE_ADD_STATION && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun initAction() {
    }

}
