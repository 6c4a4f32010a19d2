package com.hjq.demo.other

import android.app.Application
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.hjq.http.EasyConfig

/**
 * Build flavour checks, version and the switches the app keeps at run time.
 */
object AppConfig {

    /** Flavour of this build: "" (standard), "zhongxing", "siriuspv", "gaode" or "oversea". */
    private const val FLAVOR = ""

    /** Key under which the server address in use is saved. */
    const val HTTP_MODEL_URL_NEW = "http_model_url_new"

    const val SYSTEM_SERVER = "https://energy.example/necp"

    /** The captcha scene of the code requests, as the cloud server knows it. */
    const val CAPTCHA_SCENE_ID = "app_send_code"

    private const val KEY_MANUFACTURER_AUTHORITY = "open_manufacturer_authority"

    @get:JvmName("zhongXingApp")
    val isZhongXingApp: Boolean get() = isZhongXingApp()
    fun isZhongXingApp(): Boolean = FLAVOR == "zhongxing"

    fun isSiriuspv(): Boolean = FLAVOR == "siriuspv"

    fun isGaodeApp(): Boolean = FLAVOR == "gaode"

    @get:JvmName("overSeaApp")
    val isOverSeaApp: Boolean get() = isOverSeaApp()
    fun isOverSeaApp(): Boolean = FLAVOR == "oversea"

    @get:JvmName("debug")
    val isDebug: Boolean get() = isDebug()
    fun isDebug(): Boolean = AppUtils.isAppDebug()

    @get:JvmName("versionNameValue")
    val versionName: String get() = getVersionName()
    fun getVersionName(): String = AppUtils.getAppVersionName()

    @get:JvmName("overSeaUrlValue")
    val overSeaUrl: String get() = getOverSeaUrl()
    fun getOverSeaUrl(): String = "https://app-b.example/necp"

    /** Whether the user's stations come down to one (set by the home screen). */
    @get:JvmName("singleStation")
    var isSingleStation: Boolean = false
    fun isSingleStation(): Boolean = isSingleStation

    @get:JvmName("openManufacturerAuthority")
    @set:JvmName("openManufacturerAuthority")
    var isOpenManufacturerAuthority: Boolean
        get() = SPUtils.getInstance().getBoolean(KEY_MANUFACTURER_AUTHORITY, false)
        set(value) = SPUtils.getInstance().put(KEY_MANUFACTURER_AUTHORITY, value)
    fun isOpenManufacturerAuthority(): Boolean = isOpenManufacturerAuthority
    fun setOpenManufacturerAuthority(open: Boolean) {
        isOpenManufacturerAuthority = open
    }

    /** Points requests at the overseas server, or back at the saved one, without saving. */
    @Suppress("UNUSED_PARAMETER")
    fun switchOverSeaVersion(application: Application, overSea: Boolean) {
        EasyConfig.getInstance().setServer(
            if (overSea) getOverSeaUrl() else SPUtils.getInstance().getString(HTTP_MODEL_URL_NEW, SYSTEM_SERVER)
        )
    }
}
