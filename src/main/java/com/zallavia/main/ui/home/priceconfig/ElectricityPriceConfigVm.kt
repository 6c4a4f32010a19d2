/*
 * Loads an electricity price configuration from the server and turns it into editable rows. It
 * also tracks which months belong to which tiered-price group, and validates and saves the result.
 * Every outcome for the screen goes through `action`, a stream of string-keyed events: waiting,
 * toasts, save success, or a request to fetch a company- or user-level config instead. Fetched
 * configs pass through `checkPriceConfigUsed`, which stores their ids in `cachePriceSettingBean`.
 * Before saving, `loadCachaData` copies those ids into `savePriceSettingSetConfigBean` and sets
 * its usage flags. `checkSaveData` validates that same bean.
 */
package com.zallavia.main.ui.home.priceconfig

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.CommonItemEntity
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingBean
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean
import java.math.BigDecimal
import okhttp3.MediaType
import okhttp3.MultipartBody

class ElectricityPriceConfigVm : BaseVM() {
    /**
     * Keys emitted here are "startWaiting", "stopWaiting", "showToast" (with a message),
     * "ACTION_GET_COMPANY_PRICE_CONFIG", "ACTION_GET_USER_PRICE_CONFIG" (with an id) and
     * "ACTION_SAVE_SUCCESS"; the observer must recognise each string exactly.
     */
    val action = BaseLiveData<ElectricityPriceConfigAction>()

    val priceSettingBean = BaseLiveData<PriceSettingBean>()
    /**
     * Holds ids gathered from every config fetched so far; nothing here clears it, so a later
     * fetch only overwrites the ids it actually carries.
     */
    val cachePriceSettingBean = PriceSettingBean()

    /**
     * Filled by `extractPriceConfig`: time-of-use rows go to `timePriceBean`, tiered rows to
     * `stepPriceBean`.
     */
    val timePriceBean = BaseLiveData<List<PriceSettingSetConfigBean>>()
    val stepPriceBean = BaseLiveData<List<PriceSettingSetConfigBean>>()

    val priceUnitList = BaseLiveData<ArrayList<CommonItemEntity>>()

    //保存电价数据
    val savePriceSettingSetConfigBean = PriceSettingBean()

    //模式类型
    var modeTitle = BaseLiveData<Int>()

    //本地计算的标题类型
    var localTitleType: Int = 2

    /**
     * Shows waiting first and stops it on every exit path. The parsed config is published only
     * when `checkPriceConfigUsed` says it is final; otherwise an action asks the observer to fetch
     * another level.
     */
    fun getPriceConfig(lifecycleOwner: LifecycleOwner, context: Context, api: IRequestApi) {
        action.setValue(ElectricityPriceConfigAction("startWaiting"))
        EasyHttp.get(lifecycleOwner)
            .api(api)
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(data: BaseResponse<String>?) {
                    // A missing response also counts as failure here, because a null `data` makes
                    // `data?.code` null, which is not 0.
                    if (data?.code != 0) {
                        data?.message?.let {
                            action.setValue(ElectricityPriceConfigAction("showToast", it))
                        } ?: kotlin.run {
                            action.setValue(ElectricityPriceConfigAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                        }
                        action.setValue(ElectricityPriceConfigAction("stopWaiting"))
                        return
                    }
                    if (data.data == null) {
                        action.setValue(ElectricityPriceConfigAction("stopWaiting"))
                        return
                    }
                    // The payload is a JSON string, not an object, so it is parsed here.
                    val priceConfig = GsonUtils.fromJson(data.data, PriceSettingBean::class.java)
                    // This call has side effects even when it returns false: it caches ids, may
                    // emit a fetch request and may fix `modeTitle`.
                    if (!checkPriceConfigUsed(priceConfig)) {
                        action.setValue(ElectricityPriceConfigAction("stopWaiting"))
                        return
                    }
                    action.setValue(ElectricityPriceConfigAction("stopWaiting"))
                    priceSettingBean.postValue(priceConfig)
                }

                override fun onFail(e: Exception?) {
                    action.setValue(ElectricityPriceConfigAction("stopWaiting"))
                    // Token failures end the wait without a toast.
                    if (e is TokenException) {
                        return
                    }
                    action.setValue(ElectricityPriceConfigAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                }

            })
    }

