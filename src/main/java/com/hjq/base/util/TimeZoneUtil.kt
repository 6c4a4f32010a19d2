/*
 * Supplies time zone picker data and conversions. A built-in JSON array of zones, each with GMT
 * offset text, zone ID, description and resource key, is parsed by Gson, given localized
 * descriptions through the key and sorted by offset text. A non-empty list stored with
 * setTimeZoneFromServer replaces it and is returned as stored. getDefaultTimeZone and
 * getTimeZoneBeanByTimeZone search whichever list is active, matching the device zone by ID and
 * then by offset text from the GMT offset formatter. A separate helper moves a "yyyy-MM-dd
 * HH:mm:ss" wall-clock string from a chosen zone into the device zone.
 */
package com.hjq.base.util

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.reflect.TypeToken
import java.util.Locale
import java.util.TimeZone

/***
 * <br></br>时区类
 */
object TimeZoneUtil {
    /**
     * One zone entry. Every field defaults to an empty string, so the class has a no-argument
     * constructor for Gson, and any field absent from the JSON stays "" rather than null.
     */
    class TimeZoneBean {
        /**
         * Offset text in the "GMT+hh:mm" shape. getDefaultTimeZone matches it by substring, and
         * timeZoneList sorts on it as plain text.
         */
        var offset: String = ""
        /**
         * Zone ID as accepted by java.util.TimeZone. getDefaultTimeZone compares it ignoring case,
         * but getTimeZoneBeanByTimeZone compares it exactly.
         */
        var timezone: String = ""
        /**
         * Display text. timeZoneList overwrites the parsed value with the localized string for
         * key, or with key itself when no resource is found.
         */
        var desc: String = ""
        /**
         * Name of the string resource that holds this entry's localized description.
         */
        var key: String = ""
    }

    class TimeZoneValueBean {
        var key: String = ""
        var timezone: String = ""
        var value: String = ""
    }

