/*
 * Shows one collector's detail screen: the collector id comes from the launching intent, a
 * pull-to-refresh asks CollectDetailVm to load the detail, and the screen redraws from the view
 * model's collectInfo LiveData. Unbinding goes through a confirmation dialog and then the view
 * model; its unBindingResult triggers a reload and, on success, sets RESULT_OK for the caller. The
 * view model's action LiveData drives toasts and the waiting dialog. When the loaded collector is
 * active, a right title appears that opens the inverter list for this collector, and an upgrade
 * button opens the batch upgrade screen.
 */
package com.zallavia.main.ui.homeagent.collectmanager.detail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DeleteCollectorConfirmDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.homeagent.collectmanager.detail.module.CollectDetailVm
import com.zallavia.main.ui.homeagent.invertermanager.InverterManagerActivity
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class CollectDetailActivity : AppVmActivity<CollectDetailVm>() {

    /**
     * Views are looked up lazily on first access and typed nullable, so every use goes through ?.
     * and a missing view id makes that call do nothing.
     */
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refresh_layout) }
    val llContent: LinearLayout? by lazy { findViewById(R.id.llContent) }
    val tvSn: TextView? by lazy { findViewById(R.id.tvSn) }
    val ivOffline: ImageView? by lazy { findViewById(R.id.ivOffline) }
    val tvOffline: TextView? by lazy { findViewById(R.id.tvOffline) }
    val ivActive: ImageView? by lazy { findViewById(R.id.ivActive) }
    val tvActive: TextView? by lazy { findViewById(R.id.tvActive) }
    val tvModel: TextView? by lazy { findViewById(R.id.tvModel) }
    val tvHardwareVersion: TextView? by lazy { findViewById(R.id.tvHardwareVersion) }
    val tvSoftwareVersion: TextView? by lazy { findViewById(R.id.tvSoftwareVersion) }
    val tvDeviceType: TextView? by lazy { findViewById(R.id.tvDeviceType) }
    val tvCreateTime: TextView? by lazy { findViewById(R.id.tvCreateTime) }
    val tvUnbind: TextView? by lazy { findViewById(R.id.tvUnbind) }
    val tvUpdate: AppCompatTextView? by lazy { findViewById(R.id.tv_need_update) }

    /**
     * Filled from the "collectorId" extra in initData and passed unchanged to every load and
     * unbind call; stays null if the extra is absent.
     */
    var collectorId: String? = null

    override fun getLayoutId() = R.layout.activity_collect_detail

    override fun initView() {
        // Only one detail record is shown, so only pull-to-refresh is enabled; this listener is
        // also what autoRefresh in initData fires for the first load.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.getCollectorDetail(lifecycleOwner, mContext, collectorId)
        }
        //解绑采集器
        ClickUtil.applySingleDebouncing(tvUnbind) {
            // Ignores taps until collectInfo holds a non-null detail, since there is nothing to
            // unbind before that.
            mCurrentVM.collectInfo.value ?: return@applySingleDebouncing
            showResetDialog(getString(R.string.采集器列表_确认解绑采集器), object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Only the confirm button unbinds; the outcome comes back through
                    // unBindingResult, observed in initAction.
                    mCurrentVM.unBindingCollector(lifecycleOwner, mContext, collectorId)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }

            })

        }
        // Opens the batch upgrade screen with no extras, so it does not receive this collector's
        // id.
        ClickUtil.applySingleDebouncing(tvUpdate) {
            startActivity(Intent(this, RemoteDeviceUpgradeBatchActivity::class.java))
        }
        initAction()
    }

    private fun initAction(){
        // Unknown action strings are ignored; msg is cast with as?, so a message that is not a
        // String is passed on as null.
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> {
            when (it.action) {
                "showToast" -> toast(it.msg as? String)
                "startWaiting" -> showDialog(it.msg as? String)
                "stopWaiting" -> hideDialog()
            }
        })
        mCurrentVM.collectInfo.observe(this, DataObserver { data ->
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            data?.let {
                // 没有数据的时候数据展示一个动画显示
                if (llContent?.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                    llContent?.visibility = View.VISIBLE
                }
                ivOffline?.setImageResource(
                    if(data.online == 1) {
                        R.drawable.icon_q_zaixian_s
                    } else {
                        R.drawable.icon_q_lixian_d
                    }
                )
                tvOffline?.setText(
                    if(data.online == 1) {
                        getContext().getString(R.string.筛选_在线)
                    } else {
                        getContext().getString(R.string.筛选_离线)
                    }
                )
                ivActive?.setImageResource(
                    if(data.active == 1) {
                        R.drawable.icon_q_zhengchang_s
                    } else {
                        R.drawable.icon_q_yichang_s
                    }
                )
                tvActive?.setText(
                    if(data.active == 1) {
                        getContext().getString(R.string.采集器详情_激活)
                    } else {
                        getContext().getString(R.string.采集器详情_未激活)
                    }
                )
                // The right title is only set here, never cleared, so it stays after a refresh
                // reporting inactive until the unbind observer clears it.
                if(data.active == 1) {
                    setRightTitle(R.string.筛选_设备)
                }
                // Null or empty fields show "-", e.g. sn = "" displays "-".
                tvSn?.text = if(TextUtils.isEmpty(data.sn)) "-" else data.sn
                tvModel?.text = if(TextUtils.isEmpty(data.collectorModel)) "-" else data.collectorModel
                tvHardwareVersion?.text = if(TextUtils.isEmpty(data.hardwareVersion)) "-" else data.hardwareVersion
                tvSoftwareVersion?.text = if(TextUtils.isEmpty(data.softwareVersion)) "-" else data.softwareVersion
                tvDeviceType?.text = if(TextUtils.isEmpty(data.collectorTypeName)) "-" else data.collectorTypeName
                tvCreateTime?.text = if(TextUtils.isEmpty(data.createTime)) "-" else data.createTime
                if(data.stationId == null) {
                    tvUnbind?.visibility = View.INVISIBLE
                } else {
                    if(data.wpermission == true) {
                        tvUnbind?.visibility = View.VISIBLE
                    } else {
                        tvUnbind?.visibility = View.INVISIBLE
                    }
                }
                // A null isCollectUpgrade leaves the upgrade button's current visibility
                // untouched; true shows it and false removes it from layout with GONE.
                if (data.isCollectUpgrade != null) {
                    if (data.isCollectUpgrade == true) {
                        tvUpdate?.visibility = View.VISIBLE
                    } else {
                        tvUpdate?.visibility = View.GONE
                    }
                }
                // Final unbind visibility: shown only when stationId is non-null and wpermission
                // is exactly true, so a null permission hides it; INVISIBLE keeps its layout
                // space.
                if (data.stationId != null && data.wpermission == true) {
                    tvUnbind?.visibility = View.VISIBLE
                } else {
                    tvUnbind?.visibility = View.INVISIBLE
                }
            }
        })
        mCurrentVM.unBindingResult.observe(this,DataObserver{
            // RESULT_OK is set only on success, but the detail is reloaded either way so the
            // screen reflects the server's current state.
            if(it == true){
                setResult(RESULT_OK)
            }
            mCurrentVM.getCollectorDetail(lifecycleOwner, mContext, collectorId)
            // Clears the right title; the collectInfo observer sets it again only if a reloaded
            // detail reports active == 1.
            setRightTitle("")
        })
    }

    override fun initData() {
        // collectorId must be read before autoRefresh, since the refresh listener passes it to
        // getCollectorDetail.
        collectorId = intent.getStringExtra("collectorId")
        refreshLayout?.autoRefresh(0)
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // Needs a loaded detail with a non-empty collectorId; the inverter screen receives the
        // detail's collectorId and sn, not the intent's value.
        val data = mCurrentVM.collectInfo.value ?: return
        if(TextUtils.isEmpty(data.collectorId)) {
            return
        }
        val intent = Intent(mContext, InverterManagerActivity::class.java)
        intent.putExtra("collectorId",data.collectorId)
        intent.putExtra("collectorSn",data.sn)
        startActivity(intent)
    }

    /**
     * Dialog width is screen width minus 48 dp, e.g. 1080 px at density 3 gives 1080 − 144 = 936
     * px.
     */
    private fun showResetDialog(value: String, listener: MessageDialog.OnListener) {
        MessageDialog.Builder(this)
            .setMessage(value)
            .setWidth(ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(48f))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(listener)
            .show()
    }

    private fun showDeleteConfirmDialog(sn: String) {
        DeleteCollectorConfirmDialog.Builder(this)
            .setTitle(R.string.确认删除)
            .setMessage(getString(R.string.采集器详情_删除风险提示, sn))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : DeleteCollectorConfirmDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, value: String) {
                    // The typed text must equal sn exactly, case included; a mismatch toasts and
                    // keeps the dialog open, while a match only dismisses it.
                    if (value != sn) {
                        toast(getString(R.string.采集器详情_SN输入不一致))
                    } else {
                        dialog?.dismiss()
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
