package com.zallavia.main.ui.storesystem

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.delay

/**
 * After the device reported a written command as carried out: 3 s later the screens showing
 * device points are told to read them again (broadcast and [RxBus]), as after a system setting.
 */
suspend fun observeDeviceCmdSuccess(activity: Activity) {
    delay(3000L)
    activity.sendBroadcast(Intent(REFRESH_LOCAL_POINT_ACTION))
    RxBus.default.send(RxEvent.RELOAD_LOCAL_POINT, 0)
}
