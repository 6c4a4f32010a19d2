package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.local.util.device.DeviceUtil
import org.greenrobot.eventbus.EventBus

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {

    private var mDeviceType = 0
    private var mDeviceIndex = 0
    private var mFromConfigSet = false
    private var mAllProtocolList: EngineerProtocolListBean?= null
    private lateinit var mCurrentDeviceConfig: EngineerDeviceConfigInfoBean
    private var mCurrentExternParamConfig: ExternParamBean?= null
    private var mAppSceneList:ArrayList<EngineerAppSceneListBean> ?= null
    var setFromItemData = false

    private fun initObserver() {
        mCurrentVM.action.observe(getLifecycleOwner(), DataObserver {
            when(it.action){
                "ACTION_DEVICE_PROTOCOL_LIST" -> {
                    mAllProtocolList = it.msg as EngineerProtocolListBean
                    // Loading runs as a chain: protocol list, then app scene list, then device
                    // config.
                    mCurrentVM.getAppSceneList(lifecycleOwner, mContext)
                }

                "ACTION_DEVICE_CONFIG" -> {
                    mCurrentDeviceConfig = it.msg  as? EngineerDeviceConfigInfoBean?: return@DataObserver
                    //先展示不依赖预值的部分
                    setDeviceBaseInfo(mDeviceType, mDeviceIndex == 0, mCurrentDeviceConfig)
                    //根据预值，初始化该设备信息
                    if (mDeviceType != 1 && !mFromConfigSet && !DeviceUtil.isEuropeanStorageDevice()) {
                        mCurrentVM.getExtraChanInfoApi(
                            lifecycleOwner,
                            mContext,
                            mDeviceType,
                            if (mCurrentDeviceConfig.base_param?.comm_type != null) mCurrentDeviceConfig.base_param!!.comm_type!! else 0,
                            if (mCurrentDeviceConfig.base_param?.protocol != null) mCurrentDeviceConfig.base_param!!.protocol!! else 0
                        )
                    }
                    // From a config set, extern parameters come from the device config itself. The
                    // stored copy falls back to an empty bean when they are null.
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
                    val extraChannelInfo = it.msg as? EngineerExtraConfigBean?: return@DataObserver
                    // Channel settings from the loaded device config (serial and HTTP parameters)
                    // are copied into every channel only on the first channel-info result; later
                    // results are shown as received.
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
                        // Set after the first copy, so a repeated channel-info event does not
                        // overwrite user-edited channel parameters with the stored ones again.
                        setFromItemData = true
                    }
                    setDeviceExtraInfo(extraChannelInfo)
                    // Extern parameters load only after channel info is shown, using protocol 0
                    // when the config has none.
                    mCurrentVM.getExternParam(lifecycleOwner, mContext, mDeviceType, if(mCurrentDeviceConfig.base_param?.protocol != null) mCurrentDeviceConfig.base_param!!.protocol!! else 0)
                }

                "ACTION_SCENE_CONFIG" -> {
                    setDeviceExtraInfo(it.msg as? EngineerExtraConfigBean?: return@DataObserver)
                }

                "ACTION_SAVE_DEVICE_CONFIG" -> {
                    val deviceResponseBean = it.msg as? DeviceResponseBean
                    // Code 0 posts a "savesuccess" event keyed by device type and closes the page.
                    // Any null or unlisted code shows the generic save-failure message.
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
                    mAppSceneList = it.msg as ArrayList<EngineerAppSceneListBean>
                    mCurrentVM.appSceneTrans(mContext, mAppSceneList)
                    // Device config is requested only once the scene list is stored, so scene
                    // translation is ready before the config is shown.
                    mCurrentVM.getDeviceConfig(lifecycleOwner, mContext, mDeviceType, mDeviceIndex)
                }
                "showToast" -> ToastUtils.showShort(it.msg as? String)
            }
        })
    }
}