    /**
     * 检查电价配置使用情况
     */
    fun checkPriceConfigUsed(config: PriceSettingBean): Boolean {
        // Caching comes first so that ids from a config that redirects elsewhere are kept for
        // saving later.
        saveCacheData(config)

        /*  stationElecPriceId (int, optional): 场站用电人员id ,
          companyElecPriceId (int, optional): 运营商用电人员id ,
          userElecPriceId (int, optional): 个人用电人员id ,
          stationId (int, optional): 场站id ,
          companyId (int, optional): 公司id ,
          userId (int, optional): 用户id ,*/
        //运营商有返回的电价配置进行赋值，所以这里底下的条件处理逻辑都是防止还有上级电价配置时也要继续查看上述的参数是否有值，有值就请求对应的电价
        var isGetPriceSuccess = false
        // The company level is checked before the user level, so if both flags are set with
        // positive ids, only the company config is requested. For example, with isUseCompanyConf
        // true and companyId 5, "5" is emitted, localTitleType becomes 3 and false is returned.
        if (config.isUseCompanyConf && config.companyId > 0) {
            action.setValue(ElectricityPriceConfigAction("ACTION_GET_COMPANY_PRICE_CONFIG", config.companyId.toString()))
            localTitleType = 3
        } else if (config.isUseUserConf && config.userId > 0) {
            // Unlike the company branch, the user id is passed without converting it to a string.
            action.setValue(ElectricityPriceConfigAction("ACTION_GET_USER_PRICE_CONFIG", config.userId))
            localTitleType = 1
        } else {
            isGetPriceSuccess = true
        }
        if (isGetPriceSuccess) {
            localTitleType = 2
        }

        // Only the first call sets the title. If the first fetch redirects to the company level,
        // modeTitle stays 3 even after the company config returns true and resets localTitleType
        // to 2.
        if (modeTitle.value == null)
            modeTitle.value = localTitleType//用于缓存标题，分辨处理逻辑

        return isGetPriceSuccess
    }

    /**
     * Copies only ids greater than zero. The nullable companyElecPriceId is copied whenever it is
     * non-null, including zero.
     */
    private fun saveCacheData(config: PriceSettingBean) {
        if (config.stationElecPriceId > 0) {
            cachePriceSettingBean.stationElecPriceId = config.stationElecPriceId
        }

        if (config.companyElecPriceId != null) {
            cachePriceSettingBean.companyElecPriceId = config.companyElecPriceId
        }

        if (config.userElecPriceId > 0) {
            cachePriceSettingBean.userElecPriceId = config.userElecPriceId
        }

        if (config.stationId > 0) {
            cachePriceSettingBean.stationId = config.stationId
        }

        if (config.companyId > 0) {
            cachePriceSettingBean.companyId = config.companyId
        }

        if (config.userId > 0) {
            cachePriceSettingBean.userId = config.userId
        }
    }

