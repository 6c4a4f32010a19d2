/*
 * Parses protocol XML on a cached background thread and reports the outcome through
 * CheckProtocolListener. Each entry point builds a fresh ProtocolContentBean. The file and asset
 * variants first fill in remote-control points from ProtocolControlAnalysisUtil, then stream the
 * XML through XmlContentHandler with SAX, which fills the same bean, and then may flag a missing
 * privilege-password point. In onSuccess, a null result or a bean without deviceInfo is reported
 * as a configuration error, a non-empty errorTip as a failure, and anything else is delivered.
 * getAssetPath builds a bundled asset path and returns it only if that asset opens.
 */
package com.zallavia.local.util.protocol.analysis

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ThreadUtils.SimpleTask
import com.hjq.demo.R
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointErrorCode
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.protocol.analysis.bean.YKControlPointBean
import java.io.FileInputStream
import javax.xml.parsers.SAXParserFactory
import timber.log.Timber

/**
 * 协议解析
 */
object ProtocolAnalysisUtil {

    /**
     * Parses the file at localProtocolValue.savePath. If savePath is null, the !! throws inside
     * the try, and the listener gets the generic configuration error. If the listener is null, the
     * result is dropped.
     */
    fun analysisProtocol(
        localProtocolValue: LocalProtocol,
        checkProtocolListener: CheckProtocolListener?,
    ) {
        ThreadUtils.executeByCached(object : SimpleTask<ProtocolContentBean>() {
            override fun doInBackground(): ProtocolContentBean? {
                try {
                    val filePath: String = localProtocolValue.savePath!!
                    val saxParserFactory = SAXParserFactory.newInstance()
                    val saxParser = saxParserFactory.newSAXParser()
                    val protocolContentBean = ProtocolContentBean()
                    //先解析遥控点位
                    val controlPoints: List<YKControlPointBean>? =
                        ProtocolControlAnalysisUtil.analysisControlAnalyProtocol(localProtocolValue)
                    // The list is stored even when it is null; in that case the two address lists
                    // are left unset.
                    protocolContentBean.yKControlPoints = controlPoints
                    if (controlPoints != null) {
                        protocolContentBean.yKControlPointAddresss =
                            ProtocolControlAnalysisUtil.getControlPoints(controlPoints)
                        protocolContentBean.yKMainControlPointAddresss = ProtocolControlAnalysisUtil.getMainControlPoints(
                            controlPoints)
                    }
                    //解析协议协议点位
                    val contentHandler = XmlContentHandler(protocolContentBean)
                    // The handler writes into the bean that already holds the control points.
                    // onSuccess treats a missing deviceInfo as a failed parse, so what this
                    // handler sets decides success.
                    saxParser.parse(FileInputStream(filePath), contentHandler)
                    //检查是否有权限密码点位
                    if (!DeviceUtil.isKC541DevicePure() && !DeviceUtil.isEuropeanStorageDevicePure()) {
                        val privilegePasswordPoints: PointBean? =
                            ProtocolUtil.getProtocolPointsFromProperty(protocolContentBean,
                                PointUIType.YK_PRIVILEGE_PASSWORD)
                        if (privilegePasswordPoints == null) {
                            protocolContentBean.errorCode = PointErrorCode.TYPE_NO_PRIVILEGE_PASSWORD
                            protocolContentBean.errorTip =
                                StringUtils.getString(R.string.本地登录_未配置权限密码点位)
                        }
                    }
                    return protocolContentBean
                } catch (e: Exception) {
                    // Any exception, such as a missing file or malformed XML, is logged and yields
                    // null.
                    Timber.tag("Protocol").e(e, "协议解析异常")
                }
                return null
            }

            override fun onSuccess(result: ProtocolContentBean?) {
                // Example: an exception gives a null result, so the code falls back to -1. A bean
                // without deviceInfo passes its own errorCode instead, e.g.
                // TYPE_NO_PRIVILEGE_PASSWORD if it was set.
                if (result?.deviceInfo == null) {
                    checkProtocolListener?.onFail(result?.errorCode ?: -1,
                        StringUtils.getString(R.string.协议_协议点位配置错误))
                    return
                }

                // deviceInfo is present but the privilege check left a tip, so the call fails with
                // the bean's errorCode.
                if (!TextUtils.isEmpty(result.errorTip)) {
                    checkProtocolListener?.onFail(result.errorCode, result.errorTip)
                    return
                }

                checkProtocolListener?.onSuccess(result)
            }
        })
    }

