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

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    /**
     * lazy keeps the first result, so reading these before mView exists fixes them at null for the
     * fragment's life.
     */
    val llContent : LinearLayout? by lazy { mView?.findViewById(R.id.ll_content) }
    val llBase : LinearLayout? by lazy { mView?.findViewById(R.id.ll_base) }
    val llMoreContent : LinearLayout? by lazy { mView?.findViewById(R.id.ll_more_content) }
    val sbEnable : SwitchButton? by lazy { mView?.findViewById(R.id.sbb_enable_statue) }

    /*------基础信息------*/
    lateinit var sbDeviceName : SettingBar           //设备名称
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
    var mFromConfigSet = false
    var mFromItem = false
    var mOffset = 0
    var mDeviceTitle : String = ""
    var mIpOrAddr : String = ""
    var mComPort : String = ""
    var mDeviceType = 0
    var mDeviceIndex = 0
    /**
     * -1 marks no item index.
     */
    var mIndex = -1
    var mDeviceId = 0L
    var mMeterCommType = 0
    var mAllProtocolList : EngineerProtocolListBean = EngineerProtocolListBean()
    var mSelectedProtocolList : ArrayList<ProtocolBean> = ArrayList()
    /**
     * Nullable, but start as empty beans rather than null.
     */
    var mSelectedProductor : ProtocolListBean? = ProtocolListBean()
    var mSelectedProtocol : ProtocolBean? = ProtocolBean()
    var mAppSceneList : ArrayList<EngineerAppSceneListBean> = ArrayList()
    var mCurrentProtocol : BaseKVBean = BaseKVBean()
    var mCurrentDeviceConfig : EngineerDeviceConfigInfoBean = EngineerDeviceConfigInfoBean()
    var mCurrentExternParamConfig : ExternParamBean = ExternParamBean()
    var netComStrArray : ArrayList<String> = ArrayList()
    private var mMoreInfoLayout : ArrayList<LinearLayout> = ArrayList()
    private var mTitleLayout : ArrayList<TextView> = ArrayList()
    private var externParamList : ArrayList<BaseKVBean> = ArrayList()
    private var externParamLayout : LinearLayout? = null

    //click listeners
    private var deviceNameClickListener : View.OnClickListener? = null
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
     * Reads the launch arguments, then wires listeners, requests data and observes results.
     */
    override fun initView() {
        mDeviceTitle = arguments?.getString("deviceTitle") ?: ""
        // With arguments present but a key missing, each of these falls back to Bundle's own
        // default (0, 0L or false), not to the value after the elvis.
        mDeviceType = arguments?.getInt("deviceType") ?: 0
        mDeviceIndex = arguments?.getInt("deviceIndex") ?: 0
        mDeviceId = arguments?.getLong("deviceId") ?: 0L
        mConfigType = arguments?.getInt("configType") ?: 0
        mIpOrAddr = arguments?.getString("ipOrAddr") ?: ""
        // Bundle.getInt returns 0 for a missing key, so -1 survives only when there are no
        // arguments at all; an absent "index" gives 0.
        mIndex = arguments?.getInt("index") ?: -1
        mOffset = arguments?.getInt("offset") ?: 0
        mFromItem = arguments?.getBoolean("fromItem") ?: false
        mComPort = arguments?.getString("comPort") ?: ""
        // This copies mFromItem once at creation; later changes to mFromItem do not carry over.
        mFromConfigSet = mFromItem

        // Four ports in order, so list position i shows label i + 1 (position 0 gives " 1").
        netComStrArray = arrayListOf(getString(R.string.网口) + " 1", getString(R.string.网口) + " 2",
            getString(R.string.网口) + " 3", getString(R.string.网口) + " 4")

        // Listeners are built before the protocol list is requested, and the observer is attached
        // after the request.
        initListener()
        // The protocol list depends on mDeviceType, so the arguments must be read first.
        mCurrentVM.getDevProtocalList(lifecycleOwner, mContext, mDeviceType)
        initObserver()
    }

    /**
     * 是否为多系统且设备类型为 1、2、5、6、9
     */
    private fun isMultSysMode() : Boolean {
        // Logs on every call.
        Log.i("TAG-TAG", "mDeviceType: ${mDeviceType}")
        // The multi-system check runs first; on a single system the type is never compared.
        // Example: type 3 gives false even in multi-system mode.
        return DeviceUtil.isMultSystem()
                && (mDeviceType == 1 || mDeviceType == 2
                    || mDeviceType == 5 || mDeviceType == 6
                    || mDeviceType == 9)
    }

}
