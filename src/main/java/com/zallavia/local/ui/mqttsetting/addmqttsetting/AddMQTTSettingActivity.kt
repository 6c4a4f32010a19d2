/*
 * Screen for adding or editing one MQTT connection entry. Each row opens a debounced input, IP,
 * password or menu dialog, and the chosen value is written straight into that row's TextView,
 * which is where most field values live until saving. Address method and encryption are also kept
 * as integer menu positions; these decide which address and certificate rows are visible and which
 * branches validation takes. Protocol and certificate lists come from the view model's LiveData,
 * and the show flags tell each observer whether a tap is waiting for the list, so it opens a menu
 * instead of prefilling the first entry. On save, dealSaveInfo checks for a duplicate client ID,
 * validates the form, builds an MqttInfo for the view model's saveInfo, and saveResult closes the
 * screen on success.
 */
package com.zallavia.local.ui.mqttsetting.addmqttsetting

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.mqttsetting.addmqttsetting.bean.MqttType
import com.zallavia.local.ui.mqttsetting.addmqttsetting.module.AddMQTTSettingVm
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo
import com.zallavia.main.util.ClickUtil

/**
 * @des 添加MQTT设置
 */
@Route(path = RouteMrg.LOCAL_ADD_MQTT_SETTING)
class AddMQTTSettingActivity : LocalVmActivity<AddMQTTSettingVm>() {

