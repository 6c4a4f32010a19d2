/*
 * Shows the agent's personal centre: profile name and avatar, a message dot, an upgrade-task dot,
 * and rows that open other screens. Views are looked up lazily from mView. initView hides rows by
 * app flavour and order mode, then wires debounced click handlers. initData hides the organization
 * row by privilege and binds LiveData observers from two view models. mCurrentVM (AgentMineVm)
 * supplies the profile, message and toast data, and mineVM (MineVm) supplies the upgrade dot. A
 * Timer polls for the upgrade dot every 5 seconds, starting in onResume and stopping in onPause.
 */
package com.zallavia.main.ui.homeagent.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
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
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.home.message.MessageActivity
import com.zallavia.main.ui.home.mine.AboutUsActivity
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.home.mine.usersetting.UserSettingActivity
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.homeagent.mine.companyinfo.SetCompanyInfoActivity
import com.zallavia.main.ui.homeagent.mine.module.AgentMineVm
import com.zallavia.main.ui.homeagent.mine.userinfo.SetAgentUserInfoActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.main.ui.homeagent.organizationmanager.OrganizationManagerActivity
import com.zallavia.main.ui.language.LanguageSelectActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil
import com.zallavia.simple.SimpleMainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Timer
import java.util.TimerTask

/**
 * description： 代理商个人中心
 */
class AgentMineFragment : AppVmFragment<AgentMineVm>() {

    /**
     * Factory with no arguments, so the fragment needs no bundle to be created.
     */
    companion object{
        fun newInstance() = AgentMineFragment()
    }

