package com.zallavia.local.ui.collectorconfig

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.widget.layout.SettingBar

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    private var mFromItem = false

    private var mConfigType = 0

    private var mDeviceTitle: String = ""

    private var mIpOrAddr: String = ""

    private var mComPort: String = ""

    private var mAllProtocolList = EngineerProtocolListBean()

    private var mSelectedProtocolList: ArrayList<EngineerProtocolListBean.ProtocolBean> =
        ArrayList()

    private var mSelectedProductor: EngineerProtocolListBean.ProtocolListBean? = null

    private var mSelectedProtocol: EngineerProtocolListBean.ProtocolBean? = null

    private var mAppSceneList: ArrayList<EngineerAppSceneListBean> = ArrayList()

    private var mMeterCommType = 0

    private lateinit var overTimeClickListener: View.OnClickListener

    private lateinit var dataSaveSpanClickListener: View.OnClickListener

    private lateinit var intervalTimeClickListener: View.OnClickListener

    private lateinit var appSceneClickListener: View.OnClickListener

    private var mCurrentDeviceConfig = EngineerDeviceConfigInfoBean()

    var externParamLayout: LinearLayout? = null

    private lateinit var baseAddrClickListener: View.OnClickListener

    private var mDeviceIndex = 0

    var mMoreInfoLayout: ArrayList<LinearLayout> = arrayListOf()

    var mTitleLayout: ArrayList<TextView> = arrayListOf()

    private var mIndex = -1
    var externParamList: ArrayList<BaseKVBean> = arrayListOf()

    lateinit var sbBaseComList: SettingBar

    lateinit var sbDeviceName: SettingBar

    lateinit var sbDeviceIndex: SettingBar

    lateinit var sbProductor: SettingBar

    lateinit var sbProtocol: SettingBar

    lateinit var sbCommType: SettingBar

    lateinit var sbBaseAddr: SettingBar

    lateinit var sbOverTime: SettingBar

    lateinit var sbDataSaveSpan: SettingBar

    lateinit var sbIntervalTime: SettingBar

    lateinit var sbAppScene: SettingBar

    lateinit var sbBaseIp: SettingBar

    lateinit var sbBasePort: SettingBar

    private lateinit var deviceNameClickListener: View.OnClickListener
    private lateinit var deviceIndexClickListener: View.OnClickListener
    private lateinit var basePortClickListener: View.OnClickListener
    private lateinit var baseIpClickListener: View.OnClickListener
    private lateinit var baseComListClickListener: View.OnClickListener
    private lateinit var commTypeClickListener: View.OnClickListener
    private lateinit var protocolClickListener: View.OnClickListener
    private lateinit var productorClickListener: View.OnClickListener

    /**
     * 设置设备基础参数
     */
    fun setDeviceBaseInfo(
        deviceType: Int,
        create: Boolean,
        configData: EngineerDeviceConfigInfoBean
    ) {
        // Only the first child of llBase survives a rebuild. Everything after it is recreated
        // below, so calling this again replaces the rows instead of stacking them.
        var mBaseInfoLayout = llBase?.getChildAt(0)
        llBase?.removeAllViews()
        val mTempBaseParam: EngineerDeviceConfigInfoBean.BaseParamBean? =
            configData.base_param
        llBase?.addView(mBaseInfoLayout)
        // A null base_param counts as disabled. The switch is set without firing its listener, so
        // rebuilding does not trigger a toggle.
        sbEnable?.setCheckedNoEvent(
            mTempBaseParam != null && mTempBaseParam.enable == 1
        )
        if (deviceType == 1) {

            //设备名称
            if (mTempBaseParam?.name != null) {
                var name =
                    mTempBaseParam.name.toString()
                when {

                    // Opened from an existing item: an empty name falls back to the device title.
                    // Otherwise the name is cleared so a new device starts without one.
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
                mTempBaseParam.dev_index = mDeviceIndex
            }

            //设备编号
            if (mTempBaseParam?.dev_index != null) {
                // Config types 1 and 2 add the last character of mDeviceTitle to dev_index, and
                // the sum is written back into base_param. Example: title "Meter3" with dev_index
                // 1 gives 4. An empty title makes last() throw, which is caught, and "" is then
                // parsed.
                if (mConfigType == 1 || mConfigType == 2) {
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

            // A missing manufacturer defaults to the first protocol_list entry, both id and
            // display name. protocol_list must hold at least one entry when it is non-null,
            // because get(0) throws on an empty list.
            if (mTempBaseParam?.productor == null) {
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor = mAllProtocolList.protocol_list?.get(0)?.productor
                }
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor_name = mAllProtocolList.protocol_list?.get(0)?.company
                }
            }
            mSelectedProductor = mAllProtocolList.protocol_list?.find { item ->
                mTempBaseParam != null && item.productor == mTempBaseParam.productor
            }
            // The protocol list is gathered from every manufacturer, not only the selected one.
            // The Gson round trip builds new ProtocolBean objects, so changes made here do not
            // reach mAllProtocolList.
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
                    mAllProtocolList.protocol_list?.get(0)?.company ?: ""
                },
                R.drawable.icon_bdq_jinru,
                false,
                productorClickListener
            )

            // If the stored protocol id is null or not in the list, the first protocol is selected
            // and its id written back. This keeps base_param and mSelectedProtocol in agreement.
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
            // The scene row appears only when scenes have been loaded. With an empty list,
            // app_scene_id stays 0 for the scene request below.
            if (mAppSceneList.size > 0) {
                // A stored app_scene that matches no list entry yields an empty name and leaves
                // app_scene_id at 0. The row then shows the raw id instead.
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

            // When editing, the extra parameters come from configData. When creating, they are
            // requested for the chosen scene, which is 0 if no scene was resolved.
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
                when {
                    mFromItem -> {
                        if (name.isEmpty()) {
                            name = mDeviceTitle
                            mTempBaseParam.name = name
                        }
                    }
                    else -> {
                        // A non-empty name on the current config is kept only when changeName is
                        // true; otherwise the name is blanked both on screen and in base_param.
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

            // Here config type 3 takes mIndex without the -1 check used in the other branch, so
            // dev_index can become -1.
            if (mConfigType == 3 && mTempBaseParam != null) {
                mTempBaseParam.dev_index = mIndex
            }

            //设备编号
            if (mTempBaseParam?.dev_index != null) {
                // Same offset rule as the other branch: the last character of mDeviceTitle is
                // parsed and added to dev_index in place. A title ending in "2" turns dev_index 5
                // into 7.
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

            if (mTempBaseParam?.productor == null) {
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor = mAllProtocolList.protocol_list?.get(0)?.productor
                }
                if (mTempBaseParam != null) {
                    mTempBaseParam.productor_name = mAllProtocolList.protocol_list?.get(0)?.company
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
                    mAllProtocolList.protocol_list?.get(0)?.company ?: ""
                },
                R.drawable.icon_bdq_jinru,
                false,
                productorClickListener
            )

            // Same fallback as the other branch: an unknown or missing protocol id is replaced by
            // the first entry's id.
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


            // comm_type 0 is serial, 1 is TCP Modbus and any other value shows as "other". A null
            // comm_type counts as serial. mMeterCommType decides below whether the COM row or the
            // IP and port rows are shown.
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

            // When creating, the config type overrides whatever comm_type base_param held. Types 1
            // and 3 force TCP Modbus (1) and type 2 forces serial (0). The choice is written back
            // so it gets saved.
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

            // The serial port row appears only for comm type 0. Config type 2 takes com_num from
            // mComPort; otherwise a missing com_num is shown as COM1.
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

            // IP and port rows appear only for TCP Modbus. On create for types 1 and 3, the IP
            // comes from mIpOrAddr and overwrites ip_f.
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

                // A missing port is set to 1 and stored, so the saved config always carries a port
                // for TCP devices.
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
        // The enabled state is applied after all rows are added, so the newly created rows also
        // follow the enable flag.
        refreshParamViewsStatus(
            llMoreContent as ViewGroup?,
            mTempBaseParam != null && mTempBaseParam.enable == 1
        )
        refreshParamViewsStatus(
            llBase as ViewGroup?,
            if (mTempBaseParam != null && mTempBaseParam.enable == 1) true else false
        )
    }

}