    /**
     * Each view is looked up on first access, so these must not be read before the layout is set.
     * All are nullable, so most uses go through safe calls; the ll rows take clicks, the line
     * views are separators shown or hidden with their rows, and the tv views hold the values.
     */
    val swbEnable: SwitchButton? by lazy { findViewById<SwitchButton>(R.id.swb_enable) }
    val llClientid: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_clientid) }
    val tvClientid: TextView? by lazy { findViewById<TextView>(R.id.tv_clientid) }
    val llUsername: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_username) }
    val tvUsername: TextView? by lazy { findViewById<TextView>(R.id.tv_username) }
    val llPassword: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_password) }
    val tvPassword: TextView? by lazy { findViewById<TextView>(R.id.tv_password) }
    val llAddressMethod: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_address_method) }
    val tvAddressMethod: TextView? by lazy { findViewById<TextView>(R.id.tv_address_method) }
    val lineAddressIp: View? by lazy { findViewById<View>(R.id.line_address_ip) }
    val llAddressIp: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_address_ip) }
    val tvAddressIp: TextView? by lazy { findViewById<TextView>(R.id.tv_address_ip) }
    val lineAddressUrl: View? by lazy { findViewById<View>(R.id.line_address_url) }
    val llAddressUrl: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_address_url) }
    val tvAddressUrl: TextView? by lazy { findViewById<TextView>(R.id.tv_address_url) }
    val llPort: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_port) }
    val tvPort: TextView? by lazy { findViewById<TextView>(R.id.tv_port) }
    val llProtocol: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_protocol) }
    val tvProtocol: TextView? by lazy { findViewById<TextView>(R.id.tv_protocol) }
    val llEncryption: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_encryption) }
    val tvEncryption: TextView? by lazy { findViewById<TextView>(R.id.tv_encryption) }
    val lineServerCertificate: View? by lazy { findViewById<View>(R.id.line_server_certificate) }
    val llServerCertificate: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_server_certificate) }
    val tvServerCertificate: TextView? by lazy { findViewById<TextView>(R.id.tv_server_certificate) }
    val lineClientCertificate: View? by lazy { findViewById<View>(R.id.line_client_certificate) }
    val llClientCertificate: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_client_certificate) }
    val tvClientCertificate: TextView? by lazy { findViewById<TextView>(R.id.tv_client_certificate) }
    val lineClientKeyFile: View? by lazy { findViewById<View>(R.id.line_client_key_file) }
    val llClientKeyFile: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.ll_client_key_file) }
    val tvClientKeyFile: TextView? by lazy { findViewById<TextView>(R.id.tv_client_key_file) }
    val btnSave: TextView? by lazy { findViewById<TextView>(R.id.btn_save) }

    /**
     * Menu position of the address method, -1 until a choice is applied: 0 selects the IP row and
     * 1 the URL row. Any other value skips both address checks in dealSaveInfo, and the saved
     * address is then taken from the IP row.
     */
    var addressMethod = -1
    /**
     * Menu position of the encryption level, -1 until set. 0 needs no certificate rows, 1 needs
     * the server certificate, and 2 also needs the client certificate and key file. dealMenuInfo
     * and dealSaveInfo both branch on these same values.
     */
    var encryption = -1

    /**
     * Entry being edited, read from the data extra, or null when adding. Its id is copied into the
     * saved MqttInfo, and entries with that same id are skipped by the duplicate client ID check.
     */
    var item: MqttInfo? = null
    /**
     * Existing entries from the listData extra; they are used only by the duplicate client ID
     * check in dealSaveInfo.
     */
    var listData: List<MqttInfo>? = null

    /**
     * @des 静默请求用户标志 true:静默 false:非静默
     */
    var silentRequest = true

    /**
     * @des 展示用户选择协议方式
     */
    var showProtocol = false

    /**
     * @des 展示用户选择服务器证书方式
     */
    var showServerCertificate = false

    /**
     * @des 展示用户选择客户端证书方式
     */
    var showClientCertificate = false

    /**
     * @des 展示用户选择客户端秘钥文件方式
     */
    var showClientKeyFile = false

    var editInfoDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_mqtt_setting
    }

    /**
     * Wires every row to its dialog; text rows pass their current text so the dialog opens
     * prefilled. List rows first read the view model's cached LiveData value. If it is null or
     * empty, they set the matching show flag and request the list, and the observer in initData
     * opens the menu once data arrives. Otherwise the menu opens at once with the cached list.
     */
    override fun initView() {
        val color = ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
        swbEnable?.setColor(color, color)

        ClickUtil.applySingleDebouncing(llClientid) {
            showEditDialog(getString(R.string.客户端ID), tvClientid?.text?.toString() ?: "", MqttType.TYPE_CLIENT_ID)
        }

        ClickUtil.applySingleDebouncing(llUsername) {
            showEditDialog(getString(R.string.用户名), tvUsername?.text?.toString() ?: "", MqttType.TYPE_USER_NAME)
        }

        ClickUtil.applySingleDebouncing(llPassword) {
            showPasswordDialog(getString(R.string.密码), tvPassword?.text?.toString() ?: "", MqttType.TYPE_PASSWORD)
        }

        ClickUtil.applySingleDebouncing(llAddressIp) {
            showIpDialog(getString(R.string.IP), tvAddressIp?.text?.toString() ?: "")
        }

        ClickUtil.applySingleDebouncing(llAddressUrl) {
            showEditDialog(getString(R.string.URL), tvAddressUrl?.text?.toString() ?: "", MqttType.TYPE_ADDRESS_URL)
        }

        ClickUtil.applySingleDebouncing(llPort) {
            showEditDialog(getString(R.string.端口号), tvPort?.text?.toString() ?: "", MqttType.TYPE_PORT)
        }

        ClickUtil.applySingleDebouncing(llAddressMethod) {
            showMenuDialog(getString(R.string.地址方式), tvAddressMethod?.text?.toString() ?: "", MqttType.TYPE_ADDRESS_METHOD)
        }

        ClickUtil.applySingleDebouncing(llProtocol) {
            val protocols = mCurrentVM.protocols.value
            if (protocols.isNullOrEmpty()) {
                // The flag must be set before the request, so that the protocols observer treats
                // the result as a user request and opens the menu instead of only filling in the
                // first entry.
                showProtocol = true
                mCurrentVM.requestProtocol()
            } else {
                showMenuDialog(getString(R.string.协议), tvProtocol?.text?.toString() ?: "", MqttType.TYPE_PROTOCOL, protocols)
            }
        }

        // Encryption options are built inside showMenuDialog, so no list is passed here; the
        // selected position becomes the encryption code.
        ClickUtil.applySingleDebouncing(llEncryption) {
            showMenuDialog(getString(R.string.地址方式), tvEncryption?.text?.toString() ?: "", MqttType.TYPE_ENCRYPTION)
        }

        ClickUtil.applySingleDebouncing(llServerCertificate) {
            val certificates = mCurrentVM.serverCertificates.value
            if (certificates.isNullOrEmpty()) {
                showServerCertificate = true
                mCurrentVM.requestServerCertificate()
            } else {
                showMenuDialog(getString(R.string.服务器证书), tvServerCertificate?.text?.toString() ?: "", MqttType.TYPE_SERVER_CERTIFICATE, certificates)
            }
        }

        ClickUtil.applySingleDebouncing(llClientCertificate) {
            val certificates = mCurrentVM.clientCertificates.value
            if (certificates.isNullOrEmpty()) {
                showClientCertificate = true
                mCurrentVM.requestClientCertificate()
            } else {
                showMenuDialog(getString(R.string.客户端证书), tvClientCertificate?.text?.toString() ?: "", MqttType.TYPE_CLIENT_CERTIFICATE, certificates)
            }
        }

        ClickUtil.applySingleDebouncing(llClientKeyFile) {
            val clientKeyFiles = mCurrentVM.clientKeyFiles.value
            if (clientKeyFiles.isNullOrEmpty()) {
                showClientKeyFile = true
                mCurrentVM.requestClientKeyFileList()
            } else {
                showMenuDialog(getString(R.string.客户端秘钥文件), tvClientKeyFile?.text?.toString() ?: "", MqttType.TYPE_CLIENT_KEY_FILE, clientKeyFiles)
            }
        }

        // Saving always goes through a confirmation dialog. Only onConfirm dismisses it and runs
        // dealSaveInfo; cancel does nothing.
        ClickUtil.applySingleDebouncing(btnSave) {
            MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.健康诊断_确认保存设置) + "?")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                        dealSaveInfo()
                    }


                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .show()
        }
    }

    private fun showIpDialog(title: String, ip: String) {
        var ipArray = Array(4) { "" }
        if (ip.contains(".")) {
            val split = ip.split(".")
            split.forEachIndexed { index, s ->
                ipArray[index] = s
            }
        }
        IpValueDialog.Builder(mContext)
            .setTitle(title)
            .setIp(ipArray[0], ipArray[1], ipArray[2], ipArray[3])
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setAutoDismiss(false)
            .setListener(object : IpValueDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String) {
                    if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
                        toast(R.string.设置_请输入正确的ip)
                        return
                    }
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                    val ip = "$ip1.$ip2.$ip3.$ip4"
                    tvAddressIp?.text = ip
                }


                // Auto dismiss is off, so cancel has to close the dialog explicitly.
                override fun onCancel(dialog: BaseDialog) {
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }
            })
            .show()
    }

    /**
     * Validation stops at the first failed rule with a toast, so nothing is saved unless every
     * check passes. The order is: duplicate client ID, address method chosen, address for that
     * method, port present and within 1 to 65535, protocol, encryption, and then the certificate
     * rows the encryption level needs. Only then is the form copied into a new MqttInfo for the
     * view model.
     */
    internal fun dealSaveInfo() {
        if (!TextUtils.isEmpty(tvClientid?.text)) {
            if (!listData.isNullOrEmpty() && !TextUtils.isEmpty(tvClientid?.text)) {
                listData?.forEach { temp ->
                    if (item?.id != temp.id && tvClientid?.text?.toString() == temp.clientId) {
                        // If the selected address row or the port row is empty, no clash is
                        // reported here; the later required-field checks catch those empties.
                        if (addressMethod == 0) {
                            if (!TextUtils.isEmpty(tvAddressIp?.text)) {
                                val address = tvAddressIp?.text?.toString()
                                if (address == temp.address) {
                                    if (!TextUtils.isEmpty(tvPort?.text)) {
                                        val port = (NumberUtil.parseInt(tvPort?.text?.toString()))
                                        if (temp.port != null && port == temp.port) {
                                            // This return leaves dealSaveInfo itself, not just the
                                            // loop, because forEach is an inline function.
                                            toast(R.string.同一服务器下客户端ID不能重复)
                                            return
                                        }
                                    }
                                }
                            }
                        } else if (addressMethod == 1) {
                            if (!TextUtils.isEmpty(tvAddressUrl?.text)) {
                                val address = tvAddressUrl?.text?.toString()
                                if (address == temp.address) {
                                    if (!TextUtils.isEmpty(tvPort?.text)) {
                                        val port = (NumberUtil.parseInt(tvPort?.text?.toString()))
                                        if (temp.port != null && port == temp.port) {
                                            toast(R.string.同一服务器下客户端ID不能重复)
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(tvAddressMethod?.text)) {
            toast(R.string.地址方式不能为空)
            return
        }
        if (addressMethod == 0) {
            if (TextUtils.isEmpty(tvAddressIp?.text)) {
                toast(R.string.IP地址不能为空)
                return
            }
        } else if (addressMethod == 1) {
            if (TextUtils.isEmpty(tvAddressUrl?.text)) {
                toast(R.string.URL地址不能为空)
                return
            }
        }
        if (TextUtils.isEmpty(tvPort?.text)) {
            toast(R.string.端口号不能为空)
            return
        }
        // The parsed port must fall within 1 to 65535, and the [xx1] placeholder in the message
        // resource is replaced with that range. The edit dialog allows up to five digits, so a
        // value such as 70000 can reach this check and is rejected here.
        val port = (NumberUtil.parseInt(tvPort?.text?.toString()))
        if (port < 1 || port > 65535) {
            val content = getString(R.string.值范围xx1)
            toast(content.replace("[xx1]", "1-65535"))
            return
        }
        if (TextUtils.isEmpty(tvProtocol?.text)) {
            toast(R.string.协议不能为空)
            return
        }

        if (TextUtils.isEmpty(tvEncryption?.text)) {
            toast(R.string.加密方式不能为空)
            return
        }

        // Level 1 requires only the server certificate, and level 2 also requires the client
        // certificate and key file. Level 0 and any other value require none of them.
        if (encryption == 1) {
            if (TextUtils.isEmpty(tvServerCertificate?.text)) {
                toast(R.string.服务器证书不能为空)
                return
            }
        } else if (encryption == 2) {
            if (TextUtils.isEmpty(tvServerCertificate?.text)) {
                toast(R.string.服务器证书不能为空)
                return
            }

            if (TextUtils.isEmpty(tvClientCertificate?.text)) {
                toast(R.string.客户端证书不能为空)
                return
            }

            if (TextUtils.isEmpty(tvClientKeyFile?.text)) {
                toast(R.string.客户端秘钥文件不能为空)
                return
            }
        }

        // The URL row is used only when addressMethod is 1; every other value takes the IP row.
        val address = if (addressMethod == 1) tvAddressUrl?.text?.toString() ?: "" else tvAddressIp?.text?.toString() ?: ""

        // Values are read from the row TextViews whether or not the rows are visible. Certificate
        // text chosen or prefilled earlier is therefore saved even at encryption level 0. The
        // this@AddMQTTSettingActivity labels are needed because, inside apply, the bare names
        // addressMethod and encryption would resolve to MqttInfo's own properties.
        val mqttInfo = MqttInfo().apply {
            this.id = this@AddMQTTSettingActivity.item?.id
            // The switch state is stored as 1 when checked and 0 otherwise, matching the enable ==
            // 1 test in initEditInfo.
            this.enable = if (this@AddMQTTSettingActivity.swbEnable?.isChecked == true) 1 else 0
            this.clientId = this@AddMQTTSettingActivity.tvClientid?.text?.toString() ?: ""
            this.userName = this@AddMQTTSettingActivity.tvUsername?.text?.toString() ?: ""
            this.passWord = this@AddMQTTSettingActivity.tvPassword?.text?.toString() ?: ""
            this.addressMethod = this@AddMQTTSettingActivity.addressMethod
            this.address = address
            this.port = NumberUtil.parseInt(this@AddMQTTSettingActivity.tvPort?.text?.toString() ?: "")
            this.protocolFile = this@AddMQTTSettingActivity.tvProtocol?.text?.toString() ?: ""
            this.encryption = this@AddMQTTSettingActivity.encryption
            this.serverCertificate = this@AddMQTTSettingActivity.tvServerCertificate?.text?.toString() ?: ""
            this.clientCertificate = this@AddMQTTSettingActivity.tvClientCertificate?.text?.toString() ?: ""
            this.clientKeyFile = this@AddMQTTSettingActivity.tvClientKeyFile?.text?.toString() ?: ""
        }
        mCurrentVM.saveInfo(mqttInfo)
    }

    /**
     * Address method and encryption get fixed option lists built here, so their menu positions are
     * the integer codes (0 to 1 for address, 0 to 2 for encryption). Every other type shows infos,
     * and a null infos gives an empty menu. A selection hands its text, position and type to
     * dealMenuInfo.
     */
    private fun showMenuDialog(title: String, content: String, type: MqttType, infos: List<String>? = null) {
        val list = ArrayList<String>()
        when (type) {
            MqttType.TYPE_ADDRESS_METHOD -> {
                list.add(getString(R.string.IP))
                list.add(getString(R.string.域名))
            }
            MqttType.TYPE_ENCRYPTION -> {
                list.add(getString(R.string.不加密))
                list.add(getString(R.string.单向加密))
                list.add(getString(R.string.双向加密))
            }

            else -> list.addAll(infos ?: emptyList())
        }
        MenuDialog.Builder(this)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dealMenuInfo(data, position, type)
                }

                override fun onCancel(dialog: BaseDialog?) {}
            }).show()
    }

    /**
     * Applies a menu choice. For address method and encryption, it stores the position and shows
     * or hides rows; for the list types, it only sets the row text. initData and initEditInfo also
     * call it directly to apply defaults or stored codes, so row visibility is driven from this
     * one place. A position outside the handled range is stored, but no row visibility changes.
     */
    private fun dealMenuInfo(data: String, position: Int, type: MqttType) {
        when (type) {
            MqttType.TYPE_ADDRESS_METHOD -> {
                addressMethod = position
                tvAddressMethod?.text = data
                if (position == 0) {
                    lineAddressIp?.visibility = View.VISIBLE
                    llAddressIp?.visibility = View.VISIBLE
                    lineAddressUrl?.visibility = View.GONE
                    llAddressUrl?.visibility = View.GONE
                } else if (position == 1) {
                    lineAddressIp?.visibility = View.GONE
                    llAddressIp?.visibility = View.GONE
                    lineAddressUrl?.visibility = View.VISIBLE
                    llAddressUrl?.visibility = View.VISIBLE
                }
            }

            // Visibility follows the level: 0 hides all three certificate rows, 1 shows only the
            // server certificate row, and 2 shows the server certificate, client certificate and
            // client key file rows.
            MqttType.TYPE_ENCRYPTION -> {
                tvEncryption?.text = data
                encryption = position
                if (position == 0) {
                    lineServerCertificate?.visibility = View.GONE
                    llServerCertificate?.visibility = View.GONE
                    lineClientCertificate?.visibility = View.GONE
                    llClientCertificate?.visibility = View.GONE
                    lineClientKeyFile?.visibility = View.GONE
                    llClientKeyFile?.visibility = View.GONE
                } else if (position == 1) {
                    lineServerCertificate?.visibility = View.VISIBLE
                    llServerCertificate?.visibility = View.VISIBLE
                    lineClientCertificate?.visibility = View.GONE
                    llClientCertificate?.visibility = View.GONE
                    lineClientKeyFile?.visibility = View.GONE
                    llClientKeyFile?.visibility = View.GONE
                } else if (position == 2) {
                    lineServerCertificate?.visibility = View.VISIBLE
                    llServerCertificate?.visibility = View.VISIBLE
                    lineClientCertificate?.visibility = View.VISIBLE
                    llClientCertificate?.visibility = View.VISIBLE
                    lineClientKeyFile?.visibility = View.VISIBLE
                    llClientKeyFile?.visibility = View.VISIBLE
                }
            }

            MqttType.TYPE_PROTOCOL -> {
                tvProtocol?.text = data
            }

            MqttType.TYPE_SERVER_CERTIFICATE -> {
                tvServerCertificate?.text = data
            }

            MqttType.TYPE_CLIENT_CERTIFICATE -> {
                tvClientCertificate?.text = data
            }

            MqttType.TYPE_CLIENT_KEY_FILE -> {
                tvClientKeyFile?.text = data
            }

            else -> {}
        }
    }

    /**
     * Generic text input used for client ID, user name, URL and port. On confirm, the view model's
     * checkInput is called: a null or empty result means the value is valid, so dealInfo writes it
     * and the dialog closes. Otherwise the returned message is toasted, and the dialog stays open
     * because auto dismiss is off. Per-type restrictions are set on inputView after the listener
     * and before show.
     */
    private fun showEditDialog(title: String, content: String, type: MqttType) {
        val builder = InputDialog.Builder(mContext)
            .setTitle(title)
            .setContent(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, s: String) {
                    val checkInput = mCurrentVM.checkInput(s, type)
                    if (checkInput.isNullOrEmpty()) {
                        dealInfo(s, type)
                        dialog?.dismiss()
                    } else {
                        toast(checkInput)
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
        when (type) {
            MqttType.TYPE_CLIENT_ID -> {
                // Client ID accepts only the characters listed in the digiet_letter_figures
                // resource, with at most 32 of them.
                builder.inputView?.keyListener = DigitsKeyListener.getInstance(getString(R.string.digiet_letter_figures))
                builder.setMaxLength(32)
            }

            MqttType.TYPE_USER_NAME -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_TEXT
            }

            MqttType.TYPE_PASSWORD -> {
                builder.inputView?.inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD
                builder.setMaxLength(64)
            }

            MqttType.TYPE_ADDRESS_URL -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_TEXT
                builder.inputView?.setInputRegex("^[^\\u4e00-\\u9fa5\\s%&*]+$")
                builder.setMaxLength(256)
            }

            MqttType.TYPE_PORT -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_NUMBER
                // Port is numeric and at most five characters long; the 1 to 65535 range is
                // enforced later, in dealSaveInfo.
                builder.setMaxLength(5)
            }

            else -> {}
        }
        builder.show()
    }

    /**
     * Follows the same confirm flow as showEditDialog (checkInput, then dealInfo, then dismiss)
     * but uses PasswordInputDialog with an empty hint. The length limit is applied only for
     * TYPE_PASSWORD.
     */
    private fun showPasswordDialog(title: String, content: String, type: MqttType) {
        val builder = PasswordInputDialog.Builder(this)
            .setTitle(title).setHint("")
            .setContent(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
        if (type == MqttType.TYPE_PASSWORD) {
            builder.setMaxLength(61)
        }
        builder.setListener(object : PasswordInputDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?, s: String) {
                val checkInput = mCurrentVM.checkInput(s, type)
                if (checkInput.isNullOrEmpty()) {
                    dealInfo(s, type)
                    dialog?.dismiss()
                } else {
                    toast(checkInput)
                }
            }

            override fun onCancel(dialog: BaseDialog?) {
                dialog?.dismiss()
            }
        }).show()
    }

    /**
     * Writes validated text into the row that matches the type. Menu-driven types fall through to
     * the empty branch and are ignored.
     */
    private fun dealInfo(content: String, type: MqttType) {
        when (type) {
            MqttType.TYPE_CLIENT_ID -> {
                tvClientid?.text = content
            }

            MqttType.TYPE_USER_NAME -> {
                tvUsername?.text = content
            }

            MqttType.TYPE_PASSWORD -> {
                tvPassword?.text = content
            }

            MqttType.TYPE_ADDRESS_URL -> {
                tvAddressUrl?.text = content
            }

            MqttType.TYPE_PORT -> {
                tvPort?.text = content
            }

            else -> {}
        }
    }

    /**
     * The observers are attached first, and only then are the intent extras read and the form
     * filled. List results from the requests at the end therefore reach observers that are already
     * registered.
     */
    override fun initData() {
        // Shows or hides the waiting dialog for the view model's action events. The message is
        // passed only if it is a String; otherwise null is passed.
        mCurrentVM.action.observe(this) {
            when (it.action) {
                SettingAction.ACTION_SHOW_WAITING -> {
                    showDialog(it.msg as? String)
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }
            }
        }

        // If showProtocol was set by a tap, the flag is cleared and the menu opens with the list.
        // An empty list toasts first and then opens an empty menu, while a null list only toasts
        // and leaves the flag set. Without the flag, a non-empty list only prefills the first
        // entry.
        mCurrentVM.protocols.observe(this) {
            if (it.isNullOrEmpty() && showProtocol) {
                toast(R.string.内容为空)
            }
            it?.let {
                if (showProtocol) {
                    showProtocol = false
                    showMenuDialog(getString(R.string.协议), tvProtocol?.text?.toString() ?: "", MqttType.TYPE_PROTOCOL, it)
                } else if (it.isNotEmpty()) {
                    tvProtocol?.setText(it[0])
                }
            }
        }

        // Same two-mode handling as protocols, keyed on showServerCertificate and filling the
        // server certificate row.
        mCurrentVM.serverCertificates.observe(this) {
            if (it.isNullOrEmpty() && showServerCertificate) {
                toast(R.string.内容为空)
            }
            it?.let {
                if (showServerCertificate) {
                    showServerCertificate = false
                    showMenuDialog(getString(R.string.服务器证书), tvServerCertificate?.text?.toString() ?: "", MqttType.TYPE_SERVER_CERTIFICATE, it)
                } else if (it.isNotEmpty()) {
                    tvServerCertificate?.setText(it[0])
                }
            }
        }

        // Same two-mode handling as protocols, keyed on showClientCertificate and filling the
        // client certificate row.
        mCurrentVM.clientCertificates.observe(this) {
            if (it.isNullOrEmpty() && showClientCertificate) {
                toast(R.string.内容为空)
            }
            it?.let {
                if (showClientCertificate) {
                    showClientCertificate = false
                    showMenuDialog(getString(R.string.客户端证书), tvClientCertificate?.text?.toString() ?: "", MqttType.TYPE_CLIENT_CERTIFICATE, it)
                } else if (it.isNotEmpty()) {
                    tvClientCertificate?.setText(it[0])
                }
            }
        }

        // Same two-mode handling as protocols, keyed on showClientKeyFile and filling the client
        // key file row.
        mCurrentVM.clientKeyFiles.observe(this) {
            if (it.isNullOrEmpty() && showClientKeyFile) {
                toast(R.string.内容为空)
            }
            it?.let {
                if (showClientKeyFile) {
                    showClientKeyFile = false
                    showMenuDialog(getString(R.string.客户端秘钥文件), tvClientKeyFile?.text?.toString() ?: "", MqttType.TYPE_CLIENT_KEY_FILE, it)
                } else if (it.isNotEmpty()) {
                    tvClientKeyFile?.setText(it[0])
                }
            }
        }

        // On success, the screen toasts, returns RESULT_OK to its caller and finishes; on failure,
        // it toasts and stays open so the user can retry.
        mCurrentVM.saveResult.observe(this) {
            if (it) {
                toast(R.string.公共_保存成功)
                setResult(RESULT_OK)
                finish()
            } else {
                toast(R.string.保存失败)
            }
        }

        // A data extra that is not an MqttInfo casts to null, and the screen then behaves as add
        // mode.
        if (intent.hasExtra("data")) {
            item = intent.getSerializableExtra("data") as? MqttInfo
        }

        if (intent.hasExtra("listData")) {
            listData = intent.getSerializableExtra("listData") as? List<MqttInfo>
        }

        // With an item present, the form is filled from it, and the defaults and background list
        // requests below are skipped.
        item?.let { info ->
            silentRequest = false
            initEditInfo(info)
        }

        // Add mode only. Both menus are set to position 0 (the IP row and no encryption), then
        // each list is requested with false. Because no show flag is set, the observers only
        // prefill each row with its first entry.
        if (silentRequest) {
            dealMenuInfo(getString(R.string.IP), 0, MqttType.TYPE_ADDRESS_METHOD)
            dealMenuInfo(getString(R.string.不加密), 0, MqttType.TYPE_ENCRYPTION)

            mCurrentVM.requestProtocol(false)
            mCurrentVM.requestServerCertificate(false)
            mCurrentVM.requestClientCertificate(false)
            mCurrentVM.requestClientKeyFileList(false)
        }
    }

    /**
     * Null stored codes fall back to 0. Each code is passed to dealMenuInfo with its label, so
     * visibility matches the stored entry. An unknown code such as 3 shows the fallback label from
     * getEncryptionResult, while encryption keeps the value 3 and no rows change.
     */
    private fun initEditInfo(info: MqttInfo) {
        addressMethod = info.addressMethod ?: 0
        encryption = info.encryption ?: 0
        val addressMethodResult = getAddressMethodResult(addressMethod)
        val encryptionResult = getEncryptionResult(encryption)

        dealMenuInfo(addressMethodResult, addressMethod, MqttType.TYPE_ADDRESS_METHOD)
        dealMenuInfo(encryptionResult, encryption, MqttType.TYPE_ENCRYPTION)

        swbEnable?.setChecked(info.enable == 1)
        tvClientid?.setText(info.clientId ?: "")
        tvUsername?.setText(info.userName ?: "")
        tvPassword?.setText(info.passWord ?: "")
        // Any nonzero address method puts the stored address in the URL row, which matches where
        // dealSaveInfo reads it for code 1.
        if (addressMethod == 0) {
            tvAddressIp?.setText(info.address ?: "")
        } else {
            tvAddressUrl?.setText(info.address ?: "")
        }
        tvPort?.setText(info.port?.toString() ?: "")
        tvProtocol?.setText(info.protocolFile ?: "")
        tvServerCertificate?.setText(info.serverCertificate ?: "")
        tvClientCertificate?.setText(info.clientCertificate ?: "")
        tvClientKeyFile?.setText(info.clientKeyFile ?: "")
    }

    /**
     * Maps an encryption code to its menu label; any code outside 0 to 2 gets the label for 0.
     */
    private fun getEncryptionResult(encryption: Int): String {
        return when (encryption) {
            0 -> getString(R.string.不加密)
            1 -> getString(R.string.单向加密)
            2 -> getString(R.string.双向加密)
            else -> getString(R.string.不加密)
        }
    }

    /**
     * Maps an address method code to its menu label; any code other than 0 or 1 gets the label for
     * 0.
     */
    private fun getAddressMethodResult(addressMethod: Int): String {
        return when (addressMethod) {
            0 -> getString(R.string.IP)
            1 -> getString(R.string.域名)
            else -> getString(R.string.IP)
        }
    }

    private fun showInfoDialog(position: Int, network: MqttInfo) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        //outState不要做保存的操作
    }

}
