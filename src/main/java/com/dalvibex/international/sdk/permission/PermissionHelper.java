/*
 * Checks and requests runtime permissions through the AndroidX compat helpers. requestPermission
 * runs its arguments through hasPermission, so the system prompt lists only what is still missing,
 * and the answer arrives in the activity's onRequestPermissionsResult under requestCode.
 */
package com.dalvibex.international.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * True only when the grant state equals PERMISSION_GRANTED, so a denied permission, or one the
     * manifest does not declare, reads false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks only for those of the permissions not yet granted; nothing when all are. */
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
