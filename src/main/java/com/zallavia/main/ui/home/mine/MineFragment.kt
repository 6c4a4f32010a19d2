/*
 * Builds the personal-center screen: lazily bound views, a layout that depends on the user's role,
 * click handlers that open other screens or dialogs, and a timer that polls for red-dot badges.
 * Data moves one way. initData and onResume ask MineVm to load data, and the one action observer
 * registered in initData receives the results. That observer updates the views and the mUser,
 * mCompany and mMsgDotShow fields. While the fragment is resumed, a java.util.Timer fires every 15
 * seconds, and onPause and onDestroy cancel it.
 */
package com.zallavia.main.ui.home.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.igexin.sdk.PushManager
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.message.MessageActivity
import com.zallavia.main.ui.home.mine.usersetting.UserSettingActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.main.ui.homeagent.stationmanager.addstationtype.REQUESTCODE_ADD_STATION
import com.zallavia.main.ui.language.LanguageSelectActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.simple.SimpleMainActivity

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads its role from the arguments and its data from MineVm. Handlers read mUser and mCompany,
 * which hold the most recent values the view model delivered.
 */
class MineFragment : AppVmFragment<MineVm>() {

    /**
     * Stays null until a company-load action arrives. While it is null, showContactDialog returns
     * without showing anything.
     */
    var mCompany: Company? = null

