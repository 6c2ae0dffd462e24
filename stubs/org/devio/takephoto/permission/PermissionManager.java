// Stand-in for TakePhoto's permission checks (the TakePhoto library is not served by any
// registry): camera and storage for the pick methods, asked through the fragment.
package org.devio.takephoto.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import org.devio.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

public class PermissionManager {
    public static final int REQUEST_PERMISSIONS = 2000;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED, ONLY_CAMERA_DENIED, ONLY_STORAGE_DENIED
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        if (!method.getName().startsWith("onPick")) return TPermissionType.NOT_NEED;
        // Camera and storage are both required for every method whose name starts with onPick,
        // gallery picks included, whereas the library asks for camera only for capture.
        boolean camera = ContextCompat.checkSelfPermission(contextWrap.getFragment().getContext(), PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
        boolean storage = ContextCompat.checkSelfPermission(contextWrap.getFragment().getContext(), PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
        if (camera && storage) return TPermissionType.GRANTED;
        contextWrap.getFragment().requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
        return TPermissionType.WAIT;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) return TPermissionType.WAIT;
        boolean camera = true, storage = true;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (Manifest.permission.CAMERA.equals(permissions[i])) camera = ok;
            else storage &= ok;
        }
        if (camera && storage) return TPermissionType.GRANTED;
        if (!camera && !storage) return TPermissionType.DENIED;
        return camera ? TPermissionType.ONLY_STORAGE_DENIED : TPermissionType.ONLY_CAMERA_DENIED;
    }
}
