/*
 * Shows the APN settings (APN name, user name, password and authentication type) that
 * ApnParameterVm loads, lets the user edit each one in a dialog, and sends them to be saved after
 * a confirmation prompt. initData asks the view model for data and subscribes to its streams; each
 * uartResult value is drawn by refreshUI. Edits are written straight into the ApnBean held by
 * uartResult, and refreshUI is then called directly to redraw the rows. A rebootResult logs the
 * user out and returns to SelectModelActivity.
 */
package com.zallavia.local.ui.apnparameter

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.serialportconfiguration.bean.ApnBean
import com.zallavia.local.ui.serialportconfiguration.bean.ApnType
import com.zallavia.local.ui.serverparameter.module.ApnParameterVm
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.main.util.ClickUtil

/**
 * Registered under an ARouter path, so other screens open it through RouteMrg.LOCAL_APN_PARAMETER.
 */
@Route(path = RouteMrg.LOCAL_APN_PARAMETER)
class ApnParameterActivity : LocalVmActivity<ApnParameterVm>() {

    /**
     * Views are looked up lazily on first use. Each ll* row is the click target for one setting,
     * and the matching tv* view shows that setting's current value.
     */
    val llApnName by lazy { findViewById<LinearLayout>(R.id.ll_apn_name) }

    val tvApnName by lazy { findViewById<TextView>(R.id.tv_apn_name) }

    val llUserName by lazy { findViewById<LinearLayout>(R.id.ll_user_name) }

    val tvUserName by lazy { findViewById<TextView>(R.id.tv_user_name) }

    val llPassword by lazy { findViewById<LinearLayout>(R.id.ll_password) }

    val tvPassword by lazy { findViewById<TextView>(R.id.tv_password) }

    val llAuthEntication by lazy { findViewById<LinearLayout>(R.id.ll_auth_entication) }

    val tvAuthEntication by lazy { findViewById<TextView>(R.id.tv_auth_entication) }

    /**
     * Visible only while there is no ApnBean to show; refreshUI toggles it.
     */
    val vEmpty by lazy { findViewById<View>(R.id.v_empty) }

    val tvSave by lazy { findViewById<TextView>(R.id.tv_save) }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_apn_parameter
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // Clicks are debounced. The text currently shown becomes the dialog's starting content, or
        // an empty string if the view or its text is null.
        ClickUtil.applySingleDebouncing(llApnName) {
            showEditDialog(getString(R.string.APN名字), tvApnName?.text?.toString() ?: "", ApnType.TYPE_APN_NAME)
        }

        ClickUtil.applySingleDebouncing(llUserName) {
            showEditDialog(getString(R.string.用户名), tvUserName?.text?.toString() ?: "", ApnType.TYPE_USER_NAME)
        }

        ClickUtil.applySingleDebouncing(llPassword) {
            showPasswordDialog(getString(R.string.密码), tvPassword?.text?.toString() ?: "", ApnType.TYPE_PASSWORD)
        }

        ClickUtil.applySingleDebouncing(llAuthEntication) {
            showMenuDialog(ApnType.TYPE_AUTH_ENTICATION)
        }

