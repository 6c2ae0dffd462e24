/*
 * A transparent activity that XiaoMiPushMessageReceiver starts with a "permissions" string array
 * extra. It asks the user for those permissions when any of them is missing. When at least one is
 * granted, it re-registers Xiaomi push through XiaoMiPushPlugin.reInitial and then closes itself.
 */
package com.nd.sdp.push.xiaomi;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.nd.sdp.hyacinthpush.core.TransparentActivity;

public class PermissionActivity extends TransparentActivity {
    private final static int PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission requests exist only from API 23, so older versions skip the check
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String[] permissions = getIntent().getStringArrayExtra("permissions");
        for (int i = 0; i < permissions.length; i++) {
            int ret = checkSelfPermission(permissions[i]);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested as soon as one entry is missing, and the break
                // keeps the request from being made again for later entries.
                requestPermissions(permissions, PERMISSION_REQUEST);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                boolean success = false;
                // One granted entry is enough: results {GRANTED, DENIED} set success to true.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        success = true;
                    }
                }

                if (success) {
                    XiaoMiPushPlugin.reInitial(getApplication());
                }

                // finish runs whether or not anything was granted.
                finish();
            }
            break;
            default:
                break;
        }
    }
}
