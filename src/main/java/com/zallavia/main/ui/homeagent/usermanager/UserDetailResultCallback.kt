package com.zallavia.main.ui.homeagent.usermanager

import android.app.Activity
import android.content.Intent
import com.hjq.base.BaseActivity

/** The customer was changed or deleted on the detail screen: the list reloads. */
class UserDetailResultCallback(private val activity: UserManagerActivity) : BaseActivity.OnActivityCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) activity.rlRefresh?.autoRefresh(0)
    }
}
