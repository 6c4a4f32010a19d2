package com.zallavia.main

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication
import java.io.File

/**
 * Test host (registered for every test in robolectric.properties): hands ARouter the route table that
 * arouter-compiler generated. ARouter.init (AppApplication.onCreate) finds the classes of the package
 * com.alibaba.android.arouter.routes by scanning the APK's dex files, which a Robolectric host does not have;
 * when the app version is the one it last saw, it reads their names from its cache (SharedPreferences
 * SP_AROUTER_CACHE) instead. Once the application is attached, before its onCreate, this fills that cache from
 * the classpath, and clears ARouter's static state so that each test's application starts ARouter as a new
 * process would.
 */
@Implements(Application::class)
class ARouterCacheShadow : ShadowApplication() {

    override fun callAttach(context: Context) {
        super.callAttach(context)
        if (context.packageName == "android") return // the system application Robolectric attaches first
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
}