    //内置的时区列表，key用于查找多语言文案
    const val TIME_ZONE_JSON =
        "[{\"offset\":\"GMT+01:00\",\"timezone\":\"Africa/Brazzaville\",\"desc\":\"西部非洲标准时间 (布拉扎维)\",\"key\":\"西部非洲标准时间_布拉扎维\"},{\"offset\":\"GMT+02:00\",\"timezone\":\"Africa/Cairo\",\"desc\":\"东欧标准时间 (开罗)\",\"key\":\"东欧标准时间_开罗\"},{\"offset\":\"GMT+00:00\",\"timezone\":\"Africa/Casablanca\",\"desc\":\"卡萨布兰卡\",\"key\":\"卡萨布兰卡\"},{\"offset\":\"GMT+02:00\",\"timezone\":\"Africa/Harare\",\"desc\":\"中部非洲标准时间 (哈拉雷)\",\"key\":\"中部非洲标准时间_哈拉雷\"},{\"offset\":\"GMT+03:00\",\"timezone\":\"Africa/Nairobi\",\"desc\":\"东部非洲标准时间 (内罗毕)\",\"key\":\"东部非洲标准时间_内罗毕\"},{\"offset\":\"GMT+01:00\",\"timezone\":\"Africa/Windhoek\",\"desc\":\"温得和克\",\"key\":\"温得和克\"},{\"offset\":\"GMT-09:00\",\"timezone\":\"America/Anchorage\",\"desc\":\"安克雷奇\",\"key\":\"安克雷奇\"},{\"offset\":\"GMT-03:00\",\"timezone\":\"America/Argentina/Buenos_Aires\",\"desc\":\"布宜诺斯艾利斯\",\"key\":\"布宜诺斯艾利斯\"},{\"offset\":\"GMT-04:00\",\"timezone\":\"America/Barbados\",\"desc\":\"大西洋时间 (巴巴多斯)\",\"key\":\"大西洋时间_巴巴多斯\"},{\"offset\":\"GMT-05:00\",\"timezone\":\"America/Bogota\",\"desc\":\"哥伦比亚时间 (波哥大)\",\"key\":\"哥伦比亚时间_波哥大\"},{\"offset\":\"GMT-04:00\",\"timezone\":\"America/Caracas\",\"desc\":\"委内瑞拉时间 (加拉加斯)\",\"key\":\"委内瑞拉时间_加拉加斯\"},{\"offset\":\"GMT-06:00\",\"timezone\":\"America/Chicago\",\"desc\":\"美国中部时间 (芝加哥)\",\"key\":\"美国中部时间_芝加哥\"},{\"offset\":\"GMT-06:00\",\"timezone\":\"America/Chihuahua\",\"desc\":\"奇瓦瓦\",\"key\":\"奇瓦瓦\"},{\"offset\":\"GMT-06:00\",\"timezone\":\"America/Costa_Rica\",\"desc\":\"美国中部时间 (哥斯达黎加)\",\"key\":\"美国中部时间_哥斯达黎加\"},{\"offset\":\"GMT-07:00\",\"timezone\":\"America/Denver\",\"desc\":\"美国山区时间 (丹佛)\",\"key\":\"美国山区时间_丹佛\"},{\"offset\":\"GMT-08:00\",\"timezone\":\"America/Los_Angeles\",\"desc\":\"美国太平洋时间 (洛杉矶)\",\"key\":\"美国太平洋时间_洛杉矶\"},{\"offset\":\"GMT-04:00\",\"timezone\":\"America/Manaus\",\"desc\":\"亚马逊标准时间 (马瑙斯)\",\"key\":\"亚马逊标准时间_马瑙斯\"},{\"offset\":\"GMT-06:00\",\"timezone\":\"America/Mexico_City\",\"desc\":\"美国中部时间 (墨西哥城)\",\"key\":\"美国中部时间_墨西哥城\"},{\"offset\":\"GMT-03:00\",\"timezone\":\"America/Montevideo\",\"desc\":\"乌拉圭时间 (蒙得维的亚)\",\"key\":\"乌拉圭时间_蒙得维的亚\"},{\"offset\":\"GMT-05:00\",\"timezone\":\"America/New_York\",\"desc\":\"美国东部时间 (纽约)\",\"key\":\"美国东部时间_纽约\"},{\"offset\":\"GMT-07:00\",\"timezone\":\"America/Phoenix\",\"desc\":\"美国山区时间 (凤凰城)\",\"key\":\"美国山区时间_凤凰城\"},{\"offset\":\"GMT-06:00\",\"timezone\":\"America/Regina\",\"desc\":\"美国中部时间 (里贾纳)\",\"key\":\"美国中部时间_里贾纳\"},{\"offset\":\"GMT-04:00\",\"timezone\":\"America/Santiago\",\"desc\":\"圣地亚哥\",\"key\":\"圣地亚哥\"},{\"offset\":\"GMT-03:00\",\"timezone\":\"America/Sao_Paulo\",\"desc\":\"圣保罗\",\"key\":\"圣保罗\"},{\"offset\":\"GMT-03:30\",\"timezone\":\"America/St_Johns\",\"desc\":\"纽芬兰时间 (圣约翰)\",\"key\":\"纽芬兰时间_圣约翰\"},{\"offset\":\"GMT-08:00\",\"timezone\":\"America/Tijuana\",\"desc\":\"美国太平洋时间 (提华纳)\",\"key\":\"美国太平洋时间_提华纳\"},{\"offset\":\"GMT+06:00\",\"timezone\":\"Asia/Almaty\",\"desc\":\"阿拉木图\",\"key\":\"阿拉木图\"},{\"offset\":\"GMT+03:00\",\"timezone\":\"Asia/Amman\",\"desc\":\"东欧标准时间 (安曼)\",\"key\":\"东欧标准时间_安曼\"},{\"offset\":\"GMT+03:00\",\"timezone\":\"Asia/Baghdad\",\"desc\":\"巴格达\",\"key\":\"巴格达\"},{\"offset\":\"GMT+04:00\",\"timezone\":\"Asia/Baku\",\"desc\":\"巴库\",\"key\":\"巴库\"},{\"offset\":\"GMT+07:00\",\"timezone\":\"Asia/Bangkok\",\"desc\":\"曼谷\",\"key\":\"曼谷\"},{\"offset\":\"GMT+02:00\",\"timezone\":\"Asia/Beirut\",\"desc\":\"东欧标准时间 (贝鲁特)\",\"key\":\"东欧标准时间_贝鲁特\"},{\"offset\":\"GMT+05:30\",\"timezone\":\"Asia/Colombo\",\"desc\":\"科伦坡\",\"key\":\"科伦坡\"},{\"offset\":\"GMT+04:00\",\"timezone\":\"Asia/Dubai\",\"desc\":\"迪拜\",\"key\":\"迪拜\"},{\"offset\":\"GMT+08:00\",\"timezone\":\"Asia/Hong_Kong\",\"desc\":\"香港时间 (香港)\",\"key\":\"香港时间_香港\"},{\"offset\":\"GMT+08:00\",\"timezone\":\"Asia/Irkutsk\",\"desc\":\"伊尔库茨克时间 (伊尔库茨克)\",\"key\":\"伊尔库茨克时间_伊尔库茨克\"},{\"offset\":\"GMT+02:00\",\"timezone\":\"Asia/Jerusalem\",\"desc\":\"以色列时间 (耶路撒冷)\",\"key\":\"以色列时间_耶路撒冷\"},{\"offset\":\"GMT+04:30\",\"timezone\":\"Asia/Kabul\",\"desc\":\"阿富汗时间 (喀布尔)\",\"key\":\"阿富汗时间_喀布尔\"},{\"offset\":\"GMT+05:00\",\"timezone\":\"Asia/Karachi\",\"desc\":\"卡拉奇\",\"key\":\"卡拉奇\"},{\"offset\":\"GMT+07:00\",\"timezone\":\"Asia/Krasnoyarsk\",\"desc\":\"克拉斯诺亚尔斯克\",\"key\":\"克拉斯诺亚尔斯克\"},{\"offset\":\"GMT+08:00\",\"timezone\":\"Asia/Kuala_Lumpur\",\"desc\":\"吉隆坡\",\"key\":\"吉隆坡\"},{\"offset\":\"GMT+03:00\",\"timezone\":\"Asia/Kuwait\",\"desc\":\"科威特\",\"key\":\"科威特\"},{\"offset\":\"GMT+11:00\",\"timezone\":\"Asia/Magadan\",\"desc\":\"马加丹时间 (马加丹)\",\"key\":\"马加丹时间_马加丹\"},{\"offset\":\"GMT+05:00\",\"timezone\":\"Asia/Oral\",\"desc\":\"乌拉尔\",\"key\":\"乌拉尔\"},{\"offset\":\"GMT+09:00\",\"timezone\":\"Asia/Seoul\",\"desc\":\"首尔\",\"key\":\"首尔\"},{\"offset\":\"GMT+08:00\",\"timezone\":\"Asia/Shanghai\",\"desc\":\"中国标准时间 (北京)\",\"key\":\"中国标准时间_北京\"},{\"offset\":\"GMT+08:00\",\"timezone\":\"Asia/Taipei\",\"desc\":\"台北时间 (台北)\",\"key\":\"台北时间_台北\"},{\"offset\":\"GMT+04:00\",\"timezone\":\"Asia/Tbilisi\",\"desc\":\"第比利斯\",\"key\":\"第比利斯\"},{\"offset\":\"GMT+03:30\",\"timezone\":\"Asia/Tehran\",\"desc\":\"伊朗标准时间 (德黑兰)\",\"key\":\"伊朗标准时间_德黑兰\"},{\"offset\":\"GMT+09:00\",\"timezone\":\"Asia/Tokyo\",\"desc\":\"日本时间 (东京)\",\"key\":\"日本时间_东京\"},{\"offset\":\"GMT+10:00\",\"timezone\":\"Asia/Vladivostok\",\"desc\":\"海参崴时间 (符拉迪沃斯托克)\",\"key\":\"海参崴时间_符拉迪沃斯托克\"},{\"offset\":\"GMT+09:00\",\"timezone\":\"Asia/Yakutsk\",\"desc\":\"雅库茨克时间 (雅库茨克)\",\"key\":\"雅库茨克时间_雅库茨克\"},{\"offset\":\"GMT+05:00\",\"timezone\":\"Asia/Yekaterinburg\",\"desc\":\"叶卡捷林堡\",\"key\":\"叶卡捷林堡\"},{\"offset\":\"GMT+04:00\",\"timezone\":\"Asia/Yerevan\",\"desc\":\"埃里温\",\"key\":\"埃里温\"},{\"offset\":\"GMT-01:00\",\"timezone\":\"Atlantic/Azores\",\"desc\":\"亚述尔群岛\",\"key\":\"亚述尔群岛\"},{\"offset\":\"GMT-01:00\",\"timezone\":\"Atlantic/Cape_Verde\",\"desc\":\"佛得角\",\"key\":\"佛得角\"},{\"offset\":\"GMT-02:00\",\"timezone\":\"Atlantic/South_Georgia\",\"desc\":\"南乔治亚\",\"key\":\"南乔治亚\"},{\"offset\":\"GMT+09:30\",\"timezone\":\"Australia/Adelaide\",\"desc\":\"阿德莱德\",\"key\":\"阿德莱德\"},{\"offset\":\"GMT+10:00\",\"timezone\":\"Australia/Brisbane\",\"desc\":\"布里斯班\",\"key\":\"布里斯班\"},{\"offset\":\"GMT+09:30\",\"timezone\":\"Australia/Darwin\",\"desc\":\"达尔文\",\"key\":\"达尔文\"},{\"offset\":\"GMT+10:00\",\"timezone\":\"Australia/Hobart\",\"desc\":\"霍巴特\",\"key\":\"霍巴特\"},{\"offset\":\"GMT+08:00\",\"timezone\":\"Australia/Perth\",\"desc\":\"佩斯\",\"key\":\"佩斯\"},{\"offset\":\"GMT+10:00\",\"timezone\":\"Australia/Sydney\",\"desc\":\"悉尼\",\"key\":\"悉尼\"},{\"offset\":\"GMT+01:00\",\"timezone\":\"Europe/Amsterdam\",\"desc\":\"中欧标准时间 (阿姆斯特丹)\",\"key\":\"中欧标准时间_阿姆斯特丹\"},{\"offset\":\"GMT+02:00\",\"timezone\":\"Europe/Athens\",\"desc\":\"东欧标准时间 (雅典)\",\"key\":\"东欧标准时间_雅典\"},{\"offset\":\"GMT+01:00\",\"timezone\":\"Europe/Belgrade\",\"desc\":\"中欧标准时间 (贝尔格莱德)\",\"key\":\"中欧标准时间_贝尔格莱德\"},{\"offset\":\"GMT+01:00\",\"timezone\":\"Europe/Brussels\",\"desc\":\"中欧标准时间 (布鲁塞尔)\",\"key\":\"中欧标准时间_布鲁塞尔\"},{\"offset\":\"GMT+02:00\",\"timezone\":\"Europe/Helsinki\",\"desc\":\"东欧标准时间 (赫尔辛基)\",\"key\":\"东欧标准时间_赫尔辛基\"},{\"offset\":\"GMT+00:00\",\"timezone\":\"Europe/London\",\"desc\":\"格林尼治标准时间 (伦敦)\",\"key\":\"格林尼治标准时间_伦敦\"},{\"offset\":\"GMT+03:00\",\"timezone\":\"Europe/Minsk\",\"desc\":\"明斯克\",\"key\":\"明斯克\"},{\"offset\":\"GMT+03:00\",\"timezone\":\"Europe/Moscow\",\"desc\":\"莫斯科\",\"key\":\"莫斯科\"},{\"offset\":\"GMT+01:00\",\"timezone\":\"Europe/Sarajevo\",\"desc\":\"中欧标准时间 (萨拉热窝)\",\"key\":\"中欧标准时间_萨拉热窝\"},{\"offset\":\"GMT+12:00\",\"timezone\":\"Pacific/Auckland\",\"desc\":\"奥克兰\",\"key\":\"奥克兰\"},{\"offset\":\"GMT+12:00\",\"timezone\":\"Pacific/Fiji\",\"desc\":\"斐济\",\"key\":\"斐济\"},{\"offset\":\"GMT+10:00\",\"timezone\":\"Pacific/Guam\",\"desc\":\"关岛\",\"key\":\"关岛\"},{\"offset\":\"GMT-10:00\",\"timezone\":\"Pacific/Honolulu\",\"desc\":\"檀香山\",\"key\":\"檀香山\"},{\"offset\":\"GMT+12:00\",\"timezone\":\"Pacific/Majuro\",\"desc\":\"马朱罗\",\"key\":\"马朱罗\"},{\"offset\":\"GMT-11:00\",\"timezone\":\"Pacific/Midway\",\"desc\":\"中途岛\",\"key\":\"中途岛\"},{\"offset\":\"GMT+13:00\",\"timezone\":\"Pacific/Tongatapu\",\"desc\":\"东加塔布\",\"key\":\"东加塔布\"},{\"offset\":\"GMT-03:00\",\"timezone\":\"America/Godthab\",\"desc\":\"戈特霍布\",\"key\":\"戈特霍布\"},{\"offset\":\"GMT+05:30\",\"timezone\":\"Asia/Kolkata\",\"desc\":\"加尔各答\",\"key\":\"加尔各答\"},{\"offset\":\"GMT+05:45\",\"timezone\":\"Asia/Katmandu\",\"desc\":\"尼泊尔时间 (加德满都)\",\"key\":\"尼泊尔时间_加德满都\"},{\"offset\":\"GMT+06:30\",\"timezone\":\"Asia/Rangoon\",\"desc\":\"缅甸时间 (仰光)\",\"key\":\"缅甸时间_仰光\"}]"
    /**
     * Holds the externally supplied list. While it is empty, timeZoneList falls back to the
     * built-in JSON.
     */
    private var timeZoneFromServer: ArrayList<TimeZoneBean> = ArrayList()
    /**
     * Returns the stored list itself, so changes made through the result also alter what
     * timeZoneList returns.
     */
    fun getTimeZoneFromServer(): ArrayList<TimeZoneBean> {
        return timeZoneFromServer
    }

