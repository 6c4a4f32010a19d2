/*
 * Tracks one repeating permission-password task. Starting cancels any previous task and schedules
 * a new one after 1 second, then every 300 seconds (5 * 60); stopping cancels and clears it.
 */
package com.zallavia.local.util.password

import com.blankj.utilcode.util.ThreadUtils
import java.util.concurrent.TimeUnit

object SendPermissionPassword {

    var simpleTask: ThreadUtils.SimpleTask<Boolean>? = null
    fun startSendPermissionPassword() {
        try {
            //防止线程重复执行
            if (simpleTask != null) {
                simpleTask!!.cancel()
            }
            simpleTask = SendPermissionPasswordTask()
            ThreadUtils.executeByCachedAtFixRate(
                simpleTask,
                1,
                5 * 60,
                TimeUnit.SECONDS
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopSendPermissionPassword() {
        try {
            if (simpleTask != null) {
                simpleTask!!.cancel()
                simpleTask = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-off delivery through the pass-through path, with results going to
     * SendPermissionPasswordBySimpleListener.
     */
    fun sendPermissionPasswordBySimple(){
        val listener = SendPermissionPasswordBySimpleListener()
        PermissionPasswordBean(listener).sendDirectPassword()
    }
}
