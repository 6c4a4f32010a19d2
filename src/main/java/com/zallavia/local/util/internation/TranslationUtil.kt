/*
 * Keeps a table of translated strings, keyed by a text code, in the app database and mirrors it in
 * an in-memory map that every lookup reads. Rows come from a bundled asset file, imported at most
 * once per app version code, and from a response string passed to dealTranslationInfo, while
 * updateTranslationInfo starts the POST request with its own callback. Both import paths parse the
 * same JSON shape, write rows in batches of up to 1000 and then call getAllTranslationFromDB to
 * rebuild the map. getTranslationkey falls back from the database, to Android string resources, to
 * English, and finally to the code itself. Until the map is loaded, database lookups return null,
 * so results come only from resources or the raw code.
 */
package com.zallavia.local.util.internation

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.hjq.demo.other.AppConfig
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.main.util.AppDatabase
import com.zallavia.main.util.LanUtils
import com.tencent.mmkv.MMKV
import java.util.Locale
import timber.log.Timber

/**
 * As a Kotlin object, this holds a single cache field shared by the whole process.
 */
object TranslationUtil {
    val TAG = "TranslationUtil"
    /**
     * MMKV key holding the app version code of the last successful asset import; an absent or
     * smaller value makes dealAssetsTranslationInfo import again.
     */
    val KEY_TRANSLATION_CODE = "key_translation_code_version_2"
    /**
     * Cache from code to bean, filled only by getAllTranslationFromDB; it stays null until the
     * first non-empty load and is then replaced as a whole, never edited in place.
     */
    var translationDbDatas: HashMap<String, TranslationBean>? = null

