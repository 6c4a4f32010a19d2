/*
 * Holds the parsed protocol for the connected device in one shared object and answers lookups
 * against it. analysisProtocol finds a protocol file, a downloaded copy first and a bundled asset
 * second, and hands it to ProtocolAnalysisUtil, reporting the outcome through the listener. Once a
 * parsed ProtocolContentBean is passed to saveProtocolInfo, every later query reads that single
 * cached contentBean, so the queries return empty lists, null or false until it is set. The
 * queries filter points by screen type, group, role permission and translate flag, map register
 * addresses to points and register blocks, and hide child control points whose main control value
 * does not match. Device-level helpers combine DeviceUtil and SubDeviceUtil state to pick names,
 * icons, model and serial number.
 */
package com.zallavia.local.util.protocol

import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.ui.main.fragment.history.bean.ScreenType
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.ProtocolAnalysisUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointErrorCode
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.protocol.analysis.bean.RecordPointBean
import com.zallavia.local.util.protocol.analysis.bean.YCPointBean
import com.zallavia.local.util.protocol.analysis.bean.YGroup
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKControlItemBean
import com.zallavia.local.util.protocol.analysis.bean.YKControlItemPointBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 *  @description：协议工具类
 */
object ProtocolUtil {

    /**
     * Default MMKV instance; analysisProtocol reads the saved LocalProtocol record from it, under
     * the key that ProtocolDownloadUtil derives from device type and version. It is public and
     * mutable, so a caller may swap the instance.
     */
    var mmkv: MMKV = MMKV.defaultMMKV()

    /**
     * The single cached parse result read by every query in this object. It is null until
     * saveProtocolInfo runs, and each lookup then short-circuits to an empty list, null or false.
     * As a field of a singleton it is shared by all callers and holds whatever was saved last;
     * createDeviceModelPoint and refreshPointBeanListResult also change the lists and points
     * inside it.
     */
    private var contentBean: com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean? = null


    /**
     * 根据设备类型匹配设备名称
     */
    fun getDeviceTypeName(deviceType: String?): String {
        // Maps a device type code to a translated display name: each branch passes a fixed key to
        // TranslationUtil, and a null or unlisted code falls out of the when to the catch-all key
        // 其他设备 at the end. Several codes share one key, for example "90080001", "90080002" and
        // "90080003" all resolve to the same name.
        when (deviceType) {
            "20010001" -> {
                return TranslationUtil.getTranslationkey("光伏组串逆变器")
            }

            "00010001" -> {
                return TranslationUtil.getTranslationkey("三相组串式光伏逆变器")
            }

            "00010002" -> {
                return TranslationUtil.getTranslationkey("三相集中式光伏逆变器")
            }

            "00010003" -> {
                return TranslationUtil.getTranslationkey("三相集散式光伏逆变器")
            }

            "00010004" -> {
                return TranslationUtil.getTranslationkey("三相集装箱式光伏逆变器")
            }

            "00010005" -> {
                return TranslationUtil.getTranslationkey("三相户外型光伏逆变器")
            }

            "00030003" -> {
                return TranslationUtil.getTranslationkey("温湿度采集模块")
            }

            "00050001" -> {
                return TranslationUtil.getTranslationkey("EMS系统")
            }

            "00100002" -> {
                return TranslationUtil.getTranslationkey("单相光伏并网逆变器")
            }

            "00110002" -> {
                return TranslationUtil.getTranslationkey("单相光伏储能变流器")
            }

            "00200001" -> {
                return TranslationUtil.getTranslationkey("三相储能变流器")
            }

            "00200002" -> {
                return TranslationUtil.getTranslationkey("三相储能变流器1500")
            }

            "00200003" -> {
                return TranslationUtil.getTranslationkey("三相模块化储能变流器")
            }

            "00210001" -> {
                return TranslationUtil.getTranslationkey("DCDC储能变流器1")
            }

            "00210002" -> {
                return TranslationUtil.getTranslationkey("DCDC储能变流器2")
            }

            "00210003" -> {
                return TranslationUtil.getTranslationkey("DCDC储能变流器3")
            }

            "00210005" -> {
                return TranslationUtil.getTranslationkey("DCDC模块化储能变流器")
            }

            "00300001", "00670004" -> {
                return TranslationUtil.getTranslationkey("切换柜")
            }

            "00400003" -> {
                return TranslationUtil.getTranslationkey("防PID模块")
            }

            "00490001" -> {
                return TranslationUtil.getTranslationkey("户用储能单相")
            }

            "00500001" -> {
                return TranslationUtil.getTranslationkey("户用储能裂相")
            }

            "00510001" -> {
                return TranslationUtil.getTranslationkey("户用储能三相")
            }

            "00650001" -> {
                return TranslationUtil.getTranslationkey("并机盒")
            }

            "10010001" -> {
                // Same key as "00050001" above, so both codes show the same translated name.
                return TranslationUtil.getTranslationkey("EMS系统")
            }

            "90010001" -> {
                return TranslationUtil.getTranslationkey("环境监测仪")
            }

            "90010002" -> {
                return TranslationUtil.getTranslationkey("气象仪")
            }

            "90020001" -> {
                return TranslationUtil.getTranslationkey("电表")
            }

            "90020002" -> {
                return TranslationUtil.getTranslationkey("工商业电表")
            }

            "90020003" -> {
                return TranslationUtil.getTranslationkey("欧储电表")
            }

            "90040001", "90040002" -> {
                return TranslationUtil.getTranslationkey("除湿器")
            }

            "90050001", "90050002" -> {
                return TranslationUtil.getTranslationkey("BMS")
            }

            "90060001", "90060002" -> {
                return TranslationUtil.getTranslationkey("采集控制卡")
            }

            "90070001", "90070003" -> {
                return TranslationUtil.getTranslationkey("储能柜")
            }

            "90070002" -> {
                return TranslationUtil.getTranslationkey("储能系统")
            }

            "90080001", "90080002", "90080003" -> {
                return TranslationUtil.getTranslationkey("液冷机组")
            }

        }
        return TranslationUtil.getTranslationkey("其他设备")
    }


    /**
     * 是否展示设备升级模块
     **/
    fun showDeviceUpgrade(): Boolean {
        // Picks the device whose type decides the answer: the sub-device inverter while a sub
        // device or slave machine is entered, otherwise the top-level inverter from DeviceUtil.
        val deviceType: String? = if (SubDeviceUtil.enterSubDevice || SubDeviceUtil.enterSlaveMachine) {
            SubDeviceUtil.inverterDevice?.deviceType
        } else {
            DeviceUtil.inverterDevice?.deviceType
        }
        // Only the listed codes hide the upgrade module; any other code, and a null type (the let
        // is skipped and the final return runs), shows it. For example "90080001" returns false
        // while "90080002" returns true.
        deviceType?.let {
            return when (deviceType) {
                "90020002", "90020003", "90040001",
                "90070001", "90070002",
                "90080001" -> {
                    false
                }
                else -> {
                    true
                }
            }
        }
        return true
    }

    /**
     * True only when both pro_type and dev_type are null or empty, since TextUtils.isEmpty treats
     * null as empty; one filled field is enough to return false.
     */
    fun isNeedThroughDevice(localDeviceItem: LocalDeviceBean.LocalDeviceItem): Boolean {
        return TextUtils.isEmpty(localDeviceItem.pro_type) && TextUtils.isEmpty(localDeviceItem.dev_type)
    }