    /**
     * Runs the same pipeline on the bundled asset assetsFileName. The XML is read through the top
     * activity's assets, so an activity must be on top at that time.
     */
    fun analysisProtocolAssets(
        assetsFileName: String,
        checkProtocolListener: CheckProtocolListener?,
    ) {
        ThreadUtils.executeByCached(object : SimpleTask<ProtocolContentBean>() {
            override fun doInBackground(): ProtocolContentBean? {
                try {
                    val saxParserFactory = SAXParserFactory.newInstance()
                    val saxParser = saxParserFactory.newSAXParser()
                    val protocolContentBean = ProtocolContentBean()
                    //先解析遥控点位
                    val controlPoints: List<YKControlPointBean>? =
                        ProtocolControlAnalysisUtil.analysisControlAnalyProtocolAssets(assetsFileName)
                    protocolContentBean.yKControlPoints = controlPoints
                    if (controlPoints != null) {
                        protocolContentBean.yKControlPointAddresss =
                            ProtocolControlAnalysisUtil.getControlPoints(controlPoints)
                        protocolContentBean.yKMainControlPointAddresss = ProtocolControlAnalysisUtil.getMainControlPoints(
                            controlPoints)
                    }
                    //解析协议协议点位
                    val contentHandler = XmlContentHandler(protocolContentBean)
                    saxParser.parse(ActivityUtils.getTopActivity().assets.open(assetsFileName),
                        contentHandler)

                    //检查是否有权限密码点位
                    if (!DeviceUtil.isKC541Device()) {
                        val privilegePasswordPoints: PointBean? =
                            ProtocolUtil.getProtocolPointsFromProperty(protocolContentBean,
                                PointUIType.YK_PRIVILEGE_PASSWORD)
                        if (privilegePasswordPoints == null) {
                            protocolContentBean.errorTip =
                                StringUtils.getString(R.string.本地登录_未配置权限密码点位)
                        }
                    }
                    return protocolContentBean
                } catch (e: Exception) {
                    Timber.tag("Protocol").e(e, "协议解析异常")
                }
                return null
            }

            override fun onSuccess(result: ProtocolContentBean?) {
                if (result?.deviceInfo == null) {
                    // The code here is always -1, whatever errorCode the bean holds.
                    checkProtocolListener?.onFail(-1,
                        StringUtils.getString(R.string.协议_协议点位配置错误))
                    return
                }

                if (!TextUtils.isEmpty(result.errorTip)) {
                    checkProtocolListener?.onFail(-1, result.errorTip)
                    return
                }

                checkProtocolListener?.onSuccess(result)
            }
        })
    }

    /**
     * Builds agreement/<type>_<version>/<type>_<version>.xml. For example, type "A" and version
     * "1" give agreement/A_1/A_1.xml. A null argument becomes the text "null" through string
     * concatenation.
     */
    fun getAssetPath(deviceType: String?, version: String?): String? {
        try {
            val assetPath = "agreement/" + deviceType + "_" + version + "/" + deviceType + "_" + version + ".xml"
            //测试是否可以打开
            val inputStream = ActivityUtils.getTopActivity().assets.open(assetPath)
            return assetPath
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "getAssetPath")
        }
        return null
    }


    /**
     * Parses test_protocol.xml from assets with no control points and no privilege-password check.
     * A missing deviceInfo is the only failure it reports.
     */
    fun analysisProtocolTest(checkProtocolListener: CheckProtocolListener?) {
        Timber.tag("Protocol").d("协议解析 测试")
        ThreadUtils.executeByCached(object : SimpleTask<ProtocolContentBean?>() {
            override fun doInBackground(): ProtocolContentBean? {
                try {
                    val saxParserFactory = SAXParserFactory.newInstance()
                    val saxParser = saxParserFactory.newSAXParser()
                    val protocolContentBean = ProtocolContentBean()
                    val contentHandler = XmlContentHandler(protocolContentBean)
                    saxParser.parse(ActivityUtils.getTopActivity().assets.open("test_protocol.xml"),
                        contentHandler)
                    return protocolContentBean
                } catch (e: Exception) {
                    Timber.tag("Protocol").e(e, "协议解析异常")
                }
                return null
            }

            override fun onSuccess(result: ProtocolContentBean?) {
                if (result?.deviceInfo == null) {
                    checkProtocolListener?.onFail(-1,
                        StringUtils.getString(R.string.协议_协议点位配置错误))
                    return
                }
                checkProtocolListener?.onSuccess(result)
            }
        })
    }
}
