package com.hjq.demo.other;

import com.hjq.demo.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.toast.ToastUtils;

import java.util.List;

/**
 * Permission request callback that tells the user when permissions were refused.
 * Java, so that subclasses may override onDenied with or without nullable types.
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        ToastUtils.show(R.string.base_permission_denied);
    }
}
