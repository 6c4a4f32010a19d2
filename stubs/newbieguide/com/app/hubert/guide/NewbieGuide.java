// A small replacement for the NewbieGuide library, written for this app: the entry to build a guide overlay.
package com.app.hubert.guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(null, fragment);
    }
}
