/*
 * A fragment that edits one collector device's configuration: it loads protocol, application scene
 * and device config data through EngineeringConfigVm, builds SettingBar rows into base, channel
 * and extern parameter sections, and turns the edited model into a save request. Loading is a
 * chain run from initObserver: the protocol list result requests the scene list, that result
 * requests the device config, and the config handler may request extra channel info, whose handler
 * then requests extern parameters. Base and channel rows take click listeners prepared in
 * initListener, so initListener has to run before any row is built. Dialog results write back into
 * the shared mCurrentDeviceConfig and into the extern parameter beans kept as row tags, and
 * getSaveBean reads both, checks required fields and builds what save sends.
 */
package com.zallavia.local.ui.collectorconfig

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.widget.layout.SettingBar
import com.zallavia.local.ui.collectorconfig.EngineerProtocolListBean.ProtocolBean
import com.zallavia.local.ui.collectorconfig.EngineerProtocolListBean.ProtocolListBean
import com.zallavia.local.util.device.DeviceUtil
import com.kyleduo.switchbutton.SwitchButton
import android.text.InputType
import android.view.ViewGroup
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.ui.dialog.CustomMacValueDialog
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import java.util.Locale
import com.hjq.demo.app.vm.vm.DataObserver
import org.greenrobot.eventbus.EventBus
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.util.NumberUtil
import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.station.stationfullscreen.dialog.SelectCurveTypeDialog
import kotlin.math.pow
import kotlin.math.roundToLong
import android.util.TypedValue
import java.util.ArrayList
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ClickUtils

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    /**
     * These lazy lookups run on first read and keep whatever that read returns, so they must first
     * be read after mView is set; a read before that would cache null for the rest of the
     * fragment's life.
     */
    val llContent : LinearLayout? by lazy { mView?.findViewById(R.id.ll_content) }
    val llBase : LinearLayout? by lazy { mView?.findViewById(R.id.ll_base) }
    val llMoreContent : LinearLayout? by lazy { mView?.findViewById(R.id.ll_more_content) }
    val sbEnable : SwitchButton? by lazy { mView?.findViewById(R.id.sbb_enable_statue) }

    /*------基础信息------*/
    lateinit var sbDeviceName : SettingBar           //设备名称
    /**
     * These rows are lateinit and are assigned only when setDeviceBaseInfo or setDeviceMoreInfo
     * builds the section that holds them; reading a row whose section was never built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sbDeviceIndex : SettingBar          //设备号
    lateinit var sbCommType : SettingBar             //通信类型
    lateinit var sbBaseIp : SettingBar               //IP地址/网络口
    lateinit var sbBaseAddr : SettingBar             //设备地址/串口
    lateinit var sbBasePort : SettingBar             //端口
    lateinit var sbBaseComList : SettingBar          //串口
    lateinit var sbProductor : SettingBar            //厂家
    lateinit var sbProtocol : SettingBar             //型号
    lateinit var sbDataSaveSpan : SettingBar         //数据保存时间


    /*------以下为各个协议信息------*/
    //102
    lateinit var sbOverTime : SettingBar             //超时时间
    lateinit var sbIntervalTime : SettingBar         //间隔时间
    lateinit var sbAppScene : SettingBar             //应用场景

    //RTU-485 target
    lateinit var sbComNumber : SettingBar            //串口号
    /**
     * The channel rows are rebuilt inside a fresh titled block each time setDeviceMoreInfo runs,
     * so these references point at the most recent build and not at rows removed earlier.
     */
    lateinit var sbComAddress : SettingBar           //从机地址
    lateinit var sbComBakNumber : SettingBar         //备串口号
    lateinit var sbComBakAddress : SettingBar        //备从机地址
    lateinit var sbComBakProtocolidUart : SettingBar //备串口协议id

    //TCP-483
    lateinit var sbTcpIpAddress : SettingBar         //IP地址
    lateinit var sbTcpSubAddress : SettingBar        //从机地址
    lateinit var sbTcpPort : SettingBar              //端口

    //HTTP-483
    lateinit var sbHttpIpAddress: SettingBar         //IP地址
    lateinit var sbHttpPort : SettingBar             //端口

    //61850-goose
    lateinit var sbGooseNetCom: SettingBar           //网口
    lateinit var sbGooseAppId : SettingBar           //APP ID(Hex)
    lateinit var sbGooseCaMac : SettingBar           //APPCAMAC
    lateinit var sbGooseBlock : SettingBar           //block

    //104
    lateinit var sb104IpAddress : SettingBar         //IP地址
    lateinit var sb104PubAddress : SettingBar        //公共地址
    lateinit var sb104Port : SettingBar              //端口

    //other use
    var mConfigType = 0
    /**
     * Copied from mFromItem in initView. When true, the device config handler takes extern
     * parameters from the loaded config itself and does not request extra channel info.
     */
    var mFromConfigSet = false
    /**
     * Chooses how the device name is filled in setDeviceBaseInfo: true keeps a stored name and
     * falls back to mDeviceTitle when it is empty, false clears the name unless the non-type-1
     * path finds changeName set.
     */
    var mFromItem = false
    var mOffset = 0
    var mDeviceTitle : String = ""
    /**
     * Holds an IP for config types 1 and 3 and a numeric address for config type 2;
     * setDeviceBaseInfo and setDeviceMoreInfo copy it into ip_f, tcpIpAddr, addr or the serial
     * sub-addresses according to that type.
     */
    var mIpOrAddr : String = ""
    /**
     * Serial port number as text; it is parsed into com_num, uiCom and uiComBak only when
     * mConfigType is 2.
     */
    var mComPort : String = ""
    var mDeviceType = 0
    /**
     * Zero marks a new device: the device config handler passes mDeviceIndex == 0 as the create
     * flag, and the value is also sent to getDeviceConfig.
     */
    var mDeviceIndex = 0
    /**
     * Defaults to -1. For config type 3 the non-type-1 path copies it into dev_index; the type 1
     * path uses it only as a guard and copies mDeviceIndex instead.
     */
    var mIndex = -1
    /**
     * -1 marks a new device: getSaveBean then builds a plain AddDeviceConfigBean and save passes
     * true to saveDeviceConfig; any other value yields a SaveDeviceConfigBean carrying this id.
     */
    var mDeviceId = 0L
    /**
     * Mirrors base_param.comm_type for non-type-1 devices, with 0 labelled as serial and 1 as TCP
     * in setDeviceBaseInfo; it decides which base rows are built and, at 1, makes ip_f and port_f
     * required in getSaveBean.
     */
    var mMeterCommType = 0
    /**
     * Filled by the protocol list response before the device config is requested; its
     * protocol_list feeds the manufacturer menu and, through a Gson copy, mSelectedProtocolList.
     */
    var mAllProtocolList : EngineerProtocolListBean = EngineerProtocolListBean()
    /**
     * Copies of the protocols of every protocol_list entry, rebuilt in setDeviceBaseInfo; both
     * protocol menus list these names in order, and the default protocol is the first entry.
     */
    var mSelectedProtocolList : ArrayList<ProtocolBean> = ArrayList()
    var mSelectedProductor : ProtocolListBean? = ProtocolListBean()
    /**
     * The protocol matched to base_param.protocol; getSaveBean copies its name, file name and
     * type, and commTypeClickListener checks how many comm types it lists.
     */
    var mSelectedProtocol : ProtocolBean? = ProtocolBean()
    /**
     * Scenes loaded before the device config is requested; setDeviceBaseInfo shows the scene row
     * only when this list is not empty.
     */
    var mAppSceneList : ArrayList<EngineerAppSceneListBean> = ArrayList()
    var mCurrentProtocol : BaseKVBean = BaseKVBean()
    /**
     * The single model every base and channel dialog edits. Each device config response replaces
     * it as a whole, and setDeviceExtraInfo resets and refills its channel parameters.
     */
    var mCurrentDeviceConfig : EngineerDeviceConfigInfoBean = EngineerDeviceConfigInfoBean()
    /**
     * The extern parameter set last shown; getSaveBean copies only its title and title_cn, while
     * field values are read back from the row tags.
     */
    var mCurrentExternParamConfig : ExternParamBean = ExternParamBean()
    var netComStrArray : ArrayList<String> = ArrayList()
    /**
     * Channel and extern parameter blocks and their title views, recorded by createMoreInfoLayout
     * so clearDeviceMoreInfoLayout can remove them from llMoreContent.
     */
    private var mMoreInfoLayout : ArrayList<LinearLayout> = ArrayList()
    private var mTitleLayout : ArrayList<TextView> = ArrayList()
    /**
     * One entry per extern parameter row: key is the bean id, or -1 when missing, and value is the
     * SettingBar; getSaveBean reads each row's tag to collect the edited beans.
     */
    private var externParamList : ArrayList<BaseKVBean> = ArrayList()
    /**
     * The block that currently holds the extern rows, kept so a later setExternParam call can
     * empty it and remove its title.
     */
    private var externParamLayout : LinearLayout? = null

    //click listeners
    private var deviceNameClickListener : View.OnClickListener? = null
    /**
     * Built in initListener and handed to createSettingBar when rows are built; replacing one of
     * these fields after its row exists does not change that row's handler.
     */
    private var deviceIndexClickListener : View.OnClickListener? = null
    private var baseIpClickListener : View.OnClickListener? = null
    private var baseAddrClickListener : View.OnClickListener? = null
    private var basePortClickListener : View.OnClickListener? = null
    private var baseComListClickListener : View.OnClickListener? = null
    private var productorClickListener : View.OnClickListener? = null
    private var protocolClickListener : View.OnClickListener? = null
    private var overTimeClickListener : View.OnClickListener? = null
    private var intervalTimeClickListener : View.OnClickListener? = null
    private var dataSaveSpanClickListener : View.OnClickListener? = null
    private var appSceneClickListener : View.OnClickListener? = null
    private var commTypeClickListener : View.OnClickListener? = null
    private var comNumberClickListener : View.OnClickListener? = null
    private var comAddressClickListener : View.OnClickListener? = null
    private var comBakNumberClickListener : View.OnClickListener? = null
    private var comBakAddressClickListener : View.OnClickListener? = null
    private var comBakProtocolIdClickListener : View.OnClickListener? = null
    private var tcpIpAddressClickListener : View.OnClickListener? = null
    private var tcpSubAddressClickListener : View.OnClickListener? = null
    private var tcpPortClickListener : View.OnClickListener? = null
    private var _104IpAddressClickListener : View.OnClickListener? = null
    private var _104PubAddressClickListener : View.OnClickListener? = null
    private var _104PortClickListener : View.OnClickListener? = null
    private var httpIpAddressClickListener : View.OnClickListener? = null
    private var httpPortClickListener : View.OnClickListener? = null
    private var gooseNetComClickListener : View.OnClickListener? = null
    private var gooseAppIdClickListener : View.OnClickListener? = null
    private var gooseCaMacClickListener : View.OnClickListener? = null
    private var gooseBlockClickListener : View.OnClickListener? = null

    //other use
    private var setFromItemData = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_device
    }

    /**
     * Reads the arguments written by newInstance, prepares the click listeners, then asks for the
     * protocol list. The listeners come first because every base and channel row built later takes
     * its handler from those fields.
     */
    override fun initView() {
        mDeviceTitle = arguments?.getString("deviceTitle") ?: ""
        mDeviceType = arguments?.getInt("deviceType") ?: 0
        mDeviceIndex = arguments?.getInt("deviceIndex") ?: 0
        mDeviceId = arguments?.getLong("deviceId") ?: 0L
        mConfigType = arguments?.getInt("configType") ?: 0
        mIpOrAddr = arguments?.getString("ipOrAddr") ?: ""
        mIndex = arguments?.getInt("index") ?: -1
        mOffset = arguments?.getInt("offset") ?: 0
        mFromItem = arguments?.getBoolean("fromItem") ?: false
        mComPort = arguments?.getString("comPort") ?: ""
        // Only mFromConfigSet is consulted in the device config handler; mFromItem still drives
        // the name logic in setDeviceBaseInfo.
        mFromConfigSet = mFromItem

        // Four labels where position i is shown as label i + 1, matching the 0-based netCom value
        // of the GOOSE channel.
        netComStrArray = arrayListOf(getString(R.string.网口) + " 1", getString(R.string.网口) + " 2",
            getString(R.string.网口) + " 3", getString(R.string.网口) + " 4")

        initListener()
        // Starts the loading chain; initObserver is registered right after, and the protocol list
        // handler continues with the scene list request.
        mCurrentVM.getDevProtocalList(lifecycleOwner, mContext, mDeviceType)
        initObserver()
    }

    /**
     * 是否为多系统且设备类型为 1、2、5、6、9
     */
    private fun isMultSysMode() : Boolean {
        Log.i("TAG-TAG", "mDeviceType: ${mDeviceType}")
        return DeviceUtil.isMultSystem()
                && (mDeviceType == 1 || mDeviceType == 2
                    || mDeviceType == 5 || mDeviceType == 6
                    || mDeviceType == 9)
    }


    /**
     * Creates the tap handlers for every base and channel row and wires the enable switch. In
     * multi-system mode the switch handler and the device index handler are replaced with versions
     * that only show a toast.
     */
    private fun initListener() {
        // Writes 1 or 0 into base_param.enable, then enables or disables every row in both
        // sections; the recursion skips the switch itself so it stays usable.
        sbEnable?.setOnCheckedChangeListener { buttonView, isChecked ->
            mCurrentDeviceConfig.base_param?.enable=if(isChecked) 1 else 0
            refreshParamViewsStatus(llMoreContent as ViewGroup, isChecked)
            refreshParamViewsStatus(llBase as ViewGroup, isChecked)
        }
        //多机模式时不允许修改
        if (isMultSysMode()) {
            // This second registration replaces the handler above, so in multi-system mode a
            // toggle only shows a toast and puts the switch back to the stored enable value.
            sbEnable?.setOnCheckedChangeListener { buttonView, isChecked ->
                ToastUtils.showShort(getString(R.string.多机模式下不可编辑))
                sbEnable?.isChecked= mCurrentDeviceConfig.base_param?.enable==1
            }
        }

        // Auto dismiss is off, so the dialog stays open until DeviceNameListener, which is given
        // this fragment, handles the result.
        deviceNameClickListener = View.OnClickListener {
            val deviceName=mCurrentDeviceConfig.base_param?.name?:""
            InputDialog.Builder(mContext)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.设备名称))
                .setContent(deviceName)
                .setHint("")
                // 确定按钮文本
                .setConfirm(getString(R.string.弹窗_确定))

                .setCancel(getString(R.string.弹窗_取消))
                .setListener(DeviceNameListener(this@AddDeviceFragment))
                .show()
        }

        // Input is limited to three digits with a numeric keyboard, and the note shows the 1 - 500
        // range; DeviceIndexListener gets the confirmed text.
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
                .setListener(DeviceIndexListener(this@AddDeviceFragment))
                .show()
        }

        // Replaces the handler built just above before any row exists, so the device index row
        // built later in multi-system mode gets this toast-only version.
        if (isMultSysMode()) {
            deviceIndexClickListener = View.OnClickListener {
                ToastUtils.showShort(getString(R.string.多机模式下不可编辑))
            }
        }
        // Menu entries follow protocol_list order, so the chosen position lines up with an entry
        // of mAllProtocolList.protocol_list for ProductorListener.
        productorClickListener= View.OnClickListener {
            val productorList = arrayListOf<String>()
            mAllProtocolList.protocol_list?.forEach {
                productorList.add(it.company)
            }
            MenuDialog.Builder(mContext)
                .setList(productorList)
                .setListener(ProductorListener(this@AddDeviceFragment))
                .show()
        }
        // Names are taken from mSelectedProtocolList in order, so the chosen position lines up
        // with that list for ProtocolSelectListener.
        protocolClickListener= View.OnClickListener {
            val protocolList = arrayListOf<String>()
            mSelectedProtocolList.forEach {
                protocolList.add(it.protocol_name)
            }
            MenuDialog.Builder(mContext)
                .setList(protocolList)
                .setListener(ProtocolSelectListener(this@AddDeviceFragment))
                .show()
        }
        overTimeClickListener=View.OnClickListener {
            // These are fixed choices, and the same list is passed to OverTimeSelectListener so the
            // chosen entry is read from it.
            val overTimeList = arrayListOf("1", "5", "30", "60", "120", "180", "300")
            MenuDialog.Builder(mContext)
                .setList(overTimeList)
                .setListener(OverTimeSelectListener(overTimeList, this@AddDeviceFragment))
                .show()
        }
        // KC541 devices get an extra 1 in front of the choices; the list object is handed to the
        // listener so it reads the chosen entry from the same list that was shown.
        dataSaveSpanClickListener=View.OnClickListener {

            var dataSaveSpanList = arrayListOf("5", "10", "30", "60")
            if(DeviceUtil.isKC541Device()){
                dataSaveSpanList= arrayListOf("1", "5", "10", "30", "60")
            }
            MenuDialog.Builder(mContext)
                .setList(dataSaveSpanList)
                .setListener(DataSaveSpanSelectListener(dataSaveSpanList, this@AddDeviceFragment))
                .show()
        }
        intervalTimeClickListener= View.OnClickListener {

            var intervalTimeList = arrayListOf("1", "2", "3", "4", "5","6","7", "8", "9", "10")
            // KC541 pure devices get fractional choices, with 0.1 and 0.2 appended at the end
            // rather than sorted; passing the same list to IntervalTimeListener keeps positions
            // and values aligned.
            if(DeviceUtil.isKC541DevicePure()){
                intervalTimeList=arrayListOf("0.5","1","2","3","4","5","6","7", "8", "9", "10","0.1","0.2")
            }
            MenuDialog.Builder(mContext)
                .setList(intervalTimeList)
                .setListener(IntervalTimeListener(intervalTimeList, this@AddDeviceFragment))
                .show()
        }
        appSceneClickListener= View.OnClickListener {
            val appSceneList = arrayListOf<String>()
            mAppSceneList.forEach {
                it.name?.let { it1 -> appSceneList.add(it1) }
            }
            MenuDialog.Builder(mContext)
                .setList(appSceneList)
                .setListener(AppSceneListener(this@AddDeviceFragment))
                .show()
        }

        commTypeClickListener= View.OnClickListener {
            val commTypeNameList = arrayListOf<String>()
            var isInitComType = true
            // isInitComType becomes false only when the selected protocol lists exactly one comm
            // type; the flag goes to communicateTypeList, whose entry values are shown, and the
            // whole list is handed to CommTypeListener to map the chosen position back.
            if(mSelectedProtocol!=null&&mSelectedProtocol!!.comm_type!=null&&mSelectedProtocol!!.comm_type!!.size==1){
                isInitComType=false
            }

            val commTypeList = mCurrentVM.communicateTypeList(mContext, isInitComType)
            commTypeList.forEach {
                commTypeNameList.add(it.value.toString())
            }
            MenuDialog.Builder(mContext)
                .setList(commTypeNameList)
                .setListener(CommTypeListener(commTypeList, this@AddDeviceFragment))
                .show()
        }

        // The stored ip_f is split on dots and only a four-part result prefills the four fields;
        // null, empty or malformed values open the dialog blank. Example: a value of the form
        // a.b.c.d fills all four, while an empty string splits into one part and leaves them
        // blank.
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
                .setListener(IpConfirmListener(this@AddDeviceFragment))
                .show()
        }

        // Shows port_f, or 1 when it is unset; at most five digits can be typed, and the note
        // gives the 1 - 65535 range.
        basePortClickListener= View.OnClickListener {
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
                .setListener(BasePortListener(this@AddDeviceFragment))
                .show()
        }

        // Same four-part prefill rule as the base IP row, applied to tcpIpParam.tcpIpAddr;
        // TcpIpAddressListener receives the confirmed fields.
        tcpIpAddressClickListener= View.OnClickListener {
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
                .setListener(TcpIpAddressListener(this@AddDeviceFragment))
                .show()
        }

        // Shows tcpPort, or 1 when unset, with the same five-digit limit and 1 - 65535 note as the
        // base port.
        tcpPortClickListener= View.OnClickListener {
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
                .setListener(TcpPortListener(this@AddDeviceFragment))
                .show()
        }

        // Shows tcpSubaddr, or 1 when unset; three digits at most and a 1 - 254 note.
        tcpSubAddressClickListener= View.OnClickListener {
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
                .setListener(TcpSubAddressListener(this@AddDeviceFragment))
                .show()
        }

        // Shows the stored app id lower-cased, or 0000 when unset; only hex digits in either case
        // can be typed, four at most, and the note states 0000 - 3fff.
        gooseAppIdClickListener= View.OnClickListener {
            val appId = mCurrentDeviceConfig.gooseParam?.usAppid ?: "0000"
            var appIdNum = appId.lowercase(Locale.getDefault())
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
                .setListener(GooseAppIdListener(this@AddDeviceFragment))
                .show()
        }

        // A stored value that does not split into six dash-separated parts is reset to all zeros
        // in the model before the dialog opens. The dialog gets parts one to four rejoined with
        // dashes as its first field and parts five and six as separate fields.
        gooseCaMacClickListener= View.OnClickListener {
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
                .setListener(GooseCaMacListener(this@AddDeviceFragment))
                .show()
        }

        // The menu shows netComStrArray, so the chosen position equals the 0-based netCom value
        // GooseNetComListener works with.
        gooseNetComClickListener= View.OnClickListener {
            MenuDialog.Builder(mContext)
                .setList(netComStrArray)
                .setListener(GooseNetComListener(this@AddDeviceFragment))
                .show()
        }

        // Only the digits 1 to 4 can be typed and the length is one, which keeps the block count
        // inside the 1 - 4 range the note shows.
        gooseBlockClickListener= View.OnClickListener {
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
                .setListener(GooseBlockListener(this@AddDeviceFragment))
                .show()
        }

        // Fixed COM1 to COM7 choices; unlike the base port menu, ComNumberListener receives no id
        // list, only the fragment.
        comNumberClickListener= View.OnClickListener {
            val comNumberList = arrayListOf("COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7")
            MenuDialog.Builder(mContext)
                .setList(comNumberList)
                .setListener(ComNumberListener(this@AddDeviceFragment))
                .show()
        }
        // With no com_list the menu offers COM1 to COM7 with ids 1 to 7; otherwise each id n
        // becomes COMn. The id list goes to BaseComListListener so a position maps to an id:
        // com_list [2, 5] shows COM2 and COM5, and position 1 corresponds to id 5.
        baseComListClickListener= View.OnClickListener {
            val baseComNameList = arrayListOf<String>()
            val baseComIdList = arrayListOf<Int>()
            if(mCurrentDeviceConfig.base_param?.com_list==null){
                baseComNameList.addAll(arrayListOf("COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7"))
                baseComIdList.addAll(arrayListOf(1,2,3,4,5,6,7))
            }else{
                mCurrentDeviceConfig.base_param?.com_list?.forEach {
                    baseComNameList.add("COM"+it)
                    baseComIdList.add(it)
                }
            }
            MenuDialog.Builder(mContext)
                .setList(baseComNameList)
                .setListener(BaseComListListener(this@AddDeviceFragment, baseComIdList))
                .show()
        }
        // Shows addr, or 1 when unset; only decimal digits, three at most, with a 1 - 254 note.
        baseAddrClickListener= View.OnClickListener {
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
                .setListener(BaseAddrListener(this@AddDeviceFragment))
                .show()
        }
        // Same rules as the base address, applied to comParam.uartSubaddr.
        comAddressClickListener= View.OnClickListener {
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
                .setListener(ComAddressListener(this@AddDeviceFragment))
                .show()
        }

        // Same four-part prefill rule as the other IP rows; a null ipAddr104 becomes an empty
        // string first, which splits into one part and leaves the fields blank.
        _104IpAddressClickListener= View.OnClickListener {
            val ipAddress104 = mCurrentDeviceConfig.iEC104Param?.ipAddr104?:""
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
                .setListener(_104IpAddressListener(this@AddDeviceFragment))
                .show()
        }
        // Shows port104, or 1 when unset; decimal digits only, five at most, with a 1 - 65535
        // note.
        _104PortClickListener= View.OnClickListener {
            val port104 = mCurrentDeviceConfig.iEC104Param?.port104?:1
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
                .setListener(_104PortListener(this@AddDeviceFragment))
                .show()
        }
        // Shows publicAddr, or 1 when unset; the note gives the same 1 - 65535 range as the port
        // rows.
        _104PubAddressClickListener= View.OnClickListener {
            val pubAddress = mCurrentDeviceConfig.iEC104Param?.publicAddr?:1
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
                .setListener(_104PubAddressListener(this@AddDeviceFragment))
                .show()
        }

        // Same four-part prefill rule, applied to httpParam.httpIpAddr; a null value opens blank
        // fields.
        httpIpAddressClickListener= View.OnClickListener {
            val httpIpAddress = mCurrentDeviceConfig.httpParam?.httpIpAddr?:""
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
                .setListener(HttpIpAddressListener(this@AddDeviceFragment))
                .show()
        }
        // Shows httpPort, or 1 when unset, with the usual five-digit limit and 1 - 65535 note.
        httpPortClickListener= View.OnClickListener {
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
                .setListener(HttpPortListener(this@AddDeviceFragment))
                .show()
        }

        // Fixed COM1 to COM7 choices for the backup serial channel, handled by
        // ComBakNumberListener.
        comBakNumberClickListener= View.OnClickListener {
            val comBakNumberList = arrayListOf("COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7")
            MenuDialog.Builder(mContext)
                .setList(comBakNumberList)
                .setListener(ComBakNumberListener(this@AddDeviceFragment))
                .show()
        }

        // Shows uartSubaddrBak, or 1 when unset; decimal digits only, three at most, with a 1 -
        // 254 note.
        comBakAddressClickListener= View.OnClickListener {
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
                .setListener(ComBakAddressListener(this@AddDeviceFragment))
                .show()
        }
        // Lists the same protocol names as the main protocol menu, in mSelectedProtocolList order,
        // for the backup serial channel row.
        comBakProtocolIdClickListener= View.OnClickListener {
            val protocolList = arrayListOf<String>()
            mSelectedProtocolList.forEach {
                protocolList.add(it.protocol_name)
            }
            MenuDialog.Builder(mContext)
                .setList(protocolList)
                .setListener(ComBakProtocolIdListener(this@AddDeviceFragment))
                .show()
        }
    }

    /**
     * Dispatches view model actions by name. The loading order lives here: protocol list, then
     * scene list, then device config, then, depending on flags, extra channel info and extern
     * parameters. Each handler starts the next request, so setDeviceBaseInfo sees both lists
     * already loaded.
     */
    private fun initObserver() {
        mCurrentVM.action.observe(getLifecycleOwner(), DataObserver {
            when(it.action){
                "ACTION_DEVICE_PROTOCOL_LIST" -> {
                    // A hard cast, unlike the as? casts in the handlers below that simply stop on
                    // a payload of another type.
                    mAllProtocolList = it.msg as EngineerProtocolListBean
                    mCurrentVM.getAppSceneList(lifecycleOwner, mContext)
                }

                "ACTION_DEVICE_CONFIG" -> {
                    // A payload that is not a config bean ends the handler and keeps the previous
                    // model. mDeviceIndex 0 is passed as create, which for type 1 requests the
                    // scene config instead of showing stored channels.
                    mCurrentDeviceConfig = it.msg  as? EngineerDeviceConfigInfoBean?: return@DataObserver
                    //先展示不依赖预值的部分
                    setDeviceBaseInfo(mDeviceType, mDeviceIndex == 0, mCurrentDeviceConfig)
                    //根据预值，初始化该设备信息
                    if (mDeviceType != 1 && !mFromConfigSet && !DeviceUtil.isEuropeanStorageDevice()) {
                        // Extra channel info is requested only for non-type-1 devices opened
                        // outside the config set and not on European storage devices; a null
                        // comm_type or protocol is sent as 0.
                        mCurrentVM.getExtraChanInfoApi(
                            lifecycleOwner,
                            mContext,
                            mDeviceType,
                            if (mCurrentDeviceConfig.base_param?.comm_type != null) mCurrentDeviceConfig.base_param!!.comm_type!! else 0,
                            if (mCurrentDeviceConfig.base_param?.protocol != null) mCurrentDeviceConfig.base_param!!.protocol!! else 0
                        )
                    }
                    // When opened from the config set, extern parameters come from the loaded
                    // config, or an empty bean when it has none, instead of a separate request.
                    if (mFromConfigSet) {
                        mCurrentExternParamConfig =
                            mCurrentDeviceConfig.extern_param ?: ExternParamBean()
                        setExternParam(mCurrentDeviceConfig.extern_param)
                    }
                }

                "ACTION_EXTERN_PARAM" -> {
                    val externParam = it.msg as? ExternParamBean ?: return@DataObserver
                    mCurrentExternParamConfig = externParam
                    setExternParam(externParam)
                }

                "ACTION_EXTRA_CHAN_INFO" -> {
                    // On the first response only, the device's own serial, backup serial and HTTP
                    // parameters are copied into every returned entry. setDeviceExtraInfo clears
                    // those fields and refills them from the entries, so without this copy the
                    // stored values would give way to the response's; later responses are applied
                    // as returned.
                    val extraChannelInfo = it.msg as? EngineerExtraConfigBean?: return@DataObserver
                    if (!setFromItemData) {
                        if (mCurrentDeviceConfig.comParam != null || mCurrentDeviceConfig.comParamBak != null) {
                            extraChannelInfo.extra_chaninfo_conf?.forEach {
                                it.comParam = mCurrentDeviceConfig.comParam
                                it.comParamBak = mCurrentDeviceConfig.comParamBak
                            }
                        }

                        if (mCurrentDeviceConfig.httpParam != null) {
                            extraChannelInfo.extra_chaninfo_conf?.forEach {
                                it.httpParam = mCurrentDeviceConfig.httpParam
                            }
                        }
                        setFromItemData = true
                    }
                    setDeviceExtraInfo(extraChannelInfo)
                    // Extern parameters are requested after the channels are shown, keyed by
                    // device type and protocol; a null protocol is sent as 0.
                    mCurrentVM.getExternParam(lifecycleOwner, mContext, mDeviceType, if(mCurrentDeviceConfig.base_param?.protocol != null) mCurrentDeviceConfig.base_param!!.protocol!! else 0)
                }

                "ACTION_SCENE_CONFIG" -> {
                    // Scene config results go through the same channel rebuild as extra channel
                    // info but do not lead to an extern parameter request.
                    setDeviceExtraInfo(it.msg as? EngineerExtraConfigBean?: return@DataObserver)
                }

                "ACTION_SAVE_DEVICE_CONFIG" -> {
                    // Code 0 posts a BaseKVBean with the device type as key and savesuccess as
                    // value on the default EventBus, then closes; codes 1 to 7 show their own
                    // messages, and a null or other response shows the generic save failure.
                    val deviceResponseBean = it.msg as? DeviceResponseBean
                    if (deviceResponseBean != null && deviceResponseBean.code == 0) {
                        EventBus.getDefault().post(BaseKVBean().apply {
                            key = mDeviceType
                            value = "savesuccess"
                        })
                        finish()
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 1) {
                        ToastUtils.showShort(getString(R.string.保存失败))
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 2) {
                        ToastUtils.showShort(getString(R.string.名称已被占用))
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 3) {
                        ToastUtils.showShort(getString(R.string.设备数量已达上限))
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 4) {
                        ToastUtils.showShort(getString(R.string.权限不允许))
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 5) {
                        ToastUtils.showShort(getString(R.string.设备编号已被占用))
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 6) {
                        ToastUtils.showShort(getString(R.string.通讯协议不能为空))
                    } else if (deviceResponseBean != null && deviceResponseBean.code == 7) {
                        ToastUtils.showShort(getString(R.string.通讯协议不能为空))
                    } else {
                        ToastUtils.showShort(getString(R.string.保存失败))
                    }
                }

                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> hideDialog()

                "ACTION_APP_SCENE_LIST" -> {
                    // appSceneTrans runs on the new list before the device config is requested, so
                    // setDeviceBaseInfo works with the processed scenes.
                    mAppSceneList = it.msg as ArrayList<EngineerAppSceneListBean>
                    mCurrentVM.appSceneTrans(mContext, mAppSceneList)
                    mCurrentVM.getDeviceConfig(lifecycleOwner, mContext, mDeviceType, mDeviceIndex)
                }
                "showToast" -> ToastUtils.showShort(it.msg as? String)
            }
        })
    }

    /**
     * 设置设备基础参数
     */
    fun setDeviceBaseInfo(
        deviceType: Int,
        create: Boolean,
        configData: EngineerDeviceConfigInfoBean
    ) {
        // The first child of llBase is kept and re-added after removeAllViews, so repeated calls
        // replace only the rows that follow it.
        var mBaseInfoLayout = llBase?.getChildAt(0)
        llBase?.removeAllViews()
        // When called from the observer, configData is mCurrentDeviceConfig, so defaults written
        // into this base_param land directly in the model getSaveBean reads.
        val mTempBaseParam: EngineerDeviceConfigInfoBean.BaseParamBean? =
            configData.base_param
        llBase?.addView(mBaseInfoLayout)
        // setCheckedNoEvent updates the switch without running the enable handler, so rebuilding
        // neither rewrites enable nor shows the multi-system toast.
        sbEnable?.setCheckedNoEvent(
            mTempBaseParam != null && mTempBaseParam.enable == 1
        )
        // Type 1 gets name, index, manufacturer, protocol, optional overtime, save span and
        // interval rows and the application scene. Other types get name, index, protocol,
        // communication type, port or IP, address and the timing rows instead.
        if (deviceType == 1) {

            //设备名称
            if (mTempBaseParam?.name != null) {
                var name =
                    mTempBaseParam.name.toString()
                // Opened from an item, an empty stored name falls back to the title; otherwise, on
                // this path, the name is cleared and has to be entered again.
                when {

                    mFromItem -> {
                        if (name.isEmpty()) {
                            name = mDeviceTitle
                            mTempBaseParam.name = name
                        }
                    }
                    else -> {
                        name = ""
                        mTempBaseParam.name = name
                    }
                }
                sbDeviceName = createSettingBar(
                    mContext,
                    getString(R.string.设备名称),
                    name,
                    R.drawable.icon_bdq_jinru,
                    true,
                    deviceNameClickListener
                )
                llBase?.addView(sbDeviceName)
            }

            //设备编号
            if (mConfigType == 3 && mIndex != -1 && mTempBaseParam != null) {
                // Config type 3 with a real index copies mDeviceIndex into dev_index on the type 1
                // path.
                mTempBaseParam.dev_index = mDeviceIndex
            }

            //设备编号
            if (mTempBaseParam?.dev_index != null) {
                if (mConfigType == 1 || mConfigType == 2) {
                    // 设备标题的最后一个字符作为编号偏移
                    val lastChar = try {
                        (mDeviceTitle ?: "1").last().toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    // Worked example: if the title's last character parses to 3, a dev_index of 10
                    // becomes 13. An empty title makes last() throw, and the catch passes an empty
                    // string to NumberUtil.parseInt.
                    val parseInt = NumberUtil.parseInt(lastChar)
                    mTempBaseParam.dev_index = mTempBaseParam.dev_index!! + parseInt
                }

                sbDeviceIndex = createSettingBar(
                    mContext,
                    getString(R.string.设备编号),
                    mTempBaseParam.dev_index.toString() + "",
                    R.drawable.icon_bdq_jinru,
                    true,
                    deviceIndexClickListener
                )
                llBase?.addView(sbDeviceIndex)
            }

            // A missing manufacturer defaults to the first protocol_list entry, both id and
            // display name. An empty protocol_list leaves both unset.
            if (mTempBaseParam?.productor == null) {
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor = mAllProtocolList.protocol_list?.getOrNull(0)?.productor
                }
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor_name = mAllProtocolList.protocol_list?.getOrNull(0)?.company
                }
            }
            // Null when no entry matches base_param.productor; the manufacturer row text then
            // falls back to the first company.
            mSelectedProductor = mAllProtocolList.protocol_list?.find { item ->
                mTempBaseParam != null && item.productor == mTempBaseParam.productor
            }
            // Rebuilt from every manufacturer's protocols, not only the selected one. The Gson
            // round trip creates new ProtocolBean objects, so later changes do not reach
            // mAllProtocolList.
            mSelectedProtocolList.clear()
            mAllProtocolList.protocol_list?.forEach {
                mSelectedProtocolList.addAll(
                    GsonUtils.fromJson(
                        GsonUtils.toJson(it.protocol),
                        object : TypeToken<ArrayList<EngineerProtocolListBean.ProtocolBean>>() {}.type
                    )
                )
            }

            sbProductor = createSettingBar(
                mContext,
                getString(R.string.制造商),
                if (mSelectedProductor != null) {
                    mSelectedProductor?.company ?: ""
                } else {
                    mAllProtocolList.protocol_list?.getOrNull(0)?.company ?: ""
                },
                R.drawable.icon_bdq_jinru,
                false,
                productorClickListener
            )

            // Default protocol: an unset id becomes the first entry's id, and an id not found in
            // the list is also replaced by the first entry and written back. With an empty list
            // the row is blank and mSelectedProtocol keeps its previous value.
            val mProtocol = if (mSelectedProtocolList.size > 0) {
                if (mTempBaseParam?.protocol == null) {
                    mTempBaseParam?.protocol = mSelectedProtocolList[0].protocolId
                }
                mSelectedProtocol = mSelectedProtocolList.find { item ->
                    mTempBaseParam != null && item.protocolId == mTempBaseParam.protocol
                }
                if (mSelectedProtocol != null) {
                    mSelectedProtocol?.protocol_name ?: ""
                } else {
                    mSelectedProtocol = mSelectedProtocolList[0]
                    val protocolName = mSelectedProtocol?.protocol_name ?: ""
                    mTempBaseParam?.protocol = mSelectedProtocol?.protocolId
                    protocolName
                }
            } else {
                ""
            }
            sbProtocol = createSettingBar(
                mContext,
                getString(R.string.通讯协议),
                mProtocol,
                R.drawable.icon_bdq_jinru,
                false,
                protocolClickListener
            )
            llBase?.addView(sbProtocol)

            //通讯超时时间
            if (mTempBaseParam?.overtime != null) {
                // Type 1 shows the timing rows only when the config carries a value; the
                // non-type-1 path below builds them unconditionally.
                sbOverTime = createSettingBar(
                    mContext,
                    getString(R.string.通讯超时时间) + "(s)",
                    mTempBaseParam.overtime.toString(),
                    R.drawable.icon_bdq_jinru,
                    false,
                    overTimeClickListener
                )
                llBase?.addView(sbOverTime)
            }

            //数据存储间隔时间
            if (mTempBaseParam?.datasave_span != null) {
                sbDataSaveSpan = createSettingBar(
                    mContext,
                    getString(R.string.数据存储间隔时间) + "(min)",
                    mTempBaseParam.datasave_span.toString(),
                    R.drawable.icon_bdq_jinru,
                    false,
                    dataSaveSpanClickListener
                )
                llBase?.addView(sbDataSaveSpan)
            }
            //命令轮询间隔时间
            if (mTempBaseParam?.intervaltime != null) {
                sbIntervalTime = createSettingBar(
                    mContext,
                    getString(R.string.命令轮询时间) + "(s)",
                    mTempBaseParam.intervaltime ?: "",
                    R.drawable.icon_bdq_jinru,
                    false,
                    intervalTimeClickListener
                )
                llBase?.addView(sbIntervalTime)
            }

            //应用场景
            var app_scene_id = 0
            // The scene row appears only when scenes exist. Example: app_scene 7 not in the list
            // leaves the name empty, so the row shows 7; an unset app_scene takes the first scene,
            // writes its id back, and that id is used for a new device's scene config.
            if (mAppSceneList.size > 0) {
                val mAppScene = if (mTempBaseParam?.app_scene != null) {
                    mAppSceneList.find { it.id == mTempBaseParam?.app_scene }?.run {
                        app_scene_id = id ?: 0
                        name ?: ""
                    } ?: ""
                } else {
                    (if (mAppSceneList.size > 0) {
                        app_scene_id = mAppSceneList[0].id ?: 0
                        mAppSceneList[0].name ?: ""
                    } else "").also { mTempBaseParam?.app_scene = app_scene_id }
                }

                sbAppScene = createSettingBar(
                    mContext,
                    getString(R.string.应用场景),
                    if (TextUtils.isEmpty(mAppScene)) {
                        if (mTempBaseParam?.app_scene != null) mTempBaseParam.app_scene.toString() else ""
                    } else mAppScene,
                    R.drawable.icon_bdq_jinru,
                    false,
                    appSceneClickListener
                )
                llBase?.addView(sbAppScene)
            }

            // For a new type 1 device the channel blocks come from the scene config request for
            // the chosen scene; an existing one shows the channels already in its config.
            if (!create) {
                setDeviceMoreInfo(configData)
            } else {
                mCurrentVM.getSceneConfig(this, mContext, app_scene_id)
            }

        } else {

            /**
             * 设备名称
             */
            if (mTempBaseParam?.name != null) {
                var name = mTempBaseParam.name ?: ""
                // Outside an item, a stored name survives only when changeName is true; otherwise
                // it is cleared and must be entered again, since getSaveBean rejects an empty
                // name.
                when {
                    mFromItem -> {
                        if (name.isEmpty()) {
                            name = mDeviceTitle
                            mTempBaseParam.name = name
                        }
                    }
                    else -> {
                        if (mCurrentDeviceConfig.base_param?.name != null && mCurrentDeviceConfig.base_param?.name!!.isNotEmpty()
                        ) {

                            name = when {
                                mCurrentDeviceConfig.base_param?.changeName == true -> {
                                    mCurrentDeviceConfig.base_param?.name!!
                                }
                                else -> {
                                    mTempBaseParam.name = ""
                                    ""
                                }
                            }

                        } else {
                            name = ""
                            mTempBaseParam.name = name
                        }
                    }

                }
                sbDeviceName = createSettingBar(
                    mContext,
                    getString(R.string.设备名称),
                    name,
                    R.drawable.icon_bdq_jinru,
                    true,
                    deviceNameClickListener
                )
                llBase?.addView(sbDeviceName)
            }

            // Config type 3 copies mIndex into dev_index here without the -1 guard used on the
            // type 1 path.
            if (mConfigType == 3 && mTempBaseParam != null) {
                mTempBaseParam.dev_index = mIndex
            }

            //设备编号
            if (mTempBaseParam?.dev_index != null) {
                // Same title-based offset as the type 1 path: for config types 1 and 2 the last
                // title character, when it parses as a number, is added to dev_index.
                if (mConfigType == 2 || mConfigType == 1) {
                    // 设备标题的最后一个字符作为编号偏移
                    val lastChar = try {
                        (mDeviceTitle ?: "1").last().toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    val parseInt = NumberUtil.parseInt(lastChar)
                    mTempBaseParam.dev_index = mTempBaseParam.dev_index!! + parseInt
                }

                sbDeviceIndex = createSettingBar(
                    mContext,
                    getString(R.string.设备编号),
                    mTempBaseParam.dev_index.toString() + "",
                    R.drawable.icon_bdq_jinru,
                    true,
                    deviceIndexClickListener
                )
                llBase?.addView(sbDeviceIndex)
            }

            // A missing manufacturer takes the first protocol_list entry's id and company, as on
            // the type 1 path; an empty list leaves both unset.
            if (mTempBaseParam?.productor == null) {
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor = mAllProtocolList.protocol_list?.getOrNull(0)?.productor
                }
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor_name = mAllProtocolList.protocol_list?.getOrNull(0)?.company
                }
            }
            mSelectedProductor = mAllProtocolList.protocol_list?.find { item ->
                mTempBaseParam != null && item.productor == mTempBaseParam.productor
            }
            mSelectedProtocolList.clear()
            mAllProtocolList.protocol_list?.forEach {
                mSelectedProtocolList.addAll(
                    GsonUtils.fromJson(
                        GsonUtils.toJson(it.protocol),
                        object : TypeToken<ArrayList<EngineerProtocolListBean.ProtocolBean>>() {}.type
                    )
                )
            }

            //制造商
            sbProductor = createSettingBar(
                mContext,
                getString(R.string.制造商),
                if (mSelectedProductor != null) {
                    mSelectedProductor?.company ?: ""
                } else {
                    mAllProtocolList.protocol_list?.getOrNull(0)?.company ?: ""
                },
                R.drawable.icon_bdq_jinru,
                false,
                productorClickListener
            )

            // Same default protocol rules as the type 1 path: an unset or unknown id is replaced
            // by the first protocol's id, and an empty list leaves the row blank.
            val mProtocol = if (mSelectedProtocolList.size > 0) {
                if (mTempBaseParam?.protocol == null) {
                    mTempBaseParam?.protocol = mSelectedProtocolList[0].protocolId
                }
                mSelectedProtocol = mSelectedProtocolList.find { item ->
                    mTempBaseParam != null && item.protocolId == mTempBaseParam.protocol
                }
                if (mSelectedProtocol != null) {
                    mSelectedProtocol?.protocol_name ?: ""
                } else {
                    mSelectedProtocol = mSelectedProtocolList[0]
                    val protocolName = mSelectedProtocol?.protocol_name ?: ""
                    mTempBaseParam?.protocol = mSelectedProtocol?.protocolId
                    protocolName
                }
            } else {
                ""
            }
            sbProtocol = createSettingBar(
                mContext,
                getString(R.string.通讯协议),
                mProtocol,
                R.drawable.icon_bdq_jinru,
                false,
                protocolClickListener
            )
            llBase?.addView(sbProtocol)


            // The label follows comm_type: 0 and 1 have their own strings and any other value
            // shows the generic label; mMeterCommType copies the number, or 0 when comm_type is
            // unset.
            var mCommType = getString(R.string.串口)
            mCommType = when {
                mTempBaseParam?.comm_type != null -> {
                    val commTypeName = if (mTempBaseParam.comm_type == 0) {
                        getString(R.string.串口)
                    } else if (mTempBaseParam.comm_type == 1) {
                        getString(R.string.TCP_Modbus)
                    } else {
                        getString(R.string.其他)
                    }
                    mMeterCommType = mTempBaseParam.comm_type ?: 0
                    commTypeName
                }
                else -> {
                    mMeterCommType = 0
                    mCommType
                }
            }

            // New devices override the stored type: config 1 or 3 forces TCP (1) and config 2
            // forces serial (0), matching what mIpOrAddr holds for each config type.
            if (create && (mConfigType == 1 || mConfigType == 3)) {
                mMeterCommType = 1
                mCommType = getString(R.string.TCP_Modbus)
                mTempBaseParam?.comm_type = 1
            } else if (create && mConfigType == 2) {
                mMeterCommType = 0
                mCommType = getString(R.string.串口)
                mTempBaseParam?.comm_type = 0
            }

            sbCommType = createSettingBar(
                mContext,
                getString(R.string.通讯方式),
                mCommType,
                R.drawable.icon_bdq_jinru,
                false,
                commTypeClickListener
            )
            llBase?.addView(sbCommType)

            // Serial devices get the port row; config 2 takes the port from mComPort, and an unset
            // com_num displays as COM1 without being written back.
            if (mMeterCommType == 0) {
                if (mConfigType == 2 && mTempBaseParam != null) {
                    mTempBaseParam.com_num = NumberUtil.parseInt(mComPort)
                }
                val mBaseComList = mTempBaseParam?.com_num ?: 1
                sbBaseComList = createSettingBar(
                    mContext,
                    getString(R.string.串口号),
                    "COM$mBaseComList",
                    R.drawable.icon_bdq_jinru,
                    false,
                    baseComListClickListener
                )
                llBase?.addView(sbBaseComList)
            }

            //基地址
            if (mConfigType == 2 && mTempBaseParam != null) {
                // Config type 2 sets the address from mIpOrAddr whatever the comm type; an unset
                // address displays as 1 without being written back.
                mTempBaseParam.addr = NumberUtil.parseInt(mIpOrAddr)
            }
            val baseAddrStr = mTempBaseParam?.addr ?: 1
            sbBaseAddr = createSettingBar(
                mContext,
                getString(R.string.通讯地址),
                baseAddrStr.toString(),
                R.drawable.icon_bdq_jinru,
                true,
                baseAddrClickListener
            )
            llBase?.addView(sbBaseAddr)

            //通讯超时时间
            sbOverTime = createSettingBar(
                mContext,
                getString(R.string.通讯超时时间) + "(s)",
                mTempBaseParam?.overtime.toString(),
                R.drawable.icon_bdq_jinru,
                false,
                overTimeClickListener
            )
            llBase?.addView(sbOverTime)

            //数据存储间隔时间
            sbDataSaveSpan = createSettingBar(
                mContext,
                getString(R.string.数据存储间隔时间) + "(min)",
                mTempBaseParam?.datasave_span.toString(),
                R.drawable.icon_bdq_jinru,
                false,
                dataSaveSpanClickListener
            )
            llBase?.addView(sbDataSaveSpan)

            //命令轮询间隔时间
            sbIntervalTime = createSettingBar(
                mContext,
                getString(R.string.命令轮询时间) + "(s)",
                if (mTempBaseParam != null) {
                    mTempBaseParam.intervaltime ?: ""
                } else {
                    ""
                },
                R.drawable.icon_bdq_jinru,
                false,
                intervalTimeClickListener
            )
            llBase?.addView(sbIntervalTime)

            // TCP devices get IP and port rows; a new device with config 1 or 3 takes its IP from
            // mIpOrAddr, and an unset port is written as 1 so getSaveBean's port check passes.
            if (mMeterCommType == 1) {
                //ip
                var deviceIp = mTempBaseParam?.ip_f ?: ""
                if (create && (mConfigType == 1 || mConfigType == 3)) {
                    deviceIp = mIpOrAddr
                    mTempBaseParam?.ip_f = deviceIp
                }

                sbBaseIp = createSettingBar(
                    mContext,
                    getString(R.string.IP),
                    deviceIp,
                    R.drawable.icon_bdq_jinru,
                    true,
                    baseIpClickListener
                )
                llBase?.addView(sbBaseIp)

                if (mTempBaseParam?.port_f == null) {
                    mTempBaseParam?.port_f = 1
                }
                val port = mTempBaseParam?.port_f

                sbBasePort = createSettingBar(
                    mContext,
                    getString(R.string.端口号),
                    port.toString(),
                    R.drawable.icon_bdq_jinru,
                    true,
                    basePortClickListener
                )
                llBase?.addView(sbBasePort)

            }
        }
        // Rows built above start enabled or disabled according to base_param.enable, matching the
        // switch state set at the top.
        refreshParamViewsStatus(
            llMoreContent,
            mTempBaseParam != null && mTempBaseParam.enable == 1
        )
        refreshParamViewsStatus(
            llBase,
            if (mTempBaseParam != null && mTempBaseParam.enable == 1) true else false
        )
    }

    /**
     * 设置设备更多信息
     */
    fun setDeviceMoreInfo(configData: EngineerDeviceConfigInfoBean) {
        // Only the record of blocks is reset here; removing older block views is done by
        // clearDeviceMoreInfoLayout, which setDeviceExtraInfo calls before this.
        mMoreInfoLayout.clear()
        val tcpIpParam = configData.tcpIpParam
        // Each channel block is built only when its parameter object exists, in the order TCP,
        // GOOSE, IEC104, serial, HTTP, backup serial; missing numeric fields are written back as
        // 1, or netCom as 0, so the save checks find values.
        if (tcpIpParam != null) {
            val layout = createMoreInfoLayout(getString(R.string.TCP_Modbus通道))
            layout.tag = getString(R.string.TCP_Modbus通道)
            // Config 1 or 3 overwrites the TCP channel IP with mIpOrAddr each time this block is
            // built, new device or not.
            if (mConfigType == 1 || mConfigType == 3) {
                configData.tcpIpParam?.tcpIpAddr = mIpOrAddr //设置IP地址
            }
            sbTcpIpAddress = createSettingBar(
                mContext, getString(R.string.IP), configData.tcpIpParam?.tcpIpAddr ?: "",
                R.drawable.icon_bdq_jinru, true, tcpIpAddressClickListener
            )
            layout.addView(sbTcpIpAddress)
            if (configData.tcpIpParam?.tcpPort == null) {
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
            // netCom is 0-based, so a stored 0 is shown with the number 1 after the label,
            // matching netComStrArray.
            val netCom = (configData.gooseParam?.netCom ?: 0)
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
            // Config type 2 overrides the serial port from mComPort and, below, the sub-address
            // from mIpOrAddr after the default of 1 is applied.
            if (mConfigType == 2) {
                configData.comParam?.uiCom = NumberUtil.parseInt(mComPort)
            }
            sbComNumber = createSettingBar(
                mContext, getString(R.string.串口号),
                "COM" + configData.comParam?.uiCom.toString(),
                R.drawable.icon_bdq_jinru,
                false, comNumberClickListener
            )
            layout.addView(sbComNumber)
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
            // An unset backup protocol takes the first selected protocol's id, or 1 when there are
            // none; the row shows an empty name when that id is not in mSelectedProtocolList.
            if (configData.comParamBak?.protocolidUartBak == null) {
                if (mSelectedProtocolList.size > 0) {
                    configData.comParamBak?.protocolidUartBak =
                        mSelectedProtocolList[0].protocolId
                } else {
                    configData.comParamBak?.protocolidUartBak = 1
                }
            }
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
        // Reapplies the switch state so rows created in this pass match it.
        refreshParamViewsStatus(llBase, sbEnable?.isChecked == true)
    }

    /**
     * Rebuilds the extern parameter block from a bean with four field groups, added in this order:
     * numeric inputs, multi-choice checkboxes, text, date and password fields, and single-choice
     * comboboxes. Each row's tag is the bean it edits and its dialogs write straight into that
     * bean, which getSaveBean later collects. A null bean only clears externParamList and
     * refreshes the enable state.
     */
    fun setExternParam(externParam: ExternParamBean?) {
        externParamList.clear()
        if (externParam != null) {
            // The previous block's title is found through the block's tag, set in
            // createMoreInfoLayout, and removed; the old block is emptied before a new titled
            // block is created.
            if (externParamLayout != null) {
                // the layout's tag holds its title view, which sits directly in llMoreContent
                if (externParamLayout?.tag != null && externParamLayout?.tag is TextView) {
                    llMoreContent?.removeView(externParamLayout?.tag as TextView)
                }
                externParamLayout?.removeAllViews()
            }
            externParamLayout = createMoreInfoLayout(externParam.title ?: "")

            // numeric input fields
            if (externParam.num_editbox != null && externParam.num_editbox?.size!! > 0) {
                externParam.num_editbox?.forEach { bean ->
                    var value = bean.`val` ?: ""
                    val type = bean.type ?: 0
                    // A nonzero type is a count of decimal places for a scaled value, and the
                    // shown text comes from NumberUtil.parseDoubleScale with that count.
                    if (type != 0) {
                        value = NumberUtil.parseDoubleScale(value, type)
                    }
                    val sbNum = createSettingBar(
                        mContext, bean.name ?: "", value,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        var min = "0"
                        var max = "0"
                        val content: String
                        // Integer fields use the raw min, max and value; scaled fields convert all
                        // three, with a missing max taken as 65535 before scaling.
                        if (type == 0) {
                            content = bean.`val` ?: "0"
                            min = bean.min ?: "0"
                            max = bean.max ?: "0"
                        } else {
                            min = NumberUtil.parseDoubleScale(bean.min ?: "0", type)
                            max = NumberUtil.parseDoubleScale(bean.max ?: "65535", type)
                            content = NumberUtil.parseDoubleScale(bean.`val` ?: "0", type)
                        }
                        val inputType =
                            if (type == 0) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_NUMBER_FLAG_DECIMAL
                        val digits = if (type == 0) "0123456789" else "0123456789."
                        InputWithNoteDialog.Builder(mContext)
                            .setTitle(bean.name ?: "")
                            .setContent(content)
                            .setHint("")
                            .setNoteText(getString(R.string.值范围xx1).replace("[xx1]", "$min - $max"))
                            .setMaxLength(20)
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel(getString(R.string.弹窗_取消))
                            .setMaxDecimal(type)
                            .setInputType(inputType)
                            .setDigits(digits)
                            .setAutoDismiss(false)
                            .setListener(object : InputWithNoteDialog.OnListener {
                                // Auto dismiss is off, so a non-numeric or out-of-range entry just
                                // leaves the dialog open. Example with type 2: entering 12.34
                                // stores 12.34 times 10 squared, rounded, so val becomes 1234
                                // while the row shows 12.34.
                                override fun onConfirm(dialog: BaseDialog?, content: String) {
                                    val input = content.toDoubleOrNull() ?: return
                                    val lower = min.toDoubleOrNull() ?: 0.0
                                    val upper = max.toDoubleOrNull() ?: 0.0
                                    if (input < lower || input > upper) {
                                        return
                                    }
                                    // scaled values are stored unscaled, as they come from the device
                                    bean.`val` = if (type == 0) content
                                    else (input * 10.0.pow(type)).roundToLong().toString()
                                    (view as SettingBar).setRightText(content)
                                    dialog?.dismiss()
                                }
                            })
                            .show()
                    }
                    // The tag links the row to its bean for getSaveBean; the key in
                    // externParamList is the bean id, or -1 when it is missing.
                    sbNum.tag = bean
                    externParamLayout?.addView(sbNum)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbNum
                    externParamList.add(kvBean)
                }
            }

            // multiple choice fields
            if (externParam.checkbox != null && externParam.checkbox?.size!! > 0) {
                externParam.checkbox?.forEach { bean ->
                    val list = ArrayList<String>()
                    bean.list?.forEach { item ->
                        list.add(item.text ?: "")
                    }
                    // Row text lists the names of all selected values, one per line. Example: val
                    // [2, 4] with items (1, A), (2, B), (4, C) gives B and C on two lines; no
                    // match or no selection shows a dash.
                    var text = ""
                    if (bean.`val` != null) {
                        Log.i("TAG-TAG", "此时的Val为: " + bean.`val`)
                        bean.`val`?.forEach { value ->
                            bean.list?.forEachIndexed { _, item ->
                                if (item.value == value) {
                                    text = text + (item.text ?: "") + "\n"
                                }
                            }
                        }
                    }
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length - 1)
                    }
                    if (TextUtils.isEmpty(text)) {
                        text = "-"
                    }
                    val sbCheck = createSettingBar(
                        mContext, bean.name ?: "", text,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        // positions of the currently selected values
                        val select = ArrayList<Int>()
                        // Selected positions are recomputed from the tagged bean on each tap, so
                        // the dialog opens with the current choice; in the example above they are
                        // positions 1 and 2.
                        if (view.tag != null && view.tag is ExternParamBean.CheckBoxBean) {
                            val tagBean = view.tag as? ExternParamBean.CheckBoxBean
                            if (tagBean?.`val` != null) {
                                tagBean.`val`?.forEach { value ->
                                    tagBean.list?.forEachIndexed { index, item ->
                                        if (item.value == value) {
                                            select.add(index)
                                        }
                                    }
                                }
                            }
                        }
                        Log.i("TAG-TAG", "此时的Val为: " + select.toString())
                        SelectCurveTypeDialog.Builder(mContext)
                            .setTitle(bean.name ?: "")
                            .canBeEmpty(true)
                            .setList(list)
                            .setMaxSelect(99)
                            .setMinSelect(0)
                            .setWidth(
                                ScreenUtils.getAppScreenWidth()
                                        - resources.getDimensionPixelOffset(R.dimen.dp_48)
                            )
                            .setSelect(select)
                            .setListener(object : SelectCurveTypeDialog.OnListener<Any?> {
                                override fun onSelected(dialog: BaseDialog?, data: java.util.HashMap<Int, Any?>) {
                                    val values = ArrayList<Int>()
                                    var selectText = ""
                                    // Chosen positions are sorted so val follows list order
                                    // whatever the tap order; positions past the list and items
                                    // without a value are skipped, and an empty choice is allowed
                                    // and shows a dash.
                                    data.keys.sorted().forEach { index ->
                                        bean.list?.getOrNull(index)?.let { item ->
                                            item.value?.let { values.add(it) }
                                            selectText = selectText + (item.text ?: "") + "\n"
                                        }
                                    }
                                    bean.`val` = values
                                    selectText = selectText.removeSuffix("\n")
                                    (view as SettingBar).setRightText(if (selectText.isEmpty()) "-" else selectText)
                                }
                            })
                            .show()
                    }
                    sbCheck.tag = bean
                    externParamLayout?.addView(sbCheck)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbCheck
                    externParamList.add(kvBean)
                }
            }

            // text, date and password fields
            if (externParam.str_editbox != null && externParam.str_editbox?.size!! > 0) {
                externParam.str_editbox?.forEach { bean ->
                    var value = bean.`val` ?: ""
                    // Type 1 is a date and type 2 a password: a date with exactly one space shows
                    // only the part before it, and a password shows six asterisks when set and
                    // nothing when empty.
                    if (bean.type == 1) {
                        // only the date part of "date time" is shown
                        if (value.split(" ").size == 2) {
                            value = value.split(" ")[0]
                        }
                    } else if (bean.type == 2) {
                        value = if (value.isNotEmpty()) "******" else ""
                    }
                    val sbStr = createSettingBar(
                        mContext, bean.name ?: "", value,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        val content = bean.`val` ?: ""
                        // Text and password fields edit the raw val in an input dialog capped at
                        // max_len, or 20 characters; a type other than 0, 1 or 2 gives a row whose
                        // tap opens nothing.
                        when (bean.type) {
                            0 -> {
                                InputWithNoteDialog.Builder(mContext)
                                    .setTitle(bean.name ?: "")
                                    .setContent(content)
                                    .setHint("")
                                    .setConfirm(getString(R.string.弹窗_确定))
                                    .setCancel(getString(R.string.弹窗_取消))
                                    .setInputType(InputType.TYPE_CLASS_TEXT)
                                    .setMaxLength(bean.max_len ?: 20)
                                    .setAutoDismiss(false)
                                    .setListener(object : InputWithNoteDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?, content: String) {
                                            bean.`val` = content
                                            (view as SettingBar).setRightText(content)
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }
                            1 -> {
                                val dateValue = bean.`val` ?: ""
                                // The picker receives only the part before the space; the
                                // selection is stored as year-month-day with month and day
                                // zero-padded to two digits, so any time part is dropped.
                                val date = if (dateValue.split(" ").size == 2) dateValue.split(" ")[0] else dateValue
                                DateDialog.Builder(mContext, 1900)
                                    .setTitle(bean.name ?: "")
                                    .setConfirm(getString(R.string.弹窗_确定))
                                    .setCancel(getString(R.string.弹窗_取消))
                                    .setDate(date)
                                    .setListener(object : DateDialog.OnListener {
                                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                                            val selected = String.format("%d-%02d-%02d", year, month, day)
                                            bean.`val` = selected
                                            (view as SettingBar).setRightText(selected)
                                        }
                                    })
                                    .show()
                            }
                            2 -> {
                                InputWithNoteDialog.Builder(mContext)
                                    .setTitle(bean.name ?: "")
                                    .setContent(content)
                                    .setHint("")
                                    .setConfirm(getString(R.string.弹窗_确定))
                                    .setCancel(getString(R.string.弹窗_取消))
                                    .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    .setMaxLength(bean.max_len ?: 20)
                                    .setAutoDismiss(false)
                                    .setListener(object : InputWithNoteDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?, content: String) {
                                            bean.`val` = content
                                            (view as SettingBar).setRightText(if (content.isNotEmpty()) "******" else "")
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }
                        }
                    }
                    sbStr.tag = bean
                    externParamLayout?.addView(sbStr)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbStr
                    externParamList.add(kvBean)
                }
            }

            // single choice fields
            if (externParam.combobox != null && externParam.combobox?.size!! > 0) {
                // The stored value is compared with each item's value as text; no match leaves the
                // row text empty.
                externParam.combobox?.forEach { bean ->
                    val value = bean.`val` ?: ""
                    val list = ArrayList<String>()
                    var text = ""
                    bean.list?.forEach { item ->
                        list.add(item.text ?: "")
                        if (value == item.value.toString()) {
                            text = item.text ?: ""
                        }
                    }
                    val sbCheck = createSettingBar(
                        mContext, bean.name ?: "", text,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        MenuDialog.Builder(mContext)
                            .setList(list)
                            .setListener(object : MenuDialog.OnListener<String> {
                                // Stores the value at the chosen position, or null when the
                                // position is past the list, and shows the chosen text.
                                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                                    bean.`val` = bean.list?.getOrNull(position)?.value
                                    (view as SettingBar).setRightText(data)
                                }
                            })
                            .show()
                    }
                    sbCheck.tag = bean
                    externParamLayout?.addView(sbCheck)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbCheck
                    externParamList.add(kvBean)
                }
            }
        }
        // Reapplies the switch state so the new extern rows match it.
        refreshParamViewsStatus(llMoreContent, sbEnable?.isChecked ?: false)
        refreshParamViewsStatus(llBase, sbEnable?.isChecked ?: false)
    }

    /**
     *@desc:清空设备更多参数信息布局
     */
    fun clearDeviceMoreInfoLayout(){
        // Removes every recorded title and block from llMoreContent; the records themselves are
        // kept.
        mTitleLayout.forEach {
            llMoreContent?.removeView(it)
        }

        mMoreInfoLayout.forEach {
            llMoreContent?.removeView(it)
        }
    }

    /**
     *@desc:设置设备额外配置信息
     */
    fun setDeviceExtraInfo(configData: EngineerExtraConfigBean) {
        // All six channel parameters are reset first, then each non-null one is taken from the
        // entries; when several entries carry the same kind, the last one wins. An empty entry
        // list hides llMoreContent, which createMoreInfoLayout makes visible again once a block is
        // built.
        clearDeviceMoreInfoLayout()
        //每次都清空下，因为点击传递进来的是配置信息，不一定每次都有ip配置等等
        mCurrentDeviceConfig.comParam = null
        mCurrentDeviceConfig.gooseParam = null
        mCurrentDeviceConfig.iEC104Param = null
        mCurrentDeviceConfig.tcpIpParam = null
        mCurrentDeviceConfig.httpParam = null
        mCurrentDeviceConfig.comParamBak = null
        if (configData.extra_chaninfo_conf != null) {
            if (configData.extra_chaninfo_conf?.size!! > 0) {
                configData.extra_chaninfo_conf?.forEach {
                    if (it.tcpIpParam != null) {
                        mCurrentDeviceConfig.tcpIpParam = it.tcpIpParam
                    }
                    if (it.gooseParam != null) {
                        mCurrentDeviceConfig.gooseParam = it.gooseParam
                    }
                    if (it.iEC104Param != null) {
                        mCurrentDeviceConfig.iEC104Param = it.iEC104Param
                    }
                    if (it.comParam != null) {
                        mCurrentDeviceConfig.comParam = it.comParam
                    }
                    if (it.httpParam != null) {
                        mCurrentDeviceConfig.httpParam = it.httpParam
                    }
                    if(it.comParamBak != null){
                        mCurrentDeviceConfig.comParamBak = it.comParamBak
                    }
                }
            } else {
                llMoreContent?.visibility = View.GONE
            }
        }
        setDeviceMoreInfo(mCurrentDeviceConfig)
    }

    /**
     * Appends a bold title and an empty vertical block to llMoreContent, makes it visible, tags
     * the block with its title view and records both so they can be removed later; callers fill
     * the returned block.
     */
    fun createMoreInfoLayout(title: String): LinearLayout {
        llMoreContent?.visibility = View.VISIBLE
        val tvTitle = TextView(mContext)
        val infoLayout = LinearLayout(mContext)
        tvTitle.text = title
        tvTitle.setTextColor(mContext.resources.getColor(R.color.kh_neutral_color_black_141e32))
        tvTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            mContext.resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
        )
        tvTitle.setPadding(0, mContext.resources.getDimensionPixelSize(R.dimen.dp_14), 0, mContext.resources.getDimensionPixelSize(R.dimen.dp_14))
        tvTitle.paint.isFakeBoldText = true //加粗显示
        //竖状LinearLayout
        infoLayout.orientation = LinearLayout.VERTICAL
        infoLayout.setBackgroundResource(R.drawable.shape_white_corner_8)
        infoLayout.tag = tvTitle
        llMoreContent?.addView(tvTitle)
        llMoreContent?.addView(infoLayout)
        mTitleLayout.add(tvTitle)
        mMoreInfoLayout.add(infoLayout)
        return infoLayout
    }

    /*****************************************保存设置********************************************/
    /**
     *@desc:保存设置
     */
    fun save() {
        // Nothing is sent when getSaveBean returns null; in those cases a toast naming the empty
        // field has already been shown.
        val bean = getSaveBean()?:return

        // The last argument tells the view model whether this is a new device, that is, whether
        // mDeviceId is -1.
        mCurrentVM.saveDeviceConfig(getLifecycleOwner(), mContext, bean, mDeviceId == -1L)
    }

    /**
     * Builds the save bean from the current device configuration, checking required fields and
     * collecting the extern parameters into the config bean. Returns null when a required field
     * is missing.
     */
    fun getSaveBean(): AddDeviceConfigBean? {
        val deviceConfig =
            mCurrentDeviceConfig ?: return AddDeviceConfigBean()
        // A new device gets a plain AddDeviceConfigBean; an existing one gets a
        // SaveDeviceConfigBean, which also carries dev_id.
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
        // A return null inside this apply leaves getSaveBean itself, because apply is inline, so
        // the first failing check ends the build with a single toast.
        val paramBean = SaveBaseParamBean().apply {
            // 设备名称
            name = deviceConfig.base_param?.name ?: ""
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
            // app_scene is copied, and a nonzero dev_index required, only for device types 1, 2
            // and 3.
            when (mDeviceType) {
                1, 3, 2 -> {
                    app_scene = deviceConfig.base_param?.app_scene ?: 0
                }

                else -> {}
            }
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
            // For TCP meters IP and port are required and copied; for other comm types ip_f and
            // port_f keep SaveBaseParamBean's own values.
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
            // enable defaults to 1 when unset; protocol name, file name and type come from
            // mSelectedProtocol rather than from base_param.
            enable = deviceConfig.base_param?.enable ?: 1
            productor_name = deviceConfig.base_param?.productor_name ?: ""
            protocol_name = mSelectedProtocol?.protocol_name ?: ""
            protocol_file_name = mSelectedProtocol?.protocol_file_name ?: ""
            protocol_type = mSelectedProtocol?.protocol_type ?: 1
            com_num = deviceConfig.base_param?.com_num ?: 1
            addr = deviceConfig.base_param?.addr ?: 1
            comm_type = deviceConfig.base_param?.comm_type ?: 0
        }
        addConfigBean.base_param = paramBean
        // Counts the channel blocks that pass their checks. Example: serial and TCP present gives
        // 2, stored in extra_chaninfo_count.
        var extraCount = 0

        // Each channel present in the model must have its required fields, checked in the order
        // serial, TCP, GOOSE, IEC104, HTTP, backup serial; the first gap shows a toast and ends
        // the build.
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
        if (deviceConfig.iEC104Param != null) {
            if (deviceConfig.iEC104Param?.ipAddr104 == null || deviceConfig.iEC104Param?.ipAddr104 == "") {
                ToastUtils.showShort(getString(R.string.IP) + " " + getString(R.string.设置_值不能为空))
                return null
            } else if (deviceConfig.iEC104Param?.port104 == null) {
                ToastUtils.showShort(
                    getString(R.string.端口号) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            } else if (deviceConfig.iEC104Param?.publicAddr == null) {
                ToastUtils.showShort(
                    getString(R.string.公共地址) + " " + getString(R.string.设置_值不能为空)
                )
                return null
            }
            addConfigBean.IEC104Param = deviceConfig.iEC104Param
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
        paramBean.extra_chaninfo_count = extraCount
        // An extern_param bean is created only when extern rows exist; otherwise the loop below
        // finds no rows and extern_param stays null.
        if (externParamList.size > 0) {
            addConfigBean.extern_param = ExternParamBean()
            addConfigBean.extern_param?.apply {
                // 额外参数
                title = mCurrentExternParamConfig.title ?: ""
                title_cn = mCurrentExternParamConfig.title_cn ?: ""
            }
        }
        // Each row's tag is the bean its dialogs edited, so current values are sent; beans are
        // sorted into the four groups by their type, keeping row order.
        externParamList.forEach {
            val view = it.value as? SettingBar
            if (view?.tag is ExternParamBean.NumEditBoxBean) {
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
        addBean.config = addConfigBean
        return addBean
    }

    companion object {

        /**
         * Packs the arguments initView reads. A null deviceId is stored as 0, so only an explicit
         * -1 makes getSaveBean and save treat the device as new.
         */
        fun newInstance(
            deviceType: Int,
            deviceIndex: Int,
            deviceId: Long?,
            deviceTitle: String,
            configType: Int,
            ipOrAddr: String = "",
            index: Int = -1,
            offset: Int = 0,
            fromItem: Boolean = false,
            comPort: String = "",

            ): AddDeviceFragment {
            val fragment = AddDeviceFragment()
            val bundle = Bundle()
            bundle.putInt("deviceType", deviceType)
            bundle.putInt("deviceIndex", deviceIndex)
            bundle.putLong("deviceId", deviceId ?: 0)
            bundle.putString("deviceTitle", deviceTitle)
            bundle.putInt("configType", configType)
            bundle.putString("ipOrAddr", ipOrAddr)
            bundle.putInt("index", index)
            bundle.putInt(
                "offset",
                offset
            )
            bundle.putBoolean("fromItem", fromItem)
            bundle.putString("comPort", comPort)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Builds a styled row: title on the left and value on the right, each up to ten lines, an
     * optional right icon where 0 means none, and an asterisk shown when star is true.
     */
    fun createSettingBar(
        mContext: Context,
        title: String,
        value: String,
        rightDrawable: Int = 0,
        star: Boolean,
        listener: View.OnClickListener?
    ): SettingBar {
        return SettingBar(mContext).apply {
            setLeftText(title, false)
            setLeftTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.kh_neutral_color_black_3c445e
                )
            )
            setLeftTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.resources.getDimensionPixelSize(R.dimen.sp_14)
            )
            leftDrawablePadding = mContext.resources.getDimensionPixelSize(R.dimen.dp_14)
            setLeftTextLines(10)
            setBackgroundColor(mContext.resources.getColor(R.color.transparent))
            if (rightDrawable != 0) {
                setRightDrawable(rightDrawable)
            }
            setRightText(value, true)
            setRightTextColor(mContext.resources.getColor(R.color.kh_neutral_color_black_909cbe))
            setRightTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.resources.getDimensionPixelSize(R.dimen.sp_14)
            )
            rightDrawablePadding = mContext.resources.getDimensionPixelSize(R.dimen.dp_14)
            setRightTextLines(10)
            asteriskVisible = star
            // applySingleDebouncing drops rapid repeated taps, so one tap opens one dialog.
            ClickUtils.applySingleDebouncing(this, listener)
        }
    }

    /**
     * 功    能：更新所有设置项的状态（递归处理子布局，跳过使能开关）
     */
    private fun refreshParamViewsStatus(
        view: ViewGroup?,
        enabled: Boolean,
    ) {
        // Walks the tree recursively: each SettingBar other than the switch is enabled or disabled
        // and shows the arrow icon only when enabled; children that are not ViewGroups end the
        // recursion through this null check.
        view ?: return
        for (i in 0..view.childCount - 1) {
            val v: View = view.getChildAt(i)
            val group = v as? ViewGroup
            (v as? SettingBar)?.let {
                if (v != sbEnable) {
                    if (enabled) {
                        it.setRightDrawable(R.drawable.icon_bdq_jinru)
                    } else {
                        it.setRightDrawable(null)
                    }
                    it.isEnabled = enabled
                }
            }
            if (v != sbEnable) {
                refreshParamViewsStatus(group, enabled)
            }
        }
    }

    /**
     * Left empty; loading starts in initView.
     */
    override fun initData() {
    }
}
