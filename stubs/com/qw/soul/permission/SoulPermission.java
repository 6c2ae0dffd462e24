// Stand-in for SoulPermission (not served by any registry): checks a permission against the
// application context and opens this app's settings page; it never shows a system prompt.
package com.qw.soul.permission;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

public class SoulPermission {
    private static final SoulPermission INSTANCE = new SoulPermission();

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void checkAndRequestPermission(String permission, CheckRequestPermissionListener listener) {
        boolean granted = context().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        Permission p = new Permission(permission, granted);
        // A permission that isn't granted goes straight to onPermissionDenied here, whereas
        // SoulPermission first asks the user through the system request dialog and reports what
        // they chose.
        if (granted) listener.onPermissionOk(p);
        else listener.onPermissionDenied(p);
    }

    public void goPermissionSettings() {
        Context context = context();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