    companion object {
        /**
         * Stores the role under "type". initData reads this key and compares it with
         * ROLE.CUSTOMER.userType, so a fragment built without it has no usable arguments.
         */
        fun newInstance(type: Int): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Each view is looked up once, on its first read, and then cached. A read before mView is set,
     * or with an id the layout lacks, throws through the !! operator.
     */
    val clTop by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_mine_top)!! }
    val vMessage by lazy { mView?.findViewById<ConstraintLayout>(R.id.vMessage)!! }
    val tvMessage by lazy { mView?.findViewById<TextView>(R.id.title_tv)!! }
    val llMsgDot by lazy { mView?.findViewById<LinearLayout>(R.id.ll_background)!! }
    val llSettingDot by lazy { mView?.findViewById<LinearLayout>(R.id.ll_setting_dot)!! }
    val ivUserHead by lazy { mView?.findViewById<ImageView>(R.id.iv_user_head)!! }
    val tvUserName by lazy { mView?.findViewById<TextView>(R.id.tv_user_name)!! }

    val btnQuit by lazy { mView?.findViewById<AppCompatButton>(R.id.btn_mine_quit)!! }

    val vLoggerLine by lazy { mView?.findViewById<View>(R.id.v_logger_line)!! }

    val llUserInfo by lazy { mView?.findViewById<ConstraintLayout>(R.id.ll_mine_user_info_d)!! }
    val rllElectrovalence by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_electrovalence)!! }
    val rllOrder by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_order)!! }
    val rllLogger by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_logger)!! }
    val rllOrganization by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_organization)!! }
    val rllLanuage by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_lanuage)!! }
    val clMineUserConfig by lazy { mView?.findViewById<LinearLayout>(R.id.cl_mine_user_config)!! }
    val rllElders by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_elders)!! }
    val rllLanguageUser by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_language_user)!! }
    val rllContact by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_contact)!! }
    val rllAbout by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_about)!! }
    val vAbout by lazy { mView?.findViewById<View>(R.id.v_about)!! }
    val rllQuickstart by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_quickstart)!! }
    val rllLoggerAgent by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_logger_agent)!! }

    val clMineItemsConnect by lazy { mView?.findViewById<LinearLayout>(R.id.cl_mine_items_connect)!! }

    val tvMineSetting by lazy { mView?.findViewById<ConstraintLayout>(R.id.tv_mine_setting)!! }

    val rllCreateStation by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_create_station)!! }


    /**
     * Holds the role read from the arguments in initData. Only the customer comparison in
     * switchMode uses it.
     */
    var mRoleType: Int = 0

    /**
     * Runs the app-variant checks before the single-station check. The two checks touch different
     * rows, so their order does not matter.
     */
    override fun initView() {
        ImmersionBar.setTitleBar(getAttachActivity(), mView?.findViewById<View>(R.id.cl_mine_main))
        // At most one branch applies. Under isSiriuspv() the about row stays and only its divider
        // is hidden, while isZhongXingApp() hides the about row itself.
        if (AppConfig.isSiriuspv()) {
            rllQuickstart.visibility = View.GONE
            vAbout.visibility = View.GONE
        } else if (AppConfig.isZhongXingApp()) {
            rllQuickstart.visibility = View.GONE
            rllAbout.visibility = View.GONE

        }

        initListener()

        // Both branches set the create-station row and its divider line together, so the two
        // always share the same visibility.
        if (AppConfig.isSingleStation()) {
            rllCreateStation.visibility = View.VISIBLE
            vLoggerLine.visibility = View.VISIBLE
        } else {
            rllCreateStation.visibility = View.GONE
            vLoggerLine.visibility = View.GONE
        }

    }

    /**
     * Each handler is wrapped in applySingleDebouncing, so a burst of quick taps on one view runs
     * the handler once. When isSimpleUser() is true, the profile, contact, logger and
     * create-station rows show a short toast and do nothing else.
     */
    private fun initListener() {
        ClickUtils.applySingleDebouncing(llUserInfo) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                startActivity(
                    Intent(getAttachActivity(), SetUserInfoActivity::class.java).apply {
                        // Sends mUser as JSON. Before the first user-load action arrives, this is
                        // the JSON of a default User().
                        putExtra("user", GsonUtils.toJson(mUser))
                    })
            }
        }
        ClickUtils.applySingleDebouncing(rllAbout) {
            val intent = Intent(getAttachActivity(), AboutUsActivity::class.java)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(rllOrder) {
            val intent = Intent(
                getAttachActivity(),
                MyCreateOrderActivity::class.java
            )
            startActivity(intent)
        }


        ClickUtils.applySingleDebouncing(rllContact) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            } else {
                // Loads the company again instead of reading mCompany. The contact dialog opens
                // only when the observer receives ACTION_LOAD_COMPANY_INFO_SUCCESS_TO_PHONE.
                mCurrentVM.loadCompanyInfo(this, mContext, true)
            }
        }
        ClickUtils.applySingleDebouncing(vMessage) {
            val intent = Intent(getAttachActivity(), MessageActivity::class.java)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(rllElectrovalence) {
            val intent =
                Intent(getAttachActivity(), ElectricityPriceConfigActivity::class.java).apply {
                    putExtra("type", 1)
                }
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(tvMineSetting) {
            val intent = Intent(getAttachActivity(), UserSettingActivity::class.java)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(btnQuit) {
            // Logout runs only after the user confirms the dialog. Cancel leaves the session
            // untouched.
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.个人中心_退出登录提示))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        LocalUserManager.exitLogin(this@MineFragment)
                        // Clears the local login first, then closes every activity except the
                        // newest, then opens LoginActivity and finishes. This order leaves the
                        // login screen as the only task content.
                        ActivityUtils.finishAllActivitiesExceptNewest(true)
                        val intent = Intent(getAttachActivity(), LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }

                }).show()

        }

        ClickUtils.applySingleDebouncing(rllLogger) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            RouteMrg.toSelectMode()
        }
        ClickUtils.applySingleDebouncing(rllLoggerAgent) {
        }
        ClickUtils.applySingleDebouncing(rllQuickstart) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            // Opens the quick-guide address from CommonConfig with a generic VIEW intent, so
            // whichever app handles that URI shows it.
            val content_url: Uri = Uri.parse(CommonConfig.quickGuideUrl(false))
            intent.setData(content_url)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(rllElders) {
            showToNormalModeDialog()
        }

        ClickUtils.applySingleDebouncing(rllLanuage) {
            val intent = Intent(getAttachActivity(), LanguageSelectActivity::class.java)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(rllLanguageUser) {
            val intent = Intent(getAttachActivity(), LanguageSelectActivity::class.java)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(rllCreateStation) {

            // Reads the user, the user name and the id before checking anything. If any of the
            // three is null, the tap silently does nothing.
            val user = LocalUserManager.getUser()
            val userName = user?.userName
            val userId = LocalUserManager.getUserId()
            val isSimpleUser = LocalUserManager.isSimpleUser()

            if (isSimpleUser) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            if (userId == null || user == null || userName == null) {
                return@applySingleDebouncing
            }
            // The result comes back under REQUESTCODE_ADD_STATION.
            RouteMrg.toStationCreate(
                mContext,
                1,
                userId,
                userName,
                REQUESTCODE_ADD_STATION
            )
        }
    }

    /**
     * Called only from the observer's _TO_PHONE branch, after mCompany has just been set.
     */
    private fun showContactDialog() {
        if (mCompany == null) {
            return
        }

        // A telephone that is null or "" shows a failure toast instead of the dialog. A value such
        // as "12345" produces the message text followed by ":12345".
        if (mCompany!!.telephone == null || mCompany!!.telephone!!.isEmpty()) {
            toast(R.string.个人中心_获取联系方式失败)
            return
        }
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.个人中心_确认拨打电话) + ":" + mCompany?.telephone)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // ACTION_DIAL opens the dialer with "tel:" plus the number already filled in.
                    // The user still has to place the call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.setData(Uri.parse("tel:" + mCompany?.telephone))
                    startActivity(intent)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            }).show()
        return

    }


    /**
     * Switching to simple mode happens only after confirmation. It unbinds a push alias, saves the
     * mode, resets the activity stack and opens SimpleMainActivity.
     */
    private fun showToNormalModeDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.个人中心_进入简易模式描述))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    PushManager.getInstance().unBindAlias(context, "", false)
                    // Written to SPUtils, so the mode flag persists after this screen is closed.
                    SPUtils.getInstance().put("SIMPLE_MODE", true)
                    ActivityUtils.finishAllActivitiesExceptNewest(true)
                    val intent = Intent(mContext, SimpleMainActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onCancel(dialog: BaseDialog?) {
                }

            }).show()
    }

    /**
     * Applies the role layout first, then starts the company load. The observer is registered
     * before loadPersonInfo is called, and it stays active for the lifecycle of this fragment.
     */
    override fun initData() {

        // The !! operator requires the arguments bundle to exist. If "type" is missing, getInt
        // returns 0, and 0 is compared with the customer role type.
        mRoleType = bundle!!.getInt("type")

        switchMode(mRoleType == LocalUserManager.ROLE.CUSTOMER.userType)


        // This load has no third argument, so its result normally arrives as
        // ACTION_LOAD_COMPANY_INFO_SUCCESS and only stores mCompany.
        mCurrentVM.loadCompanyInfo(this, mContext)
        mCurrentVM.action.observe(this, DataObserver<MineAction> { action ->
            when (action?.action) {
                "showToast" -> {
                    // Each branch casts action.msg to the type its action carries. A payload of
                    // any other type throws ClassCastException.
                    ToastUtils.showShort(action.msg as String)
                }

                MineAction.ACTION_LOAD_USER_INFO_SUCCESS -> {
                    // Stores the user in mUser before drawing it, so later profile taps send this
                    // value.
                    mUser = action.msg as User
                    loadUserInterface(mUser)
                }

                MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS -> {
                    this.mCompany = action.msg as Company
                }

                MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS_TO_PHONE -> {
                    this.mCompany = action.msg as Company
                    showContactDialog()
                }

                // Sets the message dot and records the result in mMsgDotShow. The red-dot branch
                // reads that field to build the combined badge on HomeActivity.
                MineAction.ACTION_HAS_MESSAGE_SUCCESS -> {
                    val hasMessage = action.msg as Boolean
                    if (hasMessage) {
                        llMsgDot.visibility = View.VISIBLE
                    } else {
                        llMsgDot.visibility = View.GONE
                    }
                    mMsgDotShow = hasMessage
                }

                MineAction.ACTION_HAS_MESSAGE_NONE_OR_FAILURE -> {
                    llMsgDot.visibility = View.GONE
                }


                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS -> {
                    val hasShowRedDot = action.msg as Boolean
                    if (hasShowRedDot) {
                        llSettingDot.visibility = View.VISIBLE
                    } else {
                        llSettingDot.visibility = View.GONE
                    }
                    // The home badge is shown when there is an upgrade red dot or a message dot.
                    // For example, false || true still shows it.
                    if (activity is HomeActivity) {
                        (activity as HomeActivity).showMessageDot(hasShowRedDot || mMsgDotShow)
                    }

                }

                // 获取升级任务的红点失败
                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE -> {
                    llSettingDot.visibility = View.GONE
                }

                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
            }
        })
        // loadPersonInfo runs again in every onResume, so the user info refreshes each time the
        // screen returns to the front.
        mCurrentVM.loadPersonInfo(lifecycleOwner)
    }

    /**
     * customer is true only when mRoleType equals ROLE.CUSTOMER.userType. The two branches show
     * mostly opposite groups of rows.
     */
    private fun switchMode(customer: Boolean) {
        if (customer) {
            clMineUserConfig.visibility = View.VISIBLE
            rllElectrovalence.visibility = View.VISIBLE
            rllOrder.visibility = View.VISIBLE
            rllLogger.visibility = View.VISIBLE
            rllOrganization.visibility = View.GONE
            rllLanuage.visibility = View.GONE
            rllContact.visibility = View.VISIBLE
            clMineItemsConnect.visibility = View.GONE
            tvMineSetting.visibility = View.VISIBLE
        } else {
            clMineUserConfig.visibility = View.GONE
            rllElectrovalence.visibility = View.GONE
            rllOrder.visibility = View.VISIBLE
            rllLogger.visibility = View.GONE
            rllOrganization.visibility = View.VISIBLE
            rllLanuage.visibility = View.VISIBLE
            clMineUserConfig.visibility = View.GONE
            rllContact.visibility = View.GONE
            clMineItemsConnect.visibility = View.VISIBLE
            tvMineSetting.visibility = View.GONE
        }

        // These lines run after the role branch, so the order setting overrides whatever that
        // branch chose for rllOrder.
        if (LocalUserManager.isHideOrderMode()) {
            rllOrder.visibility = View.GONE
        } else {
            rllOrder.visibility = View.VISIBLE
        }
        // The price row ends up GONE in both roles, because this line runs last.
        rllElectrovalence.visibility = View.GONE

    }

    /**
     * Starts as an empty User(), so handlers can serialize it before any user load arrives.
     */
    var mUser: User = User()
        /**
         * Shared between the two red-dot branches of the observer. Only ACTION_HAS_MESSAGE_SUCCESS
         * sets it.
         */
        var mMsgDotShow = false

    /**
     * The image is loaded only when a header URL exists. Otherwise the previous image stays. The
     * same placeholder is shown while loading and on error, and the result is cropped with a 45 px
     * corner radius.
     */
    private fun loadUserInterface(user: User?) {
        if (user?.headerImgUrl != null) {
            GlideApp.with(this).load(mUser.headerImgUrl)
                .placeholder(R.drawable.img_syq_zhanweilan).error(R.drawable.img_syq_zhanweilan)
                .transform(MultiTransformation(RoundedCorners(45)))
                .into(ivUserHead)
        }
        tvUserName.text = user?.userName
    }

    /**
     * Requests the user info before the login check. A login user that is missing or has no
     * customerId ends all activities and opens the login screen, returning before the alias
     * binding and the timer.
     */
    override fun onResume() {
        super.onResume()
        mCurrentVM.loadPersonInfo(lifecycleOwner)
        val loginUser = LocalUserManager.getLoginUser()
        if (loginUser == null || loginUser.customerId == null) {
            ActivityManager.getInstance().finishAllActivities()
            startActivity(LoginActivity::class.java)
            return
        }
        // Binds the push alias "customer_alarm_" plus the customer id each time the screen
        // resumes.
        PushManager.getInstance().bindAlias(context, "customer_alarm_${loginUser.customerId}")
        startTimer()

    }

    // remaining polling rounds before the timer stops itself
    var mCurrentTime = Int.MAX_VALUE
    /**
     * mTimer and mTimerTask are set by startTimer and set back to null by stopTimer or by the task
     * itself, so a null value means no polling is running.
     */
    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    /**
     * Resets the round counter and schedules a new task. stopTimer in onPause cancels the previous
     * one before the next onResume calls this again.
     */
    private fun startTimer() {
        mCurrentTime = Int.MAX_VALUE

        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                if (mCurrentTime > 0) {
                    // Each run uses one round. With Int.MAX_VALUE rounds at 15 s each, the else
                    // branch is reached only after that many ticks.
                    mCurrentTime--
                    lifecycleScope.launch {
                        // run() executes on the Timer's own thread. lifecycleScope.launch moves
                        // the requests onto the fragment's main-thread scope, which is cancelled
                        // when the lifecycle is destroyed.
                        mCurrentVM.hasMessage(getLifecycleOwner())
                        // Sends the message check first and the red-dot request 500 ms later. The
                        // red-dot result is combined with the mMsgDotShow value that the message
                        // result sets.
                        delay(500)

                        mCurrentVM.getUpgradeTaskRedDot(getLifecycleOwner(), mContext)
                    }
                } else {
                    // Here the task cancels its own timer and clears both fields, just as
                    // stopTimer does.
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                }

            }

        }
        // A delay of 0 with a period of 15 * 1000 = 15000 ms means the first check runs at once
        // and then repeats every 15 s.
        mTimer?.schedule(mTimerTask, 0, 15 * 1000)
    }

    /**
     * Cancels both the timer and the task, then clears the fields. Calling it again when nothing
     * is running does nothing.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }

    /**
     * Stops polling whenever the screen leaves the foreground. onResume restarts it together with
     * the login check.
     */
    override fun onPause() {
        super.onPause()

        stopTimer()
    }

}
