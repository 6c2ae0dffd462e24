/*
 * Stand-in for the chat SDK vendor's repackaged support library ("v4xn"), which no registry serves:
 * the permission calls the SDK makes, passed to the platform.
 */
package android.support.v4xn.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
