/*
 * Shows and edits the switch entries of one YKPointBean passed in through the intent. initData
 * reads the bean, closes the screen if it is missing, registers observers and starts an automatic
 * refresh. The pull-to-refresh listener asks the view model to reload the list, and the devices
 * result fills the adapter and ends the refresh. Saving goes through a debounced click and an
 * identity check before the adapter's data is sent. Results come back two ways: NOTIFY_ADAPTER
 * actions from the view model and "setting_success" or "setting_fail" events delivered to
 * dealLocalInfo.
 */
package com.zallavia.local.ui.byteswitch

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.TipsDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.byteswitch.adapter.ByteSwitchAdapter
import com.zallavia.local.ui.changewifi.module.ByteSwitchVm
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.local.util.security.SecurityIdentityAuthUtil
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@Route(path = RouteMrg.LOCAL_BYTE_SWITCH)
class ByteSwitchActivity : LocalVmActivity<ByteSwitchVm>() {
    val recycleView: RecyclerView? by lazy { findViewById(R.id.recycleView) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }
    val tvSave: TextView? by lazy { findViewById(R.id.tvSave) }

    var ykPointBean: YKPointBean? = null
    lateinit var adapter: ByteSwitchAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_local_byte_switch
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        adapter = ByteSwitchAdapter(this)
        recycleView?.adapter = adapter

        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            // ykPointBean is assigned in initData before autoRefresh triggers the first refresh;
            // if it were null here, the !! would throw.
            mCurrentVM.refreshPointList(ykPointBean!!)
        }

        ClickUtil.applySingleDebouncing(tvSave) {
            // saveData runs only after SecurityIdentityAuthUtil.requireAuth passes, and it sends
            // whatever the adapter currently holds, including edits.
            SecurityIdentityAuthUtil.requireAuth(this, this@ByteSwitchActivity, {
                mCurrentVM.saveData(adapter.data)
            })
        }
    }

    private fun showTipDialog(tip:String){
        val tipsDialog = TipsDialog.Builder(this)
            .setIcon(TipsDialog.ICON_WARNING)
            .setMessage(tip)
            .show()
    }

    override fun initData() {
        if (intent.hasExtra("ykPointBean")) {
            ykPointBean = intent.getSerializableExtra("ykPointBean") as? YKPointBean
            ykPointBean?.let {
                title = it.title
            }
        }
        // Without a bean there is nothing to load, so the screen closes before any observer is
        // registered or any refresh starts.
        if (ykPointBean == null){
            finish()
            return
        }
        mCurrentVM.action.observe(this) {
            when (it.action) {
                // The waiting dialog shown here is what later lets NOTIFY_ADAPTER tell a finished
                // save apart from a plain refresh.
                SettingAction.ACTION_SHOW_WAITING -> showDialog(it.msg as? String, isOutSideCanTouch = true)
                SettingAction.ACTION_DISMISS_WAITING -> {
                }
                SettingAction.NOTIFY_ADAPTER -> {

                    // For example, after a save has shown the waiting dialog, NOTIFY_ADAPTER
                    // reports success and closes the screen after 300 ms; with no dialog showing,
                    // it only reloads the list.
                    if (isShowDialog) {
                        hideDialog()
                        ToastUtils.showShort(R.string.设置_下发成功提示)
                        ThreadUtils.runOnUiThreadDelayed( { finish() }, 300L)
                    } else {
                        mCurrentVM.refreshPointList(ykPointBean!!)
                    }
                }
            }
        }

        mCurrentVM.devices.observe(this) {
            // The refresh spinner stops before the new list replaces the adapter data.
            refreshLayout?.finishRefresh()
            adapter.data = it
        }

        // Starts a refresh after 500 ms, which calls the refresh listener set in initView.
        refreshLayout?.autoRefresh(500)
    }


    override fun dealLocalInfo(event: LocalEventBean) {
        // Events are ignored when the refreshLayout view is not found.
        refreshLayout ?:return
        event.keyEvent?.forEach {
            when (it.type) {
                "setting_success" -> {
                    //操作成功后通知对密码进行保存
                    SecurityIdentityAuthUtil.notifyOperation()
                    ToastUtils.showShort(R.string.设置_下发成功提示)
                    hideDialog()
                    finish()
                }
                "setting_fail" -> {
                    // Only a String payload is shown as a toast. The dialog closes either way, and
                    // the screen stays open so the user can try again.
                    if (it.data is String){
                        toast(it.data)
                    }
                    hideDialog()
                }
            }
        }
    }

}
