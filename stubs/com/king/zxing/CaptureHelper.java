// Stand-in for ZXingLite (com.king.zxing), a QR-code scanner library no registry serves: only
// what the app calls. There is no camera here: nothing is ever decoded unless a caller hands a
// text to onResult, as the decoder would.
package com.king.zxing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;

/** Runs the camera preview and the decoder for a capture screen. */
public class CaptureHelper {

    private final Activity activity;
    private OnCaptureCallback callback;
    private boolean playBeep;
    private boolean vibrate;
    private boolean continuousScan;
    private boolean previewing;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
        return this;
    }

    public void onCreate() {
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    public void onDestroy() {
        previewing = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** A decoded text, as the decoder hands it on; scanning stops unless the callback keeps it going. */
    public void onResult(String text) {
        if (!previewing || callback == null) {
            return;
        }
        if (!callback.onResultCallback(text) && !continuousScan) {
            previewing = false;
        }
    }
}
