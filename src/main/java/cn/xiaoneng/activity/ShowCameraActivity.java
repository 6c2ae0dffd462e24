/*
 * Starts the camera app to write a photo into a new file, and sends that file to the core as
 * picture and thumbnail once the camera reports success. The folder is the config map's xn_pic_dir
 * entry, or the app's external files folder when that entry is missing. The file is named by the
 * current time in milliseconds plus ".jpg". The photo field carries the file from onCreate to
 * onActivityResult.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.PictureParams;
import cn.xiaoneng.uiutils.ConfigHelper;

/**
 * Plus-menu "camera": takes a photo into the SDK's picture folder and sends it.
 */
public class ShowCameraActivity extends Activity {

    private static final int CAPTURE = 2;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dir = ConfigHelper.getConfigMap().get("xn_pic_dir");
        File folder = dir != null ? new File(dir) : getExternalFilesDir(null);
        folder.mkdirs();
        photo = new File(folder, System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // through the app's FileProvider: a file:// address may not leave the app (Android 7+)
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app write access to the content address it was given.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both a success result and a file that was actually written.
        if (requestCode == CAPTURE && resultCode == RESULT_OK && photo.exists()) {
            PictureParams params = new PictureParams();
            params.path = photo.getAbsolutePath();
            params.thumbPath = photo.getAbsolutePath();
            CoreAccessor.getCore().sendPicture(params);
        }
        // Finishes after any result, so a cancelled capture returns straight to the chat.
        finish();
    }
}
