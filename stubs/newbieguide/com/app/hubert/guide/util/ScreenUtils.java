// A small replacement for NewbieGuide's ScreenUtils, written for this app.
package com.app.hubert.guide.util;

import android.content.Context;

public class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
