/*
 * Sends the message screen's network requests through EasyHttp: the paged message list, message
 * and announcement detail, the read-status update, and the user and station time-zone reads and
 * saves. Results reach the UI by assigning MessageAction values to the single action live data,
 * each with a string key that observers branch on. Most requests treat code 0 as success, toast
 * the server message or send the fallback string resource otherwise, and emit stopWaiting last.
 * List and detail results first pass through dealWithMessageData, which rewrites notification text
 * in place from placeholders carried in each item's action. messageIndex is the only state kept
 * between calls.
 */
package com.zallavia.main.ui.home.message

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.MsgNotiItem
import okhttp3.MediaType
import okhttp3.RequestBody

class MessageVm : BaseVM() {

    /**
     * Single event channel for every method here. Callbacks often assign it two or three times in
     * a row, such as a result key followed by stopWaiting, so the order of assignments is part of
     * what observers rely on.
     */
    val action: BaseLiveData<MessageAction> = BaseLiveData()

    /**
     * 1-based page index used by loadMessage. It moves before each request is sent and is moved
     * back on failure, so a failed next-page load is retried as the same page on the next call.
     */
    var messageIndex = 1

    /**
     * The caller's pageNumber argument is sent as the page size, while the page index sent to the
     * server comes from messageIndex. The empty-string defaults and sort asc are copied unchanged
     * into the api object.
     */
    fun loadMessage(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        pageNumber: Int,
        notificationFlag: String = "",
        notificationTitle: String = "",
        orderBy: String = "",
        readingStatus: String = "",
        sort: String = "asc",
        isFresh: Boolean = false
    ) {
        // Example: after pages 1 and 2 have loaded, messageIndex is 2. A plain call raises it to 3
        // and requests page 3, while isFresh=true requests page 1 again.
        if (isFresh) {
            messageIndex = 1
        } else {
            messageIndex += 1
        }
        EasyHttp.post(lifecycleOwner).api(GetMessageApi().apply {
            this.pageNumber = messageIndex
            this.pageSize = pageNumber
            this.notificationFlag = notificationFlag
            this.notificationTitle = notificationTitle
            this.orderBy = orderBy
            this.readingStatus = readingStatus
            this.sort = sort
        }).request(object : OnHttpListener<BaseResponse<MsgNotiItem>> {

            override fun onSucceed(result: BaseResponse<MsgNotiItem>?) {
                // Success needs both a non-null body and code 0. Any other code takes the else
                // branch, which also undoes the page increment.
                if (result != null && result.code == 0) {
                    if (result.data?.result != null) {
                        // The return value is ignored because each item is edited in place. The
                        // list emitted next therefore already holds the rewritten
                        // notificationContent.
                        dealWithMessageData(result.data?.result)
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_success", result.data!!.result!!
                        )
                    } else {
                        // A successful response with no list still emits the success key, carrying
                        // an empty list, so the observer can treat it as an empty page.
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_success", arrayListOf<Any>()
                        )
                    }
                } else {
                    // Example: index 4 after a failed load goes back to 3. Index 1 is never
                    // lowered to 0.
                    if (messageIndex != 1) {
                        messageIndex -= 1
                    }
                    // When the server sends a message, only a toast is emitted and no
                    // action_load_message_error. The error key is sent only on the fallback path
                    // below.
                    if (result?.message != null) {
                        this@MessageVm.action.value = MessageAction(
                            "showToast", result.message!!
                        )
                    } else {
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_error", context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
                // Emitted after the result key on every branch, so the observer can end its
                // loading state whatever the outcome.
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                // Transport or parse failures roll back the page in the same way as a non-zero
                // code.
                if (messageIndex != 1) {
                    messageIndex -= 1
                }
                this@MessageVm.action.value = MessageAction(
                    "action_load_message_error", context.resources.getString(R.string.网络提示_请稍后重试)
                )
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
                this@MessageVm.action.value = MessageAction(
                    "action_load_message_success"
                )
            }
        })
    }

