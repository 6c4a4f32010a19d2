/*
 * Groups stateless helpers: scan-text parsing, decimal-place counting for range strings, a fixed
 * time zone table, file sharing through a chooser, an email pattern check and a station type
 * mapping.
 */
package com.zallavia.main.util

import android.content.Intent

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R

import java.io.File

object AppUtils {


    /**
     * Strips a trailing KEY: section, then returns the text after SN: with all spaces removed.
     * Each marker is handled only when it occurs exactly once. For example, "SN: AB 12 KEY:x"
     * becomes "SN: AB 12", then "AB12". Text without SN: comes back trimmed.
     */
    fun getScanResult(dt: String): String {
        var data = dt
        // Keep only the part before "KEY:"
        if (data.contains("KEY:") && data.split("KEY:").size == 2) {
            data = data.split("KEY:")[0].trim()
        }
        if (data.contains("SN:") && data.split("SN:").size == 2) {
            data = data.split("SN:")[1].trim().replace(" ", "")
            return data
        }
        return data.trim()
    }

    // 获取位数
    fun getRangeDecimal(range: String): Int {
        // 34.0-20.0-47.0-0.0
        val ranges = range.split("-")
        // Four parts use parts 1 and 3, three parts use 0 and 2, and two parts use 0 and 1. Any
        // other count falls back to "0" for both, which gives 0 decimals.
        val max = if (ranges.size == 4) {
            ranges[1]
        } else {
            "0"
        }
        val min = if (ranges.size == 4) {
            ranges[3]
        } else {
            "0"
        }
        val max1 = if (ranges.size == 3) {
            ranges[0]
        } else {
            max
        }
        val min1 = if (ranges.size == 3) {
            ranges[2]
        } else {
            min
        }
        val max2 = if (ranges.size == 2) {
            ranges[0]
        } else {
            max1
        }
        val min2 = if (ranges.size == 2) {
            ranges[1]
        } else {
            min1
        }

        // The decimal count is the number of digits after the first dot, and the larger side wins.
        // For example, "1.25-3.5" gives 2 and 1, so the result is 2.
        val indexMax = max2.indexOf(".")
        val maxDecimal = if (max2.contains(".")) {
            max2.length - indexMax - 1
        } else 0
        val indexMin = min2.indexOf(".")
        val minDecimal = if (min2.contains(".")) {
            min2.length - indexMin - 1
        } else 0
        return if (maxDecimal == minDecimal || maxDecimal > minDecimal)
            maxDecimal
        else minDecimal
    }

    fun getTimeZoneList(): ArrayList<String> {
        val list = arrayListOf<String>()
        // Positions 0..25 all map to a code and 26 yields null, so the list has 26 entries and
        // each list index equals its position in getTimezoneCode.
        for (i in 0..26) {
            getTimezoneCode(i)?.let {
                list.add(it)
            }
        }
        return list
    }

    fun getTimezoneCode(pos: Int): String? {
        var timezoneCode: String? = null
        if (pos < 0) {
            return null
        }
        // 0..5 map to GMT+0..GMT+5 and 6 maps to Asia/Kolkata. 7..13 map to GMT+6..GMT+12 (pos 9
        // gives GMT+8), and 14..25 map to GMT-0..GMT-11 (pos 15 gives GMT-1). 26 and above give
        // null.
        if (pos <= 5) { // 0~5对应的是 GMT+0 GMT+1 GMT+2 GMT+3 GMT+4 GMT+5
            timezoneCode = "GMT+$pos"
        } else if (pos == 6) {
            timezoneCode = "Asia/Kolkata"
        } else if (pos < 14) {
            timezoneCode = "GMT+" + (pos - 1).toString()
        } else if (pos < 26) {
            timezoneCode = "GMT-" + (pos - 14).toString()
        }
        return timezoneCode
    }

    fun shareFile(file: File?) {
        if (file == null || !file.exists()) {
            return
        }
        // The authority, package name plus ".provider", must match a FileProvider declared for the
        // app, or getUriForFile throws. A null or missing file has already returned with nothing
        // shown.
        val uri = FileProvider.getUriForFile(
            ActivityUtils.getTopActivity(),
            com.blankj.utilcode.util.AppUtils.getAppPackageName() + ".provider",
            file
        )
        val intent4 = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        ActivityUtils.startActivity(Intent.createChooser(intent4, StringUtils.getString(R.string.导出系统日志)))
    }

    fun isEmailValid(email: String): Boolean {
        val pattern = "^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
        return Regex(pattern).matches(email)
    }

    /**
     * 702 maps to 2, 703 maps to 7, and every other value maps to 1.
     */
    fun judgeStationType(stationType: Int): Int {
        var file = 1
        when (stationType) {
            702 -> {
                file = 2
            }
            703 -> {
                file = 7
            }
        }
        return file
    }
}
