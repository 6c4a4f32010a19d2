package com.zallavia.main.ui.home.alarm

/**
 * One slice of a pie chart: its value, label, color and the data it stands for.
 */
class PerData(var `val`: Float, var par: String, var color: Int, var beanData: Any? = null) {
    constructor(value: Int, par: String, color: Int, beanData: Any? = null) : this(value.toFloat(), par, color, beanData)
}