    /**
     * Fetches one notification by id and passes it through the single-item dealWithMessageData
     * before emitting it. No startWaiting is sent here, but both callbacks end with stopWaiting.
     */
    fun loadMessageDetail(
        lifecycleOwner: LifecycleOwner, context: Context, notiId: Long
    ) {
        EasyHttp.post(lifecycleOwner).api(GetMessageDetail().apply {
            notificationId = notiId
        }).request(object : OnHttpListener<BaseResponse<MsgNotiItem.MsgNotiSubItem>> {

            override fun onSucceed(result: BaseResponse<MsgNotiItem.MsgNotiSubItem>?) {
                if (result != null && result.code == 0) {
                    // A code-0 response with null data emits no detail key at all, only the final
                    // stopWaiting.
                    if (result.data != null) {
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_detail_success",
                            dealWithMessageData(result.data) ?: MsgNotiItem.MsgNotiSubItem()
                        )
                    }
                } else {
                    if (result?.message != null) {
                        this@MessageVm.action.value = MessageAction(
                            "showToast", result.message!!
                        )
                    } else {
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_detail_error",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "action_load_message_detail_error",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }
        })
    }

    /**
     * Same flow as loadMessageDetail, but for an announcement id. It emits the same
     * action_load_message_detail_* keys, so an observer cannot tell from the key which of the two
     * requests answered.
     */
    fun loadAnnouncementDetail(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        notiId: Long
    ) {
        EasyHttp.post(lifecycleOwner).api(GetAnnouncementDetail().apply {
            announcementId = notiId
        }).request(object : OnHttpListener<BaseResponse<MsgNotiItem.MsgNotiSubItem>> {

            override fun onSucceed(result: BaseResponse<MsgNotiItem.MsgNotiSubItem>?) {
                if (result != null && result.code == 0) {
                    if (result.data != null) {
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_detail_success",
                            dealWithMessageData(result.data) ?: MsgNotiItem.MsgNotiSubItem()
                        )
                    } else {
                        // Unlike loadMessageDetail, a code-0 response without data here emits the
                        // detail error key with no payload.
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_detail_error"
                        )
                    }
                } else {
                    if (result?.message != null) {
                        this@MessageVm.action.value = MessageAction(
                            "showToast", result.message!!
                        )
                    } else {
                        this@MessageVm.action.value = MessageAction(
                            "action_load_message_detail_error",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "action_load_message_detail_error",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }
        })
    }

    /**
     * Marks one notification read by posting a JSON array body that holds only notiId, so 42 is
     * sent as [42]. Both callbacks are empty, so neither success nor failure reaches action, and
     * the waiting state is never touched.
     */
    fun updateMessageReadStatue(lifecycleOwner: LifecycleOwner, context: Context, notiId: Long) {
        EasyHttp.post(lifecycleOwner).api(UpdateMessageStatus())
            .body(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toJson(arrayOf(notiId))
                )
            ).request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                }

                override fun onFail(e: Exception?) {
                }
            })
    }

    /**
     * Emits startWaiting before the request. Each callback below emits stopWaiting, so the waiting
     * indicator is paired with this request.
     */
    fun getUserTimezone(lifecycleOwner: LifecycleOwner, context: Context, customerId: String) {
        this@MessageVm.action.value = MessageAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(GetUserTimezoneApi().apply {
            this.customerId = customerId
        }).request(object : OnHttpListener<BaseResponse<UserTimeZoneBean>> {
            override fun onSucceed(result: BaseResponse<UserTimeZoneBean>?) {
                if (result != null && result.code == 0) {
                    val data = result.data
                    if (data != null) {
                        // The payload is the UserTimeZoneBean from the response.
                        this@MessageVm.action.value = MessageAction(
                            "action_get_user_time_zone_success", data
                        )
                    } else {
                        this@MessageVm.action.value = MessageAction("action_get_user_time_zone_fail")
                    }
                } else if (result?.message != null) {
                    this@MessageVm.action.value = MessageAction(
                        "showToast",
                        result.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                } else {
                    this@MessageVm.action.value = MessageAction(
                        "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            // On failure, stopWaiting and the fail key are always sent. A TokenException stops
            // there without a toast, while any other exception also gets the fallback toast.
            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
                this@MessageVm.action.value = MessageAction("action_get_user_time_zone_fail")
                if (e is TokenException) return
                this@MessageVm.action.value = MessageAction(
                    "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }

        })
    }

    /**
     * customerId and timezone travel as fields of the api object. Success emits a key with no
     * payload, so the observer must already hold the value it asked to save.
     */
    fun saveUserTimezone(
        lifecycleOwner: LifecycleOwner, context: Context, customerId: String, timezone: String
    ) {
        this@MessageVm.action.value = MessageAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(SaveUserTimezoneApi().apply {
            this.customerId = customerId
            this.timezone = timezone
        }).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    this@MessageVm.action.value = MessageAction(
                        "action_save_user_time_zone_success"
                    )
                } else if (result?.message != null) {
                    this@MessageVm.action.value = MessageAction(
                        "showToast",
                        result.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                } else {
                    this@MessageVm.action.value = MessageAction(
                        "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
                if (e is TokenException) return
                this@MessageVm.action.value = MessageAction(
                    "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /**
     * Follows the same start/stop waiting pairing and TokenException handling as saveUserTimezone.
     * The request carries only customerId.
     */
    fun saveUserTimezoneToStation(
        lifecycleOwner: LifecycleOwner, context: Context, customerId: String
    ) {
        this@MessageVm.action.value = MessageAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(SaveUserTimezoneToStationApi().apply {
            this.customerId = customerId
        }).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    this@MessageVm.action.value = MessageAction(
                        "action_save_user_time_zone_to_station_success"
                    )
                } else if (result?.message != null) {
                    this@MessageVm.action.value = MessageAction(
                        "showToast",
                        result.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                } else {
                    this@MessageVm.action.value = MessageAction(
                        "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
                if (e is TokenException) return
                this@MessageVm.action.value = MessageAction(
                    "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /**
     * Waiting is paired as in the other time-zone calls. On success the observer receives the
     * station bean under action_get_station_time_zone.
     */
    fun getStationTimezone(lifecycleOwner: LifecycleOwner, context: Context, customerId: String) {
        this@MessageVm.action.value = MessageAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(GetStationTimezoneApi().apply {
            this.customerId = customerId
        }).request(object : OnHttpListener<BaseResponse<StationTimeZoneBean>> {
            override fun onSucceed(result: BaseResponse<StationTimeZoneBean>?) {
                if (result != null && result.code == 0) {
                    // A code-0 response with null data still emits the same key, with a
                    // default-constructed StationTimeZoneBean. Every code-0 response therefore
                    // hands the observer a bean.
                    if (result.data != null) {
                        this@MessageVm.action.value = MessageAction(
                            "action_get_station_time_zone", result.data!!
                        )
                    } else {
                        this@MessageVm.action.value = MessageAction(
                            "action_get_station_time_zone", StationTimeZoneBean()
                        )
                    }
                } else if (result?.message != null) {
                    this@MessageVm.action.value = MessageAction(
                        "showToast",
                        result.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                } else {
                    this@MessageVm.action.value = MessageAction(
                        "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
                if (e is TokenException) return
                this@MessageVm.action.value = MessageAction(
                    "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /**
     * Unlike the other time-zone saves, the whole StationTimeZoneBean is serialized by Gson into
     * the JSON request body instead of being set on the api object.
     */
    fun saveStationTimeZone(
        lifecycleOwner: LifecycleOwner, context: Context, data: StationTimeZoneBean
    ) {
        this@MessageVm.action.value = MessageAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(SaveStationTimezoneApi()).body(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(data)
            )
        ).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    this@MessageVm.action.value = MessageAction(
                        "action_save_station_time_zone_success"
                    )
                } else if (result?.message != null) {
                    this@MessageVm.action.value = MessageAction(
                        "showToast",
                        result.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                } else {
                    this@MessageVm.action.value = MessageAction(
                        "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
            }

            override fun onFail(e: Exception?) {
                this@MessageVm.action.value = MessageAction(
                    "stopWaiting", ""
                )
                if (e is TokenException) return
                this@MessageVm.action.value = MessageAction(
                    "showToast", context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /**
     * Processes each item in place and returns the same list object. When data is null it returns
     * a new empty list, so callers never get null.
     */
    fun dealWithMessageData(data: List<MsgNotiItem.MsgNotiSubItem>?): List<MsgNotiItem.MsgNotiSubItem> {
        data?.forEach {
            processMsgNotiSubItem(it)
        }
        return data ?: arrayListOf()
    }

    /**
     * Single-item variant: a non-null item is processed in place and the same object is returned,
     * while null is returned as null.
     */
    fun dealWithMessageData(item: MsgNotiItem.MsgNotiSubItem?): MsgNotiItem.MsgNotiSubItem? {
        item?.let {
            processMsgNotiSubItem(it)
        }
        return item
    }

    /**
     * Only items whose action starts with the dynamic time-zone prefix are changed. The text after
     * the prefix must be a JSON array of TimeZoneUtil.TimeZoneValueBean, and each bean's key is a
     * placeholder that is replaced in notificationContent.
     */
    private fun processMsgNotiSubItem(item: MsgNotiItem.MsgNotiSubItem) {
        item.action?.let { action ->
            // 检查是否以"action_dynamicTimezone#"开头
            if (action.startsWith("action_dynamicTimezone#")) {
                // 截取字符串（去掉"action_dynamicTimezone#"部分）
                val jsonStr = action.substring("action_dynamicTimezone#".length)
                // Any exception from parsing or conversion is caught. Because notificationContent
                // is assigned only after every replacement has finished, a failure partway through
                // leaves the original text untouched.
                try {
                    // 将字符串转换为TimeZoneValueBean对象列表
                    val timeZoneValueBeans: List<TimeZoneUtil.TimeZoneValueBean> =
                        GsonUtils.fromJson(
                            jsonStr, Array<TimeZoneUtil.TimeZoneValueBean>::class.java
                        ).toList()

                    // Null content is treated as empty. After a successful parse, such an item
                    // ends up with an empty string instead of null.
                    var contentStr: String = item.notificationContent ?: ""

                    // 遍历所有TimeZoneValueBean对象，替换内容中的占位符（带时区的转换为本地时间）
                    timeZoneValueBeans.forEach { timeZoneValueBean ->
                        if (timeZoneValueBean.timezone.isNullOrEmpty()) {
                            // Without a timezone, the raw value is inserted as is. String.replace
                            // swaps every occurrence, so content "Start {t}, end {t}" with key
                            // "{t}" and value "08:00" becomes "Start 08:00, end 08:00".
                            contentStr = contentStr.replace(
                                timeZoneValueBean.key, timeZoneValueBean.value
                            )
                        } else {
                            // With a timezone, the zone and value are passed to
                            // TimeZoneUtil.getTimeZoneValueToLocalTime, and the string it returns
                            // replaces the key. Beans are applied in array order, so a key that
                            // appears in text inserted by an earlier bean is replaced as well.
                            val localTime = TimeZoneUtil.getTimeZoneValueToLocalTime(
                                timeZoneValueBean.timezone, timeZoneValueBean.value
                            )
                            contentStr = contentStr.replace(
                                timeZoneValueBean.key, localTime
                            )
                        }
                    }

                    item.notificationContent = contentStr
                    // Logs the full rewritten content at info level after every successful
                    // rewrite.
                    Log.i("TAG-TAG", contentStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 处理解析错误
                    Log.e("TAG-TAG", "处理时区数据失败: ${e.message}")
                }
            }
        }
    }
}
