package com.zallavia.main.ui.storesystem

/**
 * Bundle key for the module list JSON, written by newInstance and read in initView.
 */
const val INTENT_MODULE_LIST = "INTENT_MODULE_LIST"

const val INTENT_MODULE_ID = "INTENT_MODULE_ID"

/**
 * Broadcast after settings were written, so the screens showing device points read them again.
 */
const val REFRESH_LOCAL_POINT_ACTION = "REFRESH_LOCAL_POINT_ACTION"
