/*
 * Picks a gesture detector by platform API level: the single-pointer base class below 5, the
 * multi-pointer one below 8, and ScaleAwareGestureDetector otherwise. The listener is attached
 * before the detector is returned.
 */
package com.nd.hy.android.reader.image.widget.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static GestureDetector create(Context context, OnGestureListener listener) {
        GestureDetector instance;
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 5) {
            instance = new BaseGestureDetector(context);
        } else if (sdkVersion < 8) {
            instance = new MultiPointerGestureDetector(context);
        } else {
            instance = new ScaleAwareGestureDetector(context);
        }
        instance.setListener(listener);
        return instance;
    }
}