    /**
     * 提取电价配置
     */
    fun extractPriceConfig(config: PriceSettingBean, isTimePrice: Boolean) {
        // Picks `lp` (tiered) or `tp` (time-of-use) and replaces a null list with an empty one on
        // the passed config itself. Each outer entry becomes a row whose inner items are
        // normalised in place, so the source config is changed too.
        val result = ArrayList<PriceSettingSetConfigBean>()
        var tempList = ArrayList<PriceSettingBean.Data>()

        //阶梯电价
        if (!isTimePrice) {
            if (config.lp == null) {
                config.lp = arrayListOf()
            }
            tempList = config.lp as ArrayList<PriceSettingBean.Data>
        }
        //分时段电价
        else {
            if (config.tp == null) {
                config.tp = arrayListOf()
            }
            tempList = config.tp as ArrayList<PriceSettingBean.Data>
        }

        tempList.forEach {
            val temp = PriceSettingSetConfigBean()
            temp.price = it.price
            temp.start = it.start
            temp.end = it.end
            val inner = ArrayList<PriceSettingSetConfigBean.PriceSettingData>()
            it.data.forEach {
                val item = PriceSettingSetConfigBean.PriceSettingData()

                if (it.price == null) {
                    it.price = "0.0000"
                } else {
                    // Rounds to four decimals, half up; for example "0.12345" becomes "0.1235" and
                    // "1" becomes "1.0000".
                    it.price = BigDecimal(it.price).setScale(4, BigDecimal.ROUND_HALF_UP).toString()
                }

                if (it.start == null) {
                    it.start = "0"
                }

                if (it.end == null) {
                    // An empty end marks the open-ended last tier; `checkSaveData` requires one
                    // such item in every tiered group.
                    it.end = ""
                }

                item.price = it.price
                item.innerStart = it.start
                item.innerEnd = it.end

                inner.add(item)
            }
            temp.data = inner
            result.add(temp)
        }

        // setValue is used here, so callers must run on the main thread.
        if (isTimePrice) {
            timePriceBean.setValue(result)
        } else {
            stepPriceBean.setValue(result)
        }

    }


    /**
     * Months are compared as integers and both bounds are inclusive; for example, start "03" and
     * end "05" assign months 3, 4 and 5 to groupId.
     */
    fun setStepMonthGroup(monthAdapter: MonthMenuAdapter, startTime: String, end: String, groupId: Int) {
        monthAdapter.data.forEach {
            if (startTime.toInt() <= it.month.toInt() && it.month.toInt() <= end.toInt()) {
                it.groupId = groupId
            }
        }
        monthAdapter.notifyDataSetChanged()
    }

    /**
     * Builds MMDD bounds from two-digit months; for example, "03" and "05" give "0301" and "0531".
     * The list is kept sorted by start, and 301 is returned, which is the value used as the group
     * id.
     */
    fun addStepPriceGroupData(priceList: ArrayList<PriceSettingSetConfigBean>, startTime: String, end: String): Int {
        val data = PriceSettingSetConfigBean()
        data.start = startTime + "01"
        data.end = end + "31"
        data.price = "0"//就这里默认给个0，其它地方不做默认处理
        data.data = ArrayList<PriceSettingSetConfigBean.PriceSettingData>()
        priceList.add(data)
        if (priceList.size > 1) {
            priceList.sortBy { it.start.toInt() }
        }
        return data.start.toInt()
    }

    /**
     * Example: with an existing group 0301–0531, a new range "05"–"07" (0501–0731) overlaps
     * because 301 ≤ 731 and 501 ≤ 531, so false is returned.
     */
    fun checkStepTimeLegal(priceList: ArrayList<PriceSettingSetConfigBean>, startTime: String, end: String): Boolean {
        priceList.forEach {
            // The new range is tested for any overlap with each existing group, both
            // bounds inclusive.
            if (it.start.toInt() <= (end + "31").toInt() && (startTime + "01").toInt() <= it.end.toInt()
            ) {
                return false
            }
        }
        return true
    }

    /**
     * 核查月份的下一个月份
     */
    fun checkStepTimeNextMonth(priceList: ArrayList<PriceSettingSetConfigBean>, startTime: String): String {
        // Returns the month before the first group, in list order, that starts after startTime,
        // zero-padded. For groups 0301 and 0901 and startTime "05", 9 > 5 gives "08". With no
        // later group it returns "12".
        val startMonth = startTime.toInt()
        priceList.forEach {
            val nextMonth = it.start.substring(0, 2)
            if (nextMonth.toInt() > startMonth) {
                val toInt = nextMonth.toInt() - 1
                return if (toInt < 10) {
                    "0${toInt}"
                } else {
                    "$toInt"
                }
            }
        }
        return "12"
    }

    /**
     * A group id is its start as an integer, for example 301 for "0301".
     */
    fun getStepDataByGroupId(list: ArrayList<PriceSettingSetConfigBean>, groupId: Int): PriceSettingSetConfigBean? {
        return list.firstOrNull { it.start.toInt() == groupId }
    }

