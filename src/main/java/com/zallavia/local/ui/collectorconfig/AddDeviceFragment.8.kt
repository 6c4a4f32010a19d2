package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.widget.layout.SettingBar
import java.util.ArrayList

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    /** 设备ID*/
    private var mDeviceId: Long = 0

    /** 设备类型*/
    private var mDeviceType: Int = 0

    /** 表计通讯类型*/
    private var mMeterCommType: Int = 0

    /** 选择的协议*/
    private var mSelectedProtocol: EngineerProtocolListBean.ProtocolBean? = null

    /** 当前设备配置信息*/
    private var mCurrentDeviceConfig: EngineerDeviceConfigInfoBean? = null

    /** 当前设备的额外参数 */
    private lateinit var mCurrentExternParamConfig: ExternParamBean

    /** 控件集合*/
    private lateinit var externParamList: ArrayList<BaseKVBean>

    /**
     * Builds the save bean from the current device configuration, checking required fields and
     * collecting the extern parameters into the config bean. Returns null when a required field
     * is missing.
     */
    fun getSaveBean(): AddDeviceConfigBean? {
        // With no device config loaded this returns a blank AddDeviceConfigBean rather than null,
        // so a null result always means a validation toast was shown.
        val deviceConfig =
            mCurrentDeviceConfig ?: return AddDeviceConfigBean()
        // A device id of -1 marks a new device. Any other id builds a SaveDeviceConfigBean that
        // also carries dev_id.
        val addBean: AddDeviceConfigBean =
            if (mDeviceId == -1L) {
                AddDeviceConfigBean().apply {
                    dev_index = deviceConfig.base_param?.dev_index ?: 0
                    dev_type = mDeviceType
                }
            } else {
                SaveDeviceConfigBean().apply {
                    dev_id = mDeviceId
                    dev_index = deviceConfig.base_param?.dev_index ?: 0
                    dev_type = mDeviceType
                }
            }
        val addConfigBean = AddDeviceConfigBean.ConfigBean()
        val paramBean = SaveBaseParamBean().apply {
            // 设备名称
            name = deviceConfig.base_param?.name ?: ""
            // Because apply is inline, each return null inside this block leaves getSaveBean
            // itself, not just the block. Only one toast is shown per call, for the first missing
            // field found.
            if (name == "") {
                ToastUtils.showShort(
                    getString(R.string.设备名称) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            dev_index = deviceConfig.base_param?.dev_index ?: 0
            productor = deviceConfig.base_param?.productor ?: 0
            protocol = deviceConfig.base_param?.protocol ?: 0
            overtime = deviceConfig.base_param?.overtime ?: 0
            intervaltime = deviceConfig.base_param?.intervaltime ?: ""
            datasave_span = deviceConfig.base_param?.datasave_span ?: 0
            // app_scene is copied only for device types 1, 2 and 3. Other types keep the bean's
            // default.
            when (mDeviceType) {
                1, 3, 2 -> {
                    app_scene = deviceConfig.base_param?.app_scene ?: 0
                }

                else -> {}
            }
            // For device types 1, 2 and 3, a dev_index of 0 counts as missing, the same as null.
            when (mDeviceType) {
                1, 3, 2 -> {
                    if (deviceConfig.base_param?.dev_index == null || deviceConfig.base_param?.dev_index == 0) {
                        ToastUtils.showShort(
                            getString(R.string.设备编号) + " " + getString(R.string.设置_值不能为空)
                        )
                        return null
                    } else if (deviceConfig.base_param?.name == null || deviceConfig.base_param?.name == "") {
                        ToastUtils.showShort(
                            getString(R.string.设备名称) + " " + getString(R.string.设置_值不能为空)
                        )
                        return null
                    }
                }

                else -> {}
            }
            // Only meter comm type 1 requires ip_f and port_f. For any other type they are not
            // copied and keep their defaults.
            when (mMeterCommType) {
                1 -> {
                    if (deviceConfig.base_param?.ip_f == null || deviceConfig.base_param?.ip_f == "") {
                        ToastUtils.showShort(getString(R.string.IP) + " " + getString(R.string.设置_值不能为空))
                        return null
                    } else if (deviceConfig.base_param?.port_f == null) {
                        ToastUtils.showShort(
                            getString(R.string.端口号) + " " + getString(R.string.设置_值不能为空)
                        )
                        return null
                    } else {
                        ip_f = deviceConfig.base_param?.ip_f ?: ""
                        port_f = deviceConfig.base_param?.port_f ?: 1
                    }
                }

                else -> {}
            }
            enable = deviceConfig.base_param?.enable ?: 1
            productor_name = deviceConfig.base_param?.productor_name ?: ""
            // The protocol fields come from mSelectedProtocol, not from the loaded config. With no
            // protocol selected, protocol_type falls back to 1 and the names to empty strings.
            protocol_name = mSelectedProtocol?.protocol_name ?: ""
            protocol_file_name = mSelectedProtocol?.protocol_file_name ?: ""
            protocol_type = mSelectedProtocol?.protocol_type ?: 1
            com_num = deviceConfig.base_param?.com_num ?: 1
            addr = deviceConfig.base_param?.addr ?: 1
            comm_type = deviceConfig.base_param?.comm_type ?: 0
        }
        addConfigBean.base_param = paramBean
        // This counts the optional channel blocks that are present. For example, comParam plus
        // tcpIpParam gives 2.
        var extraCount = 0

        // Each optional block is checked only when it is present. An absent block is neither
        // validated nor counted.
        if (deviceConfig.comParam != null) {
            if (deviceConfig.comParam?.uartSubaddr == null) {
                ToastUtils.showShort(
                    getString(R.string.通讯地址) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.comParam = deviceConfig.comParam
            extraCount++
        }
        if (deviceConfig.tcpIpParam != null) {
            if (deviceConfig.tcpIpParam?.tcpIpAddr == null || deviceConfig.tcpIpParam?.tcpIpAddr == "") {
                ToastUtils.showShort(getString(R.string.IP) + " " + getString(R.string.设置_值不能为空))
                return null
            } else if (deviceConfig.tcpIpParam?.tcpPort == null) {
                ToastUtils.showShort(
                    getString(R.string.端口号) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            } else if (deviceConfig.tcpIpParam?.tcpSubaddr == null) {
                ToastUtils.showShort(
                    getString(R.string.通讯地址) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.tcpIpParam = deviceConfig.tcpIpParam
            extraCount++
        }
        if (deviceConfig.gooseParam != null) {
            if (deviceConfig.gooseParam?.usAppid == null || deviceConfig.gooseParam?.usAppid == "") {
                ToastUtils.showShort("appid(0x)" + " " + getString(R.string.设置_值不能为空))
                return null
            } else if (deviceConfig.gooseParam?.caMac == null || deviceConfig.gooseParam?.caMac == "") {
                ToastUtils.showShort(getString(R.string.组播地址) + " " + getString(R.string.设置_值不能为空))
                return null
            } else if (deviceConfig.gooseParam?.controlBlkCount == null) {
                ToastUtils.showShort(
                    getString(R.string.控制块个数) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.gooseParam = deviceConfig.gooseParam
            extraCount++
        }
        if (deviceConfig.IEC104Param != null) {
            if (deviceConfig.IEC104Param?.ipAddr104 == null || deviceConfig.IEC104Param?.ipAddr104 == "") {
                ToastUtils.showShort(getString(R.string.IP) + " " + getString(R.string.设置_值不能为空))
                return null
            } else if (deviceConfig.IEC104Param?.port104 == null) {
                ToastUtils.showShort(
                    getString(R.string.端口号) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            } else if (deviceConfig.IEC104Param?.publicAddr == null) {
                ToastUtils.showShort(
                    getString(R.string.公共地址) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.IEC104Param = deviceConfig.IEC104Param
            extraCount++
        }
        if (deviceConfig.httpParam != null) {
            if (deviceConfig.httpParam?.httpIpAddr == null || deviceConfig.httpParam?.httpIpAddr == "") {
                ToastUtils.showShort(getString(R.string.IP) + " " + getString(R.string.设置_值不能为空))
                return null
            } else if (deviceConfig.httpParam?.httpPort == null) {
                ToastUtils.showShort(
                    getString(R.string.端口号) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.httpParam = deviceConfig.httpParam
            extraCount++
        }
        if (deviceConfig.comParamBak != null) {
            if (deviceConfig.comParamBak?.uartSubaddrBak == null) {
                ToastUtils.showShort(
                    getString(R.string.通讯地址) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.comParamBak = deviceConfig.comParamBak
            extraCount++
        }
        // paramBean is the same object already stored in base_param, so setting the count after
        // that assignment still reaches the bean.
        paramBean.extra_chaninfo_count = extraCount
        // extern_param is created only when the list has entries. Otherwise every extern_param?.
        // call below does nothing, and mCurrentExternParamConfig is never read. externParamList
        // must be initialised before this call, or lateinit throws.
        if (externParamList.size > 0) {
            addConfigBean.extern_param = ExternParamBean()
            addConfigBean.extern_param?.apply {
                // 额外参数
                title = mCurrentExternParamConfig.title ?: ""
                title_cn = mCurrentExternParamConfig.title_cn ?: ""
            }
        }
        // Each SettingBar carries its parameter bean in its tag. Items that are not SettingBars,
        // or whose tag is none of the four bean kinds, are skipped. Beans are added in list order.
        externParamList.forEach {
            val view = it.value as? SettingBar
            if (view?.tag is ExternParamBean.NumEditBoxBean) {
                // Each list is created on first use, so a kind with no controls stays null rather
                // than becoming an empty list.
                if (addConfigBean.extern_param?.num_editbox == null) {
                    addConfigBean.extern_param?.num_editbox = ArrayList()
                }
                val numEdit: ExternParamBean.NumEditBoxBean =
                    view?.tag as ExternParamBean.NumEditBoxBean
                addConfigBean.extern_param?.num_editbox?.let { numEditList ->
                    numEditList.add(numEdit)
                }
            }
            if (view?.tag is ExternParamBean.CheckBoxBean) {
                if (addConfigBean.extern_param?.checkbox == null) {
                    addConfigBean.extern_param?.checkbox = ArrayList()
                }
                val checkBox: ExternParamBean.CheckBoxBean =
                    view?.tag as ExternParamBean.CheckBoxBean
                addConfigBean.extern_param?.checkbox?.let { checkBoxList ->
                    checkBoxList.add(checkBox)
                }
            }
            if (view?.tag is ExternParamBean.StrEditBoxBean) {
                if (addConfigBean.extern_param?.str_editbox == null) {
                    addConfigBean.extern_param?.str_editbox = ArrayList()
                }
                val strEdit: ExternParamBean.StrEditBoxBean =
                    view?.tag as ExternParamBean.StrEditBoxBean
                addConfigBean.extern_param?.str_editbox?.let { strEditList ->
                    strEditList.add(strEdit)
                }
            }
            if (view?.tag is ExternParamBean.ComboBoxBean) {
                if (addConfigBean.extern_param?.combobox == null) {
                    addConfigBean.extern_param?.combobox = ArrayList()
                }
                val combo: ExternParamBean.ComboBoxBean =
                    view?.tag as ExternParamBean.ComboBoxBean
                addConfigBean.extern_param?.combobox?.let { comboList ->
                    comboList.add(combo)
                }
            }
        }
        // config is attached only after every check has passed, so a returned bean always includes
        // the full config.
        addBean.config = addConfigBean
        return addBean
    }

}
