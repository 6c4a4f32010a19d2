/*
 * Shows the points of one block, passed in the "data" intent extra, as a list the user can edit
 * and then send as one batch. Edits made through the IP, list and text dialogs are written into
 * the point beans, and their addresses are recorded in the adapter. Switch changes go straight to
 * the view model. Saving needs every point out of UI_TYPE_NO_VALUE, a confirmation and an auth
 * check, and it is cancelled with a reload when an edited point has become a no-show control
 * point. The view model drives the list and the waiting dialog through LiveData. Send results
 * arrive as key events in dealLocalInfo, where success shows a dialog that closes the activity.
 */
package com.zallavia.local.ui.morepoint

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
import android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.setting.adapter.SettingAdapter
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.morepoint.adapter.MorePointAdapter
import com.zallavia.local.ui.morepoint.module.MorePointVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.local.util.security.SecurityIdentityAuthUtil
import com.zallavia.main.util.ClickUtil
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Opened through ARouter by this route; the caller must put a YKBlockBean in the "data" extra, or
 * initData finishes the activity at once.
 */
@Route(path = RouteMrg.LOCAL_MORE_POINT)
class MorePointActivity : LocalVmActivity<MorePointVm>() {

    /**
     * Lazy, so the view lookup happens on first use, after the layout is set.
     */
    val recyclerView: RecyclerView? by lazy { findViewById(R.id.recyclerView) }
    val tvSave: TextView by lazy { findViewById(R.id.tvSave) }
    /**
     * Created in initView; its data list is replaced each time the view model publishes points.
     */
    var adapter: MorePointAdapter? = null
    /**
     * The block being edited; initData closes the screen if none arrived.
     */
    var blockPoint: YKBlockBean? = null

    override fun getLayoutId(): Int = R.layout.activity_local_more_point