    /**
     * Each lookup runs once, on first access, and the result is cached after that. The `!!` throws
     * if mView is still null or the id is missing from the layout at that moment.
     */
    val clTop by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_mine_top)!! }
    /**
     * This is the only lookup kept nullable, and every use of it goes through a safe call.
     */
    val refreshLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val vMessage by lazy { mView?.findViewById<ConstraintLayout>(R.id.vMessage)!! }
    val tvMessage by lazy { mView?.findViewById<TextView>(R.id.title_tv)!! }
    val llMsgDot by lazy { mView?.findViewById<LinearLayout>(R.id.ll_background)!! }
    val ivUserHead by lazy { mView?.findViewById<ImageView>(R.id.iv_user_head)!! }
    val tvUserName by lazy { mView?.findViewById<TextView>(R.id.tv_user_name)!! }
    val btnQuit by lazy { mView?.findViewById<AppCompatButton>(R.id.btn_mine_quit)!! }
    val llUserInfo by lazy { mView?.findViewById<ConstraintLayout>(R.id.ll_mine_user_info_d)!! }

    val rllDeviceUpgrade by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_device_upgrade)!! }
    val ivDeviceUpgradeDot by lazy { mView?.findViewById<ImageView>(R.id.iv_upgrade_dot)!! }
    val rllOrder by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_order)!! }
    val rllOrganization by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_organization)!! }
    val rllLanuage by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_lanuage)!! }
    val rllLoggerAgent by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_logger_agent)!! }
    val clItemsContact by lazy { mView?.findViewById<LinearLayout>(R.id.cl_mine_items_contact)!! }
    val rllAbout by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_about)!! }
    val vAbout by lazy { mView?.findViewById<View>(R.id.v_about)!! }
    val rllQuickstart by lazy { mView?.findViewById<RelativeLayout>(R.id.rll_quickstart)!! }
    val tvMineSetting by lazy { mView?.findViewById<AppCompatImageView>(R.id.tv_mine_setting)!! }
    val timer = Timer()

    var mCompany: Company? = null

    /**
     * Assigned in initData. The polling task and the upgrade-dot observer reach it through safe
     * calls, so they do nothing while it is null.
     */
    var mineVM: MineVm? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_agent_mine
    }

    override fun initView() {
        // ImmersionBar adjusts the refresh layout so its content sits below the status bar.
        ImmersionBar.setTitleBar(getAttachActivity() as Activity, mView?.findViewById<View>(R.id.refreshLayout))

        // The two flavour branches are exclusive. Siriuspv keeps the About row and hides only its
        // divider view. ZhongXing hides the About row itself.
        if(AppConfig.isSiriuspv()){
            clItemsContact.visibility = View.GONE
            rllQuickstart.visibility = View.GONE
            vAbout.visibility = View.GONE
        }else if(AppConfig.isZhongXingApp()){
            clItemsContact.visibility = View.GONE
            rllQuickstart.visibility = View.GONE
            rllAbout.visibility = View.GONE
        }
        // Visibility is set in both branches rather than relying on the layout default.
        if (LocalUserManager.isHideOrderMode()){
            rllOrder.visibility = View.GONE
        }else{
            rllOrder.visibility = View.VISIBLE
        }
        initListener()
    }

    private fun initListener() {
        // Pull-to-refresh reloads the message state and the profile. The spinner stops only when
        // userInfo emits, in the observer set up in initData.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.hasMessage(this, mContext)
            mCurrentVM.loadPersonInfo(lifecycleOwner, mContext)
            var mainActivity = getAttachActivity() as AppActivity
            // The host is cast to AppActivity, and that cast throws for any other host. Only a
            // HomeAgentActivity host is asked to recheck its messages.
            if (mainActivity is HomeAgentActivity) {
                mainActivity.checkHasMessage()
            }

        }
        ClickUtils.applySingleDebouncing(llUserInfo){

            // Only an isAdmin value of exactly true opens the company screen; false or null opens
            // the personal info screen. companyId is null if userInfo has not loaded yet.
            if (mCurrentVM.isAdmin.value == true) {
                val intent = Intent(getAttachActivity() as AppActivity, SetCompanyInfoActivity::class.java)
                intent.putExtra("companyId", mCurrentVM.userInfo.value?.companyId)
                startActivity(intent)
            } else {
                startActivity(Intent(getAttachActivity() as AppActivity, SetAgentUserInfoActivity::class.java))
            }
        }
        ClickUtils.applySingleDebouncing(rllAbout){
            startActivity(Intent(getAttachActivity() as AppActivity, AboutUsActivity::class.java))
        }
        ClickUtils.applySingleDebouncing(rllOrder){
            startActivity(Intent(getAttachActivity() as AppActivity, MyCreateOrderActivity::class.java))
        }
        ClickUtils.applySingleDebouncing(vMessage){
            startActivity(Intent(getAttachActivity() as AppActivity, MessageActivity::class.java))

        }
        ClickUtils.applySingleDebouncing(tvMineSetting){
            val intent = Intent(getAttachActivity() as AppActivity, UserSettingActivity::class.java)
            // Passes fromUser = false to the settings screen.
            intent.putExtra("fromUser", false)
            startActivity(intent)
        }

        ClickUtils.applySingleDebouncing(btnQuit){
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.个人中心_退出登录提示))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                // 设置监听器
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // The order matters here: clear the login state, finish every activity
                        // except the newest, open the login screen, then finish the current host.
                        LocalUserManager.exitLogin(this@AgentMineFragment)
                        ActivityUtils.finishAllActivitiesExceptNewest(true);
                        val intent = Intent(getAttachActivity() as AppActivity, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    override fun onCancel(dialog: BaseDialog?) {
                    }
                }).show()
        }
        // Uses the app's own ClickUtil rather than the library's ClickUtils, and startActivity is
        // given the class directly. The row is hidden in initData for users without the
        // organizationManager privilege.
        ClickUtil.applySingleDebouncing(rllOrganization){
            startActivity( OrganizationManagerActivity::class.java)
        }
        ClickUtils.applySingleDebouncing(rllLoggerAgent) {
            RouteMrg.toSelectMode()
        }
        ClickUtils.applySingleDebouncing(rllQuickstart){
           // The guide URL from quickGuideUrl(false) is opened through an implicit VIEW intent, so
           // the system picks the app that handles it.
           val quickUrl = CommonConfig.quickGuideUrl(false)
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val contentUrl = Uri.parse(quickUrl)
            intent.data = contentUrl
            startActivity(intent)
        }
        ClickUtils.applySingleDebouncing(rllLanuage){ startActivity(Intent(getAttachActivity() as AppActivity, LanguageSelectActivity::class.java))  }
        ClickUtils.applySingleDebouncing(rllDeviceUpgrade) { startActivity(Intent(getAttachActivity() as AppActivity, RemoteDeviceUpgradeBatchActivity::class.java)) }
    }

    /**
     * On confirm, stores SIMPLE_MODE = true in the default SPUtils store. It then finishes every
     * activity except the newest, opens SimpleMainActivity and finishes the host.
     */
    private fun showToNormalModeDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.个人中心_进入简易模式))
            .setMessage(getString(R.string.个人中心_进入简易模式描述))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    SPUtils.getInstance().put("SIMPLE_MODE", true)
                    ActivityUtils.finishAllActivitiesExceptNewest(true)
                    val intent = Intent(mContext, SimpleMainActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onCancel(dialog: BaseDialog?) {}
            }).show()
    }

    /**
     * 开始轮询升级任务红点
     */
    fun startUpgradeTaskPolling() {
        // The null check keeps a second Timer from starting if onResume runs again while polling
        // is active. The first poll runs immediately (delay 0) and then every 5000 ms on the
        // Timer's own background thread.
        if (upgradeTaskTimer == null) {
            upgradeTaskTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        mineVM?.getUpgradeTaskRedDot(lifecycleOwner, mContext)
                    }
                }, 0, 5000)
            }
        }
    }

    /**
     * 停止轮询升级任务红点
     */
    fun stopUpgradeTaskPolling() {
        // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared. The next
        // start then creates a fresh Timer.
        upgradeTaskTimer?.cancel()
        upgradeTaskTimer = null
    }

     override fun initData() {
        mineVM = getVM(MineVm::class.java)
        // Privilege is checked once per initData, so a privilege change shows up only when the
        // view is created again.
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.organizationManager)){
            rllOrganization.visibility = View.GONE
        }

        // Only the "showToast" action is handled. Its msg must be a String, or the cast throws.
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }
            }
        })

         // Any userInfo emission ends the refresh animation, whatever its value.
         mCurrentVM.userInfo.observe(this, DataObserver {
            refreshLayout?.finishRefresh()
        })

         // A null name leaves the previous text in place.
         mCurrentVM.userName.observe(this, DataObserver {
             if (it != null) {
                 tvUserName.text = it
             }
         })

         mCurrentVM.headUrl.observe(this, DataObserver {

                // A null or empty URL shows the placeholder at once. A failed Glide load falls
                // back to the same placeholder through error().
                if (!TextUtils.isEmpty(it)) {
                    GlideApp.with(mContext)
                            .load(it)
                            .error(R.drawable.img_syq_zhanweilan)
                            .into(ivUserHead)
                } else {
                    ivUserHead.setImageResource(R.drawable.img_syq_zhanweilan)
                }
            })

         // The dot is hidden with GONE, not INVISIBLE, so it takes no space when there are no new
         // messages.
         mCurrentVM.hasNewMessage.observe(this, DataObserver {
                if (it) {
                    llMsgDot.visibility= View.VISIBLE
                } else {
                    llMsgDot.visibility= View.GONE
                }
            })

        // autoRefresh(0) starts a refresh with no delay, which runs the refresh listener and so
        // loads the profile on first show.
        mCurrentVM.hasMessage(this, mContext)
        refreshLayout?.autoRefresh(0)

        // Observe upgrade task red dot
        mineVM?.action?.observe(this, DataObserver { item ->
            when (item?.action) {
                // Only a Boolean true in msg shows the dot. false, null or a non-Boolean value
                // hides it.
                MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS -> {
                    val hasTask = item.msg as? Boolean
                    if (hasTask == true) {
                        ivDeviceUpgradeDot.visibility = View.VISIBLE
                    } else {
                        ivDeviceUpgradeDot.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Every resume restarts polling and reloads the profile and message state, so changes made on
     * other screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        // 开始轮询升级任务
        startUpgradeTaskPolling()
        mCurrentVM.loadPersonInfo(lifecycleOwner, mContext)
        var mainActivity = getAttachActivity() as AppActivity
        if (mainActivity is HomeAgentActivity) {
            mainActivity.checkHasMessage()
        }
        mCurrentVM.hasMessage(this, mContext)

        // For a logged-in user with a userId, the push alias is bound as "agent_alarm_" plus the
        // id, for example "agent_alarm_42". Otherwise all activities are finished and the login
        // screen opens.
        if (LocalUserManager.getLoginUser() != null && LocalUserManager.getLoginUser().userId != null
            || (mContext == null)
        ) {
            PushManager.getInstance().bindAlias(context, "agent_alarm_" + LocalUserManager.getLoginUser().userId)
        } else {
            ActivityManager.getInstance().finishAllActivities()
            //跳转到登录页面
            startActivity(Intent(mContext, LoginActivity::class.java))
        }
    }



    /**
     * Stopping here keeps the Timer from calling the view model while the fragment is not in the
     * foreground; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        // 停止轮询
        stopUpgradeTaskPolling()
    }

    /**
     * Non-null only between startUpgradeTaskPolling and stopUpgradeTaskPolling.
     */
    var upgradeTaskTimer: Timer? = null

}
