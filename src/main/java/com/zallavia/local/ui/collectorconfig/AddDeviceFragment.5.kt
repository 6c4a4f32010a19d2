package com.zallavia.local.ui.collectorconfig

import android.view.View
import android.widget.LinearLayout
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.widget.layout.SettingBar
import java.util.Locale

/**
 * Each channel present in the device config gets its own titled section of setting bars, and the
 * fragment writes missing values back into that config.
 */
class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    /**
     * 1 and 3 make mIpOrAddr the TCP IP address; 2 makes mComPort the serial port and mIpOrAddr
     * the serial communication address.
     */
    private var mConfigType = 0 //工程配置类型
    private var mIpOrAddr = "" // IP地址 (或者通讯地址)
    private var mComPort = ""
    /**
     * Used to fill and name the backup serial channel's protocol.
     */
    private var mSelectedProtocolList = ArrayList<EngineerProtocolListBean.ProtocolBean>()
    private var mMoreInfoLayout = ArrayList<LinearLayout>()

    /**
     * The lateinit bars are only assigned when their channel exists in the config, so reading one
     * for an absent channel throws.
     */
    private lateinit var sbTcpIpAddress: SettingBar
    private lateinit var sbTcpPort: SettingBar
    private lateinit var sbTcpSubAddress: SettingBar
    /**
     * Every click listener must be assigned before setDeviceMoreInfo runs, or building the bars
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tcpIpAddressClickListener: View.OnClickListener
    private lateinit var tcpPortClickListener: View.OnClickListener
    private lateinit var tcpSubAddressClickListener: View.OnClickListener
    private lateinit var sbGooseAppId: SettingBar
    private lateinit var gooseAppIdClickListener: View.OnClickListener
    private lateinit var sbGooseCaMac: SettingBar
    private lateinit var gooseCaMacClickListener: View.OnClickListener
    private lateinit var sbGooseNetCom: SettingBar
    private lateinit var gooseNetComClickListener: View.OnClickListener
    private lateinit var sbGooseBlock: SettingBar
    private lateinit var gooseBlockClickListener: View.OnClickListener
    private lateinit var sb104IpAddress: SettingBar
    private lateinit var _104IpAddressClickListener: View.OnClickListener
    private lateinit var sb104Port: SettingBar
    private lateinit var _104PortClickListener: View.OnClickListener
    private lateinit var sb104PubAddress: SettingBar
    private lateinit var _104PubAddressClickListener: View.OnClickListener
    private lateinit var sbComNumber: SettingBar
    private lateinit var comNumberClickListener: View.OnClickListener
    private lateinit var sbComAddress: SettingBar
    private lateinit var comAddressClickListener: View.OnClickListener
    private lateinit var sbComBakNumber: SettingBar
    private lateinit var comBakNumberClickListener: View.OnClickListener
    private lateinit var sbComBakAddress: SettingBar
    private lateinit var comBakAddressClickListener: View.OnClickListener
    private lateinit var sbComBakProtocolidUart: SettingBar
    private lateinit var comBakProtocolIdClickListener: View.OnClickListener
    private lateinit var sbHttpIpAddress: SettingBar
    private lateinit var httpIpAddressClickListener: View.OnClickListener
    private lateinit var sbHttpPort: SettingBar
    private lateinit var httpPortClickListener: View.OnClickListener

    /**
     * 设置设备更多信息
     */
    fun setDeviceMoreInfo(configData: EngineerDeviceConfigInfoBean) {
        // Starts empty on every call, so a second call does not keep entries from an earlier
        // config.
        mMoreInfoLayout.clear()
        val tcpIpParam = configData.tcpIpParam
        if (tcpIpParam != null) {
            val layout = createMoreInfoLayout(getString(R.string.TCP_Modbus通道))
            // The section title doubles as the layout tag.
            layout.tag = getString(R.string.TCP_Modbus通道)
            if (mConfigType == 1 || mConfigType == 3) {
                // This replaces whatever IP the config held, so the bar shows the configured
                // address.
                configData.tcpIpParam?.tcpIpAddr = mIpOrAddr //设置IP地址
            }
            sbTcpIpAddress = createSettingBar(
                mContext, getString(R.string.IP), configData.tcpIpParam?.tcpIpAddr ?: "",
                R.drawable.icon_bdq_jinru, true, tcpIpAddressClickListener
            )
            layout.addView(sbTcpIpAddress)
            if (configData.tcpIpParam?.tcpPort == null) {
                // Missing numeric fields are defaulted on the bean itself, not just in the label,
                // so later code reading the bean sees the same value as the screen.
                configData.tcpIpParam?.tcpPort = 1
            }
            sbTcpPort = createSettingBar(
                mContext,
                getString(R.string.端口号),
                configData.tcpIpParam?.tcpPort.toString(),
                R.drawable.icon_bdq_jinru,
                true,
                tcpPortClickListener
            )
            layout.addView(sbTcpPort)
            if (configData.tcpIpParam?.tcpSubaddr == null) {
                configData.tcpIpParam?.tcpSubaddr = 1
            }
            sbTcpSubAddress = createSettingBar(
                mContext,
                getString(R.string.通讯地址),
                configData.tcpIpParam?.tcpSubaddr.toString(),
                R.drawable.icon_bdq_jinru,
                true,
                tcpSubAddressClickListener
            )
            layout.addView(sbTcpSubAddress)
        }
        val gooseParam = configData.gooseParam
        if (gooseParam != null) {
            val layout = createMoreInfoLayout(getString(R.string.GOOSE通道))
            layout.tag = getString(R.string.GOOSE通道)
            // The app ID is shown as lowercase hex with a "(0x)" suffix on the title; the default
            // locale is used for lowercasing.
            sbGooseAppId = createSettingBar(
                mContext, getString(R.string.appid) + "(0x)",
                configData.gooseParam?.usAppid?.lowercase(Locale.getDefault()) ?: "",
                R.drawable.icon_bdq_jinru, true, gooseAppIdClickListener
            )
            layout.addView(sbGooseAppId)
            sbGooseCaMac = createSettingBar(
                mContext,
                getString(R.string.组播地址),
                configData.gooseParam?.caMac ?: "",
                R.drawable.icon_bdq_jinru,
                true,
                gooseCaMacClickListener
            )
            layout.addView(sbGooseCaMac)
            if (configData.gooseParam?.netCom == null) {
                configData.gooseParam?.netCom = 0
            }
            // netCom is stored from 0 and shown from 1, so a stored 0 reads "网口 1".
            val netCom = (configData.gooseParam?.netCom ?: 0)
            // Passing false here and for the serial port bars gives these bars a different setting
            // from the editable ones.
            sbGooseNetCom = createSettingBar(
                mContext,
                getString(R.string.网口号),
                getString(R.string.网口) + " " + (netCom + 1),
                R.drawable.icon_bdq_jinru,
                false,
                gooseNetComClickListener
            )
            layout.addView(sbGooseNetCom)
            if (configData.gooseParam?.controlBlkCount == null) {
                configData.gooseParam?.controlBlkCount = 1
            }
            sbGooseBlock = createSettingBar(
                mContext,
                getString(R.string.控制块个数),
                (configData.gooseParam?.controlBlkCount ?: 1).toString(),
                R.drawable.icon_bdq_jinru,
                true,
                gooseBlockClickListener
            )
            layout.addView(sbGooseBlock)
        }
        val iEC104Param = configData.iEC104Param
        if (iEC104Param != null) {
            val layout = createMoreInfoLayout(getString(R.string.IEC104通道))
            layout.tag = getString(R.string.IEC104通道)
            sb104IpAddress = createSettingBar(
                mContext, getString(R.string.IP),
                configData.iEC104Param?.ipAddr104 ?: "",
                R.drawable.icon_bdq_jinru,
                true, _104IpAddressClickListener
            )
            layout.addView(sb104IpAddress)
            if (configData.iEC104Param?.port104 == null) {
                configData.iEC104Param?.port104 = 1
            }
            sb104Port = createSettingBar(
                mContext, getString(R.string.端口号),
                (configData.iEC104Param?.port104 ?: 1).toString(),
                R.drawable.icon_bdq_jinru,
                true, _104PortClickListener
            )
            layout.addView(sb104Port)
            if (configData.iEC104Param?.publicAddr == null) {
                configData.iEC104Param?.publicAddr = 1
            }
            sb104PubAddress = createSettingBar(
                mContext, getString(R.string.公共地址),
                (configData.iEC104Param?.publicAddr ?: 1).toString(),
                R.drawable.icon_bdq_jinru,
                true, _104PubAddressClickListener
            )
            layout.addView(sb104PubAddress)
        }
        val comParam = configData.comParam
        if (comParam != null) {
            val layout = createMoreInfoLayout(getString(R.string.串口通道))
            layout.tag = getString(R.string.串口通道)
            if (mConfigType == 2) {
                // For this config type the serial port comes from mComPort and replaces the stored
                // value.
                configData.comParam?.uiCom = NumberUtil.parseInt(mComPort)
            }
            sbComNumber = createSettingBar(
                mContext, getString(R.string.串口号),
                "COM" + configData.comParam?.uiCom.toString(),
                R.drawable.icon_bdq_jinru,
                false, comNumberClickListener
            )
            layout.addView(sbComNumber)
            // The default of 1 is set first and then overwritten for config type 2, so type 2
            // always shows mIpOrAddr.
            if (configData.comParam?.uartSubaddr == null) {
                configData.comParam?.uartSubaddr = 1
            }
            if (mConfigType == 2) {
                configData.comParam?.uartSubaddr = NumberUtil.parseInt(mIpOrAddr)
            }
            sbComAddress = createSettingBar(
                mContext, getString(R.string.通讯地址),
                (configData.comParam?.uartSubaddr ?: 1).toString(),
                R.drawable.icon_bdq_jinru,
                true, comAddressClickListener
            )
            layout.addView(sbComAddress)
        }
        val httpParam = configData.httpParam
        if (httpParam != null) {
            val layout = createMoreInfoLayout(getString(R.string.HTTP通道))
            layout.tag = getString(R.string.HTTP通道)
            sbHttpIpAddress = createSettingBar(
                mContext, getString(R.string.IP),
                configData.httpParam?.httpIpAddr ?: "",
                R.drawable.icon_bdq_jinru,
                true,
                httpIpAddressClickListener
            )
            layout.addView(sbHttpIpAddress)
            if (configData.httpParam?.httpPort == null) {
                configData.httpParam?.httpPort = 1
            }
            sbHttpPort = createSettingBar(
                mContext, getString(R.string.端口号),
                (configData.httpParam?.httpPort ?: 1).toString(),
                R.drawable.icon_bdq_jinru,
                true,
                httpPortClickListener
            )
            layout.addView(sbHttpPort)
        }
        val comParamBak = configData.comParamBak
        if (comParamBak != null) {
            val layout = createMoreInfoLayout(getString(R.string.串口通道_备用))
            layout.tag = getString(R.string.串口通道_备用)
            if (mConfigType == 2) {
                configData.comParamBak?.uiComBak = NumberUtil.parseInt(mComPort)
            }
            sbComBakNumber = createSettingBar(
                mContext, getString(R.string.串口号),
                "COM" + configData.comParamBak?.uiComBak.toString(), R.drawable.icon_bdq_jinru,
                false, comBakNumberClickListener
            )
            layout.addView(sbComBakNumber)
            if (configData.comParamBak?.uartSubaddrBak == null) {
                configData.comParamBak?.uartSubaddrBak = 1
            }
            // As for the main serial channel, config type 2 overrides the default or stored
            // address.
            if (mConfigType == 2) {
                configData.comParamBak?.uartSubaddrBak = NumberUtil.parseInt(mIpOrAddr)
            }
            sbComBakAddress = createSettingBar(
                mContext, getString(R.string.通讯地址),
                (configData.comParamBak?.uartSubaddrBak ?: 1).toString(),
                R.drawable.icon_bdq_jinru, true,
                comBakAddressClickListener
            )
            layout.addView(sbComBakAddress)
            // A missing backup protocol takes the first selected protocol's ID, or 1 when none is
            // selected.
            if (configData.comParamBak?.protocolidUartBak == null) {
                if (mSelectedProtocolList.size > 0) {
                    configData.comParamBak?.protocolidUartBak =
                        mSelectedProtocolList[0].protocolId
                } else {
                    configData.comParamBak?.protocolidUartBak = 1
                }
            }
            // If the stored ID matches no selected protocol, for example the fallback 1 with an
            // empty list, the bar shows an empty name.
            val protocol = mSelectedProtocolList.find {
                it.protocolId == configData.comParamBak?.protocolidUartBak
            } //在所选协议列表中查找和配置中的协议ID相同的协议信息
            val protocolName = protocol?.protocol_name ?: ""
            sbComBakProtocolidUart = createSettingBar(
                mContext, getString(R.string.通讯协议),
                protocolName, R.drawable.icon_bdq_jinru,
                false, comBakProtocolIdClickListener
            )
            layout.addView(sbComBakProtocolidUart)
        }
        //是否启用
        refreshParamViewsStatus(llMoreContent, sbEnable?.isChecked == true)
        refreshParamViewsStatus(llBase, sbEnable?.isChecked == true)
    }
}
