/*
 * Lets the user pick an upgrade type and then go on to device selection with that choice. The view
 * model is asked for the types as soon as the view is built, and the upgradeTypes observer
 * preselects the first entry. Tapping the type row opens a menu of the types; if none are loaded
 * yet, it fetches them again and sets showMenu so that the observer opens the menu when they
 * arrive. The view model's mAction events drive the toasts, the waiting dialog and a protocol tip
 * dialog.
 */
package com.zallavia.local.ui.upgradekc541.upgradetype

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.ui.upgradekc541.upgradetype.module.UpgradeTypeVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.main.util.ClickUtil

/**
 * 描　述：kc541升级类型
 */
@Route(path = RouteMrg.LOCAL_DEVICE_UPGRADE_TYPE_KC541)
class UpgradeTypeKC541Activity : LocalVmActivity<UpgradeTypeVm>() {




    val llUpgradeType by lazy { findViewById<LinearLayout>(R.id.llUpgradeType) }
    val tvUpgradeType by lazy { findViewById<TextView>(R.id.tvUpgradeType) }

    val tvNext by lazy { findViewById<TextView>(R.id.tvNext) }


    /**
     * Kept so that a second tap does not stack another menu on an open one, and so that onDestroy
     * can dismiss it.
     */
    var typeDialig: BaseDialog? = null

    var protocolDialog: BaseDialog? = null


    /**
     * The current selection; it stays null until a list arrives or the user picks an entry, and
     * Next will not route while it is null.
     */
    var upgradeType: UpgradeTypeBean? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_kc541_upgrade_type
    }

    /**
     * Set when a tap finds no types loaded. The upgradeTypes observer clears it before it opens
     * the menu, so each such tap opens the menu at most once.
     */
    var showMenu = false

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        ClickUtil.applySingleDebouncing(llUpgradeType) {
            // A cached non-empty list opens the menu at once; a null or empty one triggers a new
            // fetch instead.
            val typeList = mCurrentVM.upgradeTypes.value
            if (typeList.isNullOrEmpty()) {
                showMenu = true
                mCurrentVM.requestUpgradeList()
            } else {
                showMenu = false
                showTypeDialog(typeList)
            }
        }

        ClickUtil.applySingleDebouncing(tvNext) {
            if (upgradeType == null) {
                toast(R.string.请选择升级类型)
            } else {
                // Null was ruled out just above, so the route always receives the selected bean.
                RouteMrg.toSelectUpgradeDeviceKC541(upgradeType!!)
            }
        }

        // Fetching here lets the first type be preselected without any tap.
        mCurrentVM.requestUpgradeList()

    }

    override fun initData() {
        mCurrentVM.mAction.observe(this) { selectModeAction ->

            when (selectModeAction.action) {
                "showToast" -> {
                    (selectModeAction.message as? String)
                        ?.let { toast(selectModeAction.message as CharSequence) }
                }

                "showWaitingDialog" -> {
                    showDialog()
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

                // 显示协议提示弹窗
                "showProtocolTipDialog" -> {
                    // The message carries the protocol error code; a message that is not an Int
                    // becomes null, which showProtocolTipDialog maps to -1.
                    val code =
                        selectModeAction.message as? Int
                    showProtocolTipDialog(code)
                }

            }
        }

        mCurrentVM.upgradeTypes.observe(this) { data ->
            if (data.isNullOrEmpty()) {
                return@observe
            }

            // Every non-empty emission resets the selection to the first item and replaces any
            // earlier pick.
            refreshUpgradeType(data[0])

            if (showMenu) {
                showMenu = false
                showTypeDialog(data)
            }
        }
    }

    private fun showTypeDialog(list: List<UpgradeTypeBean>?) {
        // Returns early if the menu is already open, so repeated taps cannot open a second menu.
        if (typeDialig?.isShowing == true) {
            return
        }
        val typeList = mutableListOf<String>()
        val beanList = mutableListOf<UpgradeTypeBean>()
        // Beans with no description are skipped, and both lists grow together so a menu position
        // indexes the matching bean. For example, [A, B without a description, C] shows A and C,
        // and position 1 maps to C.
        list?.forEachIndexed { index, upgradeTypeBean ->
            upgradeTypeBean.description?.let {
                typeList.add(it)
                beanList.add(upgradeTypeBean)
            }

        }
        typeDialig = MenuDialog.Builder(this)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setList(typeList)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dialog?.dismiss()
                    // The position is checked against the size of the shown types before indexing
                    // into them. A null list gives no shown types.
                    if (beanList.size > position) {
                        refreshUpgradeType(beanList[position])
                    }
                }
            })
            .create()
        typeDialig?.show()
    }

    private fun refreshUpgradeType(upgradeTypeBean: UpgradeTypeBean) {
        upgradeType = upgradeTypeBean
        tvUpgradeType?.text = upgradeType?.description ?: ""
    }


    /**
     * 显示协议提示弹窗
     */
    private fun showProtocolTipDialog(code: Int?) {
        //解析协议失败
        val msg = ProtocolUtil.getNotProtocolTip(code ?: -1)

        // Any earlier tip is closed first, so repeated codes leave only one dialog on screen.
        protocolDialog?.dismiss()

        val builder = MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(msg)
            .setConfirm(getString(R.string.我知道了))
            .setCancel(null)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                }
            })
        // Left-aligns the message body.
        builder.messageView1?.gravity = Gravity.LEFT
        protocolDialog = builder.create()
        protocolDialog?.show()
    }


    override fun onDestroy() {
        // Both dialogs are dismissed before teardown so that neither outlives the Activity's
        // window.
        typeDialig?.dismiss()
        protocolDialog?.dismiss()
        super.onDestroy()
    }


}