    fun setTimeZoneFromServer(timeZoneFromServer: ArrayList<TimeZoneBean>) {
        // Stores the caller's list by reference, with no copy, sorting or translation. Passing an
        // empty list switches timeZoneList back to the built-in entries.
        TimeZoneUtil.timeZoneFromServer = timeZoneFromServer
    }

     /**
      * True once a non-empty list has been stored. timeZoneList uses this to choose its source.
      */
     fun timeZoneFromServer(): Boolean {
        return !timeZoneFromServer.isEmpty()
    }

    val displayName: String
        //获取时区名称
        get() {
            // Uses rawOffset, so daylight saving is not reflected: a zone at +05:30 yields
            // "GMT+05:30" all year.
            val currTimezone = TimeZone.getDefault()
            // Includes both the "GMT" prefix and the colon, so a raw offset of 28,800,000 ms gives
            // "GMT+08:00".
            return createGmtOffsetString(
                true, true,
                currTimezone.rawOffset
            )
        }

    //创建GMT偏移字符串，含小时和分钟，如 GMT+08:00
    private fun createGmtOffsetString(
        includeGmt: Boolean,
        includeMinuteSeparator: Boolean, offsetMillis: Int
    ): String {
        // Integer division truncates toward zero, so -210 minutes (-03:30) stays -210 and then
        // prints as "-03:30".
        var offsetMinutes = offsetMillis / 60000
        // The sign is split off and the magnitude made positive, so the hours and minutes below
        // are both non-negative. For example, -210 minutes becomes '-' with 3 hours and 30
        // minutes.
        var sign = '+'
        if (offsetMinutes < 0) {
            sign = '-'
            offsetMinutes = -offsetMinutes
        }
        // Capacity 9 fits the longest form, "GMT+hh:mm".
        val builder = StringBuilder(9)
        if (includeGmt) {
            builder.append("GMT")
        }
        // Hours and minutes are zero padded, so 330 minutes gives "+05:30" and +8 gives "+08:00".
        builder.append(sign)
        // Whole hours of the absolute offset, e.g. 345 minutes / 60 = 5.
        appendNumber(builder, 2, offsetMinutes / 60)
        if (includeMinuteSeparator) {
            builder.append(':')
        }
        // Remaining minutes, e.g. 345 % 60 = 45, so the result is "+05:45".
        appendNumber(builder, 2, offsetMinutes % 60)
        return builder.toString()
    }

