/*
 * Lets the user view and edit the connection settings of two remote servers, A and B, plus two DNS
 * addresses, and then save them. The view model supplies a ServerParameterBean through
 * serverParameter, and refreshUI copies it into the rows and decides which rows are shown or
 * enabled. Tapping a row opens a menu, text, password or IP dialog. Confirmed input is written
 * straight into that same bean object by dealInfo or dealMenuInfo, and refreshUI is then called by
 * hand because the held value is changed in place rather than replaced. Saving runs checkSaveInfo,
 * asks for confirmation and calls requestSaveInfo. A later rebootResult emission logs the user out
 * and returns to SelectModelActivity.
 */
package com.zallavia.local.ui.serverparameter

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.serverparameter.bean.ServerParameterBean
import com.zallavia.local.ui.serverparameter.bean.ServerParameterType
import com.zallavia.local.ui.serverparameter.bean.TYPE_IP
import com.zallavia.local.ui.serverparameter.bean.TYPE_URL
import com.zallavia.local.ui.serverparameter.module.ServerParameterVm
import com.zallavia.main.util.ClickUtil

@Route(path = RouteMrg.LOCAL_SERVER_PARAMETER)
class ServerParameterActivity : LocalVmActivity<ServerParameterVm>() {

    /**
     * Each view is looked up lazily on first access and typed nullable, so every use goes through
     * ?. and a view missing from the layout makes that step do nothing instead of throwing. Server
     * A's settings each have a divider line, a clickable container, a value text and a trailing
     * arrow icon.
     */
    val tvServerA by lazy {
        findViewById<TextView?>(R.id.tv_server_a)
    }

    val tvServerB by lazy {
        findViewById<TextView?>(R.id.tv_server_b)
    }

    val swbIsEnable by lazy {
        findViewById<SwitchButton?>(R.id.swb_is_enable)
    }

    val llAddressType by lazy {
        findViewById<LinearLayout?>(R.id.ll_address_type)
    }

    val tvAddressType by lazy {
        findViewById<TextView?>(R.id.tv_address_type)
    }

    val lineUrlAddress by lazy {
        findViewById<View?>(R.id.line_url_address)
    }

    val llUrlAddress by lazy {
        findViewById<LinearLayout?>(R.id.ll_url_address)
    }

    val tvUrlAddress by lazy {
        findViewById<TextView?>(R.id.tv_url_address)
    }

    val ivUrlAddressMore by lazy {
        findViewById<ImageView?>(R.id.iv_url_address_more)
    }

    val lineIpAddress by lazy {
        findViewById<View?>(R.id.line_ip_address)
    }

    val llIpAddress by lazy {
        findViewById<LinearLayout?>(R.id.ll_ip_address)
    }

    val tvIpAddress by lazy {
        findViewById<TextView?>(R.id.tv_ip_address)
    }

    val ivIpAddressMore by lazy {
        findViewById<ImageView?>(R.id.iv_ip_address_more)
    }

    val linePort by lazy {
        findViewById<View?>(R.id.line_port)
    }

    val llPort by lazy {
        findViewById<LinearLayout?>(R.id.ll_port)
    }

    val tvPort by lazy {
        findViewById<TextView?>(R.id.tv_port)
    }

    val ivPortMore by lazy {
        findViewById<ImageView?>(R.id.iv_port_more)
    }

    val lineProtocolType by lazy {
        findViewById<View?>(R.id.line_protocol_type)
    }

    val llProtocolType by lazy {
        findViewById<LinearLayout?>(R.id.ll_protocol_type)
    }

    val tvProtocolType by lazy {
        findViewById<TextView?>(R.id.tv_protocol_type)
    }

    val ivProtocolTypeMore by lazy {
        findViewById<ImageView?>(R.id.iv_protocol_type_more)
    }

    val lineManufacturers by lazy {
        findViewById<View?>(R.id.line_manufacturers)
    }

    val llManufacturers by lazy {
        findViewById<LinearLayout?>(R.id.ll_manufacturers)
    }

    val tvManufacturers by lazy {
        findViewById<TextView?>(R.id.tv_manufacturers)
    }

    val ivManufacturersMore by lazy {
        findViewById<ImageView?>(R.id.iv_manufacturers_more)
    }

    val lineToken by lazy {
        findViewById<View?>(R.id.line_token)
    }

    val llToken by lazy {
        findViewById<LinearLayout?>(R.id.ll_token)
    }

