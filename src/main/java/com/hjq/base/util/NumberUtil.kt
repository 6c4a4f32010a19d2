/*
 * Converts nullable strings to numbers with zero as the fallback, formats decimals to a fixed
 * scale, and splits integer counts into percentages that add up to 100. The split uses the largest
 * remainder method on a scale of thousandths. Each method catches its own exceptions and prints
 * the stack trace instead of throwing.
 */
package com.hjq.base.util

import java.math.BigDecimal

object NumberUtil {

    /**
     * 转换成 Int 类型
     *
     * @param source
     * @return
     */
    fun parseInt(source: String?): Int {
        return try {
            // Null or empty gives 0 without a throw; text such as "1.5" or " 3" makes toInt throw,
            // and the catch turns that into 0.
            if (source.isNullOrEmpty()) 0 else source.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 转换成 Long 类型
     *
     * @param source
     * @return
     */
    fun parseLong(source: String?): Long {
        return try {
            if (source.isNullOrEmpty()) 0 else source.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 转换成 Float 类型
     *
     * @param source
     * @return
     */
    fun parseFloat(source: String?): Float {
        return try {
            if (source.isNullOrEmpty()) 0f else source.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            0f
        }
    }

    /**
     * 转换成 Double 类型
     *
     * @param source
     * @return
     */
    fun parseDouble(source: String?): Double {
        return try {
            if (source.isNullOrEmpty()) 0.0 else source.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    /**
     * 获取精度的 Double
     *
     * @param source
     * @param newScale 精度位数
     * @param retainZero 是否去掉末尾的 0 ，比如：11.0000，显示 11(类型 true) or 11.0000(类型 false)
     * @return String
     */
    @JvmOverloads
    fun parseDoubleScale(source: String?, newScale: Int, retainZero: Boolean = false): String {
        return try {
            // A null source is read as "0". HALF_UP turns "2.345" at scale 2 into 2.35, and
            // non-numeric text lands in the catch, which returns "0".
            val decimal = BigDecimal(source ?: "0").setScale(newScale, BigDecimal.ROUND_HALF_UP)
            // stripTrailingZeros turns 11.0000 into 11, and toPlainString keeps a value like 100
            // from showing as 1E+2.
            if (retainZero) decimal.stripTrailingZeros().toPlainString()
            else decimal.toPlainString()

        } catch (e: Exception) {
            e.printStackTrace()
            "0"
        }
    }


    /**
     * 按最大余数法计算各元素的百分比，使总和为 100
     * 方式：
     *  1. 首先计算出总和
     *  2. 计算每个元素的千分比（占比 * 1000），并向下取整
     *  3. 计算每个元素取整后的总和
     *  4. 计算每个元素的小数部分
     *  5. 如果总和小于1000，则每次将小数部分最大的元素+1，直到总和等于1000
     *      - 遍历每个元素的小数部分，找出当前最大的元素，然后将该元素+1
     *      - 并将该元素的小数部分置为0，其他的不变
     *      - 然后将总和+1
     *  6. 将每个元素除以10，转换成百分比（保留一位小数）
     *
     * @param arr 需要计算占比的数组
     * @return 每个元素对应的百分比
     */
    fun getPercentValue(arr: IntArray): DoubleArray {
        val multiple = 1000
        var total = 0.0
        for (i in arr) {
            total += i.toDouble()
        }
        // An all-zero or empty array would divide by zero below, so every share comes back as 0.0
        // in an array of the same length.
        if (total == 0.0) {
            return DoubleArray(arr.size)
        }
        val tempArr = DoubleArray(arr.size)
        for (i in arr.indices) {
            // Each share in thousandths, so for [1, 1, 1] each entry is 333.33...
            tempArr[i] = arr[i] / total * 10 * 100
        }
        val resultArr = DoubleArray(tempArr.size)

        for (i in tempArr.indices) {
            resultArr[i] = Math.floor(tempArr[i])
        }
        // 矫正百分比
        var countSum = 0.0
        for (i in resultArr.indices) {
            countSum += resultArr[i]
        }
        //小数位百分比
        val resultOfDecimal = DoubleArray(tempArr.size)

        for (i in tempArr.indices) {
            resultOfDecimal[i] = tempArr[i] - Math.floor(tempArr[i])
        }
        // Flooring loses less than one unit per element, so this hands the missing units to the
        // largest fractional parts. For [1, 1, 1] the floors are 333 each (sum 999). The strict >
        // picks the first of equal remainders, so index 0 gets the unit, giving 33.4, 33.3, 33.3.
        while (countSum < 1000) {
            var maxValue = 0.0
            var maxIndex = 0

            for (i in resultOfDecimal.indices) {
                if (resultOfDecimal[i] > maxValue) {
                    maxValue = resultOfDecimal[i]
                    maxIndex = i
                }
            }
            ++resultArr[maxIndex]
            //已加完置为0
            resultOfDecimal[maxIndex] = 0.0
            ++countSum
        }
        // 缩小10倍，转换成百分比
        for (i in resultArr.indices) {
            // multiple / 100 is 10, so 334 thousandths becomes 33.4 percent.
            resultArr[i] = resultArr[i] / (multiple / 100)
        }
        return resultArr
    }
}