    /**
     * Left-pads value with zeros to count digits. A longer number is appended whole because the
     * padding range is then empty: with count 2, the value 7 gives "07" and 123 gives "123".
     */
    private fun appendNumber(builder: StringBuilder, count: Int, value: Int) {
        val string = value.toString()
        for (i in 0 until count - string.length) {
            builder.append('0')
        }
        builder.append(string)
    }

    val timeZoneList: ArrayList<TimeZoneBean>
        //可加载不同语言的时区列表
        get() {
            // A stored server list is returned as is, so it is neither translated nor sorted here.
            if (timeZoneFromServer()) {
                return timeZoneFromServer
            }
            val neTimeZoneList = ArrayList<TimeZoneBean>()
            // The JSON is parsed again on every access, so each call yields new bean objects, and
            // edits to one result do not carry into the next.
            val timeZoneList = GsonUtils.fromJson<ArrayList<TimeZoneBean>>(
                TIME_ZONE_JSON,
                object : TypeToken<ArrayList<TimeZoneBean>>() {}.type
            )
            for (bean in timeZoneList) {
                // The lookup falls back to the key itself, so an entry without a matching string
                // resource shows its key text rather than the desc parsed from the JSON.
                val key = getTranslationkeyFromLocal(bean.key) ?: ""
                bean.desc = key
            }
            if (timeZoneList.size > 1) //按时区偏移值进行排序
            {
                // Offset strings are compared character by character, and '+' sorts before '-'.
                // All eastern zones therefore come first ("GMT+00:00" through "GMT+13:00"),
                // followed by western ones in growing distance from GMT ("GMT-01:00" before
                // "GMT-11:00"). Entries with equal offsets keep their JSON order because the sort
                // is stable.
                timeZoneList.sortWith(compareBy { it.offset })
            }
            return timeZoneList
        }