    /**
     * A groupId of -1 marks a month that is not assigned to any group.
     */
    fun checkMonthMenuDataIsAllEmpty(monthAdapter: MonthMenuAdapter): Boolean {
        monthAdapter.data.forEach {
            if (it.groupId != -1) {
                return false
            }
        }
        return true
    }

    /**
     * Keeps only items 0..position. For example, with size 5 and position 1, items 2–4 are
     * removed. Nothing is removed when position is the last index or beyond it.
     */
    fun checkStepPriceIsHigher(data: ArrayList<PriceSettingSetConfigBean.PriceSettingData>, position: Int) {
        // 删除 position 之后的所有数据
        if (data.size > 0 && position < data.size - 1) {
            data.subList((position + 1), data.size).clear()
        }
    }

    /**
     * Removes only the first group whose start matches; the month menu must be reset separately
     * with `resetMonthMenuDataByGroupId`.
     */
    fun resetStepPriceDataByGroupId(list: ArrayList<PriceSettingSetConfigBean>, groupId: Int) {
        val firstOrNull = list.firstOrNull { it.start.toInt() == groupId }
        firstOrNull?.let { item ->
            list.remove(item)
        }
    }

    /**
     * Returns that group's months to unassigned and clears their completion flag.
     */
    fun resetMonthMenuDataByGroupId(monthAdapter: MonthMenuAdapter, groupId: Int) {
        monthAdapter.data.forEach {
            if (it.groupId == groupId) {
                it.groupId = -1
                it.isComplete = false
            }
        }
        monthAdapter.notifyDataSetChanged()
    }

    fun resetAllMonthMenuData(monthAdapter: MonthMenuAdapter) {
        monthAdapter.data.forEach {
            it.groupId = -1
            it.isComplete = false
        }
        monthAdapter.notifyDataSetChanged()
    }

    /**
     * True if any item is flagged higher; the whole list is always scanned.
     */
    fun checkYearPriceIsHigher(list: ArrayList<PriceSettingSetConfigBean.PriceSettingData>): Boolean {
        var isHigher = false
        list.forEach {
            if (it.isHigher) {
                isHigher = true
            }
        }
        return isHigher
    }

    /**
     * Each failed check overwrites errorType, so the last failure in the order 5, 1, 2, 3, 4 is
     * returned. For example, an op that parses to 0.0 together with no "1231" time group gives 1.
     * 0 means every check passed.
     */
    fun checkSaveData(): Int {
        //检查数据的完整性
        var errorType = 0
        if (NumberUtil.parseDouble(savePriceSettingSetConfigBean.op) == 0.0) {
            errorType = 5
        }
        //分时段电价
        if (savePriceSettingSetConfigBean.tp.firstOrNull { it.end == "1231" } == null) {
            errorType = 1
        }

        savePriceSettingSetConfigBean.tp.forEach {
            // Every time-of-use group needs an inner item ending at "2400".
            if (it.data.firstOrNull { it.end == "2400" } == null) {
                errorType = 2
            }
        }

        //阶梯
        if (savePriceSettingSetConfigBean.lp.firstOrNull { it.end == "1231" } == null) {
            errorType = 3
        }
        //阶梯
        savePriceSettingSetConfigBean.lp.forEach {
            if (it.data.firstOrNull { it.end.isEmpty() } == null) {
                errorType = 4
            }
        }

        LogUtils.d("错误类型: $errorType")
        return errorType
    }

