/*
 * Tracks every activity of the app through lifecycle callbacks that init must register once. The
 * activities are kept in a list in creation order, along with the one currently resumed.
 * Everything can be finished in one call.
 */
package com.hjq.demo.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the stack of open activities and the one in front.
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }

    /**
     * Activities in creation order, removed when destroyed.
     */
    private val activities = ArrayList<Activity>()

    var resumedActivity: Activity? = null
        private set

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishAllActivities() {
        // Iterates over a copy so that list changes from lifecycle callbacks during the loop
        // cannot disturb the iteration; activities already finishing are skipped.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) activity.finish()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only if the pausing activity is the one recorded, so a different activity
        // already recorded as resumed is kept.
        if (resumedActivity === activity) resumedActivity = null
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
