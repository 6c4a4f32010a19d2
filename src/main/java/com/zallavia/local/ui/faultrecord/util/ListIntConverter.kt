/*
 * Lets Room store a List<Int> column as a JSON array string and read it back, using fastjson in
 * both directions.
 */
package com.zallavia.local.ui.faultrecord.util

import androidx.room.TypeConverter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

class ListIntConverter {
    /**
     * 将json数据转化成 numberBeans
     * @param json
     * @return
     */
    @TypeConverter
    fun jsonToModel(json: String): List<Int> {
        // The anonymous TypeReference subclass keeps the generic List<Int> type, so fastjson
        // builds a list of Int.
        val typeToken = object : TypeReference<List<Int>>() {}
        return JSON.parseObject<List<Int>>(json, typeToken.type)
    }

    /**
     * 把numberBeans转换成json数据
     * @param model
     * @return
     */
    @TypeConverter
    fun modelToJson(model: List<Int>): String {
        return JSON.toJSONString(model)
    }
}
