package com.zallavia.main

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowApplication
import java.io.File

/**
 * Test host (registered for every test in robolectric.properties): hands ARouter the route table that
 * arouter-compiler generated. ARouter.init (AppApplication.onCreate) finds the classes of the package
 * com.alibaba.android.arouter.routes by scanning the APK's dex files, which a Robolectric host does not have;
 * when the app version is the one it last saw, it reads their names from its cache (SharedPreferences
 * SP_AROUTER_CACHE) instead. Once the application is attached, before its onCreate, this fills that cache from
 * the classpath, and clears ARouter's static state so that each test's application starts ARouter as a new
 * process would. When the test ends (Robolectric ends its application with onTerminate), the screens it left open
 * are paused and destroyed, as leaving them would: their timers stop polling and their pending answers are dropped,
 * so none reaches the next test's server or screens (a screen that throws on closing is left as it is).
 */
@Implements(Application::class)
class ARouterCacheShadow : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    override fun callAttach(context: Context) {
        super.callAttach(context)
        if (context.packageName == "android") return // the system application Robolectric attaches first
        application.registerActivityLifecycleCallbacks(open)
        val pkg = "com/alibaba/android/arouter/routes"
        val names = HashSet<String>()
        for (url in javaClass.classLoader!!.getResources(pkg)) {
            File(url.toURI()).list()?.filter { it.endsWith(".class") }
                ?.forEach { names += pkg.replace('/', '.') + "." + it.removeSuffix(".class") }
        }
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", names)
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", @Suppress("DEPRECATION") info.versionCode)
            .commit()
        for (c in listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter"))) {
            c.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear")
            .apply { isAccessible = true }.invoke(null)
    }

    /** The activities of this test's application not yet destroyed, with whether each is resumed. */
    private val open = object : Application.ActivityLifecycleCallbacks {
        val resumed = LinkedHashMap<Activity, Boolean>()
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { resumed[activity] = false }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) { resumed[activity] = true }
        override fun onActivityPaused(activity: Activity) { resumed[activity] = false }
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) { resumed.remove(activity) }
    }

    @Implementation
    protected fun onTerminate() {
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        for ((activity, isResumed) in open.resumed.toList().reversed()) {
            runCatching {
                if (isResumed) instrumentation.callActivityOnPause(activity)
                instrumentation.callActivityOnDestroy(activity)
            }
        }
    }
}
