/*
 * Writes a bitmap into the DCIM/Camera folder on external storage from a new background thread.
 * The file is named with a timestamp, the result is reported through SaveCallback, and the media
 * scanner is then asked to index the file.
 */
package com.nd.android.bk.qa.view.photo2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件配套类
 */
public class PhotoSaver {

    /**
     * Both callbacks run on the saving thread, not the caller's thread.
     */
    public interface SaveCallback {
        void onSaved();

        void onSaveFailed();
    }

    public static void saveBitmap(Context context, Bitmap bitmap, SaveCallback callback) {
        Thread thread = new Thread(() -> {
            // The pattern yields a 14-digit name with one-second resolution. Two saves in the same
            // second target the same file, and the later one overwrites it.
            final String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            final File file = new File(getPhotoDirectory(), fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                callback.onSaved();
            } catch(FileNotFoundException exception) {
                callback.onSaveFailed();
                exception.printStackTrace();
            } catch(IOException exception) {
                callback.onSaveFailed();
                exception.printStackTrace();
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch(IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            // 最后通知图库更新
            final Uri uri = Uri.fromFile(file);
            // The scan broadcast is sent after the try block, so it goes out whether the save
            // succeeded or failed.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        });
        thread.start();
    }

    public static String getPhotoDirectory() {
        // Built from the external storage root as <root>/DCIM/Camera/ with a trailing separator,
        // so new File(dir, name) lands inside that folder.
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
    }
}
