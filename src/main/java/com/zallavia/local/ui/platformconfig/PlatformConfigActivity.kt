/*
 * Shows a platform connection configuration and lets the user edit it: the enable switch, the
 * address method, primary and backup IP, primary and backup URL, and the port. initData asks the
 * view model for the current config and starts observing its action stream. The
 * ACTION_PLATFORM_CONFIG event stores the returned bean in mCurrentPlatformConfigBean and fills
 * the setting bars. Each bar's click handler opens a dialog, validates the input and writes it
 * straight into that shared bean and the bar's text. The right-click action copies the bean into a
 * SavePlatformConfigBean, checks the required fields against mSelectedItem and hands it to the
 * view model, whose save event closes the screen when the code is 0.
 */
package com.zallavia.local.ui.platformconfig

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.layout.SettingBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.kyleduo.switchbutton.SwitchButton

@Route(path = RouteMrg.LOCAL_PLATFORM_CONFIG)
class PlatformConfigActivity : LocalVmActivity<PlatformConfigVm>() {
    /**
     * Each view is looked up lazily on first access, so it must not be read before the layout from
     * getLayoutId is set. An id that is not in the layout gives null, and the safe calls below
     * then skip that view.
     */
    val sbbEnable: SwitchButton? by lazy { findViewById<SwitchButton>(R.id.sbb_enable_statue) }
    val sbAddressMethod: SettingBar? by lazy { findViewById<SettingBar>(R.id.sb_address_method) }
    val sbIpAddress: SettingBar? by lazy { findViewById<SettingBar>(R.id.sb_ip_address) }
    val sbBakIpAddress: SettingBar? by lazy { findViewById<SettingBar>(R.id.sb_bak_ip_address) }
    val sbUrlAddress: SettingBar? by lazy { findViewById<SettingBar>(R.id.sb_url_address) }
    val sbBakUrlAddress: SettingBar? by lazy { findViewById<SettingBar>(R.id.sb_bak_url_address) }
    val sbPort: SettingBar? by lazy { findViewById<SettingBar>(R.id.sb_port) }
    /**
     * Stays null until the ACTION_PLATFORM_CONFIG event arrives. Until then, every edit made
     * through the safe calls below is dropped.
     */
    var mCurrentPlatformConfigBean: PlatformConfigBean? = null
    // Selected address method: 1 makes the URL required, any other value the IP
    var mSelectedItem = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_platform_config
    }

    /**
     * The backup bars reuse the primary labels with a " 2" suffix, and their dialog titles below
     * do the same.
     */
    override fun initView() {
        sbBakIpAddress?.setLeftText(getString(R.string.IP) + " 2")
        sbBakUrlAddress?.setLeftText(getString(R.string.URL) + " 2")
        initListener()
    }

    private fun initListener() {
        // A checked switch maps to enable 2 and an unchecked one to 1. The observer sets the
        // loaded state with setCheckedNoEvent so that this listener does not fire during loading.
        sbbEnable?.setOnCheckedChangeListener { compoundButton, b ->
            mCurrentPlatformConfigBean?.enable = if (b) 2 else 1
        }
        ClickUtils.applySingleDebouncing(sbAddressMethod) {
            val list = ArrayList<String>()
            mCurrentPlatformConfigBean?.addressMethodList?.forEach { addressMethod ->
                list.add(addressMethod.description ?: "")
            }
            MenuDialog.Builder(mContext)
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        sbAddressMethod?.setRightText(data)
                        // A null methodVal is stored as 0. With mSelectedItem then set to 0, the
                        // IP branch below makes the IP address the required field.
                        mCurrentPlatformConfigBean?.apply { addressMethod = addressMethodList?.get(position)?.methodVal ?: 0 }
                        mSelectedItem = mCurrentPlatformConfigBean?.addressMethod ?: 1
                        // The asterisk marks the required address, following the same rule as the
                        // save check: mode 1 requires the URL, and any other mode requires the IP.
                        if (mSelectedItem == 1){
                            sbUrlAddress?.setAsteriskVisible(true)
                            sbIpAddress?.setAsteriskVisible(false)
                        } else {
                            sbIpAddress?.setAsteriskVisible(true)
                            sbUrlAddress?.setAsteriskVisible(false)
                        }
                    }
                })
                .show()
        }
        ClickUtils.applySingleDebouncing(sbIpAddress) {
            // The stored address is split on dots to prefill the four boxes. A missing address
            // falls back to "...", which splits into four empty strings. Any value that does not
            // split into exactly four parts, such as "10.0.0", opens with every box empty.
            val ipAddr = mCurrentPlatformConfigBean?.IPAddr ?: "..."
            val split = ipAddr.split(".")
            val arr = arrayOf("", "", "", "")
            if (split.size == 4) {
                arr[0] = split[0]
                arr[1] = split[1]
                arr[2] = split[2]
                arr[3] = split[3]
            }
            // With auto dismiss off, the dialog stays open after an invalid entry so the user can
            // correct it. It is dismissed explicitly only once a value is accepted.
            IpValueDialog.Builder(mContext)
                .setTitle(getString(R.string.IP))
                .setIp(arr[0], arr[1], arr[2], arr[3])
                .setAutoDismiss(false)
                .setListener(object : IpValueDialog.OnListener {
                    override fun onConfirm(
                        dialog: BaseDialog,
                        ip1: String,
                        ip2: String,
                        ip3: String,
                        ip4: String
                    ) {
                        var content = "${ip1}.${ip2}.${ip3}.${ip4}"
                        // Four empty boxes join into "...". A cleared IP is accepted only in URL
                        // mode; in any other mode it falls through to the empty-box check and is
                        // rejected.
                        if (content == "..." && mSelectedItem == 1) {
                            content = ""
                        } else {
                            // A partly filled address such as "192.168..1" is refused here, before
                            // the regex check runs.
                            if (ip1.length == 0 || ip2.length == 0 || ip3.length == 0 || ip4.length == 0) {
                                ToastUtils.showShort(getString(R.string.设置_请输入正确的ip))
                                return
                            }
                            if (!RegexUtils.isIP(content)) {
                                ToastUtils.showShort(getString(R.string.设置_请输入正确的ip))
                                return
                            }
                        }
                        sbIpAddress?.setRightText(content)
                        mCurrentPlatformConfigBean?.IPAddr = content
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }
                })
                .show()
        }
        ClickUtils.applySingleDebouncing(sbBakIpAddress) {
            val ipAddrBak = mCurrentPlatformConfigBean?.IPAddrBak ?: "..."
            val split = ipAddrBak.split(".")
            val arr = arrayOf("", "", "", "")
            if (split.size == 4) {
                arr[0] = split[0]
                arr[1] = split[1]
                arr[2] = split[2]
                arr[3] = split[3]
            }
            IpValueDialog.Builder(mContext)
                .setTitle(getString(R.string.IP) + " 2")
                .setIp(arr[0], arr[1], arr[2], arr[3])
                .setAutoDismiss(false)
                .setListener(object : IpValueDialog.OnListener {
                    override fun onConfirm(
                        dialog: BaseDialog,
                        ip1: String,
                        ip2: String,
                        ip3: String,
                        ip4: String
                    ) {
                        var content = "${ip1}.${ip2}.${ip3}.${ip4}"
                        // The backup IP can always be cleared, whatever the address method is. A
                        // non-empty value still goes through the same two checks as the primary
                        // IP.
                        if (content == "...") {
                            content = ""
                        } else {
                            if (ip1.length == 0 || ip2.length == 0 || ip3.length == 0 || ip4.length == 0) {
                                ToastUtils.showShort(getString(R.string.设置_请输入正确的ip))
                                return
                            }
                            if (!RegexUtils.isIP(content)) {
                                ToastUtils.showShort(getString(R.string.设置_请输入正确的ip))
                                return
                            }
                        }
                        sbBakIpAddress?.setRightText(content)
                        mCurrentPlatformConfigBean?.IPAddrBak = content
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }
                })
                .show()
        }
        ClickUtils.applySingleDebouncing(sbUrlAddress) {
            val urlAddr = mCurrentPlatformConfigBean?.URLAddr ?: ""
            // The URL dialog accepts at most 150 characters and stays open until a value is
            // accepted.
            InputDialog.Builder(mContext)
                .setTitle(getString(R.string.URL))
                .setContent(urlAddr)
                .setAutoDismiss(false)
                .setMaxLength(150)
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // An empty URL is refused only in URL mode. In IP mode the primary URL can
                        // be cleared.
                        if (mSelectedItem == 1 && TextUtils.isEmpty(content)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空))
                            return
                        }
                        sbUrlAddress?.setRightText(content)
                        mCurrentPlatformConfigBean?.URLAddr = content
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }
                })
                .show()
        }
        ClickUtils.applySingleDebouncing(sbBakUrlAddress) {
            val urlAddrBak = mCurrentPlatformConfigBean?.URLAddrBak ?: ""
            InputDialog.Builder(mContext)
                .setTitle(getString(R.string.URL) + " 2")
                .setContent(urlAddrBak)
                .setMaxLength(150)
                .setAutoDismiss(false)
                .setListener(object : InputDialog.OnListener {
                    // The backup URL is stored as typed, including an empty string, with no
                    // validation.
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        sbBakUrlAddress?.setRightText(content)
                        mCurrentPlatformConfigBean?.URLAddrBak = content
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }
                })
                .show()
        }
        ClickUtils.applySingleDebouncing(sbPort) {
            val port = mCurrentPlatformConfigBean?.port ?: 0
            // The input is limited to five digit characters, so the largest value that can be
            // entered is 99999. A missing port prefills as "0".
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.端口号))
                .setAutoDismiss(false)
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]", "1 - 65535"))
                .setMaxLength(5)
                .setDigits("0123456789")
                .setContent("${port}")
                .setListener(object : InputWithNoteDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空))
                            return
                        }
                        // The emptiness check above and the digits-only filter keep parseInt from
                        // seeing empty or non-numeric text. Values such as 0 or 70000 are refused
                        // with the allowed range shown in the toast.
                        if (Integer.parseInt(content) < 1 || Integer.parseInt(content) > 65535) {
                            ToastUtils.showShort(getString(R.string.请输入整数_数据范围) + "1 - 65535")
                            return
                        }
                        val parseInt =  NumberUtil.parseInt(content)
                        // The accepted value is written to the bar and the bean as the same int.
                        sbPort?.setRightText("${parseInt}")
                        mCurrentPlatformConfigBean?.port = parseInt
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        dialog?.dismiss()
                    }
                })
                .show()
        }
    }

    override fun onRightClick(view: View) {
        // Saving requires confirmation first. All checks and the request happen only inside
        // onConfirm.
        MessageDialog.Builder(mContext)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.健康诊断_确认保存设置) + "?")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The edits are copied into a separate save bean. If no config was ever
                    // loaded, the fallbacks apply: enable 0, protocolType 1, empty addresses, port
                    // 1 and address method 1.
                    val newPlatformConfigBean = SavePlatformConfigBean()
                    newPlatformConfigBean.enable = mCurrentPlatformConfigBean?.enable ?: 0
                    newPlatformConfigBean.protocolType = mCurrentPlatformConfigBean?.protocolType ?: 1
                    newPlatformConfigBean.IPAddr = mCurrentPlatformConfigBean?.IPAddr ?: ""
                    newPlatformConfigBean.IPAddrBak = mCurrentPlatformConfigBean?.IPAddrBak ?: ""
                    newPlatformConfigBean.URLAddr = mCurrentPlatformConfigBean?.URLAddr ?: ""
                    newPlatformConfigBean.URLAddrBak = mCurrentPlatformConfigBean?.URLAddrBak ?: ""
                    newPlatformConfigBean.port = mCurrentPlatformConfigBean?.port ?: 1
                    newPlatformConfigBean.addressMethod = mCurrentPlatformConfigBean?.addressMethod ?: 1


                    // The required address follows mSelectedItem. Mode 1 needs a non-empty URL,
                    // and any other mode needs a non-empty IP that also passes isIP. For example,
                    // an IP of "" in mode 2 stops the save here.
                    if (mSelectedItem == 1) {
                        if (newPlatformConfigBean.URLAddr.isEmpty()) {
                            ToastUtils.showShort("${sbUrlAddress?.getLeftText()} ${getString(R.string.正则_值不能为空)}")
                            return
                        }
                    } else {
                        if (newPlatformConfigBean.IPAddr.isEmpty()) {
                            ToastUtils.showShort("${sbIpAddress?.getLeftText()} ${getString(R.string.正则_值不能为空)}")
                            return
                        }

                        if (!(RegexUtils.isIP(newPlatformConfigBean.IPAddr))) {
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return
                        }
                    }

                    // The port is checked again because a loaded value never passed through the
                    // port dialog. For example, a loaded port of 0 is caught here rather than
                    // sent.
                    if (newPlatformConfigBean.port <= 0 || newPlatformConfigBean.port > 65535) {
                        ToastUtils.showShort(getString(R.string.公共_格式错误))
                        return
                    }
                    // The result comes back as ACTION_PLATFORM_CONFIG_SAVE in initObserver.
                    mCurrentVM.setPlatformConfig(lifecycleOwner, context, newPlatformConfigBean)
                }

            })
            .show()
    }

    fun isUrl(url: String): Boolean {
        val regex = "[a-zA-z0-9]+://[^\\s]*"
        return Regex(regex).matches(url)

    }

    override
    fun initData() {
        // The load request starts here, and its reply is handled by the observer registered right
        // after in initObserver.
        mCurrentVM.getPlatformConfig(lifecycleOwner, context)
        initObserver()
    }

    private fun initObserver() {
        // Events are dispatched on their action string. msg is cast to the type each action
        // expects, and a failed cast gives null.
        mCurrentVM.getAction().observe(lifecycleOwner, DataObserver { data: PlatformConfigAction ->
            when (data.action) {
                "showToast" -> ToastUtils.showShort(data.msg as? String)
                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
                "ACTION_PLATFORM_CONFIG" -> {
                    val bean = data.msg as? PlatformConfigBean
                    bean?.let {
                        mCurrentPlatformConfigBean = it
                        sbbEnable?.setCheckedNoEvent(it.enable == 2)
                        // The address method list is passed to the view model's addressMethodTrans
                        // before its descriptions are read below.
                        it.addressMethodList?.let {list ->
                            mCurrentVM.addressMethodTrans(context, list)
                        }
                        // This finds the entry whose methodVal equals the stored addressMethod.
                        // mSelectedItem is updated only when a match exists; otherwise it keeps
                        // its previous value and the method bar shows an empty string.
                        val currentSeletedAddressMethod = it.addressMethodList?.firstOrNull { addressMethod ->
                            addressMethod.methodVal == it.addressMethod
                        }
                        val description = currentSeletedAddressMethod?.let {dp ->
                            mSelectedItem = dp.methodVal ?: 1
                            dp.description
                        } ?: ""
                        sbAddressMethod?.setRightText(description)
                        sbIpAddress?.setRightText(it.IPAddr)
                        sbBakIpAddress?.setRightText(it.IPAddrBak)
                        sbUrlAddress?.setRightText(it.URLAddr)
                        sbBakUrlAddress?.setRightText(it.URLAddrBak)
                        sbPort?.setRightText("${it.port}")
                        // The asterisk state is rebuilt from mSelectedItem after loading, in the
                        // same way as the address-method menu handler does it.
                        if (mSelectedItem == 1){
                            sbUrlAddress?.setAsteriskVisible(true)
                            sbIpAddress?.setAsteriskVisible(false)
                        } else {
                            sbIpAddress?.setAsteriskVisible(true)
                            sbUrlAddress?.setAsteriskVisible(false)
                        }
                    }
                }

                "ACTION_PLATFORM_CONFIG_SAVE" -> {
                    val deviceResponseBean = data.msg as? DeviceResponseBean
                    deviceResponseBean?.let {
                        // Code 0 shows a success toast and closes the screen. Any other code, or a
                        // msg that is not a DeviceResponseBean, shows the failure toast and keeps
                        // the screen open.
                        if (it.code == 0) {
                            ToastUtils.showShort(getString(R.string.公共_保存成功))
                            finish()
                        } else {
                            ToastUtils.showShort(getString(R.string.保存失败))
                        }
                    } ?: ToastUtils.showShort(getString(R.string.保存失败))
                }
            }
        })
    }
}