    /**
     * Chooses one of three self-check icons from the top-level device type. Unlike
     * showDeviceUpgrade it never looks at SubDeviceUtil, so the top-level device decides even
     * while a sub device is entered.
     */
    fun getDeviceIconResuource(): Int {

        var deviceType: String? = DeviceUtil.inverterDevice?.deviceType
        // Falls back to the type stored on deviceBean when the inverter is missing or its type is
        // empty; if both are empty, the else branch gives the generic icon.
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = DeviceUtil.deviceBean?.devcieType
        }
        Timber.tag("Test").d("设备类型：${deviceType}")
        // The first code group gets icon_bdq_shebei_zijian, the second group
        // icon_bdq_shebei_chn_zijian, and every other code, including null,
        // icon_bdq_shebei_ty_zijian; for example "00490001" yields the second icon.
        when (deviceType) {
            "20010001",
            "00010001", "00010002", "00010003", "00010004", "00010005",
            "00100002" -> {
                return R.drawable.icon_bdq_shebei_zijian
            }

            "00110002",
            "00200001", "00200002", "00200003",
            "00210001", "00210002", "00210003", "00210005",
            "00490001", "00500001", "00510001",
            "10010001" -> {
                return R.drawable.icon_bdq_shebei_chn_zijian
            }

            else -> {
                return R.drawable.icon_bdq_shebei_ty_zijian
            }
        }
    }

    /**
     * 解析协议
     */
    fun analysisProtocol(
        deviceType: String?,
        version: String?,
        checkProtocolListener: CheckProtocolListener?
    ) {
        // Resolves a protocol in a fixed order and reports through the listener: a downloaded file
        // first, then an asset bundled with the app, and otherwise a failure. The lookup key is
        // derived from both the device type and the version.
        val fileKey: String = ProtocolDownloadUtil.getDownloadFilePathKey(deviceType, version)
        //1. 优先取当前下载的协议地址
        val protocolInfo: LocalProtocol? = mmkv.decodeParcelable(fileKey,
            LocalProtocol::class.java)
        // The downloaded copy is used only when the stored record has a non-empty savePath and
        // that file still exists on disk; a record whose file is gone falls through to the asset
        // step instead of failing. The !! below is reached only after these checks passed.
        if (protocolInfo?.savePath?.isNotEmpty() == true
            && FileUtils.isFileExists(protocolInfo?.savePath)) {
            Timber.tag("Protocol").d("$fileKey：准备解析协议 ")
            Timber.tag("Protocol").d("${protocolInfo!!.savePath}：协议文件地址 ")
            ProtocolAnalysisUtil.analysisProtocol(protocolInfo, checkProtocolListener)
            return
        }

        //2. 再取本地的APP bundle中配置的协议地址
        val assetsFileUrl: String? = ProtocolAnalysisUtil.getAssetPath(deviceType, version)
        // A null or empty asset path from ProtocolAnalysisUtil means there is no bundled protocol
        // for this type and version.
        if (!TextUtils.isEmpty(assetsFileUrl)) {
            ProtocolAnalysisUtil.analysisProtocolAssets(assetsFileUrl!!, checkProtocolListener)
            return
        }

        //3. 说明没有协议
        Timber.tag("Protocol").d("$deviceType;$version：没有找到协议 ")
        // Neither source exists, so the listener gets TYPE_NO_PROTOCOL with the tip built for code
        // 0; with a null listener the failure is only logged.
        checkProtocolListener?.onFail(PointErrorCode.TYPE_NO_PROTOCOL, getNotProtocolTip(0), null)
    }

    /**
     * 反查协议无法查到
     */
    fun getNotProtocolTip(errorCode: Int): String {
        val tip: String
        tip = if (errorCode == PointErrorCode.TYPE_NO_PRIVILEGE_PASSWORD) {
            StringUtils.getString(R.string.暂无可用协议提示_头部) + "\n" +
                    StringUtils.getString(R.string.暂无可用协议提示_4) + "\n" +
                    StringUtils.getString(R.string.暂无可用协议提示_5)
        } else {
            StringUtils.getString(R.string.暂无可用协议提示_头部) + "\n" +
                    StringUtils.getString(R.string.暂无可用协议提示_1) + "\n" +
                    StringUtils.getString(R.string.暂无可用协议提示_2) + "\n" +
                    StringUtils.getString(R.string.暂无可用协议提示_3)
        }
        return tip
    }

    /********************************************   设备协议信息，解析后缓存   ********************************************/

    /**
     * 保存协议信息
     */
    fun saveProtocolInfo(contentBean: ProtocolContentBean) {
        // Replaces the cached protocol; every query below reads this value, so results change as
        // soon as a new protocol is saved. The previous bean is discarded, not merged.
        this.contentBean = contentBean
    }

    /**
     * 获取协议信息
     */
    fun getProtocolInfo(): ProtocolContentBean? {
        return contentBean
    }

    /**
     * 取协议中的数据项
     * 协议-页面映射关系见 PointUIType
     *
     */
    fun getProtocolPoints(type: String, key: String? = null): List<PointBean> {
        // Collects the points for one screen type, then drops points sharing a realAddress and
        // sorts. YC_KEY, YC_BASE and YC_RUN take matching YC and YX points, YX_ALARM takes YX
        // points, YK_SETTING takes YK points and blocks of group key; any other type yields an
        // empty list.
        val protocolPoints: MutableList<PointBean> = ArrayList<PointBean>()
        //根据协议界面，从协议中取一级分组
        when (type) {
            // YC_KEY is handled exactly like YC_BASE and YC_RUN: YC points with YX points appended
            // after them, both filtered by the type itself and the optional group key.
            PointUIType.YC_KEY -> {
                val ycPoints: List<YCPointBean>? = contentBean?.ycPoints
                protocolPoints.addAll(getYcPointData(type, key, ycPoints, contentBean?.yxPoints))
            }

            PointUIType.YC_BASE, PointUIType.YC_RUN -> {
                val ycPoints: List<YCPointBean>? = contentBean?.ycPoints
                protocolPoints.addAll(getYcPointData(type, key, ycPoints, contentBean?.yxPoints))
            }

            PointUIType.YX_ALARM -> {
                //设备告警
                protocolPoints.addAll(getYxPointData(type, key, contentBean?.yxPoints))
            }

            PointUIType.YK_SETTING -> {
                // Settings are listed only for a concrete group, so a null key returns an empty
                // list here.
                if (key != null) {
                    //只针对设备设置
                    val baseYkPoints: List<YKPointBean>? = contentBean?.ykPoints
                    val baseYKBlocks: List<YKBlockBean>? = contentBean?.ykBlocks
                    val baseYkPointData: List<PointBean> = getYkPointData(key, baseYkPoints, baseYKBlocks)
                    protocolPoints.addAll(baseYkPointData)
                }
            }
        }
        //去重
        val seenInts = java.util.HashSet<Any?>()
        val distinctProtocol = ArrayList<PointBean>()
        // Keeps the first point seen for each realAddress and drops later ones. Because YC points
        // are added before YX points, a YC point wins a collision; a YC and a YX point both at
        // realAddress 120 leave only the YC point.
        for (eachProtocol in protocolPoints) {
            if (seenInts.add(eachProtocol.realAddress)) { // Only add if the element was not already present
                distinctProtocol.add(eachProtocol)
            }
        }
        //排序
        if (distinctProtocol.isNotEmpty()) {
            // Sorts with the comparator built by nesting ProtocolPointCompareBy inside the two
            // ThenBy comparators. An empty list skips sorting; both paths return a fresh mutable
            // copy.
            return distinctProtocol.sortedWith(ProtocolPointThenBy2(ProtocolPointThenBy1(ProtocolPointCompareBy()))).toMutableList()
        }
        return distinctProtocol.toMutableList()
    }

    /**
     * 寻找根据界面展示，需要展示的分组
     * type： 界面类型
     */
    fun getProtocolGroups(type: String): List<YGroup> {
        // Lists the protocol groups that have at least one matching point for the screen: YC_RUN
        // checks YC points, YK_SETTING checks YK points and blocks, and any other type returns an
        // empty list. Groups come from groupMap in its iteration order.
        val list = ArrayList<YGroup>()
        // runBlocking runs the block on the calling thread and returns only when it finishes;
        // nothing inside suspends, so the list is complete before the return below.
        runBlocking {
            contentBean?.let { it1 ->
                it1.groupMap?.let { it2 ->
                    val mutableSet: MutableSet<MutableMap.MutableEntry<String, YGroup>> =
                        it2.entries
                    for ((_, value) in mutableSet) {
                        if (type == PointUIType.YC_RUN) {
                            if (checkGroup(value, it1.ycPoints)) {
                                list.add(value)
                            }
                        } else if (type == PointUIType.YK_SETTING) {
                            if (checkGroupYK(value, it1.ykPoints, it1.ykBlocks)) {
                                list.add(value)
                            }
                        }
                    }
                }
            }

            // Sorting with ProtocolGroupSortBy1 happens only when two or more groups were found.
            if (list.size > 1) {
                list.sortWith(ProtocolGroupSortBy1())
            }
        }
        return list
    }

    /**
     * 取分组
     * value: 协议文件中，每一项的分组属性
     */
    private fun checkGroup(value: YGroup, ycPoints: List<YCPointBean>?): Boolean {
        // A group qualifies only if it is marked translate and at least one YC point names it in a
        // non-empty group. Points whose group is YC_HIDE never count, so a group whose key is
        // YC_HIDE never qualifies.
        if (!value.translate) {
            return false
        }
        if (ycPoints != null) {
            for (ycPoint: YCPointBean in ycPoints) {
                if (ycPoint.group?.isNotEmpty() == true
                    && PointUIType.YC_HIDE != ycPoint.group
                    && ycPoint.group == value.key
                ) {
                    return true
                }
            }
        }
        return false
    }

    private fun checkGroupYK(
        value: YGroup,
        ykPoints: List<YKPointBean>?,
        ykBlocks: List<YKBlockBean>?
    ): Boolean {
        // Same rule for settings: a translated group qualifies if any YK point or YK block carries
        // its key; points are checked before blocks and the first hit returns. Hidden and
        // permission flags are not checked here, unlike in getYkPointData, so a group can qualify
        // even if all its items are filtered out later.
        if (!value.translate) {
            return false
        }
        if (ykPoints != null) {
            for (ykPoint: YKPointBean in ykPoints) {
                if (ykPoint.group?.isNotEmpty() == true && ykPoint.group == value.key) {
                    return true
                }
            }
        }
        if (ykBlocks != null) {
            for (ykBlock: YKBlockBean in ykBlocks) {
                if (ykBlock.group?.isNotEmpty() == true
                    && ykBlock.group == value.key
                ) {
                    return true
                }
            }
        }
        return false
    }

    //传递地址，功能码，模块
    fun getProtocolPointsByFuncode(
        address: Double, funcode: Int,
        module: Int,
    ): List<PointBean> {
        val protocolPointBeans: MutableList<PointBean> = ArrayList()

        // Expands the function code and module into the list of codes FuncodeUtil returns, then
        // looks up the point at address for each code with an exact function-code match; codes
        // with no point are skipped, so the result may be empty or hold one point per matching
        // code.
        val funcodes = FuncodeUtil.getFuncodes(funcode, module)

        for (eachFuncode in funcodes) {
            val protocolPoint = getProtocolPoints(address, eachFuncode)
            if (protocolPoint != null) {
                protocolPointBeans.add(protocolPoint)
            }
        }
        return protocolPointBeans
    }

    /**
     * 传递地址，功能码，是否忽略功能码
     */
    fun getProtocolPoints(
        address: Double, funcode: Int = -1,
        ignoreFuncode: Boolean = false,
    ): PointBean? {
        //1. 从协议中取设置项中的数据项
        contentBean?.let {
            //取遥信点的数据项
            it.yxPoints?.let { yxPoints ->
                for (yxPoint: YXPointBean in yxPoints) {
                    // YX points here, and YK points below, match any addr in [address, address +
                    // 1), so address 100.0 finds a point at 100.0 or 100.5 but not 101.0. The
                    // first match in list order wins, and the search order YX, YC, YK, blocks,
                    // self-check decides which list wins when several share an address.
                    if (yxPoint.addr >= address
                        && yxPoint.addr < address + 1
                    ) {
                        // With ignoreFuncode false the function code must equal funCode exactly;
                        // the default funcode of -1 then matches only points whose funCode is -1.
                        if (ignoreFuncode || funcode == yxPoint.funCode) {
                            return yxPoint
                        }
                    }
                }
            }
            //取遥测点的数据项
            it.ycPoints?.let { ycPoints ->
                for (ycPoint: YCPointBean in ycPoints) {
                    // YC points need an exact address, so a fractional address only finds a YC
                    // point stored at that same value.
                    if (ycPoint.addr == address) {
                        if (ignoreFuncode || funcode == ycPoint.funCode) {
                            return ycPoint
                        }
                    }
                }
            }
            //取遥操作点的数据项
            it.ykPoints?.let { ykPoints ->
                for (ykPoint: YKPointBean in ykPoints) {
                    if (ykPoint.addr >= address
                        && ykPoint.addr < address + 1
                    ) {
                        if (ignoreFuncode || funcode == ykPoint.funCode) {
                            return ykPoint
                        }
                    }
                }
            }
            //取遥操作分块的数据项
            it.ykBlocks?.let { ykBlocks ->
                for (ykBlock: YKBlockBean in ykBlocks) {
                    // Blocks are compared with the address truncated to Int, so 100.7 matches a
                    // block at 100.
                    if (ykBlock.addr == address.toInt()) {
                        if (ignoreFuncode || funcode == ykBlock.funCode) {
                            return ykBlock
                        }
                    }
                }
            }

            //自检项
            it.selfCheckPoints?.let { selfCheckPoints ->
                for (selfCheckPoint: YCPointBean in selfCheckPoints) {
                    // Self-check points are searched last, with an exact address match.
                    if (selfCheckPoint.addr == address) {
                        if (ignoreFuncode || funcode == selfCheckPoint.funCode) {
                            return selfCheckPoint
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 按协议把分块读到的寄存器数据刷新到块内测点；pointList 为刷新了值的测点
     */
    fun refreshPointBeanListResult(blockPoint: BlockPointBean, data: ByteArray?): BlockPointBean? {
        // Decodes one raw block read into the points it covers. Every YX, YC, YK and self-check
        // point whose function code is among the block's expanded codes and whose byte offset
        // falls inside data gets a new value. A null data returns null and leaves the block
        // untouched.
        if (data == null) return null
        val funcodes = FuncodeUtil.getFuncodes(blockPoint.funcode, blockPoint.module)
        val all = ArrayList<PointBean>()
        contentBean?.let { c -> listOf(c.yxPoints, c.ycPoints, c.ykPoints, c.selfCheckPoints).forEach { it?.let(all::addAll) } }
        val points = ArrayList<PointBean>()
        for (point in all) {
            // Two bytes per register: with block addr 100, a point at address 103 starts at byte
            // 6; with 20 bytes of data, offsets 0 to 19 pass the bounds check and a point at 110
            // (offset 20) is skipped, as is any point below the block start.
            val offset = (point.getAddress() - blockPoint.addr) * 2
            if (offset < 0 || offset >= data.size || !funcodes.contains(point.getFunCode())) continue
            // setValue writes straight into the cached protocol point, so other lookups see the
            // new value. If RegValueUtil.decode returns null, the continue skips the point and it
            // keeps its old value.
            point.setValue(RegValueUtil.decode(point, data, offset) ?: continue)
            points.add(point)
        }
        // The block's pointList is replaced, not appended to, and holds only the points refreshed
        // by this read; the same block instance is returned.
        blockPoint.pointList = points
        return blockPoint
    }

    fun getBlockPoint(address: Double): BlockPointBean? {
        //2. 取详情下的分块数据项
        contentBean?.let {
            it.blockPoints?.let { blockPoints ->
                for (blockPoint: BlockPointBean in blockPoints) {
                    // Finds the first block whose registers cover address, using a half-open
                    // range: a block at 100 with regCount 10 covers 100 up to but not including
                    // 110.
                    if (blockPoint.addr + blockPoint.regCount > address && blockPoint.addr <= address) {
                        return blockPoint
                    }
                }
            }
        }
        return null
    }

    fun getProtocolBlockPoints(
        type: String,
        module: Int,
        protocolPoints: MutableList<PointBean>,
        findAll: Boolean = true,
    ): List<BlockPointBean> {
        val blockPointDatas: MutableList<BlockPointBean> = ArrayList<BlockPointBean>()
        //只针对详情进行数据查询
        var blockPoints: MutableList<BlockPointBean> = ArrayList()
        // Only TEMPORARY_QUEUE_MONITOR gathers blocks; other types start from an empty list, so
        // only the control blocks found for the given points can appear. With findAll true every
        // block is taken regardless of module.
        when (type) {
            PointUIType.TEMPORARY_QUEUE_MONITOR -> {
                blockPoints.addAll(getBlockPointData(module, contentBean?.blockPoints, findAll))
            }
            else -> {
            }
        }
        //隐藏虚拟展示的项
        val removeList: MutableList<BlockPointBean> = ArrayList<BlockPointBean>()
        for (eachBlockPoint in blockPoints) {
            // A YC, YX or YK block stays only if at least one given point lies inside it; blocks
            // of any other module are always dropped.
            if ((eachBlockPoint.module == PointUIType.MODULE_YC
                        || eachBlockPoint.module == PointUIType.MODULE_YX
                        || eachBlockPoint.module == PointUIType.MODULE_YK)
                && type == PointUIType.TEMPORARY_QUEUE_MONITOR) {
                if (!containBlockPoint(eachBlockPoint, protocolPoints)) {
                    removeList.add(eachBlockPoint)
                }
            } else {
                removeList.add(eachBlockPoint)
            }
        }
        // Removal happens after the loop because removing from blockPoints while iterating it
        // would throw ConcurrentModificationException.
        for (eachRemoveBlockPoint in removeList) {
            blockPoints.remove(eachRemoveBlockPoint)
        }

        // Sorts the caller's list in place, so the caller sees its points reordered after this
        // call.
        if (protocolPoints.size > 1) {
            protocolPoints.sortWith(ProtocolBlockPointSortBy1())
        }
        //取主控点分块并排序
        var newBlockPointList: MutableList<BlockPointBean> = ArrayList()
        // Each point that is a child of a control contributes the block holding its main control;
        // two children of one control add the same block twice.
        for (eachBlockPoint in protocolPoints) {
            getMainControlPoint(eachBlockPoint)?.let {
                newBlockPointList.add(it)
            }
        }
        if (newBlockPointList.size > 1) {
            newBlockPointList.sortWith(ProtocolBlockPointSortBy2())
        }
        // Control blocks come first in their sorted order, followed by the remaining filtered
        // blocks; a block can appear in both parts because the two lists are built independently.
        newBlockPointList.addAll(blockPoints)
        blockPointDatas.addAll(newBlockPointList)

        return blockPointDatas
    }

    private fun containBlockPoint(
        blockBean: BlockPointBean,
        protocolData: MutableList<PointBean>
    ): Boolean {
        // Both bounds are inclusive here: with addr 100 and regCount 10, points at 100 through 110
        // count as inside.
        val startAddress = blockBean.addr
        val endAddress = blockBean.addr + blockBean.regCount
        for (eachProtocolData in protocolData) {
            if (eachProtocolData.address >= startAddress && eachProtocolData.address <= endAddress) {
                return true
            }
        }
        return false
    }

    /**
     * 根据展示项的地址，反查主控项所在的分块
     * pointBean： 展示行的测点
     */
    fun getMainControlPoint(pointBean: PointBean): BlockPointBean? {
        //通过地址反查到是主控地址
        contentBean?.yKControlPointAddresss?.let { addresss ->
            addresss.get(pointBean.address)
            //主控地址查询到分块协议信息
            contentBean?.yKControlPoints?.forEach { control ->
                val ctrlConfigList: List<YKControlItemBean>? = control.ctrlConfigList
                // Walks every control, every config item and every control point; when a control
                // point's ctrlAddr equals the row's address, the control's refAddr is looked up
                // among the blocks. The search runs only when yKControlPointAddresss exists, and
                // null is returned if no control or block matches.
                ctrlConfigList?.forEach {
                    it.ctrlPointList?.forEach { item: YKControlItemPointBean ->
                        if (item.ctrlAddr != null
                            && item.ctrlAddr == pointBean.address
                        ) {
                            // The first block whose inclusive range holds refAddr is returned at
                            // once, so later controls are not checked; refAddr 205 with a block at
                            // 200 and regCount 10 returns that block.
                            control.refAddr?.let { refAddr: Int ->
                                val refAddress = refAddr.toDouble()
                                contentBean?.blockPoints?.forEach { block ->
                                    if (refAddress >= block.addr && refAddress <= block.addr + block.regCount) {
                                        return block
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 主控点所在分块在前，其余分块在后
     */
    fun getProtocolBlockPointAll(): List<BlockPointBean> {
        // Returns every YC, YX and YK block, with blocks holding a main control address moved to
        // the front. Blocks are sorted first, then each entry of yKMainControlPointAddresss pulls
        // out the first remaining block whose inclusive range contains its value.
        val data = ArrayList<BlockPointBean>()
        contentBean?.blockPoints?.forEach {
            if (it.module == PointUIType.MODULE_YC
                || it.module == PointUIType.MODULE_YX
                || it.module == PointUIType.MODULE_YK
            ) {
                data.add(it)
            }
        }
        if (data.size > 1) {
            data.sortWith(ProtocolBlockPointAllSortBy1())
        }
        var mainControlData: ArrayList<BlockPointBean> = ArrayList()
        contentBean?.yKMainControlPointAddresss?.let { addresss ->
            for (index in 0 until addresss.size()) {
                val holdingRegisterID = addresss.keyAt(index)
                val value = addresss.valueAt(index)
                //value分块
                for (block in data) {
                    if (value >= block.addr && value <= block.addr + block.regCount) {
                        // The break right after remove stops the iteration before it resumes over
                        // the changed list, which would throw ConcurrentModificationException; it
                        // also means each entry moves at most one block.
                        data.remove(block)
                        mainControlData.add(block)
                        break
                    }
                }
            }
        }
        // Main control blocks keep the entry index order, the rest keep their sorted order.
        mainControlData.addAll(data)
        return mainControlData
    }

    fun getProtocolHistoryPoint(module: Int): BlockPointBean? {
        //2. 取详情下的分块数据项
        contentBean?.let {
            it.blockPoints?.let { blockPoints ->
                for (blockPoint: BlockPointBean in blockPoints) {
                    // Returns the first block of the module in list order; containSelfInspection,
                    // containDCDC and containFaultRecord use it to test that a module exists.
                    if (module == blockPoint.module) {
                        return blockPoint
                    }
                }
            }
        }
        return null
    }

    fun getProtocolHistoryPoints(module: Int): MutableList<BlockPointBean> {
        val blockPoints: MutableList<BlockPointBean> = ArrayList()
        //2. 取详情下的分块数据项
        contentBean?.let {
            it.blockPoints?.let { points ->
                for (blockPoint: BlockPointBean in points) {
                    // Keeps every block of the module in protocol order; no match gives an empty
                    // list, never null.
                    if (module == blockPoint.module) {
                        blockPoints.add(blockPoint)
                    }
                }
            }
        }
        return blockPoints
    }

    /**
     * 根据记录类型和编码取记录点
     */
    fun getProtocolRecordPointFromCode(
        type: Int,
        screen: ScreenType, code: Int,
    ): RecordPointBean? {
        var recordPoints: List<RecordPointBean>? = null
        // Picks the record list by record type, using the screen variant when screen is
        // SCREENTYPE; an unknown type leaves the list null and returns null. The first record
        // whose code equals code is returned.
        when (type) {
            LocalRecordType.GRIDTYPE.type -> {
                recordPoints = if (screen == ScreenType.SCREENTYPE) contentBean?.gridScreenPoints else contentBean?.gridPoints
            }

            LocalRecordType.ALARMTYPE.type -> {
                recordPoints = if (screen == ScreenType.SCREENTYPE) contentBean?.alarmScreenPoints else contentBean?.alarmPoints
            }

            LocalRecordType.USERLOGERTYPE.type -> {
                recordPoints = if (screen == ScreenType.SCREENTYPE) contentBean?.userLogerScreens else contentBean?.userLogers
            }

            LocalRecordType.POWERTYPER.type -> {
                recordPoints = if (screen == ScreenType.SCREENTYPE) contentBean?.powerScreenPoints else contentBean?.powerPoints
            }

            else -> {}
        }
        recordPoints?.forEach {
            if (code == it.code) {
                return it
            }
        }
        return null
    }

    /**
     *
     * @param module Int 分块的模块类型
     * @param pointBean PointBean 一般情况为设置项的点击测点，用其地址匹配所在分块
     */
    fun getProtocolBlockPoints(
        type: String,
        module: Int,
        pointBean: PointBean,
    ): List<BlockPointBean> {
        val blockPoints = ArrayList<BlockPointBean>()
        when (type) {
            PointUIType.TEMPORARY_QUEUE_MONITOR -> {
                blockPoints.addAll(getBlockPointData(module, contentBean?.blockPoints, false))
            }
        }
        //隐藏虚拟展示的项
        val removeList: MutableList<BlockPointBean> = ArrayList<BlockPointBean>()
        // Outside the YX module a block is removed when pointBean.address lies outside its
        // inclusive range; for the YX module the address test is skipped, so every YX block of the
        // module stays.
        for (eachBlockPoint in blockPoints) {
            //address是否在块区间
            if ((pointBean.address < eachBlockPoint.addr
                        || pointBean.address > eachBlockPoint.addr + eachBlockPoint.regCount)
                && module != PointUIType.MODULE_YX
            ) {
                removeList.add(eachBlockPoint)
            }
            // Blocks outside the YC, YX and YK modules are always removed for
            // TEMPORARY_QUEUE_MONITOR; for other types the list is already empty.
            if (eachBlockPoint.module != PointUIType.MODULE_YC
                && eachBlockPoint.module != PointUIType.MODULE_YX
                && eachBlockPoint.module != PointUIType.MODULE_YK
                && type == PointUIType.TEMPORARY_QUEUE_MONITOR
            ) {
                removeList.add(eachBlockPoint)
            }
        }

        for (eachRemoveBlockPoint in removeList) {
            blockPoints.remove(eachRemoveBlockPoint)
        }

        return blockPoints
    }

    /**
     *
     * @param module Int 分块的模块类型
     * @param address Double 一般情况为设置项的点击地址，用于匹配所在分块
     */
    fun getProtocolBlockPoints(
        type: String,
        module: Int,
        address: Double,
    ): BlockPointBean? {
        val blockPoints = ArrayList<BlockPointBean>()
        when (type) {
            PointUIType.TEMPORARY_QUEUE_MONITOR -> {
                blockPoints.addAll(getBlockPointData(module, contentBean?.blockPoints, false))
            }
        }
        // Returns the first block of the module whose range holds address, with addr + regCount
        // itself included; addr 100 and regCount 10 accept 100 through 110. Types other than
        // TEMPORARY_QUEUE_MONITOR always return null.
        blockPoints.forEach {
            //address是否在块区间
            if (address >= it.addr && address <= it.addr + it.regCount) {
                return it
            }
        }
        return null
    }

    /**
     * 取具体分块的数据项
     */
    private fun getBlockPointData(
        module: Int, blockPoints: List<BlockPointBean>?,
        findAll: Boolean = false,
    ): Collection<BlockPointBean> {
        val data: MutableList<BlockPointBean> = ArrayList()
        blockPoints?.let {
            for (blockPoint: BlockPointBean in blockPoints) {
                // findAll takes every block and ignores module; otherwise only blocks of that
                // module are kept. A null list gives an empty result.
                if (findAll) {
                    data.add(blockPoint)
                } else if (module == blockPoint.module) {
                    data.add(blockPoint)
                }
            }
        }
        return data
    }

    /**
     * 查询可写项
     */
    private fun getYkPointData(
        group: String?,
        ykPoints: List<YKPointBean>?,
        pYKBlocks: List<YKBlockBean>?,
    ): List<PointBean> {
        val data: MutableList<PointBean> = ArrayList()
        ykPoints?.let {
            for (ykPoint: YKPointBean in ykPoints) {
                // A YK point is listed when its group equals group, hidden is not 1, the role has
                // permission, isNoShowControlPoint does not hide it and it is marked translate.
                if (group == ykPoint.group
                    && ykPoint.hidden != 1
                    && ykPoint.hasRolePermission()
                    && !isNoShowControlPoint(ykPoint.address)
                    && ykPoint.translate
                ) {
                    data.add(ykPoint)
                }
            }
        }
        pYKBlocks?.let {
            for (ykBlock: YKBlockBean in pYKBlocks) {
                // Blocks pass the same filters except translate, which is not checked for them.
                // They are added after the points.
                if (group == ykBlock.group && ykBlock.hidden != 1 && ykBlock.hasRolePermission() && !isNoShowControlPoint(ykBlock.address)) {
                    data.add(ykBlock)
                }
            }
        }
        return data
    }

    /**
     * 过滤遥信分组
     */
    private fun getYxPointData(
        mUIType: String,
        group: String?,
        yxPoints: List<YXPointBean>?,
    ): List<PointBean> {
        val data: MutableList<PointBean> = ArrayList()
        yxPoints?.let {
            for (yxPoint: YXPointBean in yxPoints) {
                // userDefined2 must equal the screen type (YX_ALARM when called from
                // getProtocolPoints), plus the permission, visibility and translate checks.
                if (mUIType == yxPoint.userDefined2
                    && yxPoint.hasRolePermission()
                    && !isNoShowControlPoint(yxPoint.address)
                    && yxPoint.translate
                ) {
                    // A non-empty group is compared with the point's value or originalValue, not
                    // its group field; a null or empty group keeps every point that passed the
                    // checks above.
                    if (group?.isNotEmpty() == true) {
                        if (group == yxPoint.value) {
                            data.add(yxPoint)
                        } else if (group == yxPoint.originalValue) {
                            data.add(yxPoint)
                        }
                    } else {
                        data.add(yxPoint)
                    }
                }
            }
        }
        return data
    }

    /**
     * 过滤遥测分组
     *
     */
    private fun getYcPointData(
        mUIType: String,
        group: String?,
        ycPoints: List<YCPointBean>?, pYxPoints: List<YXPointBean>?,
    ): List<PointBean> {
        //遥测
        val data: MutableList<PointBean> = ArrayList()
        ycPoints?.let {
            for (ycPoint: YCPointBean in ycPoints) {
                // YC points pass on screen type, permission, visibility and translate; a non-empty
                // group must then equal the point's group, while an empty group keeps them all.
                if (mUIType == ycPoint.userDefined2
                    && ycPoint.hasRolePermission()
                    && !isNoShowControlPoint(ycPoint.address)
                    && ycPoint.translate
                ) {
                    if (group?.isNotEmpty() == true) {
                        if (group == ycPoint.group) {
                            data.add(ycPoint)
                        }
                    } else {
                        data.add(ycPoint)
                    }
                }
            }
        }

        //遥信为参与展示
        pYxPoints?.let {
            // YX points whose userDefined2 names the same screen join with the same rules, so one
            // YC screen lists both kinds; they come after the YC points, which decides the winner
            // in the realAddress dedupe of getProtocolPoints.
            for (yxPoint: YXPointBean in pYxPoints) {
                if (mUIType == yxPoint.userDefined2
                    && yxPoint.hasRolePermission()
                    && !isNoShowControlPoint(yxPoint.address)
                    && yxPoint.translate
                ) {
                    if (group?.isNotEmpty() == true) {
                        if (group == yxPoint.group) {
                            data.add(yxPoint)
                        }
                    } else {
                        data.add(yxPoint)
                    }
                }
            }
        }
        return data
    }

    /**
     * 取位置点
     */
    fun getProtocolPointsFromProperty(type: String?): PointBean? {
        // Returns the first point whose property equals type, searching YC, YX, YK and then YK
        // blocks. The three point lists also require translate, while blocks match on property
        // alone; a null or empty type returns null.
        if (type == null || type.isEmpty()) {
            return null
        }
        //遥测
        contentBean?.let {
            //查询
            it.ycPoints?.let { ycPoints ->
                for (ycPoint: YCPointBean in ycPoints) {
                    if (type == ycPoint.property && ycPoint.translate) {
                        return ycPoint
                    }
                }
            }
            //设置
            it.yxPoints?.let { yxPoints ->
                for (yxPoint: YXPointBean in yxPoints) {
                    if (type == yxPoint.property && yxPoint.translate) {
                        return yxPoint
                    }
                }
            }
            //设置
            it.ykPoints?.let { ykPoints ->
                for (ykPoint: YKPointBean in ykPoints) {
                    if (type == ykPoint.property && ykPoint.translate) {
                        return ykPoint
                    }
                }
            }
            //设置
            it.ykBlocks?.let { ykBlocks ->
                for (ykBlock: YKBlockBean in ykBlocks) {
                    if (type == ykBlock.property) {
                        return ykBlock
                    }
                }
            }
        }
        return null
    }

    fun getProtocolPointsFromProperty(
        contentBean: ProtocolContentBean,
        type: String?,
    ): PointBean? {
        // Same search on a bean passed in instead of the cache, with no translate check, so it
        // works on a protocol that has not been saved yet.
        if (type == null || type.isEmpty()) {
            return null
        }
        //遥测
        contentBean.let {
            //查询
            it.ycPoints?.let { ycPoints ->
                for (ycPoint: YCPointBean in ycPoints) {
                    if (type == ycPoint.property) {
                        return ycPoint
                    }
                }
            }
            //设置
            it.yxPoints?.let { yxPoints ->
                for (yxPoint: YXPointBean in yxPoints) {
                    if (type == yxPoint.property) {
                        return yxPoint
                    }
                }
            }
            //设置
            it.ykPoints?.let { ykPoints ->
                for (ykPoint: YKPointBean in ykPoints) {
                    if (type == ykPoint.property) {
                        return ykPoint
                    }
                }
            }
            //设置
            it.ykBlocks?.let { ykBlocks ->
                for (ykBlock: YKBlockBean in ykBlocks) {
                    if (type == ykBlock.property) {
                        return ykBlock
                    }
                }
            }
        }
        return null
    }


    //取自定义类型1，直接返回item
    fun getProtocolPointsFromUserDefined1(
        type: String?,
        ignorePermission: Boolean = false,
    ): PointBean? {
        // Returns the first point, in YC, YX, YK, block order, whose userDefined1 equals type and
        // which passes the role check. A match without permission does not end the search, so
        // later points with the same userDefined1 are still tried; ignorePermission true skips the
        // check.
        if (type == null || type.isEmpty()) {
            return null
        }
        //遥测
        contentBean?.let {
            //查询
            it.ycPoints?.let { ycPoints ->
                for (ycPoint: YCPointBean in ycPoints) {
                    if (type == ycPoint.userDefined1) {
                        //判断权限
                        if (ignorePermission || ycPoint.hasRolePermission()) {
                            return ycPoint
                        }
                    }
                }
            }
            //设置
            it.yxPoints?.let { yxPoints ->
                for (yxPoint: YXPointBean in yxPoints) {
                    if (type == yxPoint.userDefined1) {
                        //判断权限
                        if (ignorePermission || yxPoint.hasRolePermission()) {
                            return yxPoint
                        }
                    }
                }
            }
            //设置
            it.ykPoints?.let { ykPoints ->
                for (ykPoint: YKPointBean in ykPoints) {
                    if (type == ykPoint.userDefined1) {
                        //判断权限
                        if (ignorePermission || ykPoint.hasRolePermission()) {
                            return ykPoint
                        }
                    }
                }
            }
            //分块
            it.ykBlocks?.let { ykBlocks ->
                for (ykBlock: YKBlockBean in ykBlocks) {
                    if (type == ykBlock.userDefined1) {
                        //判断权限
                        if (ignorePermission || ykBlock.hasRolePermission()) {
                            return ykBlock
                        }
                    }
                }
            }
        }
        return null
    }

    //取自定义类型2
    fun getProtocolPointsFromUserDefined2(
        type: String?,
        ignorePermission: Boolean = false,
    ): PointBean? {
        // Same search keyed on userDefined2, with the same order and permission rule.
        if (type == null || type.isEmpty()) {
            return null
        }
        //遥测
        contentBean?.let {
            //查询
            it.ycPoints?.let { ycPoints ->
                for (ycPoint: YCPointBean in ycPoints) {
                    if (type == ycPoint.userDefined2) {
                        //判断权限
                        if (ignorePermission || ycPoint.hasRolePermission()) {
                            return ycPoint
                        }
                    }
                }
            }
            //设置
            it.yxPoints?.let { yxPoints ->
                for (yxPoint: YXPointBean in yxPoints) {
                    if (type == yxPoint.userDefined2) {
                        //判断权限
                        if (ignorePermission || yxPoint.hasRolePermission()) {
                            return yxPoint
                        }
                    }
                }
            }
            //设置
            it.ykPoints?.let { ykPoints ->
                for (ykPoint: YKPointBean in ykPoints) {
                    if (type == ykPoint.userDefined2) {
                        //判断权限
                        if (ignorePermission || ykPoint.hasRolePermission()) {
                            return ykPoint
                        }
                    }
                }
            }
            //分块
            it.ykBlocks?.let { ykBlocks ->
                for (ykBlock: YKBlockBean in ykBlocks) {
                    if (type == ykBlock.userDefined2) {
                        //判断权限
                        if (ignorePermission || ykBlock.hasRolePermission()) {
                            return ykBlock
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 取自定义类型1
     */
    fun getUserDefined1FromPoints(point: PointBean?): String? {
        if (point != null) {
            // Returns userDefined1 with full-width semicolons replaced by ASCII ones, so "a；b"
            // comes back as "a;b". Only the YC, YX and YK point types take a branch; any other
            // PointBean kind, and null, return null.
            when (point) {
                is YCPointBean -> {
                    return point.userDefined1?.replace("；", ";")
                }
                is YXPointBean -> {
                    return point.userDefined1?.replace("；", ";")
                }
                is YKPointBean -> {
                    return point.userDefined1?.replace("；", ";")
                }
                else -> {
                    return null
                }
            }
        }
        return null
    }

    /**
     * 取某一条记录点
     */
    fun getRecordPoint(type: PointType): List<RecordPointBean>? {
        // Returns the record list for the given kind straight from the cache; any other PointType,
        // or no cached protocol, yields null.
        when (type) {
            PointType.AlarmLoger -> {
                return contentBean?.alarmPoints
            }

            PointType.AlarmLogerScreen -> {
                return contentBean?.alarmScreenPoints
            }

            PointType.GridLoger -> {
                return contentBean?.gridPoints
            }

            PointType.GridLogerScreen -> {
                return contentBean?.gridScreenPoints
            }

            PointType.PowerLoger -> {
                return contentBean?.powerPoints
            }

            PointType.PowerLogerScreen -> {
                return contentBean?.powerScreenPoints
            }

            PointType.UesrLogerScreen -> {
                return contentBean?.userLogerScreens
            }

            PointType.UserLoger -> {
                return contentBean?.userLogers
            }

            else -> {}
        }
        return null
    }

    /**
     * 包含自检项
     */
    fun containSelfInspection(): Boolean {
        // Self-inspection needs three things: a block for MODULE_SELF_INSPECTION_QUERY, a point
        // whose userDefined2 is YC_SELF_CHECK_STATE (found even without role permission), and a
        // non-empty selfCheckPoints list. The elvis return exits with false when that point is
        // missing.
        val queryStatePoint = getProtocolHistoryPoint(PointUIType.MODULE_SELF_INSPECTION_QUERY)
        val selfCheckPoint =
            getProtocolPointsFromUserDefined2(PointUIType.YC_SELF_CHECK_STATE, true) ?: return false

        // The returns inside the let blocks leave the whole function, so once the query block
        // exists the answer is whether selfCheckPoints is non-empty; a null list or missing cache
        // gives false.
        return queryStatePoint != null
                && contentBean?.let {
            return it.selfCheckPoints?.let { selfCheckPoints ->
                return selfCheckPoints.isNotEmpty()
            } ?: false
        } ?: false
    }

    /**
     * 包含DCDC模块化储能变流器
     */
    fun containDCDC(): Boolean {

        // True only when all four DCDC modules have a block; any single missing one returns false.
        val querySnPoint1 = getProtocolHistoryPoint(PointUIType.MODULE_DCDC_QUERY_DEVICESN_1)
        val setDevicePoint1 = getProtocolHistoryPoint(PointUIType.MODULE_DCDC_SET_DEVICESN)
        val resetDevicePoint1 = getProtocolHistoryPoint(PointUIType.MODULE_DCDC_RESET_DEVICESN)
        val setDeviceCountPoint1 =
            getProtocolHistoryPoint(PointUIType.MODULE_DCDC_SET_DEVICE_COUNT)

        return querySnPoint1 != null
                && setDevicePoint1 != null
                && resetDevicePoint1 != null
                && setDeviceCountPoint1 != null
    }

    /**
     * 获取DCDC模块化储能变流器的电池个数
     */
    fun getDCDCBatteryCount(): Int {
        var batteryCount = 0
        // Counts blocks for consecutive modules starting at MODULE_DCDC_QUERY_DEVICESN_1, checking
        // at most 21 offsets (0 through 20). The loop stops at the first offset with no block, so
        // blocks for base, base+1 and base+3 give 2; every block of a module counts, so two blocks
        // with the same module add 2.
        for (index in 0..20) {
            var enable = false
            val module = PointUIType.MODULE_DCDC_QUERY_DEVICESN_1 + index
            contentBean?.blockPoints?.forEach {
                if (module == it.module) {
                    enable = true
                    batteryCount++
                }
            }
            if (!enable) {
                //不是连续的
                break
            }
        }
        return batteryCount
    }

    /**
     * 是否包含故障录播
     */
    fun containFaultRecord(): Boolean {
        // True only when a block exists for each of the four fault-record modules.
        var blockPoint1 = getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_TOTAL_NUMBER)
        var blockPoint2 = getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_LIST_SET)
        var blockPoint3 = getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_WAVE_NUMBER)
        var blockPoint4 = getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_WAVE_DATA_QUERY)
        return blockPoint1 != null
                && blockPoint2 != null
                && blockPoint3 != null
                && blockPoint4 != null
    }

    /**
     * 自检分组
     */
    fun getSelfCheckGroup(): HashMap<String, YGroup>? {
        return contentBean?.selfCheckGroupMap
    }

    /**
     * 自检的测点用遥测的分组
     */
    fun getSelfCheckPoints(): List<YCPointBean> {
        // Keeps self-check points whose group is a key of selfCheckGroupMap with translate set;
        // points of an unknown or untranslated group are dropped, and a missing map or list gives
        // an empty result. Map keys are unique, so each point is added at most once.
        val selfCheckPoints: List<YCPointBean>? = contentBean?.selfCheckPoints
        val selfCheckGroup = getSelfCheckGroup()

        val data = ArrayList<YCPointBean>()
        selfCheckPoints?.forEach {
            selfCheckGroup?.forEach { entry ->
                if (entry.key == it.group && entry.value.translate) {
                    data.add(it)
                }
            }
        }
        return data
    }

    /**
     * 获取设备型号
     */
    fun getModel(): String {
        // Takes the model from the first source that has one: the description of an entered sub or
        // slave device that DeviceUtil.isExternalEquipment accepts, the version of a top-level
        // device for which isKC541Device or isEuropeanStorageDevice holds, the model point's
        // value, the deviceBean model, then the sub-device and slave descriptions, and finally an
        // empty string.
        if ((SubDeviceUtil.enterSubDevice || SubDeviceUtil.enterSlaveMachine)
            && DeviceUtil.isExternalEquipment(SubDeviceUtil.inverterDevice?.deviceType)
            && SubDeviceUtil.inverterDevice?.deviceTypeDesc?.isNotEmpty() == true
        ) {
            return SubDeviceUtil.inverterDevice?.deviceTypeDesc ?: ""
        }

        if (!SubDeviceUtil.enterSubDevice
            && !SubDeviceUtil.enterSlaveMachine
            && (DeviceUtil.isKC541Device() || DeviceUtil.isEuropeanStorageDevice())
            && !TextUtils.isEmpty(DeviceUtil.deviceBean?.version)
        ) {
            return DeviceUtil.deviceBean?.version ?: ""
        }

        //1. 取型号
        val modelPointData = getProtocolPointsFromUserDefined1(PointUIType.YC_DEVICE_MODEL)
        // The model point's value is used only when it is a String; any other type becomes null
        // and the deviceBean model is tried next.
        var model: String? = modelPointData?.value as? String
        if (TextUtils.isEmpty(model)) {
            model = DeviceUtil.deviceBean?.deviceModel
        }

        if (!TextUtils.isEmpty(model)) {
            return model ?: ""
        }
        //2. 分散式查询是否读到
        if (SubDeviceUtil.enterSubDevice && SubDeviceUtil.inverterDevice
                ?.deviceTypeDesc?.isNotEmpty() == true
        ) {
            return SubDeviceUtil.inverterDevice?.deviceTypeDesc ?: ""
        }

        //3. 从机判断
        if (SubDeviceUtil.enterSlaveMachine && SubDeviceUtil.slaveInverterDevice
                ?.deviceTypeDesc?.isNotEmpty() == true
        ) {
            // A slave machine reads its description from slaveInverterDevice, not inverterDevice.
            return SubDeviceUtil.slaveInverterDevice?.deviceTypeDesc ?: ""
        }

        return ""
    }

    /**
     * 展示设备图片
     *
     */
    fun showDeviceImg(): Boolean {
        // Shown only for a top-level device for which both isKC541Device and
        // isEuropeanStorageDevice are false; entering any sub device or slave machine hides it.
        return !DeviceUtil.isKC541Device() && !DeviceUtil.isEuropeanStorageDevice() && !SubDeviceUtil.enterSubDevice && !SubDeviceUtil.enterSlaveMachine
    }

    /**
     * 取序列号
     */
    fun getSn(): String {
        //1. 集装箱分散式，是否单独读取
        if (SubDeviceUtil.enterSubDevice && SubDeviceUtil.inverterDevice?.sn?.isNotEmpty() == true) {
            // Serial precedence: an entered sub device's own serial, then an entered slave's, then
            // deviceBean's serial for the device kinds checked in step 3, and finally the
            // top-level inverter's serial or an empty string. Each step falls through when its
            // serial is empty.
            return SubDeviceUtil.inverterDevice?.sn!!
        }
        //2. 从机判断
        if (SubDeviceUtil.enterSlaveMachine && SubDeviceUtil.slaveInverterDevice?.sn?.isNotEmpty() == true) {
            return SubDeviceUtil.slaveInverterDevice?.sn!!
        }

        //3. 欧储取序列号
        if ((DeviceUtil.isKC541Device() || DeviceUtil.isEuropeanStorageDevice())
            && !TextUtils.isEmpty(DeviceUtil.deviceBean?.sn)
        ) {
            return DeviceUtil.deviceBean?.sn ?: ""
        }

        //4. 非欧储取分散式的序列号
        return DeviceUtil.inverterDevice?.sn ?: ""
    }

    fun getFaultTitle(faultAddress: Int): String {
        // Returns the remark of the first fault point whose code equals faultAddress, or an empty
        // string when that remark is null.
        contentBean?.faultRecordingFaultPoints?.run {
            forEach {
                if (it.code == faultAddress) {
                    return it.remark ?: ""
                }
            }
        }
        // With no match or no cached protocol the number itself is shown, so 17 becomes "17".
        return faultAddress.toString()
    }

    fun createDeviceModelPoint(): PointBean {
        // Builds a YC point from fixed literal arguments and appends it to the cached YC list when
        // one exists; the point is returned even with no cache. Each call appends another point,
        // so the list grows by one per call.
        val ycPointBean = YCPointBean(null)
        ycPointBean.initInfo(
            "4", 4800.0, 9, "20,1",
            1.0, 0.0, "YC4800", "设备型号", null,
            "deviceModel", "", 99, "", 3,
        )
        this.contentBean?.ycPoints?.add(ycPointBean)
        return ycPointBean
    }

    /**
     * 根据具体设置，查询是否是不可见的按钮项
     */
    fun isNoShowControlPoint(address: Int): Boolean {
        // Decides whether a child control point is hidden by the current value of its main
        // control; addresses isControlPoint rejects are always shown. First every config item
        // listing this address is gathered under its control's refAddr, then each main value is
        // compared with the items' refValue.
        if (isControlPoint(address)) {
            val mainControlSelectValues = HashMap<Double, ArrayList<YKControlItemBean>>()
            contentBean?.yKControlPoints?.forEach { control ->
                //匹配到其中一项
                control.ctrlConfigList?.forEach { item ->
                    item.ctrlPointList?.forEach { ctrlPoint ->
                        if (ctrlPoint.ctrlAddr != null && ctrlPoint.ctrlAddr == address) {
                            if (control.refAddr != null) {
                                //取主控项当前值
                                val mainControlAddress = control.refAddr!!.toDouble()
                                val pointBean = getProtocolPoints(mainControlAddress, -1, true)
                                val mainValueStr = pointBean?.originalValue as? String
                                val mainControlValue = item.refValue?.toString()

                                // A missing main point, or an originalValue that is not a String,
                                // hides the child at once.
                                if (mainValueStr == null) {
                                    //如果值为null，直接不展示
                                    return true
                                }

                                // Groups the config items by main control address so that several
                                // items pointing at one main control are compared together below.
                                val infos = if (mainControlSelectValues.containsKey(mainControlAddress)
                                    && mainControlSelectValues[mainControlAddress] != null
                                ) {
                                    mainControlSelectValues[mainControlAddress]!!
                                } else {
                                    ArrayList<YKControlItemBean>()
                                }
                                infos.add(item)
                                mainControlSelectValues[mainControlAddress] = infos
                            }
                        }
                    }
                }
            }
            if (mainControlSelectValues.isNotEmpty()) {
                mainControlSelectValues.forEach { mainControl ->
                    val mainControlAddress = mainControl.key
                    val infos = mainControl.value
                    //取主控项当前值
                    val pointBean = getProtocolPoints(mainControlAddress, -1, true)
                    val mainValueStr = pointBean?.originalValue as? String

                    if (infos.isNotEmpty()) {
                        // With one item, the child is hidden only when the main value is non-empty
                        // and parses to a different number than refValue; an equal or empty value
                        // moves on to the next main control. Main value "2" with refValue 1 hides
                        // it.
                        if (infos.size == 1) {
                            if (!TextUtils.isEmpty(mainValueStr) && NumberUtil.parseDouble(mainValueStr)
                                != NumberUtil.parseDouble(infos[0].refValue?.toString())) {
                                return true
                            }
                        } else {
                            //存在多项查询
                            infos.forEach {
                                // With several items, any refValue equal to the main value shows
                                // the child and otherwise it is hidden; either way this returns at
                                // the first multi-item main control, so later ones are not
                                // examined. RefValues 1 and 2 with main value "2" show it.
                                if (!TextUtils.isEmpty(mainValueStr) && NumberUtil.parseDouble(mainValueStr) == NumberUtil.parseDouble(
                                        it.refValue?.toString())) {
                                    return false
                                }
                            }
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * 是否属于主控项地址
     */
    fun isControlPoint(address: Int): Boolean {
        // An address counts as a control point only when the stored entry for it equals the
        // address itself.
        contentBean?.yKControlPointAddresss?.let {
            if (it.get(address) == address) {
                return true
            }
        }
        return false
    }

    //判断是否是主控项地址
    fun isMainControlPoint(address: Int): Boolean {
        // Same test against yKMainControlPointAddresss, the entries getProtocolBlockPointAll uses
        // to move blocks to the front.
        contentBean?.yKMainControlPointAddresss?.let {
            if (it.get(address) == address) {
                return true
            }
        }
        return false
    }

    /**
     * 通过子控项反查主控项；当刷新关联地址后，需要查看主控是否有展示
     * address： 协议中子控制项地址
     */
    fun getMainControlPointByChildAddress(address: Int): List<PointBean> {
        val resultPointBeans = ArrayList<PointBean>()
        // For each control whose config lists the child address, the point at its refAddr is
        // looked up ignoring function code. One main point is added more than once if several
        // config items list the child; addresses isControlPoint rejects give an empty list.
        if (isControlPoint(address)) {
            contentBean?.yKControlPoints?.forEach { control ->
                val ctrlConfigList: List<YKControlItemBean>? = control.ctrlConfigList
                ctrlConfigList?.forEach {
                    it.ctrlPointList?.forEach { item: YKControlItemPointBean ->
                        if (item.ctrlAddr != null
                            && item.ctrlAddr!!.toDouble() == address.toDouble()
                        ) {
                            //取关联的待刷新地址
                            val refAddress = control.refAddr?.toDouble()
                            refAddress?.let {
                                getProtocolPoints(it, -1, true)?.let { pointBean: PointBean ->
                                    resultPointBeans.add(pointBean)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns a new mutable copy rather than the working list.
        return resultPointBeans.toMutableList()
    }
}