    /**
     * 保存电价配置
     */
    fun saveElecConfig(lifecycleOwner: LifecycleOwner, context: Context, saveBean: PriceSettingBean, type: Int) {
        // Type 1 saves the user-level price, 2 the station level and 3 the company level; any
        // other type leaves the api null.
        var requestApi: IRequestApi? = null
        requestApi = when (type) {
            1 -> {
                SaveConsumerPriceApi()
            }
            2 -> {
                SaveStationPriceApi()
            }
            3 -> {
                SaveCompanyPriceApi()
            }
            else -> null
        }

        Log.d("Test", "保存数据: ${GsonUtils.toJson(saveBean)}")
        // The bean is sent as a JSON body. Unlike the fetch, no waiting events are emitted, and
        // only code 0 produces "ACTION_SAVE_SUCCESS".
        EasyHttp.post(lifecycleOwner)
            .api(requestApi)
            .body(MultipartBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(saveBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {
                    if (data?.code == 0) {
                        action.setValue(ElectricityPriceConfigAction("ACTION_SAVE_SUCCESS"))
                    } else {
                        if (data?.message != null) {
                            data?.message?.let {
                                action.setValue(ElectricityPriceConfigAction("showToast", it))
                            }
                        } else {
                            action.setValue(ElectricityPriceConfigAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // Token failures produce no toast.
                    if (e is TokenException) {
                        return
                    }
                    action.setValue(ElectricityPriceConfigAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                }

            })
    }

    /**
     * Copies cached ids into the save bean using the same filters as `saveCacheData`, then sets
     * the two usage flags from the saving level and the station's chosen mode.
     */
    fun loadCachaData(type: Int, stationMode: Int) {
        if (cachePriceSettingBean.stationElecPriceId > 0) {
            savePriceSettingSetConfigBean.stationElecPriceId = cachePriceSettingBean.stationElecPriceId
        }

        if (cachePriceSettingBean.companyElecPriceId != null) {
            savePriceSettingSetConfigBean.companyElecPriceId = cachePriceSettingBean.companyElecPriceId
        }

        if (cachePriceSettingBean.userElecPriceId > 0) {
            savePriceSettingSetConfigBean.userElecPriceId = cachePriceSettingBean.userElecPriceId
        }

        if (cachePriceSettingBean.stationId > 0) {
            savePriceSettingSetConfigBean.stationId = cachePriceSettingBean.stationId
        }

        if (cachePriceSettingBean.companyId > 0) {
            savePriceSettingSetConfigBean.companyId = cachePriceSettingBean.companyId
        }

        if (cachePriceSettingBean.userId > 0) {
            savePriceSettingSetConfigBean.userId = cachePriceSettingBean.userId
        }

        /**
         * 执行保存逻辑有两个参数进行判断，一个是保存的类型（个人、场站、运营商），一个是场站选择的模式（个人、场站、运营商）
         */

        when (type) {
            //个人
            1 -> {
                //第一种情况：个人用个人，isUseUserConf = 1，isUseCompanyConf = 0
                savePriceSettingSetConfigBean.isUseUserConf = true
                savePriceSettingSetConfigBean.isUseCompanyConf = false
            }
            //场站
            2 -> {
                // A stationMode outside 1–3, like a type outside 1–3, leaves both flags as they
                // were.
                when (stationMode) {
                    //个人
                    1 -> {
                        //第二种情况：场站用个人，isUseUserConf = 1，isUseCompanyConf = 0
                        savePriceSettingSetConfigBean.isUseUserConf = true
                        savePriceSettingSetConfigBean.isUseCompanyConf = false
                    }
                    //场站
                    2 -> {
                        //第三种情况：场站用场站，isUseUserConf = 0，isUseCompanyConf = 0
                        savePriceSettingSetConfigBean.isUseUserConf = false
                        savePriceSettingSetConfigBean.isUseCompanyConf = false
                    }
                    //运营商
                    3 -> {
                        //第四种情况：场站用运营商，isUseUserConf = 0，isUseCompanyConf =1
                        savePriceSettingSetConfigBean.isUseUserConf = false
                        savePriceSettingSetConfigBean.isUseCompanyConf = true
                    }
                }
            }
            //运营商
            3 -> {
                //第五种情况：运营商用运营商，isUseUserConf = 0，isUseCompanyConf = 1
                savePriceSettingSetConfigBean.isUseUserConf = false
                savePriceSettingSetConfigBean.isUseCompanyConf = true
            }
        }
    }


}
