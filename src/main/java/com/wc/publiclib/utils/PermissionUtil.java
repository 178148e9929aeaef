/*
 * Static runtime-permission helpers: a camera check that also asks for the permission when it is
 * missing, a plain granted check, and a rationale check that works on either a support Fragment or
 * an Activity.
 */
package com.wc.publiclib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public class PermissionUtil {
    public static final int REQUEST_CODE_CAMERA = 11;

    /**
     * Returns true only if the camera permission is already granted. Otherwise it starts the
     * system request, whose answer arrives later tagged REQUEST_CODE_CAMERA, and returns false.
     */
    public static boolean requestCameraPermissionFromActivity(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
            return false;
        }
        return true;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isShowRationale(Object obj, String permission) {
        if (obj instanceof Fragment) {
            return ((Fragment) obj).shouldShowRequestPermissionRationale(permission);
        } else if (obj instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) obj, permission);
        }
        // Any other object, including null, gives true.
        return true;
    }

}
