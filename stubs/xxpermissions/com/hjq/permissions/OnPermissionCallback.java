// A small replacement for the XXPermissions library (com.hjq.permissions), written for this app: the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The granted permissions; all tells whether every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never tells whether one of them may no longer be asked for. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
