// Stand-in for the support library's ActivityCompat as arouter-api 1.5.2 calls it. The Android build's Jetifier
// rewrites those calls to androidx.core.app.ActivityCompat; this build has no Jetifier, so they land here and go on there.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.app.ActivityCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
