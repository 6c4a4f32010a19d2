package com.zallavia.main.util

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats numbers with a DecimalFormat pattern (half-up, '.' as the decimal point in every language).
 */
object DecimalFormatUtil {

    fun format(pattern: String, value: Double): String =
        DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(value)
}
