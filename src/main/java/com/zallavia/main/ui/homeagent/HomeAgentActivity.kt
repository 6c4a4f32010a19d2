/*
 * Runs the agent home screen: a bottom navigation RecyclerView and a ViewPager of fragments, both
 * built from the privilege list the HomeVm view model delivers. initData attaches the observers
 * and then starts the view-model requests. When a privilege list arrives, initPrivilegeData
 * rebuilds both adapters in the same order: home if privileged, monitor, operation if privileged,
 * then mine. Because of that order, a navigation position always equals a page index. The last
 * tab, mine, carries the new-message dot and refreshes the message flag when selected, and leaving
 * the screen with back needs a double press.
 */
package com.zallavia.main.ui.homeagent

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.DoubleClickHelper
import com.hjq.demo.ui.adapter.NavigationAdapter
import com.hjq.demo.ui.adapter.NavigationAdapter.MenuItem
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.homeagent.main.HomeAgentFragment
import com.zallavia.main.ui.homeagent.mine.AgentMineFragment
import com.zallavia.main.ui.homeagent.monitor.MonitorFragment
import com.zallavia.main.ui.homeagent.operation.OperationFragment
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeAgentActivity : AppVmActivity<HomeVm>(), NavigationAdapter.OnNavigationListener {

    companion object {

        private const val INTENT_KEY_IN_FRAGMENT_INDEX: String = "fragmentIndex"
        private const val INTENT_KEY_IN_FRAGMENT_CLASS: String = "fragmentClass"
    }

    /**
     * Passed to HomeAgentFragment.newInstance when the pager is built; the shown code never
     * changes it from 0.
     */
    var mUserRole: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_home_agent
    /**
     * Resolved lazily and nullable, so every use goes through safe calls.
     */
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_home_pager) }
    private val navigationView: RecyclerView? by lazy { findViewById(R.id.rv_home_navigation) }
    /**
     * Stays null until the first initPrivilegeData; the hasNewMessage observer skips its work
     * while this is null.
     */
    private var navigationAdapter: NavigationAdapter? = null
    /**
     * Null until the first build; a null or empty adapter counts as 0 pages, which the privilege
     * observer reads as "not built yet".
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {

    }

    override fun initData() {
        // Observers are attached before the requests below so that the responses are handled.
        initObserver()
        mCurrentVM.userAgreementCheck(this, this)
        mCurrentVM.hasMessage(this, mContext)
        mCurrentVM.listEmployeePrivilegeForApp(this.lifecycleOwner, mContext)

        // getUserConfig runs 500 ms later inside lifecycleScope, so it is cancelled if the
        // activity is destroyed before then.
        this.lifecycleScope.launch {
            delay(500)
            mCurrentVM.getUserConfig(this@HomeAgentActivity.lifecycleOwner, this@HomeAgentActivity.context)
        }

        mCurrentVM.getTimeZone(this.lifecycleOwner)
    }

    private fun initObserver() {
        // View-model events arrive as a string name plus an untyped msg, and each branch casts msg
        // to the type it expects.
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "startWaiting" -> {
                    showDialog(it.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "showToast" -> {
                    ToastUtils.showShort(it.msg as String)
                }
                "action_user_agreement_check_success" -> {
                    // The announcement dialog opens only when msg is exactly false; a null or
                    // non-Boolean msg skips it.
                    if (it.msg as? Boolean == false) {
                        mCurrentVM.showAnnouncementDialog(mContext)
                    }

                }
                "action_user_agreement_disagree" -> {
                    mCurrentVM.userAgreementCancel(this, this)
                }
                "action_user_agreement_agree" -> {
                    mCurrentVM.userAgreementAgree(this, this)
                }
                "action_user_agreement_cancel_success" -> {
                    // Declining the agreement logs the user out, finishes every other activity,
                    // opens login and closes this screen.
                    LocalUserManager.exitLogin(this)
                    ActivityUtils.finishAllActivitiesExceptNewest(true)
                    startActivity(Intent(mContext, LoginActivity::class.java))
                    finish()
                }
                "action_check_update_success" -> {
                    val updateVersion = it.msg as? UpdateVersion
                    // The update dialog opens only when msg is an UpdateVersion whose isNeedUpdate
                    // is true.
                    if (updateVersion?.isNeedUpdate == true) {
                        mCurrentVM.showUpdateDialog(mContext, updateVersion)
                    }

                }
                "action_check_update_no_new_version" -> {

                }
                else -> {

                }
            }
        }


        mCurrentVM.privilegeList.observe(this) {
            it?.let {
                // Rebuilds when the privileges changed or when no pages exist yet. For example,
                // the first emission arrives while pagerAdapter is null, so the count is 0 and the
                // UI builds even if checkPrivilegeChange returns false.
                if (mCurrentVM.checkPrivilegeChange(it) || (pagerAdapter?.count ?: 0) == 0) {
                    PrivilegeUtil.setPrivileges(it)
                    initPrivilegeData()
                }
            }
        }

        mCurrentVM.hasNewMessage.observe(this) {
            if (navigationAdapter == null) {
                return@observe
            }
            // Only the last navigation item, the mine tab, gets the dot: with 4 items, only index
            // 3 satisfies 3 + 1 == 4. The !! throws if null is posted.
            navigationAdapter?.data?.forEachIndexed { index, menuItem ->
                if (index + 1 == navigationAdapter?.getCount()) {
                    menuItem.setShowDot(it!!)
                    navigationAdapter?.notifyItemChanged(index)
                }
            }
        }
    }

    fun checkHasMessage() {
        mCurrentVM.hasMessage(this, mContext)
    }

    private fun initPrivilegeData() {
        // Counts the items added, which becomes the grid span so all tabs sit in one row; with
        // neither privilege, count is 2.
        var count = 0
        // 初始化底部导航栏
        val navigationAdapter: NavigationAdapter = NavigationAdapter(this)

        if (PrivilegeUtil.hasPriviege(PrivilegeType.home)) {
            navigationAdapter.addItem(
                MenuItem(
                    navigationAdapter.getString(R.string.首页),
                    ContextCompat.getDrawable(this, R.drawable.icon_home_agent_selector)
                )
            )
            count++
        }
        navigationAdapter.addItem(
            MenuItem(navigationAdapter.getString(R.string.监控), ContextCompat.getDrawable(this, R.drawable.icon_agent_monitor_selector))
        )
        count++
        if (PrivilegeUtil.hasPriviege(PrivilegeType.operateMaintain)) {
            navigationAdapter.addItem(
                MenuItem(navigationAdapter.getString(R.string.运维), ContextCompat.getDrawable(this, R.drawable.icon_agent_operation_selector))
            )
            count++
        }
        val mineItem: MenuItem = MenuItem(navigationAdapter.getString(R.string.我), ContextCompat.getDrawable(this, R.drawable.icon_agent_me_selector))
        // Copies the current message-dot state onto the rebuilt mine item so a rebuild does not
        // drop it.
        mCurrentVM.hasNewMessage.value?.let { mineItem.setShowDot(it) }
        navigationAdapter.addItem(mineItem)
        count++
        navigationAdapter.setOnNavigationListener(this)
        navigationView?.layoutManager = GridLayoutManager(mContext, count)
        navigationView?.adapter = navigationAdapter
        this.navigationAdapter = navigationAdapter

        // Pages must be added in the same order and under the same privilege checks as the
        // navigation items so positions match.
        val pagerAdapter: FragmentPagerAdapter<Fragment> = FragmentPagerAdapter<Fragment>(this)
        if (PrivilegeUtil.hasPriviege(PrivilegeType.home)) {
            pagerAdapter.addFragment(HomeAgentFragment.newInstance(mUserRole))
        }
        pagerAdapter.addFragment(MonitorFragment.newInstance())
        if (PrivilegeUtil.hasPriviege(PrivilegeType.operateMaintain)) {
            pagerAdapter.addFragment(OperationFragment.newInstance())
        }
        pagerAdapter.addFragment(AgentMineFragment.newInstance())
        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter

        // Re-applies the fragment class requested by the launching intent; before this build,
        // onNewIntent does nothing because pagerAdapter is still null.
        onNewIntent(intent)
        // The version check runs from here only when the home privilege is absent and
        // AppConfig.isZhongXingApp() is false.
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.home) && !AppConfig.isZhongXingApp()) {
            mCurrentVM.checkVersion(this, mContext)
        }
    }

    ///////////////////////////////////////////////////////

    override fun onNavigationItemSelected(position: Int): Boolean {
        // The first tab is home or monitor depending on privileges; selecting it re-requests the
        // privilege list with false as the third argument.
        if (position == 0) {
            mCurrentVM.listEmployeePrivilegeForApp(this.lifecycleOwner, mContext, false)
        }
        viewPager?.currentItem = position
        // The last position is always the mine tab, so the new-message flag is refreshed there.
        if (position == (pagerAdapter?.count ?: 0) - 1) {
            mCurrentVM.hasMessage(this, mContext)
        }
        return true
    }

    ///////////////////////////////////////////////////////

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        pagerAdapter?.let {
            // Looks up the page index of the fragment class passed in the intent extras;
            // switchFragment ignores an index of -1.
            switchFragment(it.getFragmentIndex(getSerializable<Class<out Fragment>>(INTENT_KEY_IN_FRAGMENT_CLASS)))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewPager != null) {
            // Saves the current page so onRestoreInstanceState can reselect it.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, viewPager!!.getCurrentItem())
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is missing, which selects the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    private fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.currentItem = fragmentIndex
        // Keeps the navigation highlight in step with the page; this does nothing while
        // navigationAdapter is null.
        navigationAdapter?.setSelectedPosition(fragmentIndex)
    }

    ///////////////////////////////////////////////////////

    override fun onBackPressed() {
        // The first press only shows a toast; only a press that DoubleClickHelper counts as a
        // double click goes on to leave.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.再按一次退出)
            return
        }

        // 将当前任务栈移到后台
        moveTaskToBack(false)

        // The task moves to the background first, and every activity is finished 300 ms later.
        postDelayed({
            // 销毁掉所有的界面
            ActivityManager.getInstance().finishAllActivities()
        }, 300)
    }
}
