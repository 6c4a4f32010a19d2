package com.zallavia.main.util

import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.other.AppConfig
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.UpdateVersion

/**
 * Decides whether the release the server offers is to be shown: it must be newer than this app,
 * and an optional update is skipped once the user ignored that version.
 */
object AppMarketUtils {

    fun dealUpdateInfo(info: UpdateVersion?): UpdateVersion? {
        val version = info?.version ?: return info
        val newer = compare(version, AppConfig.getVersionName()) > 0
        info.isNeedUpdate = newer && (info.isForceUpdate ||
                version != SPUtils.getInstance().getString(CommonConfig.KEY_IGNORE_VERSION, ""))
        return info
    }

    fun setIgnoreVersion(version: String) {
        SPUtils.getInstance().put(CommonConfig.KEY_IGNORE_VERSION, version)
    }

    private fun compare(a: String, b: String?): Int {
        val x = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val y = (b ?: "").split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }
}
