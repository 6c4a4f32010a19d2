/*
 * Marks which of two record point lists a history view should read.
 */
package com.zallavia.local.ui.main.fragment.history.bean

enum class ScreenType(type:Int) {
    NOSCREENTYPE(1),    //无屏端
    SCREENTYPE(2),      //屏端
}
