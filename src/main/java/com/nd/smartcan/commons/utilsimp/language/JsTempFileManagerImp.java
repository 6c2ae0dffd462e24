/*
 * Writes a bitmap to a uniquely named file in MafFileUtil's temp folder, then registers the path
 * and size with JsTempFileManager to get an id. newJsTempFileManager starts a background thread
 * that initialises the manager's shared preferences when an app context is present.
 */
package com.nd.smartcan.commons.utilsimp.language;

import android.graphics.Bitmap;

import com.nd.smartcan.commons.util.helper.JsTempFileManager;
import com.nd.smartcan.commons.util.helper.MafFileUtil;
import com.nd.smartcan.commons.utilsimp.helper.IJsTempFileManager;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves bitmaps as temp files and registers them with JsTempFileManager. */
public class JsTempFileManagerImp implements IJsTempFileManager {

    @Override
    public void newJsTempFileManager() {
        // Without an app context, no initialisation is started.
        if (AppContextUtils.getContext() != null) {
            // the manager is being built: its store needs the context
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the calling thread, and reads the context again inside the thread.
                    JsTempFileManager.instance().initSharedPreferences(AppContextUtils.getContext());
                }
            }).start();
        }
    }

    @Override
    public String getUUid(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        File dir = MafFileUtil.getTempDir();
        if (dir == null) {
            return null;
        }
        // The name is prefix "bmp" plus 32 hex characters, with no extension whatever the format.
        File file = new File(dir, MafFileUtil.generateUniqueFileName("bmp"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null format falls back to PNG; quality 100 is the highest, and PNG ignores
            // quality.
            bitmap.compress(format == null ? Bitmap.CompressFormat.PNG : format, 100, out);
        } catch (IOException e) {
            // Here an IOException can only come from opening the file; the method then returns
            // null.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after the stream is closed, so the file is fully written before it is
        // registered.
        return JsTempFileManager.instance().getUUid(file.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
    }
}
