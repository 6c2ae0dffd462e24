package com.nd.smartcan.commons.utilsimp.helper;

import android.graphics.Bitmap;

/** The parts of JsTempFileManager that need an implementation. */
public interface IJsTempFileManager {
    void newJsTempFileManager();

    String getUUid(Bitmap bitmap, Bitmap.CompressFormat format);
}