        ClickUtil.applySingleDebouncing(tvSave) {
            dealSaveInfo()
        }
    }


    override fun initData() {
        // Asks the view model to load the settings, then registers the observers that will receive
        // the result and the status actions.
        mCurrentVM.requestData()
        initObserver()
    }

    private fun initObserver() {
        // Maps string action names from the view model to UI effects. Any other action name is
        // ignored, and a message that isn't a String shows an empty wait dialog or no toast.
        mCurrentVM.mAction.observe(this, DataObserver<SelectModeAction> { action ->
            when (action.action) {
                "showWaitingDialog" -> {
                    showDialog(action.message as? String)
                }
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
                "showToast" -> {
                    (action.message as? String)?.let {
                        ToastUtils.showShort(it)
                    }
                }
            }
        })

        mCurrentVM.uartResult.observe(this, DataObserver {
            refreshUI(it)
        })

        // Passing false to finishToActivity keeps SelectModelActivity itself open and closes the
        // activities above it.
        mCurrentVM.rebootResult.observe(this, DataObserver {
            //退出登录并返回模式选择页面
            exitLogin(true)
            ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
        })
    }

    /**
     * A device_offline key event whose DeviceOfflineBean has type 1 closes the waiting dialog. A
     * null keyEvent list, other event types or other bean types do nothing beyond the base
     * handling.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        event.keyEvent?.let {
            it.forEach {
                when(it.type) {
                    "device_offline" -> {
                        val eventBean = it.data
                        if (eventBean is DeviceOfflineBean && eventBean.type == 1) {
                            hideDialog()
                        }
                    }
                }
            }
        }
    }

    private fun refreshUI(it: ApnBean?) {

        // A null bean shows the empty view and leaves the old texts in place. A non-null bean
        // hides the empty view and writes each field, with null fields shown as empty strings.
        vEmpty?.isGone = it != null

        it?.let {
            tvApnName?.text = it.apnName ?: ""
            tvUserName?.text = it.userName ?: ""
            tvPassword?.text = it.passWord ?: ""
            tvAuthEntication?.text = it.authEnticationName ?: ""
        }
    }

    /**
     * 密码输入框
     */
    private fun showPasswordDialog(title: String, content: String, type: ApnType) {
        PasswordInputDialog.Builder(this)
            .setTitle(title)
            .setHint("")
            .setContent(content)
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            // 设置点击按钮后不关闭对话框
            .setAutoDismiss(false)
            .setInputRegex("\\S+")
            .apply {
                // Only the password type gets the restricted character set, the password input
                // type and a 20-character limit.
                if (type == ApnType.TYPE_PASSWORD) {
                    inputView?.keyListener = DigitsKeyListener.getInstance(getString(R.string.digiet_letter_figures_partial_symbol))
                    inputView?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    setMaxLength(20)
                }
            }
            .setListener(object : PasswordInputDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // checkInput returns null or empty when the value is accepted. Otherwise its
                    // message is toasted, and since auto-dismiss is off, the dialog stays open for
                    // correction.
                    val result = mCurrentVM.checkInput(content, type)
                    if (result.isNullOrEmpty()) {
                        dealInfo(content, type)
                        dialog?.dismiss()
                    } else toast(result)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            }).show()
    }

    /**
     * 设置输入框弹框
     */
    private fun showEditDialog(title: String, content: String, type: ApnType) {
        InputDialog.Builder(mContext)
            .setTitle(title)
            .setContent(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            // 设置点击按钮后不关闭对话框
            .setAutoDismiss(false)
            .setInputRegex("\\S+")
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    val result = mCurrentVM.checkInput(content, type)
                    if (result.isNullOrEmpty()) {
                        dealInfo(content, type)
                        dialog?.dismiss()
                    } else toast(result)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
            .apply {
                // For APN name and user name, the regex set above is cleared, input is capped at
                // 31 characters, and keys are limited to the same character set used for the
                // password. Other types keep the "\\S+" regex.
                when(type){
                    ApnType.TYPE_APN_NAME, ApnType.TYPE_USER_NAME -> {
                        inputView?.inputType = EditorInfo.TYPE_CLASS_TEXT
                        setInputRegex(null)
                        setMaxLength(31)
                        inputView?.keyListener = DigitsKeyListener.getInstance(getString(R.string.digiet_letter_figures_partial_symbol))
                    }
                    else -> {}
                }
            }
            .show()
    }

    /**
     * 显示菜单弹框
     */
    private fun showMenuDialog(type: ApnType) {
        // Only the authentication type fills the list; any other type would open an empty menu.
        val list = mutableListOf<String>()
        when(type) {
            ApnType.TYPE_AUTH_ENTICATION -> list.addAll(mCurrentVM.getAuthEntications())
            else -> {}
        }

        MenuDialog.Builder(this)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String>{
                override fun onSelected(
                    dialog: BaseDialog?,
                    position: Int,
                    data: String
                ) {
                    // The chosen index is passed on, not the label; dealMenuInfo looks the label
                    // up again.
                    dealMenuInfo(position, type)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }

            }).show()
    }

    /**
     * Changes the ApnBean held by uartResult in place. If that value is null, nothing is stored,
     * and refreshUI then shows the empty view.
     */
    private fun dealInfo(content: String, type: ApnType) {
        when(type) {
            ApnType.TYPE_APN_NAME -> mCurrentVM.uartResult.value?.apnName = content
            ApnType.TYPE_USER_NAME -> mCurrentVM.uartResult.value?.userName = content
            ApnType.TYPE_PASSWORD -> mCurrentVM.uartResult.value?.passWord = content
            else -> {}
        }
        refreshUI(mCurrentVM.uartResult.value)
    }

    private fun dealMenuInfo(position : Int, type: ApnType) {
        when(type) {
            ApnType.TYPE_AUTH_ENTICATION -> {
                // The raw position is stored as authEntication even if it is out of range. The
                // label is updated only for a valid index: with 3 options, position 2 sets it[2],
                // while position 3 leaves the previous name.
                mCurrentVM.uartResult.value?.apply {
                    authEntication = position
                    mCurrentVM.getAuthEntications().let {
                        if (position >= 0 && position < it.size)
                            authEnticationName = it[position]
                    }
                }
            }
            else -> {}
        }
        refreshUI(mCurrentVM.uartResult.value)
    }

    private fun dealSaveInfo() {
        // Nothing is sent until the user confirms. The prompt cannot be dismissed by touching
        // outside it, and cancelling leaves the edited values unsaved.
        MessageDialog.Builder(this)
            .setCanceledOnTouchOutside(false)
            .setTitle(getString(R.string.公共_温馨提示))
            //服务重启提示
            .setMessage(getString(R.string.保存成功服务重启提示) +"?")
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Saves the bean as currently edited; the restart that may follow arrives
                    // through rebootResult.
                    mCurrentVM.requestSaveInfo()
                }

            }).show()
    }
}