    override fun initView() {
        // Debounced so repeated taps do not open several confirmation dialogs.
        ClickUtil.applySingleDebouncing(tvSave) {
            if (blockPoint == null) return@applySingleDebouncing
            if (null == adapter || adapter?.count == 0) {
                return@applySingleDebouncing
            }
            // A single point still in UI_TYPE_NO_VALUE blocks the whole save, since all values are
            // sent together.
            adapter?.data?.forEach {
                if (it.uiType == PointUIType.UI_TYPE_NO_VALUE) {
                    toast(R.string.协议_协议点位配置错误)
                    return@applySingleDebouncing
                }
            }
            showSaveConfigDialog()
        }
        adapter = MorePointAdapter(this)
        // Switch changes skip the edit tracking the dialogs use and go to the view model after
        // authentication; the as? cast passes null to dealSwitchInfo for any item that is not a
        // YKPointBean.
        adapter?.listener = object : SettingAdapter.OnCheckedChangeListener {
            override fun onCheckedChanged(position: Int, result: Boolean) {
                SecurityIdentityAuthUtil.requireAuth(this@MorePointActivity, this@MorePointActivity, {
                    mCurrentVM.dealSwitchInfo(adapter!!.getItem(position) as? YKPointBean, result)
                })
            }
        }
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                val point = adapter?.getItem(position)
                // Taps on points whose address is a no-show control point open no dialog.
                if (ProtocolUtil.isNoShowControlPoint(point!!.address)) {
                    return
                }
                SecurityIdentityAuthUtil.requireAuth(this@MorePointActivity, this@MorePointActivity, {
                    // UI_TYPE_NO_VALUE_WRITE shares the text dialog with UI_TYPE_EDIT but starts
                    // empty; switch rows do nothing here because their changes come through the
                    // checked listener.
                    when (point?.uiType) {
                        PointUIType.UI_TYPE_IP -> showIpDialog(point as? YKPointBean)
                        PointUIType.UI_TYPE_LIST -> showListDialog(point as? YKPointBean)
                        PointUIType.UI_TYPE_EDIT -> showEditDialog(point as? YKPointBean)
                        PointUIType.UI_TYPE_NO_VALUE_WRITE -> showEditDialog(point as? YKPointBean)
                        PointUIType.UI_TYPE_SWITCH -> {

                        }
                    }
                })
            }

        })
        recyclerView?.adapter = adapter;
    }

    override fun initData() {
        if (intent.hasExtra("data")) {
            val data = intent.getSerializableExtra("data")
            blockPoint = data as? YKBlockBean
        }
        if (blockPoint == null) {
            finish()
            return
        }
        // The view model sends waiting-dialog and refresh requests as SettingAction values;
        // NOTIFY_ADAPTER carries the list positions to redraw.
        mCurrentVM.mAction.observe(this, Observer { action: SettingAction ->
            if (action.action == SettingAction.ACTION_SHOW_WAITING) {
                showDialog(action.msg as? String)
            } else if (action.action == "dismissWaitingDialog") {
                hideDialog()
            } else if (action.action == SettingAction.NOTIFY_ADAPTER) {
                // Only a list payload is handled, and each listed position is redrawn on its own
                // rather than the whole list.
                if (action.msg is ArrayList<*>) {
                    val positions: ArrayList<Int> = action.msg as ArrayList<Int>
                    if (positions.isNotEmpty()) {
                        for (position in positions) {
                            adapter?.notifyItemChanged(position)
                        }
                    }
                }

            }
        })
        mCurrentVM.points.observe(this, Observer { points: List<PointBean?>? ->
            adapter?.data = points;
        })
        setTitle(blockPoint?.title)
        // Called after both observers are registered, so the first results from initData reach
        // them.
        mCurrentVM.initData(blockPoint!!)
    }

    override fun onResume() {
        super.onResume()
        // An empty list has nothing to redraw; otherwise every row is refreshed on return so that
        // values changed elsewhere show.
        if (null != adapter && adapter?.count == 0) {
            return
        }
        Timber.tag("Test").d("准备更新列表:MorePointActivity")
        adapter?.notifyDataSetChanged()
    }

    private fun showSaveConfigDialog() {
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(R.string.设置_是否下发所有设置)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(
                object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Authentication wraps both the no-show check and the send, so neither
                        // runs until identity is confirmed.
                        SecurityIdentityAuthUtil.requireAuth(this@MorePointActivity, this@MorePointActivity, {
                            try {
                                //检查是否包含不可显示的参数
                                if (blockPoint?.pointList != null) {
                                    // Only points edited on this screen are checked; if one of
                                    // them is now a no-show control point, the save is aborted and
                                    // the block is reloaded so the list matches the current
                                    // configuration.
                                    for (point in blockPoint?.pointList!!) {
                                        //如果修改的可设置项中包含不可显示的项目
                                        if (adapter?.isEditInfo(point.address) == true) {
                                            val isNoShowPointAddress =
                                                ProtocolUtil.isNoShowControlPoint(
                                                    point.address
                                                )
                                            if (isNoShowPointAddress) {
                                                ToastUtils.show(R.string.可设置项已改变请重试)
                                                mCurrentVM.initData(blockPoint!!)
                                                return@requireAuth
                                            }
                                        }
                                    }
                                }
                                // The send is asynchronous; its outcome comes back through
                                // dealLocalInfo as setting_success or setting_fail.
                                mCurrentVM.saveConfig(blockPoint!!);
                            } catch (e: Exception) {
                                // An exception here is only logged, and the user sees no message.
                                Timber.tag("Test").d(e, ";保存多个点位异常:")
                            }
                        })
                    }
                }).show()
    }

    /**
     * It has no cancel button and cannot be dismissed, so confirming is the only way out, and that
     * closes the activity.
     */
    private fun showConfigSuccess() {
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(R.string.设置_下发成功提示)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setCancel(null)
            .setCancelable(false)
            .setListener(
                object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        finish()
                    }
                }).show()
    }

    private fun showIpDialog(point: YKPointBean?) {
        if (point != null) {
            val ips = arrayOf("", "", "", "")
            val value = point.value
            if (value != null && value.contains(".")) {
                val split = value.split(".")
                for (index in split.indices) {
                    ips[index] = split[index]
                }
            }
            IpValueDialog.Builder(mContext)
                .setTitle(point.title)
                .setIp(ips[0], ips[1], ips[2], ips[3])
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setAutoDismiss(false)
                .setListener(object : IpValueDialog.OnListener {
                    override fun onConfirm(
                        dialog: BaseDialog,
                        ip1: String,
                        ip2: String,
                        ip3: String,
                        ip4: String
                    ) {
                        // With auto-dismiss off, the dialog stays open until all four fields are
                        // filled.
                        if (ip1.length == 0 || ip2.length == 0 || ip3.length == 0 || ip4.length == 0) {
                            toast(R.string.设置_请输入正确的ip)
                        } else {
                            dialog?.dismiss();
                            // The value is rebuilt from the four parts joined by dots, and the
                            // address is then recorded as edited so the save check can see it.
                            point.setValue("$ip1.$ip2.$ip3.$ip4", true);
                            adapter?.addEditInfo(point.address)
                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onCancel(dialog: BaseDialog) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }
    }

    private fun showListDialog(ykPointBean: YKPointBean?) {
        if (ykPointBean != null) {
            // Both lists are filled in the same order, so a menu position maps to the key at the
            // same index; the menu shows the values, but the key is what gets stored.
            val keyList: ArrayList<Any?> = ArrayList()
            val valueList: MutableList<Any?> = ArrayList()
            val listItem = ykPointBean.listItem
            for ((key, value) in listItem) {
                keyList.add(key)
                valueList.add(value)
            }

            MenuDialog.Builder(mContext)
                .setList(valueList)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(MenuDialogListener(ykPointBean, keyList, this@MorePointActivity))
                .show()
        }
    }

    /**
     * Holds the activity through a WeakReference so an open menu does not keep a finished activity
     * alive; a selection made after the activity is gone is dropped.
     */
    private class MenuDialogListener internal constructor(
        ykPointBean: YKPointBean,
        keyList: ArrayList<Any?>,
        morePointActivity: MorePointActivity
    ) : MenuDialog.OnListener<Any?> {

        private val mMorePointActivity = WeakReference(morePointActivity)
        private val mKeyList: ArrayList<Any?> = keyList
        private val mYkPointBean: YKPointBean = ykPointBean

        override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
            dialog?.dismiss();
            val morePointActivity = mMorePointActivity.get()
            if (morePointActivity != null) {
                // Stores the key for the chosen position as text, through the one-argument
                // setValue the other dialogs do not use.
                mYkPointBean.setValue("" + mKeyList[position]);
                morePointActivity.adapter?.addEditInfo(mYkPointBean.address)
                morePointActivity.adapter?.notifyDataSetChanged()
            }
        }

        override fun onCancel(dialog: BaseDialog?) {
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    private fun showEditDialog(ykPointBean: YKPointBean?) {
        // UI_TYPE_NO_VALUE_WRITE points start with empty content instead of their current value.
        var value: String? = ykPointBean?.value
        if (ykPointBean != null) {
            if (PointUIType.UI_TYPE_NO_VALUE_WRITE == ykPointBean.uiType) {
                value = ""
            }
        }

        if (ykPointBean != null) {
            val hintText: String = "" + ykPointBean.title
            val builder = InputDialog.Builder(mContext)
                .setTitle(hintText)
                .setContent(value)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // The view model returns an error text, or null or empty for valid input;
                        // on error the text is shown and the dialog stays open, because
                        // auto-dismiss is off.
                        val checkInput = mCurrentVM.checkInput(ykPointBean, content)
                        if (checkInput != null && checkInput.isNotEmpty()) {
                            toast(checkInput)
                        } else {
                            dialog?.dismiss();
                            ykPointBean.setValue(content, true)
                            adapter?.addEditInfo(ykPointBean.address)
                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss();
                    }
                })

            // String registers get a text keyboard, while float and all integer register types get
            // a signed decimal number keyboard; any other type keeps the dialog's default input
            // type.
            when (ykPointBean.regType) {
                RegType.TYPE_STRING -> builder.setInputType(TYPE_CLASS_TEXT)
                RegType.TYPE_FLOAT_16, RegType.TYPE_FLOAT_32
                -> builder.setInputType(TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_SIGNED or TYPE_NUMBER_FLAG_DECIMAL)
                RegType.TYPE_UNSIGN_8,
                RegType.TYPE_SIGNED_8,
                RegType.TYPE_UNSIGN_16,
                RegType.TYPE_SIGNED_16,
                RegType.TYPE_UNSIGN_32,
                RegType.TYPE_SIGNED_32
                -> builder.setInputType(TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_SIGNED or TYPE_NUMBER_FLAG_DECIMAL)
            }

            builder.show()
        }
    }

    /**
     * One event can carry several entries, and each is handled in order.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        val keyEvent = event.keyEvent
        if (keyEvent != null) {
            for (info in keyEvent) {
                when (info.type) {
                    "setting_success" -> {
                        // The success is reported to the auth helper before the waiting dialog is
                        // swapped for the success dialog.
                        SecurityIdentityAuthUtil.notifyOperation()
                        hideDialog()
                        showConfigSuccess()
                    }

                    "setting_fail" -> {
                        // The failure text is shown only when the payload is a String; the waiting
                        // dialog is hidden either way.
                        if (info.data is String) {
                            toast(info.data);
                        }
                        hideDialog()
                    }

                    "point_info" -> {
                        // Incoming point data goes to the view model, which republishes it through
                        // points and mAction.
                        mCurrentVM.dealPointInfo(info.data as? MutableList<PointBean>);
                    }

                }
            }
        }
    }
}