    //获取默认时区(基于时区ID或偏移值)
    fun getDefaultTimeZone(): TimeZoneBean {
            //时区列表深复制
            val cloneZoneList: MutableList<TimeZoneBean> = ArrayList()
            // Copies every entry so the caller can change the returned bean without touching a
            // stored server list, which timeZoneList hands out directly.
            for (timeZone in timeZoneList) {
                val udpatedTimeZone = TimeZoneBean()
                udpatedTimeZone.offset = timeZone.offset
                udpatedTimeZone.timezone = timeZone.timezone
                udpatedTimeZone.desc = timeZone.desc
                udpatedTimeZone.key = timeZone.key
                cloneZoneList.add(udpatedTimeZone)
            }
            //获取当前系统时区
            val currTimezone = TimeZone.getDefault()
            // Without the "GMT" prefix this gives text such as "+08:00" or "-03:30", matched
            // against entries below.
            val currOffset = createGmtOffsetString(
                false, true,
                currTimezone.rawOffset
            )
            // The elvis fallback only guards the platform type. An empty ID simply fails the ID
            // match below.
            val currId = currTimezone.id ?: ""
            var index = -1
            //优先匹配时区
            for (i in cloneZoneList.indices) {
                // Exact zone ID match comes first. A device set to "Asia/Tokyo" gets the
                // Asia/Tokyo entry even though Asia/Seoul has the same offset.
                if (cloneZoneList[i].timezone.equals(
                        currId, ignoreCase = true
                    )
                ) {
                    index = i
                    break
                }
            }
            //再次匹配与时区offset值相同的项
            if (index == -1) {
                // Reached only when the device's zone ID is not in the list. The offset used here
                // is the raw one, without daylight saving.
                for (i in cloneZoneList.indices) {
                    val zoneOffset = cloneZoneList[i].offset
                    // This is a substring test, so the first entry in list order wins. "+" and
                    // "08:00" are both found in "GMT+08:00".
                    if (zoneOffset.contains(currOffset.toCharArray()[0]) && zoneOffset.contains(
                            currOffset
                                .substring(1)
                        )
                    ) {
                        //匹配成功，取当前索引值
                        index = i
                        // With the built-in list, a device at "+00:00" with an unlisted ID such as
                        // "UTC" lands on Africa/Casablanca, the first "GMT+00:00" entry after
                        // sorting.
                        break
                    }
                }
            }
            //默认为备选第一项
            if (index == -1) {
                // Also reached when no entry has the device's offset. Index 0 exists because the
                // built-in, non-empty list is used whenever the stored list is empty.
                index = 0
            }
            // Returns a copy, not the object held in timeZoneList.
            return cloneZoneList[index]
    }

