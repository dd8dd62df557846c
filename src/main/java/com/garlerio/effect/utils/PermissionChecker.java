/*
 * Checks and requests the external storage write permission for an activity through the support
 * library helpers, which also handle platform versions without runtime permissions.
 */
package com.garlerio.effect.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garlerio.effect.support.BaseActivity;

public class PermissionChecker {

    /**
     * Request code passed to requestPermissions so the activity's result callback can tell this
     * request apart.
     */
    public static final int REQUEST_PERMISSION = 1619;

    public static void requestStoragePermission(BaseActivity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void requestPermission(BaseActivity activity, String permission) {
        // Already granted means no prompt; otherwise the system dialog is shown and the answer
        // arrives later in the activity's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION);
    }

    public static boolean hasPermission(BaseActivity activity, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(BaseActivity activity) {
        return hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
