package com.ysbing.ypermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for YPermission's PermissionManager (com.ysbing.ypermission), which no registry we can
 * reach serves: it shows no request dialog, it reports the current grant state of the permissions
 * asked for.
 */
public class PermissionManager {

    /** Told whether every permission asked for is granted. */
    public abstract static class PermissionsListener {
        /** All granted. */
        public abstract void onPermissionGranted();

        /** Some not granted. */
        public void onPermissionDenied(List<NoPermission> noPermissions) {
        }
    }

    /** A permission that is not granted. */
    public static class NoPermission {
        public final String permission;

        public NoPermission(String permission) {
            this.permission = permission;
        }
    }

    public static void requestPermission(Activity activity, String[] permissions, PermissionsListener callback) {
        List<NoPermission> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(new NoPermission(permission));
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(denied);
        }
    }
}
