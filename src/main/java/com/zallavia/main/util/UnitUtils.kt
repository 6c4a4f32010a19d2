package com.zallavia.main.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Power unit conversion: each step divides by 1000 (W to kW, kW to MW), rounded half-up to scale decimals.
 */
object UnitUtils {

    fun transPowerUnit(value: Double, steps: Int, scale: Int): Double =
        BigDecimal(value).movePointLeft(3 * steps).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
