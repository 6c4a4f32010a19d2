// A small replacement for the XXPermissions library (com.hjq.permissions), written for this app: checks permissions
// with checkSelfPermission and asks for the missing ones through Android's runtime permission request, made from a
// headless fragment added to the activity; the callback gets the granted and denied lists. Permissions the running
// Android version does not ask for (Bluetooth scan/connect before 12, storage writes from 13) count as granted.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getActivity());
    }

    public XXPermissions permission(String permission, String... more) {
        add(permission);
        for (String p : more) {
            add(p);
        }
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        for (String p : permissions) {
            add(p);
        }
        return this;
    }

    private void add(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String p : permissions) {
            if (!granted(context, p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean granted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 31
                && (Permission.BLUETOOTH_SCAN.equals(permission) || Permission.BLUETOOTH_CONNECT.equals(permission))) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 33 && Permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This stub checks nothing against the manifest and sends every missing permission through
     * Android's runtime request dialog. The XXPermissions library, in debug mode, throws when a
     * requested permission is not declared in the manifest, and it opens system settings pages for
     * special permissions that the runtime dialog cannot grant.
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!granted(context, p)) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        FragmentActivity activity = activity(context);
        if (activity == null) {
            report(null, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.callback = callback;
        fragment.asked = denied.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    private void report(Activity activity, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String p : permissions) {
            if (granted(context, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                never |= activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        callback.onDenied(denied, never);
    }

    private static FragmentActivity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions once it is added, reports and removes itself when the answer comes. */
    public static final class RequestFragment extends Fragment {
        XXPermissions request;
        OnPermissionCallback callback;
        String[] asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(asked, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.report(getActivity(), callback);
        }
    }
}
