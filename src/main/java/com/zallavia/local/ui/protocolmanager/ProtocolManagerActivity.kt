/*
 * Shows the protocol list and a dialog that tracks how far each protocol's update has got, all
 * driven by LiveData in ProtocolManagerVm. initData subscribes to the view model. Full lists from
 * localProtocols fill the dialog and the progress strip, and single entries from localProtocol are
 * merged into the dialog rows. The showDialog flag links a user's request to the list that arrives
 * later, so the dialog opens once data exists. The dialog is built once and reused, and the
 * auto-update choice is kept in step between the page checkbox and the dialog checkbox through
 * ProtocolDownloadUtil.
 */
package com.zallavia.local.ui.protocolmanager

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseAdapter
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.widget.anim.RotaionAnimator
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.protocolmanager.adapter.ProtocolAdapter
import com.zallavia.local.ui.protocolmanager.adapter.UpdateProtocolAdapter
import com.zallavia.local.ui.protocolmanager.module.ProtocolManagerVm
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.main.util.ClickUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

@Route(path = RouteMrg.PROTOCOL_MANAGER)
class ProtocolManagerActivity : LocalVmActivity<ProtocolManagerVm>() {

    /**
     * Views are looked up on first access, and each is null if the layout lacks that id.
     */
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.recyclerView) }
    private val llUpdateProgress: LinearLayout? by lazy { findViewById(R.id.llUpdateProgress) }
    private val ivUpdateRefresh: ImageView? by lazy { findViewById(R.id.ivUpdateRefresh) }
    private val tvUpdateRefresh: TextView? by lazy { findViewById(R.id.tvUpdateRefresh) }
    private val llAutoUpdate: LinearLayout? by lazy { findViewById(R.id.llAutoUpdate) }
    private val cbAutoUpdate: CheckBox? by lazy { findViewById(R.id.cbAutoUpdate) }
    var adapter: ProtocolAdapter? = null
    /**
     * Created on first use in showProtocolDialog and reused afterwards, and dismissed in
     * onDestroy.
     */
    var protocolDialog: DialogPlus? = null
    /**
     * Exists only once the dialog has been built, so while it is null every dialog-row update does
     * nothing.
     */
    var adapterDialog: UpdateProtocolAdapter? = null
    /**
     * Set when the user asks for the list before it is loaded, so the localProtocols observer
     * opens the dialog on arrival; cleared after showing or when a download stops.
     */
    var showDialog: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_protocol_manager
    }

    /**
     * With a running download and a loaded list, the existing dialog is reopened; in every other
     * case the rows and progress are reset and a fresh list is requested.
     */
    override fun onRightClick(view: View) {
        if (mCurrentVM.startDownload.value == true) {
            if (mCurrentVM.localProtocols.value == null) {
                showDialog = true
                refreshDownloadProgress(null)
                adapterDialog?.data = null
                // Setting null fires the localProtocols observer at once; showProtocolDialog(null)
                // returns early and leaves showDialog true for the real list.
                mCurrentVM.localProtocols.value = null
                mCurrentVM.refreshAgreement()
            } else {
                if (protocolDialog == null) {
                    showProtocolDialog(mCurrentVM.localProtocols.value)
                } else {
                    refreshAutoUpdate()
                    protocolDialog?.show()
                }
            }
        } else {
            showDialog = true
            refreshDownloadProgress(null)
            adapterDialog?.data = null
            mCurrentVM.localProtocols.value = null
            mCurrentVM.refreshAgreement()
        }
    }

    override fun initView() {
        adapter = ProtocolAdapter(this)
        recyclerView?.setAdapter(adapter)

        // Tapping the progress strip reopens the dialog, building it first if needed.
        ClickUtil.applySingleDebouncing(llUpdateProgress) {
            if (protocolDialog == null) {
                showProtocolDialog(mCurrentVM.localProtocols.value)
            } else {
                refreshAutoUpdate()
                protocolDialog?.show()
            }
        }

        //下载进度图标旋转动画
        currentRefreshAnim = YoYo.with(RotaionAnimator(resources.getDimension(R.dimen.dp_20)))
            .duration(1000)//维持时间
            .repeat(YoYo.INFINITE)//重复次数，无限循环
            .playOn(ivUpdateRefresh)
    }

    override fun initData() {
        // Only the "startWaiting" and "stopWaiting" actions are handled; any other action is
        // ignored.
        mCurrentVM.mAction.observe(this) { action ->
            if (action.action == "startWaiting") {
                showDialog(action.message as? String)
            } else if (action.action == "stopWaiting") {
                hideDialog()
            }
        }
        mCurrentVM.protocols.observe(this) { agreement ->
            adapter?.setData(agreement)
        }
        mCurrentVM.localProtocols.observe(this) {
            if (showDialog) {
                showProtocolDialog(it)
            }
            // A copy is passed because the progress helper takes a MutableList.
            refreshDownloadProgress(it?.toMutableList())
        }
        mCurrentVM.localProtocol.observe(this) {
            // A single status change updates its dialog row, then progress is recomputed from the
            // full list.
            updateProtocolInfo(it!!)
            refreshDownloadProgress(mCurrentVM.localProtocols.value?.toMutableList())
        }
        // When a download ends, showDialog is cleared so a late list does not pop up the dialog,
        // the strip is updated, and local data is reloaded from assets.
        mCurrentVM.startDownload.observe(this) {
            if (!it) {
                showDialog = false
            }
            refreshDownloadProgress(mCurrentVM.localProtocols.value?.toMutableList())
            if (!it) {
                mCurrentVM.refreshLocalProtocolData(assets)
            }
        }
        mCurrentVM.showProtocolDialog.observe(this) {
            if (it) {
                if (protocolDialog == null || !protocolDialog!!.isShowing) {
                    // (count ?: 0) > 0, so a request is honoured only when the dialog already
                    // exists with rows and is hidden; the flag is then reset so it fires once.
                    if (adapterDialog?.count ?: 0 > 0) {
                        protocolDialog?.show()
                        mCurrentVM.showProtocolDialog.value = false
                    }
                }
            }
        }
        // First load of local protocol data from assets.
        mCurrentVM.refreshLocalProtocolData(assets)
    }

    override fun dealLocalInfo(event: LocalEventBean) {
    }

    var currentRefreshAnim: YoYo.YoYoString? = null

    /**
     * Percent is the share of protocols whose status is neither NONE nor UPDATING, e.g. 4
     * protocols with one NONE and one UPDATING give (4-2)*100/4 = 50%.
     */
    private fun refreshDownloadProgress(protocols: MutableList<LocalProtocol>?) {
        val size = protocols?.size ?: 0
        if (size == 0) {
            tvUpdateRefresh?.text = "${getString(R.string.协议更新_更新进度)}:0%"
            llUpdateProgress?.visibility = View.GONE
        } else {
            // 未开始或更新中的协议数
            var count = 0
            protocols?.forEach {
                if (it?.status == LocalProtocolStatus.NONE || it?.status == LocalProtocolStatus.UPDATING) {
                    count++
                }
            }
            val percent = (size - count) * 100.0 / size

            tvUpdateRefresh?.text = "${getString(R.string.协议更新_更新进度)}:${percent.toInt()}%"
            // The strip hides at 100% only when startDownload is exactly false; while downloading,
            // or if it is still null, it stays visible.
            if (percent.toInt() == 100 && mCurrentVM.startDownload.value == false) {
                llUpdateProgress?.visibility = View.GONE
            } else {
                llUpdateProgress?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Rows are matched by appProtocolId and the first match is updated in place; an unmatched
     * protocol is appended only if its id is non-empty.
     */
    private fun updateProtocolInfo(it: LocalProtocol) {
        if (adapterDialog?.count ?: 0 > 0) {
            for (i in 0..adapterDialog!!.count - 1) {
                if (adapterDialog!!.getItem(i)?.appProtocolId == it.appProtocolId) {
                    adapterDialog?.getItem(i)?.apply {
                        message = it.message
                        status = it.status
                    }
                    adapterDialog?.notifyItemChanged(i)
                    // Returning here stops the matched protocol from also being appended as a
                    // duplicate.
                    return
                }
            }
        }
        if (!TextUtils.isEmpty(it.appProtocolId)) {
            adapterDialog?.addItem(it)
        }
    }

    /**
     * Empty or null input returns without clearing showDialog, so a later non-empty list still
     * opens the dialog.
     */
    private fun showProtocolDialog(it: List<LocalProtocol>?) {
        if (it == null || it.isEmpty()) return
        if (protocolDialog == null) {
            val offset = resources.getDimensionPixelOffset(R.dimen.dp_24)
            val bottom = resources.getDimensionPixelOffset(R.dimen.dp_100)
            // The dialog is centered with margins of 24dp at the sides and 100dp at top and
            // bottom, and is not cancelable, so only the confirm button closes it.
            protocolDialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.update_protocol_dialog))
                .setContentBackgroundResource(R.drawable.shape_white_corner_10)
                .setGravity(Gravity.CENTER)
                .setMargin(
                    offset,
                    bottom,
                    offset,
                    bottom
                )
                .setCancelable(false)
                .create()
            protocolDialog?.holderView?.findViewById<TextView>(R.id.tvConfirm)
                ?.also {
                    it.visibility = View.VISIBLE
                }?.setOnClickListener {
                    protocolDialog?.dismiss()
                }
            protocolDialog?.holderView
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.also {
                    adapterDialog = UpdateProtocolAdapter(this)
                    adapterDialog?.setOnItemClickListener(object :
                        BaseAdapter.OnItemClickListener {
                        override fun onItemClick(
                            recyclerView: RecyclerView,
                            itemView: View,
                            position: Int
                        ) {
                            val protocol = adapterDialog?.getItem(position)
                            // Only rows in UPDATE_FAIL start a new download when tapped; taps on
                            // other rows do nothing.
                            if (protocol?.status == LocalProtocolStatus.UPDATE_FAIL) {
                                mCurrentVM.downloadLocalProtocol(protocol)
                            }
                        }
                    })
                    it.adapter = adapterDialog
                }
        }
        // Entries are merged rather than replaced, so rows keep their positions; after
        // onRightClick clears the data, each entry is added again.
        it?.forEach {
            updateProtocolInfo(it)
        }
        refreshAutoUpdate()
        protocolDialog?.show()
        showDialog = false
    }

    /**
     * Local vals shadow the page's properties, which is why the page views are reached through
     * this@ProtocolManagerActivity.
     */
    private fun refreshAutoUpdate() {
        val llAutoUpdate = protocolDialog?.holderView?.findViewById<LinearLayout>(R.id.llAutoUpdate)
        val cbAutoUpdate = protocolDialog?.holderView?.findViewById<CheckBox>(R.id.cbAutoUpdate)
        val tvAutoUpdate = protocolDialog?.holderView?.findViewById<TextView>(R.id.tvAutoUpdate)

        // The saved setting is pushed to both checkboxes each time this runs, so the dialog and
        // the page agree after resume or reopening.
        val autoUpdate = ProtocolDownloadUtil.isAutoUpdate()
        this@ProtocolManagerActivity.cbAutoUpdate?.setChecked(autoUpdate)
        cbAutoUpdate?.setChecked(autoUpdate)
        //设置点击事件
        this@ProtocolManagerActivity.llAutoUpdate?.setOnClickListener {
            val checked =
                !(this@ProtocolManagerActivity.cbAutoUpdate?.isChecked ?: false)   //得到状态的反状态
            cbAutoUpdate?.setChecked(checked)
            this@ProtocolManagerActivity.cbAutoUpdate?.setChecked(checked)
            ProtocolDownloadUtil.saveAutoUpdate(checked)
        }
        tvAutoUpdate?.setOnClickListener {
            val checked =
                !(this@ProtocolManagerActivity.cbAutoUpdate?.isChecked ?: false)   //得到状态的反状态
            cbAutoUpdate?.setChecked(checked)
            this@ProtocolManagerActivity.cbAutoUpdate?.setChecked(checked)
            ProtocolDownloadUtil.saveAutoUpdate(checked)
        }
        llAutoUpdate?.setOnClickListener {
            val checked =
                !(this@ProtocolManagerActivity.cbAutoUpdate?.isChecked ?: false)   //得到状态的反状态
            cbAutoUpdate?.setChecked(checked)
            this@ProtocolManagerActivity.cbAutoUpdate?.setChecked(checked)
            ProtocolDownloadUtil.saveAutoUpdate(checked)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rows are redrawn only while the dialog is visible.
        if (protocolDialog?.isShowing == true) {
            adapterDialog?.notifyDataSetChanged()
        }
        refreshAutoUpdate()
        // The view model is asked to update progress, which may have changed while the screen was
        // in the background.
        mCurrentVM.refreshDownloadProgress()
    }

    override fun onDestroy() {
        // The endless rotation is stopped and the dialog dismissed before super.onDestroy.
        currentRefreshAnim?.stop()
        protocolDialog?.dismiss()
        super.onDestroy()
    }

}