    //依据时区获取时区备选值对象
    fun getTimeZoneBeanByTimeZone(timezone: String): TimeZoneBean? {
        for (timeBean in timeZoneList) {
            // Case-sensitive match that returns the first hit, or null when no entry has that ID.
            // With the built-in list, each call re-parses and re-translates the JSON.
            if (timeBean.timezone == timezone) {
                return timeBean
            }
        }
        return null
    }

    //根据指定时区时间转换出的时间用当前手机时区进行表达
    fun getTimeZoneValueToLocalTime(timezone: String, value: String): String {
        var newTimezone = timezone
        var newValue = value
        return try {
            val selectedTimeZone = TimeZone.getTimeZone(newTimezone)
            // TimeZone.getTimeZone returns GMT for an ID it does not recognize. A "GMT" result for
            // any other input therefore means the ID was not understood, and the value is returned
            // unchanged.
            if (selectedTimeZone.id == "GMT") {
                if (newTimezone.uppercase(Locale.ROOT) != "GMT") {
                    return newValue
                }
            }
            val defTimeZone = TimeZone.getDefault()
            val formatStr = "yyyy-MM-dd HH:mm:ss"
            // Parses the text as a wall-clock time in the device zone. A result of zero or less is
            // taken as a parse failure, and the input is returned as given.
            val formatTs = TimeUtils.string2Millis(newValue, formatStr)
            if (formatTs <= 0) {
                return newValue
            }
            // Both offsets come from getOffset at the parsed instant, so daylight saving in either
            // zone is included, unlike the raw offsets used for matching.
            val defOffset = defTimeZone.getOffset(formatTs)
            val selectOffset = selectedTimeZone.getOffset(formatTs)
            // Moves the wall-clock reading from the selected zone to the device zone. With
            // Asia/Tokyo at +9 h and a device at +8 h, "12:00:00" on any day becomes "11:00:00",
            // because 9 h is subtracted and 8 h added.
            val localTs = formatTs - selectOffset + defOffset
            newValue = TimeUtils.millis2String(localTs, formatStr)
            newValue
        } catch (ex: Exception) {
            // Any exception from the lookup, parsing or formatting yields the original value.
            newValue
        }
    }

    //从当前项目获取多语言值
    private fun getTranslationkeyFromLocal(code: String): String? {
        var newCode = code
        return try {
            // Looks up a string resource whose name equals the key. An id of 0 or less means none
            // exists, and the key is returned.
            val id = ResourceUtils.getStringIdByName(newCode)
            if (id > 0) {
                StringUtils.getString(id).also {
                    newCode = it
                    // A resolved text of "0" is treated as unusable and replaced by the key.
                    if ("0" == newCode) {
                        newCode = code
                    }
                }
                newCode
            } else {
                newCode
            }
        } catch (e: Exception) {
            // On an exception the key is returned, since newCode is only reassigned after
            // getString succeeds.
            newCode
        }
    }

}
