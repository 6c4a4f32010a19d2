/*
 * Selects how electric-info rows are titled.
 */
package com.zallavia.local.ui.electricinfo.bean

enum class DateType {
    MONTH,
    YEAR,
    TOTAL
}
