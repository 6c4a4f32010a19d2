package com.zallavia.main.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.hjq.demo.other.AppConfig

/**
 * Opens this app's page in the app store of the build's market.
 */
object VersionManager {

    fun toAppStoreN(context: Context) {
        // NEW_TASK is needed because context need not be an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val store = if (AppConfig.isGaodeApp()) CommonConfig.TECENT_STORE else CommonConfig.GOOGLE_STORE
        // Otherwise the intent stays unpinned, and any market handler may open it.
        if (AppUtils.isAppInstalled(store)) intent.setPackage(store)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
