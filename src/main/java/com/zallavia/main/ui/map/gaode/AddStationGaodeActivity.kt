package com.zallavia.main.ui.map.gaode

/**
 * The menu listener compares these codes as strings, e.g. "701".
 */
const val STATION_TYPE_PV = 701

const val STATION_TYPE_PS = 702

const val STATION_TYPE_MICRO = 703
