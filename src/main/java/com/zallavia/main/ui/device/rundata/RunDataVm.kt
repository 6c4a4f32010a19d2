/*
 * Fetches run data for one device or one station over HTTP and reports each outcome as a
 * RunDataAction posted to action, which observers tell apart by its string tag. Both fetch methods
 * share the same callback logic. Code 0 with data gives a success tag, or a refresh-success tag
 * when isRefresh is set. Other outcomes post a toast action plus a failure action. i18nPrevention
 * is separate: outside the China locale it strips Chinese text from a DeviceRunData in place,
 * renaming groups and dropping items, header columns and whole groups, and the fetch methods do
 * not call it.
 */
package com.zallavia.main.ui.device.rundata

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.device.GetDeviceRunDataApi
import com.zallavia.main.ui.device.GetStationRunDataApi
import com.zallavia.main.util.LanUtils

class RunDataVm : BaseVM() {
    /**
     * Every fetch result lands here with one of the tags "ACTION_GET_RUN_DATA_SUCCESS",
     * "ACTION_REFRESH_GET_RUN_DATA_SUCCESS", "ACTION_GET_RUN_DATA_FAILED" or "showToast", the
     * success tags carrying the DeviceRunData and the toast tag carrying the message text.
     */
    val action = BaseLiveData<RunDataAction>()

    /**
     * Inside both fetch methods the isRefresh parameter shadows this field, so the field has no
     * effect on which success tag they post.
     */
    var isRefresh = false

    /**
     * Matches one character in the range U+4E00 to U+9FA5, so contains() is true when at least one
     * such ideograph appears anywhere in the text.
     */
    var chineseRegex = "[\u4E00-\u9FA5]".toRegex()