    val tvToken by lazy {
        findViewById<TextView?>(R.id.tv_token)
    }

    val ivTokenMore by lazy {
        findViewById<ImageView?>(R.id.iv_token_more)
    }

    /**
     * The same set of rows is repeated for server B, with ids carrying the server_b prefix and the
     * same roles as server A's views above.
     */
    val swbServerBIsEnable by lazy {
        findViewById<SwitchButton?>(R.id.swb_server_b_is_enable)
    }

    val llServerBAddressType by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_address_type)
    }

    val tvServerBAddressType by lazy {
        findViewById<TextView?>(R.id.tv_server_b_address_type)
    }

    val lineServerBUrlAddress by lazy {
        findViewById<View?>(R.id.line_server_b_url_address)
    }

    val llServerBUrlAddress by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_url_address)
    }

    val tvServerBUrlAddress by lazy {
        findViewById<TextView?>(R.id.tv_server_b_url_address)
    }

    val ivServerBUrlAddressMore by lazy {
        findViewById<ImageView?>(R.id.iv_server_b_url_address_more)
    }

    val lineServerBIpAddress by lazy {
        findViewById<View?>(R.id.line_server_b_ip_address)
    }

    val llServerBIpAddress by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_ip_address)
    }

    val tvServerBIpAddress by lazy {
        findViewById<TextView?>(R.id.tv_server_b_ip_address)
    }

    val ivServerBIpAddressMore by lazy {
        findViewById<ImageView?>(R.id.iv_server_b_ip_address_more)
    }

    val lineServerBPort by lazy {
        findViewById<View?>(R.id.line_server_b_port)
    }

    val llServerBPort by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_port)
    }

    val tvServerBPort by lazy {
        findViewById<TextView?>(R.id.tv_server_b_port)
    }

    val ivServerBPortMore by lazy {
        findViewById<ImageView?>(R.id.iv_server_b_port_more)
    }

    val lineServerBProtocolType by lazy {
        findViewById<View?>(R.id.line_server_b_protocol_type)
    }

    val llServerBProtocolType by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_protocol_type)
    }

    val tvServerBProtocolType by lazy {
        findViewById<TextView?>(R.id.tv_server_b_protocol_type)
    }

    val ivServerBProtocolTypeMore by lazy {
        findViewById<ImageView?>(R.id.iv_server_b_protocol_type_more)
    }

    val lineServerBManufacturers by lazy {
        findViewById<View?>(R.id.line_server_b_manufacturers)
    }

    val llServerBManufacturers by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_manufacturers)
    }

    val tvServerBManufacturers by lazy {
        findViewById<TextView?>(R.id.tv_server_b_manufacturers)
    }

    val ivServerBManufacturersMore by lazy {
        findViewById<ImageView?>(R.id.iv_server_b_manufacturers_more)
    }

    val lineServerBToken by lazy {
        findViewById<View?>(R.id.line_server_b_token)
    }

    val llServerBToken by lazy {
        findViewById<LinearLayout?>(R.id.ll_server_b_token)
    }

    val tvServerBToken by lazy {
        findViewById<TextView?>(R.id.tv_server_b_token)
    }

    val ivServerBTokenMore by lazy {
        findViewById<ImageView?>(R.id.iv_server_b_token_more)
    }

    /**
     * The DNS rows have no switch and no arrow, and refreshUI never disables them, so they can
     * always be tapped.
     */
    val llDns1 by lazy {
        findViewById<LinearLayout?>(R.id.ll_dns1)
    }

    val tvDns1 by lazy {
        findViewById<TextView?>(R.id.tv_dns1)
    }

    val llDns2 by lazy {
        findViewById<LinearLayout?>(R.id.ll_dns2)
    }

    val tvDns2 by lazy {
        findViewById<TextView?>(R.id.tv_dns2)
    }

    /**
     * Placeholder that refreshUI shows while the bean is null and hides once a bean is present.
     */
    val vEmpty by lazy {
        findViewById<View?>(R.id.v_empty)
    }

    val tvSave by lazy {
        findViewById<TextView?>(R.id.tv_save)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_server_parameter
    }

    /**
     * Builds the two header labels from a string resource plus a literal suffix and attaches the
     * listeners. Data is loaded later, in initData.
     */
    override fun initView() {
        tvServerA?.text = getString(R.string.服务器) + "A"
        tvServerB?.text = getString(R.string.服务器) + "B"
        initListener()
    }

    private fun initListener() {
        // Toggling writes isEnable into the current bean and re-renders, which enables or disables
        // server A's rows and shows or hides their arrows. If serverParameter has no value yet,
        // the write is skipped and refreshUI only shows the empty placeholder.
        swbIsEnable?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                mCurrentVM.serverParameter.value?.remoteServerA?.isEnable = checked
                refreshUI(mCurrentVM.serverParameter.value)
            }
        })
        swbServerBIsEnable?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                mCurrentVM.serverParameter.value?.remoteServerB?.isEnable = checked
                refreshUI(mCurrentVM.serverParameter.value)
            }
        })
        // Every row tap goes through ClickUtil.applySingleDebouncing. The address type and
        // protocol type rows open a choice menu keyed by a ServerParameterType that tells
        // dealMenuInfo which field to change.
        ClickUtil.applySingleDebouncing(llAddressType) {
            showMenuDialog(ServerParameterType.TYPE_ADDRESS_TYPE_SERVER_A)
        }
        ClickUtil.applySingleDebouncing(llServerBAddressType) {
            showMenuDialog(ServerParameterType.TYPE_ADDRESS_TYPE_SERVER_B)
        }
        ClickUtil.applySingleDebouncing(llProtocolType) {
            showMenuDialog(ServerParameterType.TYPE_PROTOCOL_TYPE_SERVER_A)
        }
        ClickUtil.applySingleDebouncing(llServerBProtocolType) {
            showMenuDialog(ServerParameterType.TYPE_PROTOCOL_TYPE_SERVER_B)
        }
        // The text currently shown in the row becomes the dialog's starting content, so the dialog
        // edits what is on screen rather than re-reading the bean. A null view gives an empty
        // string.
        ClickUtil.applySingleDebouncing(llUrlAddress) {
            showEditDialog(
                getString(R.string.URL), tvUrlAddress?.getText()?.toString() ?: "",
                ServerParameterType.TYPE_ADDRESS_URL_SERVER_A
            )
        }
        ClickUtil.applySingleDebouncing(llServerBUrlAddress) {
            showEditDialog(
                getString(R.string.URL), tvServerBUrlAddress?.text?.toString() ?: "",
                ServerParameterType.TYPE_ADDRESS_URL_SERVER_B
            )
        }
        // IP addresses use the four-field IpValueDialog instead of a free text box. The type
        // decides which bean field dealInfo writes.
        ClickUtil.applySingleDebouncing(llIpAddress) {
            showIpDialog(
                getString(R.string.IP), tvIpAddress?.text?.toString() ?: "",
                ServerParameterType.TYPE_IP_ADDRESS_SERVER_A
            )
        }
        ClickUtil.applySingleDebouncing(llServerBIpAddress) {
            showIpDialog(
                getString(R.string.IP), tvServerBIpAddress?.text?.toString() ?: "",
                ServerParameterType.TYPE_IP_ADDRESS_SERVER_B
            )
        }
        ClickUtil.applySingleDebouncing(llPort) {
            showEditDialog(
                getString(R.string.端口), tvPort?.text?.toString() ?: "",
                ServerParameterType.TYPE_PORT_SERVER_A
            )
        }
        ClickUtil.applySingleDebouncing(llServerBPort) {
            showEditDialog(
                getString(R.string.端口), tvServerBPort?.text?.toString() ?: "",
                ServerParameterType.TYPE_PORT_SERVER_B
            )
        }
        ClickUtil.applySingleDebouncing(llManufacturers) {
            showEditDialog(
                getString(R.string.厂家ID), tvManufacturers?.text?.toString() ?: "",
                ServerParameterType.TYPE_MANUFACTURER_SERVER_A
            )
        }
        ClickUtil.applySingleDebouncing(llServerBManufacturers) {
            showEditDialog(
                getString(R.string.厂家ID), tvServerBManufacturers?.text?.toString() ?: "",
                ServerParameterType.TYPE_MANUFACTURER_SERVER_B
            )
        }
        // Tokens go through PasswordInputDialog, where showPasswordDialog applies a 128 character
        // limit.
        ClickUtil.applySingleDebouncing(llToken) {
            showPasswordDialog(
                getString(R.string.Token), tvToken?.text?.toString() ?: "",
                ServerParameterType.TYPE_TOKEN_SERVER_A
            )
        }
        ClickUtil.applySingleDebouncing(llServerBToken) {
            showPasswordDialog(
                getString(R.string.Token), tvServerBToken?.text?.toString() ?: "",
                ServerParameterType.TYPE_TOKEN_SERVER_B
            )
        }
        // The DNS dialog titles are literal strings rather than resources.
        ClickUtil.applySingleDebouncing(llDns1) {
            showIpDialog(
                "DNS1", tvDns1?.text?.toString() ?: "", ServerParameterType.TYPE_DNS1
            )
        }
        ClickUtil.applySingleDebouncing(llDns2) {
            showIpDialog(
                "DNS2", tvDns2?.text?.toString() ?: "", ServerParameterType.TYPE_DNS2
            )
        }
        // Save checks the whole bean first and asks for confirmation before anything is sent; see
        // dealSaveInfo.
        ClickUtil.applySingleDebouncing(tvSave) {
            dealSaveInfo()
        }
    }

    /**
     * Starts the load in the view model and then subscribes to its streams. The result reaches the
     * screen only through the serverParameter observer.
     */
    override fun initData() {
        mCurrentVM.requestData()
        initObserver()
    }

    private fun initObserver() {
        // mAction carries UI commands from the view model as an action string plus an untyped
        // message. Action strings not listed here are ignored.
        mCurrentVM.mAction.observe(this, DataObserver { selectModeAction: SelectModeAction ->
            when (selectModeAction.action) {
                "showWaitingDialog" -> {
                    val message = selectModeAction.message
                    // The message is cast with as?, so a non-String message passes null to
                    // showDialog.
                    showDialog(message as? String)
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

                "showToast" -> {
                    val message = selectModeAction.message
                    // A toast message that is not a String is dropped silently.
                    if (message is String) {
                        ToastUtils.showShort(message)
                    }
                }

                else -> {}
            }
        })
        //数据
        mCurrentVM.serverParameter.observe(this, DataObserver { serverParameterBean ->
            refreshUI(serverParameterBean)
        })
        //重启
        mCurrentVM.rebootResult.observe(this, DataObserver { aBoolean ->
            exitLogin(true)
            // Runs on any rebootResult emission, whatever its Boolean value. It logs out, then
            // finishes every activity above SelectModelActivity; the false argument keeps
            // SelectModelActivity itself open.
            ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
        })
    }

    /**
     * The single place that turns the bean into text, visibility and enabled state, which is why
     * every change path calls it afterwards. A null bean only shows vEmpty and leaves the rows as
     * they were. A null server, protocol or DNS object leaves its own rows untouched.
     */
    private fun refreshUI(serverParameterBean: ServerParameterBean?) {
        vEmpty?.visibility = if (serverParameterBean != null) View.GONE else View.VISIBLE
        serverParameterBean?.let {
            it.remoteServerA?.let { remoteServerA ->
                swbIsEnable?.isChecked = remoteServerA.isEnable ?: false
                if (remoteServerA.netType == 1) {
                    tvAddressType?.text = getString(R.string.IP)
                    tvIpAddress?.text = remoteServerA.ip ?: ""
                    tvPort?.text = remoteServerA.port?.toString() ?: ""
                    lineUrlAddress?.visibility = View.GONE
                    llUrlAddress?.visibility = View.GONE
                    lineIpAddress?.visibility = View.VISIBLE
                    llIpAddress?.visibility = View.VISIBLE
                    linePort?.visibility = View.VISIBLE
                    llPort?.visibility = View.VISIBLE
                } else {
                    tvAddressType?.text = getString(R.string.URL)
                    tvUrlAddress?.text = remoteServerA.url ?: ""
                    tvPort?.text = remoteServerA.port?.toString() ?: ""
                    lineUrlAddress?.visibility = View.VISIBLE
                    llUrlAddress?.visibility = View.VISIBLE
                    lineIpAddress?.visibility = View.GONE
                    llIpAddress?.visibility = View.GONE
                    linePort?.visibility = View.VISIBLE
                    llPort?.visibility = View.VISIBLE
                }
                // The protocol name, factory id and token texts are filled even when their rows
                // end up hidden, so switching configType back to 1 shows the stored values.
                remoteServerA.protocol?.let { protocol ->
                    tvProtocolType?.text = protocol.protoName ?: ""
                    tvManufacturers?.text = protocol.factoryId ?: ""
                    tvToken?.text = protocol.token ?: ""
                    // configType 1 shows the manufacturer and token rows with their dividers. Any
                    // other value, including null, hides all four views.
                    if (protocol.configType != 1) {
                        lineManufacturers?.visibility = View.GONE
                        llManufacturers?.visibility = View.GONE
                        lineToken?.visibility = View.GONE
                        llToken?.visibility = View.GONE
                    } else {
                        lineManufacturers?.visibility = View.VISIBLE
                        llManufacturers?.visibility = View.VISIBLE
                        lineToken?.visibility = View.VISIBLE
                        llToken?.visibility = View.VISIBLE
                    }
                }

                // Rows stay visible while server A is disabled but stop accepting clicks, and
                // their arrow icons disappear. A null isEnable counts as false. The currently
                // hidden URL or IP row is updated too, so its state is already right when netType
                // changes.
                llUrlAddress?.isEnabled = remoteServerA.isEnable ?: false
                ivUrlAddressMore?.visibility =
                    if (remoteServerA.isEnable ?: false) View.VISIBLE else View.GONE
                llIpAddress?.isEnabled = remoteServerA.isEnable ?: false
                ivIpAddressMore?.visibility =
                    if (remoteServerA.isEnable ?: false) View.VISIBLE else View.GONE
                llPort?.isEnabled = remoteServerA.isEnable ?: false
                ivPortMore?.visibility =
                    if (remoteServerA.isEnable ?: false) View.VISIBLE else View.GONE
                llProtocolType?.isEnabled = remoteServerA.isEnable ?: false
                ivProtocolTypeMore?.visibility =
                    if (remoteServerA.isEnable ?: false) View.VISIBLE else View.GONE
                llManufacturers?.isEnabled = remoteServerA.isEnable ?: false
                ivManufacturersMore?.visibility =
                    if (remoteServerA.isEnable ?: false) View.VISIBLE else View.GONE
                llToken?.isEnabled = remoteServerA.isEnable ?: false
                ivTokenMore?.visibility =
                    if (remoteServerA.isEnable ?: false) View.VISIBLE else View.GONE
            }
            // Server B follows exactly the same rules as server A, applied to the server_b views.
            it.remoteServerB?.let { remoteServerB ->
                swbServerBIsEnable?.isChecked = remoteServerB.isEnable ?: false
                if (remoteServerB.netType == 1) {
                    tvServerBAddressType?.text = getString(R.string.IP)
                    tvServerBIpAddress?.text = remoteServerB.ip ?: ""
                    tvServerBPort?.text = remoteServerB.port?.toString() ?: ""
                    lineServerBUrlAddress?.visibility = View.GONE
                    llServerBUrlAddress?.visibility = View.GONE
                    lineServerBIpAddress?.visibility = View.VISIBLE
                    llServerBIpAddress?.visibility = View.VISIBLE
                    lineServerBPort?.visibility = View.VISIBLE
                    llServerBPort?.visibility = View.VISIBLE
                } else {
                    tvServerBAddressType?.text = getString(R.string.URL)
                    tvServerBUrlAddress?.text = remoteServerB.url ?: ""
                    tvServerBPort?.text = remoteServerB.port?.toString() ?: ""
                    lineServerBUrlAddress?.visibility = View.VISIBLE
                    llServerBUrlAddress?.visibility = View.VISIBLE
                    lineServerBIpAddress?.visibility = View.GONE
                    llServerBIpAddress?.visibility = View.GONE
                    lineServerBPort?.visibility = View.VISIBLE
                    llServerBPort?.visibility = View.VISIBLE
                }
                remoteServerB.protocol?.let { protocol ->
                    tvServerBProtocolType?.text = protocol.protoName ?: ""
                    tvServerBManufacturers?.text = protocol.factoryId ?: ""
                    tvServerBToken?.text = protocol.token ?: ""
                    if (protocol.configType != 1) {
                        lineServerBManufacturers?.visibility = View.GONE
                        llServerBManufacturers?.visibility = View.GONE
                        lineServerBToken?.visibility = View.GONE
                        llServerBToken?.visibility = View.GONE
                    } else {
                        lineServerBManufacturers?.visibility = View.VISIBLE
                        llServerBManufacturers?.visibility = View.VISIBLE
                        lineServerBToken?.visibility = View.VISIBLE
                        llServerBToken?.visibility = View.VISIBLE
                    }
                }

                llServerBUrlAddress?.isEnabled = remoteServerB.isEnable ?: false
                ivServerBUrlAddressMore?.visibility =
                    if (remoteServerB.isEnable ?: false) View.VISIBLE else View.GONE
                llServerBIpAddress?.isEnabled = remoteServerB.isEnable ?: false
                ivServerBIpAddressMore?.visibility =
                    if (remoteServerB.isEnable ?: false) View.VISIBLE else View.GONE
                llServerBPort?.isEnabled = remoteServerB.isEnable ?: false
                ivServerBPortMore?.visibility =
                    if (remoteServerB.isEnable ?: false) View.VISIBLE else View.GONE
                llServerBProtocolType?.isEnabled = remoteServerB.isEnable ?: false
                ivServerBProtocolTypeMore?.visibility =
                    if (remoteServerB.isEnable ?: false) View.VISIBLE else View.GONE
                llServerBManufacturers?.isEnabled = remoteServerB.isEnable ?: false
                ivServerBManufacturersMore?.visibility =
                    if (remoteServerB.isEnable ?: false) View.VISIBLE else View.GONE
                llServerBToken?.isEnabled = remoteServerB.isEnable ?: false
                ivServerBTokenMore?.visibility =
                    if (remoteServerB.isEnable ?: false) View.VISIBLE else View.GONE
            }
            // The DNS values are shown as they are, with no visibility or enabled logic.
            it.DNSServer?.let { dnsServer ->
                tvDns1?.text = dnsServer.DNS1 ?: ""
                tvDns2?.text = dnsServer.DNS2 ?: ""
            }
        }
    }

    /**
     * Builds the option strings for the menu type. The address list is the URL label first and
     * then the IP label, and this order must match the TYPE_URL and TYPE_IP positions that
     * dealMenuInfo compares against.
     */
    private fun showMenuDialog(type: ServerParameterType) {
        val list = ArrayList<String>()
        when (type) {
            ServerParameterType.TYPE_ADDRESS_TYPE_SERVER_A,
            ServerParameterType.TYPE_ADDRESS_TYPE_SERVER_B -> {
                list.add(getString(R.string.URL))
                list.add(getString(R.string.IP))
            }

            ServerParameterType.TYPE_PROTOCOL_TYPE_SERVER_A,
            ServerParameterType.TYPE_PROTOCOL_TYPE_SERVER_B -> {
                // The protocol list mirrors remoteProtocols index by index. Null entries or names
                // become empty strings, so positions stay aligned with that list. If
                // remoteProtocols is null or empty, the menu has no items.
                mCurrentVM.remoteProtocols.value?.forEach { protocol ->
                    list.add(protocol?.protoName ?: "")
                }
            }

            else -> {}
        }
        // The dialog is as wide as the app screen minus the dp_48 dimension, the same width used
        // by the input and IP dialogs.
        MenuDialog.Builder(this)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String> {
                // Only the position is passed on and the chosen text is ignored, so the mapping
                // depends entirely on the list order built above.
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dealMenuInfo(position, type)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    /**
     * Maps a chosen menu position back onto the bean. For the address type, a position equal to
     * TYPE_URL sets netType 0, one equal to TYPE_IP sets netType 1, and any other position changes
     * nothing.
     */
    private fun dealMenuInfo(position: Int, type: ServerParameterType) {
        when (type) {
            ServerParameterType.TYPE_ADDRESS_TYPE_SERVER_A -> {
                if (position == TYPE_URL) {
                    //URL
                    mCurrentVM.serverParameter.value?.remoteServerA?.netType = 0
                } else if (position == TYPE_IP) {
                    //IP
                    mCurrentVM.serverParameter.value?.remoteServerA?.netType = 1
                }
            }

            ServerParameterType.TYPE_ADDRESS_TYPE_SERVER_B -> {
                if (position == TYPE_IP) {
                    //IP
                    mCurrentVM.serverParameter.value?.remoteServerB?.netType = 1
                } else if (position == TYPE_URL) {
                    //URL
                    mCurrentVM.serverParameter.value?.remoteServerB?.netType = 0
                }
            }

            // Scans remoteProtocols for the entry at the chosen index. Example: with three
            // protocols, tapping the third matches index 2. Its protoType is copied into server A,
            // and its protoId, configType and protoName are copied into server A's protocol
            // object. factoryId and token keep their old values.
            ServerParameterType.TYPE_PROTOCOL_TYPE_SERVER_A -> {
                //协议类型
                mCurrentVM.remoteProtocols.value?.forEachIndexed { index, protocol ->
                    if (index == position) {
                        mCurrentVM.serverParameter.value?.remoteServerA?.let { remoteServerA ->
                            remoteServerA.protoType = protocol.protoType
                            // If server A has no protocol object, only protoType changes; no
                            // protocol object is created here.
                            remoteServerA.protocol?.let {
                                it.protoId = protocol.protoId
                                it.configType = protocol.configType
                                it.protoName = protocol.protoName
                            }
                        }
                    }
                }
            }

            ServerParameterType.TYPE_PROTOCOL_TYPE_SERVER_B -> {
                mCurrentVM.remoteProtocols.value?.forEachIndexed { index, protocol ->
                    if (index == position) {
                        mCurrentVM.serverParameter.value?.remoteServerB?.let { remoteServerB ->
                            remoteServerB.protoType = protocol.protoType
                            remoteServerB.protocol?.let {
                                it.protoId = protocol.protoId
                                it.configType = protocol.configType
                                it.protoName = protocol.protoName
                            }
                        }
                    }
                }
            }

            else -> {}
        }
        // Re-render by hand, because changing fields of the held bean does not emit through
        // serverParameter.
        refreshUI(mCurrentVM.serverParameter.value)
    }

    /**
     * setAutoDismiss(false) keeps the dialog open on confirm until the input passes checkInput. A
     * non-empty error string is shown as a toast and the dialog stays open for correction. Valid
     * content is written by dealInfo and then the dialog is dismissed.
     */
    private fun showPasswordDialog(title: String, content: String, type: ServerParameterType) {
        val builder = PasswordInputDialog.Builder(this)
            .setTitle(title)
            .setHint("")
            .setContent(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
        when (type) {
            ServerParameterType.TYPE_TOKEN_SERVER_A,
            ServerParameterType.TYPE_TOKEN_SERVER_B -> {
                // Only the two token types get a length limit, 128 characters; other types keep
                // the builder's default.
                builder.setMaxLength(128)
            }

            else -> {}
        }
        builder.setListener(object : PasswordInputDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?, content: String) {
                val errorMsg = mCurrentVM.checkInput(content, type)
                if (null != errorMsg && errorMsg.isNotEmpty()) {
                    toast(errorMsg)
                } else {
                    dealInfo(content, type)
                    dialog?.dismiss()
                }
            }

            override fun onCancel(dialog: BaseDialog?) {
                dialog?.dismiss()
            }
        }).show()
    }

    /**
     * Uses the same confirm flow as showPasswordDialog: the dialog stays open while checkInput
     * returns a non-empty error and closes after dealInfo on success.
     */
    private fun showEditDialog(title: String, content: String, type: ServerParameterType) {
        val builder = InputDialog.Builder(mContext)
            .setTitle(title)
            .setContent(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    val errorMsg = mCurrentVM.checkInput(content, type)
                    if (null != errorMsg && errorMsg.isNotEmpty()) {
                        toast(errorMsg)
                    } else {
                        dealInfo(content, type)
                        dialog?.dismiss()
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
        // Keyboard type and maximum length are set per type after the listener. Types not listed
        // keep the builder defaults.
        when (type) {
            ServerParameterType.TYPE_ADDRESS_URL_SERVER_A,
            ServerParameterType.TYPE_ADDRESS_URL_SERVER_B -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_TEXT
                builder.setMaxLength(255)
            }

            ServerParameterType.TYPE_PORT_SERVER_A,
            ServerParameterType.TYPE_PORT_SERVER_B -> {
                // Ports get a numeric keyboard and at most 5 characters, enough for values up to
                // 65535.
                builder.inputView?.inputType = InputType.TYPE_CLASS_NUMBER
                builder.setMaxLength(5)
            }

            ServerParameterType.TYPE_MANUFACTURER_SERVER_A,
            ServerParameterType.TYPE_MANUFACTURER_SERVER_B -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_TEXT
                builder.setMaxLength(20)
            }

            ServerParameterType.TYPE_TOKEN_SERVER_A,
            ServerParameterType.TYPE_TOKEN_SERVER_B -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_TEXT
                builder.setMaxLength(20)
            }

            else -> {}
        }

        builder.show()
    }

    /**
     * Writes the accepted text into the matching bean field. Ports are converted with
     * NumberUtil.parseInt; every other value is stored as the raw string. If any object in the
     * chain is null, nothing is written.
     */
    private fun dealInfo(content: String, type: ServerParameterType) {
        when (type) {
            ServerParameterType.TYPE_ADDRESS_URL_SERVER_A -> {
                mCurrentVM.serverParameter.value?.remoteServerA?.url = content
            }

            ServerParameterType.TYPE_ADDRESS_URL_SERVER_B -> {
                mCurrentVM.serverParameter.value?.remoteServerB?.url = content
            }

            ServerParameterType.TYPE_PORT_SERVER_A -> {
                mCurrentVM.serverParameter.value?.remoteServerA?.port = NumberUtil.parseInt(content)
            }

            ServerParameterType.TYPE_PORT_SERVER_B -> {
                mCurrentVM.serverParameter.value?.remoteServerB?.port = NumberUtil.parseInt(content)
            }

            ServerParameterType.TYPE_MANUFACTURER_SERVER_A -> {
                mCurrentVM.serverParameter.value?.remoteServerA?.protocol?.factoryId = content
            }

            ServerParameterType.TYPE_MANUFACTURER_SERVER_B -> {
                mCurrentVM.serverParameter.value?.remoteServerB?.protocol?.factoryId = content
            }

            ServerParameterType.TYPE_TOKEN_SERVER_A -> {
                mCurrentVM.serverParameter.value?.remoteServerA?.protocol?.token = content
            }

            ServerParameterType.TYPE_TOKEN_SERVER_B -> {
                mCurrentVM.serverParameter.value?.remoteServerB?.protocol?.token = content
            }

            ServerParameterType.TYPE_IP_ADDRESS_SERVER_A -> {
                mCurrentVM.serverParameter.value?.remoteServerA?.ip = content
            }

            ServerParameterType.TYPE_IP_ADDRESS_SERVER_B -> {
                mCurrentVM.serverParameter.value?.remoteServerB?.ip = content
            }

            ServerParameterType.TYPE_DNS1 -> {
                mCurrentVM.serverParameter.value?.DNSServer?.DNS1 = content
            }

            ServerParameterType.TYPE_DNS2 -> {
                mCurrentVM.serverParameter.value?.DNSServer?.DNS2 = content
            }

            else -> {}
        }
        // Re-render for the same reason as in dealMenuInfo: the bean was changed in place.
        refreshUI(mCurrentVM.serverParameter.value)
    }

    private fun showIpDialog(title: String, ip: String, type: ServerParameterType) {
        val ipArray = Array(4) { "" }
        if (ip.contains(".")) {
            ip.split(".").forEachIndexed { index, s ->
                ipArray[index] = s
            }
        }
        IpValueDialog.Builder(mContext)
            .setTitle(title)
            .setIp(ipArray[0], ipArray[1], ipArray[2], ipArray[3])
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setAutoDismiss(false)
            .setListener(object : IpValueDialog.OnListener {
                override fun onConfirm(
                    dialog: BaseDialog,
                    ip1: String,
                    ip2: String,
                    ip3: String,
                    ip4: String,
                ) {
                    // The only check is that all four boxes are non-empty; checkInput is not
                    // called on this path.
                    if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
                        toast(R.string.设置_请输入正确的ip)
                    } else {
                        // On valid input the dialog is closed first. The parts are then joined as
                        // a.b.c.d and handed to dealInfo, which re-renders.
                        dialog?.dismiss()
                        val confirmIp = "$ip1.$ip2.$ip3.$ip4"
                        dealInfo(confirmIp, type)
                    }
                }

                override fun onCancel(dialog: BaseDialog) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

    /**
     * Any non-empty message from checkSaveInfo is shown as a toast and nothing is sent. Otherwise
     * a confirmation dialog opens that a touch outside cannot close. Confirm calls
     * requestSaveInfo, and the outcome returns through the rebootResult observer. Cancel only
     * closes the dialog.
     */
    private fun dealSaveInfo() {
        //验证输入的参数是否合法
        val errorMsg = mCurrentVM.checkSaveInfo()
        if (!TextUtils.isEmpty(errorMsg)) {
            toast(errorMsg)
        } else {
            MessageDialog.Builder(this)
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.设置成功系统重启提示) + "?")
                .setConfirm(application.getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.requestSaveInfo()
                    }
                })
                .show()
        }
    }
}
