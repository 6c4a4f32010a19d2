// A small replacement for the ToastUtils library (com.hjq.toast), written for this app: shows an Android Toast
// from any thread, replacing the one still showing. init(Application) must run first (in the Application).
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApplication;
    private static Toast sToast;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(int id) {
        show(sApplication.getText(id));
    }

    public static void show(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        Runnable show = () -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
            sToast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
