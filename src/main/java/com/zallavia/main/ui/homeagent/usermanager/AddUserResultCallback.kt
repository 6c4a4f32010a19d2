package com.zallavia.main.ui.homeagent.usermanager

import android.app.Activity
import android.content.Intent
import com.hjq.base.BaseActivity

/** A customer was added: the list reloads from its first page. */
class AddUserResultCallback(private val activity: UserManagerActivity) : BaseActivity.OnActivityCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) activity.rlRefresh?.autoRefresh(0)
    }
}