    /**
     * 更新翻译
     * code:中文，
     * en:英文,
     * pl:波兰,
     * vi:越南,
     * pt_BR:葡萄牙,
     * fr:法语，欧盟,
     * de:德国，欧盟,
     * it:意大利，欧盟,
     * es:西班牙，欧盟,
     * ru:俄罗斯，欧盟
     * tr:土耳其,
     * zh_CN:繁体
     */
    fun updateTranslationInfo(listener: TranslationListener? = null) {
        // The listener is told before the request is built, synchronously on the calling thread.
        listener?.updating()
        Timber.tag(TAG).d("开始翻译更新")
        val lastDownloadTime: Long = ProtocolDownloadUtil.getLastDownloadTime()
        val build = ZallaviaHttp.ZallaviaBuild<Any?>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.translationInfo())
        // The last download time is sent only when positive; on a first run nothing has been
        // saved, so the request carries just version and client type.
        if (lastDownloadTime > 0) {
            build.addParam("lastDownloadTime", lastDownloadTime)
        }
        build.addParam("version", AppConfig.getVersionName())
        build.addParam("clientType", "Android")
        build.setCallback(UpdateTranslationInfoCallback(listener)).excuse()
    }

    /**
     * Assets的数据
     */
    fun dealAssetsTranslationInfo() {
        // Import runs when the key is missing or holds a version code below the current one, e.g.
        // stored 41 with app 42; a stored 42 skips straight to loading the cache.
        if (!MMKV.defaultMMKV().containsKey(KEY_TRANSLATION_CODE)
            || MMKV.defaultMMKV()
                .getInt(KEY_TRANSLATION_CODE, -1) < AppUtils.getAppVersionCode()
        ) {
            // Parsing and database writes run on a cached pool thread, and onSuccess handles the
            // result after doInBackground returns.
            ThreadUtils.executeByCached(object :
                ThreadUtils.SimpleTask<Boolean>() {
                @Throws(Throwable::class)
                override fun doInBackground(): Boolean {
                    return try {
                        val jsonObject = JSON.parseObject(
                            ResourceUtils.readAssets2String(
                                "agreement/InternationCode.txt"
                            )
                        )
                        // Missing data returns false without writing the version key, so the
                        // import is tried again on the next call.
                        if (jsonObject == null || !jsonObject.containsKey("data")) {
                            return false
                        }
                        val array = jsonObject.getJSONArray("data")
                        if (array == null || array.isEmpty()) {
                            return false
                        }
                        val translationBeans = ArrayList<TranslationBean>()
                        val size = array.size
                        Timber.tag(TAG).d("开始翻译更新:Assets:$size")
                        for (i in 0 until size) {
                            val obj = array.getJSONObject(i)
                            val code = obj.getString("code")
                            val res = obj.getJSONObject("res")
                            // Entries without a code or res object are skipped; a language absent
                            // from res just leaves that field null.
                            if (TextUtils.isEmpty(code) || res == null) {
                                continue
                            }
                            val de = res.getString("de")
                            val en = res.getString("en")
                            val es = res.getString("es")
                            val fr = res.getString("fr")
                            val it = res.getString("it")
                            val pl = res.getString("pl")
                            val ptBR = res.getString("pt_BR")
                            val ru = res.getString("ru")
                            val vi = res.getString("vi")
                            var tr = res.getString("tr")
                            if (!TextUtils.isEmpty(tr)) {
                                try {
                                    // Passes the Turkish text to String.format as an argument, so
                                    // placeholders and percent signs stay as they are. If the
                                    // pattern throws, the raw value is kept. If the
                                    // result is empty, the raw value is restored.
                                    tr = String.format(Locale("tr"), "%s", tr)
                                } catch (e: Exception) {
                                }
                                if (TextUtils.isEmpty(tr)) {
                                    tr = res.getString("tr")
                                }
                            }
                            val zhCn = res.getString("zh_CN")
                            val translationBean = TranslationBean()
                            translationBean.code = code
                            translationBean.de = de
                            translationBean.en = en
                            translationBean.es = es
                            translationBean.fr = fr
                            translationBean.it = it
                            translationBean.pl = pl
                            translationBean.pt_BR = ptBR
                            translationBean.ru = ru
                            translationBean.vi = vi
                            translationBean.tr = tr
                            translationBean.zh_CN = zhCn
                            translationBeans.add(translationBean)
                            // Rows are written every 1000 entries and the list is cleared, so 2500
                            // entries go in as 1000, 1000 and, after the loop, 500.
                            if (translationBeans.size >= 1000) {
                                AppDatabase.getDatabase(Utils.getApp()).translationDao()
                                    .insertOrUpdate(translationBeans)
                                translationBeans.clear()
                            }
                        }
                        if (translationBeans.isNotEmpty()) {
                            AppDatabase.getDatabase(Utils.getApp()).translationDao()
                                .insertOrUpdate(translationBeans)
                        }
                        // The version key is written only after all rows are stored; an exception
                        // above skips it and makes the import repeat.
                        MMKV.defaultMMKV()
                            .putInt(KEY_TRANSLATION_CODE, AppUtils.getAppVersionCode())
                        // A positive time from the asset becomes the saved last download time,
                        // which updateTranslationInfo later sends to the server.
                        if (jsonObject.containsKey("time")) {
                            val time = jsonObject.getLong("time")
                            if (time > 0) {
                                ProtocolDownloadUtil.saveLastDownloadTime(time)
                            }
                        }
                        Timber.tag(TAG).d("结束翻译更新:Assets")
                        true
                    } catch (exception: Exception) {
                        // Any parse or database error is logged and becomes false, so onSuccess
                        // does not reload the cache.
                        Timber.tag(TAG).d(exception, "加载异常:Assets")
                        false
                    }
                }

                @Throws(Throwable::class)
                override fun onSuccess(result: Boolean) {
                    // Only a successful import reloads the cache; on false the map keeps whatever
                    // it held.
                    if (result) {
                        getAllTranslationFromDB()
                    }
                }
            })
        } else {
            // With the import already done for this version, the cache is still loaded from the
            // database.
            Timber.tag(TAG).d("已经加载过国际化了，则不需要再次加载:Assets")
            getAllTranslationFromDB()
        }
    }

    /**
     * 更新翻译
     *
     * @param info     info
     * @param listener 监听
     */
    internal fun dealTranslationInfo(
        info: String,
        listener: TranslationListener?
    ) {
        // Unlike the asset path, this returns a TranslationStatus code, and onSuccess maps it to a
        // listener call.
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Int>() {
            @Throws(Throwable::class)
            override fun doInBackground(): Int {
                return try {
                    val jsonObject = JSON.parseObject(info)
                    // A response with no data, or with an empty array, still saves the current
                    // device time as the last download time and counts as no update needed.
                    if (jsonObject == null || !jsonObject.containsKey("data")) {
                        ProtocolDownloadUtil.saveLastDownloadTime(System.currentTimeMillis())
                        return TranslationStatus.UPDATE_NO_NEED
                    }
                    val array = jsonObject.getJSONArray("data")
                    if (array == null || array.isEmpty()) {
                        ProtocolDownloadUtil.saveLastDownloadTime(System.currentTimeMillis())
                        return TranslationStatus.UPDATE_NO_NEED
                    }
                    Timber.tag(TAG).d("开始翻译更新:Http:" + array.size)
                    val translationBeans = ArrayList<TranslationBean>()
                    val size = array.size
                    // Rows are parsed and batched the same way as in dealAssetsTranslationInfo,
                    // including the flush every 1000 entries.
                    for (i in 0 until size) {
                        val obj = array.getJSONObject(i)
                        val code = obj.getString("code")
                        val res = obj.getJSONObject("res")
                        if (TextUtils.isEmpty(code) || res == null) {
                            continue
                        }
                        val de = res.getString("de")
                        val en = res.getString("en")
                        val es = res.getString("es")
                        val fr = res.getString("fr")
                        val it = res.getString("it")
                        val pl = res.getString("pl")
                        val ptBR = res.getString("pt_BR")
                        val ru = res.getString("ru")
                        val vi = res.getString("vi")
                        var tr = res.getString("tr")
                        // Turkish text goes through the same format call and empty-value fallback
                        // as in the asset path.
                        if (!TextUtils.isEmpty(tr)) {
                            try {
                                tr = String.format(Locale("tr"), "%s", tr)
                            } catch (e: Exception) {
                            }
                            if (TextUtils.isEmpty(tr)) {
                                tr = res.getString("tr")
                            }
                        }
                        val zhCn = res.getString("zh_CN")
                        val translationBean = TranslationBean()
                        translationBean.code = code
                        translationBean.de = de
                        translationBean.en = en
                        translationBean.es = es
                        translationBean.fr = fr
                        translationBean.it = it
                        translationBean.pl = pl
                        translationBean.pt_BR = ptBR
                        translationBean.ru = ru
                        translationBean.vi = vi
                        translationBean.tr = tr
                        translationBean.zh_CN = zhCn
                        translationBeans.add(translationBean)
                        if (translationBeans.size >= 1000) {
                            AppDatabase.getDatabase(Utils.getApp()).translationDao()
                                .insertOrUpdate(translationBeans)
                            translationBeans.clear()
                        }
                    }
                    if (translationBeans.isNotEmpty()) {
                        AppDatabase.getDatabase(Utils.getApp()).translationDao()
                            .insertOrUpdate(translationBeans)
                    }
                    // The saved time is the device clock after the writes, not a time field from
                    // the response.
                    ProtocolDownloadUtil.saveLastDownloadTime(System.currentTimeMillis())
                    TranslationStatus.UPDATE_SUCCESS
                } catch (exception: Exception) {
                    // Parse errors also land here, so a malformed response reports
                    // UPDATE_FAIL_DB_EXCEPTION and leaves the last download time unchanged.
                    Timber.tag(TAG).d(exception, "操作数据库异常")
                    TranslationStatus.UPDATE_FAIL_DB_EXCEPTION
                }
            }

            @Throws(Throwable::class)
            override fun onSuccess(result: Int) {
                Timber.tag(TAG).d("结束翻译更新：Http:$result")
                // Only UPDATE_SUCCESS rebuilds the cache; a status not listed here reaches no
                // listener method.
                if (result == TranslationStatus.UPDATE_SUCCESS) {
                    listener?.updateSuccess()
                    getAllTranslationFromDB()
                } else if (result == TranslationStatus.UPDATE_NO_NEED) {
                    listener?.noNeedUpdate()
                } else if (result == TranslationStatus.UPDATE_FAIL_DB_EXCEPTION) {
                    listener?.updateFail()
                }
            }
        })
    }

    /**
     * 获取全部
     */
    fun getAllTranslationFromDB() {
        Timber.tag(TAG).d("开始解析国际化：")
        ThreadUtils.executeByCached(object :
            ThreadUtils.SimpleTask<HashMap<String, TranslationBean>>() {
            @Throws(Throwable::class)
            override fun doInBackground(): HashMap<String, TranslationBean> {
                // Rows sharing a code collapse to one entry, the one read last.
                val hashMap = HashMap<String, TranslationBean>()
                AppDatabase.getDatabase(Utils.getApp())
                    .translationDao().all.forEach {
                        hashMap[it.code] = it
                    }
                return hashMap
            }

            @Throws(Throwable::class)
            override fun onSuccess(result: HashMap<String, TranslationBean>) {
                Timber.tag(TAG).d("解析国际化成功：" + result.size)
                // An empty result keeps the previous map, so an empty table never clears a loaded
                // cache and the field may stay null.
                if (result.isNotEmpty()) {
                    translationDbDatas = result
                }
            }
        })
    }

    /**
     * 获取多语言语言包
     * 1. 先从数据库查找
     * 2. 没有就从本地资源查找
     * 3. 如果没有，就用英文
     * 4. 还没有就用原始key
     *
     * @param code 编码
     * @return String
     */
    /** 检查结果中的国际化词条条目（无则为 null） */
    class TranslationInfo(val localProtocal: LocalProtocol?)

    /** 国际化词条仍待更新（等待、需要或上次失败） */
    fun needUpdateTranslation() = ProtocolDownloadUtil.hasNewInternationa in
            listOf(LocalProtocolStatus.WAIT_UPDATE, LocalProtocolStatus.NEED_UPDATE, LocalProtocolStatus.UPDATE_FAIL)

    /**
     * Lookup order is the database in the current language, then a string resource named by the
     * code, then database English unless the current language id is 1, then the code itself. E.g.
     * code abc with id 3, no pl text and no resource returns the en text; with id 1 it returns
     * abc.
     */
    fun getTranslationkey(code: String): String {
        /**
         * An empty code is returned at once without touching the cache.
         */
        if (code.isEmpty()) {
            return code
        }
        var translationkey = getTranslationkeyFromDb(code)
        if (translationkey == null || translationkey.isEmpty()) {
            Timber.tag(TAG).d("数据库没有翻译：$code")
        }
        if (translationkey == null || translationkey.isEmpty()) {
            translationkey = getTranslationkeyFromLocal(code)
        }
        /**
         * When the current id is 2, this repeats the first lookup and gives the same result.
         */
        if ((translationkey == null || translationkey.isEmpty())
            && LanUtils.getLanguageKeyId() != 1
        ) {
            translationkey = getTranslationkeyFromDb(code, 2)
        }
        return if (translationkey == null || translationkey.isEmpty()) {
            code
        } else {
            translationkey
        }
    }

    /**
     * 从本地翻译中获取
     *
     * @param code 编码
     * @return String
     */
    private fun getTranslationkeyFromLocal(code: String): String? {
        var translationkey: String? = null
        try {
            // A name with no matching string resource gives id 0 and no lookup; exceptions are
            // caught and logged, leaving null.
            val resId = ResourceUtils.getStringIdByName(code)
            if (resId > 0) {
                val temp = StringUtils.getString(resId)
                // A resource whose text is exactly "0" counts as no translation, so the English
                // fallback is tried.
                translationkey = if ("0" == temp) {
                    null
                } else {
                    temp
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).d("本地没有翻译：$code")
        }
        return translationkey
    }

    /**
     * 数据库获取
     *
     * @param code code
     */
    private fun getTranslationkeyFromDb(
        code: String,
        languageKeyId: Int = LanUtils.getLanguageKeyId()
    ): String? {
        // Before the cache is loaded, or while it is empty, every database lookup gives null.
        if (translationDbDatas == null || translationDbDatas!!.isEmpty()) {
            return null
        }
        // The bean can be found by key, by code or by matching zh_CN text, as getTranslationBean
        // does.
        val translationBean = getTranslationBean(code) ?: return null
        // Ids 1 to 11 pick one language column and any other id gives null; a null or empty column
        // makes getTranslationkey move on to its next source.
        return when (languageKeyId) {
            1 -> {
                translationBean?.zh_CN
            }
            2 -> {
                translationBean?.en
            }
            3 -> {
                translationBean?.pl
            }
            4 -> {
                translationBean?.vi
            }
            5 -> {
                translationBean?.pt_BR
            }
            6 -> {
                translationBean?.fr
            }
            7 -> {
                translationBean?.de
            }
            8 -> {
                translationBean?.it
            }
            9 -> {
                translationBean?.es
            }
            10 -> {
                translationBean?.ru
            }
            11 -> {
                translationBean?.tr
            }
            else -> null
        }
    }


    /**
     * Answers true when the code is a cache key or equals some bean's code or zh_CN text, by the
     * same matches as getTranslationBean; with no cache it answers false.
     */
    fun hasTranslationkeyFromDb(code: String): Boolean {
       val  translationBean = translationDbDatas?.get(code)
        if(translationBean == null){
            translationDbDatas?.forEach { (dbKey, value) ->
                if (code == dbKey) {
                    return true
                }
                if (code == value.code) {
                    return true
                }
                if (code == value.zh_CN) {
                    return true
                }
            }
        }
        // Reached only when no scan match returned, so this is true just when the direct key
        // lookup found a bean.
        return if (translationBean == null) false else true
    }

    /**
     * 获取 国际化
     *
     * @param code code
     */
    fun getTranslationBean(code: String): TranslationBean? {
        //1.先看看一一对应的key，确定有没有，
        val translationBean = translationDbDatas?.get(code)
        // A direct key hit costs one map lookup; otherwise the scan below visits every entry until
        // a match.
        if (translationBean != null) {
            return translationBean
        }
        //2.遍历数据库数据逐个比较
        translationDbDatas?.forEach { (dbKey, value) ->
            //2.1 原始key和数据库的key进行比较
            if (code == dbKey) {
                return value
            }
            //2.2 原始key和数据库的数据比较
            if (code == value.code) {
                return value
            }
            //2.3 原始key和数据库的中文比较
            if (code == value.zh_CN) {
                // If several beans share the same zh_CN text, which one is returned depends on
                // HashMap iteration order.
                return value
            }
        }
        // Null when nothing matches or when the cache is still null.
        return null
    }
}
