package com.zallavia.local.ui.collectorconfig

import android.text.InputType
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.CustomMacValueDialog
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.util.device.DeviceUtil
import java.util.Locale

/**
 * This fragment edits one device's collector configuration through dialogs, one per field, and
 * keeps the results in mCurrentDeviceConfig.
 */
class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    /**
     * Each click listener stays null until initListener assigns it.
     */
    private var _104IpAddressClickListener: View.OnClickListener? = null
    private var _104PortClickListener: View.OnClickListener? = null
    private var _104PubAddressClickListener: View.OnClickListener? = null
    private var appSceneClickListener: View.OnClickListener? = null
    private var baseAddrClickListener: View.OnClickListener? = null
    private var baseComListClickListener: View.OnClickListener? = null
    private var baseIpClickListener: View.OnClickListener? = null
    private var basePortClickListener: View.OnClickListener? = null
    private var comAddressClickListener: View.OnClickListener? = null
    private var comBakAddressClickListener: View.OnClickListener? = null
    private var comBakNumberClickListener: View.OnClickListener? = null
    private var comBakProtocolIdClickListener: View.OnClickListener? = null
    private var comNumberClickListener: View.OnClickListener? = null
    private var commTypeClickListener: View.OnClickListener? = null
    private var dataSaveSpanClickListener: View.OnClickListener? = null
    private var deviceIndexClickListener: View.OnClickListener? = null
    private var deviceNameClickListener: View.OnClickListener? = null
    private var gooseAppIdClickListener: View.OnClickListener? = null
    private var gooseBlockClickListener: View.OnClickListener? = null
    private var gooseCaMacClickListener: View.OnClickListener? = null
    private var gooseNetComClickListener: View.OnClickListener? = null
    private var httpIpAddressClickListener: View.OnClickListener? = null
    private var httpPortClickListener: View.OnClickListener? = null
    private var intervalTimeClickListener: View.OnClickListener? = null
    private var overTimeClickListener: View.OnClickListener? = null
    private var productorClickListener: View.OnClickListener? = null
    private var protocolClickListener: View.OnClickListener? = null
    private var tcpIpAddressClickListener: View.OnClickListener? = null
    private var tcpPortClickListener: View.OnClickListener? = null
    private var tcpSubAddressClickListener: View.OnClickListener? = null
    /**
     * Every listener below reads this config, so it must be initialised before any click reaches
     * them.
     */
    private lateinit var mCurrentDeviceConfig: EngineerDeviceConfigInfoBean
    private var mSelectedProtocol: EngineerProtocolListBean.ProtocolBean? = null
    private lateinit var mAllProtocolList: EngineerProtocolListBean
    private lateinit var mSelectedProtocolList: ArrayList<EngineerProtocolListBean.ProtocolBean>
    private lateinit var mAppSceneList: ArrayList<EngineerAppSceneListBean>
    /**
     * The GOOSE network port menu shows this list exactly as it is stored.
     */
    private lateinit var netComStrArray:ArrayList<String>
    /**
     * This builds every click listener in one pass. The multi-machine checks run after the normal
     * assignments, so they override them.
     */
    private fun initListener() {
        // The switch stores enable as 1 or 0, and it also enables or disables the views in both
        // parameter groups together.
        sbEnable?.setOnCheckedChangeListener { buttonView, isChecked ->
            mCurrentDeviceConfig.base_param?.enable=if(isChecked) 1 else 0
            refreshParamViewsStatus(llMoreContent as ViewGroup, isChecked)
            refreshParamViewsStatus(llBase as ViewGroup, isChecked)
        }
        //多机模式时不允许修改
        if (isMultSysMode()) {
            // This second listener replaces the one set above, so in multi-machine mode the switch
            // never writes base_param.enable. Each toggle is pushed back to the stored value
            // (enable == 1 means on), so the view stays in step with the config.
            sbEnable?.setOnCheckedChangeListener { buttonView, isChecked ->
                ToastUtils.showShort(getString(R.string.多机模式下不可编辑))
                sbEnable?.isChecked= mCurrentDeviceConfig.base_param?.enable==1
            }
        }

        deviceNameClickListener = View.OnClickListener {
            // A missing name opens the dialog with empty text.
            val deviceName=mCurrentDeviceConfig.base_param?.name?:""
            InputDialog.Builder(mContext)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.设备名称))
                .setContent(deviceName)
                .setHint("")
                // 确定按钮文本
                .setConfirm(getString(R.string.弹窗_确定))

                .setCancel(getString(R.string.弹窗_取消))
                .setListener(DeviceNameListener())
                .show()
        }

        deviceIndexClickListener = View.OnClickListener {
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.设备编号))
                .setContent(mCurrentDeviceConfig.base_param?.dev_index.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 500"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(3)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setAutoDismiss(false)
                .setListener(DeviceIndexListener())
                .show()
        }

        // This must come after the assignment above, because it overwrites
        // deviceIndexClickListener. In multi-machine mode a click only shows a toast and never
        // opens the editor.
        if (isMultSysMode()) {
            deviceIndexClickListener = View.OnClickListener {
                ToastUtils.showShort(getString(R.string.多机模式下不可编辑))
            }
        }
        productorClickListener= View.OnClickListener {
            val productorList = arrayListOf<String>()
            // One entry per protocol_list item, in list order, so the same company can appear more
            // than once. A null protocol_list gives an empty menu.
            mAllProtocolList.protocol_list?.forEach {
                productorList.add(it.company)
            }
            MenuDialog.Builder(mContext)
                .setList(productorList)
                .setListener(ProductorListener())
                .show()
        }
        protocolClickListener= View.OnClickListener {
            val protocolList = arrayListOf<String>()
            // mSelectedProtocolList is lateinit, so it must be set before this menu can be opened.
            mSelectedProtocolList.forEach {
                protocolList.add(it.protocol_name)
            }
            MenuDialog.Builder(mContext)
                .setList(protocolList)
                .setListener(ProtocolListener())
                .show()
        }
        overTimeClickListener=View.OnClickListener {
            // These are fixed choices, and the same list is passed to OverTimeListener so the
            // chosen entry is read from it.
            val overTimeList = arrayListOf("1", "5", "30", "60", "120", "180", "300")
            MenuDialog.Builder(mContext)
                .setList(overTimeList)
                .setListener(OverTimeListener(overTimeList))
                .show()
        }
        dataSaveSpanClickListener=View.OnClickListener {

            var dataSaveSpanList = arrayListOf("5", "10", "30", "60")
            // KC541 devices get an extra "1" at the front, which shifts every later entry by one
            // position compared with the default list.
            if(DeviceUtil.isKC541Device()){
                dataSaveSpanList= arrayListOf("1", "5", "10", "30", "60")
            }
            MenuDialog.Builder(mContext)
                .setList(dataSaveSpanList)
                .setListener(DataSaveSpanListener(dataSaveSpanList))
                .show()
        }
        intervalTimeClickListener= View.OnClickListener {

            var intervalTimeList = arrayListOf("1", "2", "3", "4", "5","6","7", "8", "9", "10")
            if(DeviceUtil.isKC541DevicePure()){
                // On this device "0.1" and "0.2" sit at the end, after "10", so the entries are
                // not in ascending order. The same list instance goes to the listener, so keep the
                // display and the lookup on one list.
                intervalTimeList=arrayListOf("0.5","1","2","3","4","5","6","7", "8", "9", "10","0.1","0.2")
            }
            MenuDialog.Builder(mContext)
                .setList(intervalTimeList)
                .setListener(IntervalTimeListener(intervalTimeList))
                .show()
        }
        appSceneClickListener= View.OnClickListener {
            val appSceneList = arrayListOf<String>()
            // Scenes with a null name are skipped, so the menu holds only named scenes.
            mAppSceneList.forEach {
                it.name?.let { it1 -> appSceneList.add(it1) }
            }
            MenuDialog.Builder(mContext)
                .setList(appSceneList)
                .setListener(AppSceneListener())
                .show()
        }

        commTypeClickListener= View.OnClickListener {
            val commTypeNameList = arrayListOf<String>()
            var isInitComType = true
            // Only a selected protocol with exactly one comm type passes false to
            // communicateTypeList. A null protocol, a null comm_type or any other count passes
            // true.
            if(mSelectedProtocol!=null&&mSelectedProtocol!!.comm_type!=null&&mSelectedProtocol!!.comm_type!!.size==1){
                isInitComType=false
            }

            // The menu shows each entry's value, and CommTypeListener gets the whole list, so a
            // picked position is resolved against this same list.
            val commTypeList = mCurrentVM.communicateTypeList(mContext, isInitComType)
            commTypeList.forEach {
                commTypeNameList.add(it.value.toString())
            }
            MenuDialog.Builder(mContext)
                .setList(commTypeNameList)
                .setListener(CommTypeListener(commTypeList))
                .show()
        }

        baseIpClickListener= View.OnClickListener {
            val baseIpFContentList = mCurrentDeviceConfig.base_param?.ip_f?.split(".")
            val baseIpFContentArray = arrayOf("", "", "", "")

            if (baseIpFContentList?.size == 4) {
                baseIpFContentArray[0] = baseIpFContentList[0]
                baseIpFContentArray[1] = baseIpFContentList[1]
                baseIpFContentArray[2] = baseIpFContentList[2]
                baseIpFContentArray[3] = baseIpFContentList[3]
            }


            IpValueDialog.Builder(mContext)
                .setTitle(getString(R.string.IP))
                .setIp(
                    baseIpFContentArray[0],
                    baseIpFContentArray[1],
                    baseIpFContentArray[2],
                    baseIpFContentArray[3],
                )

                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(
                    R.dimen.dp_48
                ))
                .setAutoDismiss(false)
                .setListener(BaseIpListener())
                .show()
        }

        basePortClickListener= View.OnClickListener {
            // A missing base_param or port_f opens the dialog with "1".
            val portNum = mCurrentDeviceConfig.base_param?.port_f?.toString() ?: "1"
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.端口号))
                .setContent(portNum)
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 65535"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(5)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setAutoDismiss(false)
                .setListener(BasePortListener())
                .show()
        }

        tcpIpAddressClickListener= View.OnClickListener {
            // A null tcpIpParam or tcpIpAddr leaves the four IP fields blank, the same as a
            // malformed address.
            val tcpIpAddressList = mCurrentDeviceConfig.tcpIpParam?.tcpIpAddr?.split(".")
            val tcpIpAddressArray = arrayOf("", "", "", "")

            if (tcpIpAddressList?.size == 4) {
                tcpIpAddressArray[0] = tcpIpAddressList[0]
                tcpIpAddressArray[1] = tcpIpAddressList[1]
                tcpIpAddressArray[2] = tcpIpAddressList[2]
                tcpIpAddressArray[3] = tcpIpAddressList[3]
            }
            IpValueDialog.Builder(mContext)
                .setTitle(getString(R.string.IP))
                .setIp(
                    tcpIpAddressArray[0],
                    tcpIpAddressArray[1],
                    tcpIpAddressArray[2],
                    tcpIpAddressArray[3],
                )

                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(
                    R.dimen.dp_48
                ))
                .setAutoDismiss(false)
                .setListener(TcpIpAddressListener())
                .show()
        }

        tcpPortClickListener= View.OnClickListener {
            // A missing TCP port is shown as 1.
            val port = mCurrentDeviceConfig.tcpIpParam?.tcpPort ?: 1
            var portNum = port.toString()
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.端口号))
                .setContent(portNum)
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 65535"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(5)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setAutoDismiss(false)
                .setListener(TcpPortListener())
                .show()
        }

        tcpSubAddressClickListener= View.OnClickListener {
            // A missing sub address is shown as 1; the stated range is 1 to 254.
            val subAddress = mCurrentDeviceConfig.tcpIpParam?.tcpSubaddr ?: 1
            var subAddressNum = subAddress.toString()
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.通讯地址))
                .setContent(subAddressNum)
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 254"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(3)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setAutoDismiss(false)
                .setListener(TcpSubAddressListener())
                .show()
        }

        gooseAppIdClickListener= View.OnClickListener {
            // A missing appid falls back to "0000". It is shown lowercased; input is limited to
            // four hex digits, with the stated range 0000 to 3fff.
            val appId = mCurrentDeviceConfig.gooseParam?.usAppid ?: "0000"
            var appIdNum = appId.toString().lowercase(Locale.getDefault())
            InputWithNoteDialog.Builder(mContext)
                .setTitle("appid(0x)")
                .setContent(appIdNum)
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","0000 - 3fff"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setDigits("0123456789abcdefABCDEF")
                .setMaxLength(4)
                .setAutoDismiss(false)
                .setListener(GooseAppIdListener())
                .show()
        }

        gooseCaMacClickListener= View.OnClickListener {
            // A MAC that does not split into exactly six dash-separated parts is reset to all
            // zeros in gooseParam itself. The reset happens when the dialog opens, even if the
            // user then cancels it.
            val caMac = mCurrentDeviceConfig.gooseParam?.caMac ?: "00-00-00-00-00-00"
            var caMacList = caMac.split("-")
            if(caMacList.size!=6){
                mCurrentDeviceConfig.gooseParam?.caMac="00-00-00-00-00-00"
                caMacList="00-00-00-00-00-00".split("-")
            }
            CustomMacValueDialog.Builder(mContext)
                .setDigits("0123456789abcdefABCDEF")
                .setIp(caMacList[0]+"-"+caMacList[1]+"-"+caMacList[2]+"-"+caMacList[3], caMacList[4], caMacList[5])

                .setTitle(getString(R.string.组播地址))
                .setAutoDismiss(false)
                .setListener(GooseCaMacListener())
                .show()
        }

        gooseNetComClickListener= View.OnClickListener {
            MenuDialog.Builder(mContext)
                .setList(netComStrArray)
                .setListener(GooseNetComListener())
                .show()
        }

        gooseBlockClickListener= View.OnClickListener {
            // setDigits("1234") with a max length of 1 only lets the user type one of 1 to 4,
            // matching the stated range. A missing count shows as 1.
            val blockCount = mCurrentDeviceConfig.gooseParam?.controlBlkCount?:1
            var blockCountNum = blockCount.toString()
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.控制块个数))
                .setContent(blockCountNum)
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 4"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(1)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("1234")
                .setMaxLength(1)
                .setAutoDismiss(false)
                .setListener(GooseBlockListener())
                .show()
        }

        comNumberClickListener= View.OnClickListener {
            // The port choices are fixed at COM1 to COM7, whatever the config holds.
            val comNumberList = arrayListOf("COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7")
            MenuDialog.Builder(mContext)
                .setList(comNumberList)
                .setListener(ComNumberListener())
                .show()
        }
        baseComListClickListener= View.OnClickListener {
            val baseComNameList = arrayListOf<String>()
            val baseComIdList = arrayListOf<Int>()
            // A null com_list falls back to COM1 to COM7 with ids 1 to 7. A non-null but empty
            // list gives an empty menu. The id list is built in step with the name list, so
            // position i in the menu maps to baseComIdList[i].
            if(mCurrentDeviceConfig.base_param?.com_list==null){
                baseComNameList.addAll(arrayListOf("COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7"))
                baseComIdList.addAll(arrayListOf(1,2,3,4,5,6,7))
            }else{
                mCurrentDeviceConfig.base_param?.com_list?.forEach {
                    // Names are built as "COM" plus the id, so an entry of 3 shows as "COM3".
                    baseComNameList.add("COM"+it)
                    baseComIdList.add(it)
                }
            }
            MenuDialog.Builder(mContext)
                .setList(baseComNameList)
                .setListener(BaseComListListener(baseComIdList))
                .show()
        }
        baseAddrClickListener= View.OnClickListener {
            // A missing base address is shown as 1.
            val baseAddr = mCurrentDeviceConfig.base_param?.addr?:1
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.通讯地址))
                .setContent(baseAddr.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 254"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(3)
                .setAutoDismiss(false)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("0123456789")
                .setMaxLength(3)
                .setListener(BaseAddrListener())
                .show()
        }
        comAddressClickListener= View.OnClickListener {
            // A missing serial sub address is shown as 1.
            val comAddress = mCurrentDeviceConfig.comParam?.uartSubaddr?:1
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.通讯地址))
                .setContent(comAddress.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 254"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(3)
                .setAutoDismiss(false)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("0123456789")
                .setMaxLength(3)
                .setListener(ComAddressListener())
                .show()
        }

        _104IpAddressClickListener= View.OnClickListener {
            val ipAddress104 = mCurrentDeviceConfig.IEC104Param?.ipAddr104?:""
            // An empty or missing address splits to a single empty part (size 1), so the dialog
            // opens with four blank fields.
            val ipAddress104List = ipAddress104.split(".")
            val ipAddress104Array = arrayOf("", "", "", "")

            if (ipAddress104List.size == 4) {
                ipAddress104Array[0] = ipAddress104List[0]
                ipAddress104Array[1] = ipAddress104List[1]
                ipAddress104Array[2] = ipAddress104List[2]
                ipAddress104Array[3] = ipAddress104List[3]
            }
            IpValueDialog.Builder(mContext)
                .setTitle(getString(R.string.IP))
                .setIp(
                    ipAddress104Array[0],
                    ipAddress104Array[1],
                    ipAddress104Array[2],
                    ipAddress104Array[3],
                )
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(
                    R.dimen.dp_48
                ))
                .setAutoDismiss(false)
                .setListener(_104IpAddressListener())
                .show()
        }
        _104PortClickListener= View.OnClickListener {
            // A missing 104 port is shown as 1; the stated range is 1 to 65535.
            val port104 = mCurrentDeviceConfig.IEC104Param?.port104?:1
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.端口号))
                .setContent(port104.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 65535"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(5)
                .setAutoDismiss(false)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("0123456789")
                .setMaxLength(5)
                .setListener(_104PortListener())
                .show()
        }
        _104PubAddressClickListener= View.OnClickListener {
            // A missing public address is shown as 1; the stated range is 1 to 65535.
            val pubAddress = mCurrentDeviceConfig.IEC104Param?.publicAddr?:1
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.公共地址))
                .setContent(pubAddress.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 65535"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(5)
                .setAutoDismiss(false)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("0123456789")
                .setMaxLength(5)
                .setListener(_104PubAddressListener())
                .show()
        }

        httpIpAddressClickListener= View.OnClickListener {
            val httpIpAddress = mCurrentDeviceConfig.httpParam?.httpIpAddr?:""
            // Same rule as the 104 address: anything other than four dot-separated parts opens the
            // dialog blank.
            val httpIpAddressList = httpIpAddress.split(".")
            val httpIpAddressArray = arrayOf("", "", "", "")

            if (httpIpAddressList.size == 4) {
                httpIpAddressArray[0] = httpIpAddressList[0]
                httpIpAddressArray[1] = httpIpAddressList[1]
                httpIpAddressArray[2] = httpIpAddressList[2]
                httpIpAddressArray[3] = httpIpAddressList[3]
            }
            IpValueDialog.Builder(mContext)
                .setTitle(getString(R.string.IP))
                .setIp(
                    httpIpAddressArray[0],
                    httpIpAddressArray[1],
                    httpIpAddressArray[2],
                    httpIpAddressArray[3],
                )
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(
                    R.dimen.dp_48
                ))
                .setAutoDismiss(false)
                .setListener(HttpIpAddressListener())
                .show()
        }
        httpPortClickListener= View.OnClickListener {
            // A missing HTTP port is shown as 1.
            val httpPort = mCurrentDeviceConfig.httpParam?.httpPort?:1
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.端口号))
                .setContent(httpPort.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 65535"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(5)
                .setAutoDismiss(false)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("0123456789")
                .setMaxLength(5)
                .setListener(HttpPortListener())
                .show()
        }

        comBakNumberClickListener= View.OnClickListener {
            // The backup port uses the same fixed COM1 to COM7 choices as the main port.
            val comBakNumberList = arrayListOf("COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7")
            MenuDialog.Builder(mContext)
                .setList(comBakNumberList)
                .setListener(ComBakNumberListener())
                .show()
        }

        comBakAddressClickListener= View.OnClickListener {
            // A missing backup serial address is shown as 1.
            val comBakAddress = mCurrentDeviceConfig.comParamBak?.uartSubaddrBak?:1
            InputWithNoteDialog.Builder(mContext)
                .setTitle(getString(R.string.通讯地址))
                .setContent(comBakAddress.toString())
                .setHint("")
                .setNoteText(getString(R.string.值范围xx1).replace("[xx1]","1 - 254"))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setMaxLength(3)
                .setAutoDismiss(false)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDigits("0123456789")
                .setMaxLength(3)
                .setListener(ComBakAddressListener())
                .show()
        }
        comBakProtocolIdClickListener= View.OnClickListener {
            val protocolList = arrayListOf<String>()
            // The backup protocol menu is built from the same mSelectedProtocolList as the main
            // protocol menu.
            mSelectedProtocolList.forEach {
                protocolList.add(it.protocol_name)
            }
            MenuDialog.Builder(mContext)
                .setList(protocolList)
                .setListener(ComBakProtocolIdListener())
                .show()
        }
    }

}
