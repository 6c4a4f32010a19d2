/*
 * Shows one notification whose summary arrives as JSON in the "msg" intent extra. initData parses
 * it, asks MessageVm to load the full detail (as an announcement or as a message, optionally
 * marking it read first), and sets up the go-detail button from the item's action prefix.
 * initObserver then reacts to the view model's action events, filling the title, time and content
 * on success or showing the error view on failure. On every path the observer is registered after
 * the loads are started.
 */
package com.zallavia.main.ui.home.message

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity

class MessageDetailActivity : AppVmActivity<MessageVm>() {
    val tvTitle: AppCompatTextView by lazy {
        findViewById(R.id.tv_message_detail_title)
    }
    val tvTime: AppCompatTextView by lazy {
        findViewById(R.id.tv_message_detail_time)
    }
    val tvContent: AppCompatTextView by lazy {
        findViewById(R.id.tv_message_detail_content)
    }
    val tvGoDetail: AppCompatTextView by lazy {
        findViewById(R.id.tv_go_detail)
    }
    /**
     * Typed nullable, so every use goes through ?. and does nothing if findViewById finds no view.
     */
    val viewError: RelativeLayout? by lazy {
        findViewById(R.id.view_error)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun initView() {

    }

    override fun initData() {
        val msgBean: MsgNotiItem.MsgNotiSubItem?
        val clearRead = intent.getBooleanExtra("clearRead", false)
        val isAnnouncement = intent.getBooleanExtra("isAnnouncement", false)
        val msg = intent.getStringExtra("msg")
        // An absent or empty extra shows a load-failure toast and finishes the activity, but
        // initObserver still runs afterwards.
        if (!msg.isNullOrEmpty()) {
            msgBean = GsonUtils.fromJson(msg, MsgNotiItem.MsgNotiSubItem::class.java)
            if (isAnnouncement) {
                mCurrentVM.loadAnnouncementDetail(lifecycleOwner, mContext, msgBean.notificationId)
            } else {
                if (clearRead) {
                    mCurrentVM.updateMessageReadStatue(
                        lifecycleOwner,
                        mContext,
                        msgBean.notificationId
                    )
                }
                mCurrentVM.loadMessageDetail(lifecycleOwner, mContext, msgBean.notificationId)
            }

            // With no action, the button keeps its layout visibility, and the early return must
            // still register the observer.
            if (msgBean.action == null) {
                initObserver()
                return
            }
            // Holds the action unchanged. The startsWith ignoreCase flag handles case, so
            // "ACTION_UPGRADE_ALL" still matches the upgrade prefix.
            val toLowerCase = msgBean.action
            //查看详情-升级
            if (toLowerCase.startsWith("action_upgrade", true)) {
                tvGoDetail.visibility = View.VISIBLE
                tvGoDetail.setText(R.string.查看详情)
                ClickUtils.applyGlobalDebouncing(tvGoDetail) {
                    val intent = Intent(mContext, RemoteDeviceUpgradeBatchActivity::class.java)
                    startActivity(intent)
                }
            } else if (toLowerCase.startsWith("action_timezone_setting", true)) {
                tvGoDetail.visibility = View.VISIBLE
                ClickUtils.applySingleDebouncing(tvGoDetail) {
                    //设置时区
                    val intent = Intent(mContext, TimeZonePersonalActivity::class.java)
                    val id = LocalUserManager.getLoginUser().customerId.toString()
                    intent.putExtra("customerId", id)
                    startActivity(intent)
                }
            } else {
                tvGoDetail.visibility = View.GONE
            }
        } else {
            ToastUtils.showShort(getString(R.string.公共_数据加载失败))
            finish()
        }
        initObserver()
    }

    fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { viewAction: MessageAction ->
            when (viewAction.action) {
                "action_load_message_error" -> {
                    viewError?.visibility = View.VISIBLE
                    ToastUtils.showShort(getString(R.string.公共_数据加载失败))
                    finish()
                }

                "action_load_message_detail_error" -> {
                    viewError?.visibility = View.VISIBLE
                }

                "action_load_message_detail_success" -> {
                    viewError?.visibility = View.GONE
                    // This is a safe cast. If msg is not a MsgNotiSubItem, bean is null and all
                    // three text fields are set to null, which clears them.
                    val bean = viewAction.msg as? MsgNotiItem.MsgNotiSubItem
                    tvTitle.text = bean?.notificationTitle
                    tvTime.text = bean?.createTime
                    tvContent.text = bean?.notificationContent
                }
            }
        })
    }
}