    /**
     * Posts GetDeviceRunDataApi with the given deviceId, bound to lifecycleOwner; context is used
     * only to load the fallback toast text.
     */
    fun getDeviceRunData(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        deviceId: Long,
        isRefresh: Boolean = false
    ) {
        EasyHttp.post(lifecycleOwner).api(GetDeviceRunDataApi().apply {
            this.deviceId = deviceId
        })
            .request(object : OnHttpListener<BaseResponse<DeviceRunData>> {
                override fun onSucceed(result: BaseResponse<DeviceRunData>?) {
                    // A null result posts no action at all, so observers get neither success nor
                    // failure.
                    if (result != null) {
                        if (result.code == 0) {
                            result.data?.let {
                                if (isRefresh) {
                                    action.value =
                                        RunDataAction("ACTION_REFRESH_GET_RUN_DATA_SUCCESS", it)
                                } else {
                                    action.value = RunDataAction("ACTION_GET_RUN_DATA_SUCCESS", it)
                                }
                            } ?: run {
                                // A success code with null data counts as a failure but shows no
                                // toast.
                                action.value = RunDataAction("ACTION_GET_RUN_DATA_FAILED")
                            }
                        } else {
                            // On a nonzero code the server message is shown, or the generic retry
                            // string when it is null, and then a failure follows, so observers see
                            // the toast before the failure.
                            result.message?.let {
                                action.value = RunDataAction("showToast", it)
                            } ?: run {
                                action.value = RunDataAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                            action.value = RunDataAction("ACTION_GET_RUN_DATA_FAILED")
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // Token errors stop here without posting anything, so the screen gets neither
                    // a toast nor a failure from this callback.
                    if (e is TokenException) {
                        return
                    }
                    // Here failure is posted before the toast; getStationRunData's onFail posts
                    // them in the opposite order.
                    action.value = RunDataAction("ACTION_GET_RUN_DATA_FAILED")
                    action.value = RunDataAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }

    /**
     * Same flow as getDeviceRunData, but it sends GetStationRunDataApi with stationId and parses
     * the reply into the same DeviceRunData type.
     */
    fun getStationRunData(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        stationId: Long,
        isRefresh: Boolean = false
    ) {
        EasyHttp.post(lifecycleOwner).api(GetStationRunDataApi().apply {
            this.stationId = stationId
        })
            .request(object : OnHttpListener<BaseResponse<DeviceRunData>> {
                override fun onSucceed(result: BaseResponse<DeviceRunData>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            result.data?.let {
                                if (isRefresh) {
                                    action.value =
                                        RunDataAction("ACTION_REFRESH_GET_RUN_DATA_SUCCESS", it)
                                } else {
                                    action.value = RunDataAction("ACTION_GET_RUN_DATA_SUCCESS", it)
                                }
                            } ?: run {
                                action.value = RunDataAction("ACTION_GET_RUN_DATA_FAILED")
                            }
                        } else {
                            result.message?.let {
                                action.value = RunDataAction("showToast", it)
                            } ?: run {
                                action.value = RunDataAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                            action.value = RunDataAction("ACTION_GET_RUN_DATA_FAILED")
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    // Toast first, then failure, the reverse of the order in getDeviceRunData's
                    // onFail.
                    action.value = RunDataAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                    action.value = RunDataAction("ACTION_GET_RUN_DATA_FAILED")
                }
            })
    }

    /**
     * Edits listData in place and returns nothing; a null listData or the China locale leaves it
     * untouched, and any exception is swallowed by the outer catch, so edits made before the
     * exception remain.
     */
    fun i18nPrevention(listData: DeviceRunData?) {
        try {
            if (!LanUtils.isChina()) {
                // An explicit iterator is used so that whole groups can be dropped mid-loop with
                // iterator.remove() without a concurrent modification error.
                listData?.tableYcInfos?.let { it ->
                    val iterator = it.iterator()
                    while (iterator.hasNext()) {
                        val list = iterator.next()
                        // showType 1 is handled as a card list; every other value, including null,
                        // takes the table branch.
                        if (list.showType == 1) {
                            // card block: dataPoint is a list of items
                            if (list.groupName?.contains(chineseRegex) == true) {
                                list.groupName = "Info"
                            }
                            // dataPoint has no fixed type, so it is turned into JSON and read back
                            // as typed DeviceRunDataItem objects before filtering.
                            val string = GsonUtils.toJson(list.dataPoint)
                            val items: ArrayList<DeviceRunDataItem> = GsonUtils.fromJson(
                                string,
                                object : TypeToken<List<DeviceRunDataItem?>?>() {}.type
                            )
                            items.iterator().apply {
                                while (hasNext()) {
                                    val item = next()
                                    // An item is dropped if either its name or its val holds any
                                    // ideograph; for example, an item named Voltage whose val
                                    // contains one ideograph is removed.
                                    if (item.name?.contains(chineseRegex) == true || item.`val`?.contains(chineseRegex) == true) {
                                        remove()
                                    }
                                }
                            }

                            // A card group left with no items is removed from tableYcInfos;
                            // otherwise dataPoint is replaced by the filtered list, parsed back as
                            // a plain Any.
                            if (items.size == 0) {
                                iterator.remove()
                            } else {
                                list.dataPoint = GsonUtils.fromJson(
                                    GsonUtils.toJson(items),
                                    Any::class.java
                                )
                            }
                        } else {
                            // table block: dataPoint is a JSON object of rows
                            if (list.groupName?.contains(chineseRegex) == true) {
                                list.groupName = "Table"
                            }
                            val string = GsonUtils.toJson(list.dataPoint)
                            // The table dataPoint is read as a JSON object whose values are
                            // expected to be row arrays.
                            val item = GsonUtils.fromJson(string, JsonObject::class.java)
                            val keySetIterator = item.keySet().iterator()
                            val temp = arrayListOf<ArrayList<Any?>>()

                            while (keySetIterator.hasNext()) {
                                val key = keySetIterator.next()
                                val data = item.get(key)
                                // Each value that parses as a list becomes one row in temp; a
                                // value that does not parse is skipped silently by the empty
                                // catch.
                                try {
                                    val tempArray: ArrayList<ArrayList<Any?>> =
                                        arrayListOf()
                                    tempArray.add(
                                        GsonUtils.fromJson(
                                            data.toString(),
                                            object : TypeToken<List<Any?>?>() {}.type
                                        )
                                    )
                                    temp.addAll(tempArray)
                                } catch (e: Exception) {
                                }
                            }
                            val removeList = arrayListOf<Int>()
                            // Chinese headers are removed while their original positions are
                            // recorded; headIndex grows even after a removal, so with headers [A,
                            // X, B, Y], where X and Y are Chinese, removeList becomes [1, 3].
                            val itemHead = list.header.iterator()
                            var headIndex = 0
                            while (itemHead.hasNext()) {
                                val head = itemHead.next()
                                if (head.contains(chineseRegex)) {
                                    removeList.add(headIndex)
                                    itemHead.remove()
                                }
                                headIndex++
                            }
                            if (removeList.size > 0) {
                                // Descending order keeps the earlier indices valid: with rows of
                                // four cells, removing index 3 and then 1 leaves the cells under A
                                // and B, while ascending order would shift the cell that sat at
                                // index 3.
                                removeList.sortDescending()
                                removeList.forEach {
                                    temp.forEach { l ->
                                        if (it < l.size) {
                                            l.removeAt(it)
                                        }
                                    }
                                }
                            }
                            // A table group is removed only when no row could be parsed from its
                            // dataPoint.
                            if (temp.size == 0) {
                                iterator.remove()
                            }
                            list.dataPoint = GsonUtils.fromJson(
                                GsonUtils.toJson(item),
                                Any::class.java
                            )
                        }
                    }
                }
                // Status groups are filtered like card groups, but they are renamed "Status" and
                // an item's desp is checked instead of val; this runs even when tableYcInfos is
                // null.
                listData?.statusInfos
                    ?.let {
                        val iterator = it.iterator()

                        while (iterator.hasNext()) {
                            val list = iterator.next()
                            if (list.groupName?.contains(chineseRegex) == true) {
                                list.groupName = "Status"
                            }
                            val string = GsonUtils.toJson(list.dataPoint)
                            val items: ArrayList<DeviceRunDataItem> = GsonUtils.fromJson(
                                string,
                                object : TypeToken<List<DeviceRunDataItem?>?>() {}.type
                            )
                            items.iterator().apply {
                                while (hasNext()) {
                                    val item = next()
                                    if (item.name?.contains(chineseRegex) == true || item.desp?.contains(
                                            chineseRegex
                                        ) == true
                                    ) {
                                        remove()
                                    }
                                }
                            }

                            // A status group with no items left is removed; otherwise its
                            // dataPoint becomes the filtered list as a plain Any.
                            if (items.size == 0) {
                                iterator.remove()
                            } else {
                                list.dataPoint = GsonUtils.fromJson(
                                    GsonUtils.toJson(items),
                                    Any::class.java
                                )
                            }
                        }
                    }
            }
        } catch (e: Exception) {
        }
    }
}
