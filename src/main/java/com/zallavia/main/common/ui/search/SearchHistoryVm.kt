/*
 * Keeps up to ten recent keywords for each search type, stored as a JSON string array in SPUtils
 * under one key per type 0 to 3. getHistory parses a new list, setHistory edits that list and
 * writes it back, and deleteHistory drops the key. Other types read as empty and are never
 * written.
 */
package com.zallavia.main.common.ui.search

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.app.vm.vm.BaseVM
import java.lang.reflect.Type

class SearchHistoryVm : BaseVM() {

    fun setHistory(value: String, type: Int) {
        val history = getHistory(type)
        // A repeated keyword moves instead of duplicating: ["a","b","c"] plus "c" gives
        // ["c","a","b"].
        if (history.contains(value)){
            history.remove(value)
            history.add(0,value)
        } else {
            history.add(0,value)
        }
        //只保存10条
        if (history.size>10){
            // Each call adds at most one entry, so dropping the oldest keeps the list at ten.
            history.removeAt(history.size - 1)
        }
        when(type){
            0 -> SPUtils.getInstance().put("STATION_SEARCH_HISTORY",GsonUtils.toJson(history))
            1 -> SPUtils.getInstance().put("INVERTER_SEARCH_HISTORY",GsonUtils.toJson(history))
            2 -> SPUtils.getInstance().put("LOGGER_SEARCH_HISTORY",GsonUtils.toJson(history))
            3 -> SPUtils.getInstance().put("OTHER_SEARCH_HISTORY",GsonUtils.toJson(history))
        }
    }

    fun deleteHistory(type: Int) {
        when(type){
            0 -> SPUtils.getInstance().remove("STATION_SEARCH_HISTORY")
            1 -> SPUtils.getInstance().remove("INVERTER_SEARCH_HISTORY")
            2 -> SPUtils.getInstance().remove("LOGGER_SEARCH_HISTORY")
            3 -> SPUtils.getInstance().remove("OTHER_SEARCH_HISTORY")
        }
    }

    /**
     * getHistory
     * @param type 0:电站搜索  1:逆变器搜索 2：采集器搜索 3 : 其他搜索
     */
    fun getHistory(type: Int): ArrayList<String> {

        val jsonObj: String = when(type){
            0 -> SPUtils.getInstance().getString("STATION_SEARCH_HISTORY")
            1 -> SPUtils.getInstance().getString("INVERTER_SEARCH_HISTORY")
            2 -> SPUtils.getInstance().getString("LOGGER_SEARCH_HISTORY")
            3 -> SPUtils.getInstance().getString("OTHER_SEARCH_HISTORY")
            else -> ""
        }
        // A missing stored value parses as "[]", giving an empty list.
        var json = if (jsonObj.isEmpty()) "[]" else jsonObj
        val type1: Type = object : TypeToken<ArrayList<String>>() {}.type
        return GsonUtils.fromJson<ArrayList<String>>(json, type1)
    }
}
