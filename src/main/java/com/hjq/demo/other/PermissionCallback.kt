package com.hjq.demo.other

import com.hjq.demo.R
import com.hjq.permissions.OnPermissionCallback
import com.hjq.toast.ToastUtils

/**
 * Permission request callback that tells the user when permissions were refused.
 */
abstract class PermissionCallback : OnPermissionCallback {

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        ToastUtils.show(R.string.base_permission_denied)
    }
}
